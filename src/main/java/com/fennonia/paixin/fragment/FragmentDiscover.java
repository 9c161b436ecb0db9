/*
 * initView shows the progress view and starts two requests at once, one per url, each filling its
 * own LinearLayout with a DiscoverItemViewModel view for every channel parsed from the reply. The
 * two replies are handled separately: a success shows the content and an error shows the error
 * view, so whichever reply arrives last decides which view stays.
 */
package com.fennonia.paixin.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.http.RequestManager;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.DiscoverItemDataModel;
import com.fennonia.paixin.model_view.DiscoverItemViewModel;

/**
 * 频道: the recommended channels, then all of them, a DiscoverItemViewModel row each; a row opens
 * DiscoverDetail.
 */
public class FragmentDiscover extends BaseFragment {

	private LinearLayout recommendLayout;
	private LinearLayout channelLayout;

	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.frament_discover_layout, null);
		super.createView(inflater);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		recommendLayout = (LinearLayout) mContentView.findViewById(R.id.discover_recommend_layout);
		channelLayout = (LinearLayout) mContentView.findViewById(R.id.discover_channel_layout);
		showProgressView();
		fetchChannels(GlobalVariables.getDiscoverRecommendUrl, recommendLayout);
		fetchChannels(GlobalVariables.getDiscoverChannelsUrl, channelLayout);
	}

	@Override
	protected void onErrorResultViewClick() {
		initView();
	}

	private void fetchChannels(String url, final LinearLayout container) {
		RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				// The token is taken from the reply before its rows are read.
				NetUtils.updateTokenFromResponse(response);
				// Cleared first so that a retry from the error view does not add the rows a second
				// time.
				container.removeAllViews();
				for (DiscoverItemDataModel channel : ToEntityUtils.getDiscoverDatas(response)) {
					container.addView(new DiscoverItemViewModel(getActivity(), channel).getView());
				}
				showContentView();
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				showErrorResultView();
			}
		}, 1);
	}
}
