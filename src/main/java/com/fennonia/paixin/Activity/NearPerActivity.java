/*
 * Shows an intro screen with a header bar and one open button; the header's left button just
 * closes it. Pressing the button starts the Nearby activity, records the "first_near" key through
 * SharedPerferenceUtil.isNotFirst, and finishes this screen, so going back from Nearby does not
 * return here.
 */
package com.fennonia.paixin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.SharedPerferenceUtil;

public class NearPerActivity extends Activity implements View.OnClickListener{
	private GlobalHeaderBar globalHeaderBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_per);
		
		globalHeaderBar = new GlobalHeaderBar(this,
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void left() {
				finish();
			}

			@Override
			public void center() {

			}
			
			@Override
			public void right() {

			}
		});
		globalHeaderBar.setValue(false, null, 
				true, "附近", 
				false, null, false, 0);
		findViewById(R.id.btn_open).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_open:
			startActivity(new Intent(this, Nearby.class));
			SharedPerferenceUtil.isNotFirst(this, "first_near");
			finish();
			break;
		}
	}
}
