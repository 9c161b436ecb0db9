package com.fennonia.paixin.Activity_Photos;

import com.fennonia.paixin.Util.GlobalVariables;

/**
 * The photos found by ToSearchPhoto: extras "searchContent", "url" (the search) and "response"
 * (its first page).
 */
public class ShowSearchedPhotos extends Dynamics {

	@Override
	protected String getHeaderTitle() {
		return getIntent().getStringExtra("searchContent");
	}

	@Override
	protected String getFrom() {
		return GlobalVariables.SHOWSEARCHEDPHOTOS;
	}
}
