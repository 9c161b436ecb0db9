package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Brannan: muted colours, hard contrast, a yellow-green metallic cast.
 */
public class IFBrannanFilter extends IFBaseFilter {

	public IFBrannanFilter(Context context) {
		super(""
				+ "    color = contrast(saturation(color, 0.7), 1.3) * vec3(1.05, 1.03, 0.88);\n");
	}
}
