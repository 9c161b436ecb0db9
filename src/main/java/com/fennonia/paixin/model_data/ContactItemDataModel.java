package com.fennonia.paixin.model_data;

/**
 * 联系人数据接口
 */

public class ContactItemDataModel {

	public String name;// 联系人名字
	public String phone;// 联系人电话号码

}
