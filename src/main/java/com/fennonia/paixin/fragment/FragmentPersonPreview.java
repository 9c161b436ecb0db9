/*
 * Shows the member list of one community, chosen by the gid argument, in a pull-to-refresh list.
 * onAttach appends the group id to the base URL. init then sets up the adapter and makes the first
 * request. Pull-down refresh and the adapter's load-more row run PullToRefreshTask to fetch
 * numbered pages. Refresh replaces the adapter's users, while the first load and load-more append
 * to them.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.PersonPreviewAdapter;
import com.fennonia.paixin.Encapsulation.FragmentInterface;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.List;

public class FragmentPersonPreview extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Ends with gid= so the id can be appended; paged URLs then add &p=.
	 */
	private String baseUrl = "http://api.example/api/group_user_list?gid=";

	private String refreshUrl;

	private Context context;

	/**
	 * Set in onAttach by a cast, so the host must implement FragmentInterface.
	 */
	private FragmentInterface fragmentInterface;

	private PullToRefreshListView pullToRefreshListView;

	private ListView actualListView;

	private PersonPreviewAdapter adapter;

	private int page = 1;

	public final String REFRESH = "1";

	public final String LOADMORE = "0";

	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.frament_dn_layout, null);
		super.createView(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentInterface = (FragmentInterface) activity;
		context = activity;
		
		// Arguments must be set before the fragment attaches; with none, args is null and the
		// getString call below throws a NullPointerException.
		Bundle args = getArguments();
		
		baseUrl += args.getString("gid");
		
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

		adapter = new PersonPreviewAdapter(context);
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

		fetchData();
	}

	private void fetchData() {
		showProgressView();
		RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				showContentView();
				NetUtils.updateTokenFromResponse(response);

				List<UserDataModel> list = ToEntityUtils
						.getCommunityMembersFromResponse(response);
				// Appends without clearing and without a ret check; on the first load the adapter
				// is new and still empty.
				adapter.getItemDatas().addAll(list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// An error only hides the progress view, so the new adapter stays empty.
				showContentView();
			}

		}, 0);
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

			// REFRESH restarts at page 1; load-more moves one page on, so the first tap after the
			// initial load asks for page 2.
			if (REFRESH.equals(action)) {
				page = 1;
			} else {
				page += 1;
			}

			// For example, with gid 7 and page 2 this gives baseUrl ending in gid=7&p=2.
			refreshUrl = baseUrl + "&p=" + page;

			RequestManager.getInstance().get(refreshUrl,
					new RequestManager.RequestListener() {

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);

							List<UserDataModel> list = ToEntityUtils
									.getCommunityMembersFromResponse(response);
							if (REFRESH.equals(action)) {
								adapter.getItemDatas().clear();
								adapter.getItemDatas().addAll(list);
							} else {
								adapter.getItemDatas().addAll(list);
							}
							adapter.isLoadingMore = false;
							adapter.notifyDataSetChanged();
							// The pull animation ends in both callbacks here, and onPostExecute is
							// left empty.
							pullToRefreshListView.onRefreshComplete();
						}

						@Override
						public void onRequest() {
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							// Only a failed load-more rolls the page back, so the next tap asks
							// for the same page again; the items are left as they were.
							if (!REFRESH.equals(action)) {
								page -= 1;
							}
							adapter.isLoadingMore = false;
							adapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						}

					}, 1);

			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {

		}
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}

}
