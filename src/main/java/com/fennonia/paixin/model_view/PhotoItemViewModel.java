/*
 * Holds the widgets of one photo post: author line with follow button, location, images, text with
 * a full-text toggle, tag, likers, comments and a comment input.
 */
package com.fennonia.paixin.model_view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PhotoItemViewModel {
	public ImageView avatar; // 头像
	public Button btn; // 关注
	public TextView username; // 呢称
	public TextView time; // 时间
	public LinearLayout locationLayout; // 位置容器
	public TextView location; // 位置
	public LinearLayout photoContainer; // 图片显示
	/**
	 * Room for six image views. Slots stay null until the binder assigns them.
	 */
	public ImageView[] photos = new ImageView[6];
	public LinearLayout contentLayout;
	public TextView content; // 博文内容
	public TextView contentMore; // 全文

	public LinearLayout tagLayout;
	public TextView tag; // 标签
	public LinearLayout likerLayout;
	public LinearLayout likerAvatarLayout; // 好友容器
	public TextView likerNum; // 点赞人数
	public ImageView likeOrNot; // 好赞

	public LinearLayout commentLayout;
	public ImageView commentBtn; // 评论按钮
	public TextView commentNum; // 评论人数

	public LinearLayout commentContentLayout; // 评论容器

	public EditText commentEditText; // 评论编辑框

	public ScrollView scrollView;

}
