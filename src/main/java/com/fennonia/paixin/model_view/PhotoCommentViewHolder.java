/*
 * Holds one photo comment row. Its content can be shown as text or as a GIF button, alongside
 * avatar, username and time.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageButton;

public class PhotoCommentViewHolder {
	public LinearLayout layout;
	public ImageView avatar;
	public TextView username;
	public TextView time;
	public GifImageButton contentGif;
	public TextView content;

	public PhotoCommentViewHolder() {
	}
}
