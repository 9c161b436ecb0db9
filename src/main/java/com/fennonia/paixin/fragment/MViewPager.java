package com.fennonia.paixin.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off: with the flag false it neither intercepts touches
 * nor pages on them, so the page's own views get every touch; setCurrentItem still works.
 */
public class MViewPager extends ViewPager {
	private boolean interceptTouchEventFlag = true;

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchEventFlag(boolean flag) {
		interceptTouchEventFlag = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouchEventFlag && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return interceptTouchEventFlag && super.onTouchEvent(ev);
	}
}
