/*
 * An Android activity that searches communities and posts for the typed text and shows both result
 * sets in one list. Pressing search runs searchCommunity, whose callback, on success or error,
 * marks it done and starts searchPost. searchPost marks itself done and calls searchReady, which
 * rebuilds the list only once both flags are true. It adds a count header row before each
 * non-empty result group. When the community search returns ret -1, a create row is shown, and
 * createCommunity wires its button to a quick-create request for the searched name. The loading
 * dialog opens in searchCommunity and closes in searchReady.
 */
package com.fennonia.paixin.Activity_Community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Adapter.CommunitySearchAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CommunitySearch extends ActionBarActivity implements ActivityMethods{
    // api
    private PXApplication app = PXApplication.getInstance();
    /**
     * One endpoint serves both searches, which are told apart by the search_type parameter:
     * "group" or "post".
     */
    private String searchUrl = "http://api.example/api/search";
    // HEADER BAR
    private GlobalHeaderBar globalHeaderBar;
    private ListView listView;
    private CommunitySearchAdapter adapter;
    private LinearLayout createLayout;
    private TextView createBtn;
    private EditText editText;
    private ImageView searchBtn, clearBtn;
    /**
     * Each flag is set false before its request and true when that request finishes, whether it
     * succeeded or failed.
     */
    private boolean searchCommunityReady, searchPostReady;
    /**
     * Null means the community search failed or found nothing, and searchReady then skips that
     * section.
     */
    private List<CommunityDataModel> communityDatas;
    /**
     * Null means the post search failed or reported ret -1.
     */
    private List<CommunityPostDataModel> postDatas;
    /**
     * Captured when the search button is pressed, and reused by both requests and by the
     * create-community text and request.
     */
    private String searchString;
    private Dialog dialog;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        dialog = ProgressDialog.createLoadingDialog(getActivity(), null);
        findViewsAndSetListeners();
    }

    @Override
    public void findViewsAndSetListeners() {
        // HEADER BAR
        globalHeaderBar = new GlobalHeaderBar(this,
                new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                // Hides the soft keyboard before leaving, the same as the back-key handler.
                KeyboardUtils.HideKeyboard(editText);
                finish();
            }

            @Override
            public void center() {
            }

            @Override
            public void right() {

            }
        });
        globalHeaderBar.setValue(true,"社群",false,null,false,null,false,-1);
        // 控件
        editText = (EditText) findViewById(R.id.edittext);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        listView = (ListView) findViewById(R.id.listview);
        indicator = (TextView) findViewById(R.id.indicator);
        createBtn = (TextView) findViewById(R.id.create_new_community);
        createLayout = (LinearLayout) findViewById(R.id.create_new_community_layout);
        adapter = new CommunitySearchAdapter(getActivity());
        listView.setAdapter(adapter);

        indicator.setText("没有你要的社群?");
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text leaves the current results in the list.
                editText.setText("");
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchString = editText.getText().toString();
                // Only an exactly empty string is rejected; whitespace-only input is still
                // searched.
                if(searchString.equals(""))
                    Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_LONG).show();
                else
                    search();
            }
        });
    }

    /**
     * Only the community search is started here, because the post search is started from its
     * callback.
     */
    private void search(){
        searchCommunity();

    }

    private void searchCommunity() {
        dialog.show();
        searchCommunityReady = false;
        RequestMap params = new RequestMap();
        params.put("search_type", "group");
        params.put("search_string", searchString);
        RequestManager.getInstance().post(searchUrl, params, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                NetUtils.updateTokenFromResponse(response);
                // A ret of -1 is treated as no matching community, so the create-community row is
                // shown and wired to the current text.
                if(NetUtils.getRetFromResponse(response)==-1){
                    createLayout.setVisibility(View.VISIBLE);
                    communityDatas = null;
                    createCommunity();
                }
                else {
                    // Found communities hide the create row left over from an earlier empty
                    // search.
                    createLayout.setVisibility(View.GONE);
                    communityDatas = ToEntityUtils.getCommunityDatasFromResponse(response);
                }
                searchCommunityReady = true;
                searchPost();
                searchReady();
            }

            @Override
            public void onError(String errMsg, String url, int actionId) {
                // On a network error the create row keeps whatever visibility it had, and the post
                // search still runs.
                communityDatas = null;
                searchCommunityReady = true;
                searchPost();
            }
        }, 0);
    }

    private void searchPost() {
        // Reset before the request so searchReady waits for this reply.
        searchPostReady = false;
        RequestMap params = new RequestMap();
        params.put("search_type", "post");
        params.put("search_string", searchString);
        RequestManager.getInstance().post(searchUrl, params, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                NetUtils.updateTokenFromResponse(response);
                if(NetUtils.getRetFromResponse(response)!=-1){
                    postDatas = ToEntityUtils.getPostsFromResponse(response);
                }
                else {
                    postDatas = null;
                }
                searchPostReady = true;
                searchReady();
            }

            @Override
            public void onError(String errMsg, String url, int actionId) {
                // A failure still sets the flag and calls searchReady, so the dialog is dismissed.
                postDatas = null;
                searchPostReady = true;
                searchReady();
            }
        }, 0);
    }

    /**
     * For example, 3 communities and 5 posts give 10 rows: a header string, the 3 communities, a
     * second header, then the 5 posts, with Strings and models mixed in one list.
     */
    private void searchReady(){
        if(searchCommunityReady && searchPostReady){
            // Earlier results are discarded even when both sections come back empty, which leaves
            // the list blank.
            adapter.getItemDatas().clear();
            if(communityDatas!=null && communityDatas.size()>0){
                adapter.getItemDatas().add("搜索到" + communityDatas.size() + "个社群");
                adapter.getItemDatas().addAll(communityDatas);
            }
            if(postDatas!=null && postDatas.size()>0){
                adapter.getItemDatas().add("搜索到" + postDatas.size() + "个相关的帖子");
                adapter.getItemDatas().addAll(postDatas);
            }
            adapter.notifyDataSetChanged();

            // Dismissed only here, so the dialog stays up across both chained requests.
            dialog.dismiss();
        }
    }

    private void createCommunity() {
        // Runs on each empty community search, so the label and the click listener always use the
        // latest searchString.
        createBtn.setText("创建 “"+searchString+"“ 社群");
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // 名称作为查询参数需编码
                String encodedName;
                try {
                    // The name goes into a query string, so spaces and non-ASCII characters must
                    // be encoded; for example, "a b" becomes "a+b". If UTF-8 is unsupported, the
                    // raw text is used instead.
                    encodedName = URLEncoder.encode(searchString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    encodedName = searchString;
                }
                RequestManager.getInstance().get(
                        "http://api.example/api/group_quick_create?name="+encodedName,
                        new RequestManager.RequestListener() {
                            @Override
                            public void onRequest() {

                            }

                            @Override
                            public void onSuccess(String response, String url, int actionId) {
                                dialog.dismiss();
                                NetUtils.updateTokenFromResponse(response);
                                // A ret of -1 only closes the dialog, with no toast.
                                if(NetUtils.getRetFromResponse(response)!=-1){
                                    Toast.makeText(getActivity(), "创建 “"+searchString+"“ 社群的申请已成功提交\n谢谢您的创建申请，请等候管理员审核", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(String errMsg, String url, int actionId) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "创建社群申请提交失败", Toast.LENGTH_LONG).show();
                            }
                        },
                0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hides the keyboard and finishes, matching the header's left button, and
        // consumes the event by returning true.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            KeyboardUtils.HideKeyboard(editText);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Context getActivity() {
        return this;
    }
}
