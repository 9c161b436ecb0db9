/*
 * Test screen for the chat SDK: one button logs in to the chat server through EMChatManager, the
 * other opens ChatActivity for a fixed user id. The login button is hidden right after its
 * listener is set, so only direct chat is reachable. A test image is sized to 75 by 100 dp,
 * converted to pixels.
 */
package com.fennonia.paixin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Util.Extras;

public class ChatStart extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_start);
		Button login = (Button)findViewById(R.id.button1);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loginChatServer();
			}
		});
		// Hidden, so loginChatServer cannot be reached from the UI; the chat button assumes a
		// session already exists.
		login.setVisibility(View.GONE);
		
		Button chat = (Button)findViewById(R.id.button2);
		chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				shartDirectChat();
			}
		});
		
		ImageView iamgeView = (ImageView)findViewById(R.id.image_test);
		
		// Converts dp to pixels so the image keeps its physical size across screen densities.
		LinearLayout.LayoutParams layoutParam= new LinearLayout.LayoutParams(Extras.dip2px(this, 75.0F), Extras.dip2px(this, 100.0F));
		iamgeView.setLayoutParams(layoutParam);
	}

	private void loginChatServer() {
		final ProgressDialog pd = new ProgressDialog(this);
		// Touching outside the dialog does not close it, and the cancel listener does nothing, so
		// the dialog closes only when a login callback dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		pd.setMessage("正在登陆...");
		pd.show();
		// The SDK callbacks may arrive off the UI thread, so each result is moved back with
		// runOnUiThread before the dialog and toast are touched.
		EMChatManager.getInstance().login("demo_user", "PASSWORD_PLACEHOLDER", new EMCallBack() {			
			//login success
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast toast= Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			
			//login failed
			@Override
			public void onError(int i, final String s) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// The SDK's error text is added to the failure toast; the error code is
						// not shown.
						Toast toast = Toast.makeText(getApplicationContext(), "登录失败: "+s , Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {
			}
		});
	}

	private void shartDirectChat() {
		String userId = "1000307";
		Intent intent =  new Intent(this, ChatActivity.class);
		// ChatActivity reads the target user from the "userId" extra.
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

}
