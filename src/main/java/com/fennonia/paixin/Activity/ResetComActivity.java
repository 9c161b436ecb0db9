/*
 * Second step of a password reset. It takes the phone number from the "phone" intent extra and
 * collects an SMS code and a new password. When the header's right button is tapped, it posts all
 * three to the reset endpoint. A response with ret 1 is passed to mHandler, which shows a loading
 * dialog and then chains login, homepage data loading and loginEm as nested callbacks. A failure
 * at any stage dismisses the dialog and opens Login; full success reaches handler message 2, which
 * opens Homepage.
 */
package com.fennonia.paixin.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.LoadHomepageData;
import com.fennonia.paixin.Interface.LoginEMInterface;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.LoginInfo;

public class ResetComActivity extends ActionBarActivity implements ActivityMethods{
    private EditText reset_validation=null;
    private EditText reset_pass=null;
    private GlobalHeaderBar globalHeaderBar;
    private Dialog dialog;
    private PXApplication app;
    /**
     * Set in checkVal and read later by mHandler for the automatic login, so it holds the last
     * password that passed validation.
     */
    private String pass;//新密码
    /**
     * Filled from the "phone" extra that ResetPassActivity puts in; if the extra is absent it
     * stays null and is sent as is.
     */
    private String phoneNum=null;
    /**
     * All three callbacks are empty, so attaching this watcher to the code field has no effect on
     * input.
     */
    private TextWatcher textWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_com);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        phoneNum=getIntent().getStringExtra("phone");
        app = PXApplication.getInstance();
        // Adds this screen to the application's regActivities list, next to the other screens that
        // do the same.
        app.regActivities.add(this);
        NetUtils.setTokenByLogout(getActivity());
        findViewsAndSetListeners();
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard that was opened for the code field, before the activity is torn
        // down.
        KeyboardUtils.hideKeoard(reset_validation);
        super.onDestroy();
    }

    @Override
    public void findViewsAndSetListeners() {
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
                // The right-hand "完成" button is the only thing that triggers validation and the
                // reset request.
                checkVal();
            }
        });
        globalHeaderBar.setValue(true, "重置密码", false, null, true, "完成", false, -1);
        reset_validation = (EditText) findViewById(R.id.reset_validation);
        reset_pass=(EditText)findViewById(R.id.reset_pass);
        reset_validation.addTextChangedListener(textWatcher);
        // Opens the soft keyboard on the code field as soon as the screen is shown.
        KeyboardUtils.KeyBoard(reset_validation, true);
        findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows advice about delayed SMS; no new code is requested here.
                Toast.makeText(ResetComActivity.this, "可能是运营商网络延迟造成短信发送延迟了，建议您耐心等待，可能一会儿短信就收到了。或者你可以发私信联系微博 @示例应用 我们会及时帮你处理", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public Context getActivity() {
        return this;
    }
    /**
     * Runs three checks in order: empty code, empty password, password shorter than 6. The first
     * check that fails shows its toast and stops. Both inputs are trimmed first, so "   " counts
     * as empty and " abcdef " passes as 6 characters. For example, code "1234" with password
     * "abc12" (5 chars) gets the third toast and sends no request.
     */
    private void checkVal(){
        String validation=reset_validation.getText().toString().trim();
        pass=reset_pass.getText().toString().trim();

        if (validation.equals("")) {
            Toast.makeText(getActivity(),"请输入验证码",Toast.LENGTH_LONG).show();
        } else if (pass.equals("")){
            Toast.makeText(getActivity(),"请输新的密码",Toast.LENGTH_LONG).show();
        } else if (pass.length()<6) {
            Toast.makeText(getActivity(),"请输入6位以上新密码",Toast.LENGTH_LONG).show();
        }else {
            RequestMap params = new RequestMap();
            params.put("phone", phoneNum);
            params.put("password", pass);
            params.put("code", validation);
            // Posts phone, password and code with action id 1; the listener below handles the
            // outcome.
            RequestManager.getInstance().post("https://server.example/api/fpwd", params, new RequestManager.RequestListener() {
                @Override
                public void onRequest() {

                }
                @Override
                public void onSuccess(String response, String url, int actionId) {
                    // The token is updated first, and the server's message is toasted whatever the
                    // ret value is.
                    NetUtils.updateTokenFromResponse(response);
                    Toast.makeText(ResetComActivity.this, NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();

                    // Only ret 1 leads to the automatic login, which is handed to mHandler rather
                    // than started inside this callback.
                    if (1 == NetUtils.getRetFromResponse(response)) {
                        mHandler.sendEmptyMessage(1);

                    }
                }

                @Override
                public void onError(String errorMsg, String url, int actionId) {
                    // The request manager's error text is shown unchanged.
                    Toast.makeText(ResetComActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }, 1);
        }
    }
    /**
     * Expects the dialog created by mHandler case 1 to exist, because every failure callback
     * dismisses it. The steps run strictly nested: homepage data loads only after login succeeds,
     * and loginEm runs only after the data has loaded.
     */
    private void login(LoginInfo newInfo) {
        NetUtils.login(getActivity(), newInfo.user, newInfo.password, new LoginInterface() {
            @Override
            public void onLoginSuccess(String response) {
                //请求首页数据

                app.toLoadHomepageData(new LoadHomepageData() {
                    @Override
                    public void onSuccess() {
                        //登陆环信
                        PXApplication.getInstance().loginEm(new LoginEMInterface() {
                            @Override
                            public void onSuccess() {

                                // On full success the step goes back through mHandler with message
                                // 2 instead of navigating here.
                                mHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onError() {
                                // Every failure along the chain does the same three things: close
                                // the dialog, open Login and finish this screen.
                                dialog.dismiss();
                                startActivity(new Intent(ResetComActivity.this,Login.class));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        dialog.dismiss();
                        startActivity(new Intent(ResetComActivity.this,Login.class));
                        finish();
                    }
                });

            }

            @Override
            public void onLoginFailed(String response) {
                dialog.dismiss();
                startActivity(new Intent(ResetComActivity.this,Login.class));
                finish();
            }
        });
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity, and
     * messages 1 and 2 run there. Case 1 creates the dialog that case 2 and the login failure
     * paths later dismiss.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //如果重置成功，自动登陆
                     dialog= ProgressDialog.createLoadingDialog(getActivity(),null);
                        dialog.show();
                        // Logs in with the phone number and the just-reset password kept in
                        // fields.
                        LoginInfo lginfo = new LoginInfo();
                        lginfo.password = pass;
                        lginfo.user =phoneNum;
                        login(lginfo);

                    break;
                case 2:
                    // Final step of the success chain: close the dialog, open Homepage and finish
                    // so that back does not return here.
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(),Homepage.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
