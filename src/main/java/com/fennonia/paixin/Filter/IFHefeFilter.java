package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Hefe: rich warm colours, strong contrast, a dark vignette.
 */
public class IFHefeFilter extends IFBaseFilter {

	public IFHefeFilter(Context context) {
		super(""
				+ "    color = contrast(saturation(color, 1.3), 1.25) * vec3(1.08, 1.0, 0.88);\n"
				+ "    color *= vignette(0.5);\n");
	}
}
