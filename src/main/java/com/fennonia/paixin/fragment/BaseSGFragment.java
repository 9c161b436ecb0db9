/*
 * Shows a selectable list of users, either friends or nearby users, and publishes the picked ones
 * to SwapGroupActivity.list. Rows live in modelList, whose index 0 holds a placeholder user that
 * acts as the select-all row. Pages come from loadData with user_friends or user_nearby_v2, and
 * only Near asks for further pages. Each parsed batch is saved through UserDao. Typing in the
 * search box filters locally through UserDao, while the search button asks the server.
 * setListViewEmptyAdapter relies on initData having created modelList, since the adapter wraps
 * that list.
 */
package com.fennonia.paixin.fragment;

import android.annotation.SuppressLint;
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
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Adapter.UserAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.LoadDataState;
import com.fennonia.paixin.Util.LoadDataType;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseSGFragment extends BaseListViewFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Chooses the endpoint, the UserDao query used by filterData, the adapter mode and whether
	 * paging and the footer apply.
	 */
	private SGType mType;
	private UserDao dao;
	private UserAdapter mAdapter;   //自定义适配器
	private List<UserDataModel> modelList = null;
	/**
	 * Next page to send as "p". It is reset to 1 by a refresh and by a new search, and advanced by
	 * each non-empty page.
	 */
	private int pageNumber = 1;  //当前页面
	/**
	 * A page this long or longer is taken as a sign that more exist, so the load-more footer
	 * stays.
	 */
	private int defaultPageSize = 20;  //每页条数
	private int total;
	/**
	 * Users currently picked; it is copied into SwapGroupActivity.list after every change.
	 */
	private List<UserDataModel> listSelect;
	private EditText mClearEditText;
	private View clear_btn;
	/**
	 * Sent as search_type; it is set from mType in the constructor.
	 */
	private String showType;
	private View searchView;
	private View searchNoView;
	private ImageView btnSearch;
	private PullToRefreshListView mListView;   //列表
	private int loadType;
	public static final int LOAD_TYPE_LOADMORE = 202;
	
	SwapGroupActivity activity;
	
	public static enum SGType
	{
		Friends,Near;
	}
	
	/**
	 * Maps the type to its search_type string; loadDataImmeditely and the layout go to the base
	 * class.
	 */
	public BaseSGFragment(SGType type,boolean loadDataImmeditely) 
	{
		super(loadDataImmeditely,R.layout.frament_refresh_layout);
		mType = type;
		switch (type) 
		{
			case Friends:
				showType = "Friends";
				break;
			case Near:
				showType = "Near";
			default:
				break;
		}
	}
	
	/**
	 * 数据初始化
	 */
	public void initData() {
		super.initData();
		// The placeholder row goes in first, so index 0 is reserved before any page arrives.
		modelList = new ArrayList<UserDataModel>();
		UserDataModel user = new UserDataModel();
		user.isNullUser = true;
		modelList.add(user);
		dao = new UserDao(mContext);
	}

	/**
	 * Only looks up the status views inside mContentView; inflater is not used.
	 */
	protected void setStatusView(LayoutInflater inflater) {
		isCreate = false;
		mNetworkInvalidView = mContentView.findViewById(R.id.base_network_invaild);
		mErrorResultView = mContentView.findViewById(R.id.base_error_result);
		mMessageView = mContentView.findViewById(R.id.base_message);
		mProgressView = mContentView.findViewById(R.id.base_progress);
	}

	/**
	 * 布局初始化
	 */
	public void initView() {
		super.initView();
		
		searchNoView = mContentView.findViewById(R.id.search_layout_no);
		searchView = mContentView.findViewById(R.id.search_layout);
		clear_btn = mContentView.findViewById(R.id.clear_btn);
		
		// The search box starts collapsed; tapping searchNoView expands it.
		isEditeView(false);
		
		mClearEditText = (EditText) mContentView.findViewById(R.id.filter_edit);
		editView = mClearEditText;
		btnSearch = (ImageView) mContentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeoard(getActivity());
				// A new search starts again from the first page of results.
				pageNumber = 1;
				searchListViewData();
			}
		});
		searchNoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEditeView(true);
				
				mClearEditText.requestFocus();
				mClearEditText.setFocusable(true);
			}
		});
		
		clear_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClearEditText.setText("");
			}
		});

		/**
		 * 根据输入框输入值的改变来过滤搜索
		 * */
		mClearEditText.addTextChangedListener(new TextWatcher() {

			/**
			 * 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			 * */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke reruns the local filter, and clear_btn is visible only while
				// there is text.
				filterData(s.toString());
				if(!TextUtils.isEmpty(s)){
					clear_btn.setVisibility(View.VISIBLE);
				}else{
					clear_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	protected void searchListViewData()
	{
		// searchContent is shared with the base class. Input that is blank after trimming only
		// shows a toast.
		searchContent = mClearEditText.getText().toString().trim();
		if(searchContent!=null&&searchContent.length()>0){
			// Type and state are set before loadData, so the request is marked as a search and
			// onTabSelected won't start a reload meanwhile.
			loadDataType = LoadDataType.SEARCH;
			loadState = LoadDataState.LOADING;
			RequestMap map = new RequestMap();
			map.put("search_type", showType);
			map.put("search_string", searchContent);
			map.put("p", String.valueOf(pageNumber));
			loadData("search", map, true,"搜索中...");
		}else
			showShortToast("请输入搜索内容！");
	}
	
	
	/**
	 * 根据输入框中的值来过滤数据并更新adapter的listview
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// 查询用户
		List<UserDataModel> filterDateList = new ArrayList<UserDataModel>();

		List<UserDataModel> sourceDateList = null;

		if (TextUtils.isEmpty(filterStr)) {
			// Empty text shows the loaded rows themselves, placeholder included, so the adapter
			// goes back to modelList.
			filterDateList = modelList;
		} else {
			filterDateList.clear();
			// Friends and Near use different UserDao queries on the nickname.
			switch (mType) {
			case Friends:
				sourceDateList = dao.getMyFriendsListByNick(filterStr);
				break;
			case Near:
				sourceDateList = dao.getUserListByNick(filterStr);
				break;
			}
			filterDateList.addAll(sourceDateList);
		}
		// With no match, a placeholder row keeps the list non-empty and the empty message is
		// shown.
		if(filterDateList.size() == 0){
			UserDataModel user = new UserDataModel();
			user.isNullUser = true;
			filterDateList.add(user);
			showMessageView("暂无数据！");
		}
		else
		{
			showContentView();
		}
		mAdapter.updateListView(filterDateList);
	}

	@Override
	protected void setListViewEmptyAdapter() {
		// The adapter wraps modelList itself, so later changes to it appear after
		// notifyDataSetChanged. The mode is 2 for Friends and 1 for Near.
		switch (mType) 
		{
			case Friends:
				mAdapter = new UserAdapter(mContext,modelList,2,onSelectUserClistener);
				break;
			case Near:
				mAdapter = new UserAdapter(mContext,modelList,1,onSelectUserClistener);
				break;
			default:
				break;
		}
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void firstOrRefreshListViewData() {
		RequestMap map = new RequestMap();
		pageNumber = 1;
		switch (mType) 
		{
			case Friends:
				// Friends is fetched in one request with no page number and no footer.
				loadData("user_friends",map,false,null);
				removeFooterView();
				break;
			case Near:
				loadData("user_nearby_v2",map,false,null);
				break;
		}
	}

	@Override
	protected void moreListViewData() {
		RequestMap map = new RequestMap();
		switch (mType) 
		{
			// Only Near pages; for Friends this does nothing.
			case Near:
				map.put("p", String.valueOf(pageNumber));
				loadData("user_nearby_v2",map,false,null);
				break;
		}
	}

	@Override
	protected void firstOrRefreshSuccess(ResultEntity entity) {
		showContentView();
		List<UserDataModel> list = analyzeNoteListData(entity);
		if(list != null)
		{
			if(list.size() == 0)
			{
				// An empty first load shows the message view; an empty refresh keeps the old rows
				// and only toasts.
				if(loadDataType == LoadDataType.FIRSTLOAD)
					showMessageView("暂无数据");
				else
					showShortToast("没有更多数据!");
			}
			else
			{
				// clear() replaces every row, and the placeholder is put back at index 0. An empty
				// page leaves the old rows in place.
				pageNumber++;
				modelList.clear();
				UserDataModel header = new UserDataModel();
				header.isNullUser = true;
				modelList.add(header);
				modelList.addAll(list);
				mAdapter.updateListView(modelList);
				// Example: 20 rows keep the footer so that p=2 can be asked for next; 7 rows
				// remove it.
				if(list.size()>=defaultPageSize)
					showFooterView();
				else
					removeFooterView();
			}
		}
		else
		{
			removeFooterView();
		}
		// Friends never has more pages, so the footer is removed whatever came back.
		if(mType == SGType.Friends)
		{
			removeFooterView();
		}
	}

	@Override
	protected void moreSuccess(ResultEntity entity) {
		List<UserDataModel> list = analyzeNoteListData(entity);
		if(list != null)
		{
			if(list.size() == 0)
			{
				removeFooterView();
				showShortToast("没有更多数据");
			}
			else
			{
				pageNumber++;
				// Pages append after the placeholder and the earlier rows; the adapter already
				// holds modelList, so a notify is enough.
				modelList.addAll(list);
				if(list.size()<defaultPageSize)
					removeFooterView();
				mAdapter.notifyDataSetChanged();
			}
		}
		if(mType == SGType.Friends)
		{
			removeFooterView();
		}
	}
	
	@Override
	public void onTabSelected() 
	{
		super.onTabSelected();
		// Skips reloading while a request is in flight or while activity is unset.
		if(activity!=null&&loadState!=LoadDataState.LOADING)
		{
			firstLoad();
		}
	}

	@Override
	public void analyzeResultEntity(ResultEntity entity) {
		super.analyzeResultEntity(entity);
	}

	
	/**
	 * 解析用户列表对象
	 * 
	 * @param entity
	 * @return
	 */
	private List<UserDataModel> analyzeNoteListData(ResultEntity entity) {
		// If parsing throws, null is returned and callers only drop the footer. If saving throws,
		// the parsed list is still returned.
		List<UserDataModel> list = null;
		try 
		{
			list = JsonUtils.analyzeUserDataModelList(entity.getData());
			if(list != null)
				batchAddOrUpdate(list);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 3 is modelList index 2, and position 1 is the placeholder at index 0,
		// which toggles every row. Position 0 does nothing.
		UserDataModel user = (UserDataModel) parent.getAdapter().getItem(position);
		if(user!=null)
		{
			if(position>1)
			{
				position = position - 1;
				// The signed-in user can't be picked.
				if(!user.paixinID.equals(PXApplication.getInstance().userData.paixinID))
					itemSelected(position,user,!user.isSeleted);
				else
					showShortToast("不能和自己聊天！");
			}
			else if(position == 1)
			{
				setUserList(!user.isSeleted);
			}
		}
	}

	
	private UserAdapter.OnSelectUserClistener onSelectUserClistener = new UserAdapter.OnSelectUserClistener() {
		
		@Override
		public void onChangeCheck(int position, UserDataModel user,boolean isSelect) {
			// The adapter reports modelList indexes directly, so 0 is the placeholder and is
			// skipped here.
			if(position>0)
			{
				if(!user.paixinID.equals(PXApplication.getInstance().userData.paixinID))
					itemSelected(position,user,isSelect);
				else
					showShortToast("不能和自己聊天！");
			}
		}

		@Override
		public void onChangeAllCheck(boolean isSelectAll) {
			// Select-all from the adapter marks rows the same way as tapping the placeholder.
			setUserList(isSelectAll);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	protected Handler mHandler = new Handler() {};

	@Override
	protected void onEnter() 
	{
		searchContent = mClearEditText.getText().toString().trim();
		filterData(searchContent);
	}
	
	/**
	 * Each parsed user is stored; Friends rows are first marked with myFriends = 1.
	 */
	private void batchAddOrUpdate(List<UserDataModel> list)
	{
		for (UserDataModel user : list)
		{
			switch (mType) 
			{
				case Friends:
					user.myFriends = 1;
					break;
			}
			dao.addOrUpdate(user);
		}
	}
	
	/**
	 * Any earlier entry with the same paixinID is removed first, so a user is listed at most once.
	 * It is then added back only if selected.
	 */
	private void itemSelected(int position , UserDataModel user , boolean isSelect)
	{
		//增加或删除群组列表成员
		if(listSelect!=null)
		{
			for (int i = 0; i < listSelect.size(); i++)
			{
				UserDataModel user1 = listSelect.get(i);
				if(user1.paixinID.equals(user.paixinID))
				{
					listSelect.remove(i);
					break;
				}
			}
		}
		else
		{
			listSelect = new ArrayList<>();
		}
		if(isSelect)
			listSelect.add(user);
		SwapGroupActivity.list = listSelect;
		
		user.isSeleted = isSelect;
		// The remove and add at one index happen only when that slot holds this same user, so the
		// order is unchanged.
		if(position < modelList.size() && modelList.get(position) == user)
		{
			modelList.remove(position);
			modelList.add(position, user);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void setUserList(boolean isSelect)
	{
		// The placeholder's flag records the select-all state.
		UserDataModel user = modelList.get(0);
		user.isSeleted = isSelect;
		modelList.remove(0);
		modelList.add(0, user);
		
		if(modelList!=null)
		{
			// Only rows 1 to 20 are marked. Example: a placeholder plus 49 users marks 20 users,
			// and the second pass still scans all 49 rows and collects every row marked, including
			// earlier picks beyond row 20.
			int total = 21;
			if(modelList.size()>21)
				total = 21;
			else
				total = modelList.size();
			for (int i = 1; i < total; i++)
			{
				UserDataModel user0 = modelList.get(i);
				user0.isSeleted = isSelect;
				modelList.remove(i);
				modelList.add(i, user0);
			}
			// listSelect is rebuilt from the flags, so it matches what the rows show.
			listSelect = new ArrayList<>();
			for (int i = 1; i < modelList.size(); i++)
			{
				UserDataModel user0 = modelList.get(i);
				if(user0.isSeleted)
					listSelect.add(user0);
			}
		}
		SwapGroupActivity.list = listSelect;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * true shows the search box and hides the collapsed view; false does the reverse.
	 */
	private void isEditeView(boolean is)
	{
		if(is)
		{
			searchView.setVisibility(View.VISIBLE);
			searchNoView.setVisibility(View.GONE);
		}
		else
		{
			searchView.setVisibility(View.GONE);
			searchNoView.setVisibility(View.VISIBLE);
		}
	}
}
