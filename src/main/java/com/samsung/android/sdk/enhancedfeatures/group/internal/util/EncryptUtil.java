/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as Base64 text. Both directions turn the caller's key into an AES key in the same way and use
 * the same fixed IV, so text made by encrypt can be read back by decrypt with the same key.
 * Exceptions thrown while the cipher runs are logged, and the method then returns null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	private static final String TAG = EncryptUtil.class.getSimpleName();
	private static final Charset CHARSET = Charset.forName("UTF-8");

	public static String decrypt(String encryptMessage, String key) {
		String decryptMessage = null;

		// Any key that is not exactly 16 characters long is replaced by the first 16 hex digits of
		// its SHA-1 digest. For example, a 5-character key becomes 16 lowercase hex characters,
		// which encode to the 16 bytes that AES-128 needs.
		if (key.length() != 16) {
			key = sha1(key).substring(0, 16);
		}

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHARSET),
				"AES");

		try {
			Cipher c = Cipher.getInstance(ALGORITHM_AES128);
			c.init(Cipher.DECRYPT_MODE, keySpec, IV);
			// The Base64 text is decoded back to ciphertext before doFinal removes the padding.
			// Any exception from decoding or from decryption lands in the catch and leaves the
			// result null.
			byte[] encryptedBytes = c.doFinal(Base64.decode(
					encryptMessage.getBytes(CHARSET), Base64.DEFAULT));
			decryptMessage = new String(encryptedBytes, CHARSET);
		} catch (Exception e) {
			GLog.e(e, TAG);
		}

		return decryptMessage;
	}

	public static String encrypt(String message, String key) {
		String encryptMessage = null;

		if (key.length() != 16) {
			key = sha1(key).substring(0, 16);
		}

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHARSET),
				"AES");

		try {
			byte[] saltedBytes = message.getBytes(Charset.defaultCharset());

			Cipher c = Cipher.getInstance(ALGORITHM_AES128);
			c.init(Cipher.ENCRYPT_MODE, keySpec, IV);
			byte[] encryptedBytes = c.doFinal(saltedBytes);
			encryptMessage = Base64.encodeToString(encryptedBytes,
					Base64.DEFAULT);
		} catch (Exception e) {
			GLog.e(e, TAG);
		}

		return encryptMessage;
	}

	private static byte[] executeHashing(String algorithm, String input) {
		byte[] hashingRet = null;

		try {
			MessageDigest hashSHA1 = MessageDigest.getInstance(algorithm);
			hashingRet = hashSHA1.digest(input.getBytes(CHARSET));
		} catch (NoSuchAlgorithmException e) {
			GLog.e(e, TAG);
		}

		return hashingRet;
	}

	private static String sha1(String input) {
		return toHex(executeHashing(ALGORITHM_SHA1, input));
	}

	/**
	 * BigInteger drops leading zero bytes, so the hex is left-padded to two digits per byte. For
	 * example, a 20-byte digest that starts with 0x0a gives 39 digits, and one zero is added to
	 * reach 40.
	 */
	private static String toHex(byte[] bytes) {
		BigInteger bi = new BigInteger(1, bytes);
		String hex = bi.toString(16);
		int paddingLength = (bytes.length * 2) - hex.length();
		if (paddingLength > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < paddingLength; i++) {
				sb.append("0");
			}

			sb.append(hex);
			hex = sb.toString();
		}
		return hex;
	}

	private static final String ALGORITHM_AES128 = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM_SHA1 = "SHA-1";
	private static final String IV_KEY = "dhOdGx2akRv4fgFx";
	private static final IvParameterSpec IV = new IvParameterSpec(
			IV_KEY.getBytes(CHARSET));
}
