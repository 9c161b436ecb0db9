package com.fennonia.paixin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Test.JavaTest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: header bar, sizes, URLs and the display forms of dates,
 * distances, constellations and gender.
 */
public class Extras {

	/**
	 * Where the server's relative image paths live; the models' addUrlPrefix use the same base.
	 */
	private static final String IMAGE_URL_BASE = "http://img.photoshare.example/";

	/**
	 * A user's constellation as the server sends it: the index into this array, 0 when unknown.
	 * Entry i (1 to 12) is the sign that starts in month i, so 1 is 水瓶座 (from 20 January).
	 */
	public static String[] serverConstellationArr = { "", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * The day of month i + 1 on which the sign serverConstellationArr[i + 1] starts.
	 */
	private static final int[] constellationStartDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * Installs the layout as the custom view of the activity's support action bar, without title
	 * or home icon, so the header ids it holds are found through the activity (GlobalHeaderBar).
	 */
	public static void setActionBarLayout(Context context, int layoutId) {
		ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View view = LayoutInflater.from(context).inflate(layoutId, null);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * A server path such as "upload/a.jpg" or "/upload/a.jpg" becomes a full image URL; a text that
	 * already has a scheme (http://, https://, file://) is returned as it is.
	 */
	public static String getFullWebUrl(String url) {
		if (url == null || url.length() == 0 || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			return url;
		}
		return IMAGE_URL_BASE + (url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * A paixinID in the encrypted form user_v2?idx= expects.
	 */
	public static String getAesEncode(String content) {
		return NetUtils.getAesSearchContent(content);
	}

	/**
	 * "a^b^" gives [a, b]; "" gives an empty list. The list can be changed.
	 */
	public static List<String> MBString2List(String data) {
		return new JavaTest().testSplit(data).books;
	}

	/**
	 * The inverse of MBString2List: [a, b] gives "a^b".
	 */
	public static String MBList2String(List<String> list) {
		return TextUtils.join("^", list);
	}

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean checkValidationOfPhone(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * The sign of a birthday, e.g. (1, 19) gives 摩羯座 and (1, 20) gives 水瓶座.
	 */
	public static String date2Constellation(int month, int day) {
		int index = day < constellationStartDays[month - 1] ? month - 1 : month;
		return serverConstellationArr[index == 0 ? 12 : index];
	}

	/**
	 * "1990年01月02日" gives "1990-01-02"; a date already in that form is kept.
	 */
	public static String timeFromCnToISO(String cnTime) {
		return cnTime.replace("年", "-").replace("月", "-").replace("日", "");
	}

	/**
	 * How long ago a time was: "刚刚", "5分钟前", "3小时前", "2天前", and from 30 days on the date
	 * (yyyy-MM-dd). The time is Unix seconds (milliseconds if longer than 11 digits) or
	 * "yyyy-MM-dd HH:mm:ss"; "0" (a comment just posted) is "刚刚", other text is returned as it is.
	 */
	public static String getReadableAgoTime(String time) {
		if (time == null) {
			return "";
		}
		if (time.equals("0")) {
			return "刚刚";
		}
		long millis;
		try {
			if (time.matches("\\d+")) {
				millis = time.length() > 11 ? Long.parseLong(time) : Long.parseLong(time) * 1000;
			} else {
				millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
			}
		} catch (Exception e) {
			return time;
		}
		long seconds = (System.currentTimeMillis() - millis) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 30 * 86400) {
			return seconds / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * A distance in metres: 850 gives "850m", 1234 gives "1.2km"; a negative one (unknown) "未知".
	 */
	public static String getReadableDistance(int distance) {
		if (distance < 0) {
			return "未知";
		} else if (distance < 1000) {
			return distance + "m";
		}
		return String.format(Locale.US, "%.1fkm", distance / 1000.0);
	}

	/**
	 * Shows the male icon on blue for gender "1", otherwise the female one, as UserAdapter does.
	 */
	public static void setGender(String gender, ImageView genderImage, LinearLayout genderAndAgeLayout) {
		Resources res = genderImage.getResources();
		if ("1".equals(gender)) {
			genderImage.setImageResource(R.drawable.man_small);
			genderAndAgeLayout.setBackgroundColor(res.getColor(R.color.bg_blue));
		} else {
			genderImage.setImageResource(R.drawable.woman_small);
			genderAndAgeLayout.setBackgroundColor(res.getColor(R.color.set_birthday_btn_selected_female));
		}
	}

	/**
	 * The 图 (has pictures), 精 (good is "1") and 顶 (top is "1") badges of a post.
	 */
	public static void setTuJingDing(TextView tu, boolean hasPicture, TextView jing, String good,
			TextView ding, String top) {
		tu.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
		jing.setVisibility("1".equals(good) ? View.VISIBLE : View.GONE);
		ding.setVisibility("1".equals(top) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The width in pixels the text takes in the view's font.
	 */
	public static float getTextViewLength(TextView textView, String text) {
		return textView.getPaint().measureText(text);
	}

	/**
	 * The height of the bars above and below the square camera view (40dp, 120 px on a 1080x1920
	 * screen); the camera screens keep what the bars and the square leave for their controls.
	 */
	public static int getCameraPadding() {
		return ImageUtils.dp2px(40);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Activity activity, float pxValue) {
		return (int) (pxValue / activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Opens the folder to other apps (read, write, enter), e.g. for the camera's output.
	 */
	public static void setPermission(String path) {
		File file = new File(path);
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(true, false);
	}
}
