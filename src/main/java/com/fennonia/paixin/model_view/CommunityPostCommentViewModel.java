/*
 * Holds the widgets of one community post comment row, from poster details down to its content.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageButton;

public class CommunityPostCommentViewModel {

	public LinearLayout layout;
	public ImageView avatar;
	public TextView name;
	public TextView floor;
	public LinearLayout genderAndAgeLayout;
	public ImageView gender;
	public TextView age;
	public TextView distanceAndAgo;
	public TextView content;
	public TextView reply;
	/**
	 * Both a still image view and a GIF button are held, so the binder can fill whichever one
	 * suits the attachment.
	 */
	public ImageView contentImage;
	public GifImageButton contentGif;
}
