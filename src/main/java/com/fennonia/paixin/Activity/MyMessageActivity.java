/*
 * Shows three message tabs for comments, replies and likes inside a TabFragment, and tracks an
 * unread count for each tab. The counts start from the launching intent. They change through
 * hasNewDisOrPhoto, which also toggles that tab's badge, and are sent back as the result when the
 * user leaves. onResume refreshes the current tab and asks every sub-fragment to update.
 */
package com.fennonia.paixin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.MMCommentFragment;
import com.fennonia.paixin.fragment.MMLikeFragment;
import com.fennonia.paixin.fragment.MMReplyFragment;
import com.fennonia.paixin.fragment.TabFragment;

import java.util.List;

public class MyMessageActivity extends BaseFragmentActivity {

	private TabFragment mTabFragment;
	private String[] tabTitle = null;
	private BaseFragment[] mSubFragments = null;
	public int newDis = 0;
	public int newReplay = 0;
	public int newLike = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the FragmentManager restores the old fragments; they are removed so that
		// initBaseClientView, whose mSubFragments is null again on the new instance, adds a fresh
		// TabFragment without duplicates.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			FragmentTransaction transaction = fm.beginTransaction();
			for (Fragment fragment : fragments) {
				transaction.remove(fragment);
			}
			transaction.commit();
		}
		this.setContentView(R.layout.activity_swap_group);
		initBaseClientView();
		GlobalHeaderBar globalHeaderBar = new GlobalHeaderBar(mContext, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void left() {
				onBackPressed();
			}

			@Override
			public void center() {

			}

			@Override
			public void right() {

			}
		});
		globalHeaderBar.setValue(true, "消息", false, null, false, null, false, 0);

	}

	private void initBaseClientView() {
		newDis = getIntent().getIntExtra("newDis", 0);
		newReplay = getIntent().getIntExtra("newReplay", 0);
		newLike = getIntent().getIntExtra("newLike", 0);
		// Tab order fixes the indexes used by setNewView and hasNewDisOrPhoto: 0 is comments with
		// newDis, 1 is replies with newReplay, 2 is likes with newLike.
		tabTitle = new String[]{"评论", "回复", "被赞",};
		if (mSubFragments == null) {
			mSubFragments = new BaseFragment[]{new MMCommentFragment(),
					new MMReplyFragment(), new MMLikeFragment(),};

			mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);

			getSupportFragmentManager().beginTransaction().replace(R.id.container, mTabFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mViewPager is checked because the tab fragment's views may not exist yet when onResume
		// first runs.
		if (mTabFragment.mViewPager != null) {
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
		updateFragments();
	}

	public void updateFragments() {
		if (mSubFragments != null) {
			for (BaseFragment f : mSubFragments) {
				f.update();
			}
		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		// newTotal is the sum of the three counts, e.g. 2 comments, 1 reply and 0 likes give 3;
		// newDis is also sent on its own.
		int newT = newDis + newReplay + newLike;
		intent.putExtra("newTotal", newT).putExtra("newDis", newDis);
		setResult(RESULT_OK, intent);

		finish();
	}

	public void setNewView(int index) {
		// An index outside 0 to 2 matches no case, so no badge changes.
		View v = mTabFragment.mTabHost.getTabWidget().getChildTabViewAt(index);
		switch (index) {
			case 0:
				if (newDis > 0) {
					v.findViewById(R.id.tab_icon).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.tab_icon).setVisibility(View.GONE);
				}
				break;
			case 1:
				if (newReplay > 0) {
					v.findViewById(R.id.tab_icon).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.tab_icon).setVisibility(View.GONE);
				}
				break;
			case 2:
				if (newLike > 0) {
					v.findViewById(R.id.tab_icon).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.tab_icon).setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Stores the new count for the tab at index and updates that tab's badge immediately.
	 */
	public void hasNewDisOrPhoto(int newMes, int index) {
		switch (index) {
			case 0:
				newDis = newMes;
				break;
			case 1:
				newReplay = newMes;
				break;
			case 2:
				newLike = newMes;
				break;
		}
		setNewView(index);
	}
}
