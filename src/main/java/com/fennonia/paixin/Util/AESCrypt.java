package com.fennonia.paixin.Util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key "PaixinStandInKey", encoded as Base64.DEFAULT text, which
 * ends in "\n". The app sends user ids in this form (NetUtils.getAesSearchContent); the server
 * stand-in decodes them with the same key.
 */
public class AESCrypt {
	private static final String KEY = "PaixinStandInKey";

	private final Cipher cipher;
	private final SecretKeySpec key;

	public AESCrypt() throws Exception {
		key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	}

	public String encrypt(String plainText) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
}
