/*
 * Keeps one channel as five plain strings filled through setters; idx, title, intro and logoUrl
 * also have getters, while coverUrl is only written here.
 */
package com.fennonia.paixin.model_data;

/**
 * A discover channel, as ToEntityUtils.getDiscoverDatas reads it and DiscoverItemViewModel shows it.
 */
public class DiscoverItemDataModel {
	/**
	 * The id stays a string as read; nothing here parses or checks it.
	 */
	private String idx;
	private String title;
	private String intro;
	private String logoUrl;
	private String coverUrl;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * Only coverUrl lacks a getter in this class.
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
