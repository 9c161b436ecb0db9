package com.fennonia.paixin.Util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers. The delayed forms wait until the screen has laid out the field.
 */
public class KeyboardUtils {
	private static final long DELAY = 300;

	public static void ShowKeyboard(EditText editText) {
		editText.requestFocus();
		getManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void HideKeyboard(EditText editText) {
		getManager(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideKeoard(EditText editText) {
		HideKeyboard(editText);
	}

	/**
	 * Hides the keyboard of whichever view of the activity has the focus.
	 */
	public static void hideKeoard(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			getManager(focused).hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public static void TimerHideKeyboard(EditText editText) {
		KeyBoard(editText, false);
	}

	/**
	 * Shows (show true) or hides the keyboard for the field after a short delay.
	 */
	public static void KeyBoard(final EditText editText, final boolean show) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (show) {
					ShowKeyboard(editText);
				} else {
					HideKeyboard(editText);
				}
			}
		}, DELAY);
	}

	private static InputMethodManager getManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
