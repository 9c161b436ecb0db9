package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Sutro: dark and muted, a purple-brown cast, heavy vignette.
 */
public class IFSutroFilter extends IFBaseFilter {

	public IFSutroFilter(Context context) {
		super(""
				+ "    color = contrast(saturation(color, 0.6), 1.1) * vec3(0.95, 0.85, 0.9);\n"
				+ "    color *= vignette(0.65);\n");
	}
}
