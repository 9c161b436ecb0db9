/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter of GPUImage for Android (served,
 * but it needs OpenGL and native code, and lacks GPUImageView.getmGPUImage): a filter is its pair
 * of GLSL shaders. There is no GL here, so no shader is ever run; the default pair passes the
 * image through unchanged.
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
	public static final String NO_FILTER_FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "}";

	private final String vertexShader;
	private final String fragmentShader;

	public GPUImageFilter()
	{
		this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
	}

	public GPUImageFilter(String vertexShader, String fragmentShader)
	{
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	public String getVertexShader()
	{
		return vertexShader;
	}

	public String getFragmentShader()
	{
		return fragmentShader;
	}
}
