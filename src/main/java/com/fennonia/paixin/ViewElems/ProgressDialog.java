package com.fennonia.paixin.ViewElems;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennonia.paixin.R;

/**
 * Makes the app's loading dialog; the callers show and dismiss it.
 */
public class ProgressDialog {

	/**
	 * A spinner with msg under it (no text when msg is null).
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.loading_dialog_message);
		if (msg == null) {
			message.setVisibility(View.GONE);
		} else {
			message.setText(msg);
		}
		Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
		dialog.setContentView(view);
		return dialog;
	}
}
