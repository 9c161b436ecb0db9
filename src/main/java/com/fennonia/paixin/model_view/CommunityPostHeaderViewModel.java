/*
 * Holds the header widgets of a community post page: cover, logo, name and info at the top, then
 * an about block.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommunityPostHeaderViewModel {

	public ImageView cover;
	public RelativeLayout coverMask;
	public ImageView logo;
	public TextView name;
	public TextView info;

	/**
	 * About block: description, post and member counts, and the join and member buttons.
	 */
	public LinearLayout aboutLayout;
	public TextView description;
	public TextView postNum;
	public TextView memberNum;
	public TextView joinBtn;
	public TextView memberBtn;

}
