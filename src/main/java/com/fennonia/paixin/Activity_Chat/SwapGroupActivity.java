/*
 * Lets the user pick recipients on two tabs and send one photo to all of them as swap messages.
 * Tapping send checks the static list of selected users, which must hold 1 to 30 entries, then
 * uploads the file once under the first recipient's id. Upload results reach mHandler as messages.
 * On success, setEMMessage builds a pair of swap messages for each recipient using the returned
 * image and thumbnail URLs, and SWAP_END shows a toast, posts to Homepage's handler and finishes.
 * list is public and static, is reset to null in each onCreate, and is read when send is tapped.
 */
package com.fennonia.paixin.Activity_Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.MD5Util;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.SGFriendsFragment;
import com.fennonia.paixin.fragment.SGNearFragment;
import com.fennonia.paixin.fragment.TabFragment;
import com.fennonia.paixin.model_data.UserDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交换照片发送group界面
 * */
public class SwapGroupActivity extends BaseFragmentActivity{
	/**
	 * what codes for mHandler: upload succeeded, upload failed, and all messages handed to the
	 * SDK.
	 */
	public static final int IMAG_UPLOAD_SUCESS = 110;
	public static final int IMAG_UPLOAD_FAIL = 111;
	public static final int SWAP_END = 112;
	private TabFragment mTabFragment;
	private String[] tabTitle = null;
	private BaseFragment[] mSubFragments = null;
	/**
	 * Body text of each per-recipient message in sendMsg; the upload's own message in
	 * createTextMessage uses the literal "[交换照片]" instead.
	 */
	public static final String MESSAGE_TYPE_SWAP_MSG = "[交换图片]";
	
	/**
	 * Chosen recipients; null or empty means none were picked.
	 */
	public static List<UserDataModel> list = null;
	
	private EMConversation conversation;
	private String filePath;
	private PXApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PXApplication)getApplication();
		// Clears the selection so one left by an earlier instance is not sent.
		list = null;
		// Removes every fragment restored from saved state, so only the ones created in
		// initBaseClientView are attached. The local list here shadows the static field.
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> list = fragmentManager.getFragments();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			for (Fragment fragment : list) {
				fragmentTransaction.remove(fragment);
			}
			fragmentTransaction.commit();
		}
		setContentView(R.layout.activity_swap_group);
		initBaseClientView();
		Intent intent = getIntent();
		if(intent != null){
			filePath = intent.getStringExtra("filePath");
		}
		new GlobalHeaderBar(mContext, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			
			@Override
			public void right() {
				// Null or empty shows a prompt, and more than 30 is refused (31 gets the toast).
				// Only 1 to 30 recipients start the upload.
				if(list != null && list.size() > 0){
					if(list.size() > 30){
						showShortToast("接收人不应超过30个！");
						return;
					}
					swapPicture(filePath);
				}else{
					showShortToast("请先选择接收人！");
				}
			}
			
			@Override
			public void left() {
				SwapGroupActivity.this.finish();
			}
			
			@Override
			public void center() {
			}
		}).setValue(true, "相机", true, null, true, "发送", false, 0);
	}
	
	// Fragment 
	private void initBaseClientView() {
		tabTitle = new String[]{"发附近", "发好友"};
		// Creates the two tab fragments once per instance, in the same order as tabTitle.
		if (mSubFragments == null) {
			mSubFragments = new BaseFragment[]{
					new SGNearFragment(),
					new SGFriendsFragment()};
			mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, mTabFragment).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks the tab container to update the visible page, but only after its pager exists.
		if(mTabFragment.mViewPager != null){
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
	}

	public void updateFragments() {
		if(mSubFragments != null){
			for (BaseFragment fragment : mSubFragments) {
				fragment.update();
			}
		}
	}
	
	/**
	 * 交换照片
	 * */
	private void swapPicture(String filePath){
		// The trace is the MD5 of "myId_peerId_millis", for example of "a_b_5". The message built
		// here is used only for its id, which the upload sends as self_prev_msgid.
		String matchString = null;
		List<String> imgUrlList = new ArrayList<String>();
		if(list != null){
			UserDataModel user = list.get(0);
			matchString = app.userData.paixinID + "_" + user.paixinID + "_"
					+ System.currentTimeMillis();
			matchString = MD5Util.string2MD5(matchString);
			EMMessage swapMessage = createTextMessage(matchString, user.paixinID);
			publisPhoto(swapMessage, filePath, user.paixinID, matchString);
		}
	}
	
	private void setEMMessage(String selfurl,String selfurl2){
		// Every recipient, including the one used for the upload, gets sendMsg. SWAP_END is posted
		// right after the loop without waiting for the send callbacks.
		for (int i = 0; i < list.size(); i++) {
			UserDataModel user = list.get(i);
			sendMsg(selfurl, selfurl2, user.paixinID);
		}
		mHandler.sendEmptyMessage(SWAP_END);
		setResult(RESULT_OK);
	}
	
	/**
	 * Builds two messages per recipient. The first is sent to the peer with roles swapped, so
	 * selfid is the peer and the user's URLs sit in the other fields. The second keeps the user's
	 * own view and is only stored locally.
	 */
	private void sendMsg(final String selfurl,String selfurl2, final String toChatUsername) {
		String matchStr = app.userData.paixinID + "_" + toChatUsername + "_"
				+ System.currentTimeMillis();
		String matchString = MD5Util.string2MD5(matchStr);
		conversation = EMChatManager.getInstance().getConversation(
				toChatUsername);
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(MESSAGE_TYPE_SWAP_MSG);
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt(toChatUsername);
		message.setAttribute("type", "swap");
		message.setAttribute("trace", matchString);
		message.setAttribute("selfid", toChatUsername);
		message.setAttribute("otherid", app.userData.paixinID);
		message.setAttribute("selfmid", "@");
		// othermid records this outgoing message's own id, seen from the peer's side.
		message.setAttribute("othermid", message.getMsgId());
		message.setAttribute("step", "onedone");
		message.setAttribute("selfurl", "@");
		message.setAttribute("selfurl2", "@");
		message.setAttribute("otherurl", selfurl);
		message.setAttribute("otherurl2", selfurl2);
		message.setAttribute("version", "@");
		
		// The callback removes the sent copy from the local conversation on both success and
		// error, so only the second, local message remains on this device.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(message.getTo());
				conversation.removeMessage(message.getMsgId());
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String error) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(message.getTo());
				conversation.removeMessage(message.getMsgId());
			}
		});
		
		EMMessage imgMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		imgMessage.addBody(txtBody);
		// 设置接收人
		imgMessage.setReceipt(toChatUsername);
		// Computes a new trace after the send, so the two messages can differ when the clock has
		// moved on.
		matchStr = app.userData.paixinID + "_" + toChatUsername + "_"
				+ System.currentTimeMillis();
		matchString = MD5Util.string2MD5(matchStr);
		imgMessage.setAttribute("type", "swap");
		imgMessage.setAttribute("trace", matchString);
		imgMessage.setAttribute("selfid", app.userData.paixinID);
		imgMessage.setAttribute("otherid", toChatUsername);
		imgMessage.setAttribute("selfmid", imgMessage.getMsgId());
		imgMessage.setAttribute("step", "onedone");
		imgMessage.setAttribute("othermid", "@");
		imgMessage.setAttribute("otherurl", "@");
		imgMessage.setAttribute("otherurl2", "@");
		imgMessage.setAttribute("selfurl", selfurl);
		imgMessage.setAttribute("selfurl2", selfurl2);
		imgMessage.setAttribute("version", "@");
		// 向本地会话加入自己一方的消息
		conversation.addMessage(imgMessage);
		EMChatManager.getInstance().importMessage(imgMessage, false);
	}

	/**
	 * 创建文本message
	 */
	private EMMessage createTextMessage(String matchString, String otherid) {
		// Written from the user's side: selfid is the user, selfmid is this message's id, and the
		// remaining fields are "@".
		EMMessage swapMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody("[交换照片]");
		swapMessage.addBody(txtBody);
		// 设置接收人
		swapMessage.setReceipt(otherid);
		swapMessage.setAttribute("type", "swap");
		swapMessage.setAttribute("trace", matchString);
		swapMessage.setAttribute("selfid", app.userData.paixinID);
		swapMessage.setAttribute("otherid", otherid);
		swapMessage.setAttribute("selfmid", swapMessage.getMsgId());
		swapMessage.setAttribute("othermid", "@");
		swapMessage.setAttribute("step", "onedone");
		swapMessage.setAttribute("selfurl", "@");
		swapMessage.setAttribute("selfurl2", "@");
		swapMessage.setAttribute("otherurl", "@");
		swapMessage.setAttribute("otherurl2", "@");
		swapMessage.setAttribute("version", "@");
		return swapMessage;
	}
	
	/**
	 * 上传交换照片
	 *
	 * @param picturePath 照片路径
	 */
	public void publisPhoto(final EMMessage emMessage, String picturePath, final String paixinId, final String matchString) {
		// The dialog is dismissed by the handler on the failure paths.
		showProgressDialog("", "消息发送中...");
		RequestMap params = new RequestMap();
		File file = new File(picturePath);
		// A multipart upload of the file plus the trace, step "upload", both ids and the id of the
		// first recipient's message.
		params.put("userfile", file);
		params.put("trace", matchString);
		params.put("step", "upload");
		params.put("selfid", app.userData.paixinID);
		params.put("otherid", paixinId);
		params.put("self_prev_msgid", emMessage.getMsgId());
		RequestManager.getInstance().postFile("http://px.example/api/photo_exchange_v3", params, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				Log.e("TAG PUBLISH PHOTO", response);
				// The token is updated from the response before code, data and message are parsed
				// into the ResultEntity.
				NetUtils.updateTokenFromResponse(response);
				ResultEntity entity = new ResultEntity();
				entity.setCode(NetUtils.getRetFromResponse(response));
				entity.setData(NetUtils.getDataFromResponse(response));
				entity.setMsg(NetUtils.getMsgFromResponse(response));
				// Results are posted to mHandler, so they are handled on the thread that owns that
				// handler.
				Message msg = new Message();
				msg.what = IMAG_UPLOAD_SUCESS;
				msg.obj = entity;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onRequest() {
				
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// Failure messages carry no obj, so the handler does not read an entity for them.
				Message msg = new Message();
				msg.what = IMAG_UPLOAD_FAIL;
				mHandler.sendMessage(msg);
			}
		}, 3);
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// entity is null for IMAG_UPLOAD_FAIL and SWAP_END; only the success case reads it.
			ResultEntity entity = (ResultEntity)msg.obj;
			switch (msg.what) {
			case IMAG_UPLOAD_SUCESS:
				if(entity.getCode() == 1){
					// The data must hold "image" and "thumbnail"; a missing key becomes the text
					// "null" through String.valueOf.
					Map<String, Object> map = JsonUtils.jsonObject2Map(entity.getData());
					LogUtil.i(entity.getData());
					setEMMessage(String.valueOf(map.get("image")), String.valueOf(map.get("thumbnail")));
				}else{
					dissProgressDialog();
					showShortToast(entity.getMsg());
				}
				break;
			case IMAG_UPLOAD_FAIL:
				dissProgressDialog();
				showShortToast("上传照片失败！");
				break;
			case SWAP_END:
				showShortToast("信息已发出！");
				// Posts 122 to Homepage's handler only when both the page and its handler exist.
				Homepage homepage = PXApplication.getInstance().homepage1;
				if(homepage != null && homepage.mHandler != null){
					homepage.mHandler.sendEmptyMessage(122);
				}
				SwapGroupActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
