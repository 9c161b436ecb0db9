/*
 * Stand-in for com.easemob.util.DateUtils of the Easemob chat SDK 2.x (not served by Maven
 * Central): the time shown above chat rows, and whether two messages are close enough in time
 * to share it.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
	/** Messages less than this far apart share one shown time. */
	private static final long CLOSE_ENOUGH_MS = 30 * 1000;

	/** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else with the year. */
	public static String getTimestampString(Date date)
	{
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		String pattern;
		if (sameDay(then, now))
		{
			pattern = "HH:mm";
		}
		else
		{
			now.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(then, now))
			{
				pattern = "昨天 HH:mm";
			}
			else if (then.get(Calendar.YEAR) == thisYear)
			{
				pattern = "M月d日 HH:mm";
			}
			else
			{
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2)
	{
		return Math.abs(time1 - time2) < CLOSE_ENOUGH_MS;
	}

	private static boolean sameDay(Calendar first, Calendar second)
	{
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}
}
