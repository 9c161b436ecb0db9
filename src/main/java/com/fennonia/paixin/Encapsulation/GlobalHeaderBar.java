/*
 * Binds a custom header bar that lives in an Activity's layout and passes taps on to a callback.
 * The constructor casts the Context to Activity, finds the bar's views by id and attaches
 * listeners, so the Activity's content view holding these ids must already be set. setValue then
 * fills or hides each text and the right image, and the public view fields let callers change them
 * directly. Only left() and right() of the callback are called here; center() is declared but not
 * invoked.
 */
package com.fennonia.paixin.Encapsulation;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.R;

/**
 * 自定义ActionBar
 */
public class GlobalHeaderBar {
	private Context context;
	private Activity activity;
	private GlobalHeaderBarClickCallBack globalHeaderBarClickCallBack;
	
	public TextView leftTextView;
	public TextView centerTextView;
	public TextView rightTextView;
	public ImageView goBackBtn;
	public ImageView rightImageView;
	public ImageView rightImageView2;
	public LinearLayout rightLayout;
	public LinearLayout leftLayout;
	//初始化，绑定各个组件
	public GlobalHeaderBar(Context context,
			GlobalHeaderBarClickCallBack globalHeaderBarClickCallBack) {
		this.context = context;
		this.globalHeaderBarClickCallBack = globalHeaderBarClickCallBack;
		
		// A Context that is not an Activity throws ClassCastException here.
		activity = (Activity) this.context;
		// findViewById returns null for an id missing from the layout, which is why setValue and
		// setListener check each view for null.
		leftTextView = (TextView) activity.findViewById(R.id.global_header_bar_text_left);
		
		centerTextView = (TextView) activity.findViewById(R.id.global_header_bar_text_center);
		rightTextView = (TextView) activity.findViewById(R.id.global_header_bar_text_right);
		goBackBtn = (ImageView) activity.findViewById(R.id.global_header_bar_back);
		rightImageView = (ImageView) activity.findViewById(R.id.global_header_bar_image_right);
		rightImageView2 = (ImageView) activity.findViewById(R.id.global_header_bar_image_right2);
		leftLayout = (LinearLayout) activity.findViewById(R.id.left_layout);
		rightLayout = (LinearLayout) activity.findViewById(R.id.right_layout);
		setListener();
	}
	//设置headerbar的参数
	public void setValue(boolean showLeftText, String leftText,
			boolean showCenterText, String centerText, boolean showRightText,
			String rightText, boolean showRightImage, int rightImageSource) {
		if (leftTextView != null) {
			//如果显示文本
			if (showLeftText) {
				leftTextView.setText(leftText);
			} else {
				// INVISIBLE keeps the view's space in the layout, while the right-hand items below
				// use GONE and give their space up.
				leftTextView.setVisibility(View.INVISIBLE);
				leftTextView.setClickable(false);
			}
		}
		if (centerTextView != null) {
			if (showCenterText) {
				centerTextView.setText(centerText);
			} else {
				centerTextView.setVisibility(View.INVISIBLE);
				centerTextView.setClickable(false);
			}
		}
		if (rightTextView != null) {
			if (showRightText) {
				rightTextView.setText(rightText);
			} else {
				rightTextView.setVisibility(View.GONE);
				rightTextView.setClickable(false);
			}

		}

		if (rightImageView != null) {
			if (showRightImage) {
				rightImageView.setImageDrawable(activity.getResources()
						.getDrawable(rightImageSource));
			} else {
				rightImageView.setVisibility(View.GONE);
				rightImageView.setClickable(false);
			}
		}
		// Attaching a click listener made rightLayout clickable; this undoes that only when both
		// right items are hidden.
		if (!showRightImage && !showRightText) {
			rightLayout.setClickable(false);
		}

	}
	
	public void changeRightImage(int rightImageSource) {
		// Requires that rightImageView was found in the layout.
		rightImageView.setImageDrawable(activity.getResources().getDrawable(rightImageSource));
	}
	
	private void setListener() {
		if (leftLayout != null) {
			leftLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The callback must not be null, or this tap fails.
					globalHeaderBarClickCallBack.left();
				}
			});
		    leftLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While pressed, the back icon switches to the black drawable and goes back to
					// white on release or cancel.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						goBackBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.global_header_bar_back_black));
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						goBackBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.global_header_bar_back_white));
					}
					// Returning false leaves the event unconsumed, so the click listener above
					// still fires.
					return false;
				}
			});
		}
		if (rightLayout != null) {
			rightLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					globalHeaderBarClickCallBack.right();
				}
			});
		}
	}

	//自定义ActionBar的点击声明接口
	public interface GlobalHeaderBarClickCallBack {
		public void left();

		public void center();

		public void right();
	}

	

}
