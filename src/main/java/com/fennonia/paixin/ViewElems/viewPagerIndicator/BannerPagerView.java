/*
 * Wraps banner_pager_layout in a LinearLayout that fills its parent, sets the given adapter on the
 * BannerViewPager and then binds the CirclePageIndicator to it. Unlike the avatar pager, its size
 * comes from the parent rather than the screen width.
 */
package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fennonia.paixin.Adapter.BannerPagerAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ViewElems.BannerViewPager;

public class BannerPagerView extends LinearLayout {
    public BannerViewPager pager;
    public CirclePageIndicator circleIndicator;

    public BannerPagerView(Context context, BannerPagerAdapter adapter) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.banner_pager_layout, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, param);
        // Lookups run after addView, since findViewById on this layout searches only its attached
        // children.
        pager = (BannerViewPager) findViewById(R.id.pager_layout_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.pager_layout_indicator);
        pager.setAdapter(adapter);
        circleIndicator.setViewPager(pager);
    }
}
