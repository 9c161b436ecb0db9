package com.fennonia.paixin.Filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Base of the IF*Filter colour filters: a fragment shader that reads each pixel into
 * {@code color} (rgb, 0 to 1), runs the filter's own lines on it, and writes it back clamped,
 * alpha kept. The lines may use these helpers: luminance(c), saturation(c, s) (0 grey, 1 as is),
 * contrast(c, k) (around mid grey), sepia(c), and vignette(s), which is 1 in the centre and
 * falls to 1 - s in the corners.
 */
public class IFBaseFilter extends GPUImageFilter {

	private static final String FRAGMENT_SHADER_HEAD = ""
			+ "precision mediump float;\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "float luminance(vec3 c) {\n"
			+ "    return dot(c, vec3(0.299, 0.587, 0.114));\n"
			+ "}\n"
			+ "vec3 saturation(vec3 c, float s) {\n"
			+ "    return mix(vec3(luminance(c)), c, s);\n"
			+ "}\n"
			+ "vec3 contrast(vec3 c, float k) {\n"
			+ "    return (c - 0.5) * k + 0.5;\n"
			+ "}\n"
			+ "vec3 sepia(vec3 c) {\n"
			+ "    return vec3(dot(c, vec3(0.393, 0.769, 0.189)),\n"
			+ "            dot(c, vec3(0.349, 0.686, 0.168)),\n"
			+ "            dot(c, vec3(0.272, 0.534, 0.131)));\n"
			+ "}\n"
			+ "float vignette(float s) {\n"
			+ "    return 1.0 - s * smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
			+ "}\n"
			+ "void main() {\n"
			+ "    vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    vec3 color = texel.rgb;\n";

	private static final String FRAGMENT_SHADER_TAIL = ""
			+ "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), texel.a);\n"
			+ "}";

	public IFBaseFilter(String colorLines) {
		super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER_HEAD + colorLines + FRAGMENT_SHADER_TAIL);
	}
}
