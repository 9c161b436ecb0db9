package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Amaro: brighter, a little more contrast, cool highlights, a light vignette.
 */
public class IFAmaroFilter extends IFBaseFilter {

	public IFAmaroFilter(Context context) {
		super(""
				+ "    color = contrast(color * 1.1, 1.1) * vec3(0.98, 1.02, 1.06);\n"
				+ "    color *= vignette(0.2);\n");
	}
}
