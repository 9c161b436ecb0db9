/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter of GPUImage for Android (served,
 * but it needs OpenGL and native code, and lacks GPUImageView.getmGPUImage): a filter is its pair
 * of GLSL shaders. There is no GL here, so no shader is ever run, and none is kept.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter
{
	public static final String NO_FILTER_VERTEX_SHADER = ""
			+ "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = position;\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "}";

	public GPUImageFilter()
	{
	}

	public GPUImageFilter(String vertexShader, String fragmentShader)
	{
	}
}
