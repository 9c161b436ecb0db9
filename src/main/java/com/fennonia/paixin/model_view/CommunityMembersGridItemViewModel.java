/*
 * Widget holder for one grid row of up to three community member cells, filled and read by the
 * code that binds the grid.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommunityMembersGridItemViewModel {
	/**
	 * Fields ending in 1, 2 and 3 belong to the first, second and third cell; each cell has its
	 * own layout, avatar frame, avatar, distance, gender icon and age. The name and lord fields
	 * sit outside the numbered cells.
	 */
	public TextView bossName;
	public TextView lord1;
	public TextView lord2;
	public TextView lord3;
	public RelativeLayout avatarLayout1;
	public ImageView avatar1;
	public TextView distance1;
	public ImageView genderLogo1;
	public TextView age1;
	public LinearLayout genderAndAge1;
	public RelativeLayout layout1;
	public RelativeLayout avatarLayout2;
	public ImageView avatar2;
	public TextView distance2;
	public ImageView genderLogo2;
	public TextView age2;
	public LinearLayout genderAndAge2;
	public RelativeLayout layout2;
	public RelativeLayout avatarLayout3;
	public ImageView avatar3;
	public TextView distance3;
	public ImageView genderLogo3;
	public TextView age3;
	public LinearLayout genderAndAge3;
	public RelativeLayout layout3;
}
