/*
 * Shows the user's chat conversations as a swipe-to-delete list with the newest last message
 * first, and opens a chat when a row is tapped. loadAllChatContactModels reads conversations from
 * the chat SDK and looks up each peer's stored profile through UserDao. When a profile is missing
 * it requests it, and analyzeResultEntity stores the answer and rebuilds the list. The list is
 * shared by the adapter, the delete handler and the image-update callback, so each change is made
 * to it before the adapter is notified. onResume calls refresh, so the list is rebuilt every time
 * the screen returns.
 */
package com.fennonia.paixin.Activity_Chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.fennonia.paixin.Activity.BaseActivity;
import com.fennonia.paixin.Activity.ConstantActivity;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.NearPerActivity;
import com.fennonia.paixin.Activity.Nearby;
import com.fennonia.paixin.Adapter.ChatHistoryAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ImageUpdatInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SharedPerferenceUtil;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.ChatContactModel;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.GuidePopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChatHistory extends BaseActivity{

	/**
	 * Rows behind the adapter. Every ChatHistoryAdapter built here gets this same instance, so
	 * clearing or editing it changes what the list shows once the adapter is notified.
	 */
	private List<ChatContactModel> list;
	private ChatHistoryAdapter adapter;
	private GlobalHeaderBar globalHeaderBar;
	private View no_his;
	
	private boolean hidden;
	private SwipeMenuListView listView;
	private RelativeLayout errorItem;
	private TextView errorText;
	private View content;
	private UserDao dao = null;
	private PXApplication app;
	/**
	 * Peers whose profile has been requested during this activity's life, so a stored profile
	 * lacking an avatar or name is not requested again on each rebuild. A peer with no stored row
	 * is requested whether or not it is listed here.
	 */
	private List<String> requestedIds = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_history);
		networkView = findViewById(R.id.network_content);
		globalHeaderBar = new GlobalHeaderBar(ChatHistory.this,new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void right() {
				Intent  intent = new Intent(mContext, ConstantActivity.class);
				startActivity(intent);
			}

			@Override
			public void left() {
				// People nearby: the intro the first time, afterwards the list itself.
				startActivity(new Intent(mContext, SharedPerferenceUtil.isFirst(mContext, SharedPerferenceUtil.SYS_XML_KEY.FIRST_NEAR)
						? NearPerActivity.class : Nearby.class));
			}

			@Override
			public void center() {
				
			}
		});
		globalHeaderBar.setValue(true, "附近", true, "消息", true, "通讯录", false, 0);
		dao = new UserDao(mContext);
		list = new ArrayList<ChatContactModel>();
		app = PXApplication.getInstance();
		// The guide overlay is shown only while isFirst reports first use for this key; isNotFirst
		// is called right away so later visits skip it.
		if(SharedPerferenceUtil.isFirst(ChatHistory.this, "first_chat_his")){
			SharedPerferenceUtil.isNotFirst(ChatHistory.this, "first_chat_his");
			findViewById(R.id.pop_layout).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				findViewById(R.id.pop_layout).setVisibility(View.GONE);
			}
		});
		// Runs after list, dao and app are set, because loading the conversations reads all three.
		initViews();
	}
	
	private void initViews() {
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		
		no_his = findViewById(R.id.no_his);
		listView = (SwipeMenuListView) findViewById(R.id.conversation_history_list);
		// The adapter must exist before loadAllChatContactModels, which may call
		// adapter.notifyDataSetChanged; list is still empty here.
		adapter = new ChatHistoryAdapter(ChatHistory.this, list,imageUpdatInterface);
		loadAllChatContactModels();
		listView.setAdapter(adapter);
		// 点击item进入聊天
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ChatContactModel model = adapter.getItem(position);
				EMConversation conversation = model.getConversation();
                String username = conversation.getUserName();
                // A conversation whose peer is the signed-in user gets a toast instead of a chat
                // screen.
                if (username.equals(PXApplication.getInstance().userData.paixinID))
                    Toast.makeText(ChatHistory.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
                else {
                	Intent intent = new Intent(ChatHistory.this, ChatActivity.class);
					intent.putExtra("userId", username);
					intent.putExtra("userNick", model.getNick());
					startActivity(intent);
                }
			}
		});
		// Builds a single red delete item 108 dp wide; it is index 0 in the menu click handler
		// below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(
						0xFF, 0x00, 0x00)));
				// set item width
				openItem.setWidth(ImageUtils.dp2px(108));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(16);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {	
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Reads the shared list directly, which holds the same rows the adapter shows.
					ChatContactModel model = list.get(position);
			        if (model != null) {
			            EMConversation cov = model.getConversation();
			            if (cov != null) {
			                String username = cov.getUserName();
			                if (username != null) {
			                    // The conversation is deleted in the SDK by peer name and the row
			                    // is removed locally instead of rebuilding, so rows after it move
			                    // up one position.
			                    EMChatManager.getInstance().deleteConversation(username);
			                    list.remove(position);
			                    setNewView();
			                    ((Homepage)getParent()).updateUnreadLabel();
			                    adapter.notifyDataSetChanged();
			                }
			            }
			        }
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		hidden = false;
	}

	/**
	 * Rebuilds the list from scratch. If any peer is not stored, or lacks a stored avatar or name
	 * and has not been requested yet, one profile request is sent and the loop stops, so later
	 * conversations stay out of the list until
	 * analyzeResultEntity stores that profile and calls this method again. Each missing profile
	 * costs one request and one rebuild.
	 */
	private void loadAllChatContactModels() {
		list.clear();
		// Stops at the first peer that needs a profile request. If there are 3 conversations and
		// the second peer has no stored row, the list ends with 1 row until the reply triggers
		// another pass.
		for (EMConversation conversation : loadConversationsWithRecentChat()) {
			ChatContactModel model = new ChatContactModel();
			model.setConversation(conversation);
			// The peer is the sender of the last message, unless the sender is null or the user,
			// in which case it is the recipient. A last message from the user to "u2" gives "u2".
			EMMessage em = conversation.getLastMessage();
			String username = em.getFrom();
			if (username == null || username.equals(app.userData.paixinID)) {
				username = em.getTo();
			}
			UserDataModel user = dao.getUserByPaiXinId(username);
			if (user == null || ((user.avatar == null || user.name == null) && !requestedIds.contains(username))) {
				requestedIds.add(username);
				// The peer id goes through NetUtils.getAesSearchContent before it is placed in the
				// query string.
				loadData(0, "http://px.example/api/user_v2"
						+ "?idx=" + NetUtils.getAesSearchContent(username), null, false, "数据加载中");
				break;
			}
			// A null avatar or name can get here only when that peer was already requested; the
			// avatar then becomes an empty string while the nick stays null.
			model.setAvatar(user.avatar == null ? "" : user.avatar);
			model.setNick(user.name);
			list.add(model);
			// Notifies only once every conversation has a row, that is, on the last pass of a loop
			// that never broke. With 3 conversations this happens when the third row is added.
			if (loadConversationsWithRecentChat().size() == list.size()) {
				adapter.notifyDataSetChanged();
			}
		}
		// Runs even when the loop stopped early, so the empty-history view matches however many
		// rows were built.
		setNewView();
	}
	
	@Override
	protected void analyzeResultEntity(ResultEntity entity) {
		super.analyzeResultEntity(entity);
		 // Code 1 carries a profile, which is mapped by class name into a UserDataModel, saved and
		 // followed by a rebuild. Code -1 shows the server message; other codes are ignored.
		 if (entity.getCode() == 1) {
			UserDataModel user = (UserDataModel) Map2Entity.map2Entity("com.fennonia.paixin.model_data.UserDataModel",
					JsonUtils.jsonObject2Map(entity.getData()));
			user.addUrlPrefix();
			dao.addOrUpdate(user);
			// The peer now has a stored row, so the next pass gets past it and moves on to the
			// next missing profile, if there is one.
			loadAllChatContactModels();
		} else if (entity.getCode() == -1) {
			showShortToast(entity.getMsg());
		}
	}
	
	private List<EMConversation> loadConversationsWithRecentChat() {
		// Conversations with no messages are left out; the rest are later read through
		// getLastMessage by the sort and by loadAllChatContactModels.
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				conversationList.add(conversation);
			}
		}
		sortConversationByLastChatTime(conversationList);
		return conversationList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Sorts newest first. With last-message times 100 and 200, compare(con100, con200) returns
		// 1, so 200 comes first. Equal times return 0, and because Collections.sort is stable
		// those keep their order.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage
						.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	
	/**
	 * Rebuilds the rows, then attaches a new adapter over the same list.
	 */
	public void refresh() {
		loadAllChatContactModels();
		adapter = new ChatHistoryAdapter(ChatHistory.this, list,imageUpdatInterface);
		setNewView();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
	
	/**
	 * what 0 shows the gui_in_add guide popup anchored on content; other values do nothing.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				GuidePopupWindow popWindow = new GuidePopupWindow(mContext,R.layout.gui_in_add);
				popWindow.showPopupWindow(content);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();	
		if (hidden) {
			hidden = true;
		}
		// Every resume rebuilds the rows and may send one profile request.
		refresh();
	}
	
	/**
	 * Removes the row at position and puts it back at the same place, so list order and size stay
	 * the same while the adapter redraws it.
	 */
	private ImageUpdatInterface imageUpdatInterface = new ImageUpdatInterface() {
		@Override
		public void uiUpdate(int position) {
			ChatContactModel chatUser = list.get(position);
			list.remove(position);
			list.add(position, chatUser);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The empty-history view is visible exactly when list has no rows.
	 */
	private void setNewView() {
		if (list.size() == 0) {
			no_his.setVisibility(View.VISIBLE);
		} else {
			no_his.setVisibility(View.GONE);
		}
	}
}
