/*
 * First step of a password reset, where the user enters a phone number. The "next" button becomes
 * clickable only while the number is non-empty and passes Extras.checkValidationOfPhone; the text
 * watcher re-evaluates this on every change. A tap posts the number to the code-request endpoint.
 * When the response has ret 1, it starts ResetComActivity with the number in the "phone" extra and
 * leaves this screen on the back stack.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;

public class ResetPassActivity extends ActionBarActivity implements ActivityMethods{
    private EditText phoneNumber=null;
    private Button nextBtn;
    private GlobalHeaderBar globalHeaderBar;
    //文本改变事件
    private TextWatcher textWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Reads the field rather than the callback argument; onTextChanged fires after the
            // change, so both hold the same text.
            if("".equals(phoneNumber.getText().toString()) ||
                    !Extras.checkValidationOfPhone(phoneNumber.getText().toString())){
                nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
                nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
                nextBtn.setClickable(false);
            }else{
                nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
                nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
                nextBtn.setClickable(true);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);
        Extras.setActionBarLayout(getActivity(),R.layout.global_header_bar_common);
        // Adds this screen to the application's regActivities list, as ResetComActivity also does.
        PXApplication.getInstance().regActivities.add(this);
        NetUtils.setTokenByLogout(getActivity());
        findViewsAndSetListeners();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard opened for the phone field before the activity is destroyed.
        KeyboardUtils.hideKeoard(phoneNumber);
        super.onDestroy();
    }

    @Override
    public void findViewsAndSetListeners() {
        globalHeaderBar=new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                finish();
            }
            @Override
            public void center() {

            }

            @Override
            public void right() {

            }
        });
        // Title only; the right-hand callback is empty because this step submits with its own
        // button.
        globalHeaderBar.setValue(true,"重置密码",false,null,false,null,false,-1);
        phoneNumber = (EditText) findViewById(R.id.register_phone_edittext_phone_num);
        nextBtn = (Button) findViewById(R.id.btn);
        phoneNumber.addTextChangedListener(textWatcher);
        KeyboardUtils.KeyBoard(phoneNumber,true);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard next to the clickable flag: an empty field gives a prompt toast
                // instead of a request.
                if(phoneNumber.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_LONG).show();

                } else if(Extras.checkValidationOfPhone(phoneNumber.getText().toString())) {
                    RequestMap params = new RequestMap();
                    params.put("phone",phoneNumber.getText().toString());
                    // Posts only the phone number, with action id 1.
                    RequestManager.getInstance().post("http://server.example/api/regcode/fpwd", params, new RequestManager.RequestListener() {
                        @Override
                        public void onRequest() {
                        }

                        @Override
                        public void onSuccess(String response, String url, int actionId) {
                            NetUtils.updateTokenFromResponse(response);
                            // The server message is toasted whatever the ret value is; navigation
                            // depends on ret alone.
                            Toast.makeText(ResetPassActivity.this, NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
                         //处理成功跳转逻辑，跳转到验证码

                            if (1 == NetUtils.getRetFromResponse(response)) {
                                Intent i = new Intent();
                                i.setClass(getActivity(), ResetComActivity.class);
                                // The number is read again from the field when the response
                                // arrives, so an edit made while the request was pending is what
                                // gets passed on.
                                i.putExtra("phone",phoneNumber.getText().toString());
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onError(String errorMsg, String url, int actionId) {
                            // Shows a fixed network-error text and ignores errorMsg.
                            Toast.makeText(ResetPassActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    }, 1);
                }
            }
        });
        // Must come after setOnClickListener, because setting a click listener makes a view
        // clickable again. The button stays disabled until the watcher enables it.
        nextBtn.setClickable(false);

    }

    @Override
    public Context getActivity() {
        return this;
    }
}
