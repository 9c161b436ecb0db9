/*
 * Login result callback: success reports a phone string, failure a cause string.
 */
package com.fennonia.paixin.Interface;

public interface LoginInterface {
    void onLoginSuccess(String phone);
    void onLoginFailed(String cause);
}
