package com.fennonia.paixin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;

/**
 * The place of a chat location message, from the extras latitude, longitude and address. There is
 * no map renderer here, so the screen shows the address and the coordinates.
 */
public class MapActivity extends ActionBarActivity implements ActivityMethods {

	private double latitude;
	private double longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		address = getIntent().getStringExtra("address");
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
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
		}).setValue(true, "返回", true, getString(R.string.map_activity_title), false, null, false, -1);
		((TextView) findViewById(R.id.map_address)).setText(address);
		((TextView) findViewById(R.id.map_coordinates)).setText(getString(R.string.map_activity_coordinates,
				latitude, longitude));
	}

	@Override
	public Context getActivity() {
		return this;
	}
}
