package com.fennonia.paixin.Encapsulation;

//大图页面回调接口
public interface PhotoViewInterface {
	//点赞回调
	void likeCallback(int type, String contetn);
	//评论回调
	void commentCallback(int type, String contetn);
}
