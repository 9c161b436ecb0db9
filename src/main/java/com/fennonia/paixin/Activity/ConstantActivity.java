/*
 * Contacts screen with three tabs (friends, following, followers), each a BaseFragment, shown
 * inside a TabFragment placed in the container view. On a restored launch, every fragment the
 * FragmentManager brought back is removed first, so that only the freshly built TabFragment
 * remains. The header bar's right button opens AddFriend and its left button closes the screen.
 * onResume refreshes the current tab, and updateFragments lets other code refresh all three tabs.
 */
package com.fennonia.paixin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fennonia.paixin.Activity_Me.AddFriend;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.ContantsAtteFragment;
import com.fennonia.paixin.fragment.ContantsAttedFragment;
import com.fennonia.paixin.fragment.ContantsFriendsFragment;
import com.fennonia.paixin.fragment.TabFragment;

import java.util.List;

public class ConstantActivity extends BaseFragmentActivity {

	private String[] tabTitle=null;
	private BaseFragment[] mSubFragments=null;
	private TabFragment mTabFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes restored fragments because initBaseClientView always builds new ones; without
		// this, restored copies would sit alongside the new TabFragment.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> list = fm.getFragments();
			FragmentTransaction transaction = fm.beginTransaction();
			for (Fragment oneF : list) {
				transaction.remove(oneF);
			}
			transaction.commit();
		}
		setContentView(R.layout.activity_constant);
		// Must follow setContentView, because it looks up network_content and replaces the
		// container view.
		initBaseClientView();
		
		
		GlobalHeaderBar globalHeaderBar= new GlobalHeaderBar(mContext, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			
			@Override
			public void right() {
				startActivity(new Intent(mContext,AddFriend.class));				
			}
			
			@Override
			public void left() {
				finish();
			}
			
			@Override
			public void center() {
										
			}
		});
		globalHeaderBar.setValue(true, null, true, "通讯录", false ,"TA的资料", true ,R.drawable.bg_btn_add_friend);
	}
	

	/**
	 * 初始化TabBar和Fragmnents
	 */
	private void initBaseClientView(){
		networkView = findViewById(R.id.network_content);
		tabTitle = new String[] {"好友","关注","粉丝"};
		
		// A new activity always starts with this field null, so the tabs are built on every
		// onCreate, including restored ones.
		if (mSubFragments == null) {

			mSubFragments = new BaseFragment[] {
					new ContantsFriendsFragment(),
					new ContantsAtteFragment(),
					new ContantsAttedFragment()
					};
			

			mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.container, mTabFragment).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mViewPager stays null until the TabFragment has created its view, so the first onResume
		// can skip the refresh.
		if (mTabFragment.mViewPager != null) {
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
	};
	
	/**
	 * Calls update on all three tab fragments, whether or not they are visible.
	 */
	public void updateFragments() {
		if (mSubFragments != null) {
			for (BaseFragment subFragment : mSubFragments) {
				subFragment.update();
			}
		}
	}
}
