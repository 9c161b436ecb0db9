/*
 * Boosts saturation, then contrast, then darkens the corners by up to 60 percent.
 */
package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Lomo-fi: saturated, hard contrast, dark corners.
 */
public class IFLomoFilter extends IFBaseFilter {

	public IFLomoFilter(Context context) {
		// Mid grey stays 0.5.
		super(""
				+ "    color = contrast(saturation(color, 1.4), 1.3);\n"
				+ "    color *= vignette(0.6);\n");
	}
}
