/*
 * Callback with only a success method, which receives one string argument.
 */
package com.fennonia.paixin.Interface;

public interface LogoutInterface {
    void onSuccess(String temp);
}
