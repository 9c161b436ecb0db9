/*
 * Single-method callback; doJob carries no arguments, so callers pass no data.
 */
package com.fennonia.paixin.Interface;

public interface ClickToLoadMoreCallback {
    void doJob();
}
