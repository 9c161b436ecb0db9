/*
 * Shows one photo post with its author, text, photo grid, likers and comments, with actions to
 * like, share, report, delete and comment. init either loads the post from the server or takes the
 * copy the app holds, and only then does findViewsAndSetListeners bind views and fill each
 * section. The loading dialog it opens closes when the first comment page answers or the load
 * fails. commitComment reads the reply target set by comment taps and the sticker tag set by
 * sticker taps, then appends the new comment locally. PullToRefreshTask shares the page counter
 * and the adapter's list with the first load.
 */
package com.fennonia.paixin.Activity_Photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.ImageBrowser;
import com.fennonia.paixin.Activity.PhotoLikers;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.Adapter.ExpressionAdapter;
import com.fennonia.paixin.Adapter.ExpressionPagerAdapter;
import com.fennonia.paixin.Adapter.FaceMenuAdapter;
import com.fennonia.paixin.Adapter.PhotoCommentAdapter;
import com.fennonia.paixin.Adapter.RemoteExpressionAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.ExpandGridView;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.Util.UmengShare;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ListViewForScrollView;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.ChildPagerView;
import com.fennonia.paixin.model_data.PhotoComment;
import com.fennonia.paixin.model_data.PhotoDataUniversal;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * getActivity returns the activity itself, and that is the Context used for every view, intent,
 * toast and request callback below.
 */
public class PhotoDetail extends ActionBarActivity implements ActivityMethods {

	private PXApplication app = PXApplication.getInstance();
	private ImageView avatar;
	private TextView username, time, content, contentMore;
	private TextView distance, age;
	private ImageView gender;
	/**
	 * The six photo slots taken from the layout, filled in row-major order by setPhotosFixed.
	 */
	private ImageView[] photos;
	private LinearLayout genderAndAgeLayout;
	private LinearLayout photoContainer, likerAvatarLayout;
	private TextView likeText, avatarShowNumTextView;
	private LinearLayout likeOrNot, commentBtn;
	private ImageView likeOrNotLogo, moreBtn;
	/**
	 * The post being shown. It is set before findViewsAndSetListeners runs, from
	 * app.storedPhotoData or from the server reply, and every set* method and commitComment read
	 * it.
	 */
	private PhotoDataUniversal itemData;
	private LinearLayout.LayoutParams likerAvatarLayoutParams, commenterAvatarLayoutParams;
	private GlobalHeaderBar globalHeaderBar;

	/**
	 * These sizes are design widths scaled to the screen by LayoutResizer.
	 */
	private int mainAvatarSize = LayoutResizer.getRealWidth(64);
	private int likerAvatarSize = LayoutResizer.getRealWidth(60);
	private int commenterAvatarSize = LayoutResizer.getRealWidth(64);
	private ImageView myAvatar;

	/**
	 * Passed straight to setMargins, so it is 5 pixels on every screen, not 5 dp.
	 */
	private int likeAvatarMargin = 5;
	/**
	 * 10 dp on each side of the content area; setPhotosFixed subtracts twice this from the screen
	 * width before dividing it into columns.
	 */
	private int layoutPadding = ImageUtils.dp2px(10);

	private ListViewForScrollView listView;
	private PhotoCommentAdapter adapter;


	/**
	 * Comment page last requested by PullToRefreshTask. It counts from 1, so the first load-more
	 * asks for page 2.
	 */
	private int page = 1;
	private String refreshUrl = "";

	private LinearLayout inputBarContainer;

	private LinearLayout pickedContainer;
	private LinearLayout stickerContainer;
	private LinearLayout emotionContainer;

	private ImageView pickPicBtn;
	private ImageView stickerBtn;
	private ImageView emotionBtn;
	private ImageView keyboardBtn;

	private EditText editText;

	/**
	 * Action strings passed to PullToRefreshTask.execute. REFRESH reloads from page 1 and replaces
	 * the list, and LOADMORE appends the next page.
	 */
	public final String REFRESH = "1";
	public final String LOADMORE = "0";

	/**
	 * Each flag is set once its panel has been built, so the build runs only once. onResume clears
	 * isStickerInited to force a rebuild.
	 */
	private boolean isStickerInited = false;
	private boolean isEmotionInited = false;

	// 1 = pickedContainer; 2 = stickerContainer; 3 = emotionContainer;
	private int currentContainerIndex = -1;

	/**
	 * True once findViewsAndSetListeners has finished. onResume checks it because the pager that
	 * initSticker fills is only looked up there, and while the post is still loading from the
	 * server it does not exist yet.
	 */
	private boolean viewInited = false;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		// The dialog must exist before init, which shows it at once.
		dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first setup, each resume clears the flag and rebuilds the sticker pager and
		// its menu, so the sticker folders are read from storage again, for example after coming
		// back from StickerList.
		if (viewInited) {
			isStickerInited = false;
			initSticker();
		}
	}



	private void init() {


		likerAvatarLayoutParams = new LinearLayout.LayoutParams(likerAvatarSize, likerAvatarSize);
		commenterAvatarLayoutParams = new LinearLayout.LayoutParams(commenterAvatarSize, commenterAvatarSize);
		likerAvatarLayoutParams.setMargins(likeAvatarMargin, likeAvatarMargin, likeAvatarMargin, likeAvatarMargin);

		// The dialog stays open until the first comment request answers in setComments, or until
		// fetchData fails and the activity closes.
		dialog.show();

		// A "needLoad" extra equal to "true" loads the post by its "id" extra. Any other value, or
		// none, takes app.storedPhotoData, which must already hold the post.
		if (getIntent().getStringExtra("needLoad") != null && getIntent().getStringExtra("needLoad").equals("true")) {
			fetchData();
		}
		else {
			itemData = app.storedPhotoData;
			findViewsAndSetListeners();
		}

	}

	/**
	 * Requests the post with its comments. Views are built only inside onSuccess, so nothing in
	 * the layout is bound until the reply arrives.
	 */
	private void fetchData() {
		String url = "http://photoapp.example/api/photo/with_comments?id=" + getIntent().getStringExtra("id");
		RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				NetUtils.updateTokenFromResponse(response);
				// A ret of -1 or a network error closes the screen without showing anything. Any
				// other ret is treated as success and the data is parsed.
				if (-1 == NetUtils.getRetFromResponse(response)) {
					dialog.dismiss();
					finish();
				} else {
					itemData = new PhotoDataUniversal(JsonUtils.analyzeSinglePhotoData(NetUtils.getDataFromResponse(response)));
					findViewsAndSetListeners();
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				dialog.dismiss();
				finish();
			}
		}, 0);
	}

	/**
	 * Comment list URL for this post. PullToRefreshTask appends "&p=" and a page number to it.
	 */
	private String baseUrl;

	@Override
	public void findViewsAndSetListeners() {
		// Set first, because setComments at the end of this method requests it.
		baseUrl = "http://photoapp.example/api/photo_comment_list?id=" + itemData.id;
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

			@Override
			public void right() {
			}

			@Override
			public void left() {
				PhotoDetail.this.finish();
			}

			@Override
			public void center() {
			}
		});
		globalHeaderBar.setValue(true, "内容详情", false, null, false, null, false, -1);

		avatar = (ImageView) findViewById(R.id.avatar);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		contentMore = (TextView) findViewById(R.id.content_more);
		genderAndAgeLayout = (LinearLayout) findViewById(R.id.gender_and_age_layout);
		gender = (ImageView) findViewById(R.id.gender);
		age = (TextView) findViewById(R.id.age);
		distance = (TextView) findViewById(R.id.distance);
		photos = new ImageView[6];
		photos[0] = (ImageView) findViewById(R.id.photo0);
		photos[1] = (ImageView) findViewById(R.id.photo1);
		photos[2] = (ImageView) findViewById(R.id.photo2);
		photos[3] = (ImageView) findViewById(R.id.photo3);
		photos[4] = (ImageView) findViewById(R.id.photo4);
		photos[5] = (ImageView) findViewById(R.id.photo5);
		likerAvatarLayout = (LinearLayout) findViewById(R.id.liker_avatar_layout);
		moreBtn = (ImageView) findViewById(R.id.btn_more);
		commentBtn = (LinearLayout) findViewById(R.id.btn_comment);
		likeOrNot = (LinearLayout) findViewById(R.id.btn_like);
		likeOrNotLogo = (ImageView) findViewById(R.id.btn_like_logo);
		likeText = (TextView) findViewById(R.id.btn_like_text);

		listView = (ListViewForScrollView) findViewById(R.id.listview);
		adapter = new PhotoCommentAdapter(getActivity());
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {

			@Override
			public void doJob() {
				// The adapter's load-more row starts a LOADMORE task, which increments page and
				// appends the results.
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		adapter.setClickCallback(new ClickCallback() {

			@Override
			public void doJob(int position, Object _itemData) {
				// Tapping someone else's comment makes it the reply target. The name, idx and uid
				// are stored for commitComment, and the hint reads like "回复 3楼 name：" for idx 3.
				// Tapping one's own comment leaves the previous target and hint as they were. In
				// both cases the box is emptied and the keyboard opened.
				PhotoComment itemData = (PhotoComment) _itemData;
				if (!itemData.user.username.equals(app.userData.username)) {
					toWho = itemData.user.name;
					toId = itemData.idx;
					toUid = itemData.uid;
					toContent = "回复 " + toId + "楼 " + toWho + "：";
					editText.setHint(toContent);
				}
				editText.setText("");
				KeyboardUtils.ShowKeyboard(editText);
			}
		});
		listView.setAdapter(adapter);

		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any reply target, so the next send is a plain comment on the post.
				toId = null;
				toUid = null;
				toWho = null;
				editText.setHint("");
				KeyboardUtils.ShowKeyboard(editText);
			}
		});

		inputBarContainer = (LinearLayout) findViewById(R.id.input_bar_extend);

		pickedContainer = (LinearLayout) findViewById(R.id.input_bar_extend_picked);
		stickerContainer = (LinearLayout) findViewById(R.id.input_bar_extend_sticker);
		emotionContainer = (LinearLayout) findViewById(R.id.input_bar_extend_emotion);

		pickPicBtn = (ImageView) findViewById(R.id.input_btn_pickpic);
		// Only the emotion button is shown in this bar; the picture and sticker buttons are
		// hidden.
		pickPicBtn.setVisibility(View.GONE);
		stickerBtn = (ImageView) findViewById(R.id.input_btn_sticker);
		stickerBtn.setVisibility(View.GONE);
		emotionBtn = (ImageView) findViewById(R.id.input_btn_emotion);
		emotionBtn.setVisibility(View.VISIBLE);
		sendBtn = (TextView) findViewById(R.id.input_btn_send);
		keyboardBtn = (ImageView) findViewById(R.id.input_btn_keyboard);
		editText = (EditText) findViewById(R.id.input_edittext);

		faceLayoutPager = (ViewPager) findViewById(R.id.input_bar_extend_face_vpager);

		// Any touch-down or drag in the scroll view closes the extension panel and hides the
		// keyboard. Returning false lets the scroll view still handle the gesture.
		findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					setContainerVisibility(0);
					KeyboardUtils.TimerHideKeyboard(editText);
				}
				return false;
			}
		});

		// Must follow the lookups of inputBarContainer and the three containers, which it reads.
		// Because currentContainerIndex starts at -1, this first call with 0 always takes effect
		// and starts with the extension area hidden.
		setContainerVisibility(0);
		setInputListeners();
		// Fills the header, text, photo grid and liker row from itemData. The first comment
		// request that follows is what closes the loading dialog.
		setExtras(itemData);
		setContent(itemData);
		setPhotosFixed(itemData);
		setLikers(itemData);
		setComments();
		// Opens the keyboard last, once every view it needs is bound.
		directReply();
		
		viewInited = true;

	}

	/**
	 * The avatar opens PersonalPage by username. The more menu offers share and report to
	 * everyone, and adds delete only when the post author's username equals the logged-in user's.
	 */
	private void setExtras(final PhotoDataUniversal itemData) {
		UilUtils.UilDownloadRoundedCornerImage(avatar, Extras.getFullWebUrl(itemData.user.avatar), mainAvatarSize);
		avatar.setClickable(true);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoDetail.this.getActivity(), PersonalPage.class);
				intent.putExtra("username", itemData.user.username);
				intent.putExtra("action", "username");
				PhotoDetail.this.getActivity().startActivity(intent);
			}
		});
		username.setText(itemData.user.name);
		time.setText(Extras.getReadableAgoTime(itemData.dateline));
		Extras.setGender(itemData.user.gender, gender, genderAndAgeLayout);
		age.setText(String.valueOf(itemData.user.age));;

		String[] actionSheetValue = null;
		if (itemData.user.username.equals(PXApplication.getInstance().userData.username)) {
			actionSheetValue = new String[] { "分享", "举报", "删除" };
		}
		else {
			actionSheetValue = new String[] { "分享", "举报" };
		}
		final String[] finalActionSheetValue = actionSheetValue;

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTheme(R.style.ActionSheetStyleChaos);
				ActionSheet.createBuilder(PhotoDetail.this.getActivity(), getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles(finalActionSheetValue)
						.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// Indices follow finalActionSheetValue: 0 is share, 1 is report
								// and 2 is delete. Index 2 exists only in the author's three-item
								// list.
								if (index == 0) {
									toShare(itemData);
								}
								else if (index == 1) {
									Intent intent = new Intent(PhotoDetail.this.getActivity(), Report.class);
									intent.putExtra("id", itemData.id);
									intent.putExtra("type", String.valueOf(2));
									startActivity(intent);
								}
								else if (index == 2) {
									Toast.makeText(PhotoDetail.this.getActivity(), "正在删除，请稍后...", Toast.LENGTH_SHORT)
											.show();
									RequestManager.getInstance().get("http://photoapp.example/api/photo_del?id="
											+ itemData.id, new RequestManager.RequestListener() {

										@Override
										public void onRequest() {
										}

										@Override
										public void onSuccess(String response, String url, int actionId) {
											NetUtils.updateTokenFromResponse(response);
											// Only a ret of exactly 1 counts as deleted. The post
											// is then removed from PXApplication's storedListDatas
											// and the screen closes. Any other reply, or an error,
											// leaves the screen open with no further message.
											if (NetUtils.getRetFromResponse(response) == 1) {
												PXApplication.getInstance().storedListDatas.remove(itemData);
												finish();
											}
										}

										@Override
										public void onError(String errorMsg, String url, int actionId) {
										}
									}, 0);
								}
							}

							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

							}
						}).show();
			}
		});

	}

	/**
	 * Offers three share targets through UmengShare. Each one reads itemData.path.get(0), so the
	 * post needs at least one photo, and the link uses pid rather than id. Sina gets the post text
	 * with the full source image, Moments gets a fixed caption with the limb image, and QQ Zone
	 * gets the fixed caption with the source image.
	 */
	private void toShare(final PhotoDataUniversal itemData) {
		setTheme(R.style.ActionSheetStyleChaos);
		ActionSheet.createBuilder(getActivity(), getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("新浪微博", "朋友圈", "QQ空间").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						UmengShare umengShare = new UmengShare((Activity) getActivity());
						if (index == 0) {
							umengShare.shareToSina(itemData.content, Extras.getFullWebUrl(itemData.path.get(0).source),
									"http://photoapp.example/webview/photo?id=" + itemData.pid);
						}
						else if (index == 1) {
							umengShare.shareToMoments("我在“拍信”上分享了新的照片故事", Extras.getFullWebUrl(itemData.path.get(0).limb),
									"http://photoapp.example/webview/photo?id=" + itemData.pid);
						}
						else if (index == 2) {
							umengShare.shareToQzone("我在“拍信”上分享了新的照片故事", Extras.getFullWebUrl(itemData.path.get(0).source),
									"http://photoapp.example/webview/photo?id=" + itemData.pid);
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}
				}).show();
	}

	/**
	 * Passes results of share sign-in back to the Umeng SSO handler registered for this request
	 * code. Codes with no handler get only the normal super call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Empty content hides the text view. Otherwise the smiley-rendered text is set, and the line
	 * count is checked in a posted Runnable because getLineCount reflects the text only after
	 * layout. Text longer than 3 lines is cut to 3 with an ellipsis and gets a toggle.
	 */
	private void setContent(final PhotoDataUniversal itemData) {
		if (!itemData.content.equals("")) {
			content.setVisibility(View.VISIBLE);
			content.setText(SmileUtils.getSmallSmiledText(getActivity(), itemData.content), TextView.BufferType.SPANNABLE);
			content.post(new Runnable() {

				@Override
				public void run() {
					System.out.println(content.getLineCount());
					if (content.getLineCount() > 3) {
						content.setMaxLines(3);
						content.setEllipsize(TextUtils.TruncateAt.END);
						content.requestLayout();

						contentMore.setVisibility(View.VISIBLE);
						// The tag holds the toggle state. "less" means collapsed, so a tap expands
						// to 1024 lines and shows "收起". "more" means expanded, so a tap returns to
						// 3 lines and "查看全文".
						contentMore.setTag("less");
						contentMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getTag().toString().equals("less")) {
									content.setMaxLines(1024);
									content.requestLayout();
									contentMore.setText("收起");
									v.setTag("more");
								}
								else {
									content.setMaxLines(3);
									content.requestLayout();
									contentMore.setText("查看全文");
									v.setTag("less");
								}
							}
						});
					}
				}
			});
		}
		else {
			content.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the liker row and the like button. like_num is reset to likers.size(), so the count
	 * shown is the length of the likers list received. Up to 8 avatars are drawn, followed by a
	 * label with the count, and tapping the row opens PhotoLikers for this post.
	 */
	private void setLikers(final PhotoDataUniversal itemData) {
		View.OnClickListener jumpToLikedUser = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoDetail.this.getActivity(), PhotoLikers.class);
				intent.putExtra("url", "http://photoapp.example/api/photo_likers?id=" + itemData.id);
				intent.putExtra("title", "赞过的用户");
				PhotoDetail.this.startActivity(intent);
			}
		};

		likerAvatarLayout.setOnClickListener(jumpToLikedUser);

		// Cleared first, so a repeat call does not stack avatars.
		likerAvatarLayout.removeAllViews();

		int avatarShowNum;
		itemData.like_num = itemData.likers.size();
		// More than 7 likers draws 8 avatars, otherwise all of them. For example, 12 likers give 8
		// avatars and the label "12", and 3 likers give 3 avatars and "3".
		if (itemData.like_num > 7) {
			avatarShowNum = 8;
		}
		else {
			avatarShowNum = itemData.like_num;
		}
		for (int i = 0; i < avatarShowNum; i++) {
			ImageView likerAvatar = new ImageView(getActivity());
			likerAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			likerAvatar.setLayoutParams(likerAvatarLayoutParams);
			UilUtils.UilDownloadRoundedCornerImage(likerAvatar, Extras.getFullWebUrl(itemData.likers.get(i).avatar),
					likerAvatarSize);
			// The current user's avatar is recognized by comparing its full URL with
			// GlobalVariables.MyAvatarUrl. The match is kept in myAvatar so a later unlike or like
			// can hide or show it.
			if (Extras.getFullWebUrl(itemData.likers.get(i).avatar).equals(GlobalVariables.MyAvatarUrl)) {
				myAvatar = likerAvatar;
			}
			likerAvatarLayout.addView(likerAvatar);
		}

		// 添加数量占位图标
		View avatarShowNumView = LayoutInflater.from(getActivity()).inflate(R.layout.liker_num, null);
		// The count label is kept in a field so the like handler can read and rewrite its number.
		avatarShowNumTextView = (TextView) avatarShowNumView.findViewById(R.id.text);
		avatarShowNumTextView.setLayoutParams(likerAvatarLayoutParams);
		avatarShowNumTextView.setText(String.valueOf(itemData.like_num));
		likerAvatarLayout.addView(avatarShowNumView);

		// A liked value of 1 draws the liked state; any other value draws the unliked state.
		if (1 == itemData.liked) {
			likeOrNotLogo.setImageResource(R.drawable.like_liked);
			likeText.setText("赞了");
			likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_liked);
			likeText.setTextColor(getResources().getColor(R.color.photo_liked_text_yellow));
		}
		else {
			likeOrNotLogo.setImageResource(R.drawable.like_unliked);
			likeText.setText("赞");
			likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_selector);
			likeText.setTextColor(getResources().getColor(R.color.text_color_light_black));
		}

		// Number of avatars drawn, captured so the click handler can tell whether there is room to
		// add the user's own avatar.
		final int i = avatarShowNum;
		likeOrNot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same endpoint serves like and unlike. The server's msg is shown as a toast
				// either way, and the local state flips only when ret is not -1.
				RequestManager.getInstance().get("http://photoapp.example/api/photo_like?id=" + itemData.id,
						new RequestManager.RequestListener() {

							@Override
							public void onRequest() {

							}

							@Override
							public void onSuccess(String response, String url, int actionId) {
								NetUtils.updateTokenFromResponse(response);
								JsonUtils.jsonObject2Map(response).get("msg").toString();
								Toast.makeText(PhotoDetail.this.getActivity(), NetUtils.getMsgFromResponse(response),
										Toast.LENGTH_LONG).show();
								if (NetUtils.getRetFromResponse(response) != -1) {
									// The flip follows the local liked value. The count label is
									// updated by parsing its own text and adding or subtracting 1,
									// so "5" becomes "4" on unlike. Unlike only hides myAvatar and
									// keeps the view, so a later like can show it again.
									if (1 == itemData.liked) {
										itemData.liked = 0;
										itemData.like_num--;
										likeOrNotLogo.setImageResource(R.drawable.like_unliked);
										likeText.setText("赞");
										likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_selector);
										likeText.setTextColor(getResources().getColor(R.color.text_color_light_black));
										avatarShowNumTextView.setText(String.valueOf(Integer
												.parseInt(avatarShowNumTextView.getText().toString()) - 1));
										if (myAvatar != null) {
											myAvatar.setVisibility(View.GONE);
										}
									}
									else {
										itemData.liked = 1;
										itemData.like_num++;
										likeOrNotLogo.setImageResource(R.drawable.like_liked);
										likeText.setText("赞了");
										likeOrNot.setBackgroundResource(R.drawable.rc_btn_photo_mcl_bg_liked);
										likeText.setTextColor(getResources().getColor(R.color.photo_liked_text_yellow));

										avatarShowNumTextView.setText(String.valueOf(Integer.parseInt(avatarShowNumTextView
												.getText().toString()) + 1));
										if (myAvatar != null) {
											myAvatar.setVisibility(View.VISIBLE);
										}
										else {
											// When the user's avatar was not in the row and fewer
											// than 8 were drawn at setup, a new one is made from
											// MyAvatarUrl. The count label is detached from its
											// parent and added after it so the label stays last.
											// With 8 already drawn, only the count changes.
											if (i < 8) {
												ImageView likerAvatar = new ImageView(getActivity());
												likerAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
												likerAvatar.setLayoutParams(likerAvatarLayoutParams);
												UilUtils.UilDownloadRoundedCornerImage(likerAvatar,
														GlobalVariables.MyAvatarUrl, likerAvatarSize);
												myAvatar = likerAvatar;
												((LinearLayout) avatarShowNumTextView.getParent())
														.removeView(avatarShowNumTextView);
												likerAvatarLayout.addView(likerAvatar);
												likerAvatarLayout.addView(avatarShowNumTextView);
											}

										}
									}
								}
							}

							@Override
							public void onError(String errorMsg, String url, int actionId) {

							}
						}, 1);
			}
		});
	}

	/**
	 * Hides all six slots, then shows one per photo, laid out in rows. A post with zero or one
	 * photo uses 2 columns, so a lone photo gets half the width; two or more photos use 3 columns.
	 * Each slot shows the limb image, and a tap opens ImageBrowser with every source URL and the
	 * tapped index.
	 */
	private void setPhotosFixed(PhotoDataUniversal itemData) {
		int i;
		for (i = 0; i < 6; i++) {
			photos[i].setVisibility(View.GONE);
		}
		int photoNum = itemData.path.size();

		// Used in the click listeners below, so paths must be final
		final String[] paths = new String[photoNum];
		for (i = 0; i < photoNum; i++) {
			paths[i] = Extras.getFullWebUrl(itemData.path.get(i).source);
		}

		int colNum, rowNum, lastRowSize;
		if (photoNum <= 1) {
			colNum = 2;
			rowNum = 1;
			lastRowSize = photoNum;
		}
		else {
			colNum = 3;
			rowNum = photoNum / 3 + 1;
			lastRowSize = photoNum % 3;
		}

		int photoMargin = ImageUtils.dp2px(4.0F);
		// Slot side is the usable width divided by the column count, minus both margins. If the
		// screen is 1080 px, layoutPadding 30 px and photoMargin 12 px, three columns give (1080 −
		// 60) / 3 − 24 = 316 px. One LayoutParams object is shared by every slot.
		int photoSize = (GlobalVariables.screenWidth - layoutPadding * 2) / colNum - photoMargin * 2;
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(photoSize, photoSize);
		photoParams.setMargins(photoMargin, photoMargin, photoMargin, photoMargin);

		int thisRowSize;

		for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
			if (rowIndex + 1 == rowNum) {
				thisRowSize = lastRowSize;
			}
			else {
				thisRowSize = colNum;
			}

			for (int colIndex = 0; colIndex < thisRowSize; colIndex++) {
				// Calculate index of gridView by `rowIndex` and `colIndex`
				// For example, there would be a 3*3 gridView, and `rowIndex` is 1, `colIndex` is 2,
				// then the index would be `rowIndex*colNum + colIndex` which is 5
				final int thisIndex = rowIndex * colNum + colIndex;
				ImageView thisPhoto = photos[thisIndex];
				thisPhoto.setVisibility(View.VISIBLE);
				thisPhoto.setLayoutParams(photoParams);
				UilUtils.UilDownloadRawImage(thisPhoto, Extras.getFullWebUrl(itemData.path.get(thisIndex).limb));
				thisPhoto.setClickable(true);
				thisPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ImageBrowser.class);
						// The tapped index is passed as a string extra, next to the full URL
						// array.
						intent.putExtra("urls", paths);
						intent.putExtra("index", String.valueOf(thisIndex));
						startActivity(intent);
					}
				});
			}
		}
	}


	/**
	 * Requests the first comment batch from baseUrl, without a page parameter, and appends it to
	 * the adapter list. The loading dialog closes on any reply or error, and a ret of -1 adds
	 * nothing.
	 */
	private void setComments() {
		RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				dialog.dismiss();
				NetUtils.updateTokenFromResponse(response);
				if (-1 != NetUtils.getRetFromResponse(response)) {
					List<PhotoComment> list = JsonUtils.analyzePhotoComments(NetUtils.getDataFromResponse(response));
					adapter.getItemDatas().addAll(list);
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				dialog.dismiss();
			}
		}, 0);
	}

	/**
	 * Shows at most one extension panel. Index 1, 2 or 3 shows pickedContainer, stickerContainer
	 * or emotionContainer and hides the keyboard, and 0 hides all three and the whole area.
	 * Repeating the current index does nothing, so tapping the emotion button twice leaves panel 2
	 * open. Any other index hides all three but leaves the area visible.
	 */
	private void setContainerVisibility(int index) {
		if (index != currentContainerIndex) {
			LinearLayout[] containers = new LinearLayout[3];
			containers[0] = pickedContainer;
			containers[1] = stickerContainer;
			containers[2] = emotionContainer;

			for (LinearLayout container : containers) {
				container.setVisibility(View.GONE);
			}

			for (int i = 1; i <= 3; i++) {
				if (i == index) {
					containers[i - 1].setVisibility(View.VISIBLE);
					// change keyboard state
					KeyboardUtils.TimerHideKeyboard(editText);

				}
			}
			// when all the containers are hidden,
			// the extension area below the input bar is hidden too
			if (index == 0) {
				inputBarContainer.setVisibility(View.GONE);
			}
			else {
				inputBarContainer.setVisibility(View.VISIBLE);
			}
			currentContainerIndex = index;
		}
	}

	/**
	 * Sticker panel state built by initSticker. faceDatas holds the default expression names,
	 * folderList the sticker folders found on storage and folderBannerList their banner images.
	 * faceGrid is the icon row under faceLayoutPager, and its positions are kept in step with the
	 * pager's.
	 */
	private List<String> faceDatas;
	private GridView faceGrid;
	private ViewPager faceLayoutPager;
	private FaceMenuAdapter faceMenuAdapter;
	private List<String> folderList, folderBannerList;
	private HorizontalScrollView faceMenuScroll;
	private ImageView storeBtn;

	/**
	 * Builds one grid page of sticker files. Tapping a sticker encodes it as an img tag in
	 * stickerUrl and sends the comment at once.
	 */
	private View getRemoteGridChildView(List<String> list) {
		View view = View.inflate(this, R.layout.remote_expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final RemoteExpressionAdapter expressionAdapter = new RemoteExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String path = expressionAdapter.getItem(i);
				int lastIndexOfSlash = path.lastIndexOf("/");
				// The sticker is recovered from its local path. The name is the file name after
				// the last slash, with every "png" in it turned into "gif". The id is the run of
				// digits just before that slash. For ".../sticker_12/a.png" that gives id "12" and
				// name "a.gif".
				String stickerName = path.substring(lastIndexOfSlash + 1).replace("png", "gif");
				String stickerId = ImageUtils.getStickerId(path);
				stickerUrl = "<img src=\"http://photoapp.example/api/emotion_find?id=" + stickerId + "&name=" + stickerName + "\" />";

				// Tapping a sticker sends the comment at once, together with whatever text is in
				// the box. stickerUrl is cleared after a successful reply or a failed request.
				commitComment();
			}
		});
		return view;
	}

	private List<View> getRemotePagerChildViews(String folderName) {
		List<String> list = ImageUtils.getEmoteDirectoryFilesUri(folderName);
		List<View> views = new ArrayList<View>();
		// Splits a folder's files into pages of 8. For example, 19 files give ceil(19/8) = 3 pages
		// holding items 0–7, 8–15 and 16–18. An empty folder gives no pages.
		int pages = (int) Math.ceil(list.size() / 8.00);
		for (int i = 1; i <= pages; i++) {
			List<String> list1 = null;
			if (i == pages) {
				list1 = list.subList((i - 1) * 8, list.size());
			}
			else {
				list1 = list.subList((i - 1) * 8, (i - 1) * 8 + 8);
			}
			View gv = getRemoteGridChildView(list1);
			views.add(gv);
		}
		return views;
	}

	/**
	 * Builds default expression page i, counting from 1. It holds faceDatas entries (i−1)×20
	 * through (i−1)×20+19, followed by a "face_delete" cell, so 21 cells in all; page 2 holds
	 * entries 20–39.
	 */
	private View getDefaultGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<String> list = new ArrayList<String>();
		List<String> list1 = faceDatas.subList((i - 1) * 20, (i - 1) * 20 + 20);
		list.addAll(list1);
		list.add("face_delete");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "face_delete") {

						// A cell name is looked up by reflection as a public static field of
						// SmileUtils. The field's String value is turned into text and appended at
						// the end of the box. Any exception, such as there being no field of that
						// name, is caught and the tap does nothing.
						Class<?> clz = Class.forName("com.fennonia.paixin.Util.SmileUtils");

						Field field = clz.getField(filename);

						editText.append(SmileUtils.getSmiledNoImageText(getActivity(), (String) field.get(null)));
					}
					else {
						// The delete cell removes the token just before the cursor. If the text
						// from the last "[" up to the cursor is a known SmileUtils key, the whole
						// token goes; otherwise one character goes. For "ab[xy]" with the cursor
						// at 6, "[xy]" is deleted if it is a key, else only "]". Nothing happens
						// with an empty box or the cursor at 0.
						if (!TextUtils.isEmpty(editText.getText())) {

							int selectionStart = editText.getSelectionStart();
							if (selectionStart > 0) {
								String tempStr = editText.getText().toString().substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString())) editText.getEditableText().delete(i,
											selectionStart);
									else
										editText.getEditableText().delete(selectionStart - 1, selectionStart);
								}
								else
									editText.getEditableText().delete(selectionStart - 1, selectionStart);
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
	 * Five pages of 20 read faceDatas entries 0–99, which matches the 100 requested in initSticker
	 * and initEmotion.
	 */
	private List<View> getPagerChildViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 1; i <= 5; i++) {
			View gv = getDefaultGridChildView(i);
			views.add(gv);
		}
		return views;
	}

	/**
	 * Builds the sticker pager once per flag reset. Page 0 is the default expression set, and one
	 * more page follows for each folder found in the public ".paixin" directory on external
	 * storage; each of those pages is itself a pager of 8-sticker grids. The menu gets a default
	 * icon plus one per banner. Choosing a page scrolls the menu and focuses the matching icon,
	 * and tapping an icon selects that page.
	 */
	private void initSticker() {
		if (!isStickerInited) {
			isStickerInited = true;

			List<View> pagers = new ArrayList<View>();
			faceDatas = SmileUtils.getDefaultExpressionRes(100);
			ChildPagerView emotionPagerView = new ChildPagerView(this, new ExpressionPagerAdapter(getPagerChildViews()));
			pagers.add(emotionPagerView);

			final String DOWNLOAD_FOLDER_NAME = "/.paixin";
			folderList = ImageUtils.getEmoteDirectoryFiles(Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME)
					.getAbsolutePath());
			folderBannerList = ImageUtils.getEmoteDirectoryFilesBanner(folderList);
			for (int i = 0; i < folderList.size(); i++) {
				ChildPagerView facePagerView = new ChildPagerView(this,
						new ExpressionPagerAdapter(getRemotePagerChildViews(folderList.get(i))));
				pagers.add(facePagerView);
			}
			faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));

			faceLayoutPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					faceGrid.smoothScrollToPosition(position);
					faceMenuAdapter.setCurrFocusId(position);
					faceMenuAdapter.notifyDataSetChanged();
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			faceMenuScroll = (HorizontalScrollView) findViewById(R.id.input_bar_extend_face_menu_horscroll);
			storeBtn = (ImageView) findViewById(R.id.input_bar_extend_face_store);
			storeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(PhotoDetail.this.getActivity(), StickerList.class);
					startActivity(intent);
				}
			});
			faceGrid = (GridView) findViewById(R.id.input_bar_extend_face_menu_grid);
			faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// The menu is a single row. Its width is 60 dp per icon and its column count equals
			// the icon count, so 4 icons make a 240 dp row that faceMenuScroll scrolls sideways.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Extras.dip2px(this, getFaceMenuImages()
					.size() * 60.0F), LinearLayout.LayoutParams.MATCH_PARENT);
			faceGrid.setLayoutParams(param);
			faceMenuAdapter = new FaceMenuAdapter(this, 0);
			faceMenuAdapter.setImages(getFaceMenuImages());
			faceGrid.setAdapter(faceMenuAdapter);
			faceGrid.setNumColumns(faceMenuAdapter.getCount());
			faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					faceMenuAdapter.setCurrFocusId(i);
					faceMenuAdapter.notifyDataSetChanged();
					faceLayoutPager.setCurrentItem(i);
				}
			});
		}
	}

	/**
	 * Builds the default expression pages once and adds them to emotionContainer.
	 */
	private void initEmotion() {
		if (!isEmotionInited) {
			isEmotionInited = true;

			faceDatas = SmileUtils.getDefaultExpressionRes(100);
			ChildPagerView facePagerView = new ChildPagerView(this, new ExpressionPagerAdapter(getPagerChildViews()));
			emotionContainer.addView(facePagerView);
		}
	}

	/**
	 * The first icon is always de_01, for the default set. Each banner file follows in order, and
	 * de_01 is used again when a file cannot be decoded.
	 */
	private List<Bitmap> getFaceMenuImages() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.de_01));
		if (folderBannerList != null && folderBannerList.size() > 0) {
			for (int i = 0; i < folderBannerList.size(); i++) {
				Bitmap bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.de_01);
				}
				list.add(bmp);
			}
		}
		return list;
	}

	/**
	 * Tapping the text box closes any panel, so only the keyboard shows. The emotion button builds
	 * the sticker pager if needed and opens panel 2, and send posts the comment.
	 */
	private void setInputListeners() {
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setContainerVisibility(0);
			}
		});
		emotionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSticker();
				setContainerVisibility(2);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitComment();
			}
		});
	}

	/**
	 * Fields shared by the reply, sticker and send paths. stickerUrl is set by a sticker tap and
	 * cleared by each commitComment reply or error. toWho, toId, toUid and toContent describe the
	 * comment being replied to; a comment tap sets them and the comment button clears them.
	 */
	private String stickerUrl;
	private String toContent;
	private String toWho;
	private String toId;
	private String toUid;
	private Dialog dialog;
	private TextView sendBtn;

	/**
	 * Posts the box text as a comment on the photo. touid is always sent, as null for a plain
	 * comment; toid is sent only when replying, and emotion only after a sticker tap. The text is
	 * captured before sending, so edits made while waiting do not change what is appended.
	 */
	private void commitComment() {
		RequestMap params = new RequestMap();
		params.put("pid", itemData.id);
		final String sentContent = editText.getText().toString();
		params.put("content", sentContent);
		params.put("touid", toUid);
		if (toId != null) {
			params.put("toid", toId);
		}
		if (stickerUrl != null) {
			params.put("emotion", stickerUrl);
		}
		// The send button stays disabled until a response arrives, which blocks double posting.
		// A response or an error re-enables it.
		sendBtn.setClickable(false);
		RequestManager.getInstance().post("http://photoapp.example/api/photo_comment", params, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				NetUtils.updateTokenFromResponse(response);
				Toast.makeText(PhotoDetail.this.getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG)
						.show();
				sendBtn.setClickable(true);
				// stickerUrl is copied and cleared before the ret check, so a rejected sticker
				// comment does not carry the sticker into the next send.
				String sentSticker = stickerUrl;
				stickerUrl = null;
				if (-1 != NetUtils.getRetFromResponse(response)) {
					// The new comment is appended locally instead of reloading the list. idx comes
					// from the response data, and content is the text that was sent.
					PhotoComment photoComment = new PhotoComment();
					photoComment.idx = NetUtils.getDataFromResponse(response);
					// The locally appended comment gets dateline "0" and the logged-in user as its
					// author.
					photoComment.dateline = "0";
					photoComment.user = PXApplication.getInstance().userData;
					photoComment.content = sentContent;
					photoComment.emotion = sentSticker;
					// The box is emptied only if it still holds the sent text, so anything typed
					// during the request is kept.
					if (editText.getText().toString().equals(sentContent)) {
						editText.setText("");
					}
					adapter.getItemDatas().add(photoComment);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				sendBtn.setClickable(true);
				stickerUrl = null;
			}
		}, 0);
	}


	/**
	 * A "direct" extra of any value empties the box and opens the keyboard at once, without
	 * setting a reply target.
	 */
	private void directReply() {
		if (getIntent().getStringExtra("direct") != null) {
			editText.setText("");
			KeyboardUtils.KeyBoard(editText, true);
		}
	}

	//-----------------------------下拉更新

	private class PullToRefreshTask extends AsyncTask<String, Void, PhotoItemDataModel[]> {
		/**
		 * The action this task was run with, REFRESH or LOADMORE, read again in the request
		 * callbacks.
		 */
		public String action;

		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			action = params[0];

			if (REFRESH.equals(action)) {
				page = 1;
			}
			else {
				page++;
			}
			// baseUrl already carries a query string
			refreshUrl = baseUrl + "&p=" + page;

			RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {

				@Override
				public void onRequest() {
				}

				@Override
				public void onSuccess(String response, String url, int actionId) {

					NetUtils.updateTokenFromResponse(response);
					if (-1 != NetUtils.getRetFromResponse(response)) {
						List<PhotoComment> list = JsonUtils.analyzePhotoComments(NetUtils.getDataFromResponse(response));
						// REFRESH replaces the list and LOADMORE appends to it. A ret of -1 leaves
						// both the list and the adapter's loading flag untouched.
						if (REFRESH.equals(action)) {
							adapter.getItemDatas().clear();
							adapter.getItemDatas().addAll(list);
						}
						else {
							adapter.getItemDatas().addAll(list);
						}
						adapter.isLoadingMore = false;
						adapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					// A failed load-more steps page back, so the next attempt asks for the same
					// page again. A failed refresh leaves page at 1. The adapter's loading flag is
					// cleared in both cases.
					if (!REFRESH.equals(action)) {
						page--;
					}
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}
			}, 1);

			return null;
		}


		@Override
		protected void onPostExecute(PhotoItemDataModel[] array) {
		}
	}


	@Override
	public Context getActivity() {
		return this;
	}

}
