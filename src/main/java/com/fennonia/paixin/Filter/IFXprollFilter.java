package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * X-Pro II: cross processing, hard contrast, yellow highlights, blue-green shadows, a vignette.
 */
public class IFXprollFilter extends IFBaseFilter {

	public IFXprollFilter(Context context) {
		super(""
				+ "    color = vec3(smoothstep(0.05, 0.95, color.r), smoothstep(0.0, 1.0, color.g), color.b * 0.7 + 0.15);\n"
				+ "    color *= vignette(0.4);\n");
	}
}
