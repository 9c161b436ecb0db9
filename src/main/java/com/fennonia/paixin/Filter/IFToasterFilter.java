package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Toaster: a burnt orange cast, hard contrast, dark corners.
 */
public class IFToasterFilter extends IFBaseFilter {

	public IFToasterFilter(Context context) {
		super(""
				+ "    color = contrast(color, 1.2) * vec3(1.15, 0.95, 0.75) + vec3(0.08, 0.02, 0.0);\n"
				+ "    color *= vignette(0.55);\n");
	}
}
