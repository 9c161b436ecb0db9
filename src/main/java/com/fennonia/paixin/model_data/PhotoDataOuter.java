/*
 * Wraps a photo response: poster fields plus a list of PhotoDataInner, of which PhotoDataUniversal
 * reads only the first element.
 */
package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * GET /index/photo?id=1
 * 
 * 当前照片 图片详细接口
 * 
 * 
 */
public class PhotoDataOuter {

	public String uid;
	public UserDataModel user;
	public String dateline;
	public String type;
	public List<PhotoDataInner> list;
}
