/*
 * Shows one user's profile page, either the signed-in user's own or another user's. It takes that
 * data from the application object or fetches it over HTTP, and then fills the banner, detail
 * rows, photo preview, movie and book tags and community list. onCreate builds the header bar and
 * its "更多" menu. Each onResume runs init, which picks the data source and calls
 * findViewsAndSetListeners. That method fills the views through setMovieAndBook, setCommunity and
 * getPagers. userData and isAttentioned are shared between the header menu, the follow button and
 * doAttention, and the scroll listener relies on banner and header heights that a timer measures
 * after layout.
 */
package com.fennonia.paixin.Activity_Me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Community.CommunityBriefList;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Photos.Dynamics;
import com.fennonia.paixin.Adapter.AvatarPagerAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.NotifyingScrollView;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.AvatarPagerView;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.AvatarView;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalPage extends ActionBarActivity implements Runnable{
    private String action, paixinID, username, url;
    private UserDataModel userData;
    /**
     * Side length of the photo thumbnail, scaled from 70 by LayoutResizer; it backs photoParam.
     */
    private int photoSize = LayoutResizer.getRealWidth(70);
    private TextView name, briefInfo, pxid, about, job, school, haunt, skill, regTime,
                    age, constellation, addFriendText, communityNum;
    private LinearLayout.LayoutParams photoParam;
    private LinearLayout genderAndAgeLayout, aboutLayout, jobLayout, schoolLayout, hauntLayout,
                    skillLayout, photoIndicator, photoLayout, toEditLayout, addFriendLayout, toChatLayout,
                    movieContainer, movieLayout, bookLayout, bookConatiner, communityGoDetail,
            communityContainer, communityLayout, avatarLayout;
    private RelativeLayout actionBarLayout;
    private ImageView gender;
    private NotifyingScrollView scrollView;
    private ViewGroup bannerLayout;
    /**
     * These are zero until the layout-polling timer in findViewsAndSetListeners sees both views
     * measured; deltaHeight is how far the page scrolls before the banner's bottom meets the
     * header bar.
     */
    private int headerBarHeight, deltaHeight, bannerHeight;
    /**
     * Snapshot of the banner's bottom strip, used as the header bar background once the banner has
     * scrolled away; cropBitmapGetOrNot is true only while a non-null snapshot is held.
     */
    private Bitmap cropBitmap = null;
    private boolean cropBitmapGetOrNot = false, isAttentioned;
    /**
     * Width budget for the movie and book tag rows, two thirds of the screen minus 13dp on each
     * side; for example, a 1080px screen with 13dp = 39px gives (1080 - 78) * 2 / 3 = 668.
     */
    private int containerWidth = (GlobalVariables.screenWidth - ImageUtils.dp2px(13) * 2) * 2 / 3;
    private PXApplication app;
    private AvatarPagerView avatarPagerView;
    private GlobalHeaderBar globalHeaderBar;
    /**
     * The banner views that fade and hide together as the page scrolls.
     */
    private List<View> viewGroup;
    /**
     * Polls until the header bar and banner have non-zero heights; a new one is created each time
     * the views are filled.
     */
    private Timer timer;
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, not only on the first one, so the page is rebuilt from fresh
        // data after returning from another screen, such as MyInfo after editing.
        init();

    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_page);
        // Hides the platform action bar; the custom GlobalHeaderBar takes its place at the top.
        getActionBar().hide();
        app = (PXApplication) getApplication();
        findViewById(R.id.header_bar_bg).setVisibility(View.GONE);

        globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
                // Cancelling the progress bar here stops a spinner from a fetch started in init
                // staying on screen after the page is closed.
                finish();
                app.cancelProgressBar();
            }

            @Override
            public void center() {

            }

            @Override
            public void right() {
                // action is set in init during onResume, before the user can press this button, so
                // it is not null here; the menu depends on whose page this is and on the current
                // follow state.
                if (action.equals("me")){
                    setTheme(R.style.ActionSheetStyleChaos);
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("编辑资料")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    if (index == 0){
                                        startActivity(new Intent(getActivity(), MyInfo.class));
                                    }
                                }
                            }).show();
                }else if (isAttentioned){
                    // For a user who is already followed, the menu offers "取消关注" (unfollow) and
                    // "举报" (report); unfollowing goes through the same doAttention request that
                    // follows.
                    setTheme(R.style.ActionSheetStyleChaos);
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("取消关注", "举报")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    if (index == 0){
                                        // Index 0 is the first title passed to
                                        // setOtherButtonTitles, so here it is "取消关注".
                                        doAttention();
                                    } else if (index == 1){
                                        report();
                                    }
                                }
                            }).show();
                }else {
                    // For a user who is not followed, only reporting is offered; following is done
                    // through the add-friend button instead.
                    setTheme(R.style.ActionSheetStyleChaos);
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("举报")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    if (index == 0){
                                        report();
                                    }
                                }
                            }).show();
                }
            }
        });
        globalHeaderBar.setValue(true, "个人主页", false, null, true, "更多", false, -1);
    }

    private void init(){
        // The starting Intent must carry extras with an "action" string; without extras,
        // getExtras() returns null and this line throws before the try block below is reached.
        action = getIntent().getExtras().getString("action");
        // Own page and search results already have their data in the application object, so these
        // two cases fill the views at once without a request.
        if ("me".equals(action)){
            userData = app.userData;
            findViewsAndSetListeners();
        }else if ("search".equals(action)){
            userData = app.searchedUserData;
            findViewsAndSetListeners();
        }else {
            try {
                // These four actions identify the user by username, sent as the id query
                // parameter; every other action expects a "paixinID" extra, which is AES-encoded
                // by Extras.getAesEncode and sent as the idx parameter.
                if ("sticker".equals(action) || "minemes".equals(action) || "liker".equals(action)
                        || "username".equals(action)) {
                    username = getIntent().getExtras().getString("username");
                    url = "http://px.example/api/user_v2?id=" + username;
                } else {
                    paixinID = getIntent().getExtras().getString("paixinID");
                    url = "http://px.example/api/user_v2?idx=" + Extras.getAesEncode(paixinID);
                }
                // The spinner is cancelled in every response branch below, and also by the header
                // bar's back button.
                app.showProgressBar();
                RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(String response, String url, int actionId) {
                        NetUtils.updateTokenFromResponse(response);
                        // A ret of -1 is treated as failure: the server's message is shown as a
                        // toast, and the views stay unfilled.
                        if (-1 == NetUtils.getRetFromResponse(response)) {
                            app.cancelProgressBar();
                            Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
                        } else {
                            // On success the response is handed to app.setOtherUser, and the page
                            // then reads app.searchedUserData, so this path depends on that call
                            // filling it.
                            app.setOtherUser(response);
                            userData = app.searchedUserData;
                            app.cancelProgressBar();
                            findViewsAndSetListeners();
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String url, int actionId) {
                        // On network errors the page stays empty, and only the error text is
                        // shown.
                        app.cancelProgressBar();
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void findViewsAndSetListeners(){
        // userData is set on every path that reaches here, and getPagers reads its avatarList to
        // build one pager page per avatar.
        avatarPagerView = new AvatarPagerView(getActivity(), new AvatarPagerAdapter(getPagers()));
        name = (TextView) findViewById(R.id.personal_page_name);
        briefInfo = (TextView) findViewById(R.id.personal_page_brief_info);
        pxid = (TextView) findViewById(R.id.personal_page_pxid);
        about = (TextView) findViewById(R.id.personal_page_about);
        aboutLayout = (LinearLayout) findViewById(R.id.personal_page_about_layout);
        job = (TextView) findViewById(R.id.personal_page_job);
        jobLayout = (LinearLayout) findViewById(R.id.personal_page_job_layout);
        school = (TextView) findViewById(R.id.personal_page_school);
        schoolLayout = (LinearLayout) findViewById(R.id.personal_page_school_layout);
        haunt = (TextView) findViewById(R.id.personal_page_haunt);
        hauntLayout = (LinearLayout) findViewById(R.id.personal_page_haunt_layout);
        skill = (TextView) findViewById(R.id.personal_page_skill);
        skillLayout = (LinearLayout) findViewById(R.id.personal_page_skill_layout);
        regTime = (TextView) findViewById(R.id.personal_page_regtime);
        gender = (ImageView) findViewById(R.id.gender);
        genderAndAgeLayout = (LinearLayout) findViewById(R.id.gender_and_age_layout);
        age = (TextView) findViewById(R.id.age);
        constellation = (TextView) findViewById(R.id.constellation);
        photoIndicator = (LinearLayout) findViewById(R.id.personal_page_photo_indicator);
        photoLayout = (LinearLayout) findViewById(R.id.personal_page_photo_layout);
        toEditLayout = (LinearLayout) findViewById(R.id.personal_page_to_edit);
        addFriendLayout = (LinearLayout) findViewById(R.id.personal_page_add_friend);
        toChatLayout = (LinearLayout) findViewById(R.id.personal_page_to_chat);
        addFriendText = (TextView) findViewById(R.id.personal_page_add_friend_text);
        movieContainer = (LinearLayout) findViewById(R.id.personal_page_movie_container);
        movieLayout = (LinearLayout) findViewById(R.id.personal_page_movie_layout);
        bookConatiner = (LinearLayout) findViewById(R.id.personal_page_book_container);
        bookLayout = (LinearLayout) findViewById(R.id.personal_page_book_layout);
        communityLayout = (LinearLayout) findViewById(R.id.personal_page_community_layout);
        communityGoDetail = (LinearLayout) findViewById(R.id.personal_page_community_go_detail);
        communityContainer = (LinearLayout) findViewById(R.id.personal_page_community_container);
        communityNum = (TextView) findViewById(R.id.personal_page_community_num);
        actionBarLayout = (RelativeLayout)findViewById(R.id.global_header_bar);
        bannerLayout = (ViewGroup) findViewById(R.id.personal_page_banner_layout);
        avatarLayout = (LinearLayout)findViewById(R.id.avatar_layout);

        // Clearing first keeps a single avatar pager when this method runs again on a later
        // resume.
        avatarLayout.removeAllViews();
        avatarLayout.addView(avatarPagerView);

        // All views added here get the same alpha and visibility in the scroll listener below.
        viewGroup = new ArrayList<View>();
        viewGroup.add(name);
        viewGroup.add(briefInfo);

        viewGroup.add(age);
        viewGroup.add(gender);
        viewGroup.add(genderAndAgeLayout);

        viewGroup.add(avatarPagerView.circleIndicator);
        viewGroup.add(constellation);
        // The header bar starts fully transparent, so the banner shows through it until the banner
        // scrolls away.
        actionBarLayout.setBackgroundColor(Color.parseColor("#00000000"));

        scrollView = (NotifyingScrollView) findViewById(R.id.personal_page_scrollview);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            // alpha falls linearly with scroll offset t; for example, with a 600px banner and a
            // 150px header, deltaHeight is 450, so t = 225 gives 0.5 and t = 450 or more gives 0
            // or less.
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Fade the banner info out as the banner scrolls under the header bar
                float alpha = 1f - (float)t / deltaHeight;
                for(View view : viewGroup){
                    view.setAlpha(alpha);
                }
                // Once the banner is fully faded, its views are hidden so they can no longer take
                // touches, and the header bar takes on the banner's look.
                if (alpha <= 0) {
                    for(View view : viewGroup){
                        view.setVisibility(View.INVISIBLE);
                    }
                    // A snapshot taken on an earlier scroll event is applied now; the first event
                    // past the threshold only captures the snapshot and leaves the header
                    // transparent.
                    if (cropBitmap != null && cropBitmapGetOrNot) {
                        actionBarLayout.setBackgroundDrawable(new BitmapDrawable(cropBitmap));
                    }else {
                        // The drawing cache is switched on only long enough to read the banner's
                        // pixels; ImageCropBottom keeps a screen-wide strip of headerBarHeight at
                        // the bottom, which lines up with the header bar when scrolled by
                        // deltaHeight.
                        bannerLayout.setDrawingCacheEnabled(true);
                        cropBitmap = ImageUtils.ImageCropBottom(bannerLayout.getDrawingCache(), GlobalVariables.screenWidth, headerBarHeight);
                        bannerLayout.setDrawingCacheEnabled(false);
                        if (cropBitmap != null){
                            cropBitmapGetOrNot = true;
                        }
                        actionBarLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                } else {
                    // Scrolling back above the threshold drops the snapshot, so a fresh one is
                    // taken the next time, which picks up any change to the banner.
                    cropBitmap = null;
                    cropBitmapGetOrNot = false;
                    for(View view : viewGroup){
                        view.setVisibility(View.VISIBLE);
                    }
                    actionBarLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        });

        // Poll until the header bar and banner are laid out, then record their heights
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                // The TimerTask runs on the Timer's background thread, so it only posts message 1
                // here; this Handler was created on the main thread, where the views' heights can
                // be read.
                if (msg.what == 1){
                    // A height of 0 means layout has not happened yet, so polling goes on once a
                    // second until both views are measured, and the timer then stops itself.
                    if(actionBarLayout.getHeight() != 0 && bannerLayout.getHeight() != 0){
                        headerBarHeight = actionBarLayout.getHeight();
                        bannerHeight = bannerLayout.getHeight();
                        deltaHeight = bannerHeight - headerBarHeight;
                        timer.cancel();
                    }
                }
            }
        };
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
            }
        };
        // First check after 10 ms, then every 1000 ms.
        timer.schedule(task, 10, 1000);

        findViewById(R.id.personal_page_extra_bar).setVisibility(View.VISIBLE);
        // The comparison by username also covers reaching one's own page through search or a
        // username link, where action is not "me".
        if ("me".equals(action) || userData.username.equals(app.userData.username)){
            addFriendLayout.setVisibility(View.GONE);
            toChatLayout.setVisibility(View.GONE);
            toEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MyInfo.class));
                }
            });
        }else {
            toEditLayout.setVisibility(View.GONE);
            // attentioned == 1 means the user is already followed; the label then reads "已关注"
            // (followed).
            if (userData.attentioned == 1){
                addFriendText.setText("已关注");
                addFriendLayout.setClickable(false);
            }
            // isAttentioned mirrors the server flag, and changeAttentionStatus flips it after each
            // successful follow request; the header menu reads it to pick its options.
            isAttentioned = userData.attentioned == 1 ? true:false;
            addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAttention();
                }
            });
        }

        // Every photo thumbnail shares this one params object, so the margins set inside the loop
        // apply to every thumbnail that uses it.
        photoParam = new LinearLayout.LayoutParams(photoSize, photoSize);

        name.setText(userData.name);
        Extras.setGender(userData.gender, gender, genderAndAgeLayout);
        age.setText(String.valueOf(userData.age));
        // constellation must be a numeric string that is a valid index into
        // Extras.serverConstellationArr; otherwise parseInt or the array lookup throws.
        constellation.setText(Extras.serverConstellationArr[Integer.parseInt(userData.constellation)]);
        // The subtitle joins the readable distance and the hourgo text with " | ".
        briefInfo.setText(Extras.getReadableDistance(userData.distance) + " | " + userData.hourgo);
        pxid.setText(userData.paixinID);
        if ("".equals(userData.about)){
            aboutLayout.setVisibility(View.GONE);
        }else {
            aboutLayout.setVisibility(View.VISIBLE);
            about.setText(userData.about);
        }
        // The profession gets its own line only when it is non-empty; for example, "Engineer" and
        // "Lead" give "Engineer\nLead", and an empty profession with "Lead" gives just "Lead". The
        // row is hidden only when both are empty.
        String jobString = (userData.profession.equals("") ? "":userData.profession + "\n") + userData.position;
        if ("".equals(jobString)){
            jobLayout.setVisibility(View.GONE);
        }else {
            jobLayout.setVisibility(View.VISIBLE);
            job.setText(jobString);
        }
        // Built the same way as jobString, with school on the first line and education on the
        // second.
        String schoolString = (userData.school.equals("") ? "":userData.school + "\n") + userData.education;
        if ("".equals(schoolString)){
            schoolLayout.setVisibility(View.GONE);
        }else {
            schoolLayout.setVisibility(View.VISIBLE);
            school.setText(schoolString);
        }
        if ("".equals(userData.location)){
            hauntLayout.setVisibility(View.GONE);
        }else {
            hauntLayout.setVisibility(View.VISIBLE);
            haunt.setText(userData.location);
        }
        if ("".equals(userData.skill)){
            skillLayout.setVisibility(View.GONE);
        }else {
            skillLayout.setVisibility(View.VISIBLE);
            skill.setText(userData.skill);
        }
        regTime.setText(userData.create_date);

        // Removing old thumbnails first keeps them from piling up when the page is rebuilt on
        // resume.
        int newPhotoNum = userData.newPhotoList.size();
        photoLayout.removeAllViews();
        if (newPhotoNum > 0){
            photoIndicator.setVisibility(View.VISIBLE);
            // The bound is min(newPhotoNum, 1), so at most one thumbnail is shown; with 5 photos,
            // the row holds one image and the label "5个动态" (5 posts).
            for (int i = 0; i < ((newPhotoNum > 1)? 1 : newPhotoNum); i++){
                ImageView photo = new ImageView(getActivity());
                photo.setLayoutParams(photoParam);
                // This runs after setLayoutParams, but it changes the same shared object, so the
                // margins still take effect.
                photoParam.setMargins(4, 4, 4, 4);
                UilUtils.UilDownloadRawImage(photo, userData.newPhotoList.get(i));
                photoLayout.addView(photo);
            }
            TextView photoNumTextView = new TextView(getActivity());
            photoNumTextView.setText((newPhotoNum + "个动态"));
            photoNumTextView.setPadding(6, 0, 0, 0);
            photoLayout.addView(photoNumTextView);

            photoIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Dynamics.class);
                    // Dynamics receives a photo-list request address built from this user's idx as
                    // its "url" extra.
                    intent.putExtra("url", "http://px.example/api/photo_list?uid=" + userData.idx);
                    startActivity(intent);
                }
            });
        }else {
            photoIndicator.setVisibility(View.GONE);
        }

        // Both helpers read userData and rebuild their containers from empty.
        setMovieAndBook();
        setCommunity();
        toChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only when the profile has a non-empty paixinID, which is passed as
                // the chat's userId together with the display name.
                if (userData.paixinID.length() > 0) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("userId", userData.paixinID);
                    intent.putExtra("userNick", userData.name);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Lays out the movie and book tags in rows, starting a new horizontal row whenever the next
     * tag would push the row past half of containerWidth.
     */
    private void setMovieAndBook(){
        LinearLayout hContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every tag shares these params, so each one gets the same margins.
        textParams.setMargins(8, 4, 8, 4);

        hContainer.setOrientation(LinearLayout.HORIZONTAL);
        hContainer.setLayoutParams(hParams);
        float textLength;
        // widthSum is the measured text width already placed in the current row; it is reset for
        // each new row and again before the book list.
        int widthSum = 0;
        // With no movies, the whole section is hidden, and its old container contents are left as
        // they are.
        if (userData._movie.size() == 0){
            movieLayout.setVisibility(View.GONE);
        }else {
            movieLayout.setVisibility(View.VISIBLE);
            movieContainer.removeAllViews();
            movieContainer.addView(hContainer);
            for (int i = 0; i < userData._movie.size(); i++){
                View inflatView = LayoutInflater.from(getActivity()).inflate(R.layout.text_movie, null);
                inflatView.setLayoutParams(textParams);
                TextView movie = (TextView) inflatView.findViewById(R.id.movie);
                movie.setText(userData._movie.get(i));
                textLength = Extras.getTextViewLength(movie, userData._movie.get(i));
                // Start a new row when the current one would overflow
                if (textLength > containerWidth / 2 || widthSum + textLength > containerWidth / 2){
                    // Example with containerWidth 668 (limit 334): widths 120, 150 and 100 give
                    // running sums of 120 and 270, and 100 would make 370, so the third tag starts
                    // a new row with widthSum reset to 0.
                    widthSum = 0;
                    hContainer = new LinearLayout(getActivity());
                    hContainer.setOrientation(LinearLayout.HORIZONTAL);
                    hContainer.setLayoutParams(hParams);
                    movieContainer.addView(hContainer);
                }
                hContainer.addView(inflatView);
                widthSum += textLength;
            }
        }
        if (userData._book.size() == 0){
            bookLayout.setVisibility(View.GONE);
        }else {
            bookLayout.setVisibility(View.VISIBLE);
            bookConatiner.removeAllViews();
            // The book list uses its own first row, attached to the book container, and follows
            // the same row-break rule as the movies.
            LinearLayout hContainer1 = new LinearLayout(getActivity());
            hContainer1.setOrientation(LinearLayout.HORIZONTAL);
            hContainer1.setLayoutParams(hParams);
            bookConatiner.addView(hContainer1);
            widthSum = 0;
            for (int i = 0; i < userData._book.size(); i++){
                View inflatView = LayoutInflater.from(getActivity()).inflate(R.layout.text_book, null);
                inflatView.setLayoutParams(textParams);
                TextView movie = (TextView) inflatView.findViewById(R.id.book);
                movie.setText(userData._book.get(i));
                textLength = Extras.getTextViewLength(movie, userData._book.get(i));
                if (textLength > containerWidth / 2 || widthSum + textLength > containerWidth / 2){
                    widthSum = 0;
                    hContainer1 = new LinearLayout(getActivity());
                    hContainer1.setOrientation(LinearLayout.HORIZONTAL);
                    hContainer1.setLayoutParams(hParams);
                    bookConatiner.addView(hContainer1);
                }
                hContainer1.addView(inflatView);
                widthSum += textLength;
            }
        }
    }

    /**
     * Shows a count of the user's communities and a preview of at most two, each of which opens
     * that community's detail page.
     */
    private void setCommunity(){
        if (userData._mygroups.size() == 0){
            communityLayout.setVisibility(View.GONE);
        }else {
            communityLayout.setVisibility(View.VISIBLE);
            communityNum.setText((userData._mygroups.size() + "个社群"));
            communityGoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full list is handed over through the application object rather than the
                    // Intent; CommunityBriefList is started right after it is stored.
                    app.communityList = userData._mygroups;
                    Intent intent = new Intent(getActivity(), CommunityBriefList.class);
                    startActivity(intent);
                }
            });

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // showNum is min(size, 2); for example, 5 communities give 2 previews, and the label
            // still reads "5个社群".
            int showNum = (userData._mygroups.size() < 2) ? userData._mygroups.size() : 2;
            communityContainer.removeAllViews();
            for (int i = 0; i < showNum; i++){
                View inflatView = layoutInflater.inflate(R.layout.community_brief_item, null);
                ImageView logo = (ImageView)inflatView.findViewById(R.id.logo);
                TextView name = (TextView)inflatView.findViewById(R.id.name);
                LinearLayout layout = (LinearLayout)inflatView.findViewById(R.id.layout);
                UilUtils.UilDownloadRawImage(logo, Extras.getFullWebUrl(userData._mygroups.get(i).logo));
                name.setText(userData._mygroups.get(i).name);

                // The anonymous listener needs an effectively final copy of the loop index to find
                // its community when clicked.
                final int finalI = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),CommunityDetail.class);
                        intent.putExtra("needLoad", "true");
                        intent.putExtra("gid", userData._mygroups.get(finalI).idx);
                        startActivity(intent);
                    }
                });
                communityContainer.addView(inflatView);
            }
        }
    }

    /**
     * Builds one pager page per avatar in userData.avatarList; an empty list gives a pager with no
     * pages.
     */
    private List<View> getPagers() {
        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < userData.avatarList.size(); i++){
            viewList.add(new AvatarView(getActivity(), userData.avatarList.get(i)).getView());
        }
        return viewList;
    }

    /**
     * Updates only the local button and flag after the server confirms; following makes the button
     * unclickable with "已关注", and unfollowing restores "关注" and clickability.
     */
    private void changeAttentionStatus(){
        if (isAttentioned){
            addFriendLayout.setClickable(true);
            addFriendText.setText("关注");
            isAttentioned = false;
        }else {
            addFriendLayout.setClickable(false);
            addFriendText.setText("已关注");
            isAttentioned = true;
        }
    }

    /**
     * One request to the attention endpoint with the user's idx serves both follow and unfollow;
     * the local state flips only when ret is 1, and the server's message is then shown.
     */
    private void doAttention(){
        RequestManager.getInstance().get("http://px.example/api/user_attention?id=" + userData.idx, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                NetUtils.updateTokenFromResponse(response);
                if (1 == NetUtils.getRetFromResponse(response)){
                    Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
                    changeAttentionStatus();
                }
            }

            // Errors and any ret other than 1 leave the button and isAttentioned as they were.
            @Override
            public void onError(String errorMsg, String url, int actionId) {

            }
        }, 1);
    }

    /**
     * Opens the Report screen with the user's idx as "id" and the type extra passed as the string
     * "1".
     */
    private void report(){
        Intent intent = new Intent(getActivity(), Report.class);
        intent.putExtra("id", userData.idx);
        intent.putExtra("type", String.valueOf(1));
        startActivity(intent);
    }

    /**
     * Returns the activity itself, so the anonymous listeners above can get a Context without
     * writing PersonalPage.this.
     */
    private Context getActivity(){
        return this;
    }

    @Override
    public void run() {

    }
}
