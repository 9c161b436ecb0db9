/*
 * Holds one image in the multi-pick gallery: its paths, list position, bound view and selection
 * flag.
 */
package com.fennonia.paixin.model_data;

import android.view.View;

/**
 * 分类读取到的多选图片信息的对象
 * 
 */
public class MultiPickGalleryItemData {

	public View	view;
	
	public String sdcardPath;
	
	public boolean isSeleted=false;
	
	public String thumbPath;
	
	public int position;
}
