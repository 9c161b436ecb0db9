/*
 * Shows the members of one community, whose id comes from the "gid" argument, in a pull-to-refresh
 * list. After attach, the first request fills the list and adds an Integer(0) placeholder as its
 * last item. Pull-down reloads page 1 with the placeholder at the end, and the adapter's load-more
 * item inserts the next page in front of the placeholder. The page counter is shared across tasks
 * and is rolled back when a load-more fails.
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
import com.fennonia.paixin.Adapter.CommunityMembersGridAdapter;
import com.fennonia.paixin.Encapsulation.FragmentInterface;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.List;

/**
 * 社群详情成员列表的碎片
 *
 * @param gid 社群 id 号
 *
 */
public class FragmentCommunityMembersGrid extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
	
	/**
	 * 传 URL 去服务器端拉取数据
	 */
	private String baseUrl = "http://server.example/api/group_user_list?gid=";
	
	/**
	 * 当前页码
	 */
	private int page = 1;

	/**
	 * 上拉刷新处理的 URL
	 */
	private String refreshUrl;
	
	/**
	 * 刷新数据的标识符：刷新数据
	 */
	public final String REFRESH = "1";
	
	/**
	 * 刷新数据的标识符：加载更多
	 */
	public final String LOADMORE = "0";
	
	/**
	 * 下拉刷新的列表 View
	 */
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * 成员列表的适配器
	 */
	private CommunityMembersGridAdapter adapter;
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * PullToRefreshListView的真实 View 对象
	 */
	private ListView actualListView;

    /**
     * Host activity, cast in onAttach, so the host must implement FragmentInterface.
     */
    private FragmentInterface fragmentInterface;
	
	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.frament_dn_layout, null);
		super.createView(inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // A host that does not implement FragmentInterface throws ClassCastException here.
        fragmentInterface = (FragmentInterface) activity;

        context = activity;

        // The fragment must be created with a "gid" argument; gid "7" gives
        // ".../group_user_list?gid=7".
        baseUrl = baseUrl + getArguments().getString("gid");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(getTag(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// init runs once the view and the context both exist.
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// 一些控件初始化的动作
		pullToRefreshListView = (PullToRefreshListView)mContentView.findViewById(R.id.refresh_listview);
		actualListView = pullToRefreshListView.getRefreshableView();
		
		// 列表的适配器
        adapter = new CommunityMembersGridAdapter(context);

        adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
            @Override
            public void doJob() {
                // Load-more moves page forward by one and inserts members in front of the
                // placeholder.
                new PullToRefreshTask().execute(LOADMORE);
            }
        });
        actualListView.setAdapter(adapter);

		// 设置点击事件，PullToRefresh 里面有 1 个头部的 View，所以 position 实际上是 +1 的
		pullToRefreshListView.setOnItemClickListener(this);
		
		// 设置一下 ListView 的一些属性
		pullToRefreshListView.setSoundEffectsEnabled(false);
		
		// 设置一下 OnRefreshListener
		pullToRefreshListView.setOnRefreshListener(this);
		// Initial load, shown under the progress view.
		fetchData();
	}
	
	/**
	 * 拉取数据
	 */
	private void fetchData() {
        showProgressView();

        // There is no page parameter on this first request.
        RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                showContentView();

                NetUtils.updateTokenFromResponse(response);

                //拿到成员数据
                List<UserDataModel> data = ToEntityUtils.getCommunityMembersFromResponse(response);

                // 把所有拿到的数据都装载到适配器中，末尾追加一个占位项
                adapter.getItemDatas().addAll(data);
                // The Integer(0) placeholder is always added last; load-more below relies on it
                // being the final item.
                adapter.getItemDatas().add(new Integer(0));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                showContentView();
            }
        }, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 *  下拉刷新
	 */
	private class PullToRefreshTask extends AsyncTask<String, Void, PhotoItemDataModel[]> {
		public String action;
		
		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			// 1 是刷新，否则是加载更多
			action = params[0];

			// A refresh restarts at page 1; each load-more adds one.
			if(REFRESH.equals(action)) {
				page = 1;
			} else {
				page += 1;
			}
            // "&" is used because baseUrl already holds gid; page 2 gives "...?gid=7&p=2".
            refreshUrl = baseUrl + "&p=" + page;

            RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {
                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(String response, String url, int actionId) {
                    // The new token is taken from the response before the members are parsed.
                    NetUtils.updateTokenFromResponse(response);

                    //拿到成员数据
                    List<UserDataModel> data = ToEntityUtils.getCommunityMembersFromResponse(response);

                    // 把所有拿到的数据都装载起来，准备装载到适配器中
                    if(REFRESH.equals(action)) {
                        //刷新数据
                        adapter.getItemDatas().clear();
                        adapter.getItemDatas().addAll(data);
                        // After a refresh, the placeholder goes back in as the last item.
                        adapter.getItemDatas().add(new Integer(0));
                    } else {
                        // New members go in at size()-1, just before the placeholder: with 3
                        // members plus the placeholder (size 4), new rows start at index 3 and the
                        // placeholder stays last.
                        adapter.getItemDatas().addAll(adapter.getItemDatas().size() - 1, data);
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorMsg, String url, int actionId) {
                    // A failed load-more steps page back so that the same page is asked for next
                    // time.
                    if(!REFRESH.equals(action)) {
                        page -= 1;
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                }
            },1);
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
			// Runs when doInBackground returns, which happens as soon as the request has been
			// issued rather than when the listener receives its result.
			pullToRefreshListView.onRefreshComplete();
		}
	}

    /**
     * 下拉刷新 View
     */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down gesture reloads from page 1.
		new PullToRefreshTask().execute(REFRESH);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}
}
