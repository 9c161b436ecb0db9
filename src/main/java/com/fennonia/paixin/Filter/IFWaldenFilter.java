package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Walden: washed out and bright, yellow highlights, bluish shadows.
 */
public class IFWaldenFilter extends IFBaseFilter {

	public IFWaldenFilter(Context context) {
		super(""
				+ "    color = mix(vec3(0.05, 0.05, 0.15), vec3(1.0, 1.0, 0.85), color);\n"
				+ "    color = saturation(color, 0.85);\n");
	}
}
