package com.fennonia.paixin.Filter;

import android.content.Context;

/**
 * Valencia: warm and faded, a slight yellow cast, softer contrast.
 */
public class IFValenciaFilter extends IFBaseFilter {

	public IFValenciaFilter(Context context) {
		super(""
				+ "    color = contrast(color, 0.9) * vec3(1.08, 1.03, 0.9) + 0.03;\n");
	}
}
