/*
 * Holds the avatar, name, time and content widgets of one comment row, each null until a caller
 * assigns it.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentItemViewModel {
	public ImageView avatar = null;
	public TextView username = null;
	public TextView time = null;
	public TextView content = null;

	public CommentItemViewModel() {
	}
}
