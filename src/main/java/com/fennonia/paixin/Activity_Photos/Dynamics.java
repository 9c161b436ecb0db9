package com.fennonia.paixin.Activity_Photos;

import android.os.Bundle;

import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentPhoto;

/**
 * A user's photos (extra "url", from PersonalPage), shown by a FragmentPhoto under the header.
 * MyLikes and ShowSearchedPhotos are the same screen over other lists.
 */
public class Dynamics extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dy_ne);

		GlobalHeaderBar globalHeaderBar = new GlobalHeaderBar(this, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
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
		globalHeaderBar.setValue(true, getHeaderTitle(), false, null, false, null, false, 0);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container,
					FragmentPhoto.newInstance(getFrom(), getUrl(), getIntent().getStringExtra("response"))).commit();
		}
	}

	protected String getHeaderTitle() {
		return "动态";
	}

	protected String getFrom() {
		return GlobalVariables.DYNAMIC;
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
