/*
 * Lets the user change their password. The header bar's right button reads the three fields and
 * checks them one at a time in nested branches, then posts the old, new and repeated passwords to
 * the password-change endpoint. The header's left button and the back key both close the screen.
 * One loading dialog is created in onCreate and shared by the save handler, the response callback
 * and onKeyDown. The field references are filled in after the header bar is built; they are read
 * only when the right button is pressed, and by then onCreate has returned.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

public class ModifyPassword extends ActionBarActivity {

    private GlobalHeaderBar globalHeaderBar;
    private EditText oldPasswordEditText , newPasswordEditText , newPasswordRepeatEditText;

    private String oldPassword , newPassword , newPasswordRepeat;

    /**
     * Loading dialog shown when save is pressed; it is dismissed in onSuccess and when back is
     * pressed.
     */
    private Dialog dialog;
    
    private PXApplication app = PXApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
        
        globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                finish();
            }

            @Override
            public void center() {

            }

            @Override
            public void right() {

            	dialog.show();
                // Checks run in a fixed order: old, new, repeat, then match. Only the first
                // failing rule's toast appears, so an empty old field stops the chain before the
                // new fields are read.
                oldPassword = oldPasswordEditText.getText().toString();
                if(oldPassword.equals("")){
                	Toast.makeText(getActivity(), "请输入旧密码", Toast.LENGTH_LONG).show();
                }else{
                	newPassword = newPasswordEditText.getText().toString();
                	if(newPassword.equals("")){
                		Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_LONG).show();
                	}else{
                		newPasswordRepeat = newPasswordRepeatEditText.getText().toString();
                		if(newPasswordRepeat.equals("")){
                			Toast.makeText(getActivity(), "请重复一遍新密码", Toast.LENGTH_LONG).show();
                		}else{
                			// Compared with equals, so a trailing space in only one field counts
                			// as a mismatch.
                			if(!newPassword.equals(newPasswordRepeat)){
                    			Toast.makeText(getActivity(), "两次新密码不匹配", Toast.LENGTH_LONG).show();
                    		}else{
                    			if(newPassword.length() < 6){
                    				Toast.makeText(getActivity(), "密码位数至少为6", Toast.LENGTH_LONG).show();
                    			}
                    			// All three values go to the server, which runs its own checks;
                    			// the message text it returns decides the outcome in onSuccess.
                    			RequestMap params = new RequestMap();
                    			params.put("oldpword",oldPassword);
                    			params.put("newpword", newPassword);
                    			params.put("secpword", newPasswordRepeat);
                    			// Posted with action id 3, which the listener callbacks receive
                    			// back as actionId.
                    			RequestManager.getInstance().post("https://api.app-server.example/api/user_chpwd", params, new RequestManager.RequestListener() {
                    				@Override
                    				public void onSuccess(String response, String url, int actionId) {
                    					dialog.dismiss();
                    					// The token is refreshed from every response before the
                    					// message is read, whether the change succeeded or not.
                    					NetUtils.updateTokenFromResponse(response);
                    					String msg = NetUtils.getMsgFromResponse(response);
                    					Log.d("msg",msg);
                    					// The two known failure messages keep the screen open so
                    					// the user can try again. Any other message, including
                    					// success, is toasted and then closes the activity.
                    					if("修改失败，新密码至少6位！".equals(msg) || "修改失败，旧密码错误！".equals(msg)){
                    						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    					}else{
                    						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        					finish();
                    					}
                    				}

									@Override
									public void onRequest() {
										
									}
									
									@Override
									public void onError(String errorMsg,String url, int actionId) {
									}
                    			}, 3);
                    		}
                		}
                	}
                }
            }
        });
        // The title and the save label are passed among positional arguments whose meaning is
        // defined by GlobalHeaderBar.
        globalHeaderBar.setValue(false, null, true, "修改密码", true, "保存", false, 0);

        // Views are looked up after the header callback is registered. This works because the
        // callback reads them only when the button is clicked.
        findViewsAndSetListeners();
    }

    private void findViewsAndSetListeners(){
    	oldPasswordEditText = (EditText) findViewById(R.id.modify_password_old);
    	newPasswordEditText = (EditText) findViewById(R.id.modify_password_new);
    	newPasswordRepeatEditText = (EditText) findViewById(R.id.modify_password_new_repeat);
    }

    /**
     * Returns this activity as a Context for the anonymous callbacks, where a plain this would
     * refer to the callback object.
     */
    private Context getActivity(){
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag;

		// Back dismisses the loading dialog before finishing, so it does not stay attached to a
		// closing window, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			finish();
			flag = true;
		} else {
			// Other keys are handed to dispatchKeyEvent, and its result is returned as this
			// method's result.
			flag = super.dispatchKeyEvent(event);
		}
        return flag;
    }
}
