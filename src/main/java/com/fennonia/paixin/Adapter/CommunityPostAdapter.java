/*
 * Binds one ListView to a mixed list that holds a community header model, String section labels
 * and post models, plus one extra footer row for loading more. getItemViewType sorts each position
 * by the runtime type of its element, and getView inflates or reuses a view holder for that type
 * and then fills it in. The header's join button sends a GET request and switches itself to the
 * joined state; once joined, its clicks go to the ExitGroupCallback. Footer clicks are throttled
 * through lastRefreshTime and guarded by isLoadingMore before ClickToLoadMoreCallback runs. The
 * caller must clear isLoadingMore and refresh the list once a load ends.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity_Community.CommunityMembers;
import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityPostHeaderViewModel;
import com.fennonia.paixin.model_view.CommunityPostItemViewMode;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostAdapter extends BaseAdapter {

    //View types.
    public static final int TYPE_NORMAL = 0;
    /**
     * These view type values run from 0 to 3 to match getViewTypeCount, because ListView expects
     * every type to be in the range [0, count).
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INDICATOR = 2;
    public static final int TYPE_FOOTER = 3;

    /**
     * Pixel sizes are scaled from design units through LayoutResizer once, when the class is
     * initialised, and are then shared by every adapter instance.
     */
    private static final int logoSize = LayoutResizer.getRealWidth(150);
    private static final int logoMargin = LayoutResizer.getRealWidth(16);
    private static final int itemPadding = LayoutResizer.getRealWidth(16);
    private static final int headerLogoSize = LayoutResizer.getRealWidth(170);

    private Context context;
    private LayoutInflater layoutInflater;
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    /**
     * The footer click sets this to true; it stays true until outside code resets it, and while it
     * is true the spinner shows and further load requests are blocked.
     */
    public boolean isLoadingMore = false;
    private ExitGroupCallback exitGroupCallback;

    /**
     * Any element that is neither a CommunityPostDataModel nor a String is treated as the header
     * and cast to CommunityDataModel in getView, so any other type would throw ClassCastException
     * there.
     */
    private List<Object> itemDatas;

    public CommunityPostAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemDatas = new ArrayList<Object>();
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public CommunityPostAdapter(Context context, List<Object> itemDatas) {
        this(context);
        this.itemDatas = itemDatas;
    }

    /**
     * Returns the live backing list rather than a copy.
     */
    public List<Object> getItemDatas() {
        return itemDatas;
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
        this.clickToLoadMoreCallback = clickToLoadMoreCallback;
    }

    public void setExitGroupCallback(ExitGroupCallback exitGroupCallback) {
        this.exitGroupCallback = exitGroupCallback;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because getItem(size) would be out of bounds. For example,
        // with [header, "Posts", post] the count is 4: position 3 is the footer, 2 is normal, 1 is
        // the indicator and 0 is the header.
        return position == itemDatas.size() ? TYPE_FOOTER :
                (getItem(position) instanceof CommunityPostDataModel ? TYPE_NORMAL :
                        (getItem(position) instanceof String ? TYPE_INDICATOR : TYPE_HEADER));
    }

    @Override
    public int getCount() {
        // The extra row is the load-more footer, so an empty list still reports 1 row, and that
        // footer is hidden in getView.
        return itemDatas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Never called for the footer position, because the code tests for that position before
        // calling getItem.
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no code can tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // ListView recycles views only within the same view type, so the tag cast in the else
        // branch below always meets the holder type made for this type.
        final int type = getItemViewType(position);
        CommunityPostHeaderViewModel headerViewholder = null;
        CommunityPostItemViewMode normalViewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;
        if (convertView == null) {

            switch (type) {
                case TYPE_HEADER:
                    headerViewholder = new CommunityPostHeaderViewModel();
                    // Inflating with a null parent drops the layout params of the XML root, which
                    // is why sizes are set by hand below.
                    convertView = layoutInflater.inflate(R.layout.community_post_header, null);

                    headerViewholder.cover = (ImageView) convertView.findViewById(R.id.cover);
                    headerViewholder.cover.setLayoutParams(new LinearLayout.LayoutParams(GlobalVariables.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerViewholder.coverMask = (RelativeLayout) convertView.findViewById(R.id.cover_mask);
                    // The mask height is the screen width divided by 1.56; for a width of 1080 it
                    // is (int)692.3 = 692.
                    headerViewholder.coverMask.setLayoutParams(new RelativeLayout.LayoutParams(GlobalVariables.screenWidth, (int)(GlobalVariables.screenWidth/1.56)));
                    headerViewholder.cover.setAdjustViewBounds(true);
                    headerViewholder.logo = (ImageView) convertView.findViewById(R.id.logo);
                    headerViewholder.logo.setLayoutParams(new LinearLayout.LayoutParams(headerLogoSize, headerLogoSize));
                    headerViewholder.name = (TextView) convertView.findViewById(R.id.name);
                    headerViewholder.memberNum = (TextView) convertView.findViewById(R.id.member_num);
                    headerViewholder.postNum = (TextView) convertView.findViewById(R.id.post_num);
                    headerViewholder.memberBtn = (TextView) convertView.findViewById(R.id.btn_member);
                    headerViewholder.joinBtn = (TextView) convertView.findViewById(R.id.btn_join);
                    headerViewholder.aboutLayout = (LinearLayout) convertView.findViewById(R.id.about_layout);
                    headerViewholder.aboutLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    headerViewholder.info = (TextView) convertView.findViewById(R.id.info);
                    headerViewholder.description = (TextView) convertView.findViewById(R.id.description);
                    headerViewholder.description.setPadding(0, itemPadding, 0, itemPadding);


                    convertView.setTag(headerViewholder);
                    break;

                case TYPE_INDICATOR:
                    convertView = layoutInflater.inflate(R.layout.community_indicator, null);
                    // Vertical padding is two thirds of logoMargin with integer division; a margin
                    // of 16 gives 32/3 = 10.
                    convertView.findViewById(R.id.indicator).setPadding(logoMargin, logoMargin*2/3, logoMargin, logoMargin*2/3);
                    break;

                case TYPE_NORMAL:
                    normalViewHolder = new CommunityPostItemViewMode();
                    convertView = layoutInflater.inflate(R.layout.community_post_item, null);
                    normalViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                    normalViewHolder.poster = (TextView) convertView.findViewById(R.id.poster);
                    normalViewHolder.popularity = (TextView) convertView.findViewById(R.id.popularity);
                    normalViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    normalViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    normalViewHolder.tu = (TextView) convertView.findViewById(R.id.tu);
                    normalViewHolder.jing = (TextView) convertView.findViewById(R.id.jing);
                    normalViewHolder.ding = (TextView) convertView.findViewById(R.id.ding);

                    convertView.setTag(normalViewHolder);
                    break;

                case TYPE_FOOTER:
                    footerViewHolder = new ClickToLoadMoreViewModel();
                    convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    footerViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    footerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    convertView.setTag(footerViewHolder);
                    break;
            }
        } else {
            switch (type) {

                case TYPE_HEADER:
                    headerViewholder = (CommunityPostHeaderViewModel)convertView.getTag();
                    break;

                case TYPE_NORMAL:
                    normalViewHolder = (CommunityPostItemViewMode) convertView.getTag();
                    break;

                // Indicator rows keep no holder; their TextView is looked up again at every bind.
                case TYPE_INDICATOR:
                    break;

                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;
            }
        }

        switch (type) {

            case TYPE_HEADER:
                // Declared final so the click listeners below can capture this header's model.
                final CommunityDataModel itemData = (CommunityDataModel) itemDatas.get(position);

                UilUtils.UilDownloadCommunityBgImage(headerViewholder.cover, itemData.bg);

                UilUtils.UilDownloadRawImage(headerViewholder.logo, itemData.logo);

                headerViewholder.name.setText(itemData.name);

                headerViewholder.memberNum.setText(itemData.user_num + "人");

                headerViewholder.postNum.setText("话题" + itemData.post_num);



                // A new listener is made at each bind and calls exitGroupCallback directly, so
                // setExitGroupCallback must be called before a joined header can be tapped.
                final View.OnClickListener exitGroupListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGroupCallback.doJob();
                    }
                };
                // Both 1 and -1 count as joined; any other value shows the yellow join button.
                if (itemData.ismember == 1 || itemData.ismember == -1) {
                    headerViewholder.joinBtn.setText("已加入");
                    headerViewholder.joinBtn.setBackgroundColor(Color.parseColor("#E3E3E3"));
                    headerViewholder.joinBtn.setOnClickListener(exitGroupListener);
                } else {
                    headerViewholder.joinBtn.setText("加入");
                    headerViewholder.joinBtn.setClickable(true);
                    // The holder is stored on the button's tag so the async response updates the
                    // holder that was tapped, which may no longer be bound to this position.
                    headerViewholder.joinBtn.setTag(headerViewholder);
                    headerViewholder.joinBtn.setBackgroundColor(Color.parseColor("#FFBA00"));
                    headerViewholder.joinBtn.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final CommunityPostHeaderViewModel holder = (CommunityPostHeaderViewModel) view.getTag();
                                    // Sends a join request with the group idx. The response
                                    // updates the stored token and its message is shown in a toast
                                    // whatever the result.
                                    RequestManager.getInstance().get("http://api.community.example/api/group_join?gid=" + itemData.idx, new RequestManager.RequestListener() {

                            @Override
                            public void onRequest() {
                                
                            }

                            @Override
                            public void onSuccess(String response, String url,
                                                  int actionId) {
                                NetUtils.updateTokenFromResponse(response);
                                Toast.makeText(context,NetUtils.getMsgFromResponse(response),Toast.LENGTH_LONG).show();
                                // Any ret other than -1 counts as success. Setting ismember to 1
                                // on the model keeps the joined state when the row is bound again
                                // later.
                                if( NetUtils.getRetFromResponse(response) != -1){
                                    itemData.ismember = 1;
                                    holder.joinBtn.setText("已加入");
                                    holder.joinBtn.setBackgroundColor(Color.parseColor("#E3E3E3"));
                                    holder.joinBtn.setOnClickListener(exitGroupListener);
                                }
                            }

                            // Network errors are ignored, so the button keeps showing the join
                            // state.
                            @Override
                            public void onError(String errorMsg, String url,
                                                int actionId) {
                                
                            }
                        }, 0);
                                }
                            }
                    );
                }

                headerViewholder.memberBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, CommunityMembers.class);
                                // The group id is passed as a String extra under the key "gid".
                                intent.putExtra("gid", String.valueOf(itemData.idx));
                                context.startActivity(intent);
                            }
                        }
                );

                // Reads _creater.name with no null check, so every header model must carry a
                // creator.
                headerViewholder.info.setText("关于本社群|社长: "+  itemData._creater.name);
                headerViewholder.description.setText(itemData.description);
                break;

            case TYPE_INDICATOR:
                String indicator = (String) itemDatas.get(position);
                ((TextView)convertView.findViewById(R.id.indicator)).setText(indicator);
                break;

            case TYPE_NORMAL:
                final CommunityPostDataModel itemData1 = (CommunityPostDataModel) itemDatas.get(position);

                normalViewHolder.title.setText(itemData1.title);

                normalViewHolder.poster.setText(itemData1._user.name);

                normalViewHolder.popularity.setText(itemData1.reply_num + "回");

                // The first flag is true only when _attach is non-null and not empty; a null list
                // counts as having no attachments.
                Extras.setTuJingDing(normalViewHolder.tu, itemData1._attach != null && itemData1._attach.size() > 0, normalViewHolder.jing, itemData1.good, normalViewHolder.ding, itemData1.top);

                normalViewHolder.time.setText(Extras.getReadableAgoTime(itemData1.dateline));

                normalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The post is not sent through the Intent. Instead the model and the whole
                        // list are placed on the PXApplication instance, and "needLoad" is set to
                        // "false" beside the id.
                        Intent intent = new Intent(context, CommunityPostDetail.class);
                        intent.putExtra("needLoad", "false");
                        intent.putExtra("id", itemData1.idx);
                        PXApplication.getInstance().communityPostData = itemData1;
                        PXApplication.getInstance().storedListDatas = itemDatas;
                        context.startActivity(intent);

                    }
                });
                break;

            case TYPE_FOOTER:
                // The footer is hidden while the list is empty, so loading more cannot start
                // before the first page of data has arrived.
                if (itemDatas.size() == 0) {
                    footerViewHolder.layout.setVisibility(View.GONE);
                } else {
                    footerViewHolder.layout.setVisibility(View.VISIBLE);
                    // The spinner reflects isLoadingMore at bind time; setClickable below also
                    // blocks taps while a load is running.
                    footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                    footerViewHolder.layout.setClickable(!isLoadingMore);

                    // ACTION_DOWN turns the background yellow and every other action (move, up,
                    // cancel) sets it back to beige. Returning false lets the click listener still
                    // fire.
                    footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                            } else {
                                v.setBackgroundColor(context.getResources().getColor(R.color.beige));
                            }
                            return false;
                        }
                    });
                    // Copied into a final local so the anonymous listener can reach the holder.
                    final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
                    footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click within 2000 ms of the last one is dropped and the timer
                            // restarts, so steady tapping stays blocked. With the adapter created
                            // at t=0, clicks at 1500 and 3000 are both dropped, and a click at
                            // 5100 goes through.
                            if ((System.currentTimeMillis() - lastRefreshTime) < 2000) {
                                Log.e("Refresh", "Too frequent");
                                lastRefreshTime = System.currentTimeMillis();
                                return;
                            }
                            lastRefreshTime = System.currentTimeMillis();

                            // The flag is set before the callback runs, and the spinner is shown
                            // at once without notifying the list.
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                                clickToLoadMoreCallback.doJob();
                            }
                        }
                    });
                    break;
                }
        }
        return convertView;
    }

    /**
     * Starts at construction time, so any footer click within the first two seconds after the
     * adapter is created is ignored.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Called when a joined header's button is tapped; the implementer decides how leaving the
     * group is handled.
     */
    public static interface ExitGroupCallback {
        public void doJob();
    }
}
