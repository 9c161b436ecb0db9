package com.fennonia.paixin.Util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.fennonia.paixin.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default faces in text. Each face name de_01 … de_0100 (a drawable of that name) is a public
 * static field holding the code that stands for the face in a text, "[de_01]" … "[de_0100]"; the
 * face panels read these fields by name. The Smiled texts show each known code as its face.
 */
public class SmileUtils {

	public static final String de_01 = "[de_01]", de_02 = "[de_02]", de_03 = "[de_03]", de_04 = "[de_04]";
	public static final String de_05 = "[de_05]", de_06 = "[de_06]", de_07 = "[de_07]", de_08 = "[de_08]";
	public static final String de_09 = "[de_09]", de_010 = "[de_010]", de_011 = "[de_011]", de_012 = "[de_012]";
	public static final String de_013 = "[de_013]", de_014 = "[de_014]", de_015 = "[de_015]", de_016 = "[de_016]";
	public static final String de_017 = "[de_017]", de_018 = "[de_018]", de_019 = "[de_019]", de_020 = "[de_020]";
	public static final String de_021 = "[de_021]", de_022 = "[de_022]", de_023 = "[de_023]", de_024 = "[de_024]";
	public static final String de_025 = "[de_025]", de_026 = "[de_026]", de_027 = "[de_027]", de_028 = "[de_028]";
	public static final String de_029 = "[de_029]", de_030 = "[de_030]", de_031 = "[de_031]", de_032 = "[de_032]";
	public static final String de_033 = "[de_033]", de_034 = "[de_034]", de_035 = "[de_035]", de_036 = "[de_036]";
	public static final String de_037 = "[de_037]", de_038 = "[de_038]", de_039 = "[de_039]", de_040 = "[de_040]";
	public static final String de_041 = "[de_041]", de_042 = "[de_042]", de_043 = "[de_043]", de_044 = "[de_044]";
	public static final String de_045 = "[de_045]", de_046 = "[de_046]", de_047 = "[de_047]", de_048 = "[de_048]";
	public static final String de_049 = "[de_049]", de_050 = "[de_050]", de_051 = "[de_051]", de_052 = "[de_052]";
	public static final String de_053 = "[de_053]", de_054 = "[de_054]", de_055 = "[de_055]", de_056 = "[de_056]";
	public static final String de_057 = "[de_057]", de_058 = "[de_058]", de_059 = "[de_059]", de_060 = "[de_060]";
	public static final String de_061 = "[de_061]", de_062 = "[de_062]", de_063 = "[de_063]", de_064 = "[de_064]";
	public static final String de_065 = "[de_065]", de_066 = "[de_066]", de_067 = "[de_067]", de_068 = "[de_068]";
	public static final String de_069 = "[de_069]", de_070 = "[de_070]", de_071 = "[de_071]", de_072 = "[de_072]";
	public static final String de_073 = "[de_073]", de_074 = "[de_074]", de_075 = "[de_075]", de_076 = "[de_076]";
	public static final String de_077 = "[de_077]", de_078 = "[de_078]", de_079 = "[de_079]", de_080 = "[de_080]";
	public static final String de_081 = "[de_081]", de_082 = "[de_082]", de_083 = "[de_083]", de_084 = "[de_084]";
	public static final String de_085 = "[de_085]", de_086 = "[de_086]", de_087 = "[de_087]", de_088 = "[de_088]";
	public static final String de_089 = "[de_089]", de_090 = "[de_090]", de_091 = "[de_091]", de_092 = "[de_092]";
	public static final String de_093 = "[de_093]", de_094 = "[de_094]", de_095 = "[de_095]", de_096 = "[de_096]";
	public static final String de_097 = "[de_097]", de_098 = "[de_098]", de_099 = "[de_099]", de_0100 = "[de_0100]";

	/** Face code to face name, from the fields above. */
	private static final Map<String, String> emoticons = new HashMap<String, String>();
	/** The face names in their order: de_01 … de_09, de_010 … de_0100. */
	private static final List<String> faceNames = new ArrayList<String>();
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	static {
		for (Field field : SmileUtils.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				try {
					emoticons.put((String) field.get(null), field.getName());
					faceNames.add(field.getName());
				} catch (IllegalAccessException e) {
					// public fields
				}
			}
		}
		// The names differ only in their number, so a shorter name comes first.
		Collections.sort(faceNames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.length() != rhs.length() ? lhs.length() - rhs.length() : lhs.compareTo(rhs);
			}
		});
	}

	/**
	 * Whether text is the code of a face, e.g. "[de_01]".
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}

	/**
	 * The names of the first sum faces, in order.
	 */
	public static List<String> getDefaultExpressionRes(int sum) {
		return new ArrayList<String>(faceNames.subList(0, Math.min(sum, faceNames.size())));
	}

	/**
	 * The text with each face code shown as its face, at the size of a chat message.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		return addSmiles(context, text, context.getResources().getDimensionPixelSize(R.dimen.smile_size));
	}

	/**
	 * As getSmiledText, with smaller faces for comments and posts.
	 */
	public static Spannable getSmallSmiledText(Context context, String text) {
		return addSmiles(context, text, context.getResources().getDimensionPixelSize(R.dimen.smile_size_small));
	}

	/**
	 * The text with its codes left as text, for an input box (its delete key removes a code at once).
	 */
	public static CharSequence getSmiledNoImageText(Context context, String text) {
		return new SpannableString(text);
	}

	private static Spannable addSmiles(Context context, String text, int size) {
		Spannable spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = CODE.matcher(spannable);
		while (matcher.find()) {
			String name = emoticons.get(matcher.group());
			if (name != null) {
				int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				if (id != 0) {
					Drawable drawable = context.getResources().getDrawable(id);
					drawable.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}
}
