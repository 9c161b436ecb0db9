package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Inkwell: black and white, a little more contrast.
 */
public class IFInkwellFilter extends IFBaseFilter {

	public IFInkwellFilter(Context context) {
		super(""
				+ "    color = contrast(vec3(luminance(color)), 1.15);\n");
	}
}
