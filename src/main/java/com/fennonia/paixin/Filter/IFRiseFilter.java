package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Rise: a soft golden glow, brighter, softer contrast.
 */
public class IFRiseFilter extends IFBaseFilter {

	public IFRiseFilter(Context context) {
		super(""
				+ "    color = contrast(color, 0.85) * vec3(1.1, 1.05, 0.95) + 0.05;\n");
	}
}
