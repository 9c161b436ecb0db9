package com.fennonia.paixin.Activity_Photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Camera.CameraCapture;
import com.fennonia.paixin.Activity_Camera.CameraCrop;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentComment;
import com.fennonia.paixin.fragment.FragmentDiscover;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.fragment.TabFragment;

/**
 * The photos tab of Homepage: the feed, the photos nearby, the channels and the comments, replies
 * and likes on my photos, each a tab; the comments tab shows a dot while there are unread ones.
 * The header opens the photo search, and the camera: a photo taken or picked goes through the
 * filters to the swap group.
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
				setTheme(R.style.ActionSheetStyleChaos);
				((Homepage) getParent()).showTabhostOrNot(false);
				ActionSheet.createBuilder(DynamicAndNearby.this, getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "相册")
						.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// No CameraAction: CameraFilter sends the photo on to the swap group.
								PXApplication.getInstance().CameraAction = null;
								startActivity(new Intent(DynamicAndNearby.this, index == 0 ? CameraCapture.class : CameraCrop.class));
							}

							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
								((Homepage) getParent()).showTabhostOrNot(true);
							}
						}).show();
			}

			@Override
			public void center() {
			}

			@Override
			public void right() {
				startActivity(new Intent(DynamicAndNearby.this, ToSearchPhoto.class));
			}
		});
		globalHeaderBar.setValue(true, "相机", true, "动态", false, null, true, R.drawable.ph_search);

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
