/*
 * Holds the path variants of one photo; addUrlPrefix makes relative paths absolute in place, so
 * the getters return absolute URLs only after it has run.
 */
package com.fennonia.paixin.model_data;

public class PhotoPath {


	public String source;
	public String sumb;
	public String thumb;
	public String limb;// 这个是发布时候 小图 ， 显示的话会自适应屏幕宽度的
	public String li;

	public String getLi() {
		return li;
	}

	public String getSumb() {
		return sumb;
	}

	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		// Null and "http"-prefixed paths are skipped, so a repeat call changes nothing.
		if (source != null && !source.startsWith("http")) {
			source = "http://img.photoshare.example/" + source;
		}
		if (sumb != null && !sumb.startsWith("http")) {
			sumb = "http://img.photoshare.example/" + sumb;
		}
		if (limb != null && !limb.startsWith("http")) {
			limb = "http://img.photoshare.example/" + limb;
		}
		if (thumb != null && !thumb.startsWith("http")) {
			thumb = "http://img.photoshare.example/" + thumb;
		}
		if (li != null && !li.startsWith("http")) {
			li = "http://img.photoshare.example/" + li;
		}
	}
}
