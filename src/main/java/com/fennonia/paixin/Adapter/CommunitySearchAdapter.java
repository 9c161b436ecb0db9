/*
 * Feeds the community search results list. The backing list mixes community models, post models
 * and String section labels, and one click-to-load-more footer row follows them. getItemViewType
 * picks a layout from each item's runtime class. getView builds and tags a holder for a fresh
 * view, takes it back from a recycled one, then binds text, images and click handlers. Tapping a
 * community or a post stores that model on the application instance and opens its detail screen.
 * The footer uses the same load-more guard as the recommend list, with isLoadingMore and
 * lastRefreshTime deciding when ClickToLoadMoreCallback runs.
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
import android.widget.TextView;

import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityPostItemViewMode;
import com.fennonia.paixin.model_view.CommunityViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows change through the list from getItemDatas or the one passed to the constructor, and the
 * ListView picks up the change after notifyDataSetChanged.
 */
public class CommunitySearchAdapter extends BaseAdapter {

    /**
     * Called from the footer click without a null check, so it must be set before the footer can
     * be clicked.
     */
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    /**
     * Set to true by the footer click and never cleared here. While it is true, further clicks
     * skip doJob and the spinner stays visible.
     */
    public boolean isLoadingMore = false;
    /**
     * Starts at construction time, so clicks within 2 seconds of creation are ignored.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Object> itemDatas;

    /**
     * Computed once at class load and shared by every instance.
     */
    private final static int logoSize = LayoutResizer.getRealWidth(150);
    private final static int logoMargin = LayoutResizer.getRealWidth(16);
    private final static int itemPadding = LayoutResizer.getRealWidth(16);

    /**
     * Ids must stay below getViewTypeCount(), since the recycler keeps its scrap views by them.
     */
    public final static int TYPE_COMMUNITY = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_FOOTER = 2;
    public final static int TYPE_POST = 3;
    public final static int TYPE_INDICATOR = 4;

    public CommunitySearchAdapter(Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemDatas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself as the backing list, so changes the caller makes to it appear
     * here after a refresh.
     */
    public CommunitySearchAdapter(Context context, List<Object> itemDatas) {
        this(context);
        this.itemDatas = itemDatas;
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback callback) {
        clickToLoadMoreCallback = callback;
    }

    public List<Object> getItemDatas() {
        return itemDatas;
    }

    @Override
    public int getViewTypeCount() {
        // Greater than every id that getItemViewType returns for a known item.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because getItem at position size would be out of range.
        // Communities, posts and Strings map to their types; an item of any other class gets -1.
        if (position == itemDatas.size()) return TYPE_FOOTER;
        return getItem(position) instanceof CommunityDataModel ? TYPE_COMMUNITY :
                (getItem(position) instanceof CommunityPostDataModel ? TYPE_POST :
                        (getItem(position) instanceof String ? TYPE_INDICATOR : -1));
    }

    @Override
    public int getCount() {
        // One extra row for the footer, so an empty list still counts 1.
        return itemDatas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Only the holder matching this row's type is filled; the others stay null.
        CommunityViewModel fVHolder = null;
        ClickToLoadMoreViewModel fVHolder2 = null;
        CommunityPostItemViewMode viewHolder = null;

        // A recycled view always comes from the same type's scrap, so its tag can be cast directly
        // to that type's holder.
        if (convertView == null) {
            switch (type) {
                case TYPE_COMMUNITY:
                    fVHolder = new CommunityViewModel();
                    convertView = layoutInflater.inflate(R.layout.community_item, null);
                    fVHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

                    fVHolder.logo = (ImageView) convertView.findViewById(R.id.community_item_logo);
                    // Forces the logo to a logoSize square with logoMargin on all sides, replacing
                    // the XML params.
                    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
                    logoParams.setMargins(logoMargin, logoMargin, logoMargin, logoMargin);
                    fVHolder.logo.setLayoutParams(logoParams);

                    fVHolder.intro = (TextView) convertView.findViewById(R.id.community_item_intro);
                    fVHolder.name = (TextView) convertView.findViewById(R.id.community_item_name);
                    fVHolder.userNum = (TextView) convertView.findViewById(R.id.user_num);
                    fVHolder.postNum = (TextView) convertView.findViewById(R.id.post_num);

                    convertView.setTag(fVHolder);
                    break;

                case TYPE_FOOTER:
                    fVHolder2 = new ClickToLoadMoreViewModel();
                    convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    fVHolder2.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    fVHolder2.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    // Starts with the idle color, which the touch listener swaps while the footer
                    // is pressed.
                    fVHolder2.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    convertView.setTag(fVHolder2);
                    break;

                case TYPE_POST:
                    viewHolder = new CommunityPostItemViewMode();
                    convertView = layoutInflater.inflate(R.layout.community_post_item, null);
                    viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                    viewHolder.poster = (TextView)convertView.findViewById(R.id.poster);
                    viewHolder.popularity = (TextView)convertView.findViewById(R.id.popularity);
                    viewHolder.title = (TextView)convertView.findViewById(R.id.title);
                    viewHolder.time = (TextView)convertView.findViewById(R.id.time);
                    viewHolder.tu = (TextView)convertView.findViewById(R.id.tu);
                    viewHolder.jing = (TextView)convertView.findViewById(R.id.jing);
                    viewHolder.ding = (TextView)convertView.findViewById(R.id.ding);
                    convertView.setTag(viewHolder);
                    break;

                // The indicator keeps no holder; its text view is found by id when bound. Vertical
                // padding is two thirds of logoMargin by integer division; for example, a
                // logoMargin of 24 px gives 48 / 3 = 16 px.
                case TYPE_INDICATOR:
                    convertView = layoutInflater.inflate(R.layout.community_indicator, null);
                    convertView.findViewById(R.id.indicator).setPadding(logoMargin, logoMargin * 2 / 3, logoMargin, logoMargin * 2 / 3);
            }
        } else {
            switch (type) {
                case TYPE_COMMUNITY:
                    fVHolder = (CommunityViewModel) convertView.getTag();
                    break;

                case TYPE_FOOTER:
                    fVHolder2 = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;

                case TYPE_POST:
                    viewHolder = (CommunityPostItemViewMode) convertView.getTag();
            }
        }

        switch (type) {
            case TYPE_COMMUNITY:
                // The listener captures this final model, and it is attached again on each bind so
                // a recycled row opens its current community.
                final CommunityDataModel itemData = (CommunityDataModel) itemDatas.get(position);
                UilUtils.UilDownloadRawImage(fVHolder.logo, itemData.logo);
                fVHolder.name.setText(itemData.name);
                fVHolder.intro.setText(itemData.description);
                // Member and topic counts, each wrapped in fixed text.
                fVHolder.userNum.setText("成员" + itemData.user_num + "人");
                fVHolder.postNum.setText("话题" + itemData.post_num);

                fVHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The community is handed over through the application instance before the
                        // activity starts; unlike posts, no id extra is added.
                        PXApplication.getInstance().communityData = itemData;
                        Intent intent = new Intent(context, CommunityDetail.class);
                        intent.putExtra("needLoad", "false");
                        context.startActivity(intent);
                    }
                });

                break;

            case TYPE_FOOTER:
                // With no results the footer is hidden as well.
                if (itemDatas.size() == 0)
                    fVHolder2.layout.setVisibility(View.GONE);
                else {
                    // The footer stays hidden in search results
                    fVHolder2.layout.setVisibility(View.GONE);
                    // Binding from the flag keeps a recycled footer's spinner in step with the
                    // loading state.
                    fVHolder2.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);

                    fVHolder2.layout.setClickable(!isLoadingMore);
                    // Highlights on press and restores the idle color on every other action.
                    fVHolder2.layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                view.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                            } else {
                                view.setBackgroundColor(context.getResources().getColor(R.color.beige));
                            }
                            // Returning false leaves the event unconsumed so the click listener
                            // still fires.
                            return false;
                        }
                    });
                    final ClickToLoadMoreViewModel finalFooterViewHolder = fVHolder2;
                    fVHolder2.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ignore clicks that come less than 2 seconds after the previous one
                            if (System.currentTimeMillis() - lastRefreshTime < 2000L) {
                                Log.e("Refresh", "Too frequent");
                                // A dropped click still moves the mark forward, so taps 1500 ms
                                // apart keep being ignored.
                                lastRefreshTime = System.currentTimeMillis();
                            } else {
                                lastRefreshTime = System.currentTimeMillis();
                                // Keeps a second load from starting while one is in progress.
                                if (!isLoadingMore) {
                                    isLoadingMore = true;
                                    finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                                    clickToLoadMoreCallback.doJob();
                                }
                            }
                        }
                    });
                }
                break;

            case TYPE_POST:
                // The poster name comes from _user, so a post row needs a non-null _user.
                final CommunityPostDataModel postItemData = (CommunityPostDataModel)itemDatas.get(position);
                viewHolder.title.setText(postItemData.title);
                viewHolder.title.setText(postItemData.title);
                viewHolder.poster.setText(postItemData._user.name);
                // The image tag flag is true only when _attach is non-null and non-empty; good and
                // top drive the other two tags.
                Extras.setTuJingDing(viewHolder.tu, postItemData._attach != null && postItemData._attach.size() > 0, viewHolder.jing, postItemData.good, viewHolder.ding, postItemData.top);

                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CommunityPostDetail.class);
                        intent.putExtra("needLoad", "false");
                        intent.putExtra("id", postItemData.idx);
                        // The full post is stored on the application instance before
                        // startActivity, alongside its idx in the intent.
                        PXApplication.getInstance().communityPostData = postItemData;
                        context.startActivity(intent);
                    }
                });
                break;

            case TYPE_INDICATOR:
                // Any String in the list is rendered as a section label, with the String itself as
                // its text.
                final String indicatorText = (String)itemDatas.get(position);
                ((TextView)convertView.findViewById(R.id.indicator)).setText(indicatorText);
                break;
        }
        return convertView;
    }
}
