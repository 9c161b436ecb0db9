/*
 * Top tab bar fragment that pairs a TabHost with a paging view, keeping the selected tab and the
 * visible page in step. newInstance puts the titles in the arguments and keeps the sub fragments
 * in a field. initView creates one tab per title through TabsAdapter, adds a coloured indicator
 * line under the tabs and registers itself as listener on both views. A swipe reaches
 * onPageSelected, which moves the TabHost and calls setUpdate on the sub fragments; a tap reaches
 * onTabChanged, which scrolls the pager. Selection is shown only by the line, which follows the
 * scroll through its parent's left padding.
 */
package com.fennonia.paixin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.StringUtil;

public class TabFragment extends BaseFragment implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static final String TAG = TabFragment.class.getSimpleName();


    public static final String TAB_TITLE = "tab_title";
    public static final String SUB_FRAGMENTS = "sub_fragments";

    public TabHost mTabHost;
    public MViewPager mViewPager;

    protected String[] tabTitle;
    protected BaseFragment[] mSubFragments;

    protected int[] iconIds;

    public Bundle[] bundles;


    /**
     * Titles go into the arguments bundle, while the sub fragments are only held in mSubFragments;
     * setTab pairs the two arrays by index.
     */
    public static TabFragment newInstance(String[] tabTitle, BaseFragment[] mSubFragments) {
        TabFragment f = new TabFragment();
        f.setmSubFragments(mSubFragments);
        // Supply the tab titles as an argument.
        Bundle args = new Bundle();
        args.putStringArray(TAB_TITLE,
                tabTitle);
        f.setArguments(args);
        return f;
    }


    public TabsAdapter mTabsAdapter;




    /**
     * 顶部view
     */
    protected int mLineWidth;
    protected int mLineHeight;
    protected View mChildLineView;
    protected LinearLayout mParentLineLayout;
    protected int mSkewingWidth;
    protected int mTabNum;

    protected int mScreenWidth;

    protected View mChildTabIcon;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.pager_fragment_2, null);
        return v;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        // The views are looked up in the activity's hierarchy rather than in the view from
        // onCreateView, so that layout must already be attached to the activity.
        mTabHost = (TabHost) getActivity().findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (MViewPager) getActivity().findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(getActivity(), mTabHost);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getStringArray(TAB_TITLE);
        }
        // setTab runs first so the adapter holds every page before setTabLine sizes the line from
        // the title count and the adapter is given to the pager.
        setTab(tabTitle, mSubFragments);
        setTabLine(R.id.line_layout, tabTitle.length);

        mTabHost.setOnTabChangedListener(this);


        // Keeps up to five pages on each side of the current one alive, so with six tabs or fewer
        // no sub fragment is released while switching.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mTabsAdapter);
        mViewPager.setOnPageChangeListener(this);
    }
    protected void setTab(String[] titles, Fragment[] subFragments) {
        LogUtil.i("set tab:" + titles.length);
        // subFragments is indexed by each title's position, so it needs at least as many entries
        // as there are titles.
        if (StringUtil.areNotEmpty(titles) && null != subFragments) {
            for (int i = 0; i < titles.length; i++) {
                mTabsAdapter.addTab(mTabHost.newTabSpec(titles[i]).setIndicator(getTextView(titles[i])),
                        subFragments[i], null);
            }
        }

    }

    protected void setTabLine(int lineLayoutId, int tabNum) {
        mTabNum = tabNum;
        mParentLineLayout = (LinearLayout) getActivity().findViewById(lineLayoutId);
        mChildLineView = new View(getActivity());
        mScreenWidth = ImageUtils.getDisplayMetrics(getActivity())[0];

        // The height comes from a dimension resource, while the width follows the screen width
        // divided by the tab count.
        mLineHeight = getResources().getDimensionPixelSize(R.dimen.tab_line_height);
        // With a 720 px screen and 4 tabs the line is 180 px wide; since that equals the tab
        // width, mSkewingWidth works out to (180 - 180) / 2 = 0.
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

        // onTabSelected() goes to the page at position and onTabUnselected() to all others. An
        // out-of-range position calls onTabUnselected() on every page.
        if (mSubFragments != null) {
            for (int i = 0; i < mSubFragments.length; i++) {
                if (i == position)
                    mSubFragments[i].onTabSelected();
                else
                    mSubFragments[i].onTabUnselected();
            }
        }




    }

    /**
     * Only the title is filled in and the view is not kept, so tab indicators look the same
     * whether selected or not.
     */
    protected View getTextView(String title) {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab_line_view, null);
        TextView titleTv = (TextView) v.findViewById(R.id.tab_title);
        ImageView view = (ImageView) v.findViewById(R.id.tab_icon);
        titleTv.setText(title);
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

        // With a 720 px screen, 4 tabs, position 2 and 360 px scrolled, the padding is 0 + 720 * 2
        // / 4 + 360 / 4 = 360 + 90 = 450, moving the line one tab width per full page.
        mParentLineLayout.setPadding(mSkewingWidth + mScreenWidth * position
                / mTabNum + positionOffsetPixels / mTabNum, 0, 0, 0);

    }
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus while the TabHost switches keeps the tab indicators from
        // taking focus; the saved setting is restored afterwards.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mViewPager.setOnInterceptTouchEventFlag(false);
        // When the tab actually changes, TabHost calls onTabChanged, which asks the pager for the
        // page it already shows, so the listeners do not call each other again.
        mTabHost.setCurrentTab(position);
        setUpdate(position);
        widget.setDescendantFocusability(oldFocusability);
    }
    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        // The smooth scroll leads to onPageSelected, which then notifies the sub fragments through
        // setUpdate.
        mViewPager.setCurrentItem(position, true);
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
