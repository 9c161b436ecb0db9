package com.fennonia.paixin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tab bar: tab i of the TabHost and page i of the pager show the same fragment.
 * The tab host's own content is an empty view; the pager shows the fragments. TabFragment and
 * TabBottomFragment keep the two in step through their tab and page listeners.
 */
public class TabsAdapter extends FragmentPagerAdapter {
	private final Context context;
	private final TabHost tabHost;
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
	}

	/**
	 * Adds the tab and its page; args, when given, become the fragment's arguments.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		fragments.add(fragment);
		tabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
