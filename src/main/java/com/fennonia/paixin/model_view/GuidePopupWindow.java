/*
 * Full-screen, transparent-backed popup that shows whatever layout resource id it is given, for
 * guide overlays. The layout must contain a view with id pop_layout; tapping it dismisses the
 * popup. showPopupWindow toggles: it centres the popup over parent when hidden and dismisses it
 * when shown.
 */
package com.fennonia.paixin.model_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fennonia.paixin.R;

public class GuidePopupWindow extends PopupWindow {
	private View conentView;
	@SuppressWarnings("deprecation")
	public GuidePopupWindow(Context context,int contentId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(contentId, null);
		
		setContentView(conentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
		// findViewById returns null if contentId's layout has no pop_layout, and this line would
		// then throw.
		conentView.findViewById(R.id.pop_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GuidePopupWindow.this.dismiss();
			}
		});
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
