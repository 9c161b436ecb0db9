/*
 * Shows two sections of communities in one pull-to-refresh list: those the user manages (requested
 * with lord=1) and those the user joined. Each load sends two requests, one per section, and each
 * request raises its own busy flag. shouldReloadListView redraws only once both flags are clear,
 * so whichever response arrives second does the drawing. The first load runs through fetchData
 * from init. Pull-down refresh and the adapter's load-more row run PullToRefreshTask, which keeps
 * a page counter for each section. The adapter's items mix a leading placeholder object and two
 * section-title strings in with the two lists.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Activity_Community.Community;
import com.fennonia.paixin.Activity_Community.CommunityPostMine;
import com.fennonia.paixin.Adapter.CommunityAdapter;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentCommunityMine extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Already carries a query string, so paged requests add the page number with & rather than ?.
	 */
	private String managedBaseUrl = "http://api.example/api/group_mine?lord=1";

	/**
	 * Has no query string, so its page parameter is added with ?.
	 */
	private String mineBaseUrl = "http://api.example/api/group_mine";

	private String managedRefreshUrl;

	private String mineRefreshUrl;

	private Context context;

	private PullToRefreshListView pullToRefreshListView;

	private ListView actualListView;

	private CommunityAdapter adapter;

	/**
	 * Each list holds only the latest page fetched for its section; load-more adds these pages to
	 * the adapter, not to these lists.
	 */
	private List<CommunityDataModel> managedList = new ArrayList<CommunityDataModel>();

	private List<CommunityDataModel> mineList = new ArrayList<CommunityDataModel>();

	/**
	 * Number of managed rows shown. A full rebuild uses it to place the second title at index
	 * lastManagedSize + 2, after the placeholder and the first title.
	 */
	private int lastManagedSize = 0;

	/**
	 * Stays true while the matching request is in flight; shouldReloadListView waits until both
	 * flags are false.
	 */
	private boolean managedRefreshing = false;

	private boolean mineRefreshing = false;

	/**
	 * The page last requested for each section. It is 1 after a refresh, goes up by one on each
	 * load-more, and goes back down when that page fails or returns ret -1.
	 */
	private int managedPage = 1;

	private int minePage = 1;

	public final String REFRESH = "1";

	public final String LOADMORE = "0";

	private TextView post_stared;

	private TextView post_published;

	/**
	 * Set in onAttach by a cast, so the host must be a Community activity or a ClassCastException
	 * is thrown.
	 */
	Community activity;

	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(
				R.layout.frament_community_mine_layout, null);
		super.createView(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (Community) activity;
		context = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(getTag(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		init();
	}

	private void init() {
		pullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.refresh_listview);
		actualListView = pullToRefreshListView.getRefreshableView();

		adapter = new CommunityAdapter(context);
		// Tapping the adapter's load-more row asks for the next page of both sections.
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {

			@Override
			public void doJob() {
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		actualListView.setAdapter(adapter);

		pullToRefreshListView.setOnItemClickListener(this);

		pullToRefreshListView.setSoundEffectsEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);

		post_stared = (TextView) mContentView.findViewById(R.id.post_stared);

		post_published = (TextView) mContentView
				.findViewById(R.id.post_published);

		// Both buttons open CommunityPostMine and differ only in the type extra they pass.
		post_stared.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommunityPostMine.class);
				intent.putExtra("type", "stared");
				startActivity(intent);
			}
		});

		post_published.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommunityPostMine.class);
				intent.putExtra("type", "published");
				startActivity(intent);
			}
		});

		// Runs last, so the adapter and listeners exist before any response can arrive.
		fetchData();
	}

	private void fetchData() {
		showProgressView();
		// The flag goes up before the request; its callback clears it and then tries a rebuild.
		managedRefreshing = true;
		RequestManager.getInstance().get(managedBaseUrl,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, String url,
							int actionId) {
						NetUtils.updateTokenFromResponse(response);

						// A ret of -1 empties this section instead of keeping old rows, and the
						// rebuild still runs.
						if (NetUtils.getRetFromResponse(response) != -1) {
							managedList = ToEntityUtils
									.getCommunityDatasFromResponse(response);
						} else {
							managedList = new ArrayList<CommunityDataModel>();
						}

						managedRefreshing = false;
						if (!shouldReloadListView(false)) {
							return;
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						// On error the section is shown empty, but a rebuild is still tried so the
						// progress view goes away once the other request ends.
						managedList = new ArrayList<CommunityDataModel>();
						managedRefreshing = false;
						shouldReloadListView(false);
					}

				}, 0);

		mineRefreshing = true;
		RequestManager.getInstance().get(mineBaseUrl, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				NetUtils.updateTokenFromResponse(response);

				if (NetUtils.getRetFromResponse(response) != -1) {
					mineList = ToEntityUtils
							.getCommunityDatasFromResponse(response);
				} else {
					mineList = new ArrayList<CommunityDataModel>();
				}

				mineRefreshing = false;
				if (!shouldReloadListView(false)) {
					return;
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				mineList = new ArrayList<CommunityDataModel>();
				mineRefreshing = false;
				shouldReloadListView(false);
			}

		}, 0);
	}

	// true成功添加
	private boolean shouldReloadListView(boolean isToLoadMore) {
		// Returns false without touching the view while either request is still pending. The
		// callback that finishes last gets true and redraws.
		if (managedRefreshing || mineRefreshing) {
			return false;
		}

		showContentView();

		if (!isToLoadMore) {
			// Worked example: with 3 managed and 2 joined, the placeholder is at 0, the first
			// title at 1, managed rows at 2–4, the second title at 5 (3 + 2), and joined rows at
			// 6–7.
			lastManagedSize = managedList.size();
			adapter.getItemDatas().clear();
			adapter.getItemDatas().add(0, new Object());
			adapter.getItemDatas().add(1, "我管理的社群");
			adapter.getItemDatas().addAll(2, managedList);
			adapter.getItemDatas().add(lastManagedSize + 2, "我加入的社群");
			adapter.getItemDatas().addAll(mineList);
		} else {
			// find the header that starts the joined section
			int i = 2;
			// Scanning from 2 skips the placeholder and the first title, so the first String found
			// is the second title. If there is none, i ends at the list size and the managed rows
			// are appended at the end.
			while (i < adapter.getItemDatas().size()) {
				if (adapter.getItemDatas().get(i) instanceof String) {
					break;
				} else {
					i++;
				}
			}
			// New managed rows go just above the second title and new joined rows go at the end.
			// For example, with 3 managed rows shown and a page of 4, the title moves from index 5
			// to 9.
			adapter.getItemDatas().addAll(i, managedList);
			adapter.getItemDatas().addAll(mineList);
			lastManagedSize += managedList.size();
		}

		// Every successful rebuild, whether from refresh or load-more, clears the adapter's
		// loading state and ends the pull animation.
		adapter.isLoadingMore = false;
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();

		return true;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new PullToRefreshTask().execute(REFRESH);
	}

	private class PullToRefreshTask extends
			AsyncTask<String, Void, PhotoItemDataModel[]> {
		public String action;

		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			action = params[0];

			// REFRESH restarts both sections at page 1; any other action moves both forward by one
			// page.
			if (REFRESH.equals(action)) {
				managedPage = 1;
				minePage = 1;
			} else {
				managedPage += 1;
				minePage += 1;
			}

			// For example, page 2 gives managedBaseUrl + "&p=2" and mineBaseUrl + "?p=2".
			managedRefreshUrl = managedBaseUrl + "&p=" + managedPage;
			mineRefreshUrl = mineBaseUrl + "?p=" + minePage;

			managedRefreshing = true;
			RequestManager.getInstance().get(managedRefreshUrl,
					new RequestManager.RequestListener() {

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);

							if (NetUtils.getRetFromResponse(response) != -1) {
								managedList = ToEntityUtils
										.getCommunityDatasFromResponse(response);
							} else {
								managedList = new ArrayList<CommunityDataModel>();
								// Only load-more steps the page back, so the same page is
								// requested again next time.
								if (LOADMORE.equals(action)) {
									managedPage--;
								}
							}

							// Set to this page's size. A full rebuild recounts it, and a load-more
							// rebuild adds the page size on top.
							lastManagedSize = managedList.size();

							managedRefreshing = false;
							if (REFRESH.equals(action)) {
								if (!shouldReloadListView(false)) {
									return;
								}
							} else {
								if (!shouldReloadListView(true)) {
									return;
								}
							}
						}

						@Override
						public void onRequest() {
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							managedRefreshing = false;
							// A failed refresh keeps the rows shown.
							if (REFRESH.equals(action)) {
								pullToRefreshListView.onRefreshComplete();
								return;
							}
							// A failed load-more adds nothing: the section list is emptied and the
							// page goes back, and a load-more rebuild still runs so the loading
							// state clears once both requests end.
							managedList = new ArrayList<CommunityDataModel>();
							managedPage--;
							shouldReloadListView(true);
						}

					}, 0);

			mineRefreshing = true;
			RequestManager.getInstance().get(mineRefreshUrl,
					new RequestManager.RequestListener() {

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);

							if (NetUtils.getRetFromResponse(response) != -1) {
								mineList = ToEntityUtils
										.getCommunityDatasFromResponse(response);
							} else {
								mineList = new ArrayList<CommunityDataModel>();
								if (LOADMORE.equals(action)) {
									minePage--;
								}
							}

							mineRefreshing = false;
							if (REFRESH.equals(action)) {
								if (!shouldReloadListView(false)) {
									return;
								}
							} else {
								if (!shouldReloadListView(true)) {
									return;
								}
							}

						}

						@Override
						public void onRequest() {
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							mineRefreshing = false;
							// A failed refresh keeps the rows shown.
							if (REFRESH.equals(action)) {
								pullToRefreshListView.onRefreshComplete();
								return;
							}
							mineList = new ArrayList<CommunityDataModel>();
							minePage--;
							shouldReloadListView(true);
						}

					}, 0);

			// Returns null at once. The request callbacks apply the results, and onPostExecute
			// does nothing.
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
		}
	}

}
