package com.fennonia.paixin.Interface;

/**
 * 点击事件被选中之后的响应
 */
public interface SeletedInterface {
    /**
     * 选中之后做的事情
     * @param position 点击发送方
     */
    void doJob(int position);
}
