package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Sierra: faded and soft, slightly warm, with a vignette.
 */
public class IFSierraFilter extends IFBaseFilter {

	public IFSierraFilter(Context context) {
		super(""
				+ "    color = contrast(saturation(color, 0.8), 0.8) * vec3(1.05, 1.0, 0.95) + 0.04;\n"
				+ "    color *= vignette(0.3);\n");
	}
}
