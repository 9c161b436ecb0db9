/*
 * Holds the widgets of one community list row: logo, name, user and post counts, and intro.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommunityViewModel {
	public LinearLayout layout;
	public ImageView logo;
	public TextView name;
	public TextView userNum;
	public TextView postNum;
	public TextView intro;

}
