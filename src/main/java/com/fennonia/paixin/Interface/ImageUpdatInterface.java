/*
 * Callback whose uiUpdate receives a single integer width and returns nothing.
 */
package com.fennonia.paixin.Interface;

public interface ImageUpdatInterface {
    void uiUpdate(int width);
}
