/*
 * Shows the members of the group given by the intent's "gid", switching between a grid fragment
 * and a list fragment with the header's right button. The grid is added at creation. The first
 * switch creates and adds the list, and later switches only hide one fragment and show the other,
 * so both stay in the manager. isGrid records which one is visible, and isFirstTime records
 * whether the list has been created yet.
 */
package com.fennonia.paixin.Activity_Community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.FragmentInterface;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.fragment.FragmentCommunityMembersGrid;
import com.fennonia.paixin.fragment.FragmentPersonPreview;

public class CommunityMembers extends ActionBarActivity implements ActivityMethods ,FragmentInterface{

	
	private PXApplication app = PXApplication.getInstance();
	
	private GlobalHeaderBar globalHeaderBar; 

	
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private FragmentCommunityMembersGrid fragmentCommunityMembersGrid;
	/**
	 * Null until the first switch to the list view.
	 */
	private FragmentPersonPreview fragmentCommunityMembersList;
	private Bundle gridBundle, listBundle;
	
	/**
	 * Once isFirstTime is false, fragmentCommunityMembersList is non-null, and the show and hide
	 * calls in right() depend on that.
	 */
	private boolean isGrid = true, isFirstTime = true;
	
	private String gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, drop the fragments the FragmentManager restored, so they do not sit
		// under the new grid added below.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			for (Fragment restored : fm.getFragments()) {
				transaction.remove(restored);
			}
			transaction.commit();
		}
		setContentView(R.layout.activity_community_members);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		
		// The same gid reaches both fragments through their own argument bundles.
		gid = getIntent().getStringExtra("gid");
		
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
				// Each press uses one transaction. From the grid it hides the grid and adds or
				// shows the list; from the list it hides the list and shows the grid. The commit
				// at the end applies each pair together.
				fragmentTransaction = fragmentManager.beginTransaction();

				if (isGrid) {
					globalHeaderBar.changeRightImage(R.drawable.indicator_list);
					fragmentTransaction.hide(fragmentCommunityMembersGrid);
					if (isFirstTime) {
						fragmentCommunityMembersList = new FragmentPersonPreview();
						listBundle = new Bundle();
						listBundle.putString("gid", gid);
						fragmentCommunityMembersList.setArguments(listBundle);
						// Added to the same container as the grid, which stays in the manager
						// while hidden.
						fragmentTransaction.add(R.id.container, fragmentCommunityMembersList);
						isFirstTime = false;
					} else {
						fragmentTransaction.show(fragmentCommunityMembersList);
					}
					isGrid = false;
				} else {
					globalHeaderBar.changeRightImage(R.drawable.indicator_grid);
					fragmentTransaction.hide(fragmentCommunityMembersList);
					fragmentTransaction.show(fragmentCommunityMembersGrid);
					isGrid = true;
				}
				fragmentTransaction.commit();
			}
		});
		globalHeaderBar.setValue(true, "本社成员", false, null, false, null, true, R.drawable.indicator_list);
		

		// Assigned after the header callback is created, but right() reads it only when pressed,
		// by which time this line has run.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		fragmentCommunityMembersGrid = new FragmentCommunityMembersGrid(); 
		gridBundle = new Bundle();
		gridBundle.putString("gid", gid);
		fragmentCommunityMembersGrid.setArguments(gridBundle);
		fragmentTransaction.add(R.id.container, fragmentCommunityMembersGrid);
		fragmentTransaction.commit();
	}
	
    @Override
    public Context getActivity() {
            return this;
    }
}
