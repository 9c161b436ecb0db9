/*
 * Crop step for gallery images: takes the bitmap CameraSwap left on app.galleryBitmap, scales it
 * and shows it in a CropImageView locked to a square. Confirm shows a dialog and runs SaveTask,
 * which crops and saves in the background, then on the UI thread adds the file to the MediaStore,
 * stores its Uri on the app and finishes with the path. Cancel or a missing bitmap finishes with
 * RESULT_CANCELED.
 */
package com.fennonia.paixin.Activity_Camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.ViewElems.ProgressDialog;

import java.io.FileNotFoundException;

public class CropSquare extends ActionBarActivity implements ActivityMethods {
    private PXApplication app = PXApplication.getInstance();
    /**
     * Passed as both width and height, so the crop ratio is 1:1; only the ratio matters.
     */
    private final int DEFAULT_ASPECT_RATIO = 16;
    private GlobalHeaderBar globalHeaderBar;
    private Button rotateBtn;

    private Dialog dialog;
    private CropImageView cropImageView;
    /**
     * Request code CameraSwap starts this screen with and matches in onActivityResult.
     */
    public static final int INTENT_CODE = 8311;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_square);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common2);
        dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
        // Finishing here, before findViewsAndSetListeners, keeps the scaling code from reading a
        // null bitmap.
        if (app.galleryBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        findViewsAndSetListeners();
    }

    @Override
    public void findViewsAndSetListeners() {
        globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void center() {

            }

            @Override
            public void right() {
                // The dialog stays up until onPostExecute dismisses it.
                dialog.show();
                new SaveTask().execute();
            }
        });
        globalHeaderBar.setValue(true, "取消", false, null, true, "确定", false, -1);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        cropImageView.setBackgroundColor(Color.parseColor("#000000"));

        rotateBtn = (Button) findViewById(R.id.rotate_btn);

        Bitmap croppedImage = app.galleryBitmap;
        // Width is fixed at 1.5 times the screen width and height keeps the source ratio: a 1080
        // px screen and a 3000x4000 source give 1620 x 2160. Smaller sources are scaled up.
        int newWidth = (int) (GlobalVariables.screenWidth * 1.5);//限制最大尺寸
        int newHeight = (newWidth) * croppedImage.getHeight() / croppedImage.getWidth();
        croppedImage = Bitmap.createScaledBitmap(croppedImage, newWidth, newHeight, false);
        cropImageView.setImageBitmap(croppedImage);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO, DEFAULT_ASPECT_RATIO);
        // Locks the crop frame to the square ratio set above.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);

        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap turns the image another 90 degrees.
                cropImageView.rotateImage(90);
            }
        });
    }

    @Override
    public Context getActivity() {
        return CropSquare.this;
    }

    public class SaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Crops from the view's current frame; a null crop makes the task return a null path.
            Bitmap croppedImage2 = cropImageView.getCroppedImage();
            if (croppedImage2 != null) {
                // The millisecond timestamp gives each saved crop its own name in the app folder.
                String photoName = "PaixinCrop" + System.currentTimeMillis() + ".jpg";
                return FileUtils.saveMyBitmapToPaixinFolder(photoName, croppedImage2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // Dismissed first so the dialog closes on every outcome.
            dialog.dismiss();
            Intent data = new Intent();
            data.putExtra("filePath", filePath);

            //文件存到相册
            try {
                if (filePath != null) {
                    // Adds the saved file to the MediaStore; a failure is only logged and the
                    // result still carries the path.
                    String insertedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, null, null);
                    if (insertedUrl != null) {
                        Uri captureUri =  Uri.parse(insertedUrl);
                        PXApplication.getInstance().captureUri = captureUri;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // CameraSwap reads "filePath" from this Intent. Without a cropped file it is a cancel.
            setResult(filePath != null ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    }
}
