/*
 * Shows one community group with three bottom tabs and a custom header with back, options and
 * write-post buttons. Each tab is a FragmentCommunityDetail that receives a "mod" argument.
 * fetchData either takes the group already cached in app.communityData or loads it by the intent's
 * gid and caches the result. Only once data exists does afterFetchData build the tabs and wire the
 * header, because the header shows communityData.name. The options sheet joins or leaves the
 * group, opens ApplyForLord or opens Report. Joining or leaving flips ismember locally and then
 * tells each detail fragment to refresh its member state.
 */
package com.fennonia.paixin.Activity_Community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentCommunityDetail;
import com.fennonia.paixin.fragment.TabBottomFragment;
import com.fennonia.paixin.model_data.CommunityDataModel;

import java.util.List;

public class CommunityDetail extends BaseFragmentActivity implements
		ActivityMethods {

	private PXApplication app = PXApplication.getInstance();
	/**
	 * Null until fetchData sets it from the cache or from the network response, so nothing that
	 * reads it is wired before afterFetchData.
	 */
	private CommunityDataModel communityData;

	private GlobalHeaderBar globalHeaderBar;
	private TextView headerLeftTextView;
	private LinearLayout goBackLayout;
	private ImageView goBackImageView, tripleDotImageView, writePostImageView;

	private TabBottomFragment mTabFragment;
	private String[] tabTitle = null;
	private BaseFragment[] mSubFragments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);

		fetchData();

		// After a restore, the fragments the manager re-created are removed, so they do not sit
		// beside the tab fragment that afterFetchData commits.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> list = fm.getFragments();
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : list) {
				ft.remove(f);
			}
			ft.commit();
		}

	}

	private void fetchData() {
		String needLoad = getIntent().getStringExtra("needLoad");
		// Any value other than exactly "false", including a missing extra, leads to a network
		// load.
		if (needLoad != null && needLoad.equals("false")) {
			communityData = app.communityData;
			afterFetchData();
			return;
		}
		String gid = getIntent().getStringExtra("gid");
		RequestManager.getInstance().get(
				"http://host.example/api/group?id=" + gid,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						// A ret of -1 marks failure. The server message is shown and the screen
						// closes, since nothing can be drawn without group data.
						if (NetUtils.getRetFromResponse(response) != -1) {
							communityData = ToEntityUtils
									.getCommunityDataFromResponse(response);
							// Stored on the application object as well, so a later launch with
							// needLoad "false" can reuse it without another request.
							app.communityData = communityData;
							afterFetchData();
						} else {
							Toast.makeText(getActivity(),
									NetUtils.getMsgFromResponse(response),
									Toast.LENGTH_LONG).show();
							finish();
						}
					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						Toast.makeText(getActivity(), errorMsg,
								Toast.LENGTH_LONG).show();
						// Network errors also close the screen, for the same reason.
						finish();
					}
				}, 0);

	}

	private void afterFetchData() {
		initBaseClientView();
		findViewsAndSetListeners();
	}

	private void initBaseClientView() {
		tabTitle = new String[] { "社群首页", "最新发布", "精华帖" };

		// The three fragments are identical except for their mod argument, 0, 1 or 2, which
		// follows the tab order of tabTitle.
		if (mSubFragments == null) {
			mSubFragments = new BaseFragment[] {
					new FragmentCommunityDetail(),
					new FragmentCommunityDetail(),
					new FragmentCommunityDetail() };

			Bundle b0 = new Bundle();
			b0.putString("mod", "0");

			Bundle b1 = new Bundle();
			b1.putString("mod", "1");

			Bundle b2 = new Bundle();
			b2.putString("mod", "2");

			mSubFragments[0].setArguments(b0);
			mSubFragments[1].setArguments(b1);
			mSubFragments[2].setArguments(b2);

			mTabFragment = TabBottomFragment.newInstance(tabTitle,
					mSubFragments);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, mTabFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Activity--->onResume");

		// mTabFragment stays null until the group data arrives, so a resume during the first
		// network load refreshes nothing.
		if (mTabFragment != null && mTabFragment.mViewPager != null) {
			mTabFragment.setUpdate(mTabFragment.mViewPager.getCurrentItem());
		}
	}

	@Override
	public void findViewsAndSetListeners() {

		goBackLayout = (LinearLayout) findViewById(R.id.left_layout);
		goBackImageView = (ImageView) findViewById(R.id.global_header_bar_back);

		headerLeftTextView = (TextView) findViewById(R.id.global_header_bar_text_left);

		tripleDotImageView = (ImageView) findViewById(R.id.global_header_bar_image_right);
		writePostImageView = (ImageView) findViewById(R.id.global_header_bar_image_right2);

		// This line needs communityData, which is why the method runs from afterFetchData and not
		// from onCreate.
		headerLeftTextView.setText(communityData.name);

		goBackLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the layout is pressed, the back arrow switches to the black image, and it
				// returns to white on release or cancel. Returning false lets the click listener
				// below still receive the tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					goBackImageView
							.setImageDrawable(getActivity()
									.getResources()
									.getDrawable(
											R.drawable.global_header_bar_back_black));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					goBackImageView
							.setImageDrawable(getActivity()
									.getResources()
									.getDrawable(
											R.drawable.global_header_bar_back_white));
				}
				return false;
			}
		});
		goBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tripleDotImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The theme is set before the sheet is built so the ActionSheet picks up that
				// style.
				setTheme(R.style.ActionSheetStyleChaos);
				ActionSheet
						.createBuilder(getActivity(),
								CommunityDetail.this.getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles(
								communityData.ismember == 1 ? "退出"
										: "加入", "申请社长", "举报")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {

							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {
							}

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {
								// Indexes count only the other buttons, in the order given to
								// setOtherButtonTitles. Index 0 repeats the ismember == 1 test
								// used for its label, so it leaves when the label offered leaving
								// and joins otherwise.
								if (index == 0) {
									if (communityData.ismember == 1) {
										exitGroup();
									} else {
										joinGroup();
									}
								} else if (1 == index) { // 申请社长
									Intent intent = new Intent(getActivity(),
											ApplyForLord.class);
									intent.putExtra("gid",
											communityData.idx);
									startActivity(intent);

								} else if (2 == index) { // 举报
									report();
								}
							}
						}).show();

			}
		});

		writePostImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommunityWritePost.class);
				intent.putExtra("gid", communityData.idx);
				startActivity(intent);
			}
		});
	}

	private void joinGroup() {
		RequestManager.getInstance().get(
				"http://host.example/api/group_join?gid="
						+ communityData.idx, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
						// Membership changes locally only when ret is not -1; the message toast
						// appears either way.
						if (NetUtils.getRetFromResponse(response) != -1) {
							communityData.ismember = 1;
							afterJoinOrExitGroup();
						}
					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						Toast.makeText(getActivity(), errorMsg,
								Toast.LENGTH_LONG).show();
					}
				}, 0);
	}

	public void exitGroup() {
		RequestManager.getInstance().get(
				"http://host.example/api/group_exit?gid="
						+ communityData.idx, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(),
								NetUtils.getMsgFromResponse(response),
								Toast.LENGTH_LONG).show();
						if (NetUtils.getRetFromResponse(response) != -1) {
							// Same flow as joinGroup, but it sets ismember to 0 so the next sheet
							// offers joining again.
							communityData.ismember = 0;
							afterJoinOrExitGroup();
						}
					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						Toast.makeText(getActivity(), errorMsg,
								Toast.LENGTH_LONG).show();
					}
				}, 0);
	}

	private void afterJoinOrExitGroup() {
		// Only fragments found in the activity's own fragment manager that are
		// FragmentCommunityDetail instances are refreshed; every other fragment is skipped.
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> list = fm.getFragments();
		for (Fragment f : list) {
			if (f instanceof FragmentCommunityDetail) {
				((FragmentCommunityDetail) f).updateMemberState();
			}
		}
	}

	private void report() {
		Intent intent = new Intent(getActivity(), Report.class);
		intent.putExtra("id", communityData.idx);
		// The type is sent as the string "4", not as an int extra.
		intent.putExtra("type",
				String.valueOf(4));
		startActivity(intent);
	}

	@Override
	public Context getActivity() {
		return this;
	}
}
