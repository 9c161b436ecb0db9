/*
 * An Android activity that lists community posts the user has either starred or published, chosen
 * by the "type" intent extra. onCreate picks the endpoint from that extra and builds the loading
 * dialog. findViewsAndSetListeners then wires the header bar, the pull-to-refresh list and the
 * adapter, and calls fetchData for the first, unpaged load. Later loads run through
 * PullToRefreshTask: a pull sends REFRESH, which resets the shared page field to 1 and replaces
 * the list, while the adapter's load-more callback sends LOADMORE, which advances page and
 * appends.
 */
package com.fennonia.paixin.Activity_Community;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Adapter.CommunityPostAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;

import java.util.List;

public class CommunityPostMine extends ActionBarActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ActivityMethods {
    // REFRESHABLE
    private PullToRefreshListView pullToRefreshListView;
    private ListView actualListView;
    private CommunityPostAdapter adapter;
    // api
    private PXApplication app = PXApplication.getInstance();
    /**
     * Endpoint used when the "type" extra equals "stared".
     */
    private String postStaredUrl = "http://api.example/api/group_post_collection";
    /**
     * Endpoint used for any other "type" value.
     */
    private String postPublishedUrl = "http://api.example/api/group_post_publist";
    /**
     * Chosen once in onCreate, while refreshUrl is rebuilt by each task from baseUrl plus the
     * current page.
     */
    private String baseUrl;
    private String refreshUrl;
    /**
     * Page number of the most recent paged request; it starts at 1, so the first load-more asks
     * for p=2.
     */
    private int page = 1;
    /**
     * Action codes passed to PullToRefreshTask, which compares its argument against the literal
     * "1", so REFRESH must stay "1".
     */
    public final String REFRESH = "1";
    public final String LOADMORE = "0";

    // HEADER BAR
    private GlobalHeaderBar globalHeaderBar;
    // CONTEXT
    private Context context = getActivity();
    /**
     * Read from the intent in onCreate; it must be present, because it is compared with equals in
     * onCreate and again for the header title.
     */
    private String type;

    private Dialog dialog;
    /*
     * ===================================================================
     * LIFECYCLE
     * ===================================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_post_mine);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        type = this.getIntent().getStringExtra("type");
        // For example, "stared" selects the collection endpoint, and "published" or any other
        // value selects the publish-list endpoint.
        baseUrl = type.equals("stared")?postStaredUrl:postPublishedUrl;
        dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
        findViewsAndSetListeners(); // 初始化控件
    }

    @Override
    public void findViewsAndSetListeners() {
        // HEADER BAR
        globalHeaderBar = new GlobalHeaderBar(this, new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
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
        // The title uses the same "stared" test as baseUrl, so the heading always matches the list
        // being loaded.
        globalHeaderBar.setValue(true, "返回", true, type.equals("stared")?"收藏的话题":"发布的话题", false, null, false, -1);

        // PULL TO REFRESH
        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.refresh_listview);
        actualListView = pullToRefreshListView.getRefreshableView();
        // 初始化 适配器
        adapter = new CommunityPostAdapter(context);
        // 设置载入更多回调方法
        adapter.setClickToLoadMoreCallback(new ClickToLoadMoreCallback() {
            @Override
            public void doJob() {
                // Tapping load-more in the adapter starts a paged request for the next page.
                new PullToRefreshTask().execute(LOADMORE);
            }
        });
        actualListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setSoundEffectsEnabled(false);// 不启用滚动时的声音
        pullToRefreshListView.setOnRefreshListener(this);
        // 获取数据
        fetchData();
    }

    /**
     * First load: shows the dialog, requests baseUrl without a page parameter, stores the
     * refreshed token, and appends the parsed posts unless ret is -1.
     */
    private void fetchData() {
        dialog.show();
        RequestManager.getInstance().get(baseUrl, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(String content, String url, int actionId) {
                NetUtils.updateTokenFromResponse(content);
                // A ret of -1 leaves the list untouched, but the dialog is still dismissed below.
                if(NetUtils.getRetFromResponse(content)!=-1){
                    // This appends rather than replaces, which works because fetchData runs only
                    // once, from findViewsAndSetListeners, while the list is still empty.
                    adapter.getItemDatas().addAll(ToEntityUtils.getPostsFromResponse(content));
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errMsg, String url, int actionId) {
                dialog.dismiss();
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
            }
        }, 0);
    }

    /*
     * ===================================================================
     * LISTVIEW CALLBACKS
     * ===================================================================
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int itemIndex,
            long itemId) {

    }

    /*
     * ===================================================================
     * PULL TO REFRESH
     * ===================================================================
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull gesture always reloads from page 1.
        new PullToRefreshTask().execute(REFRESH);
    }

    private class PullToRefreshTask extends
            AsyncTask<String, Void, PhotoItemDataModel[]> {
        public String action;

        @Override
        protected PhotoItemDataModel[] doInBackground(String... params) {
            // Stored on the task so the asynchronous callbacks below can tell a refresh from a
            // load-more.
            action = params[0];
            // For example, after two load-mores page is 3, and a refresh sets it back to 1.
            if ("1".equals(action)) {
                page = 1;
            } else {
                // 加载更多，页码自加1
                page++;
            }
            // For example, page 2 gives baseUrl + "?p=2".
            refreshUrl = baseUrl + "?p=" + page;
            RequestManager.getInstance().get(refreshUrl, new RequestManager.RequestListener() {
                @Override
                public void onSuccess(String content, String url, int actionId) {
                    // 更新token
                    String token = JsonUtils.jsonObject2Map(content).get("token").toString();
                    RequestManager.getInstance().theToken = token;

                    List<CommunityPostDataModel> datas = ToEntityUtils.getPostsFromResponse(content);
                    // An empty page shows a no-more-data toast and leaves the items unchanged, for
                    // a refresh as well as for a load-more.
                    if(datas.size()==0){
                        Toast.makeText(getActivity(),"没有更多数据",Toast.LENGTH_LONG).show();
                    }
                    else if ("1".equals(action)) {
                        // A refresh replaces the whole list with page 1.
                        adapter.getItemDatas().clear();
                        adapter.getItemDatas().addAll(datas);
                    } else {
                        adapter.getItemDatas().addAll(datas);
                    }
                    // Clearing isLoadingMore lets the adapter trigger another load-more, and
                    // onRefreshComplete hides the pull header.
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onRequest() {

                }

                @Override
                public void onError(String errMsg, String url, int actionId) {
                    // Undoes the increment of a failed load-more so a retry asks for the same
                    // page; for example, a failed request for page 3 leaves page at 2.
                    if (!"1".equals(action)) {
                        page--;
                    }
                    adapter.isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 1);
            // Results arrive through the listener rather than the return value, which is why
            // onPostExecute has nothing to do.
            return null;
        }

        @Override
        protected void onPostExecute(PhotoItemDataModel[] result) {
        }
    }

    @Override
    public Context getActivity() {
        return this;
    }
}
