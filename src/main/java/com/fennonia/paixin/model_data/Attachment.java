package com.fennonia.paixin.model_data;

/**
 * 社区帖子和帖子评论附件 数据结构
 */

public class Attachment {

	// 附件类型
	public String type;

}
