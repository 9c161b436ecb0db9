/*
 * Shows the sticker shop screen. A banner for the first recommended sticker sits above a vertical
 * list of stickers, and both are filled from two independent GET requests fired in onCreate. Each
 * success callback refreshes the token, checks that the response code is 1, and then writes into
 * views that findViewsAndSetListeners must already have looked up. Tapping the banner stores the
 * chosen sticker in GlobalVariables.stickerData and opens StickerDetail.
 */
package com.fennonia.paixin.Activity_Me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.http.RequestManager;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.StickerItemDataModel;
import com.fennonia.paixin.model_view.StickerItemViewModel;

//表情商店 界面
public class StickerList extends ActionBarActivity{

    /**
     * The header bar only reacts to the left button, which closes this screen.
     */
    private GlobalHeaderBar globalHeaderBar;
    
    private PXApplication app;

    //头条推荐
    private ImageView recommend;
    /**
     * Set in the recommend callback before the banner's click listener is attached, so the
     * listener always has a sticker to pass on.
     */
    private StickerItemDataModel recommendSticker;

    //表情列表
    private LinearLayout stickerContainer;
    /**
     * Filled by the list request and read only by setStickerList.
     */
    private StickerItemDataModel[] stickerArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        app = (PXApplication) getApplication();
        globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                StickerList.this.finish();
            }

            @Override
            public void center() { }

            @Override
            public void right() { }
        });
        globalHeaderBar.setValue(true, "表情商店", false, null, false, null, false, 0);

        // Views must be looked up before setViews, because the request callbacks write straight
        // into recommend and stickerContainer.
        findViewsAndSetListeners();
        setViews();
    }

    private void findViewsAndSetListeners() {
        recommend = (ImageView) findViewById(R.id.sticker_list_recommend);
        stickerContainer = (LinearLayout) findViewById(R.id.sticker_list_layout);
    }

    private void setViews() {
        //头条推荐
        RequestManager.getInstance().get("http://photos.example/api/emotion_recommend",
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(String response, String url, int tag) {
                        // The token is updated from every response before the result code is
                        // checked; any code other than 1, and every onError, leaves the banner
                        // blank and unclickable.
                        NetUtils.updateTokenFromResponse(response);
                        if(1 == NetUtils.getRetFromResponse(response)){
                            StickerItemDataModel[] stickerDatas = ToEntityUtils.getStickersFromResponse(response);
                            // With no recommended sticker the method returns early, so no click
                            // listener is ever set.
                            if (stickerDatas == null || stickerDatas.length == 0) return;
                            recommendSticker = stickerDatas[0];
                            UilUtils.UilDownloadRawImageMatchWidth(recommend, recommendSticker.banner);
                            recommend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The sticker goes to StickerDetail through the shared
                                    // GlobalVariables field, not through Intent extras.
                                    GlobalVariables.stickerData = recommendSticker;
                                    startActivity(new Intent(getActivity(), StickerDetail.class));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String url, int tag) {

                    }
                },1);

        //表情列表
        RequestManager.getInstance().get("http://photos.example/api/emotion_list",
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(String response, String url, int tag) {
                        NetUtils.updateTokenFromResponse(response);
                        if(1 == NetUtils.getRetFromResponse(response)){
                            stickerArray = ToEntityUtils.getStickersFromResponse(response);
                            setStickerList();
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String url, int tag) {

                    }
                },1);
    }

    /**
     * Appends one row per sticker, with a divider between neighbours but none after the last; for
     * 3 stickers it adds 3 rows and 2 dividers, and an empty array adds nothing. Calling it again
     * appends rows rather than replacing them.
     */
    private void setStickerList() {
        int stickerNum = stickerArray.length;
        for (int i=0; i<stickerNum; i++) {
            StickerItemViewModel item = new StickerItemViewModel(getActivity(), stickerArray[i]);
            stickerContainer.addView(item.getView());

            if (i != stickerNum -1) {
                LinearLayout line = new LinearLayout(getActivity());
                // Full width and 1 pixel high, so the divider draws as a thin beige rule.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
                line.setBackgroundColor(getResources().getColor(R.color.beige));
                line.setLayoutParams(params);

                stickerContainer.addView(line);
            }
        }
    }

    /**
     * Returns the activity as a Context so the anonymous listeners can build Intents and views.
     */
    private Context getActivity() {
        return this;
    }
}
