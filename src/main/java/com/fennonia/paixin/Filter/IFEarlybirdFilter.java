package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Earlybird: warm and faded, part sepia, with a vignette.
 */
public class IFEarlybirdFilter extends IFBaseFilter {

	public IFEarlybirdFilter(Context context) {
		super(""
				+ "    color = mix(color, sepia(color), 0.4);\n"
				+ "    color = contrast(color, 0.85) + 0.04;\n"
				+ "    color *= vignette(0.45);\n");
	}
}
