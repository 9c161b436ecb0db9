/*
 * Hosts three community tabs inside a TabFragment and keeps unread-comment counts passed in
 * through the intent. onCreate discards fragments the system restored, reads newComDis and
 * newComTotal, then builds the tab fragment. onResume asks the visible page to refresh and redraws
 * the badge on the third tab. Leaving through back returns both counts to the caller with
 * RESULT_OK, and onDestroy clears the community data cached on the shared application object.
 */
package com.fennonia.paixin.Activity_Community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentCommunityHot;
import com.fennonia.paixin.fragment.FragmentCommunityMine;
import com.fennonia.paixin.fragment.FragmentCommunityReplyMine;
import com.fennonia.paixin.fragment.TabFragment;

import java.util.List;

public class Community extends BaseFragmentActivity implements ActivityMethods {

	private GlobalHeaderBar globalHeaderBar;
	private PXApplication app = PXApplication.getInstance();

	private TabFragment mTabFragment;
	private String[] tabTitle = null;
	private BaseFragment[] mSubFragments = null;

    /**
     * These are public fields, and setNewView and onBackPressed read their current values, so any
     * change made before those calls shows in the badge and in the returned result.
     */
    public int newComTotal = 0;
    public int newComDis = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these shared fields means the group and post data cached while this activity
		// was open do not outlive it.
		app.communityData = null;
		app.communityPostData = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);

		// After a restore the fragment manager re-adds the old fragments. Removing them all before
		// initBaseClientView adds a fresh TabFragment leaves a single tab set in the container.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> list = fm.getFragments();
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : list) {
				ft.remove(f);
			}
			ft.commit();
		}
		
        // Missing extras default to 0, which keeps the badge hidden.
        if (this.getIntent() != null) {
            newComDis = this.getIntent().getIntExtra("newComDis", 0);
            newComTotal = this.getIntent().getIntExtra("newComTotal", 0);
        }

		initBaseClientView();
		findViewsAndSetListeners();
	}

	private void initBaseClientView() {
		tabTitle = new String[] { "热门", "我的", "评论" };

		// mSubFragments is null on every new instance, so this block runs on each creation. The
		// fragments follow the order of tabTitle, and index 2 is the comments tab that setNewView
		// marks.
		if (mSubFragments == null) {
			mSubFragments = new BaseFragment[] { new FragmentCommunityHot(), new FragmentCommunityMine(), new FragmentCommunityReplyMine() };
			mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, mTabFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Activity--->onResume");

		// Only the visible page is refreshed, chosen by the pager's current index.
		if (mTabFragment.mViewPager != null) {
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
		
        setNewView();
	}

	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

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
		globalHeaderBar.setValue(true, "社群", false, null, false, null, false, 0);

	}
	// Shows the new-comment badge on the third tab when there are unread comments
	public void setNewView()
    {
        // Child 2 is the third tab. For example, newComDis 3 shows its tab_icon, while 0 or a
        // negative count hides it.
        View view = mTabFragment.mTabHost.getTabWidget().getChildTabViewAt(2);
        if(newComDis>0)
        {
            view.findViewById(R.id.tab_icon).setVisibility(View.VISIBLE);
        }else
        {
            view.findViewById(R.id.tab_icon).setVisibility(View.GONE);
        }
    }
	@Override
	public Context getActivity() {
		return this;
	}


    @Override
    public void onBackPressed() {
        // Both counts go back with RESULT_OK. The header's left button also routes through here,
        // so it returns them as well.
        Intent it = new Intent();
        it.putExtra("newComDis", newComDis);
        it.putExtra("newComTotal",newComTotal);
        this.setResult(RESULT_OK, it);
        finish();

    }

}
