package com.fennonia.paixin.Interface;

/**
 * 点击事件回调
 */
public interface ClickCallback {
    /**
     * 点击完成之后的响应
     * @param index 编号
     * @param data  附带数据
     */
    void doJob(int index, Object data);
}
