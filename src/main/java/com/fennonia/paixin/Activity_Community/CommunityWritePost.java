/*
 * An Android screen for composing a community post. The post has a required title, body text, and
 * either up to six pictures or a single sticker, plus emoji, and it is uploaded as one multipart
 * request. pickedPaths holds the picture paths, and a trailing "add" entry is drawn as the add
 * button; getPickedSize skips that entry when it counts real pictures.
 * setContainerVisibility(0..3) decides which bottom panel is shown: none, the picked tiles, the
 * stickers or the emoji. Camera pictures arrive in onActivityResult after a crop step. Once
 * publish succeeds, it stores the new post and the share choices on the application singleton and
 * opens the detail screen.
 */
package com.fennonia.paixin.Activity_Community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.Adapter.ExpressionAdapter;
import com.fennonia.paixin.Adapter.ExpressionPagerAdapter;
import com.fennonia.paixin.Adapter.FaceMenuAdapter;
import com.fennonia.paixin.Adapter.RemoteExpressionAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.ExpandGridView;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar.GlobalHeaderBarClickCallBack;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.SharedPerferenceUtil;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ActionSheet.ActionSheetListener;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.ChildPagerView;
import com.fennonia.paixin.model_data.AttachImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发贴page
 */
public class CommunityWritePost extends ActionBarActivity implements ActivityMethods {
	
	/**
	 * gid comes from app.communityData in onCreate and is sent as the "gid" upload parameter.
	 */
	private String gid, filePath;
	/**
	 * Reused in onSuccess to open the post detail screen.
	 */
	private Intent intent;
	
	/**
	 * Shared application singleton, used to read the group and to hand over crop input, the new
	 * post and the share settings.
	 */
	private PXApplication app = PXApplication.getInstance();
	
	// bar
	private GlobalHeaderBar globalHeaderBar;
	
	/**
	 * isStickerInited makes initSticker build the sticker pager and menu only once per activity
	 * instance.
	 */
	private boolean isStickerInited = false, isEmotionInited = false;
	
	// sticker related
	private List<String> folderList, folderBannerList;
	
	// 加载框
	private Dialog dialog;
	
	// 各种布局
	private LinearLayout inputBarContainer, pickedContainer, stickerContainer, emotionContainer;
	
	// 文本框
	private EditText editTextTitle, editTextContent;
	
	// 图片
	private List<String> pickedPaths = new ArrayList<String>();
	private String pickedPath, stickerPath, stickerUrl;
	
	// 分享
	private ImageView sinaBtn, wechatBtn, qzoneBtn;
	
	// 底边工具 
	private ImageView pickPicBtn, stickerBtn, emotionBtn, keyboardBtn;
	
	// 标志position
	private int currentContainerIndex = -1;
	
	/**
	 * Set by taps on the two text fields and read by getActivatedEditText to decide which field
	 * gets emoji. Both false means the title.
	 */
	private boolean titleActivated = false, contentActivated = false;
	
	/**
	 * Refreshed on every emoji tap, so the target field is the one last tapped.
	 */
	private EditText activatedEditText;
	
	// sticker
	private FaceMenuAdapter faceMenuAdapter;
	/**
	 * 100 default emoji field names, filled by initEmotion and sliced 20 per page by
	 * getDefaultGridChildView.
	 */
	private List<String> faceDatas;
	/**
	 * One page per sticker folder. A page index is also a menu index in faceGrid, and the two are
	 * kept in sync both ways.
	 */
	private ViewPager faceLayoutPager;
	private HorizontalScrollView faceMenuScroll;
	private ImageView storeBtn;
	/**
	 * A horizontal banner menu with one column per banner bitmap.
	 */
	private GridView faceGrid;
	
	
	// 常量
	private final int ACTION_GALLERY = 1, ACTION_CAMERA = 0;
	
	
	/**
	 * The saved tempFileUrl is restored before anything else, so a camera result that arrives
	 * after the activity is recreated can still find the captured file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tempFileUrl = savedInstanceState.getString("tempFileUrl", tempFileUrl);
		}
		setContentView(R.layout.activity_community_write_post);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common2);
		
		// communityData must already be set on the application before this screen opens; its idx
		// names the target group.
		gid = app.communityData.idx;
        
        // Created once here and shown again by each publish attempt.
        dialog = ProgressDialog.createLoadingDialog(getActivity(), "正在发布中，请稍后...");
        
        // Must run after setContentView, because every view lookup in it depends on the inflated
        // layout.
        findViewsAndSetListeners();
	}
	
	/**
	 * Finds the views, wires the header (the right button publishes, the left one closes), starts
	 * with all panels hidden and then attaches the input listeners.
	 */
	public void findViewsAndSetListeners(){
		// GlobalHeaderBar init
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBarClickCallBack() {
			
			@Override
			public void right() {
				publish();
			}
			
			@Override
			public void left() {
				finish();
			}
			
			@Override
			public void center() {
			}
		});
		globalHeaderBar.setValue(true, "发帖", false, null, true, "发布", false, 0);
		
		// panel init
		inputBarContainer = (LinearLayout) findViewById(R.id.input_bar_extend); 
		pickedContainer = (LinearLayout) findViewById(R.id.input_bar_extend_picked); 
		stickerContainer = (LinearLayout) findViewById(R.id.input_bar_extend_sticker); 
		emotionContainer = (LinearLayout) findViewById(R.id.input_bar_extend_emotion); 
		
		// 文本编辑框
		editTextTitle = (EditText) findViewById(R.id.edittext_title);
		editTextContent = (EditText) findViewById(R.id.edittext_content);
		
		// 分享
		sinaBtn = (ImageView) findViewById(R.id.input_btn_sina);
		wechatBtn = (ImageView) findViewById(R.id.input_btn_wechat);
		qzoneBtn = (ImageView) findViewById(R.id.input_btn_qzone);
		
		// 文本编辑框底部 工具 
		pickPicBtn = (ImageView) findViewById(R.id.input_btn_pickpic);
		stickerBtn = (ImageView) findViewById(R.id.input_btn_sticker);
		emotionBtn = (ImageView) findViewById(R.id.input_btn_emotion);
		
		faceLayoutPager = (ViewPager)findViewById(R.id.input_bar_extend_face_vpager);
		
		// Index 0 hides all three panels and the input bar. It has to run after the containers are
		// found, because it dereferences each of them.
		setContainerVisibility(0); 
		
		setInputListeners();
	}
	
	// face 相关
	private void initSticker() {
		// The flag makes later taps on the sticker button reuse the pager and menu built the first
		// time.
		if(!isStickerInited){
			isStickerInited = true;
			
			List<View> pagers = new ArrayList<View>();
			String DOWNLOAD_FOLDER_NAME = "/.paixin";
			 
			folderList = SharedPerferenceUtil.getEmoteFolder(); // 从本地的sharedPre读取folder
			// The folder list is taken from the ".paixin" public directory on external storage.
			// The pager later gets one page per folderList entry, and the menu one item per
			// folderBannerList entry.
			folderList = ImageUtils.getEmoteDirectoryFiles(Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME).getAbsolutePath()); // 从sd卡读取folder list
			folderBannerList = ImageUtils.getEmoteDirectoryFilesBanner(folderList); // 读取各folder的banner path
			
			for (int i = 0; i < folderList.size(); i++) {
				// Each folder page is itself a pager: its child grids hold 8 stickers each, nested
				// inside the outer pager.
				ChildPagerView facePagerView = new ChildPagerView(CommunityWritePost.this, new ExpressionPagerAdapter(getRemotePagerChildViews(folderList.get(i))));
				pagers.add(facePagerView);
			}
			
			faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));
			// Swiping to a folder page scrolls the banner menu to that item and highlights it.
			faceLayoutPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Uses faceGrid and faceMenuAdapter, which are assigned further down in this
					// method.
					faceGrid.smoothScrollToPosition(position);
					faceMenuAdapter.setCurrFocusId(position);
					faceMenuAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			faceMenuScroll = (HorizontalScrollView) findViewById(R.id.input_bar_extend_face_menu_horscroll);
			
			storeBtn = (ImageView) findViewById(R.id.input_bar_extend_face_store);
			storeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the sticker store screen.
					Intent intent = new Intent(getActivity(), StickerList.class);
					startActivity(intent);
				}
			});
			
			faceGrid = (GridView) findViewById(R.id.input_bar_extend_face_menu_grid);
			
			faceMenuScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			// The grid is 60dp per banner wide, so 5 banners give 300dp; the surrounding
			// HorizontalScrollView scrolls once this is wider than the screen.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					Extras.dip2px(this, getFaceMenuImages().size() * 60f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			faceGrid.setLayoutParams(param);
			
			faceMenuAdapter = new FaceMenuAdapter(this, 0);
			faceMenuAdapter.setImages(getFaceMenuImages());
			faceGrid.setAdapter(faceMenuAdapter);
			// Setting the column count to the item count keeps every banner on a single row.
			faceGrid.setNumColumns(faceMenuAdapter.getCount());
			faceGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					faceMenuAdapter.setCurrFocusId(position);
					faceMenuAdapter.notifyDataSetChanged();
					faceLayoutPager.setCurrentItem(position);
				}
			});
		}
		
	}
	
	/**
	 * Rebuilt on every tap of the emoji button: the old pager is removed first so pagers don't
	 * stack up in the container.
	 */
	private void initEmotion(){
		emotionContainer.removeAllViews();
		
		// 100 names make exactly the 5 pages of 20 that getPagerChildViews builds.
		faceDatas = SmileUtils.getDefaultExpressionRes(100);
		
		ChildPagerView facePagerView = new ChildPagerView(CommunityWritePost.this, new ExpressionPagerAdapter(getPagerChildViews()));
		emotionContainer.addView(facePagerView);
	}
	
	/**
	 * Decodes one bitmap per banner path. With no banners the list is empty, and the menu gets
	 * zero width.
	 */
	private List<Bitmap> getFaceMenuImages() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		if (folderBannerList != null && folderBannerList.size() > 0) {
			for (int i = 0; i < folderBannerList.size(); i++) {
				Bitmap bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
				// Banners that fail to decode are shown with the default icon, so the menu stays
				// aligned with the pager pages.
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.de_01);
				}
				list.add(bmp);
			}
		}
		return list;
	}
	
	// 设置相应的listener
	private void setInputListeners(){
		
		// 文本编辑框，对焦
		
		editTextTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the title as the emoji target and closes every panel and the input bar,
				// which leaves room for the soft keyboard.
				titleActivated = true;
				contentActivated = false;
				setContainerVisibility(0);
			}
		});
		editTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titleActivated = false;
				contentActivated = true;
				setContainerVisibility(0);
			}
		});
		
		// 底边工具栏
		
		pickPicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pictures and a sticker are mutually exclusive. If either is present, the button
				// only reopens the picked panel instead of picking more.
				if (getPickedSize() > 0 || stickerPath != null) { // 已经添加了图片或贴图
					setContainerVisibility(1);
				} else if (getPickedSize() == 0) { // 可以添加图片
					goPickPicture();
				}
			}
		});
		
		stickerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getPickedSize() > 0 || stickerPath != null) { // 已经添加了图片或贴图
					setContainerVisibility(1);
				} else if (getPickedSize() == 0) { // 可以添加贴图
					// The sticker UI is built lazily here, before panel 2 is shown.
					initSticker();
					setContainerVisibility(2);
				}
			}
		});
		
		emotionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the emoji pages and opens panel 3.
				initEmotion();
				setContainerVisibility(3);
			}
		});
		
		// 分享 设置
		
		sinaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle keeps its state in the View's selected flag, and publish reads it
				// through isSelected.
				if(sinaBtn.isSelected()){
					sinaBtn.setSelected(false);
					sinaBtn.setImageResource(R.drawable.btn_sina_unselect);
				}else{
					sinaBtn.setSelected(true);
					sinaBtn.setImageResource(R.drawable.btn_sina_selected);
				}
			}
		});
		
		wechatBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wechatBtn.isSelected()){
					wechatBtn.setSelected(false);
					wechatBtn.setImageResource(R.drawable.btn_wechat_unselect);
				}else{
					wechatBtn.setSelected(true);
					wechatBtn.setImageResource(R.drawable.btn_wechat_selected);
				}
			}
		});
		// This toggle starts selected, so unless the user turns it off, publish marks it for
		// sharing.
		wechatBtn.setSelected(true);
		wechatBtn.setImageResource(R.drawable.btn_wechat_selected);
		
		qzoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(qzoneBtn.isSelected()){
					qzoneBtn.setSelected(false);
					qzoneBtn.setImageResource(R.drawable.btn_qzone_unselect);
				}else{
					qzoneBtn.setSelected(true);
					qzoneBtn.setImageResource(R.drawable.btn_qzone_selected);
				}
			}
		});
		
	}
	
	// 选中图片/贴纸
	private void whenPickedSticker(String uri){
		// The bare path goes into stickerPath, while the tile is loaded from the original uri.
		stickerPath = uri.replace("file://", "");
		whenPicked(uri);
	}
	
	private void whenPickedPicture(String uri){
		pickedPath = uri;
		whenPicked("file://" + pickedPath);
	}
	
	// 拍照/相册
	private void goPickPicture(){
		// The theme is set before the sheet is built so the sheet picks up that style. Option 0
		// opens the camera and option 1 the multi-picker.
		setTheme(R.style.ActionSheetStyleChaos);
		ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
				.setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {// 拍照
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The capture target sits in the app's external cache directory and is
						// deleted and recreated empty each time. Its path stays in tempFileUrl so
						// onActivityResult and onSaveInstanceState can use it.
						tempFileUrl = getExternalCacheDir().getAbsolutePath() + "/capture.jpg";	
						File theFile = new File(tempFileUrl);
						if (theFile.exists())
							theFile.delete();
						theFile.createNewFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(theFile));
						startActivityForResult(intent, ACTION_CAMERA);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (1 == index) {
					// Asks the picker for the remaining slots: with 2 pictures already picked,
					// "total" is 4. The result comes back with request code 200.
					Intent i = new Intent("Paixin.ACTION_MULTIPLE_PICK");
					i.putExtra("total", 6 - getPickedSize());
					startActivityForResult(i, 200);
				}
				
			}
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		}).show();
	}
	
	/**
	 * Counts real pictures by ignoring a trailing "add" entry, so [a, b, "add"] gives 2, a full
	 * list of six paths gives 6, and an empty list gives 0.
	 */
	private int getPickedSize(){
		int pickedSize = pickedPaths.size();
		if(pickedSize == 0)
			pickedSize = 0;
		else if(pickedPaths.get(pickedSize-1).equals("add"))
			pickedSize--;
		return pickedSize;
	}
	
	// --------------单张图片处理---------------------
	
	private void whenPicked(String uri){
		// Opens the picked panel and appends a 95dp tile showing a 75dp rounded image.
		setContainerVisibility(1);
		
		final View pickedView = LayoutInflater.from(getActivity()).inflate(R.layout.picked_pic_or_sticker,null);
		int containerSize = ImageUtils.dp2px((float)95);
		int pictureSize = ImageUtils.dp2px((float)75);
		pickedView.findViewById(R.id.picture_container).setLayoutParams(new RelativeLayout.LayoutParams(containerSize, containerSize));
		UilUtils.UilDownloadRoundedCornerImage((ImageView) pickedView.findViewById(R.id.picture), uri, pictureSize);
		
		pickedView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "removed", Toast.LENGTH_LONG).show();
				// After the first delete tap the tile has no parent, so repeated taps do nothing.
				// The panel closes and all three paths are cleared.
				if(pickedView.getParent()!=null){
					((ViewGroup)pickedView.getParent()).removeAllViews();
					setContainerVisibility(0);
					// 各种path设为空
					pickedPath = null;
					stickerPath = null;
					stickerUrl = null;
				}
			}
		});
		
		pickedContainer.addView(pickedView);
	}
	
	// --------------多图处理---------------------
	
	// 配置图片设置
	private void addPickedPics(){
		// Redraws the whole picked panel from pickedPaths. The first row gets up to 4 entries and
		// the second the rest, so 5 pictures plus "add" become rows of 4 and 2.
		pickedContainer.removeAllViews();
		
		// The raw size includes the "add" entry, so the add tile is drawn too.
		int pickedSize = pickedPaths.size();
		if(getPickedSize() > 0){
			setContainerVisibility(1);
			// have_pic is shown only while at least one real picture is present.
			findViewById(R.id.have_pic).setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final LinearLayout hLayout = new LinearLayout(getActivity());
			hLayout.setLayoutParams(params);
			hLayout.setOrientation(LinearLayout.HORIZONTAL);

			for(int i=0; i<(pickedSize<4 ? pickedSize : 4); i++){
				addPickedPic(hLayout, i);
			}
			pickedContainer.addView(hLayout);
			hLayout.setPadding(0, 13, 0, 13);
			
			final LinearLayout hLayout1 = new LinearLayout(getActivity());
			hLayout1.setLayoutParams(params);
			hLayout1.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int i=4; i<pickedSize; i++){
				addPickedPic(hLayout1, i);
			}
			pickedContainer.addView(hLayout1);
			hLayout1.setPadding(0, 13, 0, 13);
			
			// 占位,可不用
			if(pickedSize < 5){
				int containerSize = GlobalVariables.screenWidth / 4;
				LinearLayout emptyView = new LinearLayout(getActivity());
				emptyView.setLayoutParams(new LinearLayout.LayoutParams(containerSize, containerSize));
				emptyView.setVisibility(View.INVISIBLE);
			}
			
		}else{
			findViewById(R.id.have_pic).setVisibility(View.GONE);
		}
	}
	
	/**
	 * add generated pictures to list
	 * @param container
	 * @param i
	 */
	private void addPickedPic(ViewGroup container, final int i){
		
		// Tiles are a quarter of the screen width, with an image 20dp smaller. On a 1080px screen
		// where 20dp is 60px, that gives 270px tiles with 210px images.
		int containerSize = GlobalVariables.screenWidth / 4;
		int pictureSize = containerSize - ImageUtils.dp2px(20);
		
		final View pickedView = LayoutInflater.from(getActivity()).inflate(R.layout.picked_pic_or_sticker, null);
		pickedView.findViewById(R.id.picture_container).setLayoutParams(new RelativeLayout.LayoutParams(containerSize, containerSize));
		pickedView.findViewById(R.id.picture).setLayoutParams(new LinearLayout.LayoutParams(pictureSize, pictureSize));
		
		// The "add" entry draws the add button, which reopens the camera or gallery sheet and has
		// no delete control.
		if(pickedPaths.get(i).equals("add")){
			((ImageView) pickedView.findViewById(R.id.picture)).setImageResource(R.drawable.btn_add);
			pickedView.findViewById(R.id.picture_container).setClickable(true);
			pickedView.findViewById(R.id.picture_container).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPickPicture();
				}
			});
			pickedView.findViewById(R.id.delete).setVisibility(View.GONE);
		}else{
			UilUtils.UilDownloadRoundedCornerImage((ImageView) pickedView.findViewById(R.id.picture), "file://" + pickedPaths.get(i), pictureSize);
			pickedView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "removed", Toast.LENGTH_LONG).show();
					if(pickedView.getParent()!=null){
						((ViewGroup)pickedView.getParent()).removeView(pickedView);
						// i was captured when this tile was built. addPickedPics rebuilds every
						// tile right after the removal, so the new listeners get up-to-date
						// indices.
						pickedPaths.remove(i);
						// If the size still equals the picture count, the list has no "add" entry,
						// which happens only when it was full. For example, 6 pictures minus one
						// gives 5 paths and then 5 plus "add".
						if(pickedPaths.size() == getPickedSize()) // 没有“加号”时，添加“加号”
							pickedPaths.add("add");
						addPickedPics();
						// Removing the last picture leaves just ["add"], so the panel is closed.
						if(getPickedSize() == 0)
							setContainerVisibility(0);
					}
				}
			});
		}
		
		container.addView(pickedView);
	}
	
	// 底边菜单点击触发事件
	
	private void setContainerVisibility(int index) {
		// Index 1 to 3 shows containers[index-1] and hides the keyboard of the active field. Index
		// 0 shows no panel and hides the input bar. Every panel is hidden first, so at most one is
		// ever visible.
		LinearLayout containers[] = {pickedContainer, stickerContainer, emotionContainer};
		for(LinearLayout container : containers){
			container.setVisibility(View.GONE);
		}
		
		for (int i = 1; i <= 3; i++) {
			if(i == index){
				containers[i-1].setVisibility(View.VISIBLE);
				KeyboardUtils.TimerHideKeyboard(getActivatedEditText());
			}
		}
		
		if(index == 0){
			inputBarContainer.setVisibility(View.GONE);
		} else{
			inputBarContainer.setVisibility(View.VISIBLE);
		}
		
		currentContainerIndex = index;
	}
	
	/**
	 * Builds one grid page from the given sticker uris. A tap selects that sticker and builds the
	 * markup that publish sends.
	 */
	private View getRemoteGridChildView(List<String> list) {
		View view = View.inflate(this, R.layout.remote_expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.express_gridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 获取当前页单个对象的list列表
		final RemoteExpressionAdapter expressionAdapter = new RemoteExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs first, so stickerPath is set and the tile is shown before the markup is
				// built.
				whenPickedSticker(expressionAdapter.getItem(position));
				
				String str = expressionAdapter.getItem(position);
				int lastIndexOfSlash = str.lastIndexOf("/");
				String stickerName = str.substring(lastIndexOfSlash + 1).replace("png", "gif");
				// Takes the run of digits before the last slash, so ".../sticker_12/a.png" gives id
				// "12" and name "a.gif".
				String stickerId = ImageUtils.getStickerId(str);
				// Sent as the "emotion" parameter by publish and cleared by the tile's delete
				// button.
				stickerUrl = "<img srctype=\"emotion\" src=\"http://service.example/api/emotion_find?id="
						+ stickerId + "&name=" + stickerName + "\" />";
			}
		});
		return view;
	}

	// 获得表情图标
	private List<View> getRemotePagerChildViews(String folderName) {
		// Splits a folder's uris into pages of 8. For 19 stickers, ceil(2.375) gives 3 pages
		// holding 0-7, 8-15 and 16-18. An empty folder gives no pages.
		List<String> list = ImageUtils.getEmoteDirectoryFilesUri(folderName);
		List<View> views = new ArrayList<View>();
		int pages = (int) Math.ceil((double) list.size() / 8.0);// 每页8个，算出总页数
		for (int i = 1; i <= pages; i++) {
			List<String> list1;
			if (i == pages) {
				list1 = list.subList((i - 1) * 8, list.size()); // 截取每页的标签List
			} else {
				list1 = list.subList((i - 1) * 8, ((i - 1) * 8) + 8); // 截取每页的标签List
			}
			View gv = getRemoteGridChildView(list1);
			views.add(gv);
		}
		return views;
	}
	
	
	
	
	/**
	 * Page i is counted from 1 and shows faceDatas from (i-1)*20 up to i*20, so page 3 holds items
	 * 40 to 59. faceDatas must hold at least i*20 entries, and a delete key is added as the 21st
	 * cell.
	 */
	private View getDefaultGridChildView(int i) {
	    // 0~19,20~39,40~59
	    View view_grid = View.inflate(this, R.layout.expression_gridview, null);
	    ExpandGridView gv = (ExpandGridView) view_grid.findViewById(R.id.express_gridview);
	    // 为GridView设置透明的Selector
	    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    // 获取当前页单个对象的list列表
	    List<String> list = new ArrayList<String>();
	    List<String> list1 = faceDatas.subList(((i - 1) * 20), (((i - 1) * 20) + 20));
	    list.addAll(list1);
	    // 最后添加删除图标
	    list.add("face_delete");
	    final ExpressionAdapter expressionAdapter = new ExpressionAdapter(CommunityWritePost.this, 1, list);
	    gv.setAdapter(expressionAdapter);
	    gv.setOnItemClickListener(new OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        final String filename = expressionAdapter.getItem(position);
	        // The target field is resolved when the tap happens, not when the grid is built.
	        activatedEditText = getActivatedEditText();
	        try {
	          if (filename != "face_delete") { // 不是删除键，显示表情
	            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
	            Class clz = Class.forName("com.fennonia.paixin.Util.SmileUtils");
	            Field field = clz.getField(filename);
	            activatedEditText.append(SmileUtils.getSmiledNoImageText(getActivity(), (String) field.get(null)));
	          } else { // 删除文字或者表情
	            // Works only on text before the cursor. For "ab[xy]" with the cursor at 6, the
	            // last "[" is at 2; if "[xy]" is a known code, characters 2 to 6 are deleted,
	            // otherwise only the "]" is.
	            if (!TextUtils.isEmpty(activatedEditText.getText())) {
	              int selectionStart = activatedEditText.getSelectionStart();// 获取光标的位置
	              if (selectionStart > 0) {
	                String body = activatedEditText.getText().toString();
	                String tempStr = body.substring(0, selectionStart);
	                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
	                if (i != -1) {
	                  CharSequence cs = tempStr.substring(i, selectionStart);
	                  if (SmileUtils.containsKey(cs.toString()))
	                    activatedEditText.getEditableText().delete(i, selectionStart);
	                  else
	                    activatedEditText.getEditableText().delete(selectionStart - 1, selectionStart);
	                } else {
	                  activatedEditText.getEditableText().delete(selectionStart - 1, selectionStart);
	                }
	              }
	            }
	          }
	        } catch (Exception e) {
	        }
	      }
	    });
	    return view_grid;
	  }
	
	/**
	 * Always builds 5 pages, which matches the 100 names loaded by initEmotion.
	 */
	private List<View> getPagerChildViews() {
	    List<View> views = new ArrayList<View>();
	    for (int i = 1; i <= 5; i++) { // 表情的总页数
	      View gv = getDefaultGridChildView(i);
	      views.add(gv);
	    }
	    return views;
	  }
	
	@Override
	public Context getActivity() {
		return this;
	}

	/**
	 * Replaced by the cache path before each camera launch, and saved and restored across
	 * recreation.
	 */
	private String tempFileUrl = "/mnt/sdcard/temp.jpg";
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempFileUrl", tempFileUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// For multi-pick results the trailing "add" entry is removed, the new paths are appended
		// and "add" is put back while under 6. For example, [a, "add"] plus three paths gives [a,
		// b, c, d, "add"].
		if(requestCode == 200 && resultCode == RESULT_OK){
			String[] all_path = data.getStringArrayExtra("all_path");
			
			if(pickedPaths.size()>0 && pickedPaths.get(pickedPaths.size() - 1).equals("add")){
				pickedPaths.remove(pickedPaths.size() - 1);
			}else if((pickedPaths.size() == 1 && pickedPaths.get(0).equals("add"))){
				pickedPaths.clear();
			}
			pickedPaths.addAll(Arrays.asList(all_path));
			if(pickedPaths.size()<6)
				pickedPaths.add("add");
			addPickedPics();
		}
		
		else if(requestCode == ACTION_CAMERA && resultCode == RESULT_OK){
			try {
		    	// The capture is first inserted into the media store, and its bitmap is then
		    	// placed on the application for CropSquare to use. If the insert returns null, no
		    	// crop is started.
		    	String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), tempFileUrl, null, null);
		    	if (inserted != null) {
		    		Intent intent = new Intent(this.getActivity(), CropSquare.class);
		    		app.galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(inserted));
		    		startActivityForResult(intent, CropSquare.INTENT_CODE);
		    	}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		// 拍照后裁切的结果
	    
		else if (CropSquare.INTENT_CODE == requestCode && RESULT_OK == resultCode) {
			// The crop result is recorded on the application and its file path is added to the
			// pictures using the same "add" bookkeeping.
			app.capturetime = System.currentTimeMillis();
			String filePath = data.getStringExtra("filePath");	
			
			try {
			    app.captureUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), filePath, null, null));
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			}
			
			if(pickedPaths.size()>0 && pickedPaths.get(pickedPaths.size() - 1).equals("add")){
				pickedPaths.remove(pickedPaths.size() - 1);
			}else if((pickedPaths.size() == 1 && pickedPaths.get(0).equals("add"))){
				pickedPaths.clear();
			}
			pickedPaths.add(filePath);
			if(pickedPaths.size()<6)
				pickedPaths.add("add");
			addPickedPics();
		}
	}
	
	// 图片
	private void addPic(String path){
		// Same "add" entry handling as in onActivityResult, but for one path and without redrawing
		// the panel.
		if(pickedPaths.size()>0 && pickedPaths.get(pickedPaths.size() - 1).equals("add")){
			pickedPaths.remove(pickedPaths.size() - 1);
		}else if((pickedPaths.size() == 1 && pickedPaths.get(0).equals("add"))){
			pickedPaths.clear();
		}
		pickedPaths.add(path);
		if(pickedPaths.size()<6)
			pickedPaths.add("add");
	}
	
	public EditText getActivatedEditText(){
		// The content field is returned only when it was the last one tapped; otherwise the title
		// is returned.
		return titleActivated ? editTextTitle : contentActivated ? editTextContent : editTextTitle;
	}
	
	/**
	 * Cleared by the dialog's dismiss listener, by a failed validation and by an error response.
	 */
	private boolean sending = false; // 主要在发布后短时间内锁死发布按钮
	
	/**
	 * The title is required, and so is at least one of body text, a picture or a sticker. Failed
	 * checks show a toast and release the lock without sending anything.
	 */
	private void publish(){
		if(!sending){
			sending = true;
			final String title = editTextTitle.getText().toString();
			String content = editTextContent.getText().toString();
			if(title.equals("")){
				sending = false;
				Toast.makeText(getActivity(), "请填写标题", Toast.LENGTH_LONG).show();
			}else if(content.equals("") && getPickedSize()==0 && stickerPath == null){ // 图+文 必选一项
				sending = false;
				Toast.makeText(getActivity(), "内容和图片(贴纸)必选一项", Toast.LENGTH_LONG).show();
			}else{
				dialog.show();
				// Dismissing the dialog unlocks publishing; the text fields are cleared only
				// after a successful post.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						sending=false;
					}
				});
				
				RequestMap params = new RequestMap();
				
				params.put("gid", gid);
				params.put("title", title);//"标题"
				params.put("content", content);//"内容"
				
				// 最多6张照片
				if(getPickedSize() > 0){
					// Pictures are sent as file0 to fileN-1, where N counts only real pictures, so
					// the trailing "add" entry is never uploaded. A sticker is sent only as
					// stickerUrl, never as a file.
					for(int i=0; i < getPickedSize(); i++)
						params.put("file"+i, new File(pickedPaths.get(i)));
				}
				
				if(stickerUrl != null)
					params.put("emotion", stickerUrl);
				
				RequestManager.getInstance().post("http://service.example/api/group_post_pub", params,
						new RequestListener() {
					@Override
					public void onSuccess(String response, String url, int actionId) {
						// Token handling and the toast run before the ret check, so they happen
						// for failed posts as well.
						dialog.dismiss();
						NetUtils.updateTokenFromResponse(response);
						
						Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
						// Any ret other than -1 counts as success: the fields are cleared and the
						// parsed post is stored on the application for the detail screen.
						if(NetUtils.getRetFromResponse(response)!=-1){
							editTextContent.setText("");
							editTextTitle.setText("");
							intent = new Intent(getActivity(), CommunityPostDetail.class);
							intent.putExtra("needLoad", "false");
							
							PXApplication.getInstance().communityPostData = ToEntityUtils.getSinglePostFromResponse(response);
							
							// 分享内容
							app.toShare = true;
							app.shareContent = title;
							// When pictures were sent, the share image is the first attachment's
							// source from the parsed post, which then needs at least one
							// attachment.
							app.shareImageUrl = getPickedSize() > 0 ? ((AttachImage) app.communityPostData._attach.get(0)).source : null;
							app.shareTargetUrl = "http://service.example/webview/group_post?id="
									+ PXApplication.getInstance().communityPostData.idx;
							// The share choices are copied from the toggles' selected state.
							app.toShareSina = sinaBtn.isSelected();
							app.toShareWechat = wechatBtn.isSelected();
							app.toShareQzone = qzoneBtn.isSelected();
							
							startActivity(intent);
							// Finishing here means going back from the detail screen won't return
							// to this editor.
							finish();
						}else{
							sending = false;
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						// Releases the lock and shows the request's error message.
						dialog.dismiss();
						sending = false;
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
					}
				}, 0);
			}
		}
	}
}
