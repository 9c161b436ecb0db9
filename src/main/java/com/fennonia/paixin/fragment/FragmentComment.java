/*
 * Loads comment, reply and like reminders from remind_v2 as a chain of three requests that differ
 * only in mod. mCurrenttype holds the step. Each result reaches firstOrRefreshSuccess or
 * moreSuccess, which adds it to modelCaList, advances the step and posts the next runnable on
 * mHandler. The third step wraps back to 0 and copies the collected rows into modelList. A step
 * returning a full page sets its hasMore flag, which decides the footer. When a hasUpdate flag is
 * set, that listener sends its response to autoRefreshSuccess, which appends straight to
 * modelList.
 */
package com.fennonia.paixin.fragment;

import android.os.Handler;
import android.view.View;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.MineMessage;

import java.util.List;

/*
 * 评论
 */
public class FragmentComment extends BaseMuMessageFragment {
	public FragmentComment()
	{
		super(MessageType.CommentTotal,false);
	}
	/**
	 * Page size: a step returning this many rows or more sets its hasMore flag.
	 */
	private int total = 20;
	
	public boolean hasMoreRe;
	public boolean hasMoreLike;
	public boolean hasMoreCom;
	/**
	 * Chain step: 0 is comments, 1 is replies and 2 is likes. The success handlers advance it and
	 * wrap back to 0.
	 */
	private int mCurrenttype;
	/**
	 * While a hasUpdate flag is set, the matching listener sends its result to autoRefreshSuccess
	 * instead of the paged handlers.
	 */
	public boolean hasUpdateRe;
	public boolean hasUpdateLike;
	public boolean hasUpdateCom;
	
	public Handler mHandler = new Handler() {};
	
	/**
	 * Each runnable posts remind_v2 with its own mod value and its own listener.
	 */
	public Runnable runnableCom = new Runnable() {

		@Override
		public void run() {
			RequestMap map = new RequestMap();
			map.put("mod", "comment");
			RequestManager.getInstance().post("http://api.example/api/remind_v2", 
					map, requestListenerCom, 2);
		}
	};
	
	private RequestManager.RequestListener requestListenerCom = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String response, String url, int actionId) {
			NetUtils.updateTokenFromResponse(response);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(response));
			resultEntity.setData(NetUtils.getDataFromResponse(response));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(response));
			if(hasUpdateCom)
			{
				autoRefreshSuccess(resultEntity);
			}else
			{
				// Without an update flag, the result joins the current chain step according to
				// loadDataType.
				switch (loadDataType) {
				case FIRSTLOAD:
				case REFRESH:
					firstOrRefreshSuccess(resultEntity);
					break;
				case MORE:
					moreSuccess(resultEntity);
					break;
				}
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId) {
		}
	};
	
	public Runnable runnableLike = new Runnable() {

		@Override
		public void run() {
			RequestMap map = new RequestMap();
			map.put("mod", "like");
			RequestManager.getInstance().post("http://api.example/api/remind_v2", 
					map, requestListenerLike, 2);
		}
	};
	private RequestManager.RequestListener requestListenerLike = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String response, String url, int actionId) {
			NetUtils.updateTokenFromResponse(response);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(response));
			resultEntity.setData(NetUtils.getDataFromResponse(response));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(response));
			if(hasUpdateLike)
			{
				autoRefreshSuccess(resultEntity);
			}else
			{
				switch (loadDataType) {
				case FIRSTLOAD:
				case REFRESH:
					firstOrRefreshSuccess(resultEntity);
					break;
				case MORE:
					moreSuccess(resultEntity);
					break;
				}
			}
		}

		@Override
		public void onRequest() {}

		// A failed step is shown and counted as an empty one, as BaseFragment does for the first
		// step, so the chain still ends.
		@Override
		public void onError(String errorMsg, String url, int actionId) {
			showShortToast(errorMsg);
			analyzeResultEntity(new ResultEntity());
		}
	};
	
	public Runnable runnableRe = new Runnable() {

		@Override
		public void run() {
			RequestMap map = new RequestMap();
			map.put("mod", "reply");
			RequestManager.getInstance().post("http://api.example/api/remind_v2", 
					map, requestListenerRe, 2);
		}
	};
	private RequestManager.RequestListener requestListenerRe = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String response, String url, int actionId) {
			NetUtils.updateTokenFromResponse(response);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(response));
			resultEntity.setData(NetUtils.getDataFromResponse(response));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(response));
			if(hasUpdateRe)
			{
				autoRefreshSuccess(resultEntity);
			}else
			{
				switch (loadDataType) {
				case FIRSTLOAD:
				case REFRESH:
					firstOrRefreshSuccess(resultEntity);
					break;
				case MORE:
					moreSuccess(resultEntity);
					break;
				}
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId) {
			showShortToast(errorMsg);
			analyzeResultEntity(new ResultEntity());
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops steps still queued on mHandler, so no further request starts from the queue after
		// destroy.
		mHandler.removeCallbacks(runnableRe);
		mHandler.removeCallbacks(runnableLike);
		mHandler.removeCallbacks(runnableCom);
	}
	
	
	public void autoRefreshSuccess(ResultEntity resultEntity) {
		List<MineMessage> list = null;
		// Only code 1 is parsed; anything else counts as empty.
		if (resultEntity.getCode() == 1) {
			list = analyzeNoteListData(resultEntity);
		}
		if(list!=null&&list.size()>0){
			// Example: 20 or more rows re-add the footer; fewer leave it as it is.
			if(list.size()>=total){
				removeFooterView();
				showFooterView();
			}
			if(getActivity()instanceof DynamicAndNearby){
				// Example: newTotal 5 and 3 rows pass 2 to hasNewDisOrPhoto.
				int newTotal = ((DynamicAndNearby)getActivity()).newTotal;
				if(newTotal>0 ){
					((DynamicAndNearby)getActivity()).hasNewDisOrPhoto(newTotal-list.size());
				}
			}
			// New rows are appended straight to modelList, bypassing modelCaList.
			modelList.addAll(list);
		}
		if(modelList.size()>0){
			// 空消息视图显示时恢复列表
			if(mMessageView!=null&&mMessageView.getVisibility() == View.VISIBLE)
			{
				setListViewEmptyAdapter();
				showContentView();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void firstOrRefreshSuccess(ResultEntity resultEntity) {
		List<MineMessage> list = null;
		if (resultEntity.getCode() == 1) {
			list = analyzeNoteListData(resultEntity);
		}
		// Step 0 starts a new round, so both the shown rows and the collected rows are cleared.
		if(mCurrenttype ==0){
			modelCaList.clear();
			modelList.clear();
		}
		if(list!=null&&list.size()>0){
			if(mCurrenttype ==0){
				modelCaList.addAll(list);
			}else{
				modelCaList.addAll(list);
			}
			if(getActivity()instanceof DynamicAndNearby){
				int newTotal = ((DynamicAndNearby)getActivity()).newTotal;
				if(newTotal>0 ){
					((DynamicAndNearby)getActivity()).hasNewDisOrPhoto(newTotal-list.size());
				}
			}
		}
		
		// mCurrenttype is set before the next request is posted, so the next result lands in the
		// next branch.
		if(mCurrenttype==0){
			
			mCurrenttype=1;
			mHandler.post(runnableRe);

			hasMoreCom = false;
			if(list!=null&&list.size()>=total){
				hasMoreCom = true;
			}
		}else if(mCurrenttype==1){
			mCurrenttype=2;
			mHandler.post(runnableLike);
			
			
			hasMoreRe = false;
			if(list!=null&&list.size()>=total){
				hasMoreRe = true;
			}
		}else{
			mCurrenttype = 0;
			
			hasMoreLike = false;
			if(list!=null&&list.size()>=total){
				hasMoreLike = true;
			}
			
			// The collected rows are shown only after the third step. Example: 20 comments, 5
			// replies and 0 likes give 25 rows, and the full comment page shows the footer.
			if(modelCaList.size()==0){
				showMessageView("暂无数据!");
			}else{
				modelList.addAll(modelCaList);
				showContentView();
				showShortToast("已加载");
				mAdapter.notifyDataSetChanged();
			}
			// Each flag is recomputed by its own step in the next round.
			if(hasMoreCom||hasMoreRe||hasMoreLike){
				showFooterView();
				hasMoreLike = hasMoreRe=hasMoreLike = false;
			}
		}
	}

	
	/**
	 * 解析消息列表对象
	 * 
	 * @param resultEntity
	 * @return
	 */
	private List<MineMessage> analyzeNoteListData(ResultEntity resultEntity) {
		List<MineMessage> list = null;
		try {
			// A parse failure returns null, which the callers treat as an empty step.
			list = JsonUtils.analyzeMineMessageList(resultEntity.getData());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
	
	@Override
	public void moreSuccess(ResultEntity resultEntity)
	{
		List<MineMessage> list  = null;
		if(resultEntity.getCode() == 1)
			list = analyzeNoteListData(resultEntity);
		// Unlike a refresh, modelList is kept, so a load-more round appends to it.
		if(mCurrenttype ==0){
			modelCaList.clear();
		}
		if(list!=null&&list.size()>0){
			modelCaList.addAll(list);
			if(getActivity()instanceof DynamicAndNearby){
				int newTotal = ((DynamicAndNearby)getActivity()).newTotal;
				if(newTotal>0 ){
					((DynamicAndNearby)getActivity()).hasNewDisOrPhoto(newTotal-list.size());
				}
			}
		}
		
		
		if(mCurrenttype ==0){
			mCurrenttype=1;
			mHandler.post(runnableRe);
			hasMoreCom = false;
			if(list!=null&&list.size()>=total){
				hasMoreCom = true;
			}
		}else if(mCurrenttype==1){
			mCurrenttype=2;
			mHandler.post(runnableLike);
			hasMoreRe = false;
			if(list!=null&&list.size()>=total){
				hasMoreRe = true;
			}
		}else{
			mCurrenttype = 0;
			hasMoreLike = false;
			if(list!=null&&list.size()>=total){
				hasMoreLike = true;
			}
			// An empty round drops the footer; otherwise the collected rows are appended.
			if(modelCaList.size()==0){
				removeFooterView();
				showShortToast("没有更多数据");
			}else{
				modelList.addAll(modelCaList);
				showShortToast("已加载");
			}
			
			// The footer stays while any of the three steps filled its page.
			if(!hasMoreCom&&!hasMoreRe&&!hasMoreLike){
				removeFooterView();
				hasMoreLike = hasMoreRe=hasMoreLike = false;
			}
		}
	
		
		if(modelList.size()>0){
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void analyzeResultEntity(ResultEntity resultEntity) {
		// Routes the response it is given, including the empty results from failed steps, into the
		// chain by loadDataType.
		switch (loadDataType) {
		case FIRSTLOAD:
		case REFRESH:
			firstOrRefreshSuccess(resultEntity);
			break;
		case MORE:
			moreSuccess(resultEntity);
			break;
		}
	}
	
}
