/*
 * Backs a list of users who liked a photo, plus a trailing footer row that requests more likers.
 * Each PhotoLiker row shows avatar, name, about text and a follow button whose icon follows the
 * attentioned flag. Tapping the row opens the liker's PersonalPage. Tapping the button sends a
 * request and flips the flag when the server accepts it. Footer taps are gated by isLoadingMore
 * and a two-second throttle before ClickToLoadMoreCallback runs, and the flag stays set until
 * outside code clears it.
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
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.PhotoLiker;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.PhotoLikerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoLikerAdapter extends BaseAdapter {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 1;
    /**
     * Set to true when a footer click starts a load. Only outside code can set it back to false,
     * followed by a list refresh so the progress bar hides.
     */
    public boolean isLoadingMore = false;

    private LayoutInflater layoutInflater;
    /**
     * Holds PhotoLiker objects only, since getView casts every entry.
     */
    private List<Object> itemDatas;
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    private Context context;
    private static final int avatarSize = LayoutResizer.getRealWidth(70);
    /**
     * Starts at construction time, so a footer tap within two seconds of creating the adapter is
     * also rejected.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    public PhotoLikerAdapter(Context _context) {
        context = _context;
        layoutInflater = LayoutInflater.from(context);
        itemDatas = new ArrayList<Object>();
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback _clickToLoadMoreCallback) {
        clickToLoadMoreCallback = _clickToLoadMoreCallback;
    }

    public List<Object> getItemDatas() {
        return itemDatas;
    }

    @Override
    public int getViewTypeCount() {
        // Separate types keep footer rows and liker rows in different recycle pools, so the tag
        // casts match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getCount() - 1 equals itemDatas.size(). With 2 likers, positions 0 and 1 are rows and
        // position 2 is the footer.
        return position == getCount() - 1 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return itemDatas.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return itemDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);

        PhotoLikerViewHolder normalViewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;

        // New rows store their holder as the tag, and recycled rows read it back instead of
        // searching the layout again.
        if (view == null) {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = new PhotoLikerViewHolder();
                    view = layoutInflater.inflate(R.layout.photo_liker_item, null);
                    normalViewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
                    normalViewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                    normalViewHolder.username = (TextView) view.findViewById(R.id.username);
                    normalViewHolder.attentionBtn = (ImageView) view.findViewById(R.id.attention_btn);
                    normalViewHolder.about = (TextView) view.findViewById(R.id.about);
                    view.setTag(normalViewHolder);
                    break;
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
                    normalViewHolder = (PhotoLikerViewHolder) view.getTag();
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) view.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                // Listeners below are rebuilt on every bind so a recycled row does not act on a
                // previous liker.
                final PhotoLiker itemData = (PhotoLiker) itemDatas.get(position);
                UilUtils.UilDownloadRoundedCornerImage(normalViewHolder.avatar, Extras.getFullWebUrl(itemData.avatar), avatarSize);
                normalViewHolder.username.setText(itemData.name);
                normalViewHolder.about.setText(itemData.about);
                // An attentioned value of 1 shows the followed icon, and any other value shows the
                // unfollowed one.
                normalViewHolder.attentionBtn.setImageResource(itemData.attentioned == 1 ? R.drawable.btn_liker_attentioned : R.drawable.btn_liker_unattention);
                // Records which liker this button currently shows, so the asynchronous reply can
                // tell whether the row has since been rebound.
                normalViewHolder.attentionBtn.setTag(itemData);

                normalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PersonalPage.class);
                        intent.putExtra("action", "liker");
                        intent.putExtra("username", itemData.username);
                        context.startActivity(intent);
                    }
                });
                final PhotoLikerViewHolder finalNormalViewHolder = normalViewHolder;
                normalViewHolder.attentionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a GET with the liker's idx. Every successful response refreshes
                        // the token and shows the server's message, whatever its ret.
                        RequestManager.getInstance().get("http://server.example/api/user_attention?id=" + itemData.idx, new RequestManager.RequestListener() {
                            @Override
                            public void onRequest() {

                            }

                            @Override
                            public void onSuccess(String data, String url, int actType) {
                                NetUtils.updateTokenFromResponse(data);
                                Toast.makeText(context, NetUtils.getMsgFromResponse(data), Toast.LENGTH_LONG).show();
                                // The flag is flipped only when ret is not -1. The model is
                                // updated even if the row has scrolled away.
                                if (NetUtils.getRetFromResponse(data) != -1) {
                                    if (itemData.attentioned == 1) {
                                        itemData.attentioned = 0;
                                        // If the row was recycled for another liker, the tag no
                                        // longer matches. Only the model changes, and the new icon
                                        // appears when this liker is bound again.
                                        if (finalNormalViewHolder.attentionBtn.getTag() == itemData)
                                            finalNormalViewHolder.attentionBtn.setImageResource(R.drawable.btn_liker_unattention);
                                    } else {
                                        itemData.attentioned = 1;
                                        if (finalNormalViewHolder.attentionBtn.getTag() == itemData)
                                            finalNormalViewHolder.attentionBtn.setImageResource(R.drawable.btn_liker_attentioned);
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg, String url, int actType) {

                            }

                        }, 1);
                    }
                });
                break;
            case TYPE_FOOTER:
                // Unlike the comment list's footer, this one stays visible even when there are no
                // likers.
                footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                footerViewHolder.layout.setClickable(!isLoadingMore);

                // Turns the footer yellow on press and beige on any other event. Returning false
                // lets the click still reach the click listener.
                footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                        } else {
                            v.setBackgroundColor(context.getResources().getColor(R.color.beige));
                        }
                        return false;
                    }
                });

                final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
                footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every click resets the timer, so rapid repeated taps keep getting
                        // rejected until two full seconds pass between two taps.
                        if (System.currentTimeMillis() - lastRefreshTime < 2000) {
                            Log.e("Refresh", "Too frequent");
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            lastRefreshTime = System.currentTimeMillis();
                            // Setting the flag before the callback runs blocks a second load.
                            // clickToLoadMoreCallback must already be set.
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
}
