/*
 * Bottom tab bar fragment that pairs a TabHost with a paging view so that tapping a tab and
 * swiping a page stay in step. newInstance puts the titles in the arguments and keeps the sub
 * fragments in a field. initView then builds one tab per title through TabsAdapter, records each
 * inflated tab view in tabViews, adds an indicator line under the tabs and registers itself as
 * listener on both views. A swipe reaches onPageSelected, which moves the TabHost, notifies the
 * sub fragments and recolours the tabs; a tap reaches onTabChanged, which recolours and scrolls
 * the pager, and onPageScrolled slides the line by padding its parent.
 */
package com.fennonia.paixin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBottomFragment extends BaseFragment implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static final String TAG = TabBottomFragment.class.getSimpleName();


    public static final String TAB_TITLE = "tab_title";
    public static final String SUB_FRAGMENTS = "sub_fragments";

    public TabHost mTabHost;
    public MViewPager mViewPager;

    /**
     * Tab indicator views in the order getTextView inflated them, so index i is tab i;
     * setCurrentTabView reads them by that index.
     */
    public List<View> tabViews = new ArrayList<>();

    protected String[] tabTitle;
    protected BaseFragment[] mSubFragments;

    protected int[] iconIds;

    public Bundle[] bundles;


    /**
     * Titles travel in the arguments bundle, while the sub fragments are only held in
     * mSubFragments; setTab pairs the two arrays by index.
     */
    public static TabBottomFragment newInstance(String[] tabTitle, BaseFragment[] mSubFragments) {
        TabBottomFragment f = new TabBottomFragment();
        f.setmSubFragments(mSubFragments);
        // Supply the tab titles as an argument.
        Bundle args = new Bundle();
        args.putStringArray(TAB_TITLE,
                tabTitle);
        f.setArguments(args);
        return f;
    }


    public TabsAdapter mTabsAdapter;


    protected int mLineWidth;
    protected int mLineHeight;
    protected View mChildLineView;
    protected LinearLayout mParentLineLayout;
    protected int mSkewingWidth;
    protected int mTabNum;

    protected int mScreenWidth;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.pager_fragment_tab_bottom, null);
        return v;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        // The views are looked up in the activity's hierarchy rather than in the view returned by
        // onCreateView, so the layout holding them must already be attached to the activity.
        mTabHost = (TabHost) getActivity().findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (MViewPager) getActivity().findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(getActivity(), mTabHost);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getStringArray(TAB_TITLE);
        }
        // setTab has to run before setTabLine and before the listeners are set, because it fills
        // tabViews and the adapter that the later steps depend on.
        setTab(tabTitle, mSubFragments);
        setTabLine(R.id.line_layout, tabTitle.length);

        mTabHost.setOnTabChangedListener(this);


        // Keeps up to five pages on each side of the current one alive, so with six tabs or fewer
        // every sub fragment stays alive while switching.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mTabsAdapter);
        mViewPager.setOnPageChangeListener(this);
    }
    protected void setTab(String[] titles, Fragment[] subFragments) {
        LogUtil.i("set tab:" + titles.length);
        // subFragments is indexed with each title's position, so it needs at least as many entries
        // as there are titles.
        if (StringUtil.areNotEmpty(titles) && null != subFragments) {
            for (int i = 0; i < titles.length; i++) {
                mTabsAdapter.addTab(mTabHost.newTabSpec(titles[i]).setIndicator(getTextView(titles[i])),
                        subFragments[i], null);
            }
            // Highlights the first tab only after every tab view exists; calling it earlier would
            // index past the end of tabViews.
            setCurrentTabView(0);
        }

    }

    /**
     * 设置底部Tab选中切换
     * @param position
     */
    private void setCurrentTabView(int position) {
        //设置非当前选中的tab背景色为默认色
        int tabCount = getArguments().getStringArray(TAB_TITLE).length;
        // The count comes from the argument titles rather than from tabViews, so it relies on
        // getTextView having added exactly one view per title.
        for (int i = 0; i < tabCount; i++) {
            View currentTabView = tabViews.get(i);

            // Only the selected tab gets the selected background and orange title; every other tab
            // is reset, so no earlier highlight survives a switch.
            if (i == position) {
                currentTabView.findViewById(R.id.layout).setBackgroundColor(getActivity().getResources().getColor(R.color.tab_line_bg_color_bottom_selected));
                ((TextView)currentTabView.findViewById(R.id.tab_title)).setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            } else {
                currentTabView.findViewById(R.id.layout).setBackgroundColor(getActivity().getResources().getColor(R.color.tab_line_bg_color_bottom));
                ((TextView)currentTabView.findViewById(R.id.tab_title)).setTextColor(getActivity().getResources().getColor(R.color.text_color_light_black));

            }
        }



    }

    protected void setTabLine(int lineLayoutId, int tabNum) {
        mTabNum = tabNum;
        mParentLineLayout = (LinearLayout) getActivity().findViewById(lineLayoutId);
        mChildLineView = new View(getActivity());
        mScreenWidth = ImageUtils.getDisplayMetrics(getActivity())[0];

        mLineHeight = 0;
        // With a 1080 px screen and 3 tabs the line is 360 px wide; since that equals the tab
        // width, mSkewingWidth below works out to (360 - 360) / 2 = 0 and the line starts flush
        // with its tab.
        mLineWidth = mScreenWidth / mTabNum;
        mSkewingWidth = (mScreenWidth / mTabNum - mLineWidth) / 2;

        mChildLineView.setLayoutParams(new ViewGroup.LayoutParams(mLineWidth,
                mLineHeight));
        mChildLineView
                .setBackgroundColor(getResources().getColor(R.color.tab_line_color));
        mParentLineLayout.addView(mChildLineView);
        // 设置padding属性
        mParentLineLayout.setPadding(mSkewingWidth, 0, 0, 0);
    }

    /**
     * get subFragments
     *
     * @return BaseFragment[]
     */
    public BaseFragment[] getmSubFragments() {
        return mSubFragments;
    }

    /**
     * set subFragments
     *
     * @param mSubFragments BaseFragment[]
     */
    public void setmSubFragments(BaseFragment[] mSubFragments) {
        this.mSubFragments = mSubFragments;
    }

    /**
     * 修改某页的数据
     *
     * @param position 页数
     */
    public void setUpdate(int position) {

        // Calls onTabSelected() on the page at position and onTabUnselected() on every other page. A
        // position outside the array calls onTabUnselected() on all of them.
        if (mSubFragments != null) {
            for (int i = 0; i < mSubFragments.length; i++) {
                if (i == position)
                    mSubFragments[i].onTabSelected();
                else
                    mSubFragments[i].onTabUnselected();
            }
        }




    }

    protected View getTextView(String title) {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab_line_view_bottom, null);
        TextView titleTv = (TextView) v.findViewById(R.id.tab_title);

        titleTv.setText(title);
        // Each call appends, so the order of setTab's loop fixes the indexes setCurrentTabView
        // uses, and any extra call would add a view beyond the titles.
        tabViews.add(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int positionOffsetPixels) {

        // With a 1080 px screen, 3 tabs, position 1 and 540 px scrolled toward the next page, the
        // padding is 0 + 1080 * 1 / 3 + 540 / 3 = 360 + 180 = 540, so the line moves one tab width
        // per full page; multiplying before dividing keeps the integer result exact for whole
        // tabs.
        mParentLineLayout.setPadding(mSkewingWidth + mScreenWidth * position
                / mTabNum + positionOffsetPixels / mTabNum, 0, 0, 0);
    }
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking focus on the tab widget while the TabHost changes tab keeps the indicators from
        // taking focus; the saved value is restored at the end.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mViewPager.setOnInterceptTouchEventFlag(false);
        // When the tab actually changes, TabHost calls onTabChanged, which asks the pager for the
        // page it already shows, so the two listeners do not keep calling each other.
        mTabHost.setCurrentTab(position);
        setUpdate(position);
        // Recolours here as well, because onTabChanged is not reached when the tab was already
        // current.
        onChanged(position);
        widget.setDescendantFocusability(oldFocusability);

        Log.e("onPageSelected", String.valueOf(position));

    }
    @Override
    public void onTabChanged(String tabId) {
        // tabId is the tab's title, so the index is read from the TabHost instead.
        int position = mTabHost.getCurrentTab();
        onChanged(position);
        // The smooth scroll leads to onPageSelected, which then notifies the sub fragments through
        // setUpdate.
        mViewPager.setCurrentItem(position, true);
    }

    private void onChanged(int position) {
        setCurrentTabView(position);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNetworkInvalidViewClick() {

    }

    @Override
    protected void onErrorResultViewClick() {

    }

}
