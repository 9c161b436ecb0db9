/*
 * Holds the widgets of one community post list row: title, three marker labels, poster, time and
 * popularity.
 */
package com.fennonia.paixin.model_view;

import android.widget.LinearLayout;
import android.widget.TextView;

public class CommunityPostItemViewMode {
	public LinearLayout layout;
	public TextView title;
	public TextView ding;
	public TextView jing;
	public TextView tu;
	public TextView poster;
	public TextView time;
	public TextView popularity;
}
