/*
 * Sizes views as fractions of GlobalVariables.screenWidth by replacing their layout params with
 * LinearLayout params, so screenWidth must be set first and the parent is expected to be a
 * LinearLayout.
 */
package com.fennonia.paixin.Util;

import android.view.View;
import android.widget.LinearLayout;

public class LayoutResizer {
	public static void squareResizerByWidthWeight(View view,double weight){
		// The cast truncates; for example, width 1080 with weight 0.25 gives a 270×270 view.
		int width = (int)(GlobalVariables.screenWidth*weight);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
		view.setLayoutParams(layoutParams);
	}
	public static void widthResizer(View view,double weight){
		// Height becomes WRAP_CONTENT, so only the width follows the screen.
		int width = (int)(GlobalVariables.screenWidth*weight);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
	}
	public static int getRealWidth(int widthPx){
		// Scales a size taken from a 720-pixel-wide layout to the real screen width; for example,
		// 100 on a 1080-wide screen gives 150. Multiplying before the integer division keeps
		// precision.
		return widthPx*GlobalVariables.screenWidth/720;
	}
}
