/*
 * Camera screen that shows a GPUImage-rendered preview and produces a photo, either by capturing
 * one or by picking one from the gallery, then hands the file on. The inner CameraLoader owns the
 * open Camera, its index and its cached Parameters. initCamera opens it, onPause releases it, and
 * onResume reopens it only when no instance is held. A capture runs click, autoFocus, takePicture,
 * JPEG written to a timestamped file, decoded and passed through an ImageUtils square helper, then
 * saved through GPUImage, whose callback turns the two buttons into send and retake. Gallery picks
 * go through CropSquare. Both paths end in afterGetPicture, and shared PXApplication fields carry
 * the Uri, time and gallery bitmap between these steps.
 */
package com.fennonia.paixin.Activity_Camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.FilterUtil.CameraHelper;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Implements Runnable so the activity itself can be posted on handler; run clears the preview
 * overlay, 600 ms after a camera switch.
 */
public class CameraSwap extends Activity implements Runnable {
    /**
     * Created in initCamera, which runs from onCreate; onResume, onPause and onDestroy all
     * dereference it, so it must exist before any of them run.
     */
    private CameraLoader mCamera;

    private GLSurfaceView glSurfaceView;
    private GPUImage mGPUImage;

    private LinearLayout btnLayout, layout;
    private RelativeLayout cameraContainer;
    private ImageView picPreview, closeBtn, cameraFlash, cameraSwitch;
    private Button takeOrConfirmBtn, chooseOrRetakeBtn;

    private String from;
    private CameraHelper mCameraHelper;
    /**
     * Shared by setUpCamera, which writes the chosen preview size, and takePicture, which writes
     * the chosen picture size; it holds whichever ran last.
     */
    private Camera.Size size;
    private Dialog dialog;

    /**
     * Selects the prefix and extension in getOutputMediaFile; any other value makes that method
     * return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * REQUEST_CODE_TACK_PHOTO tags the gallery pick started by chooseListener, and
     * onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_TACK_PHOTO = 1;
    private static final int REQUEST_CODE_SELECT_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;
    private static final int REQUEST_WRITE_NOTE = 4;
    /**
     * Extra key read in onCreate; any value under it makes afterGetPicture forward to
     * SwapGroupActivity instead of returning a result.
     */
    public static String INTENT_FROM = "homepage";
    /**
     * Carries captureUri, capturetime and galleryBitmap between this activity and CropSquare.
     */
    private PXApplication app = PXApplication.getInstance();
    /**
     * Side of the square preview and top margin of the button bar: screen width minus 52 dp, e.g.
     * 1080 px at density 3 gives 1080 - 156 = 924. Computed at construction, so
     * GlobalVariables.screenWidth must already be set.
     */
    private int MAXWIDTH = GlobalVariables.screenWidth - ImageUtils.dp2px(52);
    /**
     * Four thirds of MAXWIDTH, e.g. 924 gives 1232.
     */
    private int MAXHEIGHT = MAXWIDTH * 4 / 3;
    private final int ACTION_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_swap);
        Intent intent = getIntent();
        // Null when the caller set no such extra; afterGetPicture branches on this.
        from = intent.getStringExtra(INTENT_FROM);
        // Shown while a capture is in progress and dismissed in onPictureSaved, onCaptureFailed
        // or onPause.
        dialog = ProgressDialog.createLoadingDialog(getActivity(), "处理中，请勿移动...");

        cameraContainer = (RelativeLayout) findViewById(R.id.camera_layout);
        cameraSwitch = (ImageView) findViewById(R.id.camera_switch);
        cameraFlash = (ImageView) findViewById(R.id.camera_flash);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        layout = (LinearLayout) findViewById(R.id.layout);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        picPreview = (ImageView) findViewById(R.id.pic_preview);
        // GPUImage is bound to the surface before initCamera, because setUpCamera hands the opened
        // camera to mGPUImage.
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(glSurfaceView);

        // Must follow the findViewById calls above, since setUpCamera writes to cameraFlash,
        // btnLayout and picPreview. initView runs after, so the buttons get listeners once the
        // preview is set up.
        initCamera();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The camera is opened in onCreate, released in onPause and reopened in onResume. This
        // releases it if it is still held.
        mCamera.onPause();
        super.onDestroy();
    }

    private void initCamera() {
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        cameraFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFlashLight();
            }
        });

        // Switching is wired only when both a front and a back camera exist; otherwise the switch
        // view is made non-clickable.
        if (mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera()) {
            cameraSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCamera.switchCamera();
                }
            });
        } else {
            cameraSwitch.setClickable(false);
        }
        // Opens camera 0 at once; on first launch onResume then finds an instance and does not
        // open it again.
        mCamera.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips reopening when initCamera has already opened the camera during onCreate.
        if (mCamera.getmCameraInstance() == null) {
            mCamera.onResume();
        }
    }

    @Override
    protected void onPause() {
        // A capture in progress is abandoned on pause, so the dialog goes away and both buttons
        // are re-enabled for when the user returns.
        if (dialog.isShowing()) {
            dialog.dismiss();
            takeOrConfirmBtn.setClickable(true);
            chooseOrRetakeBtn.setClickable(true);
        }
        mCamera.onPause();
        super.onPause();
    }

    /**
     * Created on the main thread at construction, so the posted run executes on the UI thread.
     */
    private Handler handler = new Handler();
    @Override
    public void run() {
        picPreview.setImageDrawable(null);
    }

    private class CameraLoader {
        /**
         * Index passed to CameraHelper.openCamera; starts at 0 and cycles in switchCamera. It is
         * kept across releaseCamera, so onResume reopens the same camera.
         */
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;
        /**
         * Filled by setUpCamera and reused by turnFlashLight, getParameters and takePicture;
         * releaseCamera does not clear it.
         */
        private Camera.Parameters parameters;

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
            // Covers the preview with a placeholder during the switch; run clears it 600 ms later.
            picPreview.setImageResource(R.drawable.default_picture_big);

            releaseCamera();
            // Cycles through all cameras: with 2 cameras, 0 goes to 1 and 1 goes back to 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
            handler.postDelayed(CameraSwap.this, 600);
        }

        private void setUpCamera(final int id) {
            // If opening fails, the instance stays null and setup stops; onResume will try again
            // since it checks for null.
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                return;
            }
            parameters = mCameraInstance.getParameters();
            java.util.List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

            // Keeps the first preview size no wider than 4:3. For example, 640x480 passes (1920 >=
            // 1920) and 1280x720 fails (2880 < 3840). The result also lands in the shared size
            // field, which takePicture overwrites.
            size = sizes.get(0);
            // With a single size, that size is used whatever its ratio; with several, the first is
            // kept if none passes the test.
            if (sizes.size() > 1) {
                for (Camera.Size ss : sizes) {
                    if (ss.height * 4 >= ss.width * 3) {
                        size = ss;
                        break;
                    }
                }
            }

            // The preview is set to the size chosen above.
            int previewWidth = size.width;
            int previewHeight =  size.height;

            // Only edits the cached object; nothing reaches the camera until setParameters below.
            parameters.setPreviewSize(previewWidth, previewHeight);

            RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Pushes the button bar down by MAXWIDTH so it starts below the square preview area of
            // the same side.
            btnLayoutParams.setMargins(0, MAXWIDTH, 0, 0);
            btnLayout.setLayoutParams(btnLayoutParams);

            // picPreview is a MAXWIDTH by MAXWIDTH square, the area where captured and placeholder
            // images appear.
            RelativeLayout.LayoutParams picPreviewParams = new RelativeLayout.LayoutParams(MAXWIDTH, MAXWIDTH);
            picPreview.setLayoutParams(picPreviewParams);

            // Autofocus mode is set only when the camera lists it as supported.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Each setup starts with flash off and the matching icon, so switching cameras or
            // retaking resets the flash.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cameraFlash.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_off));

            // Applies the preview size, focus mode and flash mode in one call.
            mCameraInstance.setParameters(parameters);
            int orientation = mCameraHelper.getCameraDisplayOrientation((Activity) CameraSwap.this.getActivity(), mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // Frames from a front-facing camera are flipped horizontally; the vertical flip passed
            // below is always false.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                // Any exception while opening is logged and turned into a null return.
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Clears the preview callback before release so no frames arrive on a released camera. The
         * field is null afterwards, and a second call does nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance == null) {
                return;
            }
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }

        /**
         * Toggles the cached parameters between flash off and flash on and writes them back. Reads
         * the parameters from the camera first if setUpCamera never filled them, which needs an
         * open camera.
         */
        private void turnFlashLight() {
            if (parameters == null) {
                parameters = mCameraInstance.getParameters();
            }
            if (parameters.getFlashMode() == Camera.Parameters.FLASH_MODE_OFF) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (parameters.getFlashMode() == Camera.Parameters.FLASH_MODE_ON) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCameraInstance.setParameters(parameters);
        }

        /**
         * Returns the cached object rather than a fresh read, so changes made through it, as in
         * takePicture, persist into later setParameters calls.
         */
        private Camera.Parameters getParameters() {
            if (parameters == null) {
                parameters = mCameraInstance.getParameters();
            }
            return parameters;
        }
    }

    private void changeFlashLight() {
        // The mode is read back after toggling so the icon follows the value actually stored.
        mCamera.turnFlashLight();

        if (mCamera.getParameters().getFlashMode() == Camera.Parameters.FLASH_MODE_OFF) {
            cameraFlash.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_off));
        } else {
            cameraFlash.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_on));
        }
    }

    /**
     * Undoes what takePicListener set up: hides the dialog, re-enables both buttons and restarts
     * the preview, which the camera stops after taking a picture.
     */
    private void onCaptureFailed(Camera camera) {
        dialog.dismiss();
        takeOrConfirmBtn.setClickable(true);
        chooseOrRetakeBtn.setClickable(true);
        camera.startPreview();
    }

    private void takePicture() {
        Camera.Parameters params = mCamera.getParameters();
        java.util.List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // Takes the first supported picture size no wider than 3:2 whose height fits the screen
        // width, else the first size. On a 1080 px screen 1600x1200 fails (1200 > 1080) and
        // 1280x960 passes (2880 >= 2560, 960 <= 1080).
        size = sizes.get(0);
        if (sizes.size() > 1) {
            for (Camera.Size ss : sizes) {
                if (ss.height * 3 >= ss.width * 2 && ss.height <= GlobalVariables.screenWidth) {
                    size = ss;
                    break;
                }
            }
        }
        params.setPictureSize(size.width, size.height);
        // Asks the camera to orient the JPEG by the same angle the preview uses.
        params.setRotation(mCameraHelper.getCameraDisplayOrientation((Activity) CameraSwap.this.getActivity(), mCamera.getmCurrentCameraId()));

        mCamera.getmCameraInstance().setParameters(params);
        // Only the JPEG callback is supplied (shutter and raw are null), so data holds the
        // JPEG-encoded image.
        mCamera.getmCameraInstance().takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                // A null file means the folder could not be made; onCaptureFailed restores the
                // buttons and preview before returning.
                if (pictureFile == null) {
                    Log.d("ASDF", "Error creating media file, check storage permissions");
                    onCaptureFailed(camera);
                    return;
                }

                try {
                    // The inner finally closes the stream even if write throws; that IOException
                    // then reaches the outer catch.
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.d("ASDF", "File not found: " + e.getMessage());
                    onCaptureFailed(camera);
                    return;
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                    onCaptureFailed(camera);
                    return;
                }

                // Reads back the file just written.
                Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());

                String brand = android.os.Build.BRAND;
                String model = android.os.Build.MODEL;
                // && binds tighter than ||, so this matches the first brand with any model, or the
                // second brand only when the model contains the given substring.
                if (brand.equalsIgnoreCase("samsung") || brand.equalsIgnoreCase("meizu") && model.contains("M353")) {
                    // Camera 0 and the other cameras use different square helpers before the
                    // manual rotation below.
                    if (mCamera.getmCurrentCameraId() == 0) {
                        bmp = ImageUtils.CaptureSquareLeft(bmp);
                    } else {
                        bmp = ImageUtils.CaptureSquareRight(bmp);
                    }

                    // The display orientation is used as the angle and negated for non-zero ids;
                    // e.g. 90 on camera 1 becomes -90.
                    int previewRotate = mCameraHelper.getCameraDisplayOrientation((Activity) CameraSwap.this.getActivity(), mCamera.getmCurrentCameraId());
                    if (mCamera.getmCurrentCameraId() != 0) {
                        previewRotate = -previewRotate;
                    }

                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.setRotate(previewRotate);

                    // Produces a rotated copy of the whole bitmap using the matrix.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                } else {
                    // Every other device uses the top-square helper with no manual rotation.
                    bmp = ImageUtils.CaptureSquareTop(bmp);
                }


                // Stops continuous redraw of the preview surface while the result is shown.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                // The same timestamp is stored on app and used as the file name for the saved
                // picture.
                app.capturetime = System.currentTimeMillis();
                mGPUImage.saveToPictures(bmp, "GPUImage", app.capturetime + ".jpg", new GPUImage.OnPictureSavedListener() {

                    @Override
                    public void onPictureSaved(final Uri uri) {
                        dialog.dismiss();

                        // Kept on app so confirmListener can turn it into a file path later.
                        app.captureUri = uri;

                        // Relabels both buttons and swaps their listeners to confirm and retake;
                        // clicks were blocked since takePicListener ran.
                        takeOrConfirmBtn.setText("发送");
                        takeOrConfirmBtn.setOnClickListener(confirmListener);
                        chooseOrRetakeBtn.setText("重拍");
                        chooseOrRetakeBtn.setOnClickListener(retakeListener);
                        takeOrConfirmBtn.setClickable(true);
                        chooseOrRetakeBtn.setClickable(true);

                        // Shows the saved image in the square overlay above the preview.
                        picPreview.setImageURI(uri);
                    }
                });
            }
        });
    }

    private void initView() {
        takeOrConfirmBtn = (Button) findViewById(R.id.btn_camera_photo);
        chooseOrRetakeBtn = (Button) findViewById(R.id.btn_camera_select);
        closeBtn = (ImageView) findViewById(R.id.camera_close);

        takeOrConfirmBtn.setOnClickListener(takePicListener);
        chooseOrRetakeBtn.setOnClickListener(chooseListener);
        closeBtn.setOnClickListener(closeListener);
        layout.setOnClickListener(closeListener);
        glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap-to-focus with no callback; needs a camera instance to be open.
                mCamera.getmCameraInstance().autoFocus(null);
            }
        });
    }

    private View.OnClickListener takePicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons stay disabled until onPictureSaved, onCaptureFailed or onPause, which
            // blocks a second capture while one is in progress.
            takeOrConfirmBtn.setClickable(false);
            chooseOrRetakeBtn.setClickable(false);
            dialog.show();

            // The picture is taken in the autofocus callback whether or not focus succeeded, since
            // the flag is ignored.
            mCamera.getmCameraInstance().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                    takePicture();
                }
            });
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the close icon and the outer layout; the overridden finish adds the exit
            // animation.
            finish();
        }
    };
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resolves the Uri stored in onPictureSaved to a file path before handing it on.
            afterGetPicture(FileUtils.getRealPathFromURI(app.captureUri, CameraSwap.this));
        }
    };

    private View.OnClickListener chooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system picker on external images; the choice returns to onActivityResult
            // under REQUEST_CODE_TACK_PHOTO.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_TACK_PHOTO);
        }
    };

    private View.OnClickListener retakeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the first labels and listeners, clears the shown image and reopens the
            // current camera, which also resets the flash to off.
            takeOrConfirmBtn.setText("拍照");
            chooseOrRetakeBtn.setText("选择相册");
            takeOrConfirmBtn.setOnClickListener(takePicListener);
            chooseOrRetakeBtn.setOnClickListener(chooseListener);

            picPreview.setImageDrawable(null);
            mCamera.onPause();
            mCamera.onResume();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is decoded in full and left on app.galleryBitmap, because the Intent to
        // CropSquare carries no extras. An IOException is only logged and the screen stays open.
        if (requestCode == REQUEST_CODE_TACK_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                Intent intent = new Intent(getActivity(), CropSquare.class);
                app.galleryBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                startActivityForResult(intent, CropSquare.INTENT_CODE);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else if (requestCode == CropSquare.INTENT_CODE && resultCode == Activity.RESULT_OK) {
            // The gallery path never passes through takePicture, so the capture time is stamped
            // here; CropSquare returns the saved path under "filePath".
            app.capturetime = System.currentTimeMillis();
            String filePath = data.getStringExtra("filePath");
            afterGetPicture(filePath);
        }
    }

    private void afterGetPicture(String filePath) {
        // With an origin extra the file goes on to SwapGroupActivity; without one it is added to
        // the MediaStore and returned as this activity's result.
        if (from != null) {
            Intent intent = new Intent(this, SwapGroupActivity.class);
            intent.putExtra("filePath", filePath);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent();
                // Copies the file into the MediaStore and returns its content Uri as a string, or
                // null if nothing was stored.
                String insertedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, null, null);
                if (insertedUrl != null) {
                    app.captureUri =  Uri.parse(insertedUrl);
                    // The extra holds its own key name as the value; the stored Uri itself travels
                    // on app.captureUri.
                    intent.putExtra("captureUri", "captureUri");
                    setResult(Activity.RESULT_OK, intent);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finishes in every branch. If insertImage throws or stores nothing, no result is set.
        finish();
    }

    /**
     * Builds a path in a hidden .paixin folder under the public Pictures directory, creating the
     * folder when needed. Returns null if the folder cannot be made or the type is unknown. Names
     * follow IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second give the same name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ".paixin");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(".paixin", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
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
     * Returns the activity itself; call sites cast it back to Activity for CameraHelper.
     */
    private Context getActivity() {
        return this;
    }

    @Override
    public void finish() {
        // Every finish, including close, send and result paths, slides out with push_up_out.
        overridePendingTransition(0, R.anim.push_up_out);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back gets the same exit animation as finish.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_up_out);
    }
}
