/*
 * Provides the shared paging flow for fragments that show a pull-to-refresh list. initView wires
 * the list, lets the subclass install an adapter, adds a tap-to-load-more footer and can start the
 * first load at once. The first-load, pull-refresh and footer paths each set loadDataType and
 * loadState before calling a subclass data hook, so the subclass success callbacks can tell a
 * first page, a refresh and a next page apart. A non-empty searchContent sends both refresh and
 * next-page loads to searchListViewData instead of the normal hooks.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LoadDataState;
import com.fennonia.paixin.Util.LoadDataType;
import com.fennonia.paixin.bean.ResultEntity;

/**
 * listview子项目基类
 */
public abstract class BaseMuListViewFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    /**
     * Set in onAttach; onFragmentResume starts a load only once this is non-null.
     */
    protected Activity activity;
    protected PullToRefreshListView listView;

    /**
     * 用于加载数据之前的状态判断
     */
    protected LoadDataType loadDataType = LoadDataType.FIRSTLOAD;
    /**
     * Starts as NOLOAD so that the first resume after attach triggers firstLoad; refreshList and
     * loadMore set it to LOADING before calling any data hook.
     */
    protected LoadDataState loadState = LoadDataState.NOLOAD;
    /**
     * Empty by default, which sends loads to the non-search hooks; any non-empty value makes both
     * refreshList and loadMore call searchListViewData.
     */
    protected String searchContent = "";

    /**
     * 是否在创建视图后立即加载数据
     */
    private boolean loadDataImmeditely = false;

    /**
     * 内容布局
     */
    private int layoutId = -1;

    /**
     * 底部视图的相关视图显示和控件
     */
    protected View mFooterView, mFooterLoadingView;
    protected TextView mFooterTextView;

    /**
     * The flag is read at the end of initView, and layoutId is what getContentViewLayout returns
     * unless a subclass overrides it.
     */
    public BaseMuListViewFragment(boolean isLoadDataImmediately, int layoutId) {
        super();
        this.loadDataImmeditely = isLoadDataImmediately;
        this.layoutId = layoutId;
    }

    @Override
    protected void createView(LayoutInflater inflater) {
        // Inflated first so that mContentView is already set when super.createView runs; initView
        // later finds the list inside it.
        mContentView = inflater.inflate(getContentViewLayout(), null);
        super.createView(inflater);
    }

    protected int getContentViewLayout() {
        return layoutId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        // 获取ListView对象
        listView = (PullToRefreshListView) mContentView
                .findViewById(R.id.refresh_listview);

        mListView = listView;

        listView.setSoundEffectsEnabled(false);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // The subclass adapter is attached before the footer is added and before any load starts.
        this.setListViewEmptyAdapter();

        // 初始化ListView尾部
        initFootView();
        // initFootView adds and shows the footer, then its text and spinner are hidden here, so
        // the footer stays attached but shows nothing until showFooterView is called.
        removeFooterView();

        if (loadDataImmeditely) {
            this.firstLoad();
        }
    }

    private void initFootView() {
        mFooterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.common_list_view_footer, null);
        mFooterTextView = (TextView) mFooterView
                .findViewById(R.id.footer_show_text);
        mFooterLoadingView = mFooterView.findViewById(R.id.footer_state_loading);

        // While isLoadingData reports a load in progress, a tap only shows a toast, so repeated
        // taps cannot stack next-page requests.
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 加载下一页数据
                if (isLoadingData()) {
                    showShortToast("正在加载数据");
                    return;
                }
                loadMore();
            }
        });
        this.addFooterView();
        showFooterView();
    }

    /**
     * Shows the prompt text with the spinner hidden; loadMore reveals the spinner while a page
     * loads.
     */
    protected void showFooterView() {
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * 隐藏listview底部视图的文字和加载状态
     */
    protected void removeFooterView() {
        // The footer view itself stays in the list and keeps its click listener; only its contents
        // disappear.
        mFooterTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    protected void addFooterView() {
        // Footers go on the inner ListView that PullToRefreshListView wraps.
        ListView actualListView = listView.getRefreshableView();
        actualListView.addFooterView(mFooterView);
    }

    /**
     * 设置适配器
     */
    protected abstract void setListViewEmptyAdapter();

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the very first load is triggered here: once loadState has left NOLOAD, a resume
        // does not reload.
        if (activity != null
                && loadState == LoadDataState.NOLOAD) {
            this.firstLoad();
        }
    }

    @Override
    protected void onNetworkInvalidViewClick() {
        this.firstLoad();
    }

    @Override
    protected void onErrorResultViewClick() {
        this.firstLoad();
    }

    /**
     * 加载第一页数据
     */
    protected void firstLoad() {
        // Set before refreshList so that whichever hook runs sees FIRSTLOAD; the retry clicks
        // above reuse this same path.
        loadDataType = LoadDataType.FIRSTLOAD;
        refreshList(true);
    }

    /**
     * 刷新列表具体操作
     *
     * @param isShowProgress 是否显示加载进度视图
     */
    protected void refreshList(boolean isShowProgress) {
        if (isShowProgress) {
            showProgressView();
        }

        removeFooterView();

        // Set before the hook is called, so a resume that arrives while the request is running
        // already sees LOADING.
        loadState = LoadDataState.LOADING;

        if (searchContent != null && searchContent.length() > 0) {
            this.searchListViewData();
        } else {
            this.firstOrRefreshListViewData();
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Reveals the spinner and switches the footer text to the load-more string while the next
        // page is requested.
        mFooterLoadingView.setVisibility(View.VISIBLE);
        mFooterTextView.setText(getResources().getString(R.string.load_more));
        loadDataType = LoadDataType.MORE;
        loadState = LoadDataState.LOADING;
        // 加载下一页数据
        if (searchContent != null && searchContent.length() > 0) {
            searchListViewData();
        } else {
            moreListViewData();
        }
    }

    /**
     * 下拉刷新监听
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull refresh goes through refreshList without the full-screen progress view.
        loadDataType = LoadDataType.REFRESH;
        refreshList(false);
    }

    /**
     * listview刷新加载数据的情况
     */
    protected abstract void firstOrRefreshListViewData();

    /**
     * listview更多的情况的数据加载
     */
    protected abstract void moreListViewData();

    /**
     * listview搜索的情况下的数据加载
     */
    protected abstract void searchListViewData();

    /**
     * listview第一页或者刷新加载数据成功
     *
     * @param resultEntity
     */
    protected abstract void firstOrRefreshSuccess(ResultEntity resultEntity);

    /**
     * 更多加载数据成功
     *
     * @param resultEntity
     */
    protected abstract void moreSuccess(ResultEntity resultEntity);

}
