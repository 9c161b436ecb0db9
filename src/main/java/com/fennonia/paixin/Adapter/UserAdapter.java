/*
 * Feeds a ListView of users in one of three modes chosen by from: a plain list, a nearby list or a
 * friends list. In the nearby and friends modes, a placeholder user flagged isNullUser is put at
 * index 0 of the model list and drawn as a select-all header. The other rows are drawn as user
 * rows whose selection checkbox reports through OnSelectUserClistener. getItemViewType maps each
 * position to a layout kind, and getView inflates or reuses a holder for that kind and then binds
 * it. Avatars come from a memory cache, then a file in external storage, then a download, and a
 * footer row with a 2-second click throttle is also bound here.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;

import java.io.File;
import java.util.List;

/**
 * Encapsulate the user listView Adapter
 */
public class UserAdapter extends BaseAdapter {
    /**
     * These values serve both as the view-type ids returned by getItemViewType and as values of
     * from, so they must stay between 0 and getViewTypeCount() - 1.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NEAR = 1;
    public static final int TYPE_FRIENDS = 2;
    public static final int TYPE_FOOTER = 3;

    private LayoutInflater mInflater;
    private List<UserDataModel> modelList;
    private Context mContext;
    /**
     * Receives the per-user and select-all checkbox changes; only the four-argument constructor
     * sets it.
     */
    private OnSelectUserClistener onSelectUserClistener;

    /**
     * List mode. It stays TYPE_NORMAL (0) when the two-argument constructor is used, which means
     * no header row is added and every row is a user row.
     */
    private int from;

    private PXApplication app;
    /**
     * Set true by a footer click just before the load callback runs, and no code in this class
     * sets it back. While it stays true, the progress bar shows and footer clicks start no new
     * load.
     */
    public boolean isLoadingMore = false;
    public boolean hasFooterView = true;
    /**
     * The clock starts at construction, so a footer click within 2000 ms of creating the adapter
     * counts as too frequent.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private ClickToLoadMoreCallback clickToLoadMoreCallback;

    private class ViewHolder {
        public ImageView image, btnSearch, btnClear, gender;
        public LinearLayout genderAndAgeLayout;
        public TextView title, title0, des, friends_age;
        public LinearLayout friend_lay, friends_dist_lay;
        public CheckBox swap_selected;

        public EditText filter_edit;
    }

    public interface OnSelectUserClistener{
        void onChangeCheck(int position, UserDataModel user, boolean checked);
        void onChangeAllCheck(boolean checked);
    }

    /**
     * default useradpater
     * @param context the context
     * @param modelList the data
     */
    public UserAdapter(Context context, List<UserDataModel> modelList){
        this.modelList = modelList;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        avatarSize = LayoutResizer.getRealWidth(144);
        app = PXApplication.getInstance();
    }

    /**
     * Selectable user list; adds a header row when from is TYPE_NEAR or TYPE_FRIENDS
     * @param context default
     * @param modelList default
     * @param from list kind
     */
    public UserAdapter(Context context, List<UserDataModel> modelList, int from, OnSelectUserClistener onSelectUserClistener){
        this.modelList = modelList;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.avatarSize = LayoutResizer.getRealWidth(30);
        this.from = from;
        app = PXApplication.getInstance();
        this.onSelectUserClistener = onSelectUserClistener;
        // Calling notifyDataSetChanged here inserts the header row at once. For that reason
        // modelList must be non-null and non-empty when from is TYPE_NEAR or TYPE_FRIENDS.
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Checking the first item keeps repeated refreshes from adding the header twice. The row
        // goes into the same list object the caller passed in, so the caller's list gains it too
        // and every user shifts down one index. An empty list makes get(0) throw in the two header
        // modes.
        if((from == TYPE_NEAR || from == TYPE_FRIENDS) && ! modelList.get(0).isNullUser){
            UserDataModel addUserModel = new UserDataModel();
            addUserModel.isNullUser = true;
            modelList.add(0, addUserModel);
        }
        super.notifyDataSetChanged();
    }

    /**
     * update listView
     * @param list
     */
    public void updateListView(List<UserDataModel> list){
        // In the header modes the new list gets its header row from notifyDataSetChanged, which
        // has the same non-empty requirement.
        this.modelList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public UserDataModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int avatarSize;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;

        // The type is read first because both the holder class and the layout depend on it.
        // ListView only hands back a convertView built for the same type, which keeps the casts in
        // the else branch valid.
        final int type = getItemViewType(position);
        final UserDataModel user = getItem(position);

        if(convertView == null){
            switch (type){
                case TYPE_FOOTER:
                    footerViewHolder = new ClickToLoadMoreViewModel();

                    convertView = mInflater.inflate(R.layout.click_to_load_more, null);
                    footerViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    footerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    footerViewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.beige));

                    convertView.setTag(footerViewHolder);

                    break;
                case TYPE_NORMAL:
                    viewHolder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.item_list_constant, null);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.friends_age = (TextView) convertView.findViewById(R.id.age);
                    viewHolder.des = (TextView) convertView.findViewById(R.id.friends_say);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.friends_name);
                    viewHolder.title0 = (TextView) convertView.findViewById(R.id.friends_dist);
                    viewHolder.friend_lay = (LinearLayout) convertView.findViewById(R.id.friend_lay);
                    viewHolder.friends_dist_lay = (LinearLayout) convertView.findViewById(R.id.friends_dist_lay);
                    viewHolder.swap_selected = (CheckBox) convertView.findViewById(R.id.swap_selected);
                    viewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
                    viewHolder.genderAndAgeLayout = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);

                    convertView.setTag(viewHolder);

                    break;
                case TYPE_NEAR:
                case TYPE_FRIENDS:
                    // null user
                    viewHolder = new ViewHolder();

                    // Header rows use a separate layout, and their holder fills only title, des,
                    // title0, image and swap_selected; its other fields stay null.
                    convertView = mInflater.inflate(R.layout.header_fragment_sg, null);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.header_title);
                    viewHolder.des = (TextView) convertView.findViewById(R.id.header_des);
                    viewHolder.title0 = (TextView) convertView.findViewById(R.id.header_title0);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.header_img);
                    viewHolder.swap_selected = (CheckBox) convertView.findViewById(R.id.swap_selected);

                    convertView.setTag(viewHolder);

                    break;
            }
        } else {
            switch (type){
                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;
                case TYPE_NORMAL:
                case TYPE_NEAR:
                case TYPE_FRIENDS:
                    viewHolder = (ViewHolder) convertView.getTag();

                    break;
            }
        }
        switch (type) {
            case TYPE_NORMAL:
                Drawable genderDrawable;
                Resources res = mContext.getResources();
                // Only gender "1" gets the male icon and the blue age background; any other value,
                // including null, gets the female style.
                if ("1".equals(user.gender)) {
                    genderDrawable = res.getDrawable(R.drawable.man_small);
                    genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
                    viewHolder.friends_age.setBackgroundColor(res.getColor(R.color.bg_blue));
                }
                else {
                    genderDrawable = res.getDrawable(R.drawable.woman_small);
                    genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
                    viewHolder.friends_age.setBackgroundColor(res.getColor(R.color.set_birthday_btn_selected_female));
                }

                // Visibility is reset on every bind because a recycled row keeps the settings of
                // the user it showed before. des is made visible first and then hidden again in
                // nearby mode, where the distance takes its place.
                viewHolder.des.setVisibility(View.VISIBLE);
                if(from == TYPE_NEAR){
                    viewHolder.friends_dist_lay.setVisibility(View.VISIBLE);
                    viewHolder.title0.setText(Extras.getReadableDistance(user.distance));
                    viewHolder.des.setVisibility(View.GONE);
                } else if (from == TYPE_FRIENDS) {
                    viewHolder.friend_lay.setVisibility(View.GONE);
                    viewHolder.friends_dist_lay.setVisibility(View.GONE);
                } else {
                    viewHolder.friends_dist_lay.setVisibility(View.GONE);
                    viewHolder.swap_selected.setVisibility(View.GONE);
                }

                viewHolder.friends_age.setText(String.valueOf(user.age));
                if (viewHolder.gender != null) {
                    if (user.gender != null) {
                        Extras.setGender(user.gender, viewHolder.gender, viewHolder.genderAndAgeLayout);
                    }
                }
                viewHolder.des.setText(user.about);
                viewHolder.title.setText(user.name);

                // The selection shows through the checkbox background image as well as its checked
                // state, so the image is set from isSeleted on each bind.
                if(user.isSeleted){
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_select);
                } else {
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_unselect);
                }
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire the previous row's listener with that row's position and
                // user. The new listener is attached only after the state is set.
                viewHolder.swap_selected.setOnCheckedChangeListener(null);
                viewHolder.swap_selected.setChecked(user.isSeleted);
                viewHolder.swap_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener only reports the change and does not update user.isSeleted,
                        // so the icon drawn on the next bind depends on what the listener stores.
                        onSelectUserClistener.onChangeCheck(position, user, isChecked);
                    }
                });
                // Clearing the image first keeps a recycled row from showing the previous user's
                // avatar while this one is fetched, or when this user has none.
                viewHolder.image.setImageDrawable(null);
                if (user.avatar != null){
                    // cache key is the file name part of the avatar URL
                    int lastPos = user.avatar.lastIndexOf("/");
                    String uid = user.avatar.substring(lastPos+1);

                    if (ChatImageCache.getInstance().get(uid) != null){
                        viewHolder.image.setImageBitmap(ChatImageCache.getInstance().get(uid));
                    } else {
                        // On a memory miss, the bitmap is looked for under the same key in the
                        // .paixin/temp folder of the public external storage root. A decoded file
                        // is added to the memory cache, so the next bind skips the disk.
                        File file = Environment.getExternalStoragePublicDirectory(".paixin/temp/"+uid);

                        if(file.exists() && file.isFile()){
                            String filePath = file.getPath();

                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            // A file that fails to decode leaves the image empty and starts no
                            // download.
                            if (bitmap != null)
                            {
                                ChatImageCache.getInstance().put(uid, bitmap);
                                viewHolder.image.setImageBitmap(ChatImageCache.getInstance().get(uid));
                            }
                        }else {
                            // The avatar is downloaded only when no such file exists; the URL goes
                            // through FileUtils.regHttp, and the key and avatarSize are passed
                            // along.
                            UilUtils.UilDownloadRoundedCornerImage(viewHolder.image, FileUtils.regHttp(user.avatar), avatarSize, uid);
                        }

                    }
                }

                break;
            case TYPE_NEAR:
                // The nearby header shows fixed captions and an icon. Its checkbox reports through
                // onChangeAllCheck rather than onChangeCheck, using the same detach, set and
                // reattach order as user rows.
                viewHolder.title.setText("全部附近的人");
                viewHolder.title0.setText("附近列表");
                viewHolder.des.setText("发给最近的20人");
                viewHolder.image.setImageResource(R.drawable.icon_sg_near);
                if(user.isSeleted){
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_select);
                } else {
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_unselect);
                }
                viewHolder.swap_selected.setOnCheckedChangeListener(null);
                viewHolder.swap_selected.setChecked(user.isSeleted);
                viewHolder.swap_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onSelectUserClistener.onChangeAllCheck(isChecked);
                    }
                });
                break;
            case TYPE_FRIENDS:
                // Works like the nearby header, with the friends captions and icon.
                viewHolder.title.setText("全部好友");
                viewHolder.title0.setText("好友列表");
                viewHolder.des.setText("和全部好友换照");
                viewHolder.image.setImageResource(R.drawable.icon_sg_friends);
                if(user.isSeleted){
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_select);
                } else {
                    viewHolder.swap_selected.setBackgroundResource(R.drawable.icon_unselect);
                }
                viewHolder.swap_selected.setOnCheckedChangeListener(null);
                viewHolder.swap_selected.setChecked(user.isSeleted);
                viewHolder.swap_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onSelectUserClistener.onChangeAllCheck(isChecked);
                    }
                });
                break;
            case TYPE_FOOTER:
                // While a load runs, the progress bar shows and the footer cannot be clicked.
                footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                footerViewHolder.layout.setClickable(!isLoadingMore);
                // Returning false leaves the event unconsumed, so the click listener still fires.
                // ACTION_DOWN turns the footer yellow, and every other action, including move and
                // cancel, restores beige.
                footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(mContext.getResources().getColor(R.color.bg_yellow));
                        } else {
                            v.setBackgroundColor(mContext.getResources().getColor(R.color.beige));
                        }
                        return false;
                    }
                });
                footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Suppose clicks come 1.5 s and 3 s after the recorded time. The first is
                        // rejected and also restarts the clock, so the second is only 1.5 s later
                        // and is rejected too. A click is accepted only after a full 2-second gap
                        // since the previous click.
                        if (System.currentTimeMillis() - lastRefreshTime < 2000) {
                            Log.e("Refresh", "Too frequent");
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            lastRefreshTime = System.currentTimeMillis();
                            if (!isLoadingMore)
                            {
                                isLoadingMore = true;
                                // No null check guards this call, so setClickToLoadMoreCallback
                                // must have been called before the footer can be clicked.
                                clickToLoadMoreCallback.doJob();
                            }
                        }
                    }
                });

                // When hasFooterView is false, the footer's layout is hidden while the row itself
                // stays in the list.
                if(!hasFooterView){
                    footerViewHolder.layout.setVisibility(View.GONE);
                }

                break;
        }

        return convertView;
    }


    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
        this.clickToLoadMoreCallback = clickToLoadMoreCallback;
    }

    @Override
    public int getViewTypeCount() {
        // Four kinds, matching TYPE_NORMAL through TYPE_FOOTER, so ListView keeps a separate
        // recycle pool for each layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
       // For example, with from set to TYPE_NEAR and the list [header, u1, u2], the types are 1,
       // 0, 0. In plain mode every row is 0, even a null user.
       int type = TYPE_NORMAL;
       if(from == TYPE_NEAR){
           type = modelList.get(position).isNullUser ? TYPE_NEAR : TYPE_NORMAL;
       } else if (from == TYPE_FRIENDS){
           type = modelList.get(position).isNullUser ? TYPE_FRIENDS : TYPE_NORMAL;
       }

        return type;
    }
}
