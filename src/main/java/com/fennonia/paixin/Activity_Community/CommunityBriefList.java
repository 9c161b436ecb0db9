/*
 * Lists the groups the user has joined, under a header bar whose left button closes the screen.
 * The rows come from app.communityList on the shared application object, read once when the screen
 * is created. This screen neither fetches nor changes that list.
 */
package com.fennonia.paixin.Activity_Community;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.fennonia.paixin.Adapter.CommunityBriefAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;

public class CommunityBriefList extends ActionBarActivity implements ActivityMethods {

	private PXApplication app = PXApplication.getInstance();

	private GlobalHeaderBar globalHeaderBar;
	private ListView listView;
	private CommunityBriefAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_brief_list);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);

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

			}
		});
		globalHeaderBar.setValue(true, "加入的社群", false, null, false, null, false, -1);

		listView = (ListView) findViewById(R.id.listview);
		// The adapter is built on the application-wide community list, so what it shows depends
		// entirely on what other screens stored there.
		adapter = new CommunityBriefAdapter(getActivity(), app.communityList);
		listView.setAdapter(adapter);
	}

    @Override
    public Context getActivity() {
        return this;
    }

}
