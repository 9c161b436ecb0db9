/*
 * Shows modal alerts that share one static dialog slot, so a request made while a dialog is
 * showing is ignored. One dialog sends the user to system settings to fix the network. The other
 * shows a caller-supplied message and either restarts the app from the Welcome screen or kills the
 * process. Button handlers and a dismiss listener clear the slot so the next call can build a new
 * dialog.
 */
package com.fennonia.paixin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Application.PXApplication;

public class DialogUtil {
	/**
	 * Last dialog built by either method; null or not showing means a new one may be created.
	 */
	private static AlertDialog alertDialog = null;

	/*
	 * 提示设置网络的对话框
	 */
	public static void showToSettingDialog(final Context context) {

		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("请设置网络！");
			builder.setTitle("提示");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// 添加按钮
			builder.setPositiveButton("去设置",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// API level 11 and above opens the general settings screen, and older
							// levels open the wireless settings screen.
							if (Build.VERSION.SDK_INT > 10) {
								context.startActivity(new Intent(
										"android.settings.SETTINGS"));
							} else {
								// 否则 直接跳转 网络设置界面
								context.startActivity(new Intent(
										"android.settings.WIRELESS_SETTINGS"));
							}

							dialog.dismiss();
							alertDialog = null;

						}
					});
			// 添加按钮
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							alertDialog = null;

						}

					});
			// 创建对话框
			alertDialog = builder.create();
			// Clears the slot on any dismissal, including back press, but only while this dialog
			// is still the stored one, so a newer dialog's reference is not wiped.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (alertDialog == dialog) {
						alertDialog = null;
					}
				}
			});
			// 显示
			alertDialog.show();
		}

	}

	/**
	 * The dialog is made non-cancellable, so it can only be closed through the restart or exit
	 * button.
	 */
	public static void showReLoginSettingDialog(final Context context,
			String msg) {

		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg);
			builder.setTitle("提示");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// 添加按钮
			builder.setPositiveButton("重启",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// App-level exit runs before Welcome is launched, so the restart
							// begins from a fresh screen stack.
							PXApplication.getInstance().exitApp(true);
							Intent intent = new Intent(context, Welcome.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 注意，必须添加这个标记，否则启动会失败
							context.startActivity(intent);
							dialog.dismiss();
							alertDialog = null;
						}
					});

			builder.setNegativeButton("退出",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PXApplication.getInstance().exitApp(true);
							// Kills this process outright after the app-level cleanup.
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
							dialog.dismiss();
							alertDialog = null;
						}

					});
			alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		}

	}

}
