package com.fennonia.paixin.Activity_Photos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar.GlobalHeaderBarClickCallBack;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ActionSheet.ActionSheetListener;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.PhotoPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发图page: up to six photos for the channel app.channelId, a text and the share toggles.
 * The photos come from a multi-pick (app.capturePaths) or from the camera through CameraFilter
 * (app.captureUri). More can be added from the gallery, or by camera through CropSquare and
 * CameraFilter (CameraAction "CA_PublishPhotoAdd"), which finishes this screen
 * (app.storedActivity) and opens a new one with the photos so far and the new one.
 * Publishing posts them to photo_pub as file0, file1 and so on, then opens the channel again
 * on its newest photos, where the share is made.
 */
public class PublishPhoto extends ActionBarActivity {

	private static final String CA_PublishPhotoAdd = "CA_PublishPhotoAdd";
	private static final int MAX_PHOTOS = 6;

	private PXApplication app = PXApplication.getInstance();

	private GlobalHeaderBar globalHeaderBar;

	// 加载框
	private Dialog dialog;

	private EditText editTextContent;
	private LinearLayout pickedContainer;

	// 分享
	private ImageView sinaBtn, wechatBtn, qzoneBtn;

	// 图片
	private ArrayList<String> pickedPaths = new ArrayList<String>();

	private final int ACTION_GALLERY = 1, ACTION_CAMERA = 0;

	private String tempFileUrl;

	// set while the photos are handed on to the screen CameraFilter opens
	private boolean handingOver = false;

	private boolean sending = false; // 发布中不能再次发布

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tempFileUrl = savedInstanceState.getString("tempFileUrl");
		}
		setContentView(R.layout.activity_publish_photo);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common2);

		// A multi-pick hands over its paths, the camera its filtered picture; an add by camera
		// hands over both, the photos so far and the new one.
		if (app.capturePaths != null) {
			pickedPaths.addAll(app.capturePaths);
		}
		if ((app.capturePaths == null || CA_PublishPhotoAdd.equals(app.CameraAction)) && app.captureUri != null) {
			pickedPaths.add(FileUtils.getRealPathFromURI(app.captureUri, this));
		}

		dialog = ProgressDialog.createLoadingDialog(getActivity(), "正在发布中，请稍后...");

		findViewsAndSetListeners();
		addPickedPics();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The photos handed over are taken, and those handed on for an add by camera that was
		// given up are void.
		if (!handingOver) {
			app.capturePaths = null;
		}
		handingOver = false;
	}

	private void findViewsAndSetListeners() {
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
		globalHeaderBar.setValue(true, "发图", false, null, true, "发布", false, 0);

		editTextContent = (EditText) findViewById(R.id.publish_photo_content);
		pickedContainer = (LinearLayout) findViewById(R.id.publish_photo_picked);

		sinaBtn = (ImageView) findViewById(R.id.publish_photo_sina);
		wechatBtn = (ImageView) findViewById(R.id.publish_photo_wechat);
		qzoneBtn = (ImageView) findViewById(R.id.publish_photo_qzone);
		setShareToggle(sinaBtn, R.drawable.btn_sina_selected, R.drawable.btn_sina_unselect);
		setShareToggle(wechatBtn, R.drawable.btn_wechat_selected, R.drawable.btn_wechat_unselect);
		setShareToggle(qzoneBtn, R.drawable.btn_qzone_selected, R.drawable.btn_qzone_unselect);
		// WeChat sharing starts selected, as when writing a post.
		wechatBtn.performClick();
	}

	private void setShareToggle(final ImageView button, final int selectedRes, final int unselectRes) {
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setSelected(!button.isSelected());
				button.setImageResource(button.isSelected() ? selectedRes : unselectRes);
			}
		});
	}

	// 配置图片: rows of four tiles, the photos and, while fewer than six, the add tile
	private void addPickedPics() {
		pickedContainer.removeAllViews();
		int tiles = pickedPaths.size() < MAX_PHOTOS ? pickedPaths.size() + 1 : MAX_PHOTOS;
		LinearLayout row = null;
		for (int i = 0; i < tiles; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				pickedContainer.addView(row);
			}
			addPickedPic(row, i);
		}
	}

	private void addPickedPic(ViewGroup container, final int i) {
		int containerSize = GlobalVariables.screenWidth / 4;
		int pictureSize = containerSize - ImageUtils.dp2px(20);

		View pickedView = LayoutInflater.from(getActivity()).inflate(R.layout.picked_pic_or_sticker, container, false);
		View pictureContainer = pickedView.findViewById(R.id.picture_container);
		ImageView picture = (ImageView) pickedView.findViewById(R.id.picture);
		pictureContainer.setLayoutParams(new RelativeLayout.LayoutParams(containerSize, containerSize));
		picture.setLayoutParams(new LinearLayout.LayoutParams(pictureSize, pictureSize));

		if (i == pickedPaths.size()) {
			picture.setImageResource(R.drawable.btn_add);
			pictureContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPickPicture();
				}
			});
			pickedView.findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			UilUtils.UilDownloadRoundedCornerImage(picture, "file://" + pickedPaths.get(i), pictureSize);
			pickedView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pickedPaths.remove(i);
					addPickedPics();
				}
			});
		}
		container.addView(pickedView);
	}

	// 拍照/相册
	private void goPickPicture() {
		setTheme(R.style.ActionSheetStyleChaos);
		ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == ACTION_CAMERA) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The camera writes into a fresh file at the path read back on its result.
						tempFileUrl = getExternalCacheDir().getAbsolutePath() + "/capture.jpg";
						File theFile = new File(tempFileUrl);
						if (theFile.exists())
							theFile.delete();
						theFile.createNewFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(theFile));
						startActivityForResult(intent, ACTION_CAMERA);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_LONG).show();
					}
				} else if (index == ACTION_GALLERY) {
					Intent intent = new Intent("Paixin.ACTION_MULTIPLE_PICK");
					intent.putExtra("total", MAX_PHOTOS - pickedPaths.size());
					startActivityForResult(intent, 200);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		}).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempFileUrl", tempFileUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == RESULT_OK) {
			pickedPaths.addAll(Arrays.asList(data.getStringArrayExtra("all_path")));
			addPickedPics();
		} else if (requestCode == ACTION_CAMERA && resultCode == RESULT_OK) {
			try {
				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), tempFileUrl, null, null);
				if (inserted != null) {
					app.galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(inserted));
					startActivityForResult(new Intent(getActivity(), CropSquare.class), CropSquare.INTENT_CODE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "照片读取失败，请重试", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == CropSquare.INTENT_CODE && resultCode == RESULT_OK) {
			// The cropped photo goes through the filters, and CameraFilter opens the next screen.
			app.capturetime = System.currentTimeMillis();
			app.capturePaths = new ArrayList<String>(pickedPaths);
			app.CameraAction = CA_PublishPhotoAdd;
			app.storedActivity = this;
			handingOver = true;
			Intent intent = new Intent(getActivity(), CameraFilter.class);
			intent.putExtra("filePath", data.getStringExtra("filePath"));
			startActivity(intent);
		}
	}

	private void publish() {
		if (sending) {
			return;
		}
		if (pickedPaths.size() == 0) { // 必须有图
			Toast.makeText(getActivity(), "请选择照片", Toast.LENGTH_LONG).show();
			return;
		}
		sending = true;
		final String content = editTextContent.getText().toString();
		dialog.show();

		RequestMap params = new RequestMap();
		params.put("cid", app.channelId);
		params.put("content", content);
		for (int i = 0; i < pickedPaths.size(); i++) {
			params.put("file" + i, new File(pickedPaths.get(i)));
		}

		RequestManager.getInstance().postFile(GlobalVariables.PublishDynamic, params, new RequestListener() {
			@Override
			public void onSuccess(String response, String url, int actionId) {
				dialog.dismiss();
				NetUtils.updateTokenFromResponse(response);
				Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
				if (NetUtils.getRetFromResponse(response) != -1) {
					afterPublished(response, content);
				} else {
					sending = false;
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				dialog.dismiss();
				sending = false;
				Toast.makeText(getActivity(), R.string.connect_failuer_toast, Toast.LENGTH_LONG).show();
			}
		}, 0);
	}

	/**
	 * Opens the channel again on its newest photos, where the new one is shown and the share
	 * is made.
	 */
	private void afterPublished(String response, String content) {
		if (app.channelId != null) {
			List<PhotoPath> paths = ToEntityUtils.getJustPublishedFromResponse(response);
			Object idx = JsonUtils.jsonObject2Map(NetUtils.getDataFromResponse(response)).get("idx");

			// 分享内容
			app.toShare = true;
			app.shareContent = content;
			app.shareImageUrl = paths.size() > 0 ? paths.get(0).source : null;
			app.shareTargetUrl = "http://photoapp.example/webview/photo?id=" + idx;
			app.toShareSina = sinaBtn.isSelected();
			app.toShareWechat = wechatBtn.isSelected();
			app.toShareQzone = qzoneBtn.isSelected();

			app.showNew = true;
			Intent intent = new Intent(getActivity(), DiscoverDetail.class);
			intent.putExtra("idx", app.channelId);
			startActivity(intent);
		}
		finish();
	}

	private Context getActivity() {
		return this;
	}
}
