package com.fennonia.paixin.Task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.makeramen.RoundedImageView;

import java.io.File;

/**
 * Shows the thumbnail of a chat picture: execute(thumbnailPath, localFullSizePath, remoteDir,
 * chatType, imageView, activity, message). The thumbnail file is read, or else the full-size
 * picture scaled down, off the main thread; the result goes into ChatImageCache under the
 * thumbnail path (where MessageAdapter looks first), onto the view, and a tap opens ShowBigImage.
 * With neither file the view keeps the picture it has.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    private String thumbnailPath;
    private String localFullSizePath;
    private String remoteDir;
    private EMMessage.ChatType chatType;
    private RoundedImageView imageView;
    private Activity activity;
    private EMMessage message;

    @Override
    protected Bitmap doInBackground(Object... params) {
        thumbnailPath = (String) params[0];
        localFullSizePath = (String) params[1];
        remoteDir = (String) params[2];
        chatType = (EMMessage.ChatType) params[3];
        imageView = (RoundedImageView) params[4];
        activity = (Activity) params[5];
        message = (EMMessage) params[6];
        String path = new File(thumbnailPath).exists() ? thumbnailPath : localFullSizePath;
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // Read at a size near the 120 dp the chat rows show.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Extras.dip2px(activity, 120f);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ChatImageCache.getInstance().put(thumbnailPath, bitmap);
        imageView.setImageBitmap(bitmap);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShowBigImage.class);
                File file = new File(localFullSizePath);
                if (file.exists()) {
                    intent.putExtra("uri", Uri.fromFile(file));
                } else {
                    intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
                    intent.putExtra("remotepath", remoteDir);
                }
                // A received one-to-one picture is acknowledged as read once it is opened.
                if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                        && chatType != EMMessage.ChatType.GroupChat) {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                }
                activity.startActivity(intent);
            }
        });
    }
}
