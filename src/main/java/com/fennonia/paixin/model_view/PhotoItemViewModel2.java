package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one photo list item. position records which list entry the holder shows.
 */
public class PhotoItemViewModel2 {
	public LinearLayout layout; // PhotoItem
	public int position;
	public ImageView avatar; // 头像
	public TextView username; // 呢称
	public TextView time; // 时间
	public LinearLayout photoContainer; // 图片显示
	/**
	 * Fixed at six slots, so one item holds at most six photo views. Slots stay null until
	 * assigned.
	 */
	public ImageView[] photos = new ImageView[6];
	public TextView content; // 博文内容
	public TextView contentMore; // 全文
	public LinearLayout genderAndAgeLayout; // 性别和年龄容器
	public ImageView gender; // 性别
	public TextView age; // 年龄
	public TextView distance; // 距离

	public TextView likerNum; // 点赞人数
	public LinearLayout likeOrNot; // 好赞按钮
	public ImageView likeOrNotLogo; // 好赞图标
	public TextView likeText; // 好赞文字

	public LinearLayout commentBtn; // 评论按钮
	public TextView commentNum; // 评论人数

	public ImageView moreBtn;
	public LinearLayout commentLayout; // 评论显示
	public LinearLayout commentContentLayout; // 评论容器
}
