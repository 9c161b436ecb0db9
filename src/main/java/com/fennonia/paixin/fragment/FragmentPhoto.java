package com.fennonia.paixin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.PhotoListViewAdapter;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.PhotoDataConverter;
import com.fennonia.paixin.model_data.PhotoData;
import com.fennonia.paixin.model_data.PhotoDataOuter;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import java.util.List;

/**
 * A list of photos: the feed, a channel, a user's photos, my likes or search results. It shows the
 * first page of its url, pull to refresh loads it again, and the list's last row loads the next
 * page ("p"). Arguments: "from" (one of the GlobalVariables list flags), "url", and "response", a
 * first page already fetched (optional).
 */
public class FragmentPhoto extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * 数据来源
	 */
	private String from;

	private String url;

	/**
	 * 当前页码
	 */
	private int page = 1;

	private PullToRefreshListView pullToRefreshListView;

	private PhotoListViewAdapter adapter;

	/**
	 * response may be null: the first page is then fetched.
	 */
	public static FragmentPhoto newInstance(String from, String url, String response) {
		FragmentPhoto fragmentPhoto = new FragmentPhoto();
		Bundle args = new Bundle();
		args.putString("from", from);
		args.putString("url", url);
		args.putString("response", response);
		fragmentPhoto.setArguments(args);
		return fragmentPhoto;
	}

	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.frament_dn_layout, null);
		super.createView(inflater);
	}

	@Override
	public void initData() {
		from = getArguments().getString("from");
		url = getArguments().getString("url");
	}

	@Override
	public void initView() {
		pullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.refresh_listview);
		// showMessageView hides mListView: the empty message takes the list's place.
		mListView = mContentView;
		pullToRefreshListView.setSoundEffectsEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);

		adapter = new PhotoListViewAdapter(getActivity(), this);
		adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
			@Override
			public void doJob() {
				fetchData(page + 1);
			}
		});
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);

		String response = getArguments().getString("response");
		if (response != null) {
			showPage(1, response);
		} else {
			showProgressView();
			fetchData(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// PhotoDetail changes or removes the item it was opened with.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fetchData(1);
	}

	@Override
	protected void onErrorResultViewClick() {
		showProgressView();
		fetchData(1);
	}

	/**
	 * 拉取第 toPage 页的数据
	 */
	private void fetchData(final int toPage) {
		String pageUrl = url + (url.contains("?") ? "&p=" : "?p=") + toPage;
		RequestManager.getInstance().get(pageUrl, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				showPage(toPage, response);
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				adapter.isLoadingMore = false;
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				if (adapter.getItemDatas().size() == 0) {
					showErrorResultView();
				} else {
					showShortToast(errorMsg);
				}
			}
		}, 1);
	}

	/**
	 * Page 1 takes the place of what the list showed; a later page is added to it.
	 */
	private void showPage(int toPage, String response) {
		NetUtils.updateTokenFromResponse(response);
		if (NetUtils.getRetFromResponse(response) == -1) {
			showShortToast(NetUtils.getMsgFromResponse(response));
		} else {
			List<PhotoDataUniversal> photos = toPhotoDatas(NetUtils.getDataFromResponse(response));
			if (toPage == 1) {
				adapter.getItemDatas().clear();
			}
			if (toPage == 1 || photos.size() > 0) {
				page = toPage;
			} else {
				showShortToast("没有更多数据");
			}
			adapter.getItemDatas().addAll(photos);
		}
		adapter.isLoadingMore = false;
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		if (adapter.getItemDatas().size() == 0) {
			showMessageView("暂无数据!");
		} else {
			showContentView();
		}
	}

	/**
	 * The feed (from DYNAMIC) lists what users did, each with its photo in "list"; the other lists
	 * hold the photos themselves.
	 */
	private List<PhotoDataUniversal> toPhotoDatas(String data) {
		if (GlobalVariables.DYNAMIC.equals(from)) {
			return PhotoDataConverter.fromComplex(JsonUtils.analyzeList(data, PhotoDataOuter.class));
		}
		return PhotoDataConverter.fromSimple(JsonUtils.analyzeList(data, PhotoData.class));
	}
}
