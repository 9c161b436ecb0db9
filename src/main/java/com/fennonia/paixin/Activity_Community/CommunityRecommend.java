/*
 * An Android activity for the community square, which shows a banner row above a paged list of
 * posts. onCreate builds the dialog and the list, then calls fetchBannerData. The banner request
 * always chains to fetchListData, on success or on error, so the dialog shown for the banner is
 * dismissed by the post request. The banner list is stored as a single item at the front of the
 * adapter's item list. Load-more taps run PullToRefreshTask, whose refresh path clears the list
 * and puts the banner item back at index 0.
 */
package com.fennonia.paixin.Activity_Community;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.CommunityRecommendAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.BannerData;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommend extends ActionBarActivity implements ActivityMethods {
    // REFRESHABLE
    private PullToRefreshListView pullToRefreshListView;
    private ListView actualListView;
    private CommunityRecommendAdapter adapter;
    // api
    private PXApplication app;
    private Dialog dialog;
    /**
     * Post list endpoint; PullToRefreshTask adds "?p=page" to it for paged requests.
     */
    private String baseUrl = "http://api.example/api/group_square";
    private String refreshUrl;
    /**
     * Last requested page; a load-more increments it, a refresh resets it to 1, and a failed
     * load-more rolls it back.
     */
    private int page = 1;
    public final String REFRESH = "1";
    public final String LOADMORE = "0";
    /**
     * Starts empty and is replaced when the banner request succeeds; it is kept in this field so a
     * refresh can put it back into the list.
     */
    private List<BannerData> bannerDatas = new ArrayList<BannerData>();
    private long lastRefreshTime = System.currentTimeMillis(); // 上一次刷新时间戳

    /*
     * ===================================================================
     * LIFECYCLE
     * ===================================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_recommend);
        app = PXApplication.getInstance();
        dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
        findViewsAndSetListeners();
        // Runs after findViewsAndSetListeners because the banner callback writes into the adapter
        // created there.
        fetchBannerData();
    }

    @Override
    public void findViewsAndSetListeners() {
        // PULL TO REFRESH
        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.refresh_listview);
        actualListView = pullToRefreshListView.getRefreshableView();
        // A 1 dp divider, converted to pixels for the current screen.
        actualListView.setDividerHeight(ImageUtils.dp2px(1.0F));
        // 初始化 适配器
        adapter = new CommunityRecommendAdapter(getActivity());
        // 设置载入更多回调方法
        adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
            @Override
            public void doJob() {
                // Load-more appends the next page through the task.
                new PullToRefreshTask().execute(LOADMORE);
            }
        });
        actualListView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog, which stays up until fetchListData finishes, and loads the banners
     * first so they end up ahead of the posts.
     */
    private void fetchBannerData() {
        dialog.show();
        RequestManager.getInstance().get("http://api.example/api/banner?typ=2", new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                NetUtils.updateTokenFromResponse(response);
                if(NetUtils.getRetFromResponse(response)!=-1){
                    bannerDatas = JsonUtils.analyzeBannerDatas(NetUtils.getDataFromResponse(response));
                    // The whole banner list is added as one item; the adapter is still empty here,
                    // so it becomes element 0.
                    adapter.getItemDatas().add(bannerDatas);
                }
                // Posts are requested only after the banner reply, which fixes the order as banner
                // first, then posts.
                fetchListData();
            }

            @Override
            public void onError(String errMsg, String url, int actionId) {
                // A failed banner request still loads the posts, just without a banner item.
                fetchListData();
            }
        },0);
    }

    private void fetchListData() {
        // Unpaged first load of posts, which are appended after any banner item.
        RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(String content, String url, int actionId) {
                NetUtils.updateTokenFromResponse(content);
                if(NetUtils.getRetFromResponse(content)!=-1){
                    adapter.getItemDatas().addAll(ToEntityUtils.getPostsFromResponse(content));
                }
                // Notifying outside the ret check means the banner item is shown even when the
                // post reply reports ret -1.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errMsg, String url, int actionId) {
                dialog.dismiss();
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    @Override
    public Context getActivity() {
        return this;
    }

    /*
     * ===================================================================
     * PULL TO REFRESH
     * ===================================================================
     */
    private class PullToRefreshTask extends
            AsyncTask<String, Void, PhotoItemDataModel[]> {
        public String action;

        @Override
        protected PhotoItemDataModel[] doInBackground(String... params) {
            action = params[0];
            if ("1".equals(action)) {
                page = 1;
            } else {
                // 加载更多，页码自加1
                page++;
            }
            // For example, page 3 gives baseUrl + "?p=3".
            refreshUrl = baseUrl + "?p=" + page;
            RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(String content, String url, int actionId) {
                    // 更新token
                    String token = JsonUtils.jsonObject2Map(content).get("token").toString();
                    RequestManager.getInstance().theToken = token;

                    // A ret of -1 leaves the items unchanged, but the loading flag and the refresh
                    // header are still reset below.
                    if(NetUtils.getRetFromResponse(content)!=-1){
                        List<CommunityPostDataModel> datas = ToEntityUtils.getPostsFromResponse(content);
                        if ("1".equals(action)) {
                            adapter.getItemDatas().clear();
                            adapter.getItemDatas().addAll(datas);
                            // 设置Banner到列表中
                            adapter.getItemDatas().add(0, bannerDatas);
                        } else {
                            adapter.getItemDatas().addAll(datas);
                        }
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onError(String errMsg, String url, int actionId) {
                    // Rolls back the increment of a failed load-more so the next attempt requests
                    // the same page.
                    if (!"1".equals(action)) {
                        page--;
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 1);
            // The data is applied inside the listener, so nothing is returned to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(PhotoItemDataModel[] result) {
        }
    }
}
