/*
 * Backs a list of photo comments plus one footer row that loads more comments when tapped. getView
 * turns each PhotoComment into a row with avatar, name, relative time, smiley-rendered text and an
 * optional sticker GIF. The sticker is read from shared external storage when a local copy exists
 * and downloaded otherwise. Row taps go to the ClickCallback, and avatar taps open the author's
 * PersonalPage. A long press on the user's own comment offers a delete request, and success
 * removes the item and refreshes the list. The footer hands loading to the
 * ClickToLoadMoreCallback, gated by isLoadingMore and a two-second click throttle.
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
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.PhotoComment;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.PhotoCommentViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PhotoCommentAdapter extends BaseAdapter {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 1;
    /**
     * Set to true when a footer click starts a load. Nothing in this adapter clears it, so outside
     * code must set it back to false and refresh the list before another load can start and before
     * the progress bar hides.
     */
    public boolean isLoadingMore = false;

    private LayoutInflater layoutInflater;
    /**
     * Holds PhotoComment objects only, since getView casts every entry. Callers append pages
     * through getItemDatas and then call notifyDataSetChanged.
     */
    private List<Object> itemDatas;
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    private ClickCallback clickCallback;
    private Context context;
    /**
     * Computed once when the class loads and shared by every instance.
     */
    private static final int avatarSize = LayoutResizer.getRealWidth(70);
    /**
     * Starts at construction time, so a footer click within two seconds of creating the adapter is
     * also throttled.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    public PhotoCommentAdapter(Context _context) {
        context = _context;
        layoutInflater = LayoutInflater.from(context);
        itemDatas = new ArrayList<Object>();
    }

    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback _clickToLoadMoreCallback) {
        clickToLoadMoreCallback = _clickToLoadMoreCallback;
    }

    public void setClickCallback(ClickCallback _clickCallback) {
        clickCallback = _clickCallback;
    }

    public List<Object> getItemDatas() {
        return itemDatas;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle comment rows and footer rows separately, so the tag
        // casts in getView always receive the matching holder type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the data: with 3 comments, positions 0 to 2 are comments and
        // position 3 is the footer.
        return position == itemDatas.size() ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // The extra slot is the footer, so an empty list still reports a count of 1.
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

        PhotoCommentViewHolder normalViewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;

        // New rows build a holder, find their child views once and store the holder as the tag.
        // Recycled rows reuse that holder instead of searching the layout again.
        if (view == null) {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = new PhotoCommentViewHolder();
                    view = layoutInflater.inflate(R.layout.photo_comment_item, null);
                    normalViewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
                    normalViewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                    normalViewHolder.username = (TextView) view.findViewById(R.id.username);
                    normalViewHolder.time = (TextView) view.findViewById(R.id.time);
                    normalViewHolder.content = (TextView) view.findViewById(R.id.content);
                    normalViewHolder.contentGif = (pl.droidsonroids.gif.GifImageButton) view.findViewById(R.id.content_gif);
                    view.setTag(normalViewHolder);
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = new ClickToLoadMoreViewModel();
                    view = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    footerViewHolder.layout = (LinearLayout) view.findViewById(R.id.click_to_load_more_layout);
                    footerViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.click_to_load_more_progress_bar);
                    // Starts beige, the same resting colour the touch listener restores.
                    footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    view.setTag(footerViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    normalViewHolder = (PhotoCommentViewHolder) view.getTag();
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) view.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                final PhotoComment itemData = (PhotoComment) itemDatas.get(position);
                UilUtils.UilDownloadRoundedCornerImage(normalViewHolder.avatar, Extras.getFullWebUrl(itemData.user.avatar), avatarSize);
                normalViewHolder.username.setText(itemData.user.name);
                normalViewHolder.time.setText(Extras.getReadableAgoTime(itemData.dateline));

                // content must not be null because equals is called on it. An empty string hides
                // the TextView, so a sticker-only comment leaves no blank text line.
                if (!itemData.content.equals("")){
                    normalViewHolder.content.setVisibility(View.VISIBLE);
                    normalViewHolder.content.setText(SmileUtils.getSmallSmiledText(context, itemData.content), TextView.BufferType.SPANNABLE);
                }
                else
                    normalViewHolder.content.setVisibility(View.GONE);

                if (itemData.emotion == null || itemData.emotion.equals(""))
                    normalViewHolder.contentGif.setVisibility(View.GONE);
                else {
                    normalViewHolder.contentGif.setVisibility(View.VISIBLE);

                    String remotePath = itemData.emotion;
                    // emotion may be HTML. Jsoup collects img tags that have a src, and the loop
                    // keeps the last one's src. With no such tag, the raw string is used as the
                    // URL.
                    Document documentForImg = Jsoup.parse(remotePath);
                    Elements imgChildren = documentForImg.select("img[src]");
                    for(Element child : imgChildren) {
                        remotePath = child.attr("src");
                    }

                    // The URL must contain id= followed later by &name=. For
                    // ...?id=12&name=smile.gif, id becomes 12 and name becomes smile.gif, both cut
                    // at the last occurrence of each marker.
                    int idIndex = remotePath.lastIndexOf("id=");
                    int nameIndex = remotePath.lastIndexOf("&name=");
                    String id = remotePath.substring(idIndex + 3, nameIndex);
                    String name = remotePath.substring(nameIndex + 6);

                    // Cached stickers sit in one folder per id under the public external paixin
                    // directory, for example paixin/sticker_12/smile.gif. A hit is shown straight
                    // from the file, and a miss is fetched from remotePath by
                    // DownloadGifWithCache.
                    String localPath = Environment.getExternalStoragePublicDirectory("paixin").getAbsolutePath() + "/sticker_" + id + "/" + name;
                    File localFile=new File(localPath);
                    if (localFile.exists())
                        normalViewHolder.contentGif.setImageURI(Uri.fromFile(localFile));
                    else
                        new DownloadGifWithCache(normalViewHolder.contentGif).execute(remotePath);
                }

                // Listeners are reattached on every bind so that a recycled row does not keep
                // handlers holding an earlier position and comment. clickCallback must be set
                // before any row is tapped.
                normalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCallback.doJob(position, itemData);
                    }
                });

                normalViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Only comments whose author username matches the signed-in user can be
                        // deleted. Returning true consumes the press, so the row's click does not
                        // also fire.
                        if (PXApplication.getInstance().userData.username.equals(itemData.user.username)) {
                            new AlertDialog.Builder(getActivity()).setMessage("删除评论").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming sends a GET carrying the comment's idx. The
                                    // cancel button only dismisses the dialog.
                                    RequestManager.getInstance().get("http://server.example/api/photo_comment_del?id=" + itemData.idx, new RequestManager.RequestListener() {
                                        @Override
                                        public void onRequest() {

                                        }

                                        @Override
                                        public void onSuccess(String data, String url, int actType) {
                                            // The token is refreshed from every successful
                                            // response before the result is checked. A ret of -1
                                            // leaves the list unchanged.
                                            NetUtils.updateTokenFromResponse(data);
                                            if (NetUtils.getRetFromResponse(data) != -1) {
                                                // Removes by object rather than by position, so the
                                                // intended comment is removed even if the list
                                                // changed while the request was pending.
                                                itemDatas.remove(itemData);
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(String msg, String url, int actType) {

                                        }

                                    }, 0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return true;
                        }
                        // For other users the long press is not consumed.
                        return false;
                    }
                });

                normalViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the author's profile with action set to username.
                        Intent intent = new Intent(context, PersonalPage.class);
                        intent.putExtra("action", "username");
                        intent.putExtra("username", itemData.user.username);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_FOOTER:
                // With no comments the footer is hidden, so an empty list shows no load-more row.
                if (itemDatas.size() == 0)
                    footerViewHolder.layout.setVisibility(View.GONE);
                else {
                    footerViewHolder.layout.setVisibility(View.VISIBLE);
                    // Progress bar visibility and clickability are both derived from isLoadingMore
                    // on each bind.
                    footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                    footerViewHolder.layout.setClickable(!isLoadingMore);

                    // Turns the footer yellow on press and beige on any other event, such as move,
                    // up or cancel. Returning false lets the click listener still receive the tap.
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

                    // A final copy is needed so the anonymous listener can reach this recycled
                    // holder.
                    final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
                    footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click resets the timer, even a rejected one. With the adapter
                            // created at 0 ms, clicks at 1500 and 3000 are rejected, and the next
                            // click passes only at 5000 ms or later.
                            if (System.currentTimeMillis() - lastRefreshTime < 2000) {
                                Log.e("Refresh", "Too frequent");
                                lastRefreshTime = System.currentTimeMillis();
                            } else {
                                lastRefreshTime = System.currentTimeMillis();
                                // Setting the flag before calling the callback blocks a second
                                // load until outside code clears it. clickToLoadMoreCallback must
                                // be set by then.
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
        }
        return view;
    }

    /**
     * AlertDialog.Builder receives this context, so the constructor's context must be an Activity
     * for the delete dialog to show.
     */
    private Context getActivity() {
        return context;
    }


}
