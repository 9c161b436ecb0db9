package com.fennonia.paixin.ViewElems;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of one face or sticker pack (face_pager_layout), nested in the panel's pager of packs:
 * a swipe turns its own pages and, at its first or last page, goes on to the next pack.
 */
public class FaceChildViewPager extends ViewPager {

    public FaceChildViewPager(Context context) {
        super(context);
    }

    public FaceChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
