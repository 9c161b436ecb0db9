package com.fennonia.paixin.Activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.fennonia.paixin.Activity_Community.CommunityRecommend;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Activity_Camera.CameraSwap;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Chat.ChatHistory;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;

import java.util.Map;

/**
 * The main screen after login. Its tabs are child activities (Me and ChatHistory reach it through
 * getParent()); it keeps the unread counters, the chat unread label and the tab bar.
 */
public class Homepage extends ActivityGroup {

	/**
	 * Unread counts of my messages (interactions, replies, likes) and their total, read by Me.
	 */
	public int newDis = 0;
	public int newReplay = 0;
	public int newLike = 0;
	public int newTotal = 0;

	/**
	 * Message 122: SwapGroupActivity has sent a swap, which lands in the chats.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 122) {
				showTab(R.id.homepage_tab_chat);
			}
		}
	};

	/**
	 * The chat server has ended the session because the account signed in on another device or
	 * was removed: Login opens with its prompt for that, and the main screen goes, as on logout.
	 */
	private final EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onDisconnected(int error) {
			if (error == EMError.CONNECTION_CONFLICT || error == EMError.USER_REMOVED) {
				startActivity(new Intent(Homepage.this, Login.class)
						.putExtra(error == EMError.CONNECTION_CONFLICT ? "conflict" : "account_remove", true));
				finish();
			}
		}
	};

	/**
	 * New chat messages the open chat does not take (ChatActivity's receiver, at priority 5, takes
	 * those of its own chat): the unread label counts them and the 消息 tab lists them. A news
	 * message is decoded here unless a chat screen exists, whose receiver has decoded it already.
	 */
	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (ChatActivity.activityInstance == null && "news".equals(message.getStringAttribute("type", "@"))) {
				ChatActivity.decodeNews(message);
			}
			updateUnreadLabel();
			Activity current = getLocalActivityManager().getCurrentActivity();
			if (current instanceof ChatHistory) {
				((ChatHistory) current).refresh();
			}
		}
	};

	private LinearLayout tabBar;
	private FrameLayout tabContent;
	private TextView unreadLabel;
	private View meRedDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		PXApplication app = PXApplication.getInstance();
		app.homepage = this;
		app.homepage1 = this;

		tabBar = (LinearLayout) findViewById(R.id.homepage_tab_bar);
		tabContent = (FrameLayout) findViewById(R.id.homepage_tab_content);
		unreadLabel = (TextView) findViewById(R.id.homepage_unread_label);
		meRedDot = findViewById(R.id.homepage_me_red_dot);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera tab opens the swap camera, which sends on to SwapGroupActivity.
					if (v.getId() == R.id.homepage_tab_camera) {
						startActivity(new Intent(Homepage.this, CameraSwap.class).putExtra(CameraSwap.INTENT_FROM, "homepage"));
					} else {
						showTab(v.getId());
					}
				}
			});
		}
		showTab(R.id.homepage_tab_photos);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
		fetchUnreadMessages();
	}

	/**
	 * The unread comments, replies and likes on my photos (redot/remind) light the dot of the Me
	 * tab and of the feed's comments page.
	 */
	private void fetchUnreadMessages() {
		RequestManager.getInstance().get(GlobalVariables.APIBase + GlobalVariables.RequestAction.SYS_NEW_DIS,
				new RequestManager.RequestListener() {
					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(String response, String url, int actionId) {
						NetUtils.updateTokenFromResponse(response);
						if (NetUtils.getRetFromResponse(response) != 1) {
							return;
						}
						Map<String, Object> unread = JsonUtils.jsonObject2Map(NetUtils.getDataFromResponse(response));
						newDis = Integer.parseInt(unread.get("comment").toString());
						newReplay = Integer.parseInt(unread.get("reply").toString());
						newLike = Integer.parseInt(unread.get("like").toString());
						newTotal = newDis + newReplay + newLike;
						meRedDot.setVisibility(newTotal > 0 ? View.VISIBLE : View.GONE);
						Activity current = getLocalActivityManager().getCurrentActivity();
						if (current instanceof DynamicAndNearby) {
							((DynamicAndNearby) current).hasNewDisOrPhoto(newTotal);
						}
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
					}
				}, 0);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		unregisterReceiver(newMessageReceiver);
		PXApplication app = PXApplication.getInstance();
		if (app.homepage == this) {
			app.homepage = null;
			app.homepage1 = null;
		}
		super.onDestroy();
	}

	/**
	 * The screen of each tab; a tab whose screen is not built yet shows nothing.
	 */
	private Class<?> tabScreen(int tabId) {
		switch (tabId) {
		case R.id.homepage_tab_photos:
			return DynamicAndNearby.class;
		case R.id.homepage_tab_chat:
			return ChatHistory.class;
		case R.id.homepage_tab_community:
			return CommunityRecommend.class;
		case R.id.homepage_tab_me:
			return com.fennonia.paixin.Activity_Me.Me.class;
		default:
			return null;
		}
	}

	/**
	 * Shows the tab's screen as a child activity and marks its button selected.
	 */
	public void showTab(int tabId) {
		Class<?> screen = tabScreen(tabId);
		if (screen == null) {
			return;
		}
		Window window = getLocalActivityManager().startActivity(screen.getSimpleName(),
				new Intent(this, screen));
		tabContent.removeAllViews();
		tabContent.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tab = tabBar.getChildAt(i);
			tab.setSelected(tab.getId() == tabId);
		}
	}

	/**
	 * Hides the tab bar while a screen shows its own sheet at the bottom.
	 */
	public void showTabhostOrNot(boolean show) {
		tabBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * No unread interactions are left: the red dot on the Me tab goes.
	 */
	public void toReadDis() {
		newDis = 0;
		newTotal = newReplay + newLike;
		meRedDot.setVisibility(newTotal > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the number of unread chat messages on the chat tab.
	 */
	public void updateUnreadLabel() {
		int unread = 0;
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			unread += conversation.getUnreadMsgCount();
		}
		unreadLabel.setText(String.valueOf(unread));
		unreadLabel.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}
}
