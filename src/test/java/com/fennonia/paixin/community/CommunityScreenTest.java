package com.fennonia.paixin.community;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.fragment.FragmentCommunityDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import paixin.server.User;

/**
 * Base of the community tests: logging in as a user through the app's own login, and requests to
 * the server as the logged-in user to set the scene. The screen is tall, so that a list's rows
 * below a community's header are laid out too.
 */
@Config(qualifiers = "h2000dp")
public abstract class CommunityScreenTest extends ScreenTest {

	/** A new user with that name, logged in as the app logs in (NetUtils.login, then its profile). */
	protected User logIn(String phone, String name) throws Exception {
		User user = registered(phone, "secret1");
		user.name = name;
		return logIn(user);
	}

	/** Logs the user in again (the app reads its profile anew). */
	protected User logIn(final User user) throws Exception {
		String phone = user.phone;
		resetClient();
		PXApplication.getInstance().userData = null;
		NetUtils.login(RuntimeEnvironment.getApplication(), phone, "secret1", new LoginInterface() {
			@Override
			public void onLoginSuccess(String data) {
			}

			@Override
			public void onLoginFailed(String cause) {
			}
		});
		waitFor("the login of " + phone, () -> PXApplication.getInstance().userData != null);
		return user;
	}

	/** The server's reply to a request made as the logged-in user (a post when params are given). */
	protected JSONObject call(String url, RequestMap params) throws Exception {
		final String[] reply = new String[1];
		RequestManager.RequestListener listener = new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String requestUrl, int actionId) {
				reply[0] = response;
			}

			@Override
			public void onError(String errorMsg, String requestUrl, int actionId) {
				reply[0] = "{\"ret\":-1,\"msg\":\"" + errorMsg + "\"}";
			}
		};
		if (params == null) {
			RequestManager.getInstance().get(url, listener, 0);
		} else {
			RequestManager.getInstance().post(url, params, listener, 0);
		}
		waitFor("the reply to " + url, () -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** A new community the logged-in user asked for and the staff approved, led by that user; its id. */
	protected String found(String name) throws Exception {
		call("http://api.example/api/group_quick_create?name=" + java.net.URLEncoder.encode(name, "UTF-8"), null);
		return String.valueOf(server.communities.approveCommunity(name).idx);
	}

	/** Publishes a text post in the community as the logged-in user; its id. */
	protected String post(String gid, String title, String content) throws Exception {
		RequestMap params = new RequestMap();
		params.put("gid", gid);
		params.put("title", title);
		params.put("content", content);
		return call("http://service.example/api/group_post_pub", params).getJSONObject("data").getString("idx");
	}

	/** CommunityDetail of the community, as a link opens it, once its home has loaded. */
	protected CommunityDetail open(String gid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetail.class);
		intent.putExtra("needLoad", "true");
		intent.putExtra("gid", gid);
		final CommunityDetail detail = start(CommunityDetail.class, intent);
		waitFor("the community", () -> tab(detail, "0").contains("正在讨论"));
		return detail;
	}

	/** What the community's tab of this mod shows (0 home, 1 newest, 2 essence). */
	protected static String tab(CommunityDetail detail, String mod) {
		List<Fragment> fragments = detail.getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (fragment instanceof FragmentCommunityDetail && fragment.getView() != null
					&& mod.equals(fragment.getArguments().getString("mod"))) {
				return screenText(fragment.getView());
			}
		}
		return "";
	}
}
