package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Lord Kelvin: a strong warm orange cast.
 */
public class IFLordKelvinFilter extends IFBaseFilter {

	public IFLordKelvinFilter(Context context) {
		super(""
				+ "    color = color * vec3(1.2, 1.0, 0.75) + vec3(0.05, 0.02, 0.0);\n");
	}
}
