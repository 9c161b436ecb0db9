/*
 * Feeds a ListView of recommended community posts. The backing list holds post models and banner
 * lists, and one click-to-load-more footer row always follows them. getItemViewType picks each
 * row's layout from the item's runtime class. getView inflates a view and tags it with a holder on
 * first use, takes the holder back from the tag on recycled views, then binds data and click
 * handlers. Tapping a post stores it on the application instance and opens the post detail screen.
 * Tapping the footer sets isLoadingMore, shows the spinner and calls the registered
 * ClickToLoadMoreCallback, with lastRefreshTime throttling repeat taps.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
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

import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Activity_Community.CommunitySearch;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.PXUrlDecoder;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.BannerData;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityTopicViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * There are no add or clear methods; rows change by editing the list that getItemDatas returns,
 * which is the same list getView reads, and the ListView only sees the change after
 * notifyDataSetChanged.
 */
public class CommunityRecommendAdapter extends BaseAdapter {

    /**
     * Called from the footer click without a null check, so it must be set before the footer can
     * be tapped.
     */
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    /**
     * Set to true by the footer click and never cleared in this class. While it is true the footer
     * shows its spinner, is not clickable and skips doJob, so the owner has to set it back to
     * false and refresh the list once loading ends.
     */
    public boolean isLoadingMore = false;
    /**
     * Starts at construction time, so a footer click within 2 seconds of creating the adapter is
     * also ignored.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Object> itemDatas;

    /**
     * Computed once at class load from design-pixel values through LayoutResizer and shared by
     * every instance.
     */
    private final static int logoSize = LayoutResizer.getRealWidth(108);
    private final static int logoMargin = LayoutResizer.getRealWidth(16);

    /**
     * Type ids must stay below getViewTypeCount(), because the ListView recycler keeps its scrap
     * views by these numbers.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_FOOTER = 2;


    public CommunityRecommendAdapter(Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemDatas = new ArrayList<>();
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback callback) {
        clickToLoadMoreCallback = callback;
    }

    public List<Object> getItemDatas() {
        return itemDatas;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns, here 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last data item, and this check runs before getItem, which
        // would index past the end. For example, with 5 items, positions 0 to 4 are data rows and
        // 5 is the footer. Any data item that is not a post, such as a banner list, counts as the
        // header.
        if (position == itemDatas.size()) return TYPE_FOOTER;
        return getItem(position) instanceof CommunityPostDataModel ? TYPE_NORMAL : TYPE_HEADER;
    }

    @Override
    public int getCount() {
        // One extra row for the footer, so an empty list still reports a count of 1.
        return itemDatas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for data positions; the footer position, itemDatas.size(), is out of range
        // here.
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching this type gets filled below; the others stay null.
        int type = getItemViewType(position);
        CommunityTopicViewModel normalViewHolder = null;
        ClickToLoadMoreViewModel fVHolder = null;

        // A recycled convertView always comes from the scrap of the same view type, so its tag can
        // be cast straight to that type's holder.
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = new CommunityTopicViewModel();
                    convertView = layoutInflater.inflate(R.layout.community_recommend_item, null);
                    normalViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

                    normalViewHolder.logo = (ImageView) convertView.findViewById(R.id.community_recommend_item_logo);
                    // Forces the logo to a logoSize square with logoMargin on all four sides,
                    // replacing the params from the XML layout.
                    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
                    logoParams.setMargins(logoMargin, logoMargin, logoMargin, logoMargin);
                    normalViewHolder.logo.setLayoutParams(logoParams);

                    normalViewHolder.intro = (TextView) convertView.findViewById(R.id.community_recommend_item_intro);
                    normalViewHolder.name = (TextView) convertView.findViewById(R.id.community_recommend_item_name);

                    normalViewHolder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);

                    normalViewHolder.tu = (TextView) convertView.findViewById(R.id.tu);
                    normalViewHolder.jing = (TextView) convertView.findViewById(R.id.jing);
                    normalViewHolder.ding = (TextView) convertView.findViewById(R.id.ding);

                    convertView.setTag(normalViewHolder);
                    break;

                case TYPE_HEADER:
                    // The header keeps no holder; its views are looked up by id each time it is
                    // bound.
                    convertView = layoutInflater.inflate(R.layout.community_recommend_header, null);
                    convertView.findViewById(R.id.search_layout).setPadding(logoMargin, logoMargin, logoMargin, logoMargin);
                    convertView.findViewById(R.id.indicator).setPadding(logoMargin, logoMargin, logoMargin, logoMargin / 2);
                    break;

                case TYPE_FOOTER:
                    fVHolder = new ClickToLoadMoreViewModel();
                    convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    fVHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    fVHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    // Starts with the idle color; the touch listener swaps it while the footer is
                    // pressed.
                    fVHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    convertView.setTag(fVHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = (CommunityTopicViewModel) convertView.getTag();
                    break;

                case TYPE_FOOTER:
                    fVHolder = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_HEADER:
                // A header item is a raw List of BannerData; the cast holds because any item that
                // is not a post is handled as a header.
                final List<BannerData> bannerDatas = (List) itemDatas.get(position);
                ImageView banner1 = (ImageView) convertView.findViewById(R.id.banner_left);
                ImageView banner2 = (ImageView) convertView.findViewById(R.id.banner_right);
                TextView bannerText1 = (TextView) convertView.findViewById(R.id.banner_left_text);
                TextView bannerText2 = (TextView) convertView.findViewById(R.id.banner_right_text);
                // Each banner gets half the screen width less 10dp, with height width / 1.76. For
                // example, on a 1080px screen where 10dp is 30px, width is 510 and height is (int)
                // 289.77 = 289. Each banner's side margins (7dp + 3dp) add back the 10dp taken off
                // its width.
                int width = GlobalVariables.screenWidth / 2 - ImageUtils.dp2px(10);
                RelativeLayout.LayoutParams bannerLayoutLeft = new RelativeLayout.LayoutParams(width, (int) (width / 1.76));
                RelativeLayout.LayoutParams bannerLayoutRight = new RelativeLayout.LayoutParams(width, (int) (width / 1.76));
                bannerLayoutLeft.setMargins(ImageUtils.dp2px(7), ImageUtils.dp2px(8), ImageUtils.dp2px(3), ImageUtils.dp2px(8));
                bannerLayoutRight.setMargins(ImageUtils.dp2px(3), ImageUtils.dp2px(8), ImageUtils.dp2px(7), ImageUtils.dp2px(8));
                banner1.setLayoutParams(bannerLayoutLeft);
                banner2.setLayoutParams(bannerLayoutRight);
                // The captions reuse their images' params objects, so each caption covers the same
                // box as its banner.
                bannerText1.setLayoutParams(bannerLayoutLeft);
                bannerText2.setLayoutParams(bannerLayoutRight);
                // A missing entry is skipped. With an empty list neither banner is loaded or made
                // clickable, with one entry only the left one is filled, and entries past the
                // second are never shown.
                if (bannerDatas.size() > 0) {
                    bannerText1.setText(bannerDatas.get(0).title);
                    UilUtils.UilDownloadRawImage(banner1, Extras.getFullWebUrl(bannerDatas.get(0).image));
                    banner1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PXUrlDecoder.execute(context, bannerDatas.get(0));
                        }
                    });
                }
                if (bannerDatas.size() > 1) {
                    bannerText2.setText(bannerDatas.get(1).title);
                    UilUtils.UilDownloadRawImage(banner2, Extras.getFullWebUrl(bannerDatas.get(1).image));
                    banner2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PXUrlDecoder.execute(context, bannerDatas.get(1));
                        }
                    });
                }

                // Tapping the search bar opens the CommunitySearch activity.
                convertView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CommunitySearch.class);
                        context.startActivity(intent);
                    }
                });

                break;

            case TYPE_NORMAL:
                // Listeners are attached again on every bind so that a recycled row opens its
                // current post, not the one it showed before.
                final CommunityPostDataModel itemData = (CommunityPostDataModel) itemDatas.get(position);
                // The logo and name come from the post's _group, so every post needs a non-null
                // _group.
                UilUtils.UilDownloadRawImage(normalViewHolder.logo, itemData._group.logo);
                normalViewHolder.name.setText(itemData._group.name);
                normalViewHolder.intro.setText(itemData.title);
                // The reply count followed by a fixed suffix.
                normalViewHolder.reply_num.setText(itemData.reply_num + "回");

                // The image tag flag is true only when _attach is non-null and non-empty; good and
                // top drive the other two tags.
                Extras.setTuJingDing(normalViewHolder.tu, itemData._attach != null && itemData._attach.size() > 0, normalViewHolder.jing, itemData.good, normalViewHolder.ding, itemData.top);

                normalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CommunityPostDetail.class);
                        // Both extras are Strings; needLoad is the text "false", not a boolean.
                        intent.putExtra("needLoad", "false");
                        intent.putExtra("id", itemData.idx);
                        // The full post model is handed over through the application instance, set
                        // before startActivity.
                        PXApplication.getInstance().communityPostData = itemData;
                        context.startActivity(intent);
                    }
                });
                break;

            case TYPE_FOOTER:
                // With no data the footer is hidden, so an empty list shows no load-more row.
                if (itemDatas.size() == 0) fVHolder.layout.setVisibility(View.GONE);
                else {
                    fVHolder.layout.setVisibility(View.VISIBLE);
                    // Binding from isLoadingMore keeps a recycled footer's spinner in step with
                    // the flag, for example after the owner clears it and refreshes.
                    fVHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);

                    // Not clickable while loading; the click handler also checks the flag.
                    fVHolder.layout.setClickable(!isLoadingMore);
                    // Highlights on press and restores the idle color on every other action,
                    // including move, up and cancel.
                    fVHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                view.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                            } else {
                                view.setBackgroundColor(context.getResources().getColor(R.color.beige));
                            }
                            // Returning false leaves the event unconsumed, so the click listener
                            // still fires.
                            return false;
                        }
                    });
                    // A final copy so the anonymous listener can reach the holder.
                    final ClickToLoadMoreViewModel finalFooterViewHolder = fVHolder;
                    fVHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ignore clicks that come less than 2 seconds after the previous one
                            if (System.currentTimeMillis() - lastRefreshTime < 2000L) {
                                Log.e("Refresh", "Too frequent");
                                // A dropped click still moves the mark, so steady tapping stays
                                // blocked. With the last click at 0 ms, a click at 1500 is dropped
                                // and resets the mark, and one at 3000 is dropped again because
                                // only 1500 ms have passed.
                                lastRefreshTime = System.currentTimeMillis();
                            } else {
                                lastRefreshTime = System.currentTimeMillis();
                                // Keeps a second load from starting while one is running.
                                if (!isLoadingMore) {
                                    isLoadingMore = true;
                                    finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                                    // The spinner is shown before the callback runs, on the UI
                                    // thread inside the click.
                                    clickToLoadMoreCallback.doJob();
                                }
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }
}
