/*
 * Holds one post or comment image's sizes and paths, and can turn its relative paths into absolute
 * ones.
 */
package com.fennonia.paixin.model_data;

/**
 * 社区帖子和帖子评论附件图 数据结构
 */

public class AttachImage extends Attachment {

	// 尺寸宽
	public int width;
	// 尺寸高
	public int height;
	// 源图路径
	public String source;
	// 缩略图路径
	public String thumb;
	// 缩略图尺寸宽
	public int twidth;
	// 缩略图尺寸高
	public int theight;
	// lightbox展示图
	public String li;

	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		// Null paths and paths starting with "http" stay as they are, so a second call changes
		// nothing, while "a/b.jpg" gains the image host.
		if (source != null && !source.startsWith("http")) {
			source = "http://img.photoshare.example/" + source;
		}
		if (thumb != null && !thumb.startsWith("http")) {
			thumb = "http://img.photoshare.example/" + thumb;
		}
		if (li != null && !li.startsWith("http")) {
			li = "http://img.photoshare.example/" + li;
		}
	}

}
