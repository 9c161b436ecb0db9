/*
 * Lets the user pick an image, crop it and move on to filtering. On creation it opens the system
 * image picker at once. The chosen image is decoded into a bitmap on the shared application
 * object, and CropSquare is started for a result. When CropSquare returns a file path, the capture
 * time is recorded and CameraFilter is started with that path. A cancelled or unexpected result at
 * any step finishes this activity.
 */
package com.fennonia.paixin.Activity_Camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;

import java.io.IOException;

public class CameraCrop extends ActionBarActivity{
	private PXApplication      app;
	private final int          ACTION_GALLERY = 1;
	private final int          ACTION_CAMERA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_crop);
		app=(PXApplication) getApplication();


		final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ACTION_GALLERY);

	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == ACTION_GALLERY && resultCode == RESULT_OK) {

			try {
				final Intent i=new Intent(getActivity(),CropSquare.class);
				// The bitmap reaches CropSquare through the application object, not an intent
				// extra. If decoding fails, the activity finishes and no crop screen opens.
				app.galleryBitmap= MediaStore.Images.Media.getBitmap(getContentResolver(),data.getData());
				startActivityForResult(i, CropSquare.INTENT_CODE);
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
			
		}
		else if(requestCode == CropSquare.INTENT_CODE&& resultCode == RESULT_OK){

			// CameraFilter later names the saved JPEG after this timestamp, so it must be set
			// before that screen is started.
			app.capturetime=System.currentTimeMillis();

			String filePath = data.getStringExtra("filePath"); 

			final Intent i=new Intent();
			i.setClass(getActivity(), CameraFilter.class);
			i.putExtra("filePath", filePath);
			startActivity(i);
			finish();
			
		}
		else{
			finish();
		}
	}

	private Context getActivity(){
		return this;
	}

}
