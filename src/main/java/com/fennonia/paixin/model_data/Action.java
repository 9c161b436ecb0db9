package com.fennonia.paixin.model_data;

/***
 * 多选图片intent的Action
 *
 */
public class Action {
	// 多选图片Action
	public final static String ACTION_MULTIPLE_PICK="Paixin.ACTION_MULTIPLE_PICK";
	// 单选图片Action
	public final static String ACTION_PICK="Paixin.ACTION_PICK";
}
