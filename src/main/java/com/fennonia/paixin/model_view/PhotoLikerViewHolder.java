/*
 * Holds the avatar, attention button, username and about views of one liker row.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhotoLikerViewHolder {

	public LinearLayout layout;
	public ImageView avatar;	
	public ImageView attentionBtn;
	public TextView username;
	public TextView about;

}
