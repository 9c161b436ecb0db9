/*
 * Feeds a list view with a post's comments plus one trailing footer row that asks for more
 * comments when tapped. getCount adds one slot to the comment list, and getItemViewType marks that
 * last slot as the footer, so getView builds or reuses a per-type view holder and then binds
 * either a comment or the footer. Comment rows show the author, the reply target, an optional
 * picture and an optional sticker, and pass taps to the ClickCallback. The author of a comment can
 * long-press it to delete it through a network request, which then removes it from the shared
 * list. The footer starts a load through ClickToLoadMoreCallback, sets isLoadingMore, and ignores
 * taps less than two seconds apart.
 */
package com.fennonia.paixin.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.DownloadGifWithCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ListViewForScrollView;
import com.fennonia.paixin.model_data.AttachImage;
import com.fennonia.paixin.model_data.CommunityPostCommentDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityPostCommentViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifImageButton;

public class CommunityPostCommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Comment rows map one-to-one onto this list by position; the footer slot, at index size(),
     * has no entry here.
     */
    private List<CommunityPostCommentDataModel> itemDatas;

    public final static int TYPE_NORMAL = 0;
    /**
     * Footer type is 3, not 1, so the view type count must stay above 3 for the list view to
     * accept it.
     */
    public final static int TYPE_FOOTER = 3;

    /**
     * Computed once for the class, and shared through avatarParams by every avatar view this
     * adapter inflates.
     */
    private static int avatarSize = LayoutResizer.getRealWidth(70);
    private LinearLayout.LayoutParams avatarParams;

    /**
     * Only this class sets this to true, when a load starts; it stays true until something outside
     * clears it, and the footer shows its spinner while it is set.
     */
    public boolean isLoadingMore = false;
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    private ClickCallback clickCallback;
    private ListViewForScrollView listViewForScrollView;

    /**
     * Starts at construction time, so a footer tap within two seconds of creating the adapter is
     * also treated as too frequent.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    public CommunityPostCommentAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        itemDatas = new ArrayList<>();
        avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
    }

    /**
     * Returns the live list, not a copy; edits made through it appear only after
     * notifyDataSetChanged.
     */
    public List<CommunityPostCommentDataModel> getItemDatas() {
        return itemDatas;
    }

    /**
     * Swaps the backing list reference; the deletion handler later removes entries from whichever
     * list is current.
     */
    public void setItemDatas(List<CommunityPostCommentDataModel> itemDatas) {
        this.itemDatas = itemDatas;
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
        this.clickToLoadMoreCallback = clickToLoadMoreCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setListViewForScrollView(ListViewForScrollView listViewForScrollView) {
        this.listViewForScrollView = listViewForScrollView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest value getItemViewType returns, which is TYPE_FOOTER
        // (3).
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 5 comments getCount is 6 and position 5 is
        // the footer.
        return (position == getCount() - 1) ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // The extra slot is the footer; an empty list still yields one row, which getView hides.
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only the holder matching this row's type is assigned; the other stays null and is never
        // read in that branch.
        CommunityPostCommentViewModel itemViewHolder;
        ClickToLoadMoreViewModel footerViewHolder;
        int type = getItemViewType(position);
        itemViewHolder = null;
        footerViewHolder = null;

        // A recycled convertView keeps the type it was built for, because the list view reuses
        // views by view type, so its tag can be cast to that type's holder.
        if (convertView == null) {
            switch (type) {
            case TYPE_NORMAL:
                itemViewHolder = new CommunityPostCommentViewModel();
                convertView = layoutInflater.inflate(R.layout.community_post_comment_item, null);
                itemViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                itemViewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                // The avatar gets the shared square params so each avatar is avatarSize wide and
                // high, whatever the layout file says.
                itemViewHolder.avatar.setLayoutParams(avatarParams);
                itemViewHolder.name = (TextView) convertView.findViewById(R.id.name);
                itemViewHolder.genderAndAgeLayout = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);
                itemViewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
                itemViewHolder.age = (TextView) convertView.findViewById(R.id.age);
                itemViewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
                itemViewHolder.content = (TextView) convertView.findViewById(R.id.content);
                itemViewHolder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
                itemViewHolder.contentGif = (GifImageButton) convertView.findViewById(R.id.content_gif);
                itemViewHolder.distanceAndAgo = (TextView) convertView.findViewById(R.id.distance_and_ago);
                itemViewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
                convertView.setTag(itemViewHolder);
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
        }
        else {
            switch (type) {
            case TYPE_NORMAL:
                itemViewHolder = (CommunityPostCommentViewModel) convertView.getTag();
                break;
            case TYPE_FOOTER:
                footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
                break;
            }
        }

        // Binding runs on every call, new or recycled, so each field and listener set here
        // replaces what an earlier comment left on this view.
        switch (type) {
        case TYPE_NORMAL:
            final CommunityPostCommentDataModel itemData = itemDatas.get(position);
            final int pos = position;

            UilUtils.UilDownloadRoundedCornerImage(itemViewHolder.avatar, itemData._user.avatar, avatarSize);
            itemViewHolder.name.setText(itemData._user.name);
            Extras.setGender(itemData._user.gender, itemViewHolder.gender, itemViewHolder.genderAndAgeLayout);
            itemViewHolder.age.setText(String.valueOf(itemData._user.age));
            String content = itemData.content;
            // A non-zero tofloor marks a reply to another floor; for tofloor 3 the text becomes
            // "回复 3楼 " plus the target user's name, "：" and the original content.
            if (itemData.tofloor != 0) {
                content = "回复 " + itemData.tofloor + "楼 " + itemData._touser.name + "：" + content;
            }
            // The spannable buffer keeps the smiley spans that SmileUtils builds from the text.
            itemViewHolder.content.setText(SmileUtils.getSmallSmiledText(context, content), TextView.BufferType.SPANNABLE);
            itemViewHolder.floor.setText(itemData.floor + "楼");
            itemViewHolder.distanceAndAgo.setText(Extras.getReadableAgoTime(itemData.dateline));
            // Listeners are re-created for each binding so that pos and itemData refer to the
            // comment shown now, not the one this recycled view showed before.
            itemViewHolder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCallback.doJob(pos, itemData);
                }
            });
            itemViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCallback.doJob(pos, itemData);
                }
            });
            itemViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Deletion is offered only when the logged-in username equals the comment
                    // author's username.
                    String username = PXApplication.getInstance().userData.username;
                    if (username.equals(itemData._user.username)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("删除评论")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    // The comment's idx is sent as the id query parameter of the
                                    // delete request.
                                    RequestManager.getInstance().get("http://px.example/api/group_post_reply_del?id=" + itemData.idx,
                                        new RequestManager.RequestListener() {
                                            @Override
                                            public void onRequest() {
                                            }
                                            @Override
                                            public void onSuccess(String response, String requestUrl, int requestType) {
                                                // The token is taken from every successful response
                                                // before the result code is checked.
                                                NetUtils.updateTokenFromResponse(response);
                                                // Any result code other than -1 counts as deleted,
                                                // so the comment object is removed from the list and
                                                // the rows are redrawn; network errors leave the
                                                // list as it is.
                                                if (NetUtils.getRetFromResponse(response) != -1) {
                                                    itemDatas.remove(itemData);
                                                    CommunityPostCommentAdapter.this.notifyDataSetChanged();
                                                }
                                            }
                                            @Override
                                            public void onError(String tips, String requestUrl, int requestType) {
                                            }
                                        }, 0);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create()
                                .show();
                        return true;
                    }
                    // For other users, returning false leaves the long press unconsumed, so the
                    // layout's click listener can also fire when the finger lifts.
                    return false;
                }
            });
            itemViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PersonalPage.class);
                    intent.putExtra("paixinID", itemData._user.paixinID);
                    context.startActivity(intent);
                }
            });

            // Only the first attachment is shown; its view is made visible again here because a
            // recycled view may have hidden it for a comment without attachments.
            if (itemData._attach!=null && itemData._attach.size()>0) {
                AttachImage attachImage = (AttachImage) itemData._attach.get(0);
                itemViewHolder.contentImage.setVisibility(View.VISIBLE);
                // The picture is a square half the screen width on each side; with screenWidth
                // 1080 it is 540 by 540.
                itemViewHolder.contentImage.setLayoutParams(new LinearLayout.LayoutParams(GlobalVariables.screenWidth/2, GlobalVariables.screenWidth/2));
                UilUtils.UilDownloadLowImageWithClick(itemViewHolder.contentImage, attachImage.li, attachImage.source);
            } else {
                itemViewHolder.contentImage.setVisibility(View.GONE);
            }

            // An empty emotion string means the comment has no sticker, and the sticker view is
            // hidden.
            if (!itemData.emotion.equals("")) {
                itemViewHolder.contentGif.setVisibility(View.VISIBLE);

                // The sticker src ends with "id=<id>&name=<name>"; a downloaded copy is used when present
                String source = itemData.emotion;
                // If the markup holds several img tags, the loop leaves the src of the last one;
                // if it holds none, source stays as the raw emotion text.
                Document doc = Jsoup.parse(source);
                Elements srcs = doc.select("img[src]");
                for (Element src : srcs) {
                    source = src.attr("src");
                }
                // Both markers are searched from the end; for a src ending "id=7&name=a.gif" the
                // id is "7" and the name is "a.gif".
                int index1 = source.lastIndexOf("id=");
                int index2 = source.lastIndexOf("&name=");
                String stickerId = source.substring(index1+3, index2);
                String stickerName = source.substring(index2+6);
                String stickerUrl = source;

                // The local copy is looked up at the public "paixin" directory plus
                // "/sticker_7/a.gif" for the example above.
                String stickerPath = Environment.getExternalStoragePublicDirectory("paixin").getAbsolutePath() +
                        "/sticker_" + stickerId + "/" + stickerName;
                File checkFile = new File(stickerPath);

                if (checkFile.exists()) {
                    itemViewHolder.contentGif.setImageURI(Uri.fromFile(checkFile));
                } else {
                    // With no local copy the sticker is fetched from its URL by a
                    // DownloadGifWithCache task bound to this row's GIF view.
                    new DownloadGifWithCache(itemViewHolder.contentGif).execute(stickerUrl);
                }
            } else {
                itemViewHolder.contentGif.setVisibility(View.GONE);
            }

            break;

        case TYPE_FOOTER:
            // With no comments the footer is hidden, so an empty list shows no load-more row.
            if (itemDatas.size() == 0) {
                footerViewHolder.layout.setVisibility(View.GONE);
            } else {
                footerViewHolder.layout.setVisibility(View.VISIBLE);
                // The spinner follows isLoadingMore each time the footer is bound, so redrawing
                // after a load ends hides it.
                footerViewHolder.progressBar.setVisibility(isLoadingMore?View.VISIBLE:View.GONE);
                footerViewHolder.layout.setClickable(!isLoadingMore);
                // Returning false from the touch listener lets the click listener still receive
                // the tap after the pressed colour is shown on ACTION_DOWN.
                footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                        } else {
                            view.setBackgroundColor(context.getResources().getColor(R.color.beige));
                        }
                        return false;
                    }
                });
                // A final copy is needed so the click listener can reach the footer's progress
                // bar.
                final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
                footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap within 2000 ms of the previous tap is dropped and also restarts
                        // the timer; taps at 0, 1500 and 3000 ms are all dropped, while a later
                        // one at 5100 ms goes through.
                        if ((System.currentTimeMillis() - lastRefreshTime) < 2000) {
                            Log.e("Refresh", "Too frequent");
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            lastRefreshTime = System.currentTimeMillis();
                            // The flag stops a second load from starting while one is running,
                            // even after the two-second gap has passed.
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                // The spinner is shown at once instead of waiting for the list to
                                // redraw.
                                finalFooterViewHolder.progressBar.setVisibility(isLoadingMore?View.VISIBLE:View.GONE);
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

    /**
     * Gives the dialog builder the adapter's context; the dialog needs this to be an activity
     * context.
     */
    private Context getActivity() {
        return context;
    }
    
}
