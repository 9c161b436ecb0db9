/*
 * Builder.show copies the titles, the listener and the outside-touch flag into a new ActionSheet,
 * marks it built and adds it to the FragmentManager under the tag "actionSheet" with no container.
 * Once the fragment is attached, onCreateView builds the sheet from those fields and the theme's
 * style and puts it on the window's decor view. A button tap, or an outside tap when allowed,
 * calls dismiss, which removes the fragment. onDestroyView then takes the sheet off the decor view
 * and tells the listener whether it was cancelled.
 */
package com.fennonia.paixin.ViewElems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.R;

/**
 * An iOS-style menu at the bottom of the screen: an optional header title, the other buttons and
 * a cancel button, over a dimmed screen. It is a support Fragment added to the given
 * FragmentManager; its view is put over the activity's window. Its colours come from the style
 * that the activity's theme names in actionSheetStyle (ActionSheetStyleChaos or
 * ActionSheetStyleIOS7Red, set with setTheme before the sheet is shown).
 */
public class ActionSheet extends Fragment {

	/**
	 * For an other button, onOtherButtonClick comes first and onDismiss(sheet, false) follows; the
	 * cancel button or an outside tap gives only onDismiss(sheet, true).
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * index is the button's place in the titles given to setOtherButtonTitles, counted from 0.
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String TAG = "actionSheet";

	private String cancelButtonTitle;
	private String[] otherButtonTitles;
	private String headerTitle;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;

	private ViewGroup decorView;
	private View sheetView;
	private boolean dismissed;
	/**
	 * Stays true unless an other button is tapped, so the cancel button, an outside tap and any
	 * other removal all report a cancel.
	 */
	private boolean isCancel = true;
	/**
	 * Set only by Builder.show; an instance made any other way has no titles or listener and
	 * closes in onCreate.
	 */
	private boolean built;

	/**
	 * context is not used; only the FragmentManager is kept.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	/**
	 * Closes the sheet; the listener's onDismiss follows.
	 */
	public void dismiss() {
		// dismissed keeps a second tap from removing the fragment twice, and with no
		// FragmentManager nothing happens; commitAllowingStateLoss lets the sheet close even after
		// the activity has saved its state.
		if (!dismissed && getFragmentManager() != null) {
			dismissed = true;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system, the sheet has lost its titles and listener: it closes.
		if (!built) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sheet goes onto the decor view, above every other view of the window, and not into a
		// container; the super call gives back no view of the fragment's own.
		sheetView = createSheetView();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		decorView.addView(sheetView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Runs once the fragment's removal destroys its view, so the listener hears of the
		// dismissal only after the sheet has left the screen.
		decorView.removeView(sheetView);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createSheetView() {
		Context context = getActivity();
		// Any attribute that the actionSheetStyle style does not set falls back to the default
		// given where it is read below.
		TypedArray style = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		// Text size in pixels: the 16sp default is, e.g., 32 px at a scaled density of 2.
		float textSize = style.getDimension(R.styleable.ActionSheet_actionSheetTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		int pressedColor = style.getColor(R.styleable.ActionSheet_actionSheetButtonPressedColor, 0xFFCCCCCC);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());

		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(style.getColor(R.styleable.ActionSheet_actionSheetDimColor, 0x88000000));
		// The dim backdrop fills the window and takes every tap that lands outside the panel.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelableOnTouchOutside) {
					dismiss();
				}
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(margin, margin, margin, margin);
		// Clickable so that taps on the panel's padding or on the title stop at the panel and do
		// not reach the backdrop's dismiss.
		panel.setClickable(true);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		int buttonColor = style.getColor(R.styleable.ActionSheet_actionSheetButtonColor, 0xFFF4F4F4);
		if (headerTitle != null) {
			TextView title = new TextView(context);
			title.setText(headerTitle);
			title.setGravity(Gravity.CENTER);
			title.setPadding(margin, margin * 2, margin, margin * 2);
			title.setTextColor(style.getColor(R.styleable.ActionSheet_actionSheetTitleColor, 0xFF888888));
			title.setBackgroundColor(buttonColor);
			panel.addView(title);
		}
		if (otherButtonTitles != null) {
			for (int i = 0; i < otherButtonTitles.length; i++) {
				final int index = i;
				Button button = createButton(context, otherButtonTitles[i], textSize,
						style.getColor(R.styleable.ActionSheet_actionSheetButtonTextColor, 0xFF333333), buttonColor,
						pressedColor);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before dismiss so that onDismiss, which runs later from
						// onDestroyView, reports false.
						isCancel = false;
						if (listener != null) {
							listener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss();
					}
				});
				panel.addView(button);
			}
		}
		// A null cancel title gives a button with no text.
		Button cancel = createButton(context, cancelButtonTitle, textSize,
				style.getColor(R.styleable.ActionSheet_actionSheetCancelTextColor, 0xFF333333),
				style.getColor(R.styleable.ActionSheet_actionSheetCancelColor, 0xFFFFFFFF), pressedColor);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The top margin sets the cancel button apart from the buttons above it.
		cancelParams.topMargin = margin;
		panel.addView(cancel, cancelParams);
		// Recycled only after every style read; the click handlers above read none of it.
		style.recycle();
		return root;
	}

	private Button createButton(Context context, String text, float textSize, int textColor, int color,
			int pressedColor) {
		Button button = new Button(context);
		button.setText(text);
		// textSize is already in pixels (from getDimension or applyDimension), so it is set as px
		// and not scaled a second time.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setTextColor(textColor);
		StateListDrawable background = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first state set
		// that matches, and the empty set matches any state.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		background.addState(new int[] {}, new ColorDrawable(color));
		button.setBackgroundDrawable(background);
		return button;
	}

	/**
	 * Collects a sheet's titles and listener, then shows it.
	 */
	public static class Builder {
		private final FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private String headerTitle;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setHeaderTitle(String title) {
			headerTitle = title;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call makes a new sheet. commit, unlike the commitAllowingStateLoss in dismiss,
		 * throws once the activity has saved its state, so show must be called while the activity
		 * is active.
		 */
		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.cancelButtonTitle = cancelButtonTitle;
			actionSheet.otherButtonTitles = otherButtonTitles;
			actionSheet.headerTitle = headerTitle;
			actionSheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
			actionSheet.listener = listener;
			actionSheet.built = true;
			fragmentManager.beginTransaction().add(actionSheet, TAG).commit();
			return actionSheet;
		}
	}
}
