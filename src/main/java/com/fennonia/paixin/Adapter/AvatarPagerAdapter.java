package com.fennonia.paixin.Adapter;

import android.view.View;

import java.util.List;

/**
 * The avatar pages of a personal page; the pages work as BannerPagerAdapter's.
 */
public class AvatarPagerAdapter extends BannerPagerAdapter {

	public AvatarPagerAdapter(List<View> views) {
		super(views);
	}
}
