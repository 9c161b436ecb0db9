/*
 * Supplies a ListView with comment rows plus one trailing "click to load more" footer row.
 * getCount reserves a slot after the comment list, getItemViewType marks that last slot as the
 * footer, and getView builds or reuses a per-type holder before binding data. A comment row shows
 * the author, a reply prefix, a floor number and a relative time, with an optional first
 * attachment image and an optional sticker GIF; tapping the row or its reply text opens the post
 * detail screen. Tapping the footer sets the shared isLoadingMore flag and calls the load-more
 * callback, with taps under two seconds apart ignored. Nothing in this class sets isLoadingMore
 * back to false, so its owner must clear it before the footer can load again.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.DownloadGifWithCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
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

public class CommunityPostCommentMineAdapter extends BaseAdapter {
    /**
     * TYPE_FOOTER is 3 and getViewTypeCount returns 4, so both type values fall inside the
     * 0..count-1 range that ListView requires for view types.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_FOOTER = 3;

    private ListViewForScrollView listViewForScrollView;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Called on an accepted footer tap without a null check, so it must be set before the footer
     * can be tapped while comments exist.
     */
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    private ClickCallback clickCallback;
    private List<CommunityPostCommentDataModel> itemDatas;

    private LinearLayout.LayoutParams avatarParams;
    /**
     * Computed once when the class loads and shared by every instance, both for the avatar layout
     * size and for the rounded-corner download size.
     */
    private static int avatarSize = LayoutResizer.getRealWidth(70);

    /**
     * Public and read on each footer bind to choose progress bar visibility; set true by a footer
     * tap.
     */
    public boolean isLoadingMore = false;
    /**
     * Starts at construction time, so a footer tap within two seconds of creating the adapter
     * counts as too frequent.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    public List<CommunityPostCommentDataModel> getItemDatas() {
        return itemDatas;
    }


    /**
     * Keeps the caller's list by reference; getCount and getView read it directly on every call.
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

    /**
     * Begins with an empty list, so getCount is 1 and the only row is the footer, which hides
     * itself while there is no data.
     */
    public CommunityPostCommentMineAdapter(Context context) {
        this.context = context;
        this.layoutInflater  = LayoutInflater.from(context);
        itemDatas = new ArrayList<>();

        // A single LayoutParams object is applied to every avatar view that this adapter inflates.
        avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * For 5 comments getCount is 6, so positions 0 to 4 are comments and position 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getCount() -1){
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * The extra 1 is the footer row, which is always present even when itemDatas is empty.
     */
    @Override
    public int getCount() {
        return itemDatas.size() + 1;
    }

    /**
     * Only positions below itemDatas.size() have a data item; the footer position has none.
     */
    @Override
    public Object getItem(int position) {
        return itemDatas.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final int type = getItemViewType(position);
        CommunityPostCommentViewModel communityPostCommentViewModel = null;
        ClickToLoadMoreViewModel clickToLoadMoreViewModel = null;

        // A new view stores its holder in its tag so later binds skip findViewById; ListView
        // recycles views only within the same type, so the cast in the else branch matches the
        // inflated layout.
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:

                    communityPostCommentViewModel = new CommunityPostCommentViewModel();

                    convertView = layoutInflater.inflate(R.layout.community_post_comment_item, null);

                    communityPostCommentViewModel.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                    communityPostCommentViewModel.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    // Forces the avatar to the shared avatarSize square regardless of the layout
                    // file.
                    communityPostCommentViewModel.avatar.setLayoutParams(avatarParams);
                    communityPostCommentViewModel.name = (TextView) convertView.findViewById(R.id.name);
                    communityPostCommentViewModel.genderAndAgeLayout = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);
                    communityPostCommentViewModel.gender = (ImageView) convertView.findViewById(R.id.gender);
                    communityPostCommentViewModel.age = (TextView) convertView.findViewById(R.id.age);
                    communityPostCommentViewModel.floor = (TextView) convertView.findViewById(R.id.floor);

                    communityPostCommentViewModel.content = (TextView) convertView.findViewById(R.id.content);
                    communityPostCommentViewModel.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
                    communityPostCommentViewModel.contentGif = (GifImageButton) convertView.findViewById(R.id.content_gif);
                    communityPostCommentViewModel.distanceAndAgo = (TextView) convertView.findViewById(R.id.distance_and_ago);
                    communityPostCommentViewModel.reply = (TextView)convertView.findViewById(R.id.reply);
                    convertView.setTag(communityPostCommentViewModel);
                    break;
                case TYPE_FOOTER:
                    clickToLoadMoreViewModel = new ClickToLoadMoreViewModel();
                    convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    clickToLoadMoreViewModel.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    clickToLoadMoreViewModel.progressBar = (ProgressBar)convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    // The footer starts beige; the touch listener set at bind time switches it to
                    // yellow only while pressed.
                    clickToLoadMoreViewModel.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    convertView.setTag(clickToLoadMoreViewModel);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    communityPostCommentViewModel = (CommunityPostCommentViewModel) convertView.getTag();
                    break;
                case TYPE_FOOTER:
                    clickToLoadMoreViewModel = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                // Safe index because the only position equal to itemDatas.size() is the footer.
                final CommunityPostCommentDataModel itemData = itemDatas.get(position);
                UilUtils.UilDownloadRoundedCornerImage(communityPostCommentViewModel.avatar, itemData._user.avatar,
                        avatarSize);
                communityPostCommentViewModel.name.setText(itemData._user.name);
                Extras.setGender(itemData._user.gender, communityPostCommentViewModel.gender, communityPostCommentViewModel.genderAndAgeLayout);
                communityPostCommentViewModel.age.setText(String.valueOf(itemData._user.age));

                String replyDes = "";
                // A tofloor of 0 means the comment replies to nobody; otherwise, for tofloor 3 and
                // reply target X, the text begins "回复 3楼 X：" before the content.
                if (itemData.tofloor != 0){
                    replyDes = "回复 " + itemData.tofloor + "楼 " + itemData._touser.name + "：";
                }
                String content = itemData.content;

                // The prefix and content pass together through smiley conversion so emoticon codes
                // become small images, and the buffer is set as spannable to keep those spans.
                communityPostCommentViewModel.content.setText(SmileUtils.getSmallSmiledText(context,(replyDes + content)),
                        TextView.BufferType.SPANNABLE);

                communityPostCommentViewModel.floor.setText(itemData.floor + "楼");

                communityPostCommentViewModel.distanceAndAgo.setText(
                        Extras.getReadableAgoTime(itemData.dateline));

                // Rebuilt on every bind so it captures this position's itemData; the detail screen
                // gets the post id and the floor, comment id, user id and name to reply to, with
                // needLoad as the string "true".
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommunityPostDetail.class);

                        intent.putExtra("needLoad", "true");
                        intent.putExtra("id", itemData.pid);
                        intent.putExtra("toWho", itemData._user.name);
                        intent.putExtra("toFloor", itemData.floor);
                        intent.putExtra("toId", itemData.idx);
                        intent.putExtra("toUid", itemData.uid);

                        context.startActivity(intent);
                    }
                };
                // One listener serves both the reply label and the whole row, so both taps open
                // the same reply screen.
                communityPostCommentViewModel.reply.setOnClickListener(onClickListener);
                communityPostCommentViewModel.layout.setOnClickListener(onClickListener);
                // Only the first attachment is shown, as a square half the screen width, e.g. 540
                // by 540 pixels on a 1080-pixel-wide screen.
                if (itemData._attach != null && itemData._attach.size() > 0){
                    AttachImage attachImage = (AttachImage) itemData._attach.get(0);
                    communityPostCommentViewModel.contentImage.setVisibility(View.VISIBLE);

                    communityPostCommentViewModel.contentImage.setLayoutParams(new LinearLayout.LayoutParams(GlobalVariables.screenWidth / 2, GlobalVariables.screenWidth / 2));

                    getPicBitmap(attachImage.li, attachImage.source, communityPostCommentViewModel.contentImage);

                }else{
                    communityPostCommentViewModel.contentImage.setVisibility(View.GONE);
                }

                // emotion must be non-null; an empty string means no sticker and hides the GIF
                // view.
                if (!itemData.emotion.equals("")){
                    communityPostCommentViewModel.contentGif.setVisibility(View.VISIBLE);

                    String emotion = itemData.emotion;
                    Document imgDoc = Jsoup.parse(emotion);
                    Elements imgElements = imgDoc.select("img[src]");
                    // If several img tags exist the last src wins; if none exist, emotion stays
                    // the raw string.
                    for (Element imgElement : imgElements) {
                        emotion = imgElement.attr("src");
                    }

                    // The sticker id and file name are taken from the src URL to look for a local copy
                    int identifyIndex = emotion.lastIndexOf("id=");
                    // The src must contain "id=" before "&name="; for "...?id=12&name=a.gif" the
                    // id is "12", the name is "a.gif", and the local path ends in
                    // paixin/sticker_12/a.gif.
                    int nameIndex = emotion.lastIndexOf("&name=");
                    String id = emotion.substring(identifyIndex + 3, nameIndex);
                    String name = emotion.substring(nameIndex + "&name=".length());
                    String locPath = Environment.getExternalStoragePublicDirectory("paixin").getAbsolutePath() +
                            "/sticker_" + id + "/" + name;
                    File file = new File(locPath);
                    // A local sticker file is shown directly; otherwise the GIF is fetched by the
                    // async download task using the full src.
                    if (file.exists()){
                        communityPostCommentViewModel.contentGif.setImageURI(Uri.fromFile(file));
                    }else{
                        new DownloadGifWithCache(communityPostCommentViewModel.contentGif).execute(emotion);
                    }
                }else{
                    communityPostCommentViewModel.contentGif.setVisibility(View.GONE);
                }

                break;
            case TYPE_FOOTER:
                // With no comments the footer is hidden, so it offers no load-more on an empty
                // list.
                if (itemDatas.size() == 0) {
                    clickToLoadMoreViewModel.layout.setVisibility(View.GONE);
                }else{
                    clickToLoadMoreViewModel.layout.setVisibility(View.VISIBLE);
                    // The progress bar mirrors isLoadingMore on each bind, so after the owner
                    // clears the flag and refreshes, the spinner disappears.
                    clickToLoadMoreViewModel.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                    clickToLoadMoreViewModel.layout.setClickable(!isLoadingMore);

                    // Returning false leaves the event unconsumed so the click listener still
                    // fires; ACTION_DOWN highlights the footer and any later action restores
                    // beige.
                    clickToLoadMoreViewModel.layout.setOnTouchListener(new View.OnTouchListener() {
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
                    // The holder variable is reassigned earlier in getView, so a final copy is
                    // needed for the anonymous listener to capture it.
                    final ClickToLoadMoreViewModel finalClickToLoadMoreViewModel = clickToLoadMoreViewModel;
                    clickToLoadMoreViewModel.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long currentTime = System.currentTimeMillis();
                            // Each tap, accepted or not, resets lastRefreshTime, so taps every 1.5
                            // seconds are all rejected while a tap 2.5 seconds after the last one
                            // passes.
                            if(currentTime - lastRefreshTime < 2000){
                                Log.e("Refresh", "Too frequent");
                                lastRefreshTime = System.currentTimeMillis();
                            }else{
                                lastRefreshTime = System.currentTimeMillis();
                                // Also ignores taps during a running load; the flag is set and the
                                // spinner shown immediately, before the callback runs and without
                                // waiting for a rebind.
                                if (!isLoadingMore){
                                    isLoadingMore = true;
                                    finalClickToLoadMoreViewModel.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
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
     * Tries three sources in order: the in-memory cache keyed by file name, then a file of that
     * name in the public .paixin/temp folder, then a network download; a null url sets nothing.
     */
    private void getPicBitmap(String url, String source, ImageView view) {
        if (url != null) {
            // The text after the last slash is both the cache key and the temp file name, e.g.
            // ".../a/b/c.jpg" gives "c.jpg", so URLs ending in the same name share one entry.
            String picName = url.substring(url.lastIndexOf("/") + 1);
            if (ChatImageCache.getInstance().get(picName) != null) {
                view.setImageBitmap(ChatImageCache.getInstance().get(picName));
            } else {
                File f = Environment
                        .getExternalStoragePublicDirectory(".paixin/temp/" + picName);
                if (f.exists() && f.isFile()) {
                    // A decoded temp file is put in the memory cache so later binds take the first
                    // branch; if decoding returns null the view is left unchanged.
                    Bitmap b = BitmapFactory.decodeFile(f.getPath());
                    if (b != null) {
                        ChatImageCache.getInstance().put(picName, b);
                        view.setImageBitmap(ChatImageCache.getInstance().get(
                                picName));
                    }

                } else {
                    // Both the low-resolution url and the source path are expanded to full web
                    // URLs before being handed to the download helper.
                    UilUtils.UilDownloadLowImageWithClick(view, Extras.getFullWebUrl(url), Extras.getFullWebUrl(source));
                }

            }
        }
    }
}
