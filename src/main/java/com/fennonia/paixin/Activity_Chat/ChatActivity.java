/*
 * Runs a one-to-one chat screen for the peer whose id arrives in the "userId" extra. It shows that
 * peer's SDK conversation in a MessageAdapter list. It sends text, pictures, GIF files and
 * location messages by adding them to the conversation and refreshing the list. A photo-swap flow
 * runs goSwap, then camera or gallery, then CropSquare, then publisPhoto, and mHandler finally
 * writes the upload URLs into swapMessage. That flow spans several activity results, so
 * swapMessage, swapCode and tempFileUrl carry its state between them. Receivers registered in
 * setView update ack and delivery flags and merge incoming swap messages; onDestroy unregisters
 * them.
 */
package com.fennonia.paixin.Activity_Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.PathUtil;
import com.fennonia.paixin.Activity.BaseActivity;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.Adapter.ExpressionAdapter;
import com.fennonia.paixin.Adapter.ExpressionPagerAdapter;
import com.fennonia.paixin.Adapter.FaceMenuAdapter;
import com.fennonia.paixin.Adapter.MessageAdapter;
import com.fennonia.paixin.Adapter.RemoteExpressionAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.Encapsulation.ExpandGridView;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.MD5Util;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SharedPerferenceUtil;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.ChildPagerView;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.EditPopupWindow;
import com.fennonia.paixin.model_view.GuidePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Runnable side of this class is the location timeout: selectLocationButton posts this to
 * handler, and run() fires 12 seconds later.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, Runnable {

	@SuppressWarnings("unused")
	private final int pagesize = 20;

	/**
	 * Root view that the edit and guide popups are anchored to.
	 */
	private View content;
	private ListView chatView;
	private LinearLayout extendContainerLayout;
	private LinearLayout extendfaceContainerLayout;
	private LinearLayout extendbtnContainerLayout;
	private LinearLayout inputContainerLayout;
	private View inputbarContainerLayout;
	private HorizontalScrollView faceMenuScroll;
	private View StoreView;
	private FaceMenuAdapter faceMenuAdapter;
	private ViewPager faceLayoutPager;

	private EMConversation conversation;
	private View sendBtn;
	private View swapBtn;
	private ImageView faceBtn;
	private ImageView snapBtn;
	private ImageView photoBtn;
	private ImageView locationBtn;
	private View keyBtn;
	private View storeBtn;
	private Button faceSendBtn;
	private EditText inputEText;
	private GridView faceGrid;

	private List<String> faceData;
	private List<String> folderList;
	private List<String> folderBannerList;

	/**
	 * These two flags gate history paging in ListScrollListener. Once haveMoreData turns false,
	 * scrolling to the top loads nothing more.
	 */
	private boolean isloading;
	private boolean haveMoreData = true;
	private ProgressBar progressBar;
	private MessageAdapter adapter;
	private InputMethodManager manager;

	private String toChatUsername;
	private int chatType;

	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCIMAGE = 19;
	public static final int TYPE_UPLOAD_PHOTO = 20;
	/**
	 * This has the same value, 20, as TYPE_UPLOAD_PHOTO. sendPictureByUri therefore routes both
	 * codes to swapPicture.
	 */
	public static final int REQUEST_CODE_SWAP_CAMERA = 20;
	/**
	 * In sendPictureByUri and as swapCode, this value selects swapRePicture, which replies to a
	 * swap the peer started.
	 */
	public static final int REQUEST_CODE_SWAP_CAMERA_RE = 2;
	/**
	 * Values from 110 to 115 are the what codes handled by mHandler. It also handles what 0, which
	 * opens the swap guide popup.
	 */
	public static final int IMAG_UPLOAD_SUCESS = 110;
	public static final int IMAG_UPLOAD_FAIL = 111;
	public static final int OP_RESEND = 112;
	public static final int OP_CLEAR = 113;
	public static final int OP_DELETE = 114;
	public static final int OP_COPY = 115;
	public static final int LOAD_TYPE_UPLOAD_PHOTO = 22;
	public static final int LOAD_TYPE_GET_USER = 21;
	public static final String MESSAGE_TYPE_SWAP_MSG = "[交换图片]";

	private String filePath;
	private File cameraFile;
	/**
	 * Set in setView and cleared in onDestroy, so it points to the live chat screen only while one
	 * exists.
	 */
	public static ChatActivity activityInstance = null;

	private NewMessageBroadcastReceiver receiver;
	private ClipboardManager clipboard;

	private PXApplication app;
	private UserDao dao;
	/**
	 * Tells analyzeResultEntity how to read the reply to the current loadData request.
	 */
	private int loadType;
	private String nick;
	/**
	 * Only tested for null. The Uri actually sent is read from app.captureUri.
	 */
	private String captureUri;
	/**
	 * Pending swap message. createTextMessage builds it, and setEMMessage completes it and adds it
	 * to the conversation once the upload reply arrives.
	 */
	private EMMessage swapMessage;
	/**
	 * Route for the cropped image in onActivityResult. onClick sets TYPE_UPLOAD_PHOTO to start a
	 * swap, and swap() sets REQUEST_CODE_SWAP_CAMERA_RE to answer one.
	 */
	private int swapCode;
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;

	public ChatActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to tempFileUrl while this activity may be recreated. Restoring the
		// path lets the ACTION_CAMERA result still find the photo.
		if (savedInstanceState != null) {
			tempFileUrl = savedInstanceState.getString("tempFileUrl", tempFileUrl);
		}
		setContentView(R.layout.activity_chat);
		Extras.setActionBarLayout(mContext, R.layout.global_header_bar_common);
		app = (PXApplication) getApplication();
		dao = new UserDao(mContext);
		toChatUsername = getIntent().getStringExtra("userId");
		nick = getIntent().getStringExtra("userNick");

		// The header title falls back in two steps: first the name stored in the local user table,
		// then the raw peer id.
		if (nick == null) {
			UserDataModel userDataModel = dao.getUserByPaiXinId(toChatUsername);
			if (null != userDataModel) {
				nick = userDataModel.name;
			}
			if (null == nick) {
				nick = toChatUsername;
			}
		}
		GlobalHeaderBar globalHeaderBar = new GlobalHeaderBar(mContext, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

					@Override
					public void center() {

					}

					@Override
					public void left() {
						// The cached peer data is dropped before leaving. onNewIntent does the
						// same when it switches peers.
						app.chatCacheOther = null;
						finish();
					}

					@Override
					public void right() {
						Intent intent = new Intent(mContext,
								PersonalPage.class);
						intent.putExtra("action", "chat");
						intent.putExtra("paixinID", toChatUsername);
						startActivity(intent);
					}
				});
		content = findViewById(R.id.content);

		globalHeaderBar.setValue(true, null, true, nick, true, "TA的资料", false,
				0);

		// The flag is cleared before the overlay is shown, so the first-chat guide appears only
		// once.
		if (SharedPerferenceUtil.isFirst(this, "first_chat")) {
			SharedPerferenceUtil.isNotFirst(this, "first_chat");
			findViewById(R.id.pop_layout).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.pop_layout).setOnClickListener(this);
		// initView must run first, because setView's touch listener and other code use the views
		// it finds.
		initView();
		setView();
		// The face panel is built 500 ms after creation on the main thread. The input bar button
		// listeners exist only after initFace has run.
		mHandler.postDelayed(runnable, 500);
		NetUtils.relogin(this);
	}

	/**
	 * Looks up every input-bar and panel view. editView is not declared in this class and is
	 * assigned here from the inherited field.
	 */
	private void initView() {
		networkView = findViewById(R.id.network_content);
		chatView = (ListView) findViewById(R.id.chat_list_view);
		progressBar = (ProgressBar) findViewById(R.id.chat_load_more_progress);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		inputContainerLayout = (LinearLayout) findViewById(R.id.chat_input_module);
		inputbarContainerLayout = findViewById(R.id.input_bar_bottom);

		swapBtn = inputbarContainerLayout.findViewById(R.id.input_btn_swap);

		faceBtn = (ImageView) inputbarContainerLayout
				.findViewById(R.id.input_btn_face);
		keyBtn = inputbarContainerLayout.findViewById(R.id.input_btn_keyboard);
		sendBtn = inputbarContainerLayout.findViewById(R.id.input_btn_send);
		inputEText = (EditText) inputbarContainerLayout
				.findViewById(R.id.intput_send_et);
		editView = inputEText;

		extendContainerLayout = (LinearLayout) inputContainerLayout
				.findViewById(R.id.input_bar_extend);
		extendfaceContainerLayout = (LinearLayout) extendContainerLayout
				.findViewById(R.id.input_bar_extend_face_container);
		faceSendBtn = (Button) extendfaceContainerLayout
				.findViewById(R.id.input_bar_extend_face_send);
		faceLayoutPager = (ViewPager) extendfaceContainerLayout
				.findViewById(R.id.input_bar_extend_face_vpager);
		extendbtnContainerLayout = (LinearLayout) extendContainerLayout
				.findViewById(R.id.input_bar_extend_btn_container);
		snapBtn = (ImageView) extendbtnContainerLayout
				.findViewById(R.id.input_bar_extend_btn_snap);
		photoBtn = (ImageView) extendbtnContainerLayout
				.findViewById(R.id.input_bar_extend_btn_photo);
		locationBtn = (ImageView) extendbtnContainerLayout
				.findViewById(R.id.input_bar_extend_btn_location);

		// An empty field shows the swap button; any text shows the send button instead. The face
		// panel's send button takes the matching active or normal colours.
		inputEText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					swapBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
					faceSendBtn.setBackgroundResource(R.color.btn_chating_bg);
					faceSendBtn.setTextColor(mContext.getResources().getColor(
							R.color.white));
				} else {
					swapBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
					faceSendBtn.setTextColor(mContext.getResources().getColor(
							R.color.btn_chating_send_tx_bg));
					faceSendBtn
							.setBackgroundResource(R.color.btn_chating_bg_normal);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Tapping the text field closes every extension panel and brings back the face button.
		inputEText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				faceBtn.setVisibility(View.VISIBLE);
				keyBtn.setVisibility(View.GONE);
				extendbtnContainerLayout.setVisibility(View.GONE);
				extendfaceContainerLayout.setVisibility(View.GONE);
				extendContainerLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Page 0 of the outer pager holds the default faces, spread over five inner pages. Each emote
	 * folder found under ".paixin" in public external storage adds one more page after it. The
	 * menu grid gets 60 dp per icon, so two folders give three icons, a 180 dp wide grid and three
	 * columns.
	 */
	private void initFace() {

		faceData = SmileUtils.getDefaultExpressionRes(100);
		ChildPagerView facePagerView = new ChildPagerView(this,
				new ExpressionPagerAdapter(getPagerChildViews()));

		List<View> pagers = new ArrayList<View>();
		pagers.add(facePagerView);
		String DOWNLOAD_FOLDER_NAME = "/.paixin";
		folderList = ImageUtils.getEmoteDirectoryFiles(Environment
				.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME)
				.getAbsolutePath());
		// With no folder list, folderBannerList stays null. The menu then holds only the default
		// icon and the pager only the default page.
		if (folderList != null) {
			folderBannerList = ImageUtils
					.getEmoteDirectoryFilesBanner(folderList);
			for (int i = 0; i < folderList.size(); i++) {
				ChildPagerView facePagerView1 = new ChildPagerView(this,
						new ExpressionPagerAdapter(getRemotePagerChildViews(
								folderList.get(i))));
				pagers.add(facePagerView1);
			}
		}
		faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));
		faceLayoutPager.setOnPageChangeListener(fatherPagerChangeListener);
		faceMenuScroll = (HorizontalScrollView) extendfaceContainerLayout
				.findViewById(R.id.input_bar_extend_face_menu_horscroll);
		storeBtn = extendfaceContainerLayout
				.findViewById(R.id.input_bar_extend_face_store);
		faceGrid = (GridView) extendfaceContainerLayout
				.findViewById(R.id.input_bar_extend_face_menu_grid);
		faceMenuScroll.setRight(-11);
		faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Extras.dip2px(this, 60f * getFaceMenuImages().size()),
				Extras.dip2px(this, 48f));
		faceGrid.setLayoutParams(param);
		faceMenuAdapter = new FaceMenuAdapter(this, 0);
		faceMenuAdapter.setImages(getFaceMenuImages());
		faceGrid.setAdapter(faceMenuAdapter);
		// One column per icon keeps every menu icon in a single row inside the horizontal scroll
		// view.
		faceGrid.setNumColumns(faceMenuAdapter.getCount());
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Menu position i opens pager page i; fatherPagerChangeListener keeps the two in
				// step the other way too.
				faceMenuAdapter.setCurrFocusId(i);
				faceMenuAdapter.notifyDataSetChanged();
				faceLayoutPager.setCurrentItem(i);
			}
		});
		// The input-bar buttons get their listeners only here, so they stay inert until the
		// delayed initFace has run.
		swapBtn.setOnClickListener(this);
		faceBtn.setOnClickListener(this);
		keyBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		findViewById(R.id.input_bar_extend_face_send).setOnClickListener(this);

	}

	/**
	 * Binds the screen to the peer's conversation and resets its unread count. It builds the list
	 * and registers three receivers, all at priority 5.
	 */
	private void setView() {
		activityInstance = this;
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard stays hidden on entry; it opens only through the keyboard button or a tap
		// on the text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnsetMsgCount();
		String headPath = null;
		// A peer missing from the local table is fetched from the server. The list is first built
		// with no avatar, then rebuilt in analyzeResultEntity once one arrives.
		UserDataModel user = dao.getUserByUserName(toChatUsername);
		if (user != null) {
			headPath = user.avatar;
		} else {
			loadType = LOAD_TYPE_GET_USER;
			loadData(
					0,
					"https://api.chat.example/api/user_v2?idx="
							+ NetUtils.getAesSearchContent(toChatUsername),
					null, false, "数据加载中");
		}
		initListView(headPath);
		// Jumps to the newest message. An empty list is skipped, because a selection of -1 has no
		// row.
		int count = chatView.getCount();
		if (count > 0) {
			chatView.setSelection(count - 1);
		}
		chatView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				extendContainerLayout.setVisibility(View.GONE);
				extendfaceContainerLayout.setVisibility(View.GONE);
				extendbtnContainerLayout.setVisibility(View.GONE);
				keyBtn.setVisibility(View.GONE);
				faceBtn.setVisibility(View.VISIBLE);
				return false;
			}
		});
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Each receiver calls abortBroadcast when it handles a broadcast, which keeps receivers of
		// lower priority from seeing it.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);

	}

	/**
	 * May run twice, from setView and again after the user fetch. Each call creates a new adapter
	 * and puts it on the list.
	 */
	private void initListView(String headPath) {
		adapter = new MessageAdapter(this, toChatUsername, nick, headPath, swapBtnCilstener);

		chatView.setAdapter(adapter);
		chatView.setSelection(chatView.getCount() - 1);
		chatView.setOnScrollListener(new ListScrollListener());
	}

	/**
	 * Marks the acked message as read by the peer. It aborts the broadcast and refreshes the list
	 * even when no such message is found.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Same pattern as ackMessageReceiver, but it sets the delivered flag.
	 */
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isDelivered = true;
				}
			}
			abortBroadcast();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Builds names by plain concatenation: x = 9 gives "de_09", and x = 12 gives "de_012".
	 */
	private List<String> getDefaultExpressionRes(int sum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= sum; x++) {
			String filename = "de_0" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Code 1 is handled by loadType and code -1 shows the server message as a toast; every other
	 * code is ignored.
	 */
	@Override
	protected void analyzeResultEntity(ResultEntity entity) {
		super.analyzeResultEntity(entity);
		if (entity.getCode() == 1) {
			switch (loadType) {
			case LOAD_TYPE_GET_USER:
				// Maps the JSON data onto UserDataModel through its class name. The URLs are then
				// prefixed and the record is saved, so later opens find the peer locally.
				UserDataModel user = (UserDataModel) Map2Entity
						.map2Entity("com.fennonia.paixin.model_data.UserDataModel",
								JsonUtils.jsonObject2Map(entity.getData()));
				user.addUrlPrefix();
				dao.addOrUpdate(user);
				if (null != user.avatar) {
					initListView(user.avatar);
				}
				break;
			// The upload reply is only logged here after the dialog is closed. Swap uploads are
			// finished in mHandler instead.
			case LOAD_TYPE_UPLOAD_PHOTO:
				dissProgressDialog();
				LogUtil.i(entity.getData());
				break;
			default:
				break;
			}
		} else if (entity.getCode() == -1) {
			showShortToast(entity.getMsg());
		}
	}

	/**
	 * Page i, counted from 1, takes faces (i-1)*20 through (i-1)*20+19 and adds a delete key as a
	 * 21st cell. Page 3 shows indices 40 to 59. Page 5 reaches index 99, so faceData needs at
	 * least 100 names or subList throws.
	 */
	private View getDefaultGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<String> list = new ArrayList<String>();
		List<String> list1 = faceData.subList((i - 1) * 20, (i - 1) * 20 + 20);
		list.addAll(list1);
		list.add("face_delete");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A face cell's name is read as a public static field of SmileUtils. The field's
				// String value is appended as the emoticon text; if no such field exists, the
				// exception is swallowed and nothing changes.
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "face_delete") {
						Class clz = Class
								.forName("com.fennonia.paixin.Util.SmileUtils");
						Field field = clz.getField(filename);
						inputEText.append(SmileUtils.getSmiledNoImageText(
								ChatActivity.this, (String) field.get(null)));
					} else {
						if (!TextUtils.isEmpty(inputEText.getText())) {

							// The delete key looks back from the cursor to the nearest "[". If the
							// text from there to the cursor is a known emoticon key, the whole
							// token is removed; otherwise only one character goes. For "ab[x]"
							// with the cursor at 5 and "[x]" a key, it deletes positions 2 to 5.
							int selectionStart = inputEText
									.getSelectionStart();
							if (selectionStart > 0) {
								String body = inputEText.getText().toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										inputEText.getEditableText().delete(i,
												selectionStart);
									else
										inputEText
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									inputEText.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});

		return view;
	}

	/**
	 * 默认表情的各页表格视图
	 * 
	 * @return
	 */
	private List<View> getPagerChildViews() {
		List<View> views = new ArrayList<View>();
		// Five pages of 20 faces each give the 100 default faces.
		for (int i = 1; i <= 5; i++) {
			View gv = this.getDefaultGridChildView(i);
			views.add(gv);
		}
		return views;
	}

	/**
	 * 获得下载表情的表格视图
	 * 
	 * @param list
	 * @return
	 */
	private View getRemoteGridChildView(List<String> list) {
		View view = View.inflate(this, R.layout.remote_expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view
				.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final RemoteExpressionAdapter expressionAdapter = new RemoteExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// Every "png" in the URI string becomes "gif", folder names included, so
				// "/e/a.png" is sent as "/e/a.gif".
				Uri fileuri = Uri.parse(expressionAdapter.getItem(i).replace(
						"png", "gif"));
				sendGifEmotes(fileuri);

			}
		});
		return view;
	}

	/**
	 * Pages hold up to 8 items each, with pages = ceil(n / 8). For 19 files that gives 3 pages:
	 * 0–7, 8–15 and 16–18. A folder with no files gives no pages.
	 */
	private List<View> getRemotePagerChildViews(String folderName) {
		List<String> list = ImageUtils.getEmoteDirectoryFilesUri(folderName);
		List<View> views = new ArrayList<View>();
		double exact = Math.ceil(list.size() / 8.0);
		int pages = (int) exact;

		for (int i = 1; i <= pages; i++) {
			List<String> list1;
			if (i == pages) {
				list1 = list.subList((i - 1) * 8, list.size());
			} else {

				list1 = list.subList((i - 1) * 8, (i - 1) * 8 + 8);
			}
			View gv = this.getRemoteGridChildView(list1);
			views.add(gv);
		}
		return views;
	}

	private ViewPager.OnPageChangeListener fatherPagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int i) {
			// Swiping the pager moves the menu highlight and scroll position to the matching icon.
			faceGrid.smoothScrollToPosition(i);
			faceMenuAdapter.setCurrFocusId(i);
			faceMenuAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

	/**
	 * initFace calls this twice, once to size the grid and once to fill the adapter, so every
	 * banner is decoded twice.
	 */
	private List<Bitmap> getFaceMenuImages() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.de_01);
		list.add(bmp);
		// Entry 0 is the default face page, and banner i becomes entry i + 1. Menu position i
		// selects pager page i; a banner that fails to decode is shown with the default icon, so
		// the two stay lined up.
		if ((folderBannerList != null) && (folderBannerList.size() > 0)) {
			for (int i = 0; i < folderBannerList.size(); i++) {
				bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.de_01);
				}
				list.add(bmp);
			}
		}
		return list;
	}

	private int getFaceMenuImagesCount() {

		return 6;
	}

	private void hideKeyboard() {
		// Hiding needs a focused view to take a window token from; with nothing focused the call
		// is skipped.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showKeyboard() {
		// Focusable-in-touch mode has to be set before requestFocus, or the field cannot take
		// focus and showSoftInput has nothing to open.
		inputEText.setFocusableInTouchMode(true);
		inputEText.requestFocus();
		manager.showSoftInput(inputEText, 0);
	}

	private void sendText(String content) {

		// Empty text is dropped. Otherwise the message is added, the list jumps to the bottom and
		// the field is cleared, which switches the bar back to the swap button.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(toChatUsername);
			conversation.addMessage(message);
			adapter.notifyDataSetChanged();
			chatView.setSelection(chatView.getCount() - 1);
			inputEText.setText("");
			// RESULT_OK tells the calling screen that something was sent from here.
			setResult(RESULT_OK);
		}
	}

	/**
	 * The file path becomes an image body on a new outgoing message. The adapter is set on the
	 * list again before the refresh.
	 */
	private void sendPicture(final String filePath) {
		String to = toChatUsername;
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setReceipt(to);

		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);

		conversation.addMessage(message);
		chatView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
		setResult(RESULT_OK);

	}

	/**
	 * A content Uri is resolved through the MediaStore DATA column. When the resolver returns no
	 * cursor, the Uri's path is used as a file. The type then picks the route: 2 goes to
	 * swapRePicture, 20 to swapPicture, and anything else, such as 19, to a plain picture message.
	 */
	private void sendPictureByUri(Uri uri, final int type) {

		String picturePath = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// With no row or no DATA column the path becomes null, and the "not found" toast below
			// ends the send.
			picturePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		} else {
			File file = new File(uri.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			picturePath = file.getAbsolutePath();
		}
		if (picturePath != null) {
			switch (type) {
			case REQUEST_CODE_SWAP_CAMERA_RE:
				swapRePicture(picturePath);
				break;
			case TYPE_UPLOAD_PHOTO:
				swapPicture(picturePath);
				break;
			default:
				sendPicture(picturePath);
				break;
			}

		}
	}

	/**
	 * Builds a location message from latitude, longitude and an address. onLocationChanged passes
	 * an empty address.
	 */
	private void sendLocationMsg(double lat, double lon, String locationAddress) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		LocationMessageBody locBody = new LocationMessageBody(locationAddress,
				lat, lon);
		message.addBody(locBody);
		message.setReceipt(toChatUsername);
		conversation.addMessage(message);
		chatView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
		setResult(RESULT_OK);
	}

	private void sendGifEmotes(Uri uri) {
		final String filePath = uri.getPath();
		File file = new File(filePath);
		// Files are sent only if they exist and are at most 10 × 1048576 = 10485760 bytes. Larger
		// or missing files are silently skipped.
		if (file != null && file.exists() && file.length() <= 10 * 1048576) {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
			message.setReceipt(toChatUsername);
			NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
			message.addBody(body);
			// The "type" = "gif" attribute marks this file message as a GIF emote.
			message.setAttribute("type", "gif");
			conversation.addMessage(message);
			chatView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			chatView.setSelection(chatView.getCount() - 1);
			setResult(RESULT_OK);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes this peer's temp folder and clears the static instance before unregistering.
		clearCache();
		activityInstance = null;
		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		// The ack receivers are unregistered in a separate try block, so a failure with the first
		// receiver cannot skip them. Inside this block, though, a throw on the ack receiver skips
		// the delivery one.
		try {
			unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
			unregisterReceiver(deliveryAckMessageReceiver);
			deliveryAckMessageReceiver = null;
		} catch (Exception e) {
		}

	}

	private void clearCache() {
		// The folder path is relative to public external storage and is named after the peer, so
		// only this chat's temp files go.
		String tempPath = ".paixin/temp/" + toChatUsername;
		File tempFolder = Environment.getExternalStoragePublicDirectory(tempPath);
		if (tempFolder.exists())
			FileUtils.deleteDirectory(tempPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages may change while the screen is paused, so the list is redrawn on return. The
		// adapter is null if resume comes before setView.
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any pending location request so updates do not keep coming while the screen is
		// hidden.
		stopLocation();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open extension panel first and leaves the screen only when none is
		// showing.
		if (extendContainerLayout.getVisibility() == View.VISIBLE) {
			extendContainerLayout.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String username = intent.getStringExtra("userId");
		// The same peer keeps this screen. Any other id, null included, finishes it and starts a
		// fresh chat screen with the new intent.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			app.chatCacheOther = null;
			finish();
			startActivity(intent);
		}
	}

	/**
	 * 换照条事件监听
	 */
	private MessageAdapter.OnSwapBtnCilstener swapBtnCilstener = new MessageAdapter.OnSwapBtnCilstener() {

		@Override
		public void swapBigImag(String localFullSizePath) {
			Intent intent = new Intent(mContext, ShowBigImage.class);
			intent.putExtra("remotepath", localFullSizePath);
			startActivity(intent);

		}

		@Override
		public void toOther() {
			Intent intent = new Intent(mContext, PersonalPage.class);
			intent.putExtra("action", "chat");
			intent.putExtra("paixinID", toChatUsername);
			startActivity(intent);
		}

		@Override
		public void toMine() {
			Intent intent = new Intent(mContext, PersonalPage.class);
			intent.putExtra("action", "me");
			startActivity(intent);
		}

		// The popup gets mHandler. Its OP_RESEND, OP_DELETE and OP_COPY cases read a "position"
		// int from the message data.
		@Override
		public void onLongClick(EMMessage message, int position,
				String username, boolean hasCopy) {
			EditPopupWindow editPopupWindow = new EditPopupWindow(
					ChatActivity.this, hasCopy, mHandler, position,
					username);
			editPopupWindow.showPopupWindow(content);
		}

		// Answers an incoming swap. The received message is marked "alldone" and its own id stored
		// as selfmid. A new swapMessage then takes its attributes through setSwapMessage. swapCode
		// is set so the cropped photo goes to swapRePicture.
		@Override
		public void swap(EMMessage message) {
			if (message != null) {
				message.setAttribute("step", "alldone");
				message.setAttribute("othermid",
						message.getStringAttribute("othermid", "@"));
				message.setAttribute("selfmid", message.getMsgId());
				// The trace is the MD5 of the own id, the peer id and the current time joined by
				// "_".
				String trace = MD5Util.string2MD5(app.userData.paixinID + "_"
						+ toChatUsername + "_" + System.currentTimeMillis());
				swapMessage = createTextMessage(trace);
				swapMessage = setSwapMessage(message, swapMessage);
				swapCode = REQUEST_CODE_SWAP_CAMERA_RE;
				goSwap();
			}
		}

		@Override
		public void swapTother(EMMessage message) {

			// MessageAdapter.swapMessage produces the message that swapMessageOp puts in place of
			// the old entries.
			EMMessage message0 = MessageAdapter.swapMessage(message);
			swapMessageOp(message0);
		}

		@Override
		public void swapReTother(EMMessage message) {
			swapMessageReOp(message);
		}

	};

	/**
	 * Created on the main thread, so callbacks from publisPhoto land here on the UI thread.
	 * msg.obj is cast to ResultEntity for every message, though only the upload cases use it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			ResultEntity entity = (ResultEntity) msg.obj;
			switch (msg.what) {
			case IMAG_UPLOAD_SUCESS:
				dissProgressDialog();
				if (entity.getCode() == 1) {
					Map<String, Object> map = JsonUtils
							.jsonObject2Map(entity.getData());
					LogUtil.i(entity.getData());
					// The reply's "image" and "thumbnail" become selfurl and selfurl2.
					// String.valueOf turns a missing key into "null".
					setEMMessage(swapMessage, String.valueOf(map.get("image")), String.valueOf(map.get("thumbnail")));
				} else if (entity.getCode() == -1)
					showShortToast(entity.getMsg());

				break;
			case IMAG_UPLOAD_FAIL:
				dissProgressDialog();
				showShortToast("上传照片失败！");
				break;
			case OP_RESEND:
				bundle = msg.getData();
				EMMessage reMsg = adapter.getItem(bundle.getInt("position", -1));
				// Setting the status back to CREATE lets the adapter treat the message as new when
				// it redraws.
				reMsg.status = EMMessage.Status.CREATE;
				adapter.notifyDataSetChanged();
				chatView.setSelection(bundle.getInt("position", -1));
				break;
			case OP_CLEAR:
				EMChatManager.getInstance().clearConversation(toChatUsername);
				adapter.notifyDataSetChanged();
				break;
			case OP_DELETE:
				bundle = msg.getData();
				EMMessage deleteMsg = adapter.getItem(bundle.getInt("position",
						-1));
				conversation.removeMessage(deleteMsg.getMsgId());
				adapter.notifyDataSetChanged();
				// After a delete, the list selects the row just above the removed position.
				chatView.setSelection(bundle.getInt("position",
						adapter.getCount()) - 1);
				break;
			case OP_COPY:
				bundle = msg.getData();
				EMMessage copyMsg = adapter.getItem(bundle.getInt("position",
						-1));
				// Copying assumes a text body; the popup passes hasCopy through to decide when
				// copy is offered.
				clipboard.setText(((TextMessageBody) copyMsg.getBody())
						.getMessage());
				break;
			case 0:
				GuidePopupWindow popWindow = new GuidePopupWindow(mContext,
						R.layout.gui_in_swap);
				popWindow.showPopupWindow(content);
				break;
			}
		}
	};

	/**
	 * Builds the face panel once on the main thread. removeCallbacks clears any further pending
	 * run of this runnable.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			initFace();
			mHandler.removeCallbacks(this);
		}
	};

	/**
	 * A "news" message comes with its texts in Base64: they are decoded and the message is saved
	 * back to the store, so its card shows text. Homepage does the same while no chat is open.
	 */
	public static void decodeNews(EMMessage message) {
		LogUtil.i(message.getStringAttribute("news", "@"));
		message.setAttribute("news", JsonUtils
				.buildJsonWithBase64ToString(message
						.getStringAttribute("news", "news")));
		EMChatManager.getInstance().importMessage(message, false);
		EMChatManager.getInstance().updateMessageBody(message);
	}

	/**
	 * Looks the message up by id. It merges swap messages and decodes news, even for messages from
	 * other peers. It refreshes the list and aborts the broadcast only for messages from the
	 * current peer, so others pass on to lower-priority receivers.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			String type = message.getStringAttribute("type", "@");
			if ("swap".equals(type))
				swapMessageAccep(message);
			else if ("news".equals(type)) {
				decodeNews(message);
			}

			if (username.equals(toChatUsername)) {
				adapter.notifyDataSetChanged();
				abortBroadcast();
			}

		}
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Paging starts only when the scroll stops with the first row visible, and only if
				// more data may exist.
				if (view.getFirstVisiblePosition() == 0 && !isloading
						&& haveMoreData) {
					progressBar.setVisibility(View.VISIBLE);
					List<EMMessage> messages;
					try {
						// Loads up to pagesize messages older than the first one shown. If that
						// throws, the bar is hidden and haveMoreData stays true, so a later scroll
						// tries again.
						messages = conversation.loadMoreMsgFromDB(adapter
								.getItem(0).getMsgId(), pagesize);
					} catch (Exception e1) {
						progressBar.setVisibility(View.GONE);
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					if (messages.size() != 0) {
						adapter.notifyDataSetChanged();
						// Selecting row size - 1 keeps the old first message in view right below
						// the new page. A page of 20 may have more behind it; a page of 7 marks
						// the end.
						chatView.setSelection(messages.size() - 1);
						if (messages.size() != pagesize)
							haveMoreData = false;
					} else {
						haveMoreData = false;
					}
					progressBar.setVisibility(View.GONE);
					isloading = false;

				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path for the restore in onCreate.
		outState.putString("tempFileUrl", tempFileUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCIMAGE) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null)
						sendPictureByUri(selectedImage, REQUEST_CODE_LOCIMAGE);
				}
			} else if (requestCode == REQUEST_CODE_SWAP_CAMERA) { // 发送照片用于交换
				if (data != null) {
					// The extra only shows that a capture happened; the picture itself is read
					// from app.captureUri.
					captureUri = data.getStringExtra("captureUri");
					if (captureUri != null) {
						Uri selectedImage = app.captureUri;
						if (selectedImage != null)
							sendPictureByUri(selectedImage,
									REQUEST_CODE_SWAP_CAMERA);
					}
				}
			} else if (requestCode == REQUEST_CODE_SWAP_CAMERA_RE) { // 发送照片用于回应交换
				if (data != null) {
					captureUri = data.getStringExtra("captureUri");
					if (captureUri != null) {
						Uri selectedImage = app.captureUri;
						if (selectedImage != null)
							sendPictureByUri(selectedImage,
									REQUEST_CODE_SWAP_CAMERA_RE);

					}
				}
			} else if (requestCode == ACTION_GALLERY && resultCode == RESULT_OK) {

				// Gallery picks for a swap go straight to cropping.
				beginCrop(data.getData());
			} else if (requestCode == ACTION_CAMERA && resultCode == RESULT_OK) {

				try {
					// The camera wrote to tempFileUrl. It is put into MediaStore so that cropping
					// gets a content Uri; a null result skips the crop.
					String inserted = MediaStore.Images.Media.insertImage(
							getContentResolver(), tempFileUrl, null, null);
					if (inserted != null) {
						beginCrop(Uri.parse(inserted));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} else if (requestCode == CropSquare.INTENT_CODE && resultCode == RESULT_OK) {
				// The cropped file gets a MediaStore entry, and its Uri then follows swapCode: 20
				// goes to swapPicture and 2 to swapRePicture.
				app.capturetime = System.currentTimeMillis();
				filePath = data.getStringExtra("filePath");
				Log.e("filePath", filePath);
				Uri selectedImage = null;
				try {
					selectedImage = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(), filePath, null,
									null));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (selectedImage != null) {
					sendPictureByUri(selectedImage, swapCode);
				}
			}
		}
	}

	/**
	 * The source bitmap reaches CropSquare through app.galleryBitmap, not through the intent. An
	 * IOException while reading it means the cropper is not started.
	 */
	private void beginCrop(Uri source) {
		try {

			Intent intent = new Intent(getActivity(), CropSquare.class);
			app.galleryBitmap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), source);
			startActivityForResult(intent, CropSquare.INTENT_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void goSwap() {
		// The theme is set before the sheet is built so that it takes this style.
		setTheme(R.style.ActionSheetStyleChaos);
		ActionSheet
				.createBuilder(getActivity(), getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setHeaderTitle("换照")
				.setCancelableOnTouchOutside(true)
				.setListener(
						new com.fennonia.paixin.ViewElems.ActionSheet.ActionSheetListener() {
							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {
							}

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {

								// Index 0 takes a photo into a fresh "capture.jpg" in the external
								// cache and keeps its path in tempFileUrl for the result. Index 1
								// opens the gallery.
								if (index == 0) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									try {
										tempFileUrl = getExternalCacheDir()
												.getAbsolutePath()
												+ "/capture.jpg";
										File theFile = new File(tempFileUrl);
										if (theFile.exists()) {
											theFile.delete();
										}
										theFile.createNewFile();
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(theFile));
										startActivityForResult(intent,
												ACTION_CAMERA);

									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (1 == index) {

									Intent intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intent,
											ACTION_GALLERY);

								}

							}
						}).show();

	}

	/**
	 * Returns the activity itself as the context for intents and the action sheet.
	 */
	private Context getActivity() {
		return this;
	}

	/**
	 * Answers a reply to our own swap. The message named by othermid gets the incoming attributes
	 * with self and other exchanged. Both old entries are removed and the merged one is added and
	 * imported. If othermid is "@" or not found, the list is only refreshed.
	 */
	private void swapMessageReOp(EMMessage message) {
		EMMessage msg = null;
		String othermid = message.getStringAttribute("othermid", "@");
		if (!"@".equals(othermid))
			msg = conversation.getMessage(othermid);
		if (msg != null) {
			msg = setSwapReMessage(message, msg);
			conversation.removeMessage(message.getMsgId());
			conversation.removeMessage(othermid);
			conversation.addMessage(msg);
			EMChatManager.getInstance().importMessage(msg, false);
		}
		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
	}

	private void swapMessageOp(EMMessage message) {

		// Marks the stored copy delivered, then replaces it and the selfmid message with the given
		// one.
		EMMessage msg = conversation.getMessage(message.getMsgId());
		if (msg != null)
			msg.isDelivered = true;
		conversation.removeMessage(message.getMsgId());
		String msgId = message.getStringAttribute("selfmid", "@");
		if (!"@".equals(msgId)) {
			conversation.removeMessage(msgId);
		}
		conversation.addMessage(message);
		EMChatManager.getInstance().importMessage(message, false);
		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
	}

	private void swapMessageAccep(EMMessage message) {
		// For an incoming swap whose selfmid names a local message, that message takes the
		// incoming attributes. Both entries are removed, and the merged message is imported and
		// added again.
		EMMessage msg0 = conversation.getMessage(message.getMsgId());
		if (msg0 != null)
			msg0.isDelivered = true;
		String selfmid = message.getStringAttribute("selfmid", "@");

		if (!"@".equals(selfmid)) {
			EMMessage msg1 = conversation.getMessage(selfmid);
			if (msg1 != null) {
				msg1 = setSwapMessage(message, msg1);

				conversation.removeMessage(selfmid);
				conversation.removeMessage(message.getMsgId());
				EMChatManager.getInstance().importMessage(msg1, false);
				conversation.addMessage(msg1);
			}
		}

		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
	}

	/**
	 * Builds the swap text message. "@" marks every id or URL that is not known yet, and "step"
	 * starts at "onedone". It also stores the message in the swapMessage field before returning
	 * it.
	 */
	private EMMessage createTextMessage(String trace) {
		swapMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody("[交换照片]");
		swapMessage.addBody(txtBody);
		swapMessage.setReceipt(toChatUsername);
		swapMessage.setAttribute("type", "swap");
		swapMessage.setAttribute("trace", trace);
		swapMessage.setAttribute("selfid", app.userData.paixinID);
		swapMessage.setAttribute("otherid", toChatUsername);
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
	 * Copies the ids, message ids, step and URLs unchanged. The step defaults to "onedone", and
	 * "version" and "trace" are not copied.
	 */
	private EMMessage setSwapMessage(EMMessage message, EMMessage message0) {

		String selfurl = message.getStringAttribute("selfurl", "@");
		String selfurl2 = message.getStringAttribute("selfurl2", "@");

		String otherurl = message.getStringAttribute("otherurl", "@");
		String otherurl2 = message.getStringAttribute("otherurl2", "@");

		String otherid = message.getStringAttribute("otherid", "@");
		String selfid = message.getStringAttribute("selfid", "@");

		String othermid = message.getStringAttribute("othermid", "@");
		String selfmid = message.getStringAttribute("selfmid", "@");

		message0.setAttribute("selfid", selfid);
		message0.setAttribute("otherid", otherid);
		message0.setAttribute("selfmid", selfmid);
		message0.setAttribute("othermid", othermid);

		message0.setAttribute("step",
				message.getStringAttribute("step", "onedone"));
		message0.setAttribute("type", "swap");

		message0.setAttribute("selfurl", selfurl);
		message0.setAttribute("selfurl2", selfurl2);

		message0.setAttribute("otherurl", otherurl);
		message0.setAttribute("otherurl2", otherurl2);

		return message0;
	}

	/**
	 * Mirrors the attributes from the peer's side: self and other pairs change places. A selfid A
	 * and otherid B become selfid B and otherid A; the URLs likewise.
	 */
	private EMMessage setSwapReMessage(EMMessage message, EMMessage message0) {
		String selfurl = message.getStringAttribute("selfurl", "@");
		String selfurl2 = message.getStringAttribute("selfurl2", "@");

		String otherurl = message.getStringAttribute("otherurl", "@");
		String otherurl2 = message.getStringAttribute("otherurl2", "@");

		String otherid = message.getStringAttribute("otherid", "@");
		String selfid = message.getStringAttribute("selfid", "@");

		String othermid = message.getStringAttribute("othermid", "@");
		String selfmid = message.getStringAttribute("selfmid", "@");

		message0.setAttribute("selfid", otherid);
		message0.setAttribute("otherid", selfid);
		message0.setAttribute("selfmid", othermid);
		message0.setAttribute("othermid", selfmid);

		message0.setAttribute("step",
				message.getStringAttribute("step", "onedone"));
		message0.setAttribute("type", "swap");

		message0.setAttribute("selfurl", otherurl);
		message0.setAttribute("selfurl2", otherurl2);

		message0.setAttribute("otherurl", selfurl);
		message0.setAttribute("otherurl2", selfurl2);

		return message0;
	}

	/******************* 交换图片代码 ************************/

	private static final int ACTION_GALLERY = 1;
	private static final int ACTION_CAMERA = 0;
	/**
	 * Default capture path. goSwap replaces it with a file in the external cache before launching
	 * the camera.
	 */
	private String tempFileUrl = "/mnt/sdcard/temp.jpg";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_btn_face:
			extendContainerLayout.setVisibility(View.VISIBLE);
			faceBtn.setVisibility(View.GONE);
			keyBtn.setVisibility(View.VISIBLE);
			extendbtnContainerLayout.setVisibility(View.GONE);
			extendfaceContainerLayout.setVisibility(View.VISIBLE);
			this.hideKeyboard();
			break;
		case R.id.input_btn_keyboard:
			faceBtn.setVisibility(View.VISIBLE);
			keyBtn.setVisibility(View.GONE);
			extendbtnContainerLayout.setVisibility(View.GONE);
			extendfaceContainerLayout.setVisibility(View.GONE);
			extendContainerLayout.setVisibility(View.GONE);
			this.showKeyboard();
			break;
		case R.id.input_btn_send:
		case R.id.input_bar_extend_face_send:
			// The value 8 is View.GONE. When the face button is hidden because the face panel is
			// open, the panel's send button returns to its normal colour before sending.
			if (8 == faceBtn.getVisibility())
				faceSendBtn.setBackgroundResource(R.color.btn_chating_bg_normal);
			this.onEnter();
			break;
		case R.id.input_btn_swap:
			// A tap on the swap button starts a new swap, so the cropped photo will go to
			// swapPicture.
			swapCode = TYPE_UPLOAD_PHOTO;
			goSwap();
			break;
		case R.id.input_bar_extend_face_store:
			startActivity(new Intent(this, StickerList.class));
			break;
		case R.id.input_bar_extend_btn_snap:
			this.selectSnapButton();
			break;
		case R.id.input_bar_extend_btn_photo:
			this.selectPhotoButton();
			break;
		case R.id.input_bar_extend_btn_location:
			this.selectLocationButton();
			break;
		case R.id.pop_layout:
			findViewById(R.id.pop_layout).setVisibility(View.GONE);
			break;
		}
	}

	private void selectSnapButton() {
		if (!Extras.isExitsSdcard()) {
			Toast.makeText(this, "SD卡不存在，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		// The file name joins the own id and the current milliseconds. mkdirs makes sure its
		// folder exists before the camera writes there.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				PXApplication.getInstance().userData.paixinID
						+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	private void selectPhotoButton() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCIMAGE);
	}

	private void selectLocationButton() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates every 2000 ms or 10 m, and sets a 12-second timeout.
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);
		handler.postDelayed(this, 12000);

	}

	public void run() {
		// Timeout check: without a fix by now, the user gets a toast and the request is stopped.
		if (aMapLocation == null) {
			Toast.makeText(this, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
			stopLocation();
		}

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The first fix is stored, sent as a location message with an empty address, and ends the
		// request.
		this.aMapLocation = location;
		Double geoLat = location.getLatitude();
		Double geoLng = location.getLongitude();
		String address = "";
		sendLocationMsg(geoLat, geoLng, address);
		stopLocation();

	}

	/**
	 * Kept apart from mHandler; it only carries the location timeout.
	 */
	private Handler handler = new Handler();

	/**
	 * Safe to call repeatedly: with no active manager it only clears the field.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * Platform location callbacks are no-ops; only the AMapLocation callback is used.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Starts a new swap: a fresh swapMessage plus an upload of the photo under a new trace.
	 */
	private void swapPicture(String filePath) {
		String trace = MD5Util.string2MD5(app.userData.paixinID + "_"
				+ toChatUsername + "_" + System.currentTimeMillis());
		swapMessage = createTextMessage(trace);
		publisPhoto(swapMessage, filePath, toChatUsername, trace);
	}

	/**
	 * Reuses the swapMessage that swap() prepared. The trace sent with the upload is computed
	 * afresh here, apart from the one stored in the message.
	 */
	private void swapRePicture(String filePath) {

		String trace = MD5Util.string2MD5(app.userData.paixinID + "_"
				+ toChatUsername + "_" + System.currentTimeMillis());
		publisPhoto(swapMessage, filePath, toChatUsername, trace);
	}

	/**
	 * Writes the upload URLs into the pending swap, marks it outgoing with status CREATE, and adds
	 * it to the conversation. The parameter hides the field of the same name.
	 */
	private void setEMMessage(EMMessage swapMessage, String selfurl, String selfurl2) {
		swapMessage.setAttribute("step",
				swapMessage.getStringAttribute("step", "onedone"));
		swapMessage.setAttribute("version",
				swapMessage.getStringAttribute("version", "@"));
		swapMessage.setAttribute("type", "swap");
		swapMessage.setAttribute("selfurl", selfurl);
		swapMessage.setAttribute("selfurl2", selfurl2);

		swapMessage.direct = EMMessage.Direct.SEND;
		swapMessage.status = EMMessage.Status.CREATE;
		conversation.addMessage(swapMessage);
		adapter.notifyDataSetChanged();
		chatView.setSelection(chatView.getCount() - 1);
		setResult(RESULT_OK);
	}

	@Override
	protected void onEnter() {
		String s = inputEText.getText().toString();
		sendText(s);
	}

	/**
	 * Posts the photo and the swap fields as one multipart request under a progress dialog. A
	 * parsed reply goes to mHandler as IMAG_UPLOAD_SUCESS whatever its code, and a network error
	 * as IMAG_UPLOAD_FAIL.
	 */
	public void publisPhoto(final EMMessage message, String filePath,
			String otherid, String trace) {
		this.showProgressDialog("", "消息发送中...");
		RequestMap params = new RequestMap();
		File file = new File(filePath);
		params.put("userfile", file);
		params.put("trace", trace);
		params.put("step", "upload");
		params.put("selfid", app.userData.paixinID);
		params.put("otherid", otherid);
		// self_prev_msgid sends the id of the swap message this upload belongs to.
		params.put("self_prev_msgid", message.getMsgId());
		RequestManager.getInstance().postFile(
				"https://api.chat.example/api/photo_exchange_v3", params,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						Log.e("TAG PUBLISH PHOTO", response);
						NetUtils.updateTokenFromResponse(response);
						ResultEntity entity = new ResultEntity();
						entity.setCode(NetUtils.getRetFromResponse(response));
						entity.setData(NetUtils.getDataFromResponse(response));
						entity.setMsg(NetUtils.getMsgFromResponse(response));
						android.os.Message msg = new android.os.Message();
						msg.what = IMAG_UPLOAD_SUCESS;
						msg.obj = entity;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						android.os.Message msg = new android.os.Message();
						msg.what = IMAG_UPLOAD_FAIL;
						mHandler.sendMessage(msg);
					}
				}, 3);
	}
}
