/*
 * Shows the signed-in user's profile summary and a menu of rows that open other screens, and lets
 * the user link or unlink Weibo, Renren and QQ accounts through the Umeng social service. onCreate
 * takes the user model from the application object, looks up the views, fills in the profile
 * fields and wires the click listeners, then showBindStatus paints each platform logo from its
 * stored token. onResume copies unread counters from the parent Homepage, which must host this
 * activity, and reloads the avatar when the application's refresh flag is set. The discussion
 * counter can also change through hasNewDis and the Handler, or through onActivityResult, and each
 * path ends in setNewView.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.MyMessageActivity;
import com.fennonia.paixin.Activity_Photos.MyLikes;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ActionSheet.ActionSheetListener;
import com.fennonia.paixin.model_data.UserDataModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;

import java.util.Map;

public class Me extends ActionBarActivity {

	/**
	 * Avatar side in pixels, scaled from a 108-unit design width by LayoutResizer; the same value
	 * sets the view's layout size and the size passed to the image loader.
	 */
	private int avatarSize = LayoutResizer.getRealWidth(108);
	private ImageView addImageView;
	private ImageView myAvatar;
	private ImageView gender;
	private TextView age;
	private TextView constellation;
	private TextView name;
	private RelativeLayout myPageLayoutt;
	private RelativeLayout myInfoLayout;
	private RelativeLayout myLikesLayout;
	private RelativeLayout myMessagesLayout;
	private RelativeLayout myStickersLayout;
	private RelativeLayout mySettingLayout;
	private RelativeLayout mySocialLayout;
	private ImageView sinaLogo;
	private ImageView renrenLogo;
	private ImageView qqLogo;
	private LinearLayout genderAndAgeLayout;
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * Cached results of the last showBindStatus call; each bind method reads its flag to choose
	 * between the unbind and bind paths, so the flags are only as current as that last call.
	 */
	private boolean isSinaBinded, isRenrenBinded, isQQBinded;
	private UserDataModel userData;

	private PXApplication app;
	
	/**
	 * Single Umeng service instance shared by all three bind methods for OAuth, unbinding and
	 * platform-info requests.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");;
	
	/**
	 * Request code for MyMessageActivity; onActivityResult reads results only when this code comes
	 * back.
	 */
	private static final int REQUEST_CODE_M = 101;
	/**
	 * Unread counters copied from Homepage in onResume; newDis alone decides whether setNewView
	 * clears the parent's unread indicator.
	 */
	public int newDis = 0;
	public int newReplay = 0;
	public int newLike = 0;
	public int newTotal = 0;
	/**
	 * Created on the thread that builds the activity, so messages posted by hasNewDis run
	 * setNewView there; what == 1 is the only code acted on and others are ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setNewView();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		app = (PXApplication) getApplication();
		// userData must already be filled in on the application object, because
		// findViewsAndSetListeners dereferences its fields straight away.
		userData = app.userData;
		findViewsAndSetListeners();

		// Must follow findViewsAndSetListeners, since it writes into the logo views found there.
		showBindStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getParent() is cast to Homepage, so this activity only works when embedded under
		// Homepage; any other host throws on the cast or on a null parent.
		newDis = ((Homepage)getParent()).newDis;
		newReplay = ((Homepage)getParent()).newReplay;
		newLike = ((Homepage)getParent()).newLike;
		newTotal = ((Homepage)getParent()).newTotal;
		setNewView();
		// The flag is cleared before reloading, so each refresh request triggers one avatar
		// download.
		if (app.needRefresh) {
			app.needRefresh = false;
			String url = userData.avatar;
			if (url.startsWith("/")) {
				url = "file://" + url;
			}
			UilUtils.UilDownloadRoundedCornerImage(myAvatar, url, avatarSize);
		}
	}

	private void findViewsAndSetListeners() {
		addImageView = (ImageView) findViewById(R.id.global_header_bar_add);
		myAvatar = (ImageView) findViewById(R.id.me_avatar);
		gender = (ImageView) findViewById(R.id.gender);
		genderAndAgeLayout = (LinearLayout) findViewById(R.id.gender_and_age_layout);
		age = (TextView) findViewById(R.id.age);
		constellation = (TextView) findViewById(R.id.constellation);
		name = (TextView) findViewById(R.id.me_name);
		myPageLayoutt = (RelativeLayout) findViewById(R.id.my_page_layout);
		myInfoLayout = (RelativeLayout) findViewById(R.id.my_info_layout);
		myLikesLayout = (RelativeLayout) findViewById(R.id.my_likes_layout);
		myMessagesLayout = (RelativeLayout) findViewById(R.id.my_messages_layout);
		myStickersLayout = (RelativeLayout) findViewById(R.id.my_stickers_layout);
		mySettingLayout = (RelativeLayout) findViewById(R.id.my_setting_layoutt);
		mySocialLayout = (RelativeLayout) findViewById(R.id.my_social_layout);
		sinaLogo = (ImageView) findViewById(R.id.my_sina_logo);
		renrenLogo = (ImageView) findViewById(R.id.my_renren_logo);
		qqLogo = (ImageView) findViewById(R.id.my_qq_logo);
		
		// set avatar size
		layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		// The avatar gets a 16-unit scaled margin on every side, applied through the same params
		// object that fixes its size.
		int margin = LayoutResizer.getRealWidth(16);
		layoutParams.setMargins(margin, margin, margin, margin);
		myAvatar.setLayoutParams(layoutParams);
		
		// load data
		UilUtils.UilDownloadRoundedCornerImage(myAvatar, userData.avatar, avatarSize);
		name.setText(userData.name);
		Extras.setGender(userData.gender, gender, genderAndAgeLayout);
		age.setText(String.valueOf(userData.age));
		// constellation is held as a numeric string used as an index, e.g. "3" selects
		// serverConstellationArr[3]; a non-numeric string throws NumberFormatException and an
		// out-of-range number throws ArrayIndexOutOfBoundsException.
		constellation.setText(Extras.serverConstellationArr[Integer
		                                                   	.parseInt(userData.constellation)]);
		// 添加好友
		addImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AddFriend.class));
			}
		});
		
		// 个人主页
		myPageLayoutt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalPage.class);
				// Launches PersonalPage with the extra "action" set to "me".
				intent.putExtra("action", "me");
				startActivity(intent);
			}
		});

		// 个人信息
		myInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyInfo.class));
			}
		});

		// 我的喜欢
		myLikesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyLikes.class);
				startActivity(intent);
			}
		});

		// 我的贴纸
		myStickersLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), StickerList.class));
			}
		});
		
		// 应用设置
		mySettingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MySetting.class));
			}
		});

		// 我的消息
		myMessagesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three unread counts travel to the message screen, and it is started for a
				// result so it can send back updated counts.
				Intent intent = new Intent(new Intent(getActivity(), MyMessageActivity.class));
				intent.putExtra("newDis", newDis);
				intent.putExtra("newReplay", newReplay);
				intent.putExtra("newLike", newLike);
				startActivityForResult(intent, REQUEST_CODE_M);
			}
		});
		
		// 社交绑定
		mySocialLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The theme is set before the sheet is built so it takes the ActionSheetStyleChaos
				// style; the tab host is hidden while the sheet is open.
				setTheme(R.style.ActionSheetStyleChaos); 
				((Homepage)getParent()).showTabhostOrNot(false);
				ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setHeaderTitle("社交绑定")
						.setOtherButtonTitles("微博", "人人", "QQ")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheetListener() {

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {
								// Indexes follow the order passed to setOtherButtonTitles: 0 is
								// Weibo, 1 Renren, 2 QQ; any other index does nothing.
								if (index == 0) {
									bindSina();
								} else if (1 == index) {
									bindRenren();
								} else if (2 == index) {
									bindQQ();
								}
							}
							
							// isCancel is ignored, so the tab host hidden when the sheet opened is
							// shown again however the sheet closes.
							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {
								((Homepage)getParent()).showTabhostOrNot(true);
							}
						})
						.show();
			}
		});
	}
	
	// 显示绑定状态
	private void showBindStatus() {
		// A platform counts as bound only if it has authenticated and its token has not expired,
		// so an expired token shows the unbound logo and sends the next tap down the bind path.
		isSinaBinded = OauthHelper.isAuthenticatedAndTokenNotExpired(
				getActivity(), SHARE_MEDIA.SINA);
		isRenrenBinded = OauthHelper.isAuthenticatedAndTokenNotExpired(
				getActivity(), SHARE_MEDIA.RENREN);
		isQQBinded = OauthHelper.isAuthenticatedAndTokenNotExpired(
				getActivity(), SHARE_MEDIA.QQ);
		
		if (isSinaBinded) {
			sinaLogo.setImageDrawable(getResources().getDrawable(R.drawable.sina_binded));
		} else {
			sinaLogo.setImageDrawable(getResources().getDrawable(R.drawable.sina_unbind));
		}
		if (isRenrenBinded) {
			renrenLogo.setImageDrawable(getResources().getDrawable(R.drawable.renren_binded));
		} else {
			renrenLogo.setImageDrawable(getResources().getDrawable(R.drawable.renren_unbind));
		}
		if (isQQBinded) {
			qqLogo.setImageDrawable(getResources().getDrawable(R.drawable.qq_binded));
		} else {
			qqLogo.setImageDrawable(getResources().getDrawable(R.drawable.qq_unbind));
		}	
	}

	// 绑定sina
	private void bindSina() {
		// Bound means ask for confirmation and delete the OAuth record; unbound means start OAuth
		// verification.
		if (isSinaBinded) {
			new AlertDialog.Builder(getActivity()).setMessage("确定取消绑定？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// deleteOauth completes asynchronously; the dialog closes right after
							// the call starts, and the logos refresh only when the callback
							// reports status 200.
							mController.deleteOauth(getActivity(), SHARE_MEDIA.SINA,
									new SocializeClientListener() {

										@Override
										public void onStart() {}

										@Override
										public void onComplete(int status,
												SocializeEntity entity) {
											if (status == 200) {
												Toast.makeText(getActivity(), "取消绑定成功",
														Toast.LENGTH_SHORT).show();
												showBindStatus();
											} else {
												Toast.makeText(getActivity(), "取消绑定失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			
		} else {
			mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
					new UMAuthListener() {

						// Start, error and cancel callbacks are empty, so an OAuth error or cancel
						// shows no message and leaves the logos as they were.
						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							String toastMsg = "";
							// Success means the returned bundle exists and has a non-empty "uid";
							// a null bundle or a missing uid shows the failure toast instead.
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								toastMsg = "授权成功.";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
								// After a successful authorization the platform profile is fetched
								// so its uid can be sent to the server.
								mController.getPlatformInfo(getActivity(),
										SHARE_MEDIA.SINA, new UMDataListener() {

											@Override
											public void onStart() {
												Toast.makeText(getActivity(),
														"获取平台数据开始...",
														Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {

												// Needs both status 200 and a non-null map; any
												// other outcome is only logged with its status code,
												// and no server request is made.
												if (status == 200 && info != null) {
													// The Weibo uid is sent as openid with type=weibo
													// and action id 1; the JSON reply goes to
													// NetUtils.updateTokenFromResponse, and request
													// errors are ignored.
													RequestManager.getInstance().get(
															"http://api.example/api/user_openid?type=weibo&openid=" + info.get("uid").toString(), 
															new RequestListener() {

																@Override
																public void onRequest() {}

																@Override
																public void onSuccess(String jsonString,
																		String requestUrl,
																		int actionId) {
																	NetUtils.updateTokenFromResponse(jsonString);
																}

																@Override
																public void onError(String errorString,
																		String requestUrl,
																		int actionId) {
																}
															},
															1);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}
											}
										});
								// Runs as soon as the platform-info request starts, without
								// waiting for it or the server call, so the logo reflects only the
								// new OAuth token.
								showBindStatus();
							} else {
								toastMsg = "授权失败";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
		}
	}

	// 绑定人人
	private void bindRenren() {
		// Same flow as bindSina, with the Renren platform and type=renren in the server request.
		if (isRenrenBinded) {
			new AlertDialog.Builder(getActivity()).setMessage("确定取消绑定？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mController.deleteOauth(getActivity(), SHARE_MEDIA.RENREN,
									new SocializeClientListener() {

										@Override
										public void onStart() {}

										@Override
										public void onComplete(int status,
												SocializeEntity entity) {
											if (status == 200) {
												Toast.makeText(getActivity(), "取消绑定成功",
														Toast.LENGTH_SHORT).show();
												showBindStatus();
											} else {
												Toast.makeText(getActivity(), "取消绑定失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			
		} else {
			mController.doOauthVerify(getActivity(), SHARE_MEDIA.RENREN,
					new UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							String toastMsg = "";
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								toastMsg = "授权成功.";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
								mController.getPlatformInfo(getActivity(),
										SHARE_MEDIA.RENREN, new UMDataListener() {

											@Override
											public void onStart() {
												Toast.makeText(getActivity(),
														"获取平台数据开始...",
														Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {

												if (status == 200 && info != null) {
													// Renren uid sent as openid with type=renren and
													// action id 1; the reply updates the token the same
													// way as the Weibo path.
													RequestManager.getInstance().get(
															"http://api.example/api/user_openid?type=renren&openid=" + info.get("uid").toString(), 
															new RequestListener() {

																@Override
																public void onRequest() {}

																@Override
																public void onSuccess(String jsonString,
																		String requestUrl,
																		int actionId) {
																	NetUtils.updateTokenFromResponse(jsonString);
																}

																@Override
																public void onError(String errorString,
																		String requestUrl,
																		int actionId) {
																}
															},
															1);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}
											}
										});
								// Logo refresh follows the OAuth result straight away, independent
								// of the platform-info and server requests.
								showBindStatus();
							} else {
								toastMsg = "授权失败";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
		}
	}

	// 绑定QQ
	private void bindQQ() {
		// Unlike the other two platforms, the dialog is dismissed before deleteOauth is called,
		// and a successful authorization triggers no platform-info or server request.
		if (isQQBinded) {
			new AlertDialog.Builder(getActivity()).setMessage("确定取消绑定？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mController.deleteOauth(getActivity(), SHARE_MEDIA.QQ,
									new SocializeClientListener() {

										@Override
										public void onStart() {}

										@Override
										public void onComplete(int status,
												SocializeEntity entity) {
											if (status == 200) {
												Toast.makeText(getActivity(), "取消绑定成功",
														Toast.LENGTH_SHORT).show();
												showBindStatus();
											} else {
												Toast.makeText(getActivity(), "取消绑定失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			
		} else {
			mController.doOauthVerify(getActivity(), SHARE_MEDIA.QQ,
					new UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							String toastMsg = "";
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								toastMsg = "授权成功.";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
								// A successful QQ authorization only refreshes the logos.
								showBindStatus();
							} else {
								toastMsg = "授权失败";
								Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
		}
	}
	
	/**
	 * Returns this activity, so calls inside anonymous listeners get this instance as their
	 * Context rather than the listener object.
	 */
	private Context getActivity() {
		return this;
	}
	
	/**
	 * Public entry for pushing a new discussion count; it stores the value and posts message 1 so
	 * setNewView runs on the handler's thread.
	 */
	public void hasNewDis(int newMes) {
		newDis = newMes;
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Acts only on zero: with no unread discussions the parent's indicator is cleared, and a
	 * nonzero count leaves it unchanged.
	 */
	private void setNewView() {
		if (newDis == 0) {
			((Homepage)getParent()).toReadDis(); // 当没有未读往来则消除红点
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both result and request codes must match before the intent is read; each getIntExtra
		// falls back to the current value, so a missing extra keeps the old count.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_M) {
			newTotal = data.getIntExtra("newTotal", newTotal);
			newDis = data.getIntExtra("newDis", newDis);
			setNewView();
		}
	}
}
