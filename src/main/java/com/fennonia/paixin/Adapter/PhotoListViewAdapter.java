/*
 * Binds a list of photo posts and community-join posts into ListView rows, plus one trailing
 * click-to-load-more footer row. getView picks a row type through getItemViewType, then inflates a
 * row or reuses a recycled one and its cached holder. Normal posts are filled through setExtras,
 * setContent, setLikers, setComment and setPhotosFixed; community posts are filled inline. Images
 * go through getPicBitmap, which tries a shared in-memory cache, then a file in public external
 * storage, then a network download. Taps open other screens through Intents or pass data through
 * fields on the PXApplication singleton, while like and delete calls hit a remote API and then
 * update itemDatas in place.
 */
package com.fennonia.paixin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity.ImageBrowser;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.Util.UmengShare;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.model_data.PhotoDataUniversal;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.PhotoItemViewModel2;
import com.fennonia.paixin.model_view.PhotoItemViewModel3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListViewAdapter extends BaseAdapter {
    /**
     * Computed once when the class loads and shared by every adapter instance; a community logo is
     * a square of logoSize with logoMargin on all four sides.
     */
    private static final int logoSize = LayoutResizer.getRealWidth(150);
    private static final int logoMargin = LayoutResizer.getRealWidth(16);
    private Context context;
    private Fragment fragment;
    private LayoutInflater layoutInflater;
    /**
     * Backing list, also handed out by getItemDatas so callers can fill and change it. getCount
     * always reports one position past its end, which is used for the footer.
     */
    private List<Object> itemDatas;
    private ClickCallback clickCallback;
    /**
     * Public flag shared with the owner: while true, the footer shows its progress bar and further
     * load requests are ignored. Within this class it is only ever set to true, in the footer
     * click handler.
     */
    public boolean isLoadingMore = false;
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    /**
     * Row type ids must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
     * hand back a recycled view of the same type.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_FOOTER = 2;
    public final static int TYPE_COMMUNITY = 3;
    /**
     * Time of the last footer click, or of construction. Load-more clicks less than two seconds
     * after it are dropped.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    private int mainAvatarSize = LayoutResizer.getRealWidth(70);
    /**
     * A single LayoutParams instance shared by every avatar view in both row layouts, square at
     * mainAvatarSize.
     */
    private LinearLayout.LayoutParams mainAvatarParams;
    /**
     * Row padding in pixels. setPhotosFixed also subtracts it twice from the screen width when it
     * sizes thumbnails.
     */
    private int layoutPadding = ImageUtils.dp2px(10);

    public PhotoListViewAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(context);
        itemDatas = new ArrayList<>();
        // Built once here, so every inflated row reuses the same avatar params instead of
        // allocating its own.
        mainAvatarParams = new LinearLayout.LayoutParams(mainAvatarSize, mainAvatarSize);
    }

    /**
     * Must be set before the footer is tapped while not loading, because the click handler calls
     * doJob on it without a null check.
     */
    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
        this.clickToLoadMoreCallback = clickToLoadMoreCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Returns the live field, not a copy. A caller that changes it should call
     * notifyDataSetChanged so getCount and the rows follow.
     */
    public List<Object> getItemDatas() {
        return itemDatas;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the extra footer slot from getCount. It is
        // checked first because getItem would fail there. For example, with 5 items, positions 0
        // to 4 are data and 5 is the footer. Photo items whose type is "4" become community rows,
        // other photo items become normal rows, and anything else reports TYPE_HEADER.
        if (position == itemDatas.size()) {
            return TYPE_FOOTER;
        } else if (getItem(position) instanceof PhotoDataUniversal) {
            PhotoDataUniversal photoDataUniversal = (PhotoDataUniversal) getItem(position);
            return ((photoDataUniversal.type != null && "4".equals(photoDataUniversal.type)) ? TYPE_COMMUNITY : TYPE_NORMAL);
        }
        return TYPE_HEADER;
    }

    @Override
    public int getCount() {
        // One more than the data size to make room for the footer, so an empty list still reports
        // a count of 1.
        return itemDatas.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Throws for the footer position, so callers must check the size or the view type before
        // asking for an item.
        return itemDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Follows the view-holder pattern. A new row is inflated, its child views are looked up
        // once, and the holder is stored as the view tag. A recycled view gets its holder back
        // through getTag, and the casts match because ListView only reuses views of the same type.
        int type = getItemViewType(position);
        PhotoItemViewModel2 normalViewHolder = null;
        PhotoItemViewModel3 communityViewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;

        if (view == null) {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = new PhotoItemViewModel2();
                    // Inflated with a null parent, so the layout_ attributes on the XML root are
                    // not applied.
                    view = layoutInflater.inflate(R.layout.photo_list_view_item, null);

                    normalViewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);

                    normalViewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                    normalViewHolder.avatar.setLayoutParams(mainAvatarParams);
                    normalViewHolder.username = (TextView) view.findViewById(R.id.username);
                    normalViewHolder.time = (TextView) view.findViewById(R.id.time);
                    normalViewHolder.genderAndAgeLayout = (LinearLayout) view.findViewById(R.id.gender_and_age_layout);
                    normalViewHolder.gender = (ImageView) view.findViewById(R.id.gender);
                    normalViewHolder.age = (TextView) view.findViewById(R.id.age);
                    normalViewHolder.distance = (TextView) view.findViewById(R.id.distance);
                    normalViewHolder.content = (TextView) view.findViewById(R.id.content);
                    normalViewHolder.contentMore = (TextView) view.findViewById(R.id.content_more);
                    normalViewHolder.photoContainer = (LinearLayout) view.findViewById(R.id.photo_container);

                    // The six fixed slots of the photo grid; setPhotosFixed hides them all and
                    // re-shows only as many as the item needs.
                    normalViewHolder.photos[0] = (ImageView) view.findViewById(R.id.photo0);
                    normalViewHolder.photos[1] = (ImageView) view.findViewById(R.id.photo1);
                    normalViewHolder.photos[2] = (ImageView) view.findViewById(R.id.photo2);
                    normalViewHolder.photos[3] = (ImageView) view.findViewById(R.id.photo3);
                    normalViewHolder.photos[4] = (ImageView) view.findViewById(R.id.photo4);
                    normalViewHolder.photos[5] = (ImageView) view.findViewById(R.id.photo5);

                    normalViewHolder.likerNum = (TextView) view.findViewById(R.id.liker_num);
                    normalViewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
                    normalViewHolder.commentContentLayout = (LinearLayout) view.findViewById(R.id.comment_content_layout);
                    normalViewHolder.commentNum = (TextView) view.findViewById(R.id.comment_num);
                    normalViewHolder.moreBtn = (ImageView) view.findViewById(R.id.btn_more);
                    normalViewHolder.commentBtn = (LinearLayout) view.findViewById(R.id.btn_comment);
                    normalViewHolder.likeOrNot = (LinearLayout) view.findViewById(R.id.btn_like);
                    normalViewHolder.likeOrNotLogo = (ImageView) view.findViewById(R.id.btn_like_logo);
                    normalViewHolder.likeText = (TextView) view.findViewById(R.id.btn_like_text);

                    view.setTag(normalViewHolder);
                    break;

                case TYPE_COMMUNITY:
                    communityViewHolder = new PhotoItemViewModel3();
                    view = layoutInflater.inflate(R.layout.photo_list_view_item_community, null);

                    // The outer layout takes the padding and the row click. layoutInner is the
                    // card inside it and is tinted beige in code.
                    communityViewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_outer);

                    communityViewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                    communityViewHolder.avatar.setLayoutParams(mainAvatarParams);
                    communityViewHolder.username = (TextView) view.findViewById(R.id.username);
                    communityViewHolder.time = (TextView) view.findViewById(R.id.time);
                    communityViewHolder.genderAndAgeLayout = (LinearLayout) view.findViewById(R.id.gender_and_age_layout);
                    communityViewHolder.gender = (ImageView) view.findViewById(R.id.gender);
                    communityViewHolder.age = (TextView) view.findViewById(R.id.age);
                    communityViewHolder.distance = (TextView) view.findViewById(R.id.distance);
                    communityViewHolder.content = (TextView) view.findViewById(R.id.content);

                    communityViewHolder.logo = (ImageView) view.findViewById(R.id.community_item_logo);
                    communityViewHolder.layoutInner = (LinearLayout) view.findViewById(R.id.layout);
                    communityViewHolder.layoutInner.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    // Square logo params with equal margins on every side, created anew for each
                    // inflated community row.
                    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                            logoSize,
                            logoSize);
                    logoParams.setMargins(logoMargin, logoMargin, logoMargin, logoMargin);
                    communityViewHolder.logo.setLayoutParams(logoParams);
                    communityViewHolder.intro = (TextView) view.findViewById(R.id.community_item_intro);
                    communityViewHolder.name = (TextView) view.findViewById(R.id.community_item_name);
                    communityViewHolder.userNum = (TextView) view.findViewById(R.id.user_num);
                    communityViewHolder.postNum = (TextView) view.findViewById(R.id.post_num);

                    communityViewHolder.likerNum = (TextView) view.findViewById(R.id.liker_num);
                    communityViewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
                    communityViewHolder.commentContentLayout = (LinearLayout) view.findViewById(R.id.comment_content_layout);
                    communityViewHolder.commentNum = (TextView) view.findViewById(R.id.comment_num);
                    communityViewHolder.moreBtn = (ImageView) view.findViewById(R.id.btn_more);
                    communityViewHolder.commentBtn = (LinearLayout) view.findViewById(R.id.btn_comment);
                    communityViewHolder.likeOrNot = (LinearLayout) view.findViewById(R.id.btn_like);
                    communityViewHolder.likeOrNotLogo = (ImageView) view.findViewById(R.id.btn_like_logo);
                    communityViewHolder.likeText = (TextView) view.findViewById(R.id.btn_like_text);

                    view.setTag(communityViewHolder);
                    break;

                // Footer holders keep only the clickable layout and its progress bar; the
                // background colour set here is the one the touch listener restores.
                case TYPE_FOOTER:
                    footerViewHolder = new ClickToLoadMoreViewModel();
                    view = layoutInflater.inflate(R.layout.click_to_load_more, null);

                    footerViewHolder.layout = (LinearLayout) view.findViewById(R.id.click_to_load_more_layout);
                    footerViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.click_to_load_more_progress_bar);

                    footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));

                    view.setTag(footerViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = (PhotoItemViewModel2) view.getTag();
                    break;
                case TYPE_COMMUNITY:
                    communityViewHolder = (PhotoItemViewModel3) view.getTag();
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) view.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                final PhotoDataUniversal itemData = (PhotoDataUniversal) itemDatas.get(position);

                // The bound position is stored on the holder so the asynchronous like callback in
                // setLikers can tell whether this holder still shows the same item.
                normalViewHolder.position = position;

                if (position == itemDatas.size() - 1) { // When it is the last item, there should be no padding
                    normalViewHolder.layout.setPadding(0, 0, 0, 0);
                } else { // a view recycled from the last item gets its padding back
                    normalViewHolder.layout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
                }

                // Each helper resets the parts of the holder it owns, such as visibility, text,
                // child views and listeners, because the holder may still carry state from an item
                // bound earlier.
                setExtras(normalViewHolder, itemData);
                setContent(normalViewHolder, itemData);
                setLikers(normalViewHolder, itemData);
                setComment(normalViewHolder, itemData);
                setPhotosFixed(normalViewHolder, itemData);
                break;

            case TYPE_COMMUNITY:
                final PhotoDataUniversal itemData2 = (PhotoDataUniversal) itemDatas.get(position);

                communityViewHolder.position = position;

                if (position == itemDatas.size() - 1) { // When it is the last item, there should be no padding
                    communityViewHolder.layout.setPadding(0, 0, 0, 0);
                } else { // a view recycled from the last item gets its padding back
                    communityViewHolder.layout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
                }

                // Community rows are bound inline. They get the avatar, name, time, gender and
                // age, but in this code their more, comment and like views get no handlers.
                UilUtils.UilDownloadRoundedCornerImage(communityViewHolder.avatar,
                        Extras.getFullWebUrl(itemData2.user.avatar),
                        mainAvatarSize);
                communityViewHolder.avatar.setClickable(true);
                communityViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile screen is opened by username, and the action extra names
                        // that field as the key. getActivity simply returns the adapter context.
                        Intent intent = new Intent(getActivity(), PersonalPage.class);
                        intent.putExtra("username", itemData2.user.username);
                        intent.putExtra("action", "username");
                        getActivity().startActivity(intent);
                    }
                });

                communityViewHolder.username.setText(itemData2.user.name);
                communityViewHolder.time.setText(Extras.getReadableAgoTime(itemData2.dateline));
                // Extras.setGender receives both the gender icon and its enclosing layout; age is
                // shown as a plain number.
                Extras.setGender(itemData2.user.gender, communityViewHolder.gender, communityViewHolder.genderAndAgeLayout);
                communityViewHolder.age.setText(String.valueOf(itemData2.user.age));

                // The caption is built from the user's display name and the community name, not
                // from a post body.
                communityViewHolder.content.setText(itemData2.user.name + "加入了“" + itemData2.name + "“社群");

                // The logo goes through getPicBitmap, so it may come from memory, from disk or
                // from a download.
                getPicBitmap(Extras.getFullWebUrl(itemData2.logo), communityViewHolder.logo);
                communityViewHolder.name.setText(itemData2.name);
                communityViewHolder.intro.setText(itemData2.description);
                communityViewHolder.userNum.setText("成员" + itemData2.user_num + "人");
                communityViewHolder.postNum.setText("话题" + itemData2.post_num);

                // A tap anywhere on the row opens the community detail by gid, with needLoad
                // passed as the string "true" rather than a boolean.
                communityViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CommunityDetail.class);
                        intent.putExtra("needLoad", "true");
                        intent.putExtra("gid", itemData2.gid);
                        context.startActivity(intent);
                    }
                });
                break;

            case TYPE_FOOTER:
                // Copied into a final local so the click listener below can reach this holder.
                final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;

                // With no data, the footer row is hidden, so an empty list shows nothing rather
                // than a lone load-more bar.
                if (itemDatas.size() == 0) {
                    footerViewHolder.layout.setVisibility(View.GONE);
                } else {
                    footerViewHolder.layout.setVisibility(View.VISIBLE);
                }
                // Recomputed on every bind from isLoadingMore, so clearing the flag and rebinding
                // hides the spinner again.
                footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                footerViewHolder.layout.setClickable(!isLoadingMore);

                // Touch feedback: the background changes colour on ACTION_DOWN and returns to
                // beige on any other action. Returning false leaves the event unconsumed, so the
                // click listener still fires.
                footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                        } else {
                            view.setBackgroundColor(context.getResources().getColor(R.color.beige));
                        }
                        return false;
                    }
                });

                footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click less than 2000 ms after lastRefreshTime is only logged, but the
                        // timestamp still moves forward, so steady tapping keeps the window open.
                        // For example, clicks at 1500 and 3000 ms after the last accepted one are
                        // both dropped. Construction also sets the timestamp, so clicks in the
                        // first two seconds are dropped too.
                        if (System.currentTimeMillis() - lastRefreshTime < 2000) { // 2s
                            Log.e("Refresh", "Too frequent");
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            lastRefreshTime = System.currentTimeMillis();
                            // The flag is set before doJob, so a second click during loading does
                            // nothing. The spinner is shown directly on the captured holder
                            // because no rebind happens here.
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                                clickToLoadMoreCallback.doJob();
                            }
                        }
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Binds the header fields and the tap targets of a normal post. The avatar opens the poster's
     * profile, the more button opens an action sheet, and both the comment button and the row body
     * open the photo detail screen.
     */
    private void setExtras(final PhotoItemViewModel2 photoViewItem, final PhotoDataUniversal itemData) {
        UilUtils.UilDownloadRoundedCornerImage(photoViewItem.avatar,
                Extras.getFullWebUrl(itemData.user.avatar),
                mainAvatarSize);
        photoViewItem.avatar.setClickable(true);
        photoViewItem.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonalPage.class);
                intent.putExtra("username", itemData.user.username);
                intent.putExtra("action", "username");
                getActivity().startActivity(intent);
            }
        });

        photoViewItem.username.setText(itemData.user.name);
        photoViewItem.time.setText(Extras.getReadableAgoTime(itemData.dateline));
        Extras.setGender(itemData.user.gender, photoViewItem.gender, photoViewItem.genderAndAgeLayout);
        photoViewItem.age.setText(String.valueOf(itemData.user.age));

        String[] actionSheetValue;

        // Compares the post's owner with the logged-in user held by PXApplication. Only the
        // owner's sheet gets a third entry, so index 2 in the listener below can only be picked on
        // the user's own photo.
        if (itemData.user.username.equals(PXApplication.getInstance().userData.username)) {
            /*
             * This is my photo!
             */
            actionSheetValue = new String[]{"分享", "举报", "删除"};
        } else {
            actionSheetValue = new String[]{"分享", "举报"};
        }
        final String[] finalActionSheetValue = actionSheetValue;

        photoViewItem.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The theme is set on the context before the sheet is built so the sheet picks up
                // its style. The fragment must be attached, because its activity supplies the
                // FragmentManager.
                context.setTheme(R.style.ActionSheetStyleChaos);
                ActionSheet.createBuilder(context, fragment.getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles(finalActionSheetValue)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Indices follow finalActionSheetValue: 0 shares, 1 reports and 2
                                // deletes.
                                if (index == 0) {
                                    /*
                                     * Share it !
                                     */
                                    toShare(itemData);
                                } else if (index == 1) {
                                    /*
                                     * Report it !
                                     */
                                    Intent intent = new Intent(context, Report.class);
                                    // The report screen gets the post id and a type passed as the
                                    // string "2".
                                    intent.putExtra("id", itemData.id);
                                    intent.putExtra("type", String.valueOf(2));
                                    context.startActivity(intent);
                                } else if (index == 2) {
                                    /*
                                     * Delete it !
                                     */
                                    Toast.makeText(context, "正在删除，请稍后...", Toast.LENGTH_SHORT).show();
                                    // Deletes on the server first. Only a response whose ret is 1
                                    // removes the item from itemDatas by equality and refreshes
                                    // the list; any other ret leaves the row with no message. A
                                    // network error shows a failure toast.
                                    RequestManager.getInstance().get("http://api.photos.example/api/photo_del?id="
                                                    + itemData.id,
                                            new RequestManager.RequestListener() {
                                                @Override
                                                public void onRequest() {
                                                }

                                                @Override
                                                public void onSuccess(String response, String url, int actionId) {
                                                    // Each successful response updates the stored token
                                                    // before its ret is read; the like handler below
                                                    // does the same.
                                                    NetUtils.updateTokenFromResponse(response);
                                                    if (NetUtils.getRetFromResponse(response) == 1) {
                                                        itemDatas.remove(itemData);
                                                        notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onError(String errorMsg, String url, int actionId) {
                                                    Toast.makeText(context, "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }, 0);
                                }

                            }
                        }).show();
            }
        });

        photoViewItem.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PhotoDetail.class);
                // Data reaches PhotoDetail through the PXApplication singleton, not through Intent
                // extras. This entry sets the direct flag, while the row click below sets the same
                // photo field, also stores the whole list and omits the flag.
                PXApplication.getInstance().storedPhotoData = itemData;
                intent.putExtra("direct", "true");
                context.startActivity(intent);
            }
        });

        photoViewItem.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PhotoDetail.class);
                PXApplication.getInstance().storedListDatas = itemDatas;
                PXApplication.getInstance().storedPhotoData = itemData;
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens a second sheet with three share targets. Each sends the post text or a fixed line, the
     * first photo's URL and a web page URL built from pid. Every target reads path.get(0), so the
     * post must hold at least one photo. The moments target uses the limb URL and the other two
     * use source.
     */
    private void toShare(final PhotoDataUniversal itemData) {
        context.setTheme(R.style.ActionSheetStyleChaos);
        ActionSheet.createBuilder(context, fragment.getActivity().getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("新浪微博", "朋友圈", "QQ空间")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // A new share helper is made for each choice; it casts the adapter
                        // context, so that context must be an Activity.
                        UmengShare umengShare = new UmengShare((Activity) getActivity());

                        if (index == 0) {
                            umengShare.shareToSina(itemData.content,
                                    Extras.getFullWebUrl(itemData.path.get(0).source),
                                    "http://api.photos.example/webview/photo?id=" + itemData.pid);
                        } else if (index == 1) {
                            umengShare.shareToMoments("我在“拍信”上分享了新的照片故事",
                                    Extras.getFullWebUrl(itemData.path.get(0).limb),
                                    "http://api.photos.example/webview/photo?id=" + itemData.pid);
                        } else if (index == 2) {
                            umengShare.shareToQzone("我在“拍信”上分享了新的照片故事",
                                    Extras.getFullWebUrl(itemData.path.get(0).source),
                                    "http://api.photos.example/webview/photo?id=" + itemData.pid);
                        }
                    }
                }).show();
    }

    /**
     * Shows the like count and the liked or unliked button style from the item, then wires the
     * button to a toggle request. When like_num is 0 or less, the count text becomes a prompt
     * string instead.
     */
    private void setLikers(final PhotoItemViewModel2 photoViewItem, final PhotoDataUniversal itemData) {
        if (itemData.like_num > 0) {
            photoViewItem.likerNum.setText(itemData.like_num + "次喜欢");
        } else {
            photoViewItem.likerNum.setText("来做第一个喜欢的人吧");
        }

        if (1 == itemData.liked) {
            /*
             * Liked
             */
            photoViewItem.likeOrNotLogo.setImageResource(R.drawable.like_liked);
            photoViewItem.likeText.setText("赞了");
            photoViewItem.likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_liked);
            photoViewItem.likeText.setTextColor(context.getResources().getColor(R.color.photo_liked_text_yellow));
        } else {
            /*
             * Not liked
             */
            photoViewItem.likeOrNotLogo.setImageResource(R.drawable.like_unliked);
            photoViewItem.likeText.setText("赞");
            photoViewItem.likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_selector);
            photoViewItem.likeText.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
        }
        photoViewItem.likeOrNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same endpoint is called for liking and unliking, and local state changes
                // only after the server answers.
                RequestManager.getInstance().get("http://api.photos.example/api/photo_like?id="
                                + itemData.id,
                        new RequestManager.RequestListener() {
                            @Override
                            public void onRequest() {
                            }

                            @Override
                            public void onSuccess(String response, String url, int actionId) {
                                NetUtils.updateTokenFromResponse(response);
                                Toast.makeText(context, NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
                                // Any ret other than -1 counts as success. If the holder's stored
                                // position no longer equals the item's index, the holder was
                                // rebound or the list shifted while the request ran. For example,
                                // a tap at position 4 followed by scrolling until the holder shows
                                // position 12. In that case only the data is flipped and the list
                                // is rebuilt, instead of drawing onto a view that now shows
                                // another item.
                                if (NetUtils.getRetFromResponse(response) != -1) {
                                    if (photoViewItem.position != itemDatas.indexOf(itemData)) {
                                        itemData.like_num += (1 == itemData.liked) ? -1 : 1;
                                        itemData.liked = (1 == itemData.liked) ? 0 : 1;
                                        notifyDataSetChanged();
                                        return;
                                    }
                                    // Otherwise the holder is updated in place without a full
                                    // notifyDataSetChanged. Data and views flip together: for
                                    // example, liked 1 with like_num 5 becomes liked 0 with
                                    // like_num 4 and the unliked style.
                                    if (1 == itemData.liked) {
                                        itemData.liked = 0;
                                        itemData.like_num--;
                                        photoViewItem.likeOrNotLogo.setImageResource(R.drawable.like_unliked);
                                        photoViewItem.likeText.setText("赞");
                                        photoViewItem.likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_selector);
                                        photoViewItem.likeText.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
                                    } else {
                                        itemData.liked = 1;
                                        itemData.like_num++;
                                        photoViewItem.likeOrNotLogo.setImageResource(R.drawable.like_liked);
                                        photoViewItem.likeText.setText("赞了");
                                        photoViewItem.likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_liked);
                                        photoViewItem.likeText.setTextColor(context.getResources().getColor(R.color.photo_liked_text_yellow));
                                    }
                                    // Same count-text rule as the initial bind.
                                    if (itemData.like_num > 0) {
                                        photoViewItem.likerNum.setText(itemData.like_num + "次喜欢");
                                    } else {
                                        photoViewItem.likerNum.setText("来做第一个喜欢的人吧");
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorMsg, String url, int actionId) {
                            }
                        }, 1);
            }
        });
    }

    /**
     * Needs content to be non-null; an empty string hides both the text and its toggle. Line count
     * is known only after layout, so the text is set with a 1024-line cap first. The posted
     * runnable then measures it and collapses it to three lines with an ellipsis only when it runs
     * longer.
     */
    private void setContent(final PhotoItemViewModel2 photoViewItem, final PhotoDataUniversal itemData) {
        String content = itemData.content;

        if (!content.equals("")) {
            photoViewItem.content.setVisibility(View.VISIBLE);
            photoViewItem.content.setText(SmileUtils.getSmallSmiledText(context, content), TextView.BufferType.SPANNABLE);
            // Clears any three-line cap and shown toggle left on a recycled holder before the new
            // text is measured.
            photoViewItem.content.setMaxLines(1024);
            photoViewItem.contentMore.setVisibility(View.GONE);
            photoViewItem.contentMore.setText("查看全文");

            photoViewItem.content.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println(photoViewItem.content.getLineCount());
                    // Only more than three laid-out lines triggers the collapse; text of exactly
                    // three lines stays in full with no toggle.
                    if (photoViewItem.content.getLineCount() > 3) {
                        photoViewItem.content.setMaxLines(3);
                        photoViewItem.content.setEllipsize(TextUtils.TruncateAt.END);
                        photoViewItem.content.requestLayout();

                        photoViewItem.contentMore.setVisibility(View.VISIBLE);
                        // The toggle's tag holds its state, with "less" meaning collapsed. Each
                        // tap swaps the line cap between 1024 and 3, swaps the label and flips the
                        // tag.
                        photoViewItem.contentMore.setTag("less");
                        photoViewItem.contentMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag().toString().equals("less")) {
                                    photoViewItem.content.setMaxLines(1024);
                                    photoViewItem.content.requestLayout();
                                    photoViewItem.contentMore.setText("收起");
                                    view.setTag("more");
                                } else {
                                    photoViewItem.content.setMaxLines(3);
                                    photoViewItem.content.requestLayout();
                                    photoViewItem.contentMore.setText("查看全文");
                                    view.setTag("less");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            photoViewItem.content.setVisibility(View.GONE);
            photoViewItem.contentMore.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three comments as HTML-styled TextViews, the commenter in one colour and the
     * text in another, under a line giving the total count. The whole block is hidden when
     * comment_num is 0. The comments list must hold at least min(comment_num, 3) entries.
     */
    private void setComment(final PhotoItemViewModel2 photoViewItem, final PhotoDataUniversal itemData) {
        View.OnClickListener jumpToCommentPage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        View.OnClickListener seeMap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // Comment rows are added on every bind, so views left on a recycled holder are cleared
        // first.
        photoViewItem.commentContentLayout.removeAllViews();
        int commentNum = itemData.comment_num;
        int showCommentNum;
        if (commentNum > 0) {
            photoViewItem.commentLayout.setVisibility(View.VISIBLE);
            photoViewItem.commentNum.setText("查看全部" + commentNum + "条评论");
            photoViewItem.commentNum.setOnClickListener(jumpToCommentPage);
            // Takes min(commentNum, 3): 2 comments show 2, while 10 comments show 3 and the count
            // line still reports 10.
            if (commentNum < 3) {
                showCommentNum = commentNum;
            } else {
                showCommentNum = 3;
            }

            for (int i = 0; i < showCommentNum; i++) {
                String commenter = itemData.comments.get(i).user.name;
                // A comment whose emotion is non-empty gets a fixed marker appended after its
                // text.
                String comment = itemData.comments.get(i).content + ((itemData.comments.get(i).emotion != null && !itemData.comments.get(i).emotion.equals("")) ? "<贴纸>" : ""); // TODO deal with emotion

                TextView commentTextView = new TextView(context);
                int contentPadding = context.getResources().getDimensionPixelSize(R.dimen.textview_padding);
                commentTextView.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                // User text is escaped so it cannot inject markup into the HTML below
                String str = "<font color='" + context.getResources().getColor(R.color.text_color_dark_black) + "' size='" + context.getResources().getDimensionPixelSize(R.dimen.textsize_small) + "px'>" + TextUtils.htmlEncode(String.valueOf(commenter)) + "</font>"
                        + ": <font color='" + context.getResources().getColor(R.color.text_color_light_black) + "' size='" + context.getResources().getDimensionPixelSize(R.dimen.textsize_small) + "px'>" + TextUtils.htmlEncode(comment) + "</font>";
                // Html.fromHtml turns the font tags into spans. Colours are resource integers and
                // sizes are pixel values from dimens; a null commenter goes through String.valueOf
                // and shows as the word null.
                commentTextView.setText(Html.fromHtml(str));
                photoViewItem.commentContentLayout.addView(commentTextView);
            }
        } else {
            photoViewItem.commentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Lays out the holder's six fixed ImageViews as a grid: all are hidden first, then one slot
     * per photo is shown, sized and bound. A single photo uses the two-column size so it shows at
     * half width; two or more photos use three columns.
     */
    private void setPhotosFixed(final PhotoItemViewModel2 photoViewItem, final PhotoDataUniversal itemData) {
        for (int i = 0; i < 6; i++) {
            photoViewItem.photos[i].setVisibility(View.GONE);
        }

        /*
         * Find how many rows are needed and how many columns are needed
         */
        final int photoNum = itemData.path.size();
        // Source URLs for every photo, collected apart from the grid, so tapping any slot opens
        // the browser on the full set.
        final String[] paths = new String[photoNum];
        for (int i = 0; i < photoNum; i++) {
            paths[i] = Extras.getFullWebUrl(itemData.path.get(i).source);
        }
        int colNum, rowNum, lastRowSize;
        // Worked cases: 0 photos give 2 columns, 1 row and a last row of 0, so nothing shows. 5
        // photos give 3 columns, 5/3+1 = 2 rows and a last row of 5%3 = 2, filling slots 0 to 2,
        // then 3 and 4. 6 photos give 3 rows with an empty last row, which binds nothing.
        if (photoNum <= 1) {
            /*
             * For 1 photo, let it be of the same size as 1 photo in 2 columns
             */
            colNum = 2;
            rowNum = 1;
            lastRowSize = photoNum;
        } else {
            colNum = 3;
            rowNum = photoNum / 3 + 1;
            lastRowSize = photoNum % 3;
        }

        /*
         * Calculate the size
         */
        int photoMargin = ImageUtils.dp2px(4); // Px

        // Each square is the screen width minus the row padding on both sides, divided by colNum,
        // minus the margin on both sides of a photo. With a 1080 px screen, padding 30, margin 12
        // and 3 columns: (1080 - 60) / 3 - 24 = 316 px.
        int photoSize = (GlobalVariables.screenWidth - layoutPadding * 2) / colNum - photoMargin * 2;
        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
                photoSize,
                photoSize);
        // One params object is shared by all slots filled in this bind.
        photoParams.setMargins(photoMargin, photoMargin, photoMargin, photoMargin);


        /*
         * Bind the data
         */
        int thisRowSize;
        int thisIndex;
        ImageView thisPhoto;
        for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
            // Only the last row uses lastRowSize; every earlier row is full at colNum.
            if (rowIndex + 1 == rowNum) {
                thisRowSize = lastRowSize;
            } else {
                thisRowSize = colNum;
            }
            for (int colIndex = 0; colIndex < thisRowSize; colIndex++) {
                // Row-major index: row 1, column 2 in three columns gives slot 5, which is also
                // the photo's index in path and in paths.
                thisIndex = rowIndex * colNum + colIndex;

                thisPhoto = photoViewItem.photos[thisIndex];
                thisPhoto.setVisibility(View.VISIBLE);
                thisPhoto.setLayoutParams(photoParams);
                // The grid shows the limb URL, while the browser gets the source URLs collected in
                // paths.
                getPicBitmap(Extras.getFullWebUrl(itemData.path.get(thisIndex).limb), thisPhoto);
                thisPhoto.setClickable(true);
                final int finalThisIndex = thisIndex;
                thisPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageBrowser.class);
                        intent.putExtra("urls", paths);
                        // The index is passed as a string, together with the full source URL
                        // array, so the browser can page through all the photos.
                        intent.putExtra("index", String.valueOf(finalThisIndex));
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Looks up an image in three tiers keyed by the URL's last path segment; for example, a URL
     * ending in /a/b/c.jpg uses c.jpg. A hit in ChatImageCache is shown at once. Otherwise a file
     * of that name in public external storage is decoded and cached. Failing both, a placeholder
     * is shown and UilUtils downloads the URL under the same key. A null url does nothing.
     */
    private void getPicBitmap(final String url, ImageView imageView) {
        if (url != null) {
            String cacheId = url.substring(url.lastIndexOf("/") + 1);

            if (ChatImageCache.getInstance().get(cacheId) != null) {
                imageView.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
            } else {
                // The file path is built from a fixed folder plus the cache key, so images with
                // the same last path segment share one file.
                File file = Environment.getExternalStoragePublicDirectory(".paixin/temp/" + cacheId);

                if (file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

                    if (bitmap != null) {
                        // Putting the decoded bitmap in the memory cache lets the next bind with
                        // the same key skip the disk read.
                        ChatImageCache.getInstance().put(cacheId, bitmap);
                        imageView.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
                    }
                } else {
                    imageView.setImageResource(R.drawable.default_picture_small);
                    UilUtils.UilDownloadRawImage(imageView, url, cacheId);
                }
            }
        }
    }

    /**
     * Returns the adapter's context. The avatar handlers use it to start activities, and the share
     * path casts it to Activity, so it must be one there.
     */
    private Context getActivity() {
        return context;
    }
}
