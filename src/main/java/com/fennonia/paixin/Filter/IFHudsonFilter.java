package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Hudson: a cool blue tint, brighter, a light vignette.
 */
public class IFHudsonFilter extends IFBaseFilter {

	public IFHudsonFilter(Context context) {
		super(""
				+ "    color = color * vec3(0.9, 1.0, 1.15) + vec3(0.0, 0.02, 0.06);\n"
				+ "    color *= vignette(0.25);\n");
	}
}
