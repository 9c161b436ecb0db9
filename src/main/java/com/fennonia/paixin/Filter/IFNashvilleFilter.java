package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Nashville: a faded peach-pink cast, blacks lifted, softer contrast.
 */
public class IFNashvilleFilter extends IFBaseFilter {

	public IFNashvilleFilter(Context context) {
		super(""
				+ "    color = contrast(color, 0.9) * vec3(1.05, 0.95, 0.85) + vec3(0.09, 0.05, 0.1);\n");
	}
}
