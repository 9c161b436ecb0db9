/*
 * Settings screen that routes taps on its rows to other screens or actions: password change, cache
 * clearing after a confirm dialog, feedback, a forced update check and logout. Logout runs in two
 * stages. NetUtils.logout contacts the app server first, and only its success callback logs the
 * Easemob chat client out. The chat logout's success callback then opens Login and finishes both
 * this screen and the home page activity held by the application. The shared loading dialog is
 * shown when logout starts and is dismissed only on the chat logout's success path. The version
 * label is filled from this package's own versionName.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.BaseActivity;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.LogoutInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.DataCleanManager;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.umeng.update.UmengUpdateAgent;

public class MySetting extends BaseActivity {

    private GlobalHeaderBar globalHeaderBar;
    /**
     * Row containers looked up in findViewsAndSetListeners and used as tap targets.
     */
    private RelativeLayout modifyPasswordLayout , clearCacheLayout , feedBackLayout ,
                            detectVersionLayout , rateLayout , logOutLayout;
    private TextView versionTextView;
    /**
     * Loading dialog shared by the nested logout callbacks.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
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

            }
        });
        // The header's left button finishes the screen; its right callback is empty.
        globalHeaderBar.setValue(false, null, true, "设置页", false, null, false, 0);

        findViewsAndSetListeners();
    }

    private void findViewsAndSetListeners(){
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.my_setting_modify_password_layout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.my_setting_clear_cache_layout);
        feedBackLayout = (RelativeLayout) findViewById(R.id.my_setting_feed_back_layout);
        detectVersionLayout = (RelativeLayout) findViewById(R.id.my_setting_detect_version_layout);
        rateLayout = (RelativeLayout) findViewById(R.id.my_setting_rate_layout);
        logOutLayout = (RelativeLayout) findViewById(R.id.my_setting_log_out_layout);
        versionTextView = (TextView) findViewById(R.id.my_setting_version);
        // The update check is wired to a separate button id, not to the version row. mContext
        // comes from BaseActivity.
        findViewById(R.id.btn_check_version).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.forceUpdate(mContext);
			}
		});
        
        // getVersionName can return null, and string concatenation then shows the literal text
        // null.
        versionTextView.setText("当前版本: " + getVersionName());

        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModifyPassword.class));
            }
        });

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both caches are cleared only from the positive button; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage("确认清除吗").
                        setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Inside this listener, dialog is the AlertDialog parameter, which shadows
                        // the loading-dialog field. The internal cache is cleared first, then the
                        // external one, and the toast follows once both calls return.
                        DataCleanManager.cleanInternalCache(getActivity());
                        DataCleanManager.cleanExternalCache(getActivity());
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "缓存清理完成", Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Feedback.class));
            }
        });

        logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTheme changes the theme of this activity itself, not only the sheet. It is
                // applied before the builder is created.
                setTheme(R.style.ActionSheetStyleIOS7Red);
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("退出登陆")
                        .setHeaderTitle("退出后不会删除任何历史数据，下次登录依然可以使用本账号")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            	// The sheet has one other button, the logout entry, so index 0 is
                            	// that entry.
                            	if (index == 0) {
                            		dialog.show();
            						// Server logout runs first; chat logout starts only from its
            						// onSuccess.
            						NetUtils.logout(new LogoutInterface() {
            							@Override
            							public void onSuccess(String response) {
            								// The server's message is toasted before chat logout
            								// begins.
            								Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
            								//logout 环信
            								EMChatManager.getInstance().logout(new EMCallBack() {
												
												@Override
												public void onSuccess() {
													// The dialog is dismissed before leaving. Then Login
													// starts, this screen finishes, and the
													// application's stored home page activity is
													// finished as well, so back cannot return to it.
													dialog.dismiss();
													startActivity(new Intent(getActivity(),Login.class));
													finish();
													PXApplication.getInstance().homepage.finish();
												}
												
												@Override
												public void onProgress(int progress, String status) {}
												
												@Override
												public void onError(int code, String message) {}
											});
            							}
            						});
            					}
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
                        })
                        .show();
            }
        });
    }

    private Context getActivity(){
        return this;
    }

    /**
     * Reads the versionName of this app's own package and returns null if the lookup throws
     * NameNotFoundException.
     */
    private String getVersionName(){
        String version = null;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
