/*
 * Scales and offsets each channel, then mixes ten percent toward grey.
 */
package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * 1977: a faded pink-red cast, blacks lifted.
 */
public class IF1977Filter extends IFBaseFilter {

	public IF1977Filter(Context context) {
		// Black first becomes (0.08, 0.03, 0.05).
		super(""
				+ "    color = color * vec3(1.1, 0.92, 0.95) + vec3(0.08, 0.03, 0.05);\n"
				+ "    color = saturation(color, 0.9);\n");
	}
}
