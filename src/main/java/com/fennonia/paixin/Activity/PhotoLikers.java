/*
 * Lists the users who liked a photo, paging through an endpoint whose address comes from the
 * launching intent. onCreate reads the "url" extra into baseUrl. findViewsAndSetListeners then
 * builds the header from the "title" extra and calls loadData for the first request. Pull-down and
 * the adapter's load-more callback run PullToRefreshTask, which adds a page parameter to baseUrl
 * and either replaces or extends the adapter's items. Every run of the task shares the page
 * counter.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.PhotoLikerAdapter;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.PhotoLiker;

import java.util.List;

public class PhotoLikers extends ActionBarActivity implements ActivityMethods, PullToRefreshBase.OnRefreshListener<ListView> {

	private GlobalHeaderBar globalHeaderBar;
	private PullToRefreshListView mListView;
	private PhotoLikerAdapter adapter;
	public final String REFRESH = "1";
	public final String LOADMORE = "0";
	/**
	 * Overwritten in onCreate by the intent's "url" extra before any request is made.
	 */
	private String baseUrl = "http://service.example/api/photo_likers?id=";
	private String refreshUrl;
	/**
	 * Last requested page; set to 1 by a refresh, raised by a load-more and lowered again when a
	 * load-more fails.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_likers);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		baseUrl = getIntent().getStringExtra("url");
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
			}
		});
		globalHeaderBar.setValue(Boolean.TRUE, getIntent().getStringExtra("title"), Boolean.FALSE, null, Boolean.FALSE, null, Boolean.FALSE, -1);
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		adapter = new PhotoLikerAdapter(getActivity());
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
			@Override
			public void doJob() {
				new PullToRefreshTask().execute(LOADMORE);
			}
		});
		mListView.setAdapter(adapter);
		loadData();
	}
	
	/**
	 * Fetches baseUrl without a page parameter and replaces the adapter's items only when the
	 * response's ret is not -1; nothing is shown on error.
	 */
	private void loadData(){
		RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
			@Override
			public void onError(String errorMsg, String url, int id) {

			}

			@Override
			public void onSuccess(String response, String url, int id) {
				NetUtils.updateTokenFromResponse(response);
				String dataStr = NetUtils.getDataFromResponse(response);
				// The data is parsed before ret is checked, so a -1 response is parsed and then
				// discarded.
				List<PhotoLiker> list = JsonUtils.analyzePhotoLikers(dataStr);
				if (NetUtils.getRetFromResponse(response) != -1) {
					adapter.getItemDatas().clear();
					adapter.getItemDatas().addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRequest() {

			}
		},1);
	}

	@Override
	public Context getActivity() {
		return PhotoLikers.this;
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
	 * 下拉刷新、上拉加载
	 */
	private class PullToRefreshTask extends AsyncTask<String, Void, PhotoItemDataModel[]> {
		public String action;

		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			// Example: from page 1, a load-more sets page to 2, and a refresh sets it back to 1.
			action = params[0];
			if (REFRESH.equals(action)) {
				page = 1;
			} else {
				page++;
			}
			// Example: for page 2, a baseUrl that already contains "?id=5" becomes "...?id=5&p=2",
			// while a baseUrl without "?" gets "?p=2" instead.
			if(baseUrl.contains("?")){//判断是否有参数
				refreshUrl = baseUrl + "&p=" + page;
			}else{
				refreshUrl = baseUrl + "?p=" + page;
			}
			RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {
				@Override
				public void onError(String errorMsg, String url, int id) {
					// Any failed action other than REFRESH restores the previous page number.
					if (!REFRESH.equals(action)) {
						page--;
					}
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(String response, String url, int id) {
					NetUtils.updateTokenFromResponse(response);
					// A ret of -1 leaves the items untouched, but the loading flag is still
					// cleared below.
					if (NetUtils.getRetFromResponse(response) != -1) {
						String dataStr = NetUtils.getDataFromResponse(response);
						List<PhotoLiker> list = JsonUtils.analyzePhotoLikers(dataStr);
						// A refresh replaces the whole list, and a load-more appends the new page.
						if (REFRESH.equals(action)) {
							adapter.getItemDatas().clear();
							adapter.getItemDatas().addAll(list);
						} else {
							adapter.getItemDatas().addAll(list);
						}
					}
					adapter.isLoadingMore = false;
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onRequest() {

				}
			},1);
			// Results reach the adapter through the listener, so nothing is returned to
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
			// Ends the pull-to-refresh indicator once doInBackground has returned.
			mListView.onRefreshComplete();
		}
	}
}
