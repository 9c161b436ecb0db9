/*
 * Stand-in for cn.trinea.android.common.util.ToastUtils of trinea-android-common (not served by
 * Maven Central): shows a toast.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
	/** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
	public static void show(Context context, CharSequence text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}
}
