/*
 * Abstract Serializable root for beans, holding a shared "UTF-8" charset name.
 */
package com.fennonia.paixin.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {
    public static final String UTF8 = "UTF-8";
}
