/*
 * Stateless helpers that parse integer lists into arrays, hash text with SHA-1 to upper-case hex,
 * and build identifier strings from that hash or from the current time.
 */
package com.samsung.android.sdk.ssf.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonUtils {

	/**
	 * Each byte gives two upper-case hex digits, high nibble first; masking with 0xFF keeps
	 * negative bytes in range, so -1 becomes FF.
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] sHexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = sHexArray[v >>> 4];
			hexChars[j * 2 + 1] = sHexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static int[] convertToIntArray(String intListStr) {
		int[] intArray = null;
		// Null, empty or [] input returns null; otherwise brackets are stripped and the text is
		// split on commas, so [1,2] gives {1,2}, while [1, 2] gives {1,0} because parseInt rejects
		// the leading space.
		if (TextUtils.isEmpty(intListStr) != true && intListStr.equals("[]") != true) {
			intListStr = intListStr.replaceAll("\\[", "").replaceAll("\\]", "");
			String[] intStrArray = intListStr.split(",");
			intArray = new int[intStrArray.length];
			for (int i = 0; i < intStrArray.length; i++) {
				try {
					intArray[i] = Integer.parseInt(intStrArray[i]);
				} catch (NumberFormatException ne) {
					// unparsable entries stay 0
				}
			}
		}

		return intArray;
	}

	public static int[] convertToIntArray(List<Integer> intList) {
		int[] intArray = null;
		if (intList != null) {
			intArray = new int[intList.size()];
			for (int j = 0; j < intArray.length; j++) {
				// A null list returns null, and a null element throws NullPointerException when
				// unboxed.
				intArray[j] = intList.get(j);
			}
		}
		return intArray;
	}

	public static String getDID(String salt, String imei, String key) {
		// Salt and imei are upper-cased before hashing, then the key plus the hex hash is
		// lower-cased as a whole.
		return (key + sha1Hash((salt + imei).toUpperCase())).toLowerCase();
	}

	public static String getTdkApiId(int providerId, String tdkPrefix) {
		StringBuilder sb = new StringBuilder();
		return sb.append(tdkPrefix).append(Integer.toString(providerId)).append(Long.toString(System.currentTimeMillis())).toString();

	}

	public static String sha1Hash(String tmpStr) {
		String hexStr = null;
		try {
			// Returns null when SHA-1 or UTF-8 is unavailable, after printing the stack trace.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] text = tmpStr.getBytes("UTF-8");
			digest.update(text, 0, text.length);
			hexStr = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hexStr;
	}
}
