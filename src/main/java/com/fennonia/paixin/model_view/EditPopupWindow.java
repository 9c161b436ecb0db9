/*
 * Full-screen popup of chat message actions (copy, delete, clear, resend) for one message
 * position. Each action button posts a Message to the caller's Handler, with what set to the
 * matching ChatActivity op code and the position in a Bundle under "position", then dismisses the
 * popup; the Handler does the actual work. A tap anywhere else on the content view also dismisses
 * it. showPopupWindow toggles: it centres the popup over parent when hidden and dismisses it when
 * already shown.
 */
package com.fennonia.paixin.model_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.R;

/**
 * PopupWindow工具类
 */
public class EditPopupWindow extends PopupWindow {
	private View conentView;
	private View copyView;
	private View clearView;
	private View deleteView;
	private View reSendView;
	private TextView name;

	@SuppressWarnings("deprecation")
	public EditPopupWindow(Context context, boolean hasCopy, final Handler mHandler, final int position, String username) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.chat_edit_op, null);
		copyView = conentView.findViewById(R.id.op_copy);
		deleteView = conentView.findViewById(R.id.op_delete);
		clearView = conentView.findViewById(R.id.op_clear);
		reSendView = conentView.findViewById(R.id.op_re_send);
		name = (TextView)conentView.findViewById(R.id.username);
		name.setText(username);
		// Copy is offered only when hasCopy is true; GONE also removes its space from the layout.
		if(hasCopy)copyView.setVisibility(View.VISIBLE);
		else copyView.setVisibility(View.GONE);
		
		setContentView(conentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A background drawable, here fully transparent, is set so that outside touches and the
		// back key can dismiss the popup on older platform versions.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
		// The root fills the screen, so this fires on taps that no action button consumed, closing
		// the popup.
		this.conentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditPopupWindow.this.dismiss();
			}
		});
		copyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position is captured when the popup is built, so every action reports the
				// message index the popup was opened for.
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = ChatActivity.OP_COPY;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
		clearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = ChatActivity.OP_CLEAR;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();

			}
		});
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = ChatActivity.OP_DELETE;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});

		reSendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = ChatActivity.OP_RESEND;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Calling this twice closes the popup on the second call.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
