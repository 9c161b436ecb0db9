/*
 * Shows one community's topic list in a pull-to-refresh list, in one of three modes taken from the
 * "mod" argument. onAttach builds the base URL from that mode and the community held by the
 * application object, then onActivityCreated runs init, which wires the adapter and loads the
 * first page through fetchData. Later loads go through PullToRefreshTask: a pull-down refresh
 * reloads page 1, and the adapter's load-more callback fetches the next page. The page counter and
 * the adapter's item list are shared by all of these paths. In mode "0" the list starts with the
 * community header and a section title, and exitGroup can clear the user's membership from the
 * adapter's exit callback.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Adapter.CommunityPostAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;

import java.util.List;
import java.util.Map;

/**
 * 社群详情话题列表的碎片
 * 
 * @param mod 拉取话题列表的模式（"0"、"1"、"2"）
 *
 */
public class FragmentCommunityDetail extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Host activity, cast in onAttach, so attaching this fragment to any other activity type
     * throws ClassCastException.
     */
    CommunityDetail activity;
	
	/**
	 * 传 URL 去服务器端拉取数据
	 */
	private String baseUrl = "http://server.example/api/group_post_list?gid=";
	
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
	 * 话题列表的适配器
	 */
	private CommunityPostAdapter adapter;
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * PullToRefreshListView的真实 View 对象
	 */
	private ListView actualListView;

    /**
     * 社群对象
     */
    private CommunityDataModel communityData;

    /**
     * 话题列表的模式
     */
    private String mod;

    /**
     * Application singleton that supplies communityData before attach and the needRefresh flag
     * read in onResume.
     */
    private PXApplication app = PXApplication.getInstance();
	
	@Override
	protected void createView(LayoutInflater inflater) {
		// mContentView must hold the inflated layout, because init looks up refresh_listview
		// inside it.
		mContentView = inflater.inflate(R.layout.frament_dn_layout, null);
		super.createView(inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        this.activity = (CommunityDetail) activity;

        context = activity;

        // The fragment must be created with a "mod" argument; any value other than "0", "1" or "2"
        // leaves baseUrl at its initial value.
        mod = getArguments().getString("mod");

        // Each branch reassigns baseUrl from scratch, so a second attach does not append a second
        // gid; modes "1" and "2" put a mod parameter in front of gid.
        if(mod.equals("0"))
            baseUrl = "http://server.example/api/group_post_list?gid=";
        else if(mod.equals("1"))
            baseUrl = "http://server.example/api/group_post_list?mod=1&gid=";
        else if(mod.equals("2"))
            baseUrl = "http://server.example/api/group_post_list?mod=2&gid=";

        // communityData must already be set on the application; its idx completes the URL, and in
        // mode "0" the object itself becomes the list header.
        communityData = app.communityData;

        // For example, mod "1" with idx 42 gives ".../group_post_list?mod=1&gid=42".
        baseUrl = baseUrl + communityData.idx;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(getTag(), "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getTag(), "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(getTag(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// init needs the view from createView and the context from onAttach, so it runs only once
		// both exist.
		init();
	}
	
	@Override
	public void onStart() {
		Log.d(getTag(), "onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		Log.d(getTag(), "onResume");
		super.onResume();

        // A non-null adapter means init has run. The flag is cleared before the task starts, so
        // each request from elsewhere causes one reload.
        if(adapter != null && app.needRefresh) {
            app.needRefresh = false;

            // REFRESH resets page to 1 and rebuilds the whole list, header included.
            new PullToRefreshTask().execute(REFRESH);
        }
	}

	@Override
	public void onPause() {
		Log.d(getTag(), "onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Log.d(getTag(), "onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		Log.d(getTag(), "onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		Log.d(getTag(), "onDestroy");
        super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		Log.d(getTag(), "onDetach");
		super.onDetach();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// 一些控件初始化的动作
		pullToRefreshListView = (PullToRefreshListView)mContentView.findViewById(R.id.refresh_listview);
		actualListView = pullToRefreshListView.getRefreshableView();
		
		// 列表的适配器
        adapter = new CommunityPostAdapter(context);

        // The adapter's load-more item triggers a LOADMORE task, which moves to the next page and
        // appends to the list.
        adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
            @Override
            public void doJob() {
                new PullToRefreshTask().execute(LOADMORE);
            }
        });

        // The adapter's exit action calls the group-exit request below.
        adapter.setExitGroupCallback(new CommunityPostAdapter.ExitGroupCallback() {
            @Override
            public void doJob() {
                exitGroup();
            }
        });
        actualListView.setAdapter(adapter);

		// 设置点击事件，PullToRefresh 里面有 1 个头部的 View，所以 position 实际上是 +1 的
		pullToRefreshListView.setOnItemClickListener(this);
		
		// 设置一下 ListView 的一些属性
		pullToRefreshListView.setSoundEffectsEnabled(false);
		
		// 设置一下 OnRefreshListener
		pullToRefreshListView.setOnRefreshListener(this);
		// First load: this request has no page parameter and fills the list shown under the
		// progress view.
		fetchData();
	}
	
	/**
	 * 拉取数据
	 */
	private void fetchData() {
       showProgressView();

        // Uses baseUrl without "&p=", so the server's default page fills the list before any
        // paging.
        RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                showContentView();
                NetUtils.updateTokenFromResponse(response);

                // In mode "0" the list starts with the community object at index 0 and the "正在讨论"
                // title at index 1, so posts begin at index 2. This runs before the ret check, so
                // the header is added even when ret is -1.
                if (mod.equals("0")) {
                    //添加社群头部信息
                    adapter.getItemDatas().add(0, communityData);

                    //添加"正在讨论"分隔标题
                    adapter.getItemDatas().add(1, "正在讨论");
                }

                // Posts are parsed and the adapter is notified only when ret is not -1.
                if (NetUtils.getRetFromResponse(response) != -1) {
                    //拿到话题数据
                    List<CommunityPostDataModel> data = ToEntityUtils.getPostsFromResponse(response);

                    // 把所有拿到的数据都装载到适配器中
                    adapter.getItemDatas().addAll(data);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                showContentView();
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        },0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 *  下拉刷新
	 */
	private class PullToRefreshTask extends AsyncTask<String, Void, PhotoItemDataModel[]> {
		/**
		 * Stored on the task because the listener runs after doInBackground has returned and must
		 * still tell a refresh from a load-more.
		 */
		public String action;
		
		@Override
		protected PhotoItemDataModel[] doInBackground(String... params) {
			// 1 是刷新，否则是加载更多
			action = params[0];

			// A refresh restarts at page 1; a load-more from page 1 moves to page 2.
			if(REFRESH.equals(action)) {
				page = 1;
			} else {
				page += 1;
			}

            // For example, page 2 gives baseUrl + "&p=2"; "&" fits because baseUrl already carries
            // gid.
            refreshUrl = baseUrl + "&p=" + page;

            // doInBackground only issues the request; the adapter updates happen in this listener,
            // so onPostExecute has nothing left to do.
            RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {
                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(String response, String url, int actionId) {
                    Map m = JsonUtils.jsonObject2Map(response);
                    // The response token is stored on RequestManager so that later requests use
                    // it.
                    String token = m.get("token").toString();
                    RequestManager.getInstance().theToken = token;

                    //拿到话题数据
                    List<CommunityPostDataModel> data = ToEntityUtils.getPostsFromResponse(response);

                    // 把所有拿到的数据都装载起来，准备装载到适配器中
                    if(REFRESH.equals(action)) {
                        //刷新数据
                        adapter.getItemDatas().clear();
                        // The header is inserted after the posts at indices 0 and 1, which gives
                        // the same order as fetchData.
                        adapter.getItemDatas().addAll(data);

                        if (mod.equals("0")) {
                            //添加社群头部信息
                            adapter.getItemDatas().add(0, communityData);

                            //添加"正在讨论"分隔标题
                            adapter.getItemDatas().add(1, "正在讨论");
                        }
                    } else {
                        // Load-more appends after the existing rows, header included.
                        adapter.getItemDatas().addAll(data);
                    }
                    // Cleared on both success and error, so the adapter is no longer marked as
                    // loading and can ask for more again.
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onError(String errorMsg, String url, int actionId) {
                    // Undoes the page increment of a failed load-more: a failure while asking for
                    // page 3 sets page back to 2, so the next attempt asks for page 3 again.
                    if(!REFRESH.equals(action)) {
                        page -= 1;
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            },1);
			return null;
		}

		@Override
		protected void onPostExecute(PhotoItemDataModel[] photoDatas) {
			// 刷新完成在请求回调中处理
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

	/**
	 * 退出社群
	 */
	public void exitGroup() {
        // Asks the server to remove the user from this community (gid = communityData.idx).
        RequestManager.getInstance().get("http://server.example/api/group_exit?gid=" + communityData.idx, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                NetUtils.updateTokenFromResponse(response);

                // The server's message is shown whether or not the exit succeeded.
                Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
                if (NetUtils.getRetFromResponse(response) != -1) {
                    // When ret is not -1, the shared community object is marked as not a member
                    // and the adapter is notified to redraw.
                    communityData.ismember = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        }, 0);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void onTabSelected() {

	}

    public void updateMemberState() {
        // Requires init to have run, because adapter is null until then.
        adapter.notifyDataSetInvalidated();
    }
}
