/*
 * Builds a square pager block whose side equals GlobalVariables.screenWidth, inflating
 * avatar_pager_layout and joining its BannerViewPager to a CirclePageIndicator so the dots follow
 * the pages. The adapter can come through the constructor or later through setAdapter. Both paths
 * put the adapter on the pager first and then bind the indicator.
 */
package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fennonia.paixin.Adapter.AvatarPagerAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.ViewElems.BannerViewPager;

public class AvatarPagerView extends LinearLayout {
    public BannerViewPager pager;
    public CirclePageIndicator circleIndicator;

    public AvatarPagerView(Context context, AvatarPagerAdapter adapter) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.avatar_pager_layout, null);
        // Width and height both use the screen width, so on a 1080-pixel-wide screen the block is
        // 1080 by 1080; the same params are applied to this layout and to the inflated child.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(GlobalVariables.screenWidth, GlobalVariables.screenWidth);
        setLayoutParams(param);
        addView(view, param);
        // Lookups go through this layout and run after addView, because before that the inflated
        // view is not yet a child and findViewById would return null.
        pager = (BannerViewPager) findViewById(R.id.pager_layout_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.pager_layout_indicator);
        pager.setAdapter(adapter);
        circleIndicator.setViewPager(pager);
    }


    /**
     * Leaves the pager without an adapter and the indicator unbound until setAdapter is called.
     */
    public AvatarPagerView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.avatar_pager_layout, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(GlobalVariables.screenWidth, GlobalVariables.screenWidth);
        setLayoutParams(param);
        addView(view, param);
        pager = (BannerViewPager) findViewById(R.id.pager_layout_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.pager_layout_indicator);
    }

    /**
     * Works after either constructor; after the adapter constructor it replaces the adapter and
     * binds the indicator again.
     */
    public void setAdapter(AvatarPagerAdapter adapter) {
        pager.setAdapter(adapter);
        circleIndicator.setViewPager(pager);
    }


}
