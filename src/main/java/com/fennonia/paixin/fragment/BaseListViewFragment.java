/*
 * Builds a pull-to-refresh list screen on top of BaseFragment, taking its content from a layout id
 * and its list from refresh_listview. A first load, a pull-to-refresh or a tap on the footer each
 * record their kind in loadDataType, mark loadState as loading, and call an abstract fetch method,
 * or searchListViewData when searchContent is non-empty. analyzeResultEntity then sorts the result
 * by code and by loadDataType into the subclass callbacks or toasts and the empty-data view.
 * Afterwards it finishes the refresh header or resets the footer. Depending on loadDataImmeditely,
 * the first load runs from initView or from the first onShow.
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

public abstract class BaseListViewFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	protected PullToRefreshListView listView;
	protected View mFooterView;
	protected TextView mFooterTextView;
	protected View mFooterLoadingView;
	protected Activity activity;
	/**
	 * Tells analyzeResultEntity which request kind the incoming result answers. It is overwritten
	 * each time a new load starts.
	 */
	protected LoadDataType loadDataType = LoadDataType.FIRSTLOAD;// 记录上次加载的状态
	protected LoadDataState loadState = LoadDataState.NOLOAD;// 当前加载的状态
	protected String searchContent = "";// 用户搜索的内容

	/**
	 * When true, initView starts the first load; when false, the first onShow does, and only while
	 * loadState is still NOLOAD.
	 */
	private boolean loadDataImmeditely;// 是否立即加载数据 true: initView中加载,false
										// onShow中加载
	private int layoutId;// 布局Id

	/**
	 * layoutId is the content layout, and it must contain a PullToRefreshListView with id
	 * refresh_listview.
	 */
	public BaseListViewFragment(boolean loadDataImmeditely,int layoutId) {
		this.loadDataImmeditely = loadDataImmeditely;
		this.layoutId=layoutId;
	}

	/**
	 * mContentView has to be set before super.createView, because the base onCreateView, which
	 * runs this method, adds it to the root only if it is non-null.
	 */
	@Override
	protected void createView(LayoutInflater inflater) {
		mContentView=inflater.inflate(getContentViewLayout(), null);
		super.createView(inflater);
	}
	
	protected int getContentViewLayout(){
		return layoutId;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

	}

	/**
	 * 初始化View
	 */
	@Override
	public void initView() {
		// Runs after the view exists, from onActivityCreated. mListView is pointed at the list so
		// the base show methods can toggle it when isCreate is false.
		listView = (PullToRefreshListView) mContentView
				.findViewById(R.id.refresh_listview);
		mListView = listView;

		listView.setSoundEffectsEnabled(false);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		setListViewEmptyAdapter();
		initFootView();
		// The footer stays attached to the list; only its text and spinner are hidden, which
		// overrides the showFooterView call made in initFootView.
		removeFooterView();// 初始化时，隐藏错误尾
		if (loadDataImmeditely) {
			firstLoad();
		}
	}

	private void initFootView() {
		mFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_list_view_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.footer_show_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.footer_state_loading);

		// A tap while a request is outstanding only shows a toast, so load-more never overlaps
		// another load.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoadingData()) {
					showShortToast("正在加载数据");
				} else {
					loadMore();
				}
			}
		});
		addFooterView();
		showFooterView();
	}

	protected void showFooterView() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Hides the footer's contents but keeps the footer itself attached and visible.
	 */
	protected void removeFooterView() {
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	protected void addFooterView() {
		ListView actualListView = listView.getRefreshableView();
		actualListView.addFooterView(mFooterView);
	} 

	@Override
	public void onShow() {
		super.onShow();
		// Once any load has started, loadState is no longer NOLOAD, so later onShow calls,
		// including those after a failed load, never trigger another first load.
		if (activity != null && loadState == LoadDataState.NOLOAD) {
			firstLoad();
		}
	}

	/**
	 * 设置适配器
	 */
	protected abstract void setListViewEmptyAdapter();

	/**
	 * 没有网络状态的mNetworkInvalidView事件
	 */
	@Override
	protected void onNetworkInvalidViewClick() {
		firstLoad();
	}

	/**
	 * 服务器错误状态点击mErrorResultView事件
	 */
	@Override
	protected void onErrorResultViewClick() {
		firstLoad();
	}

	/**
	 * firstLoad:(第一次加载数据). <br/>
	 * void<br/>
	 * 
	 */
	protected void firstLoad() {
		loadDataType = LoadDataType.FIRSTLOAD;
		refreshList(true);
	}

	/**
	 * 第一次加载、下拉刷新、点击网络失败时加载数据
	 */
	protected void refreshList(boolean isProgressShow) {
		// Only the first load shows the full-screen progress view; a pull-to-refresh passes false
		// and relies on the list's own refresh header.
		if (isProgressShow) {
			showProgressView();
		}
		removeFooterView();// 刷新时，隐藏错误尾
		loadState = LoadDataState.LOADING;
		// A non-empty searchContent sends every refresh through searchListViewData, while
		// loadDataType keeps the FIRSTLOAD or REFRESH value set by the caller.
		if (searchContent!=null&&searchContent.length() > 0) {
			searchListViewData();
		} else {
			firstOrRefreshListViewData();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Shows the footer spinner and the loading text; both are reset when the MORE result
		// reaches analyzeResultEntity.
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mFooterTextView.setText(getResources().getString(R.string.load_more));
		loadDataType = LoadDataType.MORE;
		loadState = LoadDataState.LOADING;
		if (searchContent!=null&&searchContent.length() > 0) {
			searchListViewData();
		} else {
			moreListViewData();
		}
	}

	/**
	 * 下拉刷新
	 * 
	 * @param refreshView
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDataType = LoadDataType.REFRESH;
		refreshList(false);
	}

	/**
	 * Branches first on the code (1 success, -1, anything else) and then on loadDataType. For
	 * example, a MORE request that fails with the base listener's -2 code falls into the last
	 * branch: it shows a toast with the error text, replaces the list with the empty-data message,
	 * and the footer is then reset below.
	 */
	@Override
	public void analyzeResultEntity(ResultEntity result) {
		// 当返回结果为1，分析返回集合
		if (result.getCode() == 1) {
			loadState = LoadDataState.LOADSUCCESS;
			switch (loadDataType) {
			case FIRSTLOAD:
			case REFRESH:
				firstOrRefreshSuccess(result);
				break;
			case MORE:
				moreSuccess(result);
				break;
			// The SEARCH branches run only when a subclass sets loadDataType to SEARCH, and they
			// also close the progress dialog.
			case SEARCH:
				dissProgressDialog();
				firstOrRefreshSuccess(result);
				break;
			default:
				break;
			}
			// 返回结果为-1，
		} else if (result.getCode() == -1) {
			// For a -1 result, a failed refresh or load-more keeps the list already on screen and
			// only shows a toast; a failed first load or search shows the empty-data message.
			loadState = LoadDataState.LOADFAIL;
			switch (loadDataType) {
			case FIRSTLOAD:
				showShortToast(result.getMsg() == null ? "网络异常，数据加载失败"
						: result.getMsg());
				showMessageView("暂无数据!");
				break;
			case REFRESH:
			case MORE:
				showShortToast(result.getMsg() == null ? "网络异常，数据加载失败"
						: result.getMsg());
				break;
			case SEARCH:
				dissProgressDialog();
				showShortToast(result.getMsg() == null ? "网络异常，数据加载失败":result.getMsg());
				showMessageView("暂无数据!");
				break;
			default:
				break;
			}
		} else {
			// Any code other than 1 or -1, including -2 from a failed request, shows the
			// empty-data message for every request kind.
			loadState = LoadDataState.LOADFAIL;
			switch (loadDataType) {
			case FIRSTLOAD:
			case REFRESH:
			case MORE:
				showShortToast(result.getMsg() == null ? "数据加载失败" : result
						.getMsg());
				showMessageView("暂无数据!");
				break;
			case SEARCH:
				dissProgressDialog();
				showShortToast(result.getMsg() == null ? "数据加载失败" : result
						.getMsg());
				showMessageView("暂无数据!");
				break;
			default:
				break;
			}
		}

		// Runs after every result. A refresh ends the pull header's spinner, and a load-more
		// restores the footer text. On a successful first load, hiding the progress view is left
		// to firstOrRefreshSuccess.
		switch (loadDataType) {
		case REFRESH:
			listView.onRefreshComplete();
			break;
		case MORE:
			mFooterLoadingView.setVisibility(View.INVISIBLE);
			mFooterTextView.setText(getResources().getString(R.string.more));
			break;
		default:
			break;
		}
	}
	
	protected void asyncLoading(){
		
	}

	/**
	 * searchListViewData:(搜索加载数据). <br/>
	 * void<br/>
	 * 
	 */
	protected abstract void searchListViewData();

	/**
	 * moreSuccess:(更多数据加载完毕). <br/>
	 * void<br/>
	 * 
	 * @param result
	 */
	protected abstract void moreSuccess(ResultEntity result);

	/**
	 * firstOrRefreshSuccess:(第一次或者是刷新加载数据完毕). <br/>
	 * void<br/>
	 * 
	 * @param result
	 */
	protected abstract void firstOrRefreshSuccess(ResultEntity result);

	/**
	 * moreListViewData:(加载更多数据). <br/>
	 * void<br/>
	 */
	protected abstract void moreListViewData();

	/**
	 * firstOrRefreshListViewData: (第一次或者是刷新加载数据). <br/>
	 * void<br/>
	 * 
	 */
	protected abstract void firstOrRefreshListViewData();

}
