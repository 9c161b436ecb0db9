/*
 * Plain holder for the three widgets of a load-more row: container, spinner and label.
 */
package com.fennonia.paixin.model_view;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClickToLoadMoreViewModel {
	public LinearLayout layout;
	public ProgressBar  progressBar;
	public TextView textView;
}
