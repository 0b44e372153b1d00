/*
 * Helpers that map service numbers to operator codes 1–3, validate those codes, test for a single
 * digit and build comma strings.
 */
package com.velroto.sdk.ivr.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 运营商提供类.
 * 根据号码提供对应运营商.
 */
public class OperatorUtil {
	public static final String[] allOperatorNumbers = {"10086","10010","10011","10000","10001"};
	public static final String[] unicomNumbers = {"10010","10011"};
	public static final String[] telecomNumbers = {"10000","10001"};

	/**
	 * 构建由逗号组成的字符串.
	 *
	 * 规定格式：“,,,”
	 *
	 * @param num 用于计算逗号个数的长度，逗号个数为(num-1)/2+1.
	 * @return 构建后的字符串，num小于1时返回空字符串.
	 */
	public static String buildCommaSeparator(int num){
		if(num<1)
			return "";
		StringBuilder sb = new StringBuilder();
		// Example: num 1 gives ",", 4 gives ",," and 5 gives ",,,".
		for(int i = 0;i<(num-1)/2+1;i++){
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * 判断传入的字符串是否为单个数字字符.
	 *
	 * @param str 要判断的字符串.
	 * @return 若为单个数字则返回true，反之返回false.
	 *
	 */
	public static boolean isNumeric(String str){
		if(TextUtils.isEmpty(str))
			return false;
		// matches requires the whole string to match, so "7" is true but "12" and "a" are false.
		Pattern pattern = Pattern.compile("[0-9]");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 由号码判断所属运营商类型：1为移动，2为联通，3为电信，其他返回-1.
	 *
	 */
	
	public static int getOperatorType(String num){

		if(!TextUtils.isEmpty(num)){
			if("10086".equals(num))
				return 1;
			if(num.equals(unicomNumbers[0])||num.equals(unicomNumbers[1]))
				return 2;
			if(num.equals(telecomNumbers[0])||num.equals(telecomNumbers[1]))
				return 3;
		}
		return -1;
	}
	
	/**
	 * True only for 1, 2 or 3, which are the codes getOperatorType can return besides -1.
	 */
	public static boolean isOperatorCode(int num){
		if(num==1||num==2||num==3)
			return true;
		return false;
	}
}
