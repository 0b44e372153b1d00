package com.velroto.sdk.ivr.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide state of the IVR engine: the keys and device of the last init, the city code
 * tables, the special numbers and the result of the last packet file match.
 */
public class Config2 {
	public static String apiKey;
	public static String secret;
	public static String appName;
	public static String deviceId;
	/** version of the last packet read */
	public static String version;
	/** 2 after a packet file matched the number but not its areas or operator, else -1 */
	public static int matchState = -1;
	/** city code (no leading 0) -> capital city code */
	public static HashMap<String, String> capitalCodeMap;
	/** city name -> city code */
	public static HashMap<String, String> cityCodeMap;
	/** every city code, no leading 0 */
	public static ArrayList<String> areaCodeList;
	/** city code (no leading 0) -> its 96 service number prefix */
	public static HashMap<String, String> areaCodeMap = new HashMap<String, String>();
	public static List<String> specialTelList;
}
