/*
 * Lists one kind of activity reminder (comments, likes or replies) from the remind endpoint, with
 * page-by-page loading on top of BaseListViewFragment. The MessageType fixes the mod value.
 * firstOrRefreshListViewData always asks for page 1 and moreListViewData asks for pageNumber + 1,
 * and pageNumber moves only when a success handler receives a parsed page. firstOrRefreshSuccess
 * replaces the rows and moreSuccess appends them, and both treat a result under 20 rows as the
 * end, so no footer is needed. Tapping an unread row marks it read before its photo opens.
 */
package com.fennonia.paixin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.http.RequestMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennonia.paixin.Activity.MyMessageActivity;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.Adapter.MineMessageAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.LoadDataState;
import com.fennonia.paixin.Util.LoadDataType;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.MineMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseMyMessageFragment extends BaseListViewFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>{
    public static final int LOAD_TYPE_LOADMORE = 202;

    MyMessageActivity activity;

    private int loadType;
    private MineMessageAdapter mAdapter;
    private PullToRefreshListView mListView;
    private List<MineMessage> modelList = null;
    /**
     * A result of at least this many rows counts as a full page: at 20 or more rows the footer for
     * the next page is shown, and below 20 it is removed.
     */
    private int total = 20;// 每页20条数据
    /**
     * The last page loaded successfully; the next-page request asks for pageNumber + 1.
     */
    private int pageNumber = 1;// 页码
    /**
     * 监听
     */
    private MineMessageAdapter.OnMineMessageClickListener onMineMessageClickListener = new MineMessageAdapter.OnMineMessageClickListener() {

        @Override
        public void toOtherInfo(String username) {
            // 跳转用户信息
            Intent intent = new Intent(mContext, PersonalPage.class);
            intent.putExtra("action", "minemes");
            intent.putExtra("username", username);
            startActivity(intent);
        }

        @Override
        public void toBigImag(String localFullSizePath) {
            Intent intent = new Intent(mContext, ShowBigImage.class);
            intent.putExtra("remotepath", localFullSizePath);
            startActivity(intent);
        }

    };

    private String showType;
    private MessageType mType;
    public enum MessageType {
        Comment,Like,Reply;
    }
    public BaseMyMessageFragment(MessageType type, boolean loadDataImmeditely) {

        super(loadDataImmeditely, R.layout.common_refresh_listview);
        mType = type;
        // Comment, Like and Reply map to the mod values comment, like and reply.
        switch (mType) {
            case Comment:
                showType = "comment";
                break;
            case Like:
                showType = "like";
                break;
            case Reply:
                showType = "reply";
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Created here because setListViewEmptyAdapter hands this list to the adapter, and the
        // later success handlers fill it.
        modelList = new ArrayList<MineMessage>();


    }

    @Override
    protected void setStatusView(LayoutInflater inflater) {
        isCreate = true;
        super.setStatusView(inflater);
    }

    @Override
    protected void setListViewEmptyAdapter() {
        mAdapter = new MineMessageAdapter(modelList, mContext, onMineMessageClickListener);
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void firstOrRefreshListViewData() {
        RequestMap map = new RequestMap();
        pageNumber = 1;

        map.put("mod", showType);
        // A first load or a refresh always sends p=1.
        map.put("p", String.valueOf(pageNumber));
        showProgressView();
        loadData("remind", map, false, "正在加载数据...");
    }

    @Override
    protected void moreListViewData() {
        RequestMap map = new RequestMap();
        map.put("mod", showType);
        // pageNumber itself is not changed here; moreSuccess advances it only after a non-empty
        // page arrives, so a request that fails asks for the same page again next time.
        map.put("p", String.valueOf(pageNumber + 1));
        loadData("remind", map, false, "正在加载数据...");
    }

    @Override
    protected void firstOrRefreshSuccess(ResultEntity resultEntity) {
        // The content view is shown before parsing, so a null list from a parse failure leaves
        // whatever rows were already there.
        showContentView();
        List<MineMessage> list = analyzeNoteListData(resultEntity);
        if (list != null) {
            pageNumber = 1;
            // On an empty result, FIRSTLOAD shows the no-data message and any other type only
            // shows a toast; either way the existing rows are kept.
            if (list.size() == 0) {
                if (loadDataType == LoadDataType.FIRSTLOAD) {
                    showMessageView("暂无数据");
                } else {
                    showShortToast("没有更多数据!");
                }

            } else {
                // A non-empty page replaces the rows rather than appending to them, because it is
                // page 1.
                modelList.clear();
                modelList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
            // 是否显示底部视图
            if (total <= list.size()) {
                showFooterView();
            }
        }


    }

    @Override
    protected void moreSuccess(ResultEntity resultEntity) {
        // A null list from a parse failure changes nothing.
        List<MineMessage> list = analyzeNoteListData(resultEntity);
        if (list != null) {
            if (list.size() == 0) {
                removeFooterView();
                showShortToast("没有更多数据");
            } else {
                // Example: with pageNumber 1, a page of 20 rows makes it 2 and keeps the footer; a
                // page of 7 rows also makes it 2 but removes the footer, since under 20 rows is
                // treated as the last page.
                pageNumber++;
                modelList.addAll(list);
                // 是否移除底部视图
                if (total > list.size()) {
                    removeFooterView();
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void searchListViewData() {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloads page 1 on each resume unless a load is already in progress.
        if (activity != null
                && loadState != LoadDataState.LOADING) {
            this.firstLoad();
        }
    }

    @Override
    public void analyzeResultEntity(ResultEntity resultEntity) {
        super.analyzeResultEntity(resultEntity);
    }

    /**
     * 将Json对象转換成List集合
     *
     * @param resultEntity
     * @return
     */
    private List<MineMessage> analyzeNoteListData(ResultEntity resultEntity) {
        // Returns null when parsing the result data throws; callers skip all updates on null.
        List<MineMessage> list = null;
        try {
            list = JsonUtils.analyzeMineMessageList(resultEntity.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row is read through the parent's adapter at position, while modelList is indexed
        // with position - 1, which counts on exactly one row above the data.
        MineMessage mineMessage = (MineMessage) parent.getAdapter().getItem(position);
        Intent intnet = new Intent(mContext, PhotoDetail.class);
        intnet.putExtra("needLoad", "true");
        intnet.putExtra("id", mineMessage.getPhoto().getIdx());


        // Only unread rows (know equal to "0") are set to "1" and put back at the same index
        // before the adapter is notified; the photo screen opens in either case.
        if ("0".equals(mineMessage.getKnow())) {

                modelList.remove(position - 1);
                mineMessage.setKnow("1");
                modelList.add(position - 1, mineMessage);
                mAdapter.notifyDataSetChanged();

        }
        startActivity(intnet);


    }


    protected Handler mHandler = new Handler() {

    };
}
