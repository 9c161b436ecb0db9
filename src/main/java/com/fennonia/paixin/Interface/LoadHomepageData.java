/*
 * Two-outcome callback: implementers handle onSuccess or onError, neither carrying any data.
 */
package com.fennonia.paixin.Interface;

public interface LoadHomepageData {
    void onSuccess();
    void onError();
}
