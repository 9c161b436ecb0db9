/*
 * Shows one community post with its author, text, optional sticker GIF, attached photos and a
 * paged comment list, plus a reply bar that can add a picture or a sticker. The post either comes
 * from a server request by id or is taken from the shared application object. Once the post is
 * available, afterFetchData builds the comment URL, works out the user's role, wires the views,
 * and starts the author-profile request and the first comment-page request. totalList is the
 * adapter's own list of all loaded comments, and posterOnlyList is a filtered list used while only
 * the author's comments are shown. Both lists are kept in step when comments are posted or pages
 * are loaded, and the "more" menu changes with the user's role and with the filter state.
 */
package com.fennonia.paixin.Activity_Community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.ImageBrowser;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.Adapter.CommunityPostCommentAdapter;
import com.fennonia.paixin.Adapter.ExpressionAdapter;
import com.fennonia.paixin.Adapter.ExpressionPagerAdapter;
import com.fennonia.paixin.Adapter.FaceMenuAdapter;
import com.fennonia.paixin.Adapter.RemoteExpressionAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.ExpandGridView;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.DownloadGifWithCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.Util.UmengShare;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ListViewForScrollView;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.ChildPagerView;
import com.fennonia.paixin.model_data.AttachImage;
import com.fennonia.paixin.model_data.Attachment;
import com.fennonia.paixin.model_data.CommunityPostCommentDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifImageButton;

/**
 * Activity that also implements ActivityMethods. getActivity returns the activity itself, so the
 * listener and callback code below uses it as the Context.
 */
public class CommunityPostDetail extends ActionBarActivity implements
		ActivityMethods {

	private GlobalHeaderBar globalHeaderBar;
	/**
	 * Shared application object. Post data, community data, the signed-in user, the share request
	 * flags and needRefresh are all read from it or written to it here.
	 */
	private PXApplication app = PXApplication.getInstance();
	private CommunityPostDataModel communityPostData;

	private TextView title;
	private TextView communityName;
	private TextView tu;
	private TextView jing;
	private TextView ding;
	private TextView readTime;
	private TextView commentTime;
	private ImageView posterAvater;
	private TextView posterName;
	private ImageView posterGender;
	private TextView posterAge;
	private TextView postTime;
	private TextView poster;

	private LinearLayout genderAndAgeLayout;

	private LinearLayout photoLayoutOuter;
	private LinearLayout photoLayoutInner;
	private TextView content;
	private GifImageButton gifView;

	private TextView starText;
	private ImageView starLogo;
	private LinearLayout starLayout;
	private TextView shareText;
	private ImageView shareLogo;
	private LinearLayout shareLayout;
	private TextView moreText;
	private ImageView moreLogo;
	private LinearLayout moreLayout;
	
	/**
	 * Mirrors communityPostData.favor (1 means starred). clickStar flips it only after the server
	 * accepts the change.
	 */
	private boolean isStared;

	private ListViewForScrollView listview;
	private CommunityPostCommentAdapter adapter;

	/**
	 * Padding applied on every side of each attached photo, so a photo's visible image is its size
	 * minus twice this value.
	 */
	private int photoPadding = LayoutResizer.getRealWidth(5);
	/**
	 * Width available for the photo rows: screen width minus 12dp on each side. It is set in
	 * onCreate before fetchData runs.
	 */
	private int photoLayoutWidth;

	/**
	 * Action strings passed to PullToRefreshTask. REFRESH resets page to 1, and any other value
	 * moves to the next page.
	 */
	public final String REFRESH = "1";
	public final String LOADMORE = "0";
	/**
	 * Last comment page requested. The first load uses baseUrl with no page parameter, and page
	 * starts at 1, so the first load-more asks for p=2.
	 */
	private int page = 1;
	private String baseUrl;
	private String refreshUrl;

	/**
	 * Guards initSticker so the pager is built once. onResume clears it to force a rebuild.
	 */
	private boolean isStickerInited = false;
	private boolean isEmotionInited = false;
	/**
	 * Index of the extension panel now shown. It starts at -1, not 0, so the first
	 * setContainerVisibility(0) call is not skipped as a repeat.
	 */
	private int currentContainerIndex = -1;
	private LinearLayout inputBarContainer;
	private LinearLayout pickedContainer;
	private LinearLayout stickerContainer;
	private LinearLayout emotionContainer;
	private ImageView pickPicBtn;
	private ImageView stickerBtn;
	private ImageView emotionBtn;
	private ImageView keyboardBtn;
	private EditText editText;
	private TextView sendBtn;

	private ViewPager faceLayoutPager;

	/**
	 * Sticker folders found on external storage. Each one becomes a pager page after the default
	 * emotion page, and folderBannerList holds their banner paths in the same order.
	 */
	private List<String> folderList;
	private List<String> folderBannerList;
	private List<String> faceDatas;
	/**
	 * Set to the adapter's own list object, so adding to it changes what the adapter shows while
	 * the full view is active.
	 */
	private List<CommunityPostCommentDataModel> totalList;
	private List<CommunityPostCommentDataModel> posterOnlyList;

	private FaceMenuAdapter faceMenuAdapter;
	private GridView faceGrid;
	private ImageView storeBtn;
	private HorizontalScrollView faceMenuScroll;
	
	private Dialog dialog;

	/**
	 * Local file path of the picked picture, sent as the "attach" file. It is null when nothing is
	 * picked.
	 */
	private String pickedPath;
	private String commentContent;
	/**
	 * HTML img tag for a chosen sticker, sent as the "emotion" field. It is built in
	 * getRemoteGridChildView.
	 */
	private String stickerUrl;
	private String stickerPath;

	/**
	 * Reply target. toUid is always put in the comment request (even when null), while toId is
	 * sent as "toid" only when it is set.
	 */
	private String toWho;
	private String toFloor;
	private String toId;
	private String toUid;
	private String toContent;
	
	/**
	 * User roles, decided once in getUserMode: moderator of the community, author of this post, or
	 * anyone else.
	 */
	private final int MODE_LORD = 101;
	private final int MODE_POSTER = 102;
	private final int MODE_OTHER = 103;
	
	private int userMode;
	private boolean isPosterOnly = false;
	
	/**
	 * Action menus without the author filter. The moderator menu lists the five actions in the
	 * order of the action index 0 to 4 used by clickMore. The author and other menus are the last
	 * three and last two of it, which is what getAsIndex relies on.
	 */
	private final String[] lordArray = { "置顶", "设精", "删除", "只看楼主", "举报" };
	private final String[] posterArray = { "删除", "只看楼主", "举报" };
	private final String[] otherArray = { "只看楼主", "举报" };
	
	/**
	 * Same menus used while isPosterOnly is true. The fourth moderator action gets a "view all"
	 * label, and the positions match the arrays above, so the same index mapping toggles the
	 * filter back.
	 */
	private final String[] _lordArray = { "置顶", "设精", "删除", "查看全部", "举报" };
	private final String[] _posterArray = { "删除", "查看全部", "举报" };
	private final String[] _otherArray = { "查看全部", "举报" };

	/**
	 * Set at the end of findViewsAndSetListeners. onResume checks it because the first resume can
	 * run before the post request has finished and before any view is found.
	 */
	private boolean viewInited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_post_detail);

		Extras.setActionBarLayout(getActivity(),
				R.layout.global_header_bar_common);
		// Computed before fetchData, because when the post comes from the app object,
		// afterFetchData runs at once and lays out photos with this width.
		photoLayoutWidth = GlobalVariables.screenWidth - ImageUtils.dp2px(12)
				* 2;
		
		// Created before fetchData, which shows it straight away.
		dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
		fetchData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the views exist, the sticker pager is rebuilt on every resume, so the sticker
		// folders on storage are read again.
		if (viewInited) {
			isStickerInited = false;
			initSticker();
		}
		toShare();
	}

	private void toShare() {
		// A share request left in the app object is used once. The flag is cleared before sharing,
		// so a later resume does not repeat it.
		if (app.toShare) {
			app.toShare = false;

			new UmengShare(CommunityPostDetail.this).start(app.toShareSina,
					app.toShareWechat, app.toShareQzone, app.shareContent,
					app.shareImageUrl, app.shareTargetUrl);
		}
	}

	@Override
	protected void onDestroy() {
		// Every exit from this screen marks the shared data as needing a refresh, not only exits
		// after a delete.
		app.needRefresh = true;
		super.onDestroy();
	}

	private void afterFetchData() {
		// The order here matters. baseUrl must exist before fetchCommentDatas, userMode before the
		// more menu is used, and the views before both requests, because their callbacks write to
		// views and to the adapter.
		baseUrl = "http://server.example/api/group_postreply?id=" + communityPostData.idx;
		userMode = getUserMode();
		findViewsAndSetListeners();
		fetchPosterData();
		fetchCommentDatas();
	}

	/**
	 * Called once the first comment page has loaded. When the intent names a reply target, it
	 * copies that target, sets the hint and opens the keyboard.
	 */
	private void directReply() {
		if (getIntent().getStringExtra("toWho") != null) {

			toWho = getIntent().getStringExtra("toWho");
			toFloor = getIntent().getStringExtra("toFloor");
			toId = getIntent().getStringExtra("toId");
			toUid = getIntent().getStringExtra("toUid");
			// The hint combines a reply prefix, the floor number and the target's name. The same
			// text is built when a comment row is clicked.
			toContent = "回复 " + toFloor + "楼 " + toWho + "：";

			editText.setHint(toContent);
			editText.setText("");
			// Posted to the view's queue, so the keyboard is requested after the edit text is laid
			// out.
			editText.post(new Runnable() {
				@Override
				public void run() {
					KeyboardUtils.ShowKeyboard(editText);
				}
			});
		}
	}

	private void fetchData() {
		// The loading dialog shown here is dismissed when the first comment page request in
		// fetchCommentDatas ends, or when the post request fails or is refused.
		dialog.show();
		String needLoad = getIntent().getStringExtra("needLoad");
		// Only the exact string "true" triggers a load by id. Otherwise the post must already be
		// in app.communityPostData.
		if (needLoad != null && needLoad.equals("true")) {
			String id = getIntent().getStringExtra("id");

			RequestManager.getInstance().get("http://server.example/api/group_post?id=" + id,
					new RequestManager.RequestListener() {

						@Override
						public void onRequest() {

						}

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);
							// A ret of -1 is treated as failure. The screen shows a message and
							// closes, because nothing can be shown without the post.
							if (NetUtils.getRetFromResponse(response) != -1) {
								communityPostData = ToEntityUtils
										.getSinglePostFromResponse(response);
								afterFetchData();
							} else {
								dialog.dismiss();
								Toast.makeText(getActivity(), "帖子加载失败，请重试!",
										Toast.LENGTH_LONG).show();
								finish();
							}
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							dialog.dismiss();
							Toast.makeText(getActivity(), "帖子加载失败，请重试!",
									Toast.LENGTH_LONG).show();
							finish();
						}
					}, 0);
		} else {
			communityPostData = app.communityPostData;
			afterFetchData();
		}
	}

	@Override
	public void findViewsAndSetListeners() {
		// Only the left header button does anything: it closes the screen.
		globalHeaderBar = new GlobalHeaderBar(getActivity(),
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

					@Override
					public void right() {

					}

					@Override
					public void left() {
						finish();
					}

					@Override
					public void center() {

					}
				});
		globalHeaderBar.setValue(true, "详情", false, null, false, null, false, 0);

		title = (TextView) findViewById(R.id.title);
		communityName = (TextView) findViewById(R.id.community_name);
		tu = (TextView) findViewById(R.id.tu);
		jing = (TextView) findViewById(R.id.jing);
		ding = (TextView) findViewById(R.id.ding);

		readTime = (TextView) findViewById(R.id.read_time);
		commentTime = (TextView) findViewById(R.id.comment_time);
		posterAvater = (ImageView) findViewById(R.id.poster_avatar);
		posterName = (TextView) findViewById(R.id.poster_name);
		posterGender = (ImageView) findViewById(R.id.gender);
		posterAge = (TextView) findViewById(R.id.age);
		postTime = (TextView) findViewById(R.id.post_time);
		poster = (TextView) findViewById(R.id.poster);

		genderAndAgeLayout = (LinearLayout) findViewById(R.id.gender_and_age_layout);
		photoLayoutOuter = (LinearLayout) findViewById(R.id.photo_layout_outer);
		photoLayoutInner = (LinearLayout) findViewById(R.id.photo_layout_inner);
		content = (TextView) findViewById(R.id.content);
		gifView = (GifImageButton) findViewById(R.id.content_gif);

		starText = (TextView) findViewById(R.id.star_text);
		starLogo = (ImageView) findViewById(R.id.star_logo);
		starLayout = (LinearLayout) findViewById(R.id.star_layout);
		shareText = (TextView) findViewById(R.id.share_text);
		shareLogo = (ImageView) findViewById(R.id.share_logo);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		moreText = (TextView) findViewById(R.id.more_text);
		moreLogo = (ImageView) findViewById(R.id.more_logo);
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);

		listview = (ListViewForScrollView) findViewById(R.id.listview);
		adapter = new CommunityPostCommentAdapter(getActivity());
		adapter.setListViewForScrollView(listview);
		listview.setAdapter(adapter);
		// Each load-more click from the adapter starts a new PullToRefreshTask for the next page.
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
			@Override
			public void doJob() {
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		// Clicking a comment by someone else makes it the reply target. Clicking your own comment
		// keeps any earlier target, but in both cases the text is cleared and the keyboard opens.
		adapter.setClickCallback(new ClickCallback() {
			@Override
			public void doJob(int position, Object _itemData) {
				CommunityPostCommentDataModel itemData = (CommunityPostCommentDataModel) _itemData;
				if (!itemData._user.idx.equals(app.userData.idx)) {
					toWho = itemData._user.name;
					toFloor = itemData.floor;
					toId = itemData.idx;
					toUid = itemData.uid;
					toContent = "回复 " + toFloor + "楼 " + toWho + "：";
					editText.setHint(toContent);
				}
				editText.setText("");
				KeyboardUtils.ShowKeyboard(editText);
			}
		});

		inputBarContainer = (LinearLayout) findViewById(R.id.input_bar_extend);
		pickedContainer = (LinearLayout) findViewById(R.id.input_bar_extend_picked);
		stickerContainer = (LinearLayout) findViewById(R.id.input_bar_extend_sticker);
		emotionContainer = (LinearLayout) findViewById(R.id.input_bar_extend_emotion);
		pickPicBtn = (ImageView) findViewById(R.id.input_btn_pickpic);
		stickerBtn = (ImageView) findViewById(R.id.input_btn_sticker);
		emotionBtn = (ImageView) findViewById(R.id.input_btn_emotion);
		sendBtn = (TextView) findViewById(R.id.input_btn_send);
		keyboardBtn = (ImageView) findViewById(R.id.input_btn_keyboard);
		editText = (EditText) findViewById(R.id.input_edittext);

		faceLayoutPager = (ViewPager) findViewById(R.id.input_bar_extend_face_vpager);

		// Touching or dragging the content collapses the input panels and hides the keyboard.
		// Returning false lets the scroll view still scroll.
		findViewById(R.id.scrollview).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							setContainerVisibility(0);
							KeyboardUtils.TimerHideKeyboard(editText);
						}
						return false;
					}
				});
		// Runs for real on the first pass, because currentContainerIndex starts at -1.
		setContainerVisibility(0);
		setInputListeners();

		title.setText(SmileUtils.getSmallSmiledText(getActivity(),
				communityPostData.title), TextView.BufferType.SPANNABLE);
		communityName.setText(communityPostData._group.name);
		postTime.setText(Extras.getReadableAgoTime(communityPostData.dateline));
		posterName.setText(communityPostData._user.name);
		readTime.setText(communityPostData.look_num);
		commentTime.setText(communityPostData.reply_num);
		Extras.setGender(communityPostData._user.gender, posterGender,
				genderAndAgeLayout);
		// The picture marker is on when the post has at least one attachment, and the good and top
		// markers follow the post's own fields.
		Extras.setTuJingDing(tu, communityPostData._attach != null
				&& communityPostData._attach.size() > 0 ? true : false, jing,
				communityPostData.good, ding, communityPostData.top);
		content.setText(SmileUtils.getSmallSmiledText(getActivity(),
				communityPostData.content), TextView.BufferType.SPANNABLE);
		isStared = communityPostData.favor == 1;
		starText.setText(isStared ? "已收藏" : "收藏");

		// The emotion field is HTML; the src of its last img tag is used. For a src ending in
		// "?id=12&name=a.gif", the id is the text between "id=" and "&name=" ("12") and the name
		// is everything after "&name=" ("a.gif").
		if (communityPostData.emotion != null
				&& !communityPostData.emotion.equals("")) {
			// set gif image
			String gifRemotePath = communityPostData.emotion;
			Document doc = Jsoup.parse(gifRemotePath);
			Elements imageElems = doc.select("img[src]");
			for (Element elem : imageElems) {
				gifRemotePath = elem.attr("src");
			}

			int idIndex = gifRemotePath.lastIndexOf("id=");
			int nameIndex = gifRemotePath.lastIndexOf("&name=");
			String stickerId = gifRemotePath.substring(idIndex + 3, nameIndex);
			String stickerName = gifRemotePath.substring(nameIndex + 6);

			// A copy under the public "paixin" folder, at sticker_<id>/<name>, is shown directly.
			// Otherwise the GIF is fetched by DownloadGifWithCache.
			String DOWNLOAD_FOLDER_NAME = "paixin";
			String stickerLocal = Environment.getExternalStoragePublicDirectory(
					DOWNLOAD_FOLDER_NAME).getAbsolutePath()
					+ "/sticker_"
					+ stickerId + "/" + stickerName;
			File localFile = new File(stickerLocal);
			if (localFile.exists()) {
				gifView.setImageURI(Uri.fromFile(localFile));
			} else {
				new DownloadGifWithCache(gifView).execute(gifRemotePath);
			}

		}

		// Layout of the attachments. A single photo is shown at two thirds of the width with no
		// click action. Two or three photos sit in one row at one third each. With more than
		// three, the first three fill the inner row and all the rest go into one extra row added
		// to the outer layout.
		List<Attachment> attachments = communityPostData._attach;
		if (attachments != null) {
			int attachmentsSize = attachments.size();
			// Full-size URLs come from each attachment's source, while the thumbnails in
			// createImageView load its li field.
			final String[] paths = new String[attachmentsSize];
			for (int i = 0; i < attachmentsSize; i++) {
				paths[i] = Extras.getFullWebUrl(((AttachImage) attachments
						.get(i)).source);
			}
			if (attachmentsSize == 1) {
				photoLayoutInner.addView(createImageView(photoLayoutWidth * 2
						/ 3, (AttachImage) attachments.get(0)));
			} else if (attachmentsSize > 1) {
				int photoSize = photoLayoutWidth / 3;
				int i;
				for (i = 0; i < (attachmentsSize < 3 ? attachmentsSize : 3); i++) {
					ImageView imageView = createImageView(photoSize,
							(AttachImage) attachments.get(i));
					imageView.setClickable(true);
					// A final copy of the loop index for the click listener. With five photos,
					// tapping the fourth opens ImageBrowser with all five URLs and index "3".
					final int finalI = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageBrowser.class);
							intent.putExtra("urls", paths);
							intent.putExtra("index", String.valueOf(finalI));
							startActivity(intent);
						}
					});
					photoLayoutInner.addView(imageView);

				}
				if (attachmentsSize > 3) {
					final LinearLayout secondaryLayout = new LinearLayout(
							getActivity());
					secondaryLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					secondaryLayout.setOrientation(LinearLayout.HORIZONTAL);
					for (i = 3; i < attachmentsSize; i++) {
						ImageView imageView = createImageView(photoSize,
								(AttachImage) attachments.get(i));
						imageView.setClickable(true);
						final int finalI = i;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ImageBrowser.class);
								intent.putExtra("urls", paths);
								intent.putExtra("index", String.valueOf(finalI));
								startActivity(intent);
							}
						});
						secondaryLayout.addView(imageView);
					}
					photoLayoutOuter.addView(secondaryLayout);
				}
			}
		}

		// The touch listeners only swap the pressed and normal icons. They return false, so the
		// click listeners still fire.
		starLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					starLogo.setImageResource(R.drawable.star_pressed);
				} else {
					starLogo.setImageResource(R.drawable.star_normal);
				}
				return false;
			}
		});
		starLayout.setOnClickListener(clickStar);
		shareLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shareLogo.setImageResource(R.drawable.share_pressed);
				} else {
					shareLogo.setImageResource(R.drawable.share_normal);
				}
				return false;
			}
		});
		shareLayout.setOnClickListener(clickShare);
		moreLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moreLogo.setImageResource(R.drawable.more_pressed);
				} else {
					moreLogo.setImageResource(R.drawable.more_normal);
				}
				return false;
			}
		});
		moreLayout.setOnClickListener(clickMore);

		// If the post belongs to the community held in the app object, this closes the screen to
		// go back to it. Otherwise it opens that community's detail screen, loaded by its id.
		communityName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (communityPostData != null
						&& app.communityData != null
						&& communityPostData._group.idx
								.equals(app.communityData.idx)) {
					finish();
				} else {
					Intent intent = new Intent(getActivity(),
							CommunityDetail.class);
					intent.putExtra("needLoad", "true");
					intent.putExtra("gid", communityPostData._group.idx);
					startActivity(intent);
				}
			}
		});

		poster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This clears the reply target's floor, id, uid and name and the hint.
				toFloor = null;
				toId = null;
				toUid = null;
				toWho = null;
				editText.setHint("");
			}
		});

		viewInited = true;
	}

	/**
	 * Requests the author's profile by AES-encoded id and fills the existing _user object in
	 * place. addUrlPrefix runs before the avatar is loaded. The avatar link to the author's page
	 * is set only when the request succeeds.
	 */
	private void fetchPosterData() {
		String url = "http://server.example/api/user_v2?idx="
				+ Extras.getAesEncode(communityPostData._user.paixinID);

		RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				NetUtils.updateTokenFromResponse(response);
				if (NetUtils.getRetFromResponse(response) != -1) {
					Map2Entity.setEntityFromMap(UserDataModel.class.getName(),
							JsonUtils.jsonObject2Map(NetUtils
									.getDataFromResponse(response)),
							communityPostData._user);
					communityPostData._user.addUrlPrefix();
					UilUtils.UilDownloadRoundedCornerImage(posterAvater,
							communityPostData._user.avatar,
							ImageUtils.dp2px(35));
					posterAvater.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									PersonalPage.class);
							intent.putExtra("paixinID",
									communityPostData._user.paixinID);
							startActivity(intent);
						}
					});
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
			}

		}, 0);
	}

	/**
	 * Loads the first comment page into the adapter's list and points totalList at that same list.
	 * totalList is also set on error, so posting and filtering always have a list. Both outcomes
	 * dismiss the loading dialog shown by fetchData.
	 */
	private void fetchCommentDatas() {
		RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				NetUtils.updateTokenFromResponse(response);
				List<CommunityPostCommentDataModel> list = ToEntityUtils
						.getCommunityPostCommentsFromResponse(response);
				adapter.getItemDatas().addAll(list);
				totalList = adapter.getItemDatas();
				adapter.isLoadingMore = false;
				adapter.notifyDataSetChanged();

				directReply();
				dialog.dismiss();
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				totalList = adapter.getItemDatas();
				dialog.dismiss();
				Toast.makeText(getActivity(), "评论加载失败，请重试!",
						Toast.LENGTH_LONG).show();
			}

		}, 0);
	}

	private void commitComment() {
		// The send button stays disabled until the request ends, so one comment is not posted
		// twice.
		dialog.show();
		commentContent = editText.getText().toString();
		RequestMap requestMap = new RequestMap();
		requestMap.put("pid", communityPostData.idx);
		requestMap.put("touid", toUid);
		requestMap.put("content", commentContent);
		// toid, attach and emotion are added only when set. A picture is uploaded as a File from
		// pickedPath.
		if (toId != null) {
			requestMap.put("toid", toId);
		}
		if (pickedPath != null) {
			requestMap.put("attach", new File(pickedPath));
		}
		if (stickerUrl != null) {
			requestMap.put("emotion", stickerUrl);
		}

		sendBtn.setClickable(false);
		RequestManager.getInstance().post("http://server.example/api/group_post_reply",
				requestMap, new RequestManager.RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
						sendBtn.setClickable(true);
						// The server message is shown whatever the ret value, but the input is
						// reset and the item added only when ret is not -1.
						if (NetUtils.getRetFromResponse(response) != -1) {
							editText.setHint("");
							KeyboardUtils.TimerHideKeyboard(editText);
							editText.setText("");

							// After a successful comment the reply target and the picked picture
							// or sticker are reset. The new item is appended to totalList and also
							// to posterOnlyList when that list exists.
							toFloor = null;
							toUid = null;
							stickerUrl = null;
							toId = null;
							toWho = null;
							toContent = null;
							pickedContainer.removeAllViews();
							setContainerVisibility(0);
							pickedPath = null;
							stickerPath = null;

							CommunityPostCommentDataModel newItem = ToEntityUtils
									.getSingleCommunityPostCommentFromResponse(response);
							totalList.add(newItem);
							if (posterOnlyList != null) {
								posterOnlyList.add(newItem);
							}
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						dialog.dismiss();
						sendBtn.setClickable(true);
						Toast.makeText(getActivity(), "评论失败，请重试!",
								Toast.LENGTH_LONG).show();
					}

				}, 0);
	}

	private void sendSticker() {

	}

	/**
	 * Builds a square photo view of the given size with photoPadding on every side and loads the
	 * attachment's li image into it.
	 */
	private ImageView createImageView(int photoSize, AttachImage attachImage) {
		ImageView photo = new ImageView(getActivity());
		photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize,
				photoSize));
		photo.setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
		UilUtils.UilDownloadRawImage(photo, attachImage.li);
		return photo;
	}

	/**
	 * Pager page 0 is the default emotion grid (five pages of 20). Each sticker folder then adds
	 * one page, which is itself a pager of 8-item grids. The menu grid has one icon per page in
	 * the same order, so selecting a page highlights its icon and tapping an icon selects its
	 * page.
	 */
	private void initSticker() {
		if (!isStickerInited) {
			isStickerInited = true;

			List<View> pagers = new ArrayList<View>();
			// The five default pages read indices 0 to 99, so this list must hold at least 100
			// names.
			faceDatas = SmileUtils.getDefaultExpressionRes(100);
			ChildPagerView emotionPagerView = new ChildPagerView(this,
					new ExpressionPagerAdapter(getPagerChildViews()));
			pagers.add(emotionPagerView);

			String DOWNLOAD_FOLDER_NAME = "/.paixin";
			// Folders are read from ".paixin" under the public external storage directory.
			folderList = ImageUtils.getEmoteDirectoryFiles(Environment
					.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME)
					.getAbsolutePath());
			folderBannerList = ImageUtils.getEmoteDirectoryFilesBanner(folderList);

			for (int i = 0; i < folderList.size(); i++) {
				ChildPagerView facePagerView = new ChildPagerView(this,
						new ExpressionPagerAdapter(
								getRemotePagerChildViews(folderList.get(i))));
				pagers.add(facePagerView);
			}

			faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));

			faceLayoutPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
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
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), StickerList.class);
					startActivity(intent);
				}
			});
			faceGrid = (GridView) findViewById(R.id.input_bar_extend_face_menu_grid);
			faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// Each menu icon takes 47 + 13 dip. With two sticker folders there are three icons,
			// giving a grid 180 dip wide with three columns.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					Extras.dip2px(this,
							getFaceMenuImages().size() * (47f + 13f)),
					LinearLayout.LayoutParams.MATCH_PARENT);
			faceGrid.setLayoutParams(param);
			faceMenuAdapter = new FaceMenuAdapter(this, 0);
			faceMenuAdapter.setImages(getFaceMenuImages());
			faceGrid.setAdapter(faceMenuAdapter);
			faceGrid.setNumColumns(faceMenuAdapter.getCount());
			faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					faceMenuAdapter.setCurrFocusId(position);
					faceMenuAdapter.notifyDataSetChanged();
					faceLayoutPager.setCurrentItem(position);
				}
			});
		}
	}

	/**
	 * Builds the default emotion pager once and adds it to emotionContainer.
	 */
	private void initEmotion() {
		if (!isEmotionInited) {
			isEmotionInited = true;

			faceDatas = SmileUtils.getDefaultExpressionRes(100);
			ChildPagerView facePagerView = new ChildPagerView(this,
					new ExpressionPagerAdapter(getPagerChildViews()));
			emotionContainer.addView(facePagerView);
		}
	}

	/**
	 * The first icon stands for the default emotion page, and the folder banners follow in
	 * folderList order.
	 */
	private List<Bitmap> getFaceMenuImages() {
		List<Bitmap> list = new ArrayList<Bitmap>();

		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.de_01));

		// Banners that fail to decode are shown with the default icon, so the menu stays aligned
		// with the pager pages.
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

	private void setInputListeners() {
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContainerVisibility(0);
			}
		});
		// With nothing picked, this starts the picker with request code 100, which
		// onActivityResult handles. When a picture or sticker is already picked, it shows the
		// picked panel again.
		pickPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickedPath == null && stickerPath == null) {
					Intent i = new Intent("Paixin.ACTION_PICK");
					startActivityForResult(i, 100);
				} else {
					setContainerVisibility(1);
				}
			}
		});
		emotionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sticker pager is built on first use, and then panel 2, the sticker
				// container, is shown.
				initSticker();
				setContainerVisibility(2);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is refused, so a picked picture alone cannot be sent. Stickers tapped
				// in the grid are posted straight away through commitComment.
				if (editText.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_LONG)
							.show();
				} else {
					commitComment();
				}
			}
		});
	}

	private void whenPickedSticker(String uri) {
		// The file scheme is stripped for stickerPath, while the image loader gets the uri
		// unchanged.
		stickerPath = uri.replace("file://", "");
		whenPicked(uri);
	}

	private void whenPickedPicture(String uri) {
		// The plain path is kept for upload, and the file scheme is added for the image loader.
		pickedPath = uri;
		whenPicked("file://" + pickedPath);
	}

	/**
	 * Shows the picked panel with a 75dp rounded preview inside a 95dp frame. The delete button
	 * clears the whole picked container and both picked paths, then collapses the panels.
	 */
	private void whenPicked(String uri) {

		setContainerVisibility(1);

		final View pickedView = LayoutInflater.from(getActivity()).inflate(
				R.layout.picked_pic_or_sticker, null);
		int containerSize = ImageUtils.dp2px(95);
		int pictureSize = ImageUtils.dp2px(75);
		pickedView.findViewById(R.id.picture_container).setLayoutParams(
				new RelativeLayout.LayoutParams(containerSize, containerSize));
		UilUtils.UilDownloadRoundedCornerImage(
				(ImageView) pickedView.findViewById(R.id.picture), uri,
				pictureSize);
		pickedView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "removed",
								Toast.LENGTH_LONG).show();
						if (pickedView.getParent() != null) {
							((ViewGroup) pickedView.getParent()).removeAllViews();
							setContainerVisibility(0);
							pickedPath = null;
							stickerPath = null;
						}
					}
				});
		pickedContainer.addView(pickedView);

	}

	private void setContainerVisibility(int index) {
		// FIXME: when to hide keyboard based on VISIBILITY?
		if (index != currentContainerIndex) {
			// Index 0 hides all panels and the outer bar. Indexes 1 to 3 show the picked, sticker
			// or emotion panel and hide the keyboard. A call with the current index does nothing.
			LinearLayout[] containers = { pickedContainer, stickerContainer,
					emotionContainer };
			for (LinearLayout container : containers) {
				container.setVisibility(View.GONE);
			}
			for (int i = 1; i <= 3; i++) {
				if (i == index) {
					containers[i - 1].setVisibility(View.VISIBLE);
					KeyboardUtils.TimerHideKeyboard(editText);
				}
			}
			if (index == 0) {
				inputBarContainer.setVisibility(View.GONE);
			} else {
				inputBarContainer.setVisibility(View.VISIBLE);
			}
			currentContainerIndex = index;
		}
	}

	/**
	 * One grid of up to 8 stickers. A tap turns the file name into a .gif name (for example
	 * "a.png" becomes "a.gif"), wraps the id and name in an img tag and posts the comment at once.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String path = expressionAdapter.getItem(position);
				int lastIndexOfSlash = path.lastIndexOf("/");
				String stickerName = path.substring(lastIndexOfSlash + 1)
						.replace("png", "gif");
				String stickerId = ImageUtils.getStickerId(path);
				stickerUrl = "<img src=\"http://server.example/api/emotion_find?id="+stickerId+"&name="+stickerName+"\" />";
				commitComment();
			}
		});
		return view;
	}

	/**
	 * Splits a folder into ceil(n / 8) grids. For 19 stickers that gives 3 grids, holding items
	 * 0–7, 8–15 and 16–18. An empty folder yields no grids.
	 */
	private List<View> getRemotePagerChildViews(String folderName) {
		List<String> list = ImageUtils.getEmoteDirectoryFilesUri(folderName);
		List<View> views = new ArrayList<View>();
		int pages = (int) Math.ceil(list.size() / 8.0);
		for (int i = 1; i <= pages; i++) {
			List<String> list1;
			if (i == pages) {
				list1 = list.subList((i - 1) * 8, list.size());
			} else {
				list1 = list.subList((i - 1) * 8, (i - 1) * 8 + 8);
			}
			View gv = getRemoteGridChildView(list1);
			views.add(gv);
		}
		return views;
	}

	/**
	 * Grid page i shows faceDatas items (i − 1) × 20 up to (i − 1) × 20 + 19, plus a delete key,
	 * so 21 cells in all.
	 */
	private View getDefaultGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view
				.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<String> list = new ArrayList<String>();

		List<String> list1 = faceDatas.subList((i - 1) * 20, (i - 1) * 20 + 20);
		list.addAll(list1);
		list.add("face_delete");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// For a smiley, the static String field of SmileUtils named after the file is
					// read by reflection and appended as text. Any exception is caught and
					// ignored.
					if (filename != "face_delete") {
						Class<?> clz = Class
								.forName("com.fennonia.paixin.Util.SmileUtils");
						Field field = clz.getField(filename);
						editText.append(SmileUtils.getSmiledNoImageText(
								getActivity(), (String) field.get(null)));
					} else {
						if (!TextUtils.isEmpty(editText.getText())) {

							int selectionStart = editText
									.getSelectionStart();
							// Delete looks back from the cursor to the last "[". If the text from
							// there to the cursor is a known smiley key, the whole key is removed;
							// otherwise only one character is removed. For "ab[smile]" with the
							// cursor at 9 and "[smile]" known, characters 2 to 9 are removed.
							if (selectionStart > 0) {
								String body = editText.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										editText
												.getEditableText()
												.delete(i, selectionStart);
									else
										editText
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									editText
											.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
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
	 * Builds the five default grid pages, covering faceDatas indices 0 to 99.
	 */
	private List<View> getPagerChildViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 1; i <= 5; i++) {
			View gv = getDefaultGridChildView(i);
			views.add(gv);
		}
		return views;
	}

	@Override
	public Context getActivity() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results arrive under request code 100 with the path in "single_path". Every
		// result is also passed to the share SSO handler for its request code, so share login can
		// complete.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String single_path = data.getStringExtra("single_path");
			whenPickedPicture(single_path);
		}
		UMSsoHandler ssoHandler = UMServiceFactory
				.getUMSocialService("com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Picks the menu for the role, and its filtered variant while only the author's comments are
	 * shown. An unknown mode yields null, which getUserMode never returns.
	 */
	private String[] getArray(int userMode) {
		String[] array = null;
		switch (userMode) {
		case MODE_LORD:
			array = isPosterOnly ? _lordArray : lordArray;
			break;
		case MODE_POSTER:
			array = isPosterOnly ? _posterArray : posterArray;
			break;
		case MODE_OTHER:
			array = isPosterOnly ? _otherArray : otherArray;
			break;
		}
		return array;
	}
	
	private int getUserMode() {
		// Without community data in the app object, the result stays MODE_OTHER even for the
		// post's author. Otherwise a moderator flag of 1 wins over authorship.
		int i = MODE_OTHER;
		if (app.communityData != null) {
			if (app.communityData.lord == 1) { // lord
				i = MODE_LORD;
			} else if (communityPostData._user.username
					.equals(app.userData.username)) {
				i = MODE_POSTER;
			}
		}
		return i;
	}
	
	// maps a position in the shown menu to its position in the full lord menu
	private int getAsIndex(int userMode, int index) {
		// For the author menu, tapping entry 0 (delete) gives index 2. For the other menu, tapping
		// entry 1 (report) gives index 4.
		int newIndex = -1;
		switch (userMode) {
		case MODE_LORD:
			newIndex = index;
			break;
		case MODE_POSTER:
			newIndex = index + 2;
			break;
		case MODE_OTHER:
			newIndex = index + 3;
			break;
		}
		return newIndex;
	}
	
	private View.OnClickListener clickStar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The endpoint is chosen by the current state: uncollect when starred, collect
			// otherwise. The toast shows the server message either way, but the state flips only
			// when ret is not -1.
			String s = isStared ? "http://server.example/api/group_uncollect_post?id="
					: "http://server.example/api/group_collect_post?id=";
			RequestManager.getInstance().get(
					s + communityPostData.idx,
					new RequestManager.RequestListener() {

						@Override
						public void onRequest() {
						}

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);
							Toast.makeText(getActivity(),
									NetUtils.getMsgFromResponse(response),
									Toast.LENGTH_LONG).show();
							if (NetUtils.getRetFromResponse(response) != -1) {
								if (isStared) {
									isStared = false;
									starText.setText("收藏");
									communityPostData.favor = 0;
								} else {
									isStared = true;
									starText.setText("已收藏");
									communityPostData.favor = 1;
								}
							}
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
						}

					}, 0);

		}
	};
	
	private View.OnClickListener clickShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The theme is set before the action sheet is built, so the sheet picks up that style.
			setTheme(R.style.ActionSheetStyleChaos);
			ActionSheet
					.createBuilder(getActivity(), getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("新浪微博", "朋友圈", "QQ空间")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(
								ActionSheet actionSheet, int index) {
							// Share content is the post title with a fixed suffix. The image is
							// the first attachment's full URL, or null when there is none. The
							// target is the post's web page; indexes 0, 1 and 2 pick the three
							// share targets.
							UmengShare umengShare = new UmengShare(
									(Activity) getActivity());
							String content = communityPostData.title
									+ "_拍信社群";
							String imageUrl = null;
							if(communityPostData._attach != null && communityPostData._attach.size()>0){
								imageUrl = Extras
										.getFullWebUrl(((AttachImage) communityPostData._attach
												.get(0)).source);
							}
							String targetUrl = "http://server.example/webview/group_post?id="
									+ communityPostData.idx;
							if (index == 0) { // 新浪微博
								umengShare.shareToSina(content, imageUrl,
										targetUrl);
							} else if (index == 1) { // 朋友圈
								umengShare.shareToMoments(content, imageUrl,
										targetUrl);
							} else if (index == 2) { // QQ空间
								umengShare.shareToQzone(content, imageUrl,
										targetUrl);
							}
						}
					}).show();
		}
	};
	
	private View.OnClickListener clickMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTheme(R.style.ActionSheetStyleChaos);
			ActionSheet
					.createBuilder(getActivity(), getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles(
							getArray(userMode))
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(
								ActionSheet actionSheet, int index) {
							// userMode is fixed when the post loads, so the mapping matches the
							// menu built by getArray.
							int arrayIndex = getAsIndex(userMode, index);
							switch (arrayIndex) {
							case 0:
								setTop();
								break;
							case 1:
								setGood();
								break;
							case 2:
								delete();
								break;
							case 3:
								posterOnly();
								break;
							case 4:
								report();
								break;
							}
						}
					}).show();
		}
	};

	/**
	 * Only shows the server message. The top and good markers already on screen are left as they
	 * are.
	 */
	private void setTop() {
		RequestManager.getInstance().get(
				"http://server.example/api/group_top_post?id=" + communityPostData.idx,
				new RequestManager.RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
					}

				}, 0);
	}

	private void setGood() {
		RequestManager.getInstance().get(
				"http://server.example/api/group_good_post?id="
						+ communityPostData.idx, new RequestManager.RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
					}

				}, 0);
	}

	/**
	 * On success, removes this post object from the shared list, sets needRefresh and closes the
	 * screen. On ret -1 it only shows the server message.
	 */
	private void delete() {
		RequestManager.getInstance().get(
				"http://server.example/api/group_post_del?id="
						+ communityPostData.idx, new RequestManager.RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
						if (NetUtils.getRetFromResponse(response) != -1) {
							if(app.storedListDatas != null && communityPostData != null){
								app.storedListDatas.remove(communityPostData);
								app.needRefresh = true;
							}
							finish();
						}
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
					}
				}, 0);

	}

	/**
	 * Toggles the author filter. Each time it turns on, posterOnlyList is rebuilt from totalList,
	 * and turning it off hands totalList back to the adapter.
	 */
	private void posterOnly() {
		if (isPosterOnly) {
			isPosterOnly = false;
			adapter.setItemDatas(totalList);
		} else {
			isPosterOnly = true;
			posterOnlyList = getPosterOnlyList(totalList);
			adapter.setItemDatas(posterOnlyList);
		}
		adapter.notifyDataSetChanged();
	}

	private void report() {
		Intent intent = new Intent(getActivity(), Report.class);
		intent.putExtra("id", communityPostData.idx);
		intent.putExtra("type", String.valueOf(3));
		startActivity(intent);
	}

	/**
	 * Keeps comments whose uid equals the post's uid, in their original order. An empty input
	 * gives an empty list.
	 */
	private List<CommunityPostCommentDataModel> getPosterOnlyList(
			List<CommunityPostCommentDataModel> totalList) {
		List<CommunityPostCommentDataModel> posterOnlyList = new ArrayList<CommunityPostCommentDataModel>();
		for (CommunityPostCommentDataModel itemData : totalList) {
			if (itemData.uid.equals(communityPostData.uid)) {
				posterOnlyList.add(itemData);
			}
		}
		return posterOnlyList;
	}

	/**
	 * doInBackground only updates page and issues the request; it returns null, and onPostExecute
	 * does nothing. The comment list is updated in the request listener instead.
	 */
	private class PullToRefreshTask extends
			AsyncTask<String, Void, PhotoItemDataModel[]> {
		public String action;

		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			action = params[0];
			if (REFRESH.equals(action)) {
				page = 1;
			} else {
				page = page + 1;
			}
			refreshUrl = baseUrl + "&p=" + page;

			RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {

				@Override
				public void onRequest() {

				}

				@Override
				public void onSuccess(String response, String url, int actionId) {
					// The token is read straight from the response's "token" field and stored on
					// RequestManager.
					String token = JsonUtils.jsonObject2Map(response)
							.get("token").toString();
					RequestManager.getInstance().theToken = token;

					List<CommunityPostCommentDataModel> list = ToEntityUtils
							.getCommunityPostCommentsFromResponse(response);

					// A refresh empties both lists before the page is added. The poster's comments
					// from the page are appended to posterOnlyList as well when that list exists.
					if (REFRESH.equals(action)) {
						totalList.clear();
						if (posterOnlyList != null) {
							posterOnlyList.clear();
						}
					}

					totalList.addAll(list);
					if (posterOnlyList != null) {
						posterOnlyList.addAll(getPosterOnlyList(list));
					}
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					// A failed load-more steps page back, so the next try asks for the same page
					// again. For example, page 2 becomes 3 on the click and returns to 2 on
					// failure.
					if (!REFRESH.equals(action)) {
						page--;
					}
					// isLoadingMore is cleared on both success and error before the list is
					// redrawn.
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}
			}, 1);
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
		}

	}
}
