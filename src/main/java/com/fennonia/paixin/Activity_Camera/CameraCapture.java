/*
 * Runs a square camera screen: a GPUImage preview on a GLSurfaceView, camera switching, flash and
 * grid toggles, capture, and gallery picking. Results are handed to later screens through fields
 * on the application singleton: captureUri, capturetime, galleryBitmap and capturePaths. The inner
 * CameraLoader owns the Camera object. It is opened in onCreate, released in onPause and
 * onDestroy, and reopened in onResume only when none is held. A capture runs in this order: tap,
 * autofocus, takePicture, which picks a size, writes the JPEG, crops it to a square and saves it
 * through GPUImage, then CameraFilter opens. The size field and MAXHEIGHT are shared between
 * preview setup and picture capture.
 */
package com.fennonia.paixin.Activity_Camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennonia.paixin.Activity_Photos.PublishPhoto;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.FilterUtil.CameraHelper;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@SuppressWarnings("deprecation")
public class CameraCapture extends Activity implements Runnable {
    /**
     * The application singleton carries the results to the next screens, so it must be set before
     * any result branch runs.
     */
    private PXApplication app = PXApplication.getInstance();
	private GPUImage mGPUImage;
    private GLSurfaceView glSurfaceView;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private ImageView picPreview,cameraGallery;
    private final int ACTION_GALLERY = 1,ACTION_CAMERA=0;
    //for camera params
    private int MAXWIDTH = GlobalVariables.screenWidth;
    /**
     * Starts as a 4:3 height, e.g. 1080*4/3 = 1440; setUpCamera overwrites it from the chosen
     * preview ratio.
     */
    private int MAXHEIGHT = MAXWIDTH*4/3;
    /**
     * Holds whichever size was picked last, whether for the preview in setUpCamera or for the
     * picture in takePicture.
     */
    private Camera.Size size;
    //for UI
    private LinearLayout cameraContainer,bottomLayout;
    private ImageView cameraCapture,cameraSwitch,cameraFlash,cameraGrid,cancelBtn;
    private LinearLayout cancelBtnLayout;
	//for gridline
    private RelativeLayout gridLine;
    //for animation
    private Handler handler = new Handler();
    //for handling image
    private String firstGalleryImagePath;
    private File firstGalleryImageFile;
    //for progress dialog
    private Dialog dialog;
	//cameraheight
	private int cameraHeaderHeight;
	private int cameraFooterHeight;
	private int cameraBottomHeight;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_capture);
		dialog = ProgressDialog.createLoadingDialog(getActivity(), "处理中，请勿移动...");	
		cameraHeaderHeight = Extras.getCameraPadding();
		cameraFooterHeight = Extras.getCameraPadding();
		// The space left after a square of screen width plus header and footer padding, e.g. 1920
		// - 100 - 100 - 1080 = 640.
		cameraBottomHeight = GlobalVariables.screenHeight-cameraFooterHeight-cameraHeaderHeight-GlobalVariables.screenWidth;
		mGPUImage = new GPUImage(this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        picPreview = (ImageView)findViewById(R.id.pic_preview);
        //get camera helper(check first whether having front or back camera)
        mCameraHelper = new CameraHelper(this);
        findViewsAndSetListeners();								//locate views
        mCamera = new CameraLoader();							//deal with resume and pause camera cases, also switching camera
        // Switching is only wired up when both a front and a back camera exist; otherwise the
        // button ignores taps.
        if (mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera()) {
            cameraSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCamera.switchCamera();
                }
            });
        }else{
        	cameraSwitch.setClickable(false);
        }
        // A tap on the preview asks for focus without a callback, so nothing follows when focusing
        // ends.
        glSurfaceView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mCamera.getmCameraInstance().autoFocus(null);
			}
        });
        // The camera is opened here, released in onPause and opened again in onResume.
        mCamera.onResume();
	}
	
	/**
	 * releaseCamera returns at once when no camera is held, so this call after onPause does
	 * nothing.
	 */
	protected void onDestroy() {
        mCamera.onPause();
        super.onDestroy();
    }
	
	private void findViewsAndSetListeners(){
		cameraContainer = (LinearLayout)findViewById(R.id.camera_container);
		bottomLayout = (LinearLayout) findViewById(R.id.camera_bottom_layout);
		cameraGallery = (ImageView)findViewById(R.id.camera_gallery);
		cameraCapture = (ImageView)findViewById(R.id.camera_capture);
		cameraSwitch = (ImageView)findViewById(R.id.camera_switch);
		cameraGrid = (ImageView)findViewById(R.id.camera_grid);
		cameraFlash = (ImageView)findViewById(R.id.camera_flash);
		gridLine = (RelativeLayout) findViewById(R.id.camera_grid_layout);
		
		// The grid overlay is a screen-width square, offset by the camera padding so it sits over
		// the square preview. It starts hidden.
		RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(GlobalVariables.screenWidth,GlobalVariables.screenWidth);
		gridLayoutParams.topMargin = Extras.getCameraPadding();
		gridLine.setLayoutParams(gridLayoutParams);
		gridLine.setVisibility(View.GONE);
		
		// The gallery and switch buttons are a tenth of the screen width and the capture button a
		// fifth, e.g. 108 px and 216 px on a 1080 px screen.
		LinearLayout.LayoutParams galleryLayoutParams = new LinearLayout.LayoutParams(GlobalVariables.screenWidth/10,GlobalVariables.screenWidth/10);				//buttons
		LinearLayout.LayoutParams captureLayoutParams = new LinearLayout.LayoutParams(GlobalVariables.screenWidth/5,GlobalVariables.screenWidth/5);
		LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(GlobalVariables.screenWidth/10,GlobalVariables.screenWidth/10);
		cameraGallery.setLayoutParams(galleryLayoutParams);
		cameraCapture.setLayoutParams(captureLayoutParams);
		cameraSwitch.setLayoutParams(switchLayoutParams);
		
		cameraGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeGridLine();
			}
		});
		
		cameraFlash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeFlashLight();
			}
		});
		
		cameraCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled before capture so a second tap cannot start another takePicture;
				// a failed save or leaving the screen enables it again, and a successful save
				// finishes the activity.
				cameraCapture.setClickable(false);
				dialog.show();
				// The picture is taken in the autofocus callback whatever the success flag says,
				// so a failed focus still captures.
				mCamera.getmCameraInstance().autoFocus(new Camera.AutoFocusCallback(){
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						takePicture();
					}
				});
			}
		});
		
		cancelBtn = (ImageView) findViewById(R.id.camera_capture_cancel);
		cancelBtnLayout = (LinearLayout) findViewById(R.id.camera_capture_cancel_layout);
		cancelBtnLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Only swaps the cancel icon between pressed and normal. Returning false leaves the event
		// unconsumed, so the click listener still finishes the activity.
		cancelBtnLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					cancelBtn.setImageResource(R.drawable.camera_cancel_pressed);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					cancelBtn.setImageResource(R.drawable.camera_cancel_normal);
				}
				return false;
			}
		});
        
		cameraGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The publish flow uses the app's multi-picker with request code 200 and a total
				// extra of 6. Every other flow uses the system picker with ACTION_GALLERY, and
				// onActivityResult branches on these codes.
				if("CA_PublishPhoto".equals(app.CameraAction)){
					Intent i = new Intent("Paixin.ACTION_MULTIPLE_PICK");
		        	i.putExtra("total", 6);
		        	startActivityForResult(i,200);
				}else{
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, ACTION_GALLERY);
				}
			}
		});
		
		glSurfaceView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				mCamera.getmCameraInstance().autoFocus(null);
			}
		});
		
		// The gallery button shows the newest image, cropped square, but only when its file exists
		// and has readable bytes.
		firstGalleryImagePath = getFirstGalleryImagePath();
		if (firstGalleryImagePath != null) {
	        firstGalleryImageFile = new File(firstGalleryImagePath);
	        try {
	        	if(firstGalleryImageFile.exists()){
	        		FileInputStream fis = new FileInputStream(firstGalleryImageFile);
	        		try {
	        			if(fis.available()>0){
	        				cameraGallery.setImageBitmap(ImageUtils.ImageCropToSquare(BitmapFactory.decodeFile(firstGalleryImagePath)));
	        			}
	        		} finally {
	        			fis.close();
	        		}
	        	}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	protected void onResume() {
		super.onResume();
		// onCreate already opened the camera, so the null check keeps the first resume from
		// opening it twice.
		if (mCamera.getmCameraInstance() == null) {
			mCamera.onResume();
		}
	}
	
	protected void onPause() {
		// A capture still in progress is abandoned. The dialog is closed and the capture button
		// enabled again before the camera is released.
		if (dialog.isShowing()) {
			dialog.dismiss();
			cameraCapture.setClickable(true);
		}
		mCamera.onPause();
		super.onPause();
	}
	
	/**
	 * Posted by switchCamera 600 ms after a switch to hide the still preview that covers the
	 * change.
	 */
	public void run() {
		picPreview.setVisibility(View.GONE);
	}
	
	/**
	 * Picks the first supported picture size with height*3 >= width*2 and height <= MAXWIDTH. For
	 * example, with MAXWIDTH 1080, 1920x1080 fails (3240 < 3840) and 1440x1080 passes (3240 >=
	 * 2880). If nothing matches, the list's first entry is kept.
	 */
	private void takePicture() {
		Camera.Parameters params = mCamera.getParameters();		//inner class call
        List<Camera.Size> sizeList = params.getSupportedPictureSizes();
        size = sizeList.get(0);
		if(sizeList.size()>1){
			for(Camera.Size cursor:sizeList){
				if(cursor.height*3>=cursor.width*2&&cursor.height<=MAXWIDTH){
					size = cursor;
					break;
				}
			}
		}
		params.setPictureSize(size.width, size.height);
		// The rotation goes into the parameters so the JPEG carries the orientation of the current
		// camera.
		params.setRotation(mCameraHelper.getCameraDisplayOrientation(
                this, mCamera.getmCurrentCameraId()));
		mCamera.mCameraInstance.setParameters(params);
		mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				// Each failure path calls resetCapture: taking a picture stops the preview, so it
				// has to be restarted and the button enabled again.
				File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
				if (pictureFile == null) {
					Log.d("ASDF",
							"Error creating media file, check storage permissions");
					resetCapture(camera);
					return;
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(pictureFile);
					fos.write(data);
					// fos is set to null after a clean close so the finally block has nothing left
					// to close.
					fos.close();
					fos = null;
				} catch (FileNotFoundException e) {
					Log.d("ASDF", "File not found: " + e.getMessage());
					resetCapture(camera);
					return;
				} catch (IOException e) {
					Log.d("ASDF", "Error accessing file: " + e.getMessage());
					resetCapture(camera);
					return;
				} finally {
					FileUtils.closeQuietly(fos);
				}
				
				// For the brand and model checks here, the raw image is cropped to a square from
				// the left for camera id 0 and from the right for the others. It is then rotated
				// by hand, with the angle negated for non-zero camera ids.
				if(Build.BRAND.equalsIgnoreCase("samsung")
						||(Build.BRAND.equalsIgnoreCase("meizu")&&Build.MODEL.contains("M353"))){
					Bitmap sample = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
					if(mCamera.getmCurrentCameraId()==0){
						sample = ImageUtils.CaptureSquareLeft(sample);
					}else{
						sample = ImageUtils.CaptureSquareRight(sample);
					}
					int rotateAngle = mCameraHelper.getCameraDisplayOrientation(CameraCapture.this,mCamera.getmCurrentCameraId());
					if(mCamera.getmCurrentCameraId()!=0){
						rotateAngle = -rotateAngle;
					}
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(rotateAngle);
					sample = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), matrix,false);
                    glSurfaceView.setRenderMode(0);                     //render only when requested
                    // The same millisecond value names the saved file and stays in app.capturetime
                    // for the screens that follow.
                    app.capturetime = System.currentTimeMillis();
                    mGPUImage.saveToPictures(sample, "GPUImage",app.capturetime + ".jpg",
                            new GPUImage.OnPictureSavedListener() {
                                public void onPictureSaved(final Uri uri) {
                                		// Reached only on a successful save: the dialog closes,
                                		// the Uri goes to the app, and this screen finishes after
                                		// CameraFilter starts.
                                		dialog.dismiss();
										app.captureUri = uri;
										Intent intent = new Intent();
										intent.putExtra("action", "camera");
										intent.setClass(getActivity(),CameraFilter.class);
										startActivity(intent);
										finish();
                                }
                             });
				}else{
					// The other devices get a square cropped from the top with no manual rotation.
					Bitmap sample = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
					sample = ImageUtils.CaptureSquareTop(sample);
					glSurfaceView.setRenderMode(0);                     //render only when requested
		            app.capturetime = System.currentTimeMillis();
		            mGPUImage.saveToPictures(sample, "GPUImage",app.capturetime + ".jpg",
		                    new GPUImage.OnPictureSavedListener() {
		                        public void onPictureSaved(final Uri uri) {
		                        		dialog.dismiss();
										app.captureUri = uri;
										Intent intent = new Intent();
										intent.putExtra("action", "camera");
										intent.setClass(getActivity(),CameraFilter.class);
										startActivity(intent);
										finish();
		                        }
		                     });
				}
			}
		});
	}
	
	
	/**
	 * Undoes the capture state set by the capture button's listener so the user can try again.
	 */
	private void resetCapture(Camera camera) {
		dialog.dismiss();
		cameraCapture.setClickable(true);
		camera.startPreview();
	}
	
	public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Builds a path in a ".paixin" folder under the public Pictures directory, named e.g.
	 * IMG_yyyyMMdd_HHmmss.jpg. It returns null if the folder cannot be created or the type is
	 * neither constant. Two captures in the same second get the same name.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".paixin");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(".paixin", "failed to create directory");
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		}
		return mediaFile;

	}

	/**
	 * Keeps the current camera id, the cached Parameters and the open Camera. mCameraInstance is
	 * null whenever no camera is held.
	 */
	private class CameraLoader {
	    private int mCurrentCameraId = 0;
	    private Camera.Parameters parameters;
	    private Camera mCameraInstance;

	    public int getmCurrentCameraId() {
			return mCurrentCameraId;
		}

		public Camera getmCameraInstance() {
			return mCameraInstance;
		}

		public void onResume() {
	        setUpCamera(mCurrentCameraId);
	    }

	    public void onPause() {
	        releaseCamera();
	    }

	    public void switchCamera() {
	        // The still preview covers the view during the switch. The id cycles modulo the camera
	        // count, e.g. with two cameras 0 to 1 and back to 0.
	        picPreview.setVisibility(View.VISIBLE);
	        releaseCamera();
	        mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
	        setUpCamera(mCurrentCameraId);
	        handler.postDelayed(CameraCapture.this,600);
	    }

		private void setUpCamera(final int id) {
	        mCameraInstance = getCameraInstance(id);
	        // If the camera cannot be opened, the screen finishes.
	        if (mCameraInstance == null) {
	        	finish();
	        	return;
	        }
	        parameters = mCameraInstance.getParameters();
			// The size picked here is also written to the shared size field, which takePicture
			// later overwrites.
			List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
			size = sizeList.get(0);
			if(sizeList.size()>1){
				for(Camera.Size cursor:sizeList){
					// Same 3:2 rule as the picture size but without the height limit. The chosen
					// size sets MAXHEIGHT, e.g. 1080 * 1440/1080 = 1440, and the preview size.
					if(cursor.height*3>=cursor.width*2){
						size = cursor;
						break;
					}
				}
			}
			double sizeRatio = (double)(size.width)/(double)(size.height);
			MAXHEIGHT = (int)((double)MAXWIDTH*sizeRatio);
			parameters.setPreviewSize(size.width, size.height);

            RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // A top margin of MAXWIDTH places the controls right below the square preview area.
            btnLayoutParams.setMargins(0, MAXWIDTH, 0, 0);
            bottomLayout.setLayoutParams(btnLayoutParams);
            picPreview.setLayoutParams(new RelativeLayout.LayoutParams(MAXWIDTH,MAXWIDTH));
			
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
			
			// Each setup, including after a switch, starts with the flash off.
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

	        mCameraInstance.setParameters(parameters);
	        int orientation = mCameraHelper.getCameraDisplayOrientation(
	        		CameraCapture.this, mCurrentCameraId);
	        CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
	        mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
	        // Front-facing previews are mirrored horizontally by GPUImage.
	        boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	        mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
	    }
	    

	    /**
	     * Any exception from opening turns into a null result, which setUpCamera treats as a
	     * reason to finish.
	     */
	    private Camera getCameraInstance(final int id) {
	        Camera c = null;
	        try {
	            c = mCameraHelper.openCamera(id);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        return c;
	    }

	    private void releaseCamera() {
	    	if (mCameraInstance == null) {
	    		return;
	    	}
	    	// The preview callback is cleared before release, and the field is nulled so the
	    	// onResume check opens a new camera.
	    	mCameraInstance.setPreviewCallback(null);
	        mCameraInstance.release();
	        mCameraInstance = null;
	    }
	    
	    /**
	     * Toggles between off and on; any other mode is left as it is, but the parameters are
	     * still written back to the camera.
	     */
	    private void turnFlashLight(){
	    	if(parameters==null){
	    		parameters = mCameraInstance.getParameters();
	    	}
	    	if(parameters.getFlashMode()=="off"){
	    		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	    	}else if(parameters.getFlashMode()=="on"){
	    		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    	}
	    	mCameraInstance.setParameters(parameters);
	    }
	    
	    /**
	     * Returns the cached Parameters, reading them from the camera only the first time. Changes
	     * made to it take effect only after setParameters.
	     */
	    private Camera.Parameters getParameters(){
	    	if(parameters==null){
	    		parameters = mCameraInstance.getParameters();
	    	}
	    	return parameters;
	    }
	}
	
	//methods
	private void changeFlashLight(){
		// The icon is chosen from the mode after the toggle, so it reflects what was just written.
		mCamera.turnFlashLight();
		if(mCamera.getParameters().getFlashMode()=="off"){
			cameraFlash.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_flash_off));
		}else{
			cameraFlash.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_flash_on));
		}
	}
	

	private void changeGridLine(){
		// Toggles the overlay between VISIBLE and GONE, and the icon follows; any other visibility
		// is left alone.
		if(gridLine.getVisibility()==View.VISIBLE){
			gridLine.setVisibility(View.GONE);
			cameraGrid.setImageResource(R.drawable.camera_grid_off);
		}else if(gridLine.getVisibility()==View.GONE){
			gridLine.setVisibility(View.VISIBLE);
			cameraGrid.setImageResource(R.drawable.camera_grid_on);
		}
	}
	
	
	
	/**
	 * Sorts external images by DATE_ADDED descending and reads the DATA column (index 3) of the
	 * first row. It returns null when there are no images.
	 */
	private String getFirstGalleryImagePath() {
		String firstImagePath = null;
		String[] IMAGE_PROJECTION = new String[] { 
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA };
		Cursor imageCursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
				null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
		if (imageCursor.moveToFirst()) {
			System.out.println(imageCursor.getString(0));
			System.out.println(imageCursor.getString(1));
			System.out.println(imageCursor.getString(2));
			System.out.println(imageCursor.getString(3));
			firstImagePath = imageCursor.getString(3);
		}
		imageCursor.close();
		return firstImagePath;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 200 is the multi-picker: every returned path is copied into app.capturePaths before
		// PublishPhoto opens.
		if(requestCode == 200 && resultCode == Activity.RESULT_OK){
			String[] all_path = intent.getStringArrayExtra("all_path");
			app.capturePaths = new ArrayList<String>();
			app.capturePaths.addAll(Arrays.asList(all_path));
			Intent Intent = new Intent(getActivity(),PublishPhoto.class);	
	    	startActivity(Intent);
			finish();
		}else if(requestCode == ACTION_GALLERY && resultCode == Activity.RESULT_OK){
			try{
				Intent local = new Intent(getActivity(), CropSquare.class);
				// The picked image is passed to CropSquare through app.galleryBitmap rather than
				// in the intent.
				app.galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), intent.getData());
				startActivityForResult(local, CropSquare.INTENT_CODE);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else if(requestCode == CropSquare.INTENT_CODE && resultCode == Activity.RESULT_OK){
			// The cropped file path goes to CameraFilter with a new capturetime; unlike the other
			// branches, this one does not finish the screen.
			app.capturetime = System.currentTimeMillis();
			String filePath = intent.getStringExtra("filePath");
			Intent Intent = new Intent();
			Intent.setClass(getActivity(), CameraFilter.class);
			Intent.putExtra("filePath", filePath);
			startActivity(Intent);
		}
	}
	/**
	 * Gives anonymous listeners this Activity as a Context.
	 */
	private Context getActivity() {
		return CameraCapture.this;
	}
	
}
