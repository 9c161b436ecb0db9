/*
 * Success or failure notification with no arguments on either callback method.
 */
package com.fennonia.paixin.Interface;

public interface LoginEMInterface {
    void onSuccess();
    void onError();
}
