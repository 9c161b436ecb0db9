/*
 * Turns in-app link strings into screens. getData sorts a link into web, group list, group or
 * group post and pulls out the id. The execute overloads map that result to an Intent for the web
 * view, community list, community detail or post detail and start it. They differ in how they
 * treat web links, in what they return, and, for the flagNew overload, in whether a login runs
 * before the target opens.
 */
package com.fennonia.paixin.Util;

import android.content.Context;
import android.content.Intent;

import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.PxWebView;
import com.fennonia.paixin.Activity_Community.Community;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.model_data.BannerData;
import com.fennonia.paixin.model_data.LoginInfo;

public class PXUrlDecoder
{

	public static final String TYPE_GROUP_LIST = "px://group_list";
	public static final String TYPE_GROUP = "px://group?id=";
	public static final String TYPE_GROUP_POST = "px://group_post?id=";
	public static final String TYPE_WEB = "http://";

	/**
	 * Result of getData. Fields not set by the matched type stay null, and all three stay null for
	 * an unrecognized link.
	 */
	public static class PXUrlData
	{
		public String type;
		public String url;
		public String id;
	}

	public static PXUrlData getData(String url)
	{
		PXUrlData result = new PXUrlData();
		if (url.startsWith(TYPE_WEB))
		{
			result.type = TYPE_WEB;
			result.url = url;
		}
		else if (TYPE_GROUP_LIST.equals(url))
		{
			result.type = TYPE_GROUP_LIST;
		}
		else if (url.contains(TYPE_GROUP))
		{
			result.type = TYPE_GROUP;
			result.id = url.replace(TYPE_GROUP, "");
		}
		else if (url.contains(TYPE_GROUP_POST))
		{
			result.type = TYPE_GROUP_POST;
			result.id = url.replace(TYPE_GROUP_POST, "");
		}
		return result;
	}

	/**
	 * Uses the banner's title as the web view title; an unrecognized link does nothing.
	 */
	public static void execute(Context context, BannerData element)
	{
		PXUrlData data = getData(element.url);
		Intent i = null;
		if (TYPE_WEB.equals(data.type))
		{
			i = new Intent(context, PxWebView.class);
			i.putExtra("title", element.title);
			i.putExtra("url", data.url);
		}
		else if (TYPE_GROUP_LIST.equals(data.type))
		{
			i = new Intent(context, Community.class);
		}
		else if (TYPE_GROUP.equals(data.type))
		{
			i = new Intent(context, CommunityDetail.class);
			i.putExtra("needLoad", "true");
			i.putExtra("gid", data.id);
		}
		else if (TYPE_GROUP_POST.equals(data.type))
		{
			i = new Intent(context, CommunityPostDetail.class);
			i.putExtra("needLoad", "true");
			i.putExtra("id", data.id);
		}
		if (i != null)
		{
			context.startActivity(i);
		}
	}

	/**
	 * 网页地址不做处理并返回false，其他地址跳转到对应页面并返回true
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean execute(Context context, String url)
	{
		PXUrlData data = getData(url);
		Intent i = null;
		boolean handled;
		if (TYPE_WEB.equals(data.type))
		{
			handled = false;
		}
		else
		{
			if (TYPE_GROUP_LIST.equals(data.type))
			{
				i = new Intent(context, Community.class);
			}
			else if (TYPE_GROUP.equals(data.type))
			{
				i = new Intent(context, CommunityDetail.class);
				i.putExtra("needLoad", "true");
				i.putExtra("gid", data.id);
			}
			else if (TYPE_GROUP_POST.equals(data.type))
			{
				i = new Intent(context, CommunityPostDetail.class);
				i.putExtra("needLoad", "true");
				i.putExtra("id", data.id);
			}
			if (i != null)
			{
				context.startActivity(i);
			}
			// An unrecognized link leaves i null, so nothing starts and false is returned.
			handled = i != null;
		}
		return handled;
	}

	/**
	 * Also opens web links, with an empty title, and returns false only for unrecognized links.
	 * With flagNew the target gets CLEAR_TOP and NEW_TASK. When PXApplication has no userData, the
	 * target waits for a login with stored credentials, or the Login screen opens instead. True is
	 * returned in each of these cases.
	 */
	public static boolean execute(Context context, String url, boolean flagNew)
	{
		PXUrlData data = getData(url);
		Intent i = null;
		if (TYPE_WEB.equals(data.type))
		{
			i = new Intent(context, PxWebView.class);
			i.putExtra("title", "");
			i.putExtra("url", data.url);
		}
		else if (TYPE_GROUP_LIST.equals(data.type))
		{
			i = new Intent(context, Community.class);
		}
		else if (TYPE_GROUP.equals(data.type))
		{
			i = new Intent(context, CommunityDetail.class);
			i.putExtra("needLoad", "true");
			i.putExtra("gid", data.id);
		}
		else if (TYPE_GROUP_POST.equals(data.type))
		{
			i = new Intent(context, CommunityPostDetail.class);
			i.putExtra("needLoad", "true");
			i.putExtra("id", data.id);
		}

		if (i == null)
		{
			return false;
		}

		if (flagNew)
		{
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (PXApplication.getInstance().userData != null)
		{
			context.startActivity(i);
		}
		else
		{
			LoginInfo user = new LoginInfo();

			if (user.user != null && user.password != null)
			{
				login(context, new LoginInfo(), i);
			}
			else
			{
				context.startActivity(new Intent(context, Login.class));
			}
		}

		return true;
	}

	/**
	 * Starts the target Intent only after login succeeds; on failure the Login screen opens and
	 * the target is dropped.
	 */
	private static void login(final Context context, LoginInfo user, final Intent i)
	{
		NetUtils.login(context, user.user, user.password, new LoginInterface()
		{

			@Override
			public void onLoginSuccess(String data)
			{
				context.startActivity(i);

			}

			@Override
			public void onLoginFailed(String error) 
			{
				Intent i = new Intent(context, Login.class);
				context.startActivity(i);
			}
		});
	}
}
