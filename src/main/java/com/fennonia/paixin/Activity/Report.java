/*
 * Lets the user report an item, identified by the intent's "id" and "type" extras, by choosing one
 * reason from a radio list. The header's right button sends the chosen reason to the report
 * endpoint. The server's message is shown as a toast, and the screen closes unless the response's
 * ret is -1.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Adapter.RadioListAdapter;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;

public class Report extends ActionBarActivity implements ActivityMethods {

	private ListView listView;
	private GlobalHeaderBar globalHeaderBar;
	private RadioListAdapter radioListAdapter;
	private String id;
	private String type;
	/**
	 * Reason labels shown in the list; the checked index picks the label that is sent as the
	 * report content.
	 */
	private String[] reasonArray = { "色情", "骗钱", "广告骚扰", "反动政治", "侵权" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void left() {
				finish();
			}
			@Override
			public void center() {
			}
			@Override
			public void right() {
				report();
			}
		});
		// Only the center title and the right button are shown, so the right button is the only
		// way to send a report.
		globalHeaderBar.setValue(Boolean.FALSE, null, Boolean.TRUE, "举报", Boolean.TRUE, "确定", Boolean.FALSE, -1);
		listView = (ListView) findViewById(R.id.list);
		radioListAdapter = new RadioListAdapter(getActivity(), reasonArray, 0);
		listView.setAdapter(radioListAdapter);
	}
	
	private void report(){
		// Reads checkedIndex at the moment of the tap, so the reason sent comes from the row
		// checked at that moment.
		String reason = reasonArray[radioListAdapter.checkedIndex];
		RequestMap map = new RequestMap();
		map.put("obj", id);
		map.put("obj_type", type);
		map.put("content", reason);
		// remark is sent as the four-letter text "null", not as an absent value.
		map.put("remark", "null");
		RequestManager.getInstance().post("http://service.example/api/expose", map, new RequestManager.RequestListener() {
			@Override
			public void onError(String errorMsg, String url, int id) {
				// On failure only the error text is shown, and the screen stays open.
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(String response, String url, int id) {
				NetUtils.updateTokenFromResponse(response);
				Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
				// The server message is shown either way, but the screen closes only when ret is
				// not -1.
				if(NetUtils.getRetFromResponse(response) != -1){
					finish();
				}
			}

			@Override
			public void onRequest() {

			}
		}, 0);
	}
	
	@Override
	public Context getActivity() {
		return Report.this;
	}

}
