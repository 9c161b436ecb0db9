/*
 * Shows one of three user lists, Friends, Atte or Atted, chosen at construction, in a
 * pull-to-refresh list with a search box. firstOrRefreshListViewData and moreListViewData, hooks
 * of the base list fragment, build the requests, and the matching success callbacks parse users,
 * tag each with the list it came from, save them through UserDao and fill modelList and the
 * UserAdapter. Typing in the box filters locally through UserDao's nick queries, while the search
 * button sends a server "search" request. pageNumber is shared by all three paths and holds the
 * next page to ask for.
 */
package com.fennonia.paixin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.http.RequestMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Adapter.UserAdapter;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.LoadDataState;
import com.fennonia.paixin.Util.LoadDataType;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint's ValidFragment check, which flags this class because its only constructor takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class BaseConstantsFragment extends BaseListViewFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Selects the list shown: it picks the request names, the search_type value, the UserDao nick
     * query and the flag set on each saved user.
     */
    public enum MessageType {
        Friends, Atte, Atted
    }

    public final static int LOAD_TYPE_LOADMORE = 202;
    private int total;
    private int loadType;
    private View searchNoView;
    private View searchView;
    private EditText mClearEditText;
    private View clear_btn;
    private ImageView btnSearch;
    private PullToRefreshListView mListView;
    private MessageType mType;
    private UserAdapter mAdapter;
    private List<UserDataModel> modelList = null;
    /**
     * Next page to request. It is reset to 1 on refresh or search and advanced after successful loads.
     */
    private int pageNumber = 1;
    /**
     * A page holding this many users or more keeps the load-more footer because more pages may
     * exist; a smaller page removes it.
     */
    private int defaultPageSize = 20;
    private UserDao dao;
    private String showType;

    /**
     * The type is kept in mType and also stored as text in showType; loadDataImmeditely and the
     * layout go to the base.
     */
    public BaseConstantsFragment(MessageType type, boolean loadDataImmeditely) {
        super(loadDataImmeditely, R.layout.frament_refresh_layout);
        this.mType = type;
        switch (type) {
            case Friends:
                showType = "Friends";
                break;
            case Atte:
                showType = "Atte";
                break;
            case Atted:
                showType = "Atted";
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        modelList = new ArrayList<UserDataModel>();
        dao = new UserDao(mContext);
    }

    /**
     * Looks up the progress, message, error and no-network views inside mContentView, so
     * frament_refresh_layout must contain all four ids.
     */
    @Override
    protected void setStatusView(LayoutInflater inflater) {
        isCreate = false;
        mNetworkInvalidView = mContentView.findViewById(R.id.base_network_invaild);
        mErrorResultView = mContentView.findViewById(R.id.base_error_result);
        mMessageView = mContentView.findViewById(R.id.base_message);
        mProgressView = mContentView.findViewById(R.id.base_progress);
    }
    @Override
    public void initView() {
        super.initView();
        searchNoView = mContentView.findViewById(R.id.search_layout_no);
        searchView = mContentView.findViewById(R.id.search_layout);
        clear_btn = mContentView.findViewById(R.id.clear_btn);
        // Starts with the search bar collapsed: search_layout hidden, search_layout_no shown.
        isEditeView(false);
        mClearEditText = (EditText) mContentView.findViewById(R.id.filter_edit);
        // Shares the search box with the base fragment through its editView field.
        editView = mClearEditText;
        btnSearch = (ImageView) mContentView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeoard(getActivity());
                // A new server search starts from page 1; searchListViewData copies pageNumber
                // into the p parameter.
                pageNumber = 1;
                searchListViewData();
            }
        });

        searchNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the collapsed bar expands it and focuses the box.
                isEditeView(true);
                mClearEditText.requestFocus();
                mClearEditText.setFocusable(true);
            }
        });
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClearEditText.setText("");
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters locally at once; the clear button shows only while text is
                // present.
                filterData(s.toString());
                if (!TextUtils.isEmpty(s)) {
                    clear_btn.setVisibility(View.VISIBLE);
                } else {
                    clear_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void searchListViewData() {
        searchContent = mClearEditText.getText().toString().trim();
        // After trim, whitespace-only input counts as empty and stops with a toast before any
        // request.
        if (searchContent == null || searchContent.length() <= 0) {
            showShortToast("请输入搜索内容！");
            return;
        }
        loadDataType = LoadDataType.SEARCH;
        loadState = LoadDataState.LOADING;
        RequestMap map = new RequestMap();
        String paixinId = UserDataModel.getUser().paixinID;
        // Without a logged-in paixinID the idx parameter is left out, but the search is still
        // sent.
        if (paixinId != null) {
            map.put("idx", NetUtils.getAesSearchContent(paixinId));
        }
        String search_type = null;
        switch (mType) {
            case Friends:
                search_type = "friends";
                break;
            case Atte:
                search_type = "attentionee";
                break;
            case Atted:
                search_type = "attentioned";
                break;
            default:
                break;
        }
        map.put("search_type", search_type);
        map.put("search_string", searchContent);
        map.put("p", String.valueOf(pageNumber));

        loadData("search", map, true, "搜索中...");
    }

    /**
     * 根据输入框中的值来过滤数据并更新listView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // For non-empty text, rows come from UserDao's nick query for the current list type rather
        // than from modelList, so local results cover users saved earlier by batchAddOrUpdate.
        List<UserDataModel> filterDateList = new ArrayList<UserDataModel>();
        List<UserDataModel> sourceDateList = null;
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text hands back modelList itself, restoring the server list.
            filterDateList = modelList;
        } else {
            filterDateList.clear();
            switch (mType) {
                case Friends:
                    sourceDateList = dao.getMyFriendsListByNick(filterStr);
                    break;
                case Atte:
                    sourceDateList = dao.getUserListByNick(filterStr);
                    break;
                case Atted:
                    sourceDateList = dao.getMyAtedListByNick(filterStr);
                    break;
                default:
                    break;
            }
            filterDateList.addAll(sourceDateList);
        }
        // An empty result shows the message view but still updates the adapter, which empties the
        // list.
        if (filterDateList.size() == 0)
            showMessageView("暂无数据！");
        mAdapter.updateListView(filterDateList);
    }

    @Override
    protected void setListViewEmptyAdapter() {
        mAdapter = new UserAdapter(mContext, modelList);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void firstOrRefreshListViewData() {
        RequestMap map = new RequestMap();
        String paixinId = UserDataModel.getUser().paixinID;
        // Reset before the request is built, so a refresh always asks for page 1.
        pageNumber = 1;
        if (paixinId != null) {
            map.put("idx", NetUtils.getAesSearchContent(paixinId));
            // Without a paixinID no request is made at all.
            switch (mType) {
                case Friends:
                    loadData("user_friends", map, false, null);
                    // Friends is fetched without a p parameter in one request, so its footer is
                    // removed.
                    removeFooterView();
                    break;
                case Atte:
                    map.put("p", String.valueOf(pageNumber));
                    loadData("user_attentioned", map, false, null);
                    break;
                case Atted:
                    map.put("p", String.valueOf(pageNumber));
                    loadData("user_attentionee", map, false, null);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void moreListViewData() {
        RequestMap map = new RequestMap();
        String paixinId = UserDataModel.getUser().paixinID;
        // Only Atte and Atted page; for Friends nothing is requested. pageNumber holds what the
        // last success left, e.g. 2 after the first page.
        if (paixinId != null) {
            map.put("idx", NetUtils.getAesSearchContent(paixinId));
            switch (mType) {
                case Atte:
                    map.put("p", String.valueOf(pageNumber));
                    loadData("user_attentioned", map, false, null);
                    break;
                case Atted:
                    map.put("p", String.valueOf(pageNumber));
                    loadData("user_attentionee", map, false, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void firstOrRefreshSuccess(ResultEntity result) {
        showContentView();
        List<UserDataModel> list = analyzeNoteListData(result);
        if (list != null) {
            // Advances on any parsed list, even an empty one, so after page 1 loads it is 2 for
            // moreListViewData.
            pageNumber++;
            if (list.size() == 0) {
                // With no users, a first load shows the message view while a refresh only shows a
                // toast and keeps the old rows.
                if (loadDataType == LoadDataType.FIRSTLOAD)
                    showMessageView("暂无数据");
                else
                    showShortToast("没有更多数据!");
            } else {
                // Replaces rather than appends, since this is page 1.
                modelList.clear();
                modelList.addAll(list);
                mAdapter.updateListView(modelList);
                // With a page size of 20, 20 users show the footer for another page; 19 do not.
                if (list.size() >= defaultPageSize) {
                    showFooterView();
                }
            }
        }
        // Friends never pages, so its footer is removed whatever came back.
        if (mType == MessageType.Friends) {
            removeFooterView();
        }
    }

    @Override
    protected void moreSuccess(ResultEntity result) {
        List<UserDataModel> list = analyzeNoteListData(result);
        // A null list from a parse failure leaves the list, footer and page number as they were.
        if (list != null) {
            if (list.size() == 0) {//没有更多数据
                removeFooterView();
                showShortToast("没有更多数据");
            } else {
                // Advances only when the page had users: page 2 with 20 users makes pageNumber 3
                // and keeps the footer, with 7 users the footer is removed.
                pageNumber++;
                modelList.addAll(list);
                if (list.size() < defaultPageSize) {
                    removeFooterView();
                }
                mAdapter.notifyDataSetChanged();
            }

        }
        if (mType == MessageType.Friends) {
            removeFooterView();
        }
    }

    /**
     * 启动Fragment时要做的操作，方便内部使用和惰性加载时使用
     */
    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Loads again each time the tab is selected, unless there is no activity or a load is
        // already running.
        if (activity != null && loadState != LoadDataState.LOADING) {
            firstLoad();
        }
    }

    @Override
    public void analyzeResultEntity(ResultEntity result) {
        super.analyzeResultEntity(result);
        // After the base handles the result, the adapter is refreshed again 10 ms later through
        // mHandler.
        mHandler.postDelayed(runnable, 10);
    }

    /**
     * Reads mAdapter when it runs, so setListViewEmptyAdapter must have created it by then.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Parses the result data into users and saves each through batchAddOrUpdate before returning.
     * Exceptions are caught and printed; if parsing itself throws, null comes back, which both
     * success callbacks treat as no change.
     */
    private List<UserDataModel> analyzeNoteListData(ResultEntity result) {
        List<UserDataModel> list = null;
        try {
            list = JsonUtils.analyzeUserDataModelList(result.getData());
            if (list != null) {
                batchAddOrUpdate(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Created with the fragment, so it uses the looper of the creating thread; here it only
     * carries the delayed runnable.
     */
    protected Handler mHandler = new Handler() {
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from parent.getAdapter() rather than mAdapter, so position is read in the
        // same indexing the click used; a null item opens nothing.
        UserDataModel user = ((UserDataModel) parent.getAdapter().getItem(
                position));
        if (user != null) {
            // Opens the chat with the user's paixinID as userId and name as userNick.
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("userId", user.paixinID);
            intent.putExtra("userNick", user.name);
            startActivity(intent);
        }
    }

    @Override
    protected void onEnter() {
        // Enter filters locally with the trimmed text and sends no server search.
        searchContent = mClearEditText.getText().toString().trim();
        filterData(searchContent);
    }


    /**
     * Sets only the flag for the current list on each user, leaving the other flags as parsed, and
     * writes each one with dao.addOrUpdate.
     */
    private void batchAddOrUpdate(List<UserDataModel> list) {
        for (UserDataModel user : list) {
            switch (mType) {
                case Friends:
                    user.myFriends = 1;
                    break;
                case Atte:
                    user.myAttentionee = 1;
                    break;
                case Atted:
                    user.myAttentioneed = 1;
                    break;
                default:
                    break;
            }
            dao.addOrUpdate(user);
        }
    }

    /**
     * Exactly one of the two search bars is visible: true shows the input bar, false the collapsed
     * one.
     */
    private void isEditeView(boolean is) {
        if (is) {
            searchView.setVisibility(View.VISIBLE);
            searchNoView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.GONE);
            searchNoView.setVisibility(View.VISIBLE);
        }
    }
}
