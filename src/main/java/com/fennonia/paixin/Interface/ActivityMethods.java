/*
 * Contract for activities: find views, attach listeners, and expose their Context.
 */
package com.fennonia.paixin.Interface;

import android.content.Context;

/**
 * 自定义的Activity要实现的方法
 */
public interface ActivityMethods {
    /**
     * 加载控件并且设置监听器
     */
    void findViewsAndSetListeners();

    Context getActivity();
}
