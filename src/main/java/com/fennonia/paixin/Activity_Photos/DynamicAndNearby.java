package com.fennonia.paixin.Activity_Photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentComment;
import com.fennonia.paixin.fragment.FragmentDiscover;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.fragment.TabFragment;

/**
 * The photos tab of Homepage: the feed, the photos nearby, the channels and the comments, replies
 * and likes on my photos, each a tab; the comments tab shows a dot while there are unread ones.
 * The header opens the photo search.
 */
public class DynamicAndNearby extends BaseFragmentActivity {

	private static final int TAB_COMMENT = 3;

	private TabFragment mTabFragment;
	private String[] tabTitle = null;
	private BaseFragment[] mSubFragments = null;

	/**
	 * Unread comments, replies and likes on my photos; FragmentComment lowers it as it shows them.
	 */
	public int newTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dy_ne);
		if (getParent() instanceof Homepage) {
			newTotal = ((Homepage) getParent()).newTotal;
		}

		GlobalHeaderBar globalHeaderBar = new GlobalHeaderBar(this, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void left() {
			}

			@Override
			public void center() {
			}

			@Override
			public void right() {
				startActivity(new Intent(DynamicAndNearby.this, ToSearchPhoto.class));
			}
		});
		globalHeaderBar.setValue(false, "", true, "动态", false, null, true, R.drawable.ph_search);

		initBaseClientView();
	}

	private void initBaseClientView() {
		tabTitle = new String[]{"动态", "附近", "频道", "评论"};
		if (mSubFragments == null) {
			mSubFragments = new BaseFragment[]{
					FragmentPhoto.newInstance(GlobalVariables.DYNAMIC, "http://api.photos.example/api/dynamic", null),
					FragmentPhoto.newInstance(GlobalVariables.NEARBY, "http://api.photos.example/api/photo_nearby", null),
					new FragmentDiscover(),
					new FragmentComment()};

			mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, mTabFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTabFragment.mViewPager != null) {
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
		setNewView();
	}

	/**
	 * newMes unread notices are left.
	 */
	public void hasNewDisOrPhoto(int newMes) {
		newTotal = newMes;
		setNewView();
	}

	/**
	 * The dot of the comments tab, once the tab bar is built and holds that tab's view.
	 */
	private void setNewView() {
		View v = mTabFragment.mTabHost == null ? null
				: mTabFragment.mTabHost.getTabWidget().getChildTabViewAt(TAB_COMMENT);
		if (v != null) {
			v.findViewById(R.id.tab_icon).setVisibility(newTotal > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
