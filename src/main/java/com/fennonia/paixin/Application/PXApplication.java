package com.fennonia.paixin.Application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.LoginOrRegister;
import com.fennonia.paixin.Interface.LoadHomepageData;
import com.fennonia.paixin.Interface.LoginEMInterface;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SharedPerferenceUtil;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.PhotoDataUniversal;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_data.UserPassword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: start-up (preferences, screen metrics, image loader), the live
 * activities, the logins before Homepage opens, and the data screens hand to each other.
 */
public class PXApplication extends Application {

	private static PXApplication instance;

	/**
	 * Value of CameraAction when the camera screens lead to PublishPhoto.
	 */
	public static final String CA_PublishPhoto = "CA_PublishPhoto";

	// 当前用户，及搜索到的用户
	public UserDataModel userData;
	public UserDataModel searchedUserData;
	public UserPassword userPassword;

	// 相机和图库的结果
	public String CameraAction;
	public String channelId;
	public Uri captureUri;
	public long capturetime;
	public ArrayList<String> capturePaths;
	public Bitmap galleryBitmap;
	public Activity storedActivity;

	// 在页面之间传递的数据
	public CommunityDataModel communityData;
	public List<CommunityDataModel> communityList;
	public CommunityPostDataModel communityPostData;
	public PhotoDataUniversal storedPhotoData;
	public List<Object> storedListDatas;
	public boolean needRefresh;
	public boolean showNew;
	public Object chatCacheOther;

	// 发布后分享
	public boolean toShare;
	public boolean toShareSina;
	public boolean toShareWechat;
	public boolean toShareQzone;
	public String shareContent;
	public String shareImageUrl;
	public String shareTargetUrl;

	/**
	 * Chat avatars by cache id, filled by UilUtils.UilDownloadRoundedCornerImageWithCache.
	 */
	public Map<String, Bitmap> headCaches = new HashMap<String, Bitmap>();

	public Activity homepage;
	public Homepage homepage1;
	public LoginOrRegister loginOrRegister;

	/**
	 * The screens of the register and reset-password flows, finished together when it ends.
	 */
	public List<Activity> regActivities = new ArrayList<Activity>();

	private List<Activity> activities = new ArrayList<Activity>();
	private Activity resumedActivity;
	private Dialog progressBar;

	public static PXApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		GlobalVariables.sharedPreferences = getSharedPreferences(SharedPerferenceUtil.SYS_XML_KEY.FILE_NAME,
				MODE_PRIVATE);
		GlobalVariables.editor = GlobalVariables.sharedPreferences.edit();
		// StickerDetail counts downloaded packs up from here.
		if (!GlobalVariables.sharedPreferences.contains("stickerNum")) {
			GlobalVariables.editor.putInt("stickerNum", 0).commit();
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		GlobalVariables.screenWidth = dm.widthPixels;
		GlobalVariables.screenHeight = dm.heightPixels;
		GlobalVariables.screenDensity = dm.density;

		UilUtils.initImageLoader(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (resumedActivity == activity) {
					resumedActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
				regActivities.remove(activity);
			}
		});
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every activity added so far; with clearUser the session's user data goes too, so
	 * a restart logs in afresh.
	 */
	public void exitApp(boolean clearUser) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		if (clearUser) {
			userData = null;
			searchedUserData = null;
		}
	}

	public void killRegActivities() {
		for (Activity activity : regActivities) {
			activity.finish();
		}
		regActivities.clear();
	}

	/**
	 * Readies what Homepage reads once NetUtils.login has loaded the user: the user globals of
	 * GlobalVariables. Answers onError when no user is loaded.
	 */
	public void toLoadHomepageData(LoadHomepageData loadHomepageData) {
		if (userData == null) {
			loadHomepageData.onError();
			return;
		}
		GlobalVariables.setMyUsernameAndPaixinID(userData);
		loadHomepageData.onSuccess();
	}

	/**
	 * Logs the current user in to the chat server (user paixinID, password imkey); the answer
	 * comes on the main thread.
	 */
	public void loginEm(final LoginEMInterface loginEMInterface) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EMChatManager.getInstance().login(userData.paixinID, userData.imkey, new EMCallBack() {
			@Override
			public void onSuccess() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loginEMInterface.onSuccess();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loginEMInterface.onError();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Reads another user from a user_v2 reply into searchedUserData, as NetUtils.login reads the
	 * current user.
	 */
	public void setOtherUser(String response) {
		Map<String, Object> map = JsonUtils.jsonObject2Map(NetUtils.getDataFromResponse(response));
		UserDataModel user = (UserDataModel) Map2Entity.map2Entity(UserDataModel.class.getName(), map);
		user.avatarList = new ArrayList<String>();
		user.avatarList.add(user.avatar);
		ToEntityUtils.addUserAvatars(map, user.avatarList);
		user.addUrlPrefix();
		user.newPhotoList = ToEntityUtils.getNewPhotosFromResponse(response);
		user.setBook(map.get("book").toString());
		user.setMovie(map.get("movie").toString());
		user.setCommunity(map.get("mygroups").toString());
		searchedUserData = user;
	}

	/**
	 * Shows a loading dialog over the screen in front until cancelProgressBar.
	 */
	public void showProgressBar() {
		cancelProgressBar();
		if (resumedActivity != null) {
			progressBar = ProgressDialog.createLoadingDialog(resumedActivity, null);
			progressBar.show();
		}
	}

	public void cancelProgressBar() {
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			progressBar = null;
		}
	}
}
