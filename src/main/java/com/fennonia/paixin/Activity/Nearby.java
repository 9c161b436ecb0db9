/*
 * Shows a pull-to-refresh list of nearby users that can be filtered by gender from an action sheet
 * opened by the header's right button. onCreate builds the header and the loading dialog.
 * findViewsAndSetListeners then wires the adapter and calls fetchData for the first, unpaged
 * request. allList holds every user loaded so far, and the adapter's item list is rebuilt from it
 * for the current selection whenever the filter changes or a page arrives. Pull-down and the
 * adapter's load-more callback both run PullToRefreshTask, which shares the page counter, the
 * request map and allList with fetchData.
 */
package com.fennonia.paixin.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.PersonPreviewAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.FragmentInterface;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.ArrayList;
import java.util.List;

public class Nearby extends ActionBarActivity implements ActivityMethods, FragmentInterface, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PXApplication app = PXApplication.getInstance();
	private GlobalHeaderBar globalHeaderBar;
	private PullToRefreshListView pullToRefreshListView;
	private ListView actualListView;
	private PersonPreviewAdapter adapter;
	private RequestMap map;
	private Dialog dialog;
	/**
	 * Action codes passed to PullToRefreshTask: REFRESH restarts at page 1, and any other value
	 * advances the page.
	 */
	public final String REFRESH = "1";
	public final String LOADMORE = "0";
	/**
	 * Filter values that match the action sheet's button indexes 0, 1 and 2, in the order the
	 * button titles are set below.
	 */
	private final int ALL = 0;
	private final int BOY = 1;
	private final int GIRL = 2;
	private List<UserDataModel> boyList;
	private List<UserDataModel> girlList;
	/**
	 * Every user loaded so far across pages; both gender lists are built from it.
	 */
	private List<UserDataModel> allList = new ArrayList<UserDataModel>();
	/**
	 * Current filter; it starts at ALL, so the first fetch shows every user.
	 */
	private int selection = 0;
	private String url;
	/**
	 * Last requested page number; it is lowered again when a load-more request fails.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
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
				setTheme(R.style.ActionSheetStyleChaos);
				ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles("不限性别", "只看男♂", "只看女♀")
						.setHeaderTitle("筛选").setCancelableOnTouchOutside(Boolean.TRUE)
						.setListener(new ActionSheet.ActionSheetListener() {
							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// Choosing the filter already in effect returns early, so the list
								// is not rebuilt.
								if (selection == index) {
									return;
								}
								selection = index;
								// Example: going from ALL to BOY removes every loaded user from
								// the adapter, then adds back only those whose gender is "1".
								if (ALL == index) {
									adapter.getItemDatas().clear();
									adapter.getItemDatas().addAll(allList);
								} else if (BOY == index) {
									adapter.getItemDatas().removeAll(allList);
									boyList = getBoyList();
									adapter.getItemDatas().addAll(boyList);
								} else if (GIRL == index) {
									adapter.getItemDatas().removeAll(allList);
									girlList = getGirlList();
									adapter.getItemDatas().addAll(girlList);
								}
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

							}
						}).show();
			}
		});
		globalHeaderBar.setValue(Boolean.TRUE, "附近", Boolean.FALSE, null, Boolean.TRUE, "筛选", Boolean.FALSE, 0);
		// Endpoint shared by the first fetch and every paged request.
		url = "http://service.example/api/user_nearby_v2";
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		actualListView = pullToRefreshListView.getRefreshableView();
		adapter = new PersonPreviewAdapter(getActivity());
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
			@Override
			public void doJob() {
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		actualListView.setAdapter(adapter);
		actualListView.setDividerHeight(ImageUtils.dp2px(1));
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setSoundEffectsEnabled(Boolean.FALSE);
		pullToRefreshListView.setOnRefreshListener(this);
		fetchData();
	}

	/**
	 * Posts an empty request map, with no page parameter, and shows the loading dialog until
	 * either callback dismisses it.
	 */
	private void fetchData() {
		dialog.show();
		map = new RequestMap();
		RequestManager.getInstance().post(url, map, new RequestManager.RequestListener() {
			@Override
			public void onError(String errorMsg, String url, int id) {
				dialog.dismiss();
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response, String url, int id) {
				dialog.dismiss();
				NetUtils.updateTokenFromResponse(response);
				List<UserDataModel> list = ToEntityUtils.getNearbyPersonsFromResponse(response);
				// allList now refers to the parsed list itself, so later clear and addAll calls in
				// PullToRefreshTask change this same list object.
				allList = list;
				// Appends to whatever the adapter already holds, without applying the current
				// filter.
				adapter.getItemDatas().addAll(allList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequest() {

			}
		}, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 1 through the background task.
		new PullToRefreshTask().execute(REFRESH);
	}

	/**
	 * Builds a fresh list on each call from allList, keeping users whose gender equals "1", and
	 * stores it in boyList as well as returning it.
	 */
	private List<UserDataModel> getBoyList() {
		boyList = new ArrayList<UserDataModel>();
		for (UserDataModel userData : allList) {
			if (userData.gender.equals("1")) {
				boyList.add(userData);
			}
		}
		return boyList;
	}

	/**
	 * Same as getBoyList, but keeps users whose gender equals "0" and stores the result in
	 * girlList.
	 */
	private List<UserDataModel> getGirlList() {
		girlList = new ArrayList<UserDataModel>();
		for (UserDataModel userData : allList) {
			if (userData.gender.equals("0")) {
				girlList.add(userData);
			}
		}
		return girlList;
	}

	/**
	 * 下拉刷新、上拉加载
	 */
	private class PullToRefreshTask extends AsyncTask<String, Void, PhotoItemDataModel[]> {
		/**
		 * Action code of this run, read again by the response callbacks.
		 */
		public String action;

		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			action = params[0];
			// Example: after the first page, one load-more sets page to 2 and a second sets it to
			// 3, while a refresh puts it back to 1.
			if (REFRESH.equals(action)) {
				page = 1;
			} else {
				page++;
			}
			// Replaces the shared map field; only the page number "p" is sent.
			map = new RequestMap();
			map.put("p", String.valueOf(page));
			RequestManager.getInstance().post(url, map, new RequestManager.RequestListener() {
				@Override
				public void onError(String errorMsg, String url, int id) {
					// A failed load-more steps page back, so the next attempt asks for the same
					// page again.
					if (LOADMORE.equals(action)) {
						page--;
					}
					// Clears the adapter's loading flag so that its load-more control can be used
					// again.
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(String response, String url, int id) {
					NetUtils.updateTokenFromResponse(response);
					List<UserDataModel> list = ToEntityUtils.getNearbyPersonsFromResponse(response);
					// An empty page leaves allList and the adapter unchanged and only shows a
					// toast.
					if (0 == list.size()) {
						Toast.makeText(getActivity(), "没有更多啦～～～", Toast.LENGTH_LONG).show();
					} else {
						if (REFRESH.equals(action)) {
							// A refresh drops everything loaded before, while a load-more keeps it
							// and appends the new page.
							allList.clear();
						}
						allList.addAll(list);
						// Rebuilds the adapter's items from the grown allList under the current
						// filter, so a new page shows only users that match it.
						switch (selection) {
						case ALL:
							adapter.getItemDatas().clear();
							adapter.getItemDatas().addAll(allList);
							break;
						case BOY:
							adapter.getItemDatas().removeAll(allList);
							boyList = getBoyList();
							adapter.getItemDatas().addAll(boyList);
							break;
						case GIRL:
							adapter.getItemDatas().removeAll(allList);
							girlList = getGirlList();
							adapter.getItemDatas().addAll(girlList);
							break;
						}
						adapter.isLoadingMore = false;
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onRequest() {

				}
			}, 1);
			// Results reach the list through the listener, so nothing is returned to
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
			// Ends the pull-to-refresh indicator once doInBackground has returned.
			pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Returns this activity as the Context used for dialogs, toasts, the adapter and the header
	 * bar.
	 */
	@Override
	public Context getActivity() {
		return Nearby.this;
	}

}
