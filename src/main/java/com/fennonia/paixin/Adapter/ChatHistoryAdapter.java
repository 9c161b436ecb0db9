/*
 * Each bind reuses the row and reads the conversation afresh, so the unread count and last message
 * follow the chat SDK's current state rather than a copy. Avatar loading is asynchronous and only
 * fills the shared cache. The redraw is left to imageUpdatInterface, so the next bind of that
 * position finds the bitmap.
 */
package com.fennonia.paixin.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ImageUpdatInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.model_data.ChatContactModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;
import java.util.List;

/**
 * The conversation rows of ChatHistory: the peer's avatar and nick, the last message, its time
 * and the unread count. Avatars come from PXApplication.headCaches (the chat avatars); a missing
 * one is loaded into it, and imageUpdatInterface then redraws the row.
 */
public class ChatHistoryAdapter extends ArrayAdapter<ChatContactModel> {

    private ImageUpdatInterface imageUpdatInterface;
    private LayoutInflater inflater;
    /**
     * Side in pixels of the rounded avatars stored in the cache: 50dp converted once when the
     * adapter is created.
     */
    private int avatarSize = ImageUtils.dp2px(50f);

    public ChatHistoryAdapter(Activity activity, List<ChatContactModel> list, ImageUpdatInterface imageUpdatInterface) {
        super(activity, 0, list);
        this.imageUpdatInterface = imageUpdatInterface;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent without attaching lets the ListView add the row itself; a
        // recycled row is reused and every field below is overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
        }
        ChatContactModel model = getItem(position);
        EMConversation conversation = model.getConversation();
        // Digest and time both read this message, so a conversation shown here is expected to hold
        // at least one message.
        EMMessage lastMessage = conversation.getLastMessage();
        ((TextView) convertView.findViewById(R.id.chat_history_nick)).setText(model.getNick());
        ((TextView) convertView.findViewById(R.id.chat_history_message)).setText(getDigest(lastMessage),
                TextView.BufferType.SPANNABLE);
        ((TextView) convertView.findViewById(R.id.chat_history_time)).setText(
                DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
        TextView unread = (TextView) convertView.findViewById(R.id.chat_history_unread);
        int unreadCount = conversation.getUnreadMsgCount();
        unread.setText(String.valueOf(unreadCount));
        // GONE rather than INVISIBLE so a zero count takes no room; the text is still set so a
        // recycled row never shows a stale number.
        unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        showAvatar((ImageView) convertView.findViewById(R.id.chat_history_avatar), model.getAvatar(), position);
        return convertView;
    }

    /**
     * Maps the message type to the preview text. Text goes through SmileUtils so emoji codes show
     * as small images, and every type other than text, image and location falls to the sticker
     * label.
     */
    private CharSequence getDigest(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return SmileUtils.getSmallSmiledText(getContext(), ((TextMessageBody) message.getBody()).getMessage());
            case IMAGE:
                return getContext().getString(R.string.chat_history_picture);
            case LOCATION:
                return getContext().getString(R.string.chat_history_location);
            default:
                return getContext().getString(R.string.chat_history_sticker);
        }
    }

    private void showAvatar(ImageView imageView, String avatar, final int position) {
        // Cache key is everything after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; with no
        // slash lastIndexOf returns -1 and the whole string is kept.
        final String cacheId = avatar.substring(avatar.lastIndexOf("/") + 1);
        final PXApplication app = PXApplication.getInstance();
        Bitmap head = app.headCaches.get(cacheId);
        if (head != null) {
            imageView.setImageBitmap(head);
            return;
        }
        // The placeholder replaces whatever a recycled row showed; the loaded bitmap is never set
        // on this view directly, only through the cache and a later bind.
        imageView.setImageResource(R.drawable.default_picture_small);
        ImageLoader.getInstance().loadImage(FileUtils.regHttp(avatar), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Cropping to a square before rounding yields an avatarSize square with the
                    // shared corner ratio, the form the cache hit above shows as is.
                    app.headCaches.put(cacheId, ImageUtils.toRoundCorner(ImageUtils.ImageCropToSquare(loadedImage),
                            avatarSize, GlobalVariables.imageRadiusRatio));
                    // The list may have been rebuilt meanwhile.
                    if (position < getCount()) {
                        // The row is redrawn by position, so the cached entry, not the captured
                        // imageView, carries the result back.
                        imageUpdatInterface.uiUpdate(position);
                    }
                }
            }
        });
    }
}
