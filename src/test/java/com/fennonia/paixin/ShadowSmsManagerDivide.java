package com.fennonia.paixin;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Host set-up: Robolectric's SmsManager (which records the messages sent) leaves divideMessage to
 * the framework, which needs the phone's SMS service; here it splits the text as a phone does: 160
 * characters in one message of 7-bit text, 153 per part of a longer one; 70 and 67 with other
 * characters (e.g. Chinese).
 */
@Implements(SmsManager.class)
public class ShadowSmsManagerDivide extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		boolean sevenBit = true;
		for (int i = 0; i < text.length(); i++) {
			sevenBit &= text.charAt(i) < 128;
		}
		int part = text.length() <= (sevenBit ? 160 : 70) ? text.length() : sevenBit ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		for (int start = 0; start < text.length(); start += part) {
			parts.add(text.substring(start, Math.min(text.length(), start + part)));
		}
		return parts;
	}
}
