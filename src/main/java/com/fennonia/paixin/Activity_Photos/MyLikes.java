package com.fennonia.paixin.Activity_Photos;

import com.fennonia.paixin.Util.GlobalVariables;

/**
 * The photos I liked (from Me).
 */
public class MyLikes extends Dynamics {

	@Override
	protected String getHeaderTitle() {
		return "我喜欢的";
	}

	@Override
	protected String getFrom() {
		return GlobalVariables.MYLIKES;
	}

	@Override
	protected String getUrl() {
		return "http://api.photos.example/api/photo_like_list";
	}
}
