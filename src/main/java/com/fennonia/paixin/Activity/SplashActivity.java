/*
 * Launch screen. It checks a "first_run" flag in the "paxin_sys" preferences and either forwards
 * straight to Welcome or shows a four-page guide. On the first run isNotFirst is called at once,
 * so the guide is not chosen again even if the user leaves it early. GuidePageAdapter feeds the
 * guide's ViewPager from the views list, and one dot per page is kept in imageViews.
 * GuidePageChangeListener moves the focused dot, runs the selected page's entry animation and sets
 * initFinish on the last page. The join button on that page opens Welcome only once initFinish is
 * set, otherwise it shows a wait toast.
 */
package com.fennonia.paixin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.SharedPerferenceUtil;

import java.util.ArrayList;

public class SplashActivity extends Activity implements View.OnClickListener{
    private ViewPager viewPager;
    private ArrayList<View> views;
    private View view;
    /**
     * 底部小点
     */
    private ImageView[] dots;
    /**
     * One dot per guide page, sized to views and filled in initDots; the index matches the page
     * position.
     */
    private ImageView[] imageViews;
    /**
     * 记录当前选中位置
     */
    private int currentIndex;
    private static final int MSG_INIT_FINISH = 100;
    /**
     * Stays false until the last page is selected or the handler gets a message; it gates the join
     * button.
     */
    private boolean initFinish=false;
    private TextView welcomeBtn;//引导页最后一页登录按钮

    /**
     * Decided once in onCreate; it chooses between the guide and forwarding straight on.
     */
    private int from_type;
    private static final int TYPE_MORMAL_RUN=1 , TYPE_FIRST_RUN=2;
    /**
     * Each setAnim method scans this array for its own page index; since each index appears once,
     * each animation body runs at most once per call.
     */
    private int[] positions= new int[] { 0, 1, 2, 3 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept; it is built only for its construction before the static calls
        // below.
        new SharedPerferenceUtil(getApplicationContext() , "paxin_sys");
        // On the first launch the flag is flipped right away, before the guide is even shown.
        if (SharedPerferenceUtil.isFirst(this, "first_run")) {
            from_type = TYPE_FIRST_RUN;
            SharedPerferenceUtil.isNotFirst(this, "first_run");
        } else {
            from_type = TYPE_MORMAL_RUN;
        }

        if (from_type == TYPE_MORMAL_RUN) {
            // On a normal run no layout is set; the screen forwards to Welcome and finishes at
            // once.
            goToMainActivity();
        }else {
            setContentView(R.layout.activity_user_guide);
            LayoutInflater mLi = LayoutInflater.from(this);
            View view1 = mLi.inflate(R.layout.guide_first, null);
            View view2 = mLi.inflate(R.layout.guide_second, null);
            View view3 = mLi.inflate(R.layout.guide_three, null);
            View view4 = mLi.inflate(R.layout.guide_four, null);
            // The join button lives only in the fourth page's layout; the null check leaves the
            // guide without a handler if the view is missing.
            welcomeBtn=(TextView) view4.findViewById(R.id.btn_join);
            if(welcomeBtn!=null){
                welcomeBtn.setOnClickListener(this);
            }
            //将要分页显示的View装入数组中
            views = new ArrayList<View>();
            views.add(view1);
            views.add(view2);
            views.add(view3);
            views.add(view4);

            //小圆点图片
            imageViews = new ImageView[views.size()];

            //添加ViewPager
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            //PagerAdapter
            viewPager.setAdapter(new GuidePageAdapter());
            //pager监听
            viewPager.setOnPageChangeListener(new GuidePageChangeListener());
            //初始化底部小点
            initDots();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * 初始化底部小点
     */
    private void initDots(){

        // Adds one 20x20 px dot with an 8 px right margin per page to the "ll" container, all
        // sharing one params object. Dot 0 starts focused to match the first page shown.
        ViewGroup group = (ViewGroup)findViewById(R.id.ll);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(0, 0, 8 , 0);
        for(int i=0; i<views.size(); i++){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;

            if(i==0){
                //默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.dot_focused);
            }else{
                imageViews[i].setBackgroundResource(R.drawable.dot_normal);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * 此类用于ViewPager的滑动监听
     */
    class GuidePageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener{

        /**
         * 当前页面被滑动时调用
         *
         * @param arg0
         *            当前页面的位置
         * @param arg1
         *            当前页面偏移的百分比
         * @param arg2
         *            当前页面滑动的像素数
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


        /**
         * 当新的页面被选中调用
         * @param position
         * 新页面的位置
         */
        @Override
        public void onPageSelected(int position) {
            // Each pass marks the selected dot focused again and resets any other dot to normal,
            // so afterwards only one dot is focused. For example, selecting page 2 of 4 leaves
            // dots 0, 1 and 3 normal and dot 2 focused.
            for(int i = 0; i < imageViews.length; i ++){
                imageViews[position].setBackgroundResource(R.drawable.dot_focused);
                if(position != i){
                    imageViews[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }

            // Must be set before the setAnim calls, because they look up their child views on this
            // page.
            view = views.get(position);
            switch (position) {
                case 0:
                    setAnimFirst();
                    break;
                case 1:
                    setAnimSecond();
                    break;
                case 2:
                    setAnimThree();
                    break;
                case 3:
                    setAnimFor();
                    // Reaching the last page once enables the join button, and it stays enabled if
                    // the user swipes back.
                    initFinish=true;
                    break;
                default:
                    break;
            }
        }

        /**
         * 页面滑动状态改变时调用
         *
         * @param arg0 新的滑动状态
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 填充ViewPager的数据适配器
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the views list, which is four in the guide.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key, so an identity comparison
            // is enough.
            return view ==object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the page from the pager but keeps it in views, so the same instance is added
         * back when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }


        /**
         * 将指定位置的页面添加到ViewPager中
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The returned View is the key that isViewFromObject later compares.
            return views.get(position);
        }



        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // No adapter state is saved across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    @Override
    public void onClick(View v) {
        // Only the join button is handled. In the first-run case it opens Welcome once initFinish
        // is set; otherwise it shows a short wait toast.
        if(v == welcomeBtn){
            switch(from_type){
                case TYPE_FIRST_RUN:
                    if(from_type == TYPE_FIRST_RUN){
                        if(initFinish) {
                            goToMainActivity();
                        }else
                            showShortToast("正在初始化数据，请稍等...");
                    }else{
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * On any message it sets initFinish and, on a normal run, goes to Welcome; the message type is
     * not checked.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            initFinish=true;
            if(from_type == TYPE_MORMAL_RUN){
                goToMainActivity();
            }
        }
    };

    /**
     * 跳转到首页
     */
    private void goToMainActivity() {
        // Finishing removes this screen from the back stack, so back from Welcome does not return
        // to the splash or the guide.
        startActivity(new Intent(this , Welcome.class));
        finish();
    }

    /**
     * 得到版本信息字符串
     */
    private String getVersion() {
        // Stays empty if the package lookup throws; the exception is only printed.
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取手机信息
     */
    private String getPhoneInfo(){
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
        // Fills dm from the default display before its text is used below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Builds one string of labelled fields for display metrics, product, CPU ABI, model, SDK
        // and release, each ending with '#'.
        StringBuilder sb = new StringBuilder();

        String Display = "Display: "+dm.toString()+"#";
        String Product = "Product: " + android.os.Build.PRODUCT+"#" ;
        String CPU_ABI = "CPU_ABI: " +android.os.Build.CPU_ABI+"#" ;
        String MODEL = "MODEL: " +android.os.Build.MODEL+"#" ;
        String SDK = "SDK: " +android.os.Build.VERSION.SDK+"#" ;
        String RELEASE = "VERSION.RELEASE: " +android.os.Build.VERSION.RELEASE+"#" ;

        sb.append(Display);
        sb.append(Product);
        sb.append(CPU_ABI);
        sb.append(MODEL);
        sb.append(SDK);
        sb.append(RELEASE);

        return sb.toString();
    }

    /**
     * The first page has no entry animation.
     */
    private void setAnimFirst() { }

    /**
     * Finds index 1 in positions, then makes the two containers of the current page visible and
     * starts the push-right-in and push-left-in animations. It relies on view having been set to
     * page 2's layout.
     */
    private void setAnimSecond() {
        for (int p = 0; p < positions.length; p++) {
            if (positions[p] != 1) {
                continue;
            }
            LinearLayout lin_push_right_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_right_in);
            lin_push_right_in.setVisibility(View.VISIBLE);
            Animation testAnim = AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in);
            lin_push_right_in.startAnimation(testAnim);

            LinearLayout lin_push_left_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_left_in);
            lin_push_left_in.setVisibility(View.VISIBLE);
            Animation testAnim1 = AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in);
            lin_push_left_in.startAnimation(testAnim1);
            break;
        }
    }

    /**
     * Finds index 2, then shows the three icons of the current page and starts a separate
     * slide-in-from-bottom animation for each.
     */
    private void setAnimThree() {
        for (int p = 0; p < positions.length; p++) {
            if (positions[p] != 2) {
                continue;
            }
            ImageView image = (ImageView) view.findViewById(R.id.icon1);
            image.setVisibility(View.VISIBLE);
            Animation testAnim = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_in_bottom);
            image.startAnimation(testAnim);
            ImageView image1 = (ImageView) view.findViewById(R.id.icon2);
            image1.setVisibility(View.VISIBLE);
            Animation testAnim1 = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_in_bottom1);
            image1.startAnimation(testAnim1);
            ImageView image2 = (ImageView) view.findViewById(R.id.icon3);
            image2.setVisibility(View.VISIBLE);
            Animation testAnim2 = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_in_bottom2);
            image2.startAnimation(testAnim2);
            break;
        }
    }

    /**
     * Finds index 3, then makes four containers visible and animates each in from its own
     * direction: left-top, right-top, right-bottom and center.
     */
    private void setAnimFor() {

        for (int p = 0; p < positions.length; p++) {
            if (positions[p] != 3) {
                continue;
            }
            LinearLayout lin_push_left_top_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_left_top_in);
            lin_push_left_top_in.setVisibility(View.VISIBLE);
            Animation testAnim = AnimationUtils.loadAnimation(this,
                    R.anim.push_left_top_in);
            lin_push_left_top_in.startAnimation(testAnim);

            LinearLayout lin_push_right_top_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_right_top_in);
            lin_push_right_top_in.setVisibility(View.VISIBLE);
            Animation testAnim1 = AnimationUtils.loadAnimation(this,
                    R.anim.push_right_top_in);
            lin_push_right_top_in.startAnimation(testAnim1);

            LinearLayout lin_push_right_bottom_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_right_bottom_in);
            lin_push_right_bottom_in.setVisibility(View.VISIBLE);
            Animation testAnim2 = AnimationUtils.loadAnimation(this,
                    R.anim.push_right_bottom_in);
            lin_push_right_bottom_in.startAnimation(testAnim2);

            LinearLayout lin_push_center_in = (LinearLayout) view
                    .findViewById(R.id.lin_push_center_in);
            lin_push_center_in.setVisibility(View.VISIBLE);
            Animation testAnim4 = AnimationUtils.loadAnimation(this,
                    R.anim.push_center_in);
            lin_push_center_in.startAnimation(testAnim4);

            break;
        }
    }
    /**
     * Short-duration toast helper, used for the wait message on the join button.
     */
    public void showShortToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}
