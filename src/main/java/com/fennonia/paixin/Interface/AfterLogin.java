/*
 * Single-method callback whose doJob takes no arguments and returns nothing.
 */
package com.fennonia.paixin.Interface;

public interface AfterLogin {
    /**
     *  登录之后要做的事情
     */
    void doJob();
}
