/*
 * Inflates face_pager_layout filling its parent, sets an ExpressionPagerAdapter on the
 * FaceChildViewPager and then binds the CirclePageIndicator so its dots track the pages.
 */
package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fennonia.paixin.Adapter.ExpressionPagerAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ViewElems.FaceChildViewPager;

public class ChildPagerView extends LinearLayout {
    public FaceChildViewPager facePager;
    public CirclePageIndicator circleIndicator;

    public ChildPagerView(Context context, ExpressionPagerAdapter adapter) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.face_pager_layout, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, param);
        // Lookups run after addView, because findViewById on this layout searches only attached
        // children.
        facePager = (FaceChildViewPager) findViewById(R.id.face_pager_layout_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.face_pager_layout_indicator);
        // The adapter is set before the indicator binds to the pager.
        facePager.setAdapter(adapter);
        circleIndicator.setViewPager(facePager);
    }
}
