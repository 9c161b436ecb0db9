/*
 * Callback whose doJob receives an integer type code and a string payload.
 */
package com.fennonia.paixin.Interface;

public interface DoLogin {
    void doJob(int type, String data);
}
