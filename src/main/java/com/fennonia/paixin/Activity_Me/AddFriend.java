package com.fennonia.paixin.Activity_Me;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.ContactItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.FriendItemViewModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加好友 (from Me and ConstantActivity's header). The phone contacts are sent to user_abook as
 * "phones" (comma separated); the users of the reply (each with its "phone") are shown as follow
 * rows, the other contacts as rows inviting by SMS. The header's right button shares the invite
 * text.
 */
public class AddFriend extends ActionBarActivity implements ActivityMethods {

	private GlobalHeaderBar globalHeaderBar;
	private LinearLayout onPaixinLayout;
	private LinearLayout inviteLayout;

	private List<ContactItemDataModel> contacts;
	private Dialog dialog;

	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);

		dialog = ProgressDialog.createLoadingDialog(getActivity(), null);

		findViewsAndSetListeners();
		contacts = readContacts();
		findFriendsOnPaixin();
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
				shareInvite();
			}
		});
		globalHeaderBar.setValue(false, null, true, "添加好友", true, "分享", false, 0);

		onPaixinLayout = (LinearLayout) findViewById(R.id.add_friend_on_paixin_list);
		inviteLayout = (LinearLayout) findViewById(R.id.add_friend_invite_list);
	}

	/**
	 * 读取手机通讯录: name and number of each phone entry, the number without spaces and dashes.
	 */
	private List<ContactItemDataModel> readContacts() {
		List<ContactItemDataModel> list = new ArrayList<ContactItemDataModel>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				ContactItemDataModel contact = new ContactItemDataModel();
				contact.name = cursor.getString(0);
				contact.phone = number.replace(" ", "").replace("-", "");
				list.add(contact);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private void findFriendsOnPaixin() {
		StringBuilder phones = new StringBuilder();
		for (ContactItemDataModel contact : contacts) {
			if (phones.length() > 0) {
				phones.append(",");
			}
			phones.append(contact.phone);
		}
		RequestMap params = new RequestMap();
		params.put("phones", phones.toString());
		dialog.show();
		RequestManager.getInstance().post(GlobalVariables.FriendsOnPaixin, params, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				dialog.dismiss();
				NetUtils.updateTokenFromResponse(response);
				List<UserDataModel> users = new ArrayList<UserDataModel>();
				if (NetUtils.getRetFromResponse(response) != -1) {
					users = ToEntityUtils.getUsersFromData(NetUtils.getDataFromResponse(response));
				}
				showFriends(users);
			}

			@Override
			public void onRequest() {

			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "查找好友失败.", Toast.LENGTH_SHORT).show();
				showFriends(new ArrayList<UserDataModel>());
			}
		}, 0);
	}

	/**
	 * The users found get a follow row; the contacts whose number no user has get an invite row.
	 */
	private void showFriends(List<UserDataModel> users) {
		Set<String> phonesOnPaixin = new HashSet<String>();
		for (UserDataModel user : users) {
			phonesOnPaixin.add(user.phone);
			onPaixinLayout.addView(new FriendItemViewModel(getActivity(), user).getView());
		}
		for (ContactItemDataModel contact : contacts) {
			if (!phonesOnPaixin.contains(contact.phone)) {
				inviteLayout.addView(new FriendItemViewModel(getActivity(), contact, mController).getView());
			}
		}
	}

	/**
	 * 分享邀请: the invite title and text.
	 */
	private void shareInvite() {
		mController.setShareContent(GlobalVariables.InviteFriendTitle + GlobalVariables.InviteFriendContent);
		mController.postShare(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "分享失败[" + eCode + "]", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public Context getActivity() {
		return this;
	}

}
