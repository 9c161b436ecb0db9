package com.fennonia.paixin.Adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the face panels, one view each: the grids of a face or sticker pack, or the pack pagers
 * themselves in the outer pager; the pages work as BannerPagerAdapter's.
 */
public class ExpressionPagerAdapter extends BannerPagerAdapter {

	public ExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}
