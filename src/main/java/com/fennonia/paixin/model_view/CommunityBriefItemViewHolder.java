/*
 * Holds the container, logo and name widgets of one short community row, all null until a caller
 * fills them.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommunityBriefItemViewHolder {
	public LinearLayout layout = null;
	public ImageView logo = null;
	public TextView name = null;

	public CommunityBriefItemViewHolder() {
	}
}
