/*
 * Builds one friend-list row in one of three modes chosen by the constructor: a third-party
 * platform friend, a phone contact, or a Paixin user. Each constructor inflates friend_list_item,
 * makes the avatar a square of avatarSize, then calls one setView method to fill the name and the
 * action button. Platform friends are invited by a platform share, contacts by SMS, and Paixin
 * users are followed through an HTTP request. After a successful action the button turns grey and
 * stops taking clicks. getView returns the row layout.
 */
package com.fennonia.paixin.model_view;

import android.content.Context;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.ContactItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

public class FriendItemViewModel {
	// 组件
	private Context context;
	private LayoutInflater layoutInflater;
	private View view;

	// 数据持有者
	private ContactItemDataModel cFriend = null;
	private UserDataModel pxFriend = null;
    private UMFriend umFriend = null;
	/**
	 * mController is left null by the Paixin-user constructor, which never shares.
	 */
	private UMSocialService  mController = null;
	
	// 视图持有者
	public LinearLayout layout;
	public ImageView avatar;
	public TextView name;
	public TextView btn;
	
	
	// 辅助变量
	private int avatarSize = LayoutResizer.getRealWidth(64);
	
	
	 /*  @param   umFriend  友盟提供的三方好友对象。用来获取三方好友资料。
     *  @param    mController 友盟页面的  mController对象
     * 
     *  点击邀请按钮时通过三方平台分享邀请
     */
	
    public FriendItemViewModel(Context context, UMFriend umFriend, UMSocialService mController,String platform){
        this.context = context;
        this.umFriend = umFriend;
        this.mController = mController;
        
        layoutInflater = LayoutInflater.from(this.context);
        view = layoutInflater.inflate(R.layout.friend_list_item, null);
        layout = (LinearLayout) view.findViewById(R.id.friend_list_item_layout);
        avatar = (ImageView) view.findViewById(R.id.friend_list_item_avatar);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        name = (TextView) view.findViewById(R.id.friend_list_item_name);
        btn = (TextView) view.findViewById(R.id.friend_list_item_btn);
        // platform picks the share target when the invite button is clicked.
        setViewNotOnPaixin(platform);

   }
	
	public FriendItemViewModel(Context context, ContactItemDataModel cFriend,UMSocialService mController) {
		this.context = context;
		this.cFriend = cFriend;
		this.mController = mController;
		
		layoutInflater = LayoutInflater.from(this.context);
		view = layoutInflater.inflate(R.layout.friend_list_item, null);
		layout = (LinearLayout) view.findViewById(R.id.friend_list_item_layout);
		avatar = (ImageView) view.findViewById(R.id.friend_list_item_avatar);
		avatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
		name = (TextView) view.findViewById(R.id.friend_list_item_name);
		btn = (TextView) view.findViewById(R.id.friend_list_item_btn);
		setViewOfContacts();
	}

	public FriendItemViewModel(Context context, UserDataModel pxFriend) {
		this.context = context;
		this.pxFriend = pxFriend;
		
		layoutInflater = LayoutInflater.from(this.context);
		view = layoutInflater.inflate(R.layout.friend_list_item, null);
		layout = (LinearLayout) view.findViewById(R.id.friend_list_item_layout);
		avatar = (ImageView) view.findViewById(R.id.friend_list_item_avatar);
		avatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
		name = (TextView) view.findViewById(R.id.friend_list_item_name);
		btn = (TextView) view.findViewById(R.id.friend_list_item_btn);
		setViewOnPaixin();
	}

	private void setViewNotOnPaixin(final String platform) {
		UilUtils.UilDownloadRoundedCornerImage(avatar, umFriend.getIcon(), avatarSize);
		name.setText(umFriend.getName());
		// The button is tagged with the friend's platform id.
		btn.setTag(umFriend.getFid());
		btn.setText("邀请");
		btn.setTextColor(context.getResources().getColor(R.color.white));
		btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_orange_selector));
		// Padding is set again after each background change, because setting a background drawable
		// can replace the view's padding with the drawable's own.
		btn.setPadding(9, 9, 9, 9);
		btn.setOnClickListener(new OnClickListener() { 			
            
			@Override
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {

				 // Share text is SinaShareContent, then the user's own Paixin ID, then "@" and the
				 // friend's name.
				 mController.setShareContent(GlobalVariables.SinaShareContent+GlobalVariables.MyPaixinID
						 +"@"+umFriend.getName());
                   	     
				// Only the exact string "weibo" shares to SINA; any other value shares to RENREN.
				mController.postShare(context, platform.equals("weibo")?SHARE_MEDIA.SINA:SHARE_MEDIA.RENREN ,
						new SocializeListeners.SnsPostListener() {
					
							@Override
							public void onStart() {
								
								}
					
							@SuppressWarnings("deprecation")
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								String showText = "";
								// Code 200 counts as success: the button switches to the grey
								// "已发送" state and stops taking clicks, so the same friend is not
								// invited twice.
								if (eCode == 200) {
									Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
									btn.setText("已发送");
		                            btn.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
		                            btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_grey));
		                            btn.setPadding(9, 9, 9, 9);
		                            btn.setClickable(false);
									
									}
								 else {
										// -101 adds a not-authorized note, giving "分享失败[-101]
										// 没有授权"; any other failure shows only its code.
										if (eCode == -101) {
											showText="没有授权";
										}
										Toast.makeText(context, "分享失败[" + eCode + "] " + showText, Toast.LENGTH_SHORT).show();
								}
								
								
							}
						});
				
			}
		});
	}
	
	/**
	 * attentioned equal to 1 means already followed: the button is grey and gets no listener. Any
	 * other value shows a green follow button, tagged with the username, whose click calls
	 * doAttention with the user's idx.
	 */
	private void setViewOnPaixin() {
		UilUtils.UilDownloadRoundedCornerImage(avatar, pxFriend.avatar, avatarSize);
		name.setText(pxFriend.name);
		if (pxFriend.attentioned == 1) {
			btn.setText("已关注");
			btn.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
			btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_grey));
			btn.setPadding(9, 9, 9, 9);
			btn.setClickable(false);
		}
		else {
			btn.setText("关注");
			btn.setTextColor(context.getResources().getColor(R.color.white));
			btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_green_selector));
			btn.setTag(pxFriend.username);
			btn.setPadding(9, 9, 9, 9);
			// 执行关注事件监听
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doAttention(pxFriend.idx);
				}
			});
		}
	}

	/**
	 * Contacts have no avatar URL, so no image is loaded and the avatar keeps the layout's
	 * default. The button is tagged with the phone number.
	 */
	private void setViewOfContacts() {
		name.setText(cFriend.name);
		btn.setTag(cFriend.phone);
		btn.setText("邀请");
		btn.setTextColor(context.getResources().getColor(R.color.white));
		btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_orange_selector));
		btn.setPadding(9, 9, 9, 9);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {

				
				SmsManager smsManager = SmsManager.getDefault();			
				// 将短信文本自动分成合适长度的多条短信息
				List<String> divideContents = smsManager.divideMessage(GlobalVariables.SinaShareContent+GlobalVariables.MyPaixinID);		
				for (String text : divideContents) {
					smsManager.sendTextMessage(cFriend.phone, null, text, null, null);
				}		
		
				// The button greys and stops taking clicks right after sending, but keeps the text
				// "邀请".
				btn.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
				btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_grey));
				btn.setPadding(9, 9, 9, 9);
				btn.setClickable(false);
				
				
			}
		});
	}

	/**
	 * Sends a GET to user_attention with the user's idx. On success the token is first refreshed
	 * from the response; only when the response's ret is 1 is the server message toasted and the
	 * button switched to the grey "已关注" state. Errors and other ret values leave the button
	 * clickable, so the user can try again.
	 */
	private void doAttention(String id) {
		final String url = "http://backend.example/api/user_attention?id=" + id;
		RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}
			@Override
			public void onSuccess(String content, String url, int what) {
				// The token is stored before ret is checked, so a new token is kept even when the
				// follow fails.
				NetUtils.updateTokenFromResponse(content);
				if (NetUtils.getRetFromResponse(content) == 1) {
					Toast.makeText(context, NetUtils.getMsgFromResponse(content), Toast.LENGTH_LONG).show();
					btn.setText("已关注");
					btn.setTextColor(context.getResources().getColor(R.color.text_color_light_black));
					btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_add_btn_grey));
					btn.setPadding(9, 9, 9, 9);
					btn.setClickable(false);
				}
			}
			@Override
			public void onError(String error, String url, int what) {
			}
		}, 1);
	}

	public View getView() {
		return layout;
	}
}
