package com.velroto.sdk.ivr.util;

import android.util.Base64;

public class Base64Util {

	/**
	 * Base64解码
	 * @param data 待解码的数据
	 * @return 解码后的数据
	 */
	public static byte[] decodeBase64(byte[] data) {
		// Throws IllegalArgumentException when the input is not valid Base64.
		return Base64.decode(data,Base64.NO_PADDING);
	}
}
