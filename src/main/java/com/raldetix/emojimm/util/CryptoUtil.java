package com.raldetix.emojimm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over the API's data field: the key is the MD5 digest of the secret, the cipher text travels
 * as Base64.
 */
public class CryptoUtil {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static Cipher cipher(int mode, String secret) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static String encrypt(String text, String secret) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(text.getBytes(UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for text that is not Base64 or was not encrypted with this secret.
	 */
	public static String decrypt(String text, String secret) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, secret).doFinal(Base64.getDecoder().decode(text));
			return new String(data, UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A random id made on first use and kept in the app's preferences.
	 */
	public static String deviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}
}
