/*
 * Wraps the app's HTTP calls for session handling and reply parsing, all sent through the shared
 * RequestManager. Server replies are JSON objects whose token, ret, msg and data fields are read
 * by the small getters at the bottom, and most success handlers first store the reply's token on
 * RequestManager. login posts credentials. On success it records them, marks RequestManager as
 * logged in, then fetches the user profile into PXApplication and GlobalVariables before reporting
 * back. An ALREADY_LOGIN reply runs logout and then login again.
 */
package com.fennonia.paixin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.AfterLogin;
import com.fennonia.paixin.Interface.DoLogin;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.Interface.LogoutInterface;
import com.fennonia.paixin.Interface.WhenLogin;
import com.fennonia.paixin.model_data.LoginInfo;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_data.UserPassword;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils
{
	private static LoadControler loadControler = null;
	private int tryTime;
	private static UserPassword userPassword;
	@SuppressWarnings("unused")
	private static WhenLogin whenLogin;
	@SuppressWarnings("unused")
	private static DoLogin doLogin;
	private static AfterLogin afterLogin = null;

	/**
	 * Returns false for a null context or when there is no active network; otherwise returns
	 * whether the active network reports itself available.
	 */
	public static boolean isNetWorkConnected(Context context)
	{
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Calls the logout endpoint only to take a fresh token from its reply, and toasts when ret is
	 * 1. Unlike logout, it leaves stored user data, credentials and cookies as they are, and it
	 * ignores errors.
	 */
	public static void setTokenByLogout(final Context context)
	{
		// the address of the Url.
		String url = "http://app.example/api/logout";
		RequestManager.getInstance().get(url, new RequestListener()
		{
			@Override
			public void onRequest()
			{

			}

			@Override
			public void onSuccess(String data, String url, int actionId)
			{
				updateTokenFromResponse(data);
				int ret = NetUtils.getRetFromResponse(data);
				if (ret == 1)
				{
					Toast.makeText(context, "初始化成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error, String url, int actionId)
			{

			}
		}, 1);
	}

	/**
	 * Only a reply with ret -1 and msg UNLOGIN leads to a silent login, and only when a LoginInfo
	 * made with no arguments has both user and password set. The login outcome and request errors
	 * are both ignored.
	 */
	public static void relogin(final Context context)
	{
		// the address of the Url.
		String url = "http://app.example/api/relog";

		RequestManager.getInstance().get(url, new RequestListener()
		{
			@Override
			public void onRequest()
			{

			}

			@Override
			public void onSuccess(String data, String url, int actionId)
			{
				updateTokenFromResponse(data);
				int ret = NetUtils.getRetFromResponse(data);
				String msg = NetUtils.getMsgFromResponse(data);
				if (ret == -1)
				{
					if ("UNLOGIN".equals(msg))
					{
						LoginInfo user = new LoginInfo();

						if (user.user != null && user.password != null)
						{

							login(context, user.user, user.password, new LoginInterface()
							{

								@Override
								public void onLoginSuccess(String data)
								{

								}

								@Override
								public void onLoginFailed(String error)
								{

								}
							});
						}
					}

				}
			}

			@Override
			public void onError(String error, String url, int actionId)
			{

			}
		}, 0);
	}

	/**
	 * Precondition: context must be an Activity, because the error handler casts it and finishes
	 * it. A network error on this request reports nothing to loginInterface.
	 */
	public static void login(final Context context, final String user, final String password,
			final LoginInterface loginInterface)
	{
		// the address of the Url.
		String url = "https://app.example/api/login";

		RequestMap params = new RequestMap();
		params.put("user", user);
		params.put("pass", password);
		RequestManager.getInstance().post(url, params, new RequestListener()
		{
			@Override
			public void onRequest()
			{

			}

			@Override
			public void onSuccess(String data, String url, int actionId)
			{
				updateTokenFromResponse(data);
				int ret = NetUtils.getRetFromResponse(data);
				String msg = NetUtils.getMsgFromResponse(data);

				// Any ret other than -1 counts as success. getRetFromResponse yields 0 for a reply
				// without a readable ret, so such a reply also takes this path.
				if (ret != -1)
				{
					// 将用户密码信息保存。
					new LoginInfo(user, password);
					RequestManager.getInstance().alreadyLogin = true;
					RequestManager.getInstance().user = user;
					RequestManager.getInstance().password = password;

					// 触发用户信息加载的动作。
					String username = JsonUtils.jsonObject2Map(
							NetUtils.getDataFromResponse(data)).get("username").toString();
					final String imkey = JsonUtils.jsonObject2Map(
							NetUtils.getDataFromResponse(data)).get("imkey").toString();

					String userinfo_url = "http://app.example/api/user_v2?id=" + username;

					RequestManager.getInstance().get(userinfo_url, new RequestListener()
					{
						@Override
						public void onRequest()
						{

						}

						@Override
						public void onSuccess(String data, String url, int actionId)
						{
							updateTokenFromResponse(data);
							Map<String, Object> map;
							map = JsonUtils.jsonObject2Map(NetUtils.getDataFromResponse(data));

							LogUtil.i("PXApplication.getInstance()"
									+ (PXApplication.getInstance() == null));
							PXApplication.getInstance().userData = (UserDataModel) Map2Entity
									.map2Entity(UserDataModel.class.getName(), map);

							UserDataModel userData = PXApplication.getInstance().userData; // 获取用户数据
							userData.imkey = imkey;
							// 获取用户头像
							userData.avatarList = new ArrayList<String>();
							userData.avatarList.add(userData.avatar);

							ToEntityUtils.addUserAvatars(map, userData.avatarList);
							// 添加图片url的前缀。
							userData.addUrlPrefix();

							/** 我的新照片的信息。 */
							userData.newPhotoList = ToEntityUtils.getNewPhotosFromResponse(data);
							// book, movie and mygroups must be present in the profile data. A
							// missing entry makes toString throw before onLoginSuccess is reached.
							userData.setBook(map.get("book").toString());
							userData.setMovie(map.get("movie").toString());
							userData.setCommunity(map.get("mygroups").toString());
							GlobalVariables.MyAvatarUrl = userData.avatar;
							GlobalVariables.MyUsername = userData.username;
							loginInterface.onLoginSuccess(data);
						}

						@Override
						public void onError(String error, String url, int actionId)
						{
							// Wraps the error as a JSON object with a msg field, so callers can
							// read it like a server failure body. For example, error timeout
							// becomes {"msg":"timeout"}.
							loginInterface.onLoginFailed("{\"msg\":" + JSONObject.quote(error) + "}");
						}
					}, 4);

				}
				else
				{
					// These mean "login failed, wrong password" and "login failed, user does not
					// exist". They, and any message other than ALREADY_LOGIN, pass the raw reply
					// to onLoginFailed.
					if (msg.equals("登录失败，密码错误！") || msg.equals("登录失败，用户不存在！"))
					{
						loginInterface.onLoginFailed(data);
					}
					else if (msg.equals("ALREADY_LOGIN"))
					{
						// Retries with the same arguments after logout. logout calls onSuccess
						// only when its ret is not -1, so a failed or erroring logout leaves
						// loginInterface without any callback.
						logout(new LogoutInterface()
						{

							@Override
							public void onSuccess(String data)
							{
								login(context, user, password, loginInterface);
							}
						});
					}
					else
					{
						loginInterface.onLoginFailed(data);
					}
				}
			}

			@Override
			public void onError(String error, String url, int actionId)
			{
				// An unresolvable host sends the user to Login with to=-200, and other errors are
				// shown as a long toast and logged. Both paths then finish the calling activity.
				if (error.contains("No address associated with hostname"))
				{

					Intent intent = new Intent(context, Login.class);
					intent.putExtra("to", -200);
					context.startActivity(intent);
				}
				else
				{
					ToastUtils.show(context, error, Toast.LENGTH_LONG);
					LogUtil.i(error);
				}
				((Activity) context).finish();
			}
		}, 0);
	}

	/**
	 * Resets the cookie on any server reply, even one with ret -1. Only a ret other than -1 clears
	 * the app's user data and stored credentials and calls onSuccess. Request errors reach no
	 * callback.
	 */
	public static void logout(final LogoutInterface logoutInterface)
	{
		// the address of the Url.
		String url = "http://app.example/api/logout";
		RequestManager.getInstance().get(url, new RequestListener()
		{
			@Override
			public void onRequest()
			{

			}

			@Override
			public void onSuccess(String data, String url, int actionId)
			{
				// 重置cookie。

				RequestManager.getInstance().resetCookie();
				int ret = NetUtils.getRetFromResponse(data);
				if (-1 != ret)
				{
					PXApplication.getInstance().userData = null;
					new LoginInfo(null, null);

					logoutInterface.onSuccess(data);
				}

			}

			@Override
			public void onError(String error, String url, int actionId)
			{
			}

		}, 0);
	}

	/**
	 * Expects a top-level token field in each reply passed in; its value replaces
	 * RequestManager.theToken.
	 */
	public static void updateTokenFromResponse(String response)
	{
		String token = JsonUtils.jsonObject2Map(response).get("token").toString();
		RequestManager.getInstance().theToken = token;
	}

	public static String getDataFromResponse(String response)
	{
		return JsonUtils.jsonObject2Map(response).get("data").toString();
	}

	public static String getMsgFromResponse(String response)
	{
		return JsonUtils.jsonObject2Map(response).get("msg").toString();

	}

	/**
	 * Returns 0, after printing the stack trace, when the reply is not JSON or has no integer ret.
	 * Callers comparing against -1 therefore treat it as success.
	 */
	public static int getRetFromResponse(String response)
	{
		int ret = 0;
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			ret = jsonObject.getInt("ret");

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same fallback as getRetFromResponse: 0 for a missing or unreadable total.
	 */
	public static int getTotalFromResponse(String response){
		int total = 0;
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			total = jsonObject.getInt("total");

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * encrypt the search content with AES
	 */
	public static String getAesSearchContent(String content)
	{
		String keyWord = content;
		try
		{
			AESCrypt aes = new AESCrypt();
			String encrypted = aes.encrypt("#" + content); // #开头
			if (encrypted.endsWith("\n"))
			{
				StringBuilder idx = new StringBuilder();
				idx.append(encrypted);
				idx.deleteCharAt(encrypted.length() - 1);
				encrypted = idx.toString();
				keyWord = encrypted + "123456";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return keyWord;
	}
}
