package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.support.v4.view.ViewPager;

/**
 * 作为{@link ViewPager.OnPageChangeListener}的ViewPager页面指示器接口。
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定指示器ViewPager。
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * 绑定指示器ViewPager并设置初始位置。
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 通知指示器数据已变化。
     */
    public void notifyDataSetChanged();

    /**
     * 设置页面切换监听。
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 设置当前页。
     *
     * @param item
     */
    public void setCurrentItem(int item);

}
