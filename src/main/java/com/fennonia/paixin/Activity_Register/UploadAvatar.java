/*
 * Final registration step: lets the user take or pick a photo, has CropSquare crop it, previews
 * the result, uploads the cropped file, and then opens Welcome and closes the registration
 * activities. Image data passes through onActivityResult in three rounds. A camera or gallery
 * result goes to beginCrop, which hands the bitmap to CropSquare through the application's
 * galleryBitmap field. The crop result's filePath is then previewed and later uploaded by
 * modifyAvatar. The Next button is enabled only after that crop result arrives, while the right
 * header button calls ready() directly without uploading. modifyInfo posts the name, birthday and
 * gender from the intent and then chains into modifyAvatar.
 */
package com.fennonia.paixin.Activity_Register;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadAvatar extends ActionBarActivity implements ActivityMethods{
	private GlobalHeaderBar globalHeaderBar;
	private LinearLayout indicator;
	/**
	 * toUpload and show are looked up with the same view id, so they are one ImageView. It opens
	 * the picker when tapped and shows the cropped preview.
	 */
	private ImageView toUpload = null;
	private ImageView show = null;
	private Bitmap bitmap;
	private byte[] bytes;
	private PXApplication app = PXApplication.getInstance();
	/**
	 * These serve both as request codes and as ActionSheet button indexes: index 0 is the first
	 * extra button (camera) and index 1 the second (gallery).
	 */
	private final int ACTION_GALLERY = 1;
	private final int ACTION_CAMERA = 0;
	/**
	 * Replaced by a file in the external cache directory when the camera is chosen. It is saved in
	 * onSaveInstanceState so that a recreated activity still reads the same file in
	 * onActivityResult.
	 */
	private String tempFileUrl = "/mnt/sdcard/temp.jpg";
	private Button nextBtn;
	private String filePath;
	
	private String phone, password, code;
	private String name, birthday, gender;
	private Dialog dialog;
	private boolean modifyInfoReady = true;
	private boolean modifyAvatarReady = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path if the activity was recreated while the camera app was in
		// front; the field default is used otherwise.
		if(savedInstanceState != null)
			tempFileUrl = savedInstanceState.getString("tempFileUrl", tempFileUrl);
		setContentView(R.layout.activity_upload_avatar);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		dialog = ProgressDialog.createLoadingDialog(getActivity(), "正在上传头像中，请稍后");
		// The dialog cannot be cancelled by the user; only modifyAvatar's success and error
		// callbacks dismiss it.
		dialog.setCancelable(false);
		// All six values come from the launching intent's extras, which must be present. name,
		// birthday and gender are used only by modifyInfo.
		phone = this.getIntent().getExtras().getString("phone");
		code = this.getIntent().getExtras().getString("code");
		name = this.getIntent().getExtras().getString("name");
		password = this.getIntent().getExtras().getString("password");
		birthday = this.getIntent().getExtras().getString("birthday");
		gender = this.getIntent().getExtras().getString("gender");
		
		this.findViewsAndSetListeners();
	}
	
	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(this.getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override public void right() {ready();	}
			@Override public void center() { }
			@Override public void left() { finish(); }
		});
		globalHeaderBar.setValue(true, "头像", false, null, true, "跳过", false, -1);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		toUpload = (ImageView) findViewById(R.id.upload_avatar_imageview);
		show = (ImageView) findViewById(R.id.upload_avatar_imageview);
		
		nextBtn = (Button) findViewById(R.id.btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyAvatar();
			}
		});
		// This must follow setOnClickListener, which makes the button clickable.
		// setNextBtnClickable(true) runs only after a crop result has set filePath, which
		// modifyAvatar needs.
		nextBtn.setClickable(false);

		View.OnClickListener pickImage = new View.OnClickListener(){
			@Override
			public void onClick(View paramView){
				setTheme(R.style.ActionSheetStyleChaos);
				ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册中选取")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
					@Override public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						if (index == ACTION_CAMERA){
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								// Every capture reuses one cache file: any old file is deleted, a
								// new empty one is created, and its Uri is passed as EXTRA_OUTPUT
								// so the camera writes the full image there. On IOException the
								// camera is not launched.
								tempFileUrl = getExternalCacheDir().getAbsolutePath() + "/capture.jpg";
								File theFile = new File(tempFileUrl);
								if(theFile.exists())
									theFile.delete();
								theFile.createNewFile();
								show.setImageDrawable(null);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(theFile));
								startActivityForResult(intent, ACTION_CAMERA);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (ACTION_GALLERY == index){
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, ACTION_GALLERY);
						}
					}
					@Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
				}).show();
			}
		};
		toUpload.setOnClickListener(pickImage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempFileUrl", tempFileUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code; cancelled or failed results (resultCode not
		// RESULT_OK) are ignored.
		if(requestCode == ACTION_GALLERY && resultCode == RESULT_OK)
			beginCrop(data.getData());
		else if(requestCode == ACTION_CAMERA && resultCode == RESULT_OK) {
			try {
				// insertImage copies the captured file into MediaStore and returns a content Uri
				// string, or null if it fails. With null, no crop is started.
				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), tempFileUrl, null, null);
				if(inserted != null)
					beginCrop(Uri.parse(inserted));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if(requestCode == CropSquare.INTENT_CODE && resultCode == RESULT_OK) {
			try {
				// filePath is the cropped image file that CropSquare reports back. The preview is
				// loaded through a MediaStore copy of that file.
				app.capturetime = System.currentTimeMillis();
				filePath = data.getStringExtra("filePath");
				Log.e("filePath", filePath);
				indicator.setVisibility(View.GONE);
				show.setImageURI(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), filePath, null, null)));
				setNextBtnClickable(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes the whole image at uri into app.galleryBitmap before starting CropSquare. The crop
	 * intent carries no Uri, so the bitmap must be stored first.
	 */
	private void beginCrop(Uri uri) {
		try {
			Intent cropIntent = new Intent(getActivity(), CropSquare.class);
			app.galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			startActivityForResult(cropIntent, CropSquare.INTENT_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the chain that updates the profile and then uploads the avatar.
	 */
	private void onRegisterSuccess() {
		// update name, birthday and gender first
		modifyInfo();
	}
	
	/**
	 * Posts the profile fields from the intent. On success it continues to modifyAvatar, whatever
	 * ret the server returned. On error it shows the message and the chain stops here.
	 */
	private void modifyInfo() {
		modifyInfoReady = false;
		RequestMap paramMap = new RequestMap();
		paramMap.put("name", name);
		paramMap.put("birthday", birthday);
		paramMap.put("gender", gender);
		RequestManager.getInstance().post("http://api.example/api/user_chinf", paramMap, new RequestManager.RequestListener() {
			@Override
			public void onSuccess(String data, String url, int requestCode) {
				NetUtils.updateTokenFromResponse(data);
				if(1 == NetUtils.getRetFromResponse(data)) {
					Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(data), Toast.LENGTH_LONG).show();
				}
				modifyAvatar(); // then go to welcome page
			}
			@Override public void onRequest() {}
			@Override public void onError(String errorMsg, String url, int requestCode) {
				System.out.print(errorMsg);
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}, 1);

	}
	
	/**
	 * Shows the blocking dialog, then uploads the cropped file under the field name userfile.
	 * filePath must already be set by a crop result.
	 */
	private void modifyAvatar() {
		dialog.show();
		RequestMap paramMap = new RequestMap();
		paramMap.put("userfile", new File(filePath));
		RequestManager.getInstance().post("http://api.example/api/user_avatar", paramMap, new RequestManager.RequestListener() {
			@Override
			public void onSuccess(String data, String url, int requestCode) {
				NetUtils.updateTokenFromResponse(data);
				if(1 == NetUtils.getRetFromResponse(data)) {
					Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(data), Toast.LENGTH_LONG).show();
				}
				// On success the screen moves on through ready() for any ret value; the toast
				// appears only when ret is 1. On error the dialog is closed and the user stays
				// here to try again.
				dialog.dismiss();
				ready();
			}
			@Override public void onRequest() { }
			@Override public void onError(String errorMsg, String url, int requestCode) { dialog.dismiss(); }
		}, 0);
	}
	
	/**
	 * Starts Welcome before closing the flow. It then calls killRegActivities on the application,
	 * whose regActivities list Validation and SetRegister join in their onCreate, and finishes
	 * this activity too.
	 */
	private void ready() {
		Intent i = new Intent(getActivity(), Welcome.class);
		startActivity(i);
		PXApplication.getInstance().killRegActivities();
		finish();
	}
	
	/**
	 * Switches both the look and the clickability of Next together, so its appearance matches
	 * whether it responds.
	 */
	private void setNextBtnClickable(boolean flag) {
		if(!flag) {
			nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
			nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
			nextBtn.setClickable(false);
		}else {
			nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
			nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
			nextBtn.setClickable(true);
		}
	}
	
	@Override
	public Context getActivity() {
		return this;
	}
}
