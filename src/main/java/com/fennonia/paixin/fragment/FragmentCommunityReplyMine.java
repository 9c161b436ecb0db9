/*
 * Lists the user's own replies to community posts in a pull-to-refresh list. Data loads whenever
 * the fragment is marked visible to the user, which also clears the host activity's new-reply
 * count. Pull-down refresh and the adapter's load-more row load it again. fetchData and refresh
 * replace the adapter's items, while load-more appends the next page, tracked by a single page
 * counter.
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
import com.fennonia.paixin.Activity_Community.Community;
import com.fennonia.paixin.Adapter.CommunityPostCommentMineAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.CommunityPostCommentDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;

import java.util.List;

public class FragmentCommunityReplyMine extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Has no query string, so the page number is added with ?.
	 */
	private String baseUrl = "http://api.example/api/group_postreply_mine";

	private String refreshUrl;

	private Context context;

	private PullToRefreshListView pullToRefreshListView;

	private ListView actualListView;

	private CommunityPostCommentMineAdapter adapter;

	/**
	 * The page last requested. It resets to 1 on refresh or on a full fetch that succeeds, goes up
	 * on each load-more, and goes back down when that load-more fails.
	 */
	private int page = 1;

	public final String REFRESH = "1";

	public final String LOADMORE = "0";

	/**
	 * Set in onAttach by a cast, which throws ClassCastException unless the host is a Community.
	 */
	Community activity;
	
	private PXApplication app = PXApplication.getInstance();

	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.frament_dn_layout, null);
		super.createView(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (Community) activity;
		context = activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// clear the new-reply indicator on the hosting activity
			if (getActivity() instanceof Community) {
				((Community) getActivity()).newComDis = 0;
				((Community) getActivity()).setNewView();
			}
			// Runs on each call with true, so the list reloads and its items are replaced whenever
			// this fragment is marked visible.
			fetchData();
		}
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

		adapter = new CommunityPostCommentMineAdapter(context);
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {

			@Override
			public void doJob() {
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		actualListView.setAdapter(adapter);

		pullToRefreshListView.setOnItemClickListener(this);

		pullToRefreshListView.setSoundEffectsEnabled(false);
		// Unlike the other two fragments, init starts no request here; the first load comes from
		// setUserVisibleHint.
		pullToRefreshListView.setOnRefreshListener(this);
	}

	private void fetchData() {
		showProgressView();
		RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				// The progress view is swapped for content before parsing, so it clears even when
				// ret is -1 and nothing else changes.
				showContentView();
				NetUtils.updateTokenFromResponse(response);

				// Results are used only when ret is not -1. They replace whatever the
				// adapter already holds, and paging restarts at page 1.
				if (NetUtils.getRetFromResponse(response) != -1) {
					List<CommunityPostCommentDataModel> list = ToEntityUtils
							.getCommunityPostCommentsFromResponse(response);
					page = 1;
					adapter.getItemDatas().clear();
					adapter.getItemDatas().addAll(list);
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// On error the earlier items stay as they were.
				showContentView();
			}

		}, 0);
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

			if (REFRESH.equals(action)) {
				page = 1;
			} else {
				page += 1;
			}

			// For example, the second load-more after a refresh asks for page 3.
			refreshUrl = baseUrl + "?p=" + page;

			RequestManager.getInstance().get(refreshUrl,
					new RequestManager.RequestListener() {

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);

							// Unlike fetchData, this makes no ret check: the response is always
							// parsed, and the result is appended, or replaces the items on
							// refresh.
							List<CommunityPostCommentDataModel> list = ToEntityUtils
									.getCommunityPostCommentsFromResponse(response);
							if (REFRESH.equals(action)) {
								adapter.getItemDatas().clear();
							}
							adapter.getItemDatas().addAll(list);
							adapter.isLoadingMore = false;
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onRequest() {
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							// A failed load-more steps the page back so the next attempt asks for
							// the same page; a failed refresh keeps the current items.
							if (!REFRESH.equals(action)) {
								page -= 1;
							}
							adapter.isLoadingMore = false;
							adapter.notifyDataSetChanged();
						}

					}, 1);

			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
			// onPostExecute runs on the UI thread, and the pull animation is ended here rather
			// than in the request callbacks.
			pullToRefreshListView.onRefreshComplete();

		}
	}

}
