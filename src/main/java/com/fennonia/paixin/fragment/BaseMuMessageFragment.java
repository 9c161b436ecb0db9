/*
 * Shows one kind of activity reminder (comments, likes or replies) in the shared pull-to-refresh
 * list and opens the related photo, profile or image when a row or one of its parts is tapped. The
 * MessageType chosen at construction fixes the mod value sent with every request. The paged types
 * request remind with a page number p, while CommentTotal requests remind_v2 with no page.
 * Requests go out through the inherited loadData, and this class's own success hooks are empty.
 * Tapping an unread row marks it read in modelList before the photo opens.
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
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.Adapter.MineMessageAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.LoadDataState;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.model_data.MineMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseMuMessageFragment extends BaseMuListViewFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    public static final int LOAD_TYPE_LOADMORE = 202;

    MyMessageActivity activity;

    private int loadType;
    protected MineMessageAdapter mAdapter;
    private PullToRefreshListView mListView;

    protected List<MineMessage> modelList = null;
    protected List<MineMessage> modelCaList = null;
    private int total = 20;// 每页20条数据
    /**
     * The page last requested: firstOrRefreshListViewData resets it to 1 and moreListViewData
     * advances it before the request is sent.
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
            // The path goes under the remotepath key to the full-size image screen.
            Intent intent = new Intent(mContext, ShowBigImage.class);
            intent.putExtra("remotepath", localFullSizePath);
            startActivity(intent);
        }

    };

    private String showType;
    private MessageType mType;

    /**
     * CommentTotal and Comment both send mod=comment; they differ only in endpoint and paging.
     */
    public enum MessageType {
        CommentTotal, Comment, Like, Reply;
    }

    public BaseMuMessageFragment(MessageType type, boolean loadDataImmeditely) {

        super(loadDataImmeditely, R.layout.common_refresh_listview);
        mType = type;
        // Besides choosing the mod value, each case asks the host activity to clear its unread
        // badge. Comment uses index 0, Reply uses 1 and Like uses 2, each only when the matching
        // counter is above zero, while CommentTotal calls hasNewDisOrPhoto(0) on a
        // DynamicAndNearby host.
        switch (mType) {
            case CommentTotal:
                showType = "comment";
                if (getActivity() instanceof DynamicAndNearby) {
                    ((DynamicAndNearby) getActivity())
                            .hasNewDisOrPhoto(0);
                }
                break;
            case Comment:
                showType = "comment";
                if (getActivity() instanceof MyMessageActivity) {

                    if (((MyMessageActivity) getActivity()).newDis > 0) {

                        ((MyMessageActivity) getActivity()).setNewView(0);
                    }
                }
                break;
            case Like:
                showType = "like";
                if (getActivity() instanceof MyMessageActivity) {

                    if (((MyMessageActivity) getActivity()).newLike > 0) {

                        ((MyMessageActivity) getActivity()).setNewView(2);
                    }
                }
                break;
            case Reply:
                showType = "reply";
                if (getActivity() instanceof MyMessageActivity) {

                    if (((MyMessageActivity) getActivity()).newReplay > 0) {

                        ((MyMessageActivity) getActivity()).setNewView(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // setListViewEmptyAdapter passes modelList as it is at that moment, so a call before
        // initData would hand the adapter null.
        modelList = new ArrayList<MineMessage>();
        modelCaList = new ArrayList<MineMessage>();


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
        // A first load or a pull refresh always restarts at page 1.
        pageNumber = 1;
        showProgressView();

        map.put("mod", showType);
        switch (mType) {
            case CommentTotal:
                // CommentTotal requests remind_v2 with only mod and no page parameter.
                loadData("remind_v2", map, false, "正在加载数据...");
                break;

            default:
                map.put("p", String.valueOf(pageNumber));
                loadData("remind", map, false, "正在加载数据...");
                break;
        }


    }

    @Override
    protected void moreListViewData() {
        RequestMap map = new RequestMap();
        map.put("mod", showType);
        // Same split as the first load; for example, a Like fragment loading page 2 sends
        // mod=like, p=2.
        switch (mType) {
            // For CommentTotal this sends exactly the same request as the first load, because
            // remind_v2 gets no page number.
            case CommentTotal:
                loadData("remind_v2", map, false, "正在加载数据...");
                break;

            default:
                // Pre-increment: pageNumber moves to the next page before the request is sent,
                // whatever the outcome of that request.
                map.put("p", String.valueOf(++pageNumber));
                loadData("remind", map, false, "正在加载数据...");
                break;
        }

    }

    @Override
    protected void firstOrRefreshSuccess(ResultEntity resultEntity) {

    }

    @Override
    protected void moreSuccess(ResultEntity resultEntity) {

    }

    @Override
    protected void searchListViewData() {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // If super.onFragmentResume has already called firstLoad, loadState is LOADING and no
        // second load starts; otherwise each resume reloads page 1.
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
        // Returns null when parsing the result data throws; the stack trace is printed and the
        // exception is not rethrown.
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


        // Only unread rows (know equal to "0") are rewritten: the same object is set to "1" and
        // put back at its index before the adapter is notified. The photo screen opens in either
        // case.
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
