/*
 * Groups integer result codes into numbered bands: 10000 for success and lifecycle states, 11000
 * for network failures, 12000 for server failures, then one block per feature area every 10000, up
 * to 90000 for generic errors. Each code is its band start plus an offset; for example,
 * SERVER_BAD_ACCESS_TOKEN is 12000 + 1 = 12001, and SUCCEEDED shares the value 10000 with its band
 * start.
 */
package com.samsung.android.sdk.ssf.common.model;

public class ResultCode {
	public static final int SUCCEEDED = 10000;
	protected static final int SUCCEEDED_START = 10000;
	public static final int SUCCEEDED_PARTIALLY = SUCCEEDED_START + 1;
	public static final int STARTED = SUCCEEDED_START + 2;
	public static final int ON_PROGRESS = SUCCEEDED_START + 3;
	public static final int STOPPED = SUCCEEDED_START + 4;
	public static final int PAUSED = SUCCEEDED_START + 5;
	public static final int CANCELED = SUCCEEDED_START + 6;
	private static final int NETWORK_START = 11000;
	public static final int NETWORK_ERROR = NETWORK_START + 0;
	public static final int NETWORK_TIMEOUT = NETWORK_START + 1;
	public static final int NETWORK_NO_CONNECTION = NETWORK_START + 2;
	public static final int NETWORK_IO_ERROR = NETWORK_START + 3;
	private static final int SERVER_START = 12000;
	public static final int SERVER_ERROR = SERVER_START + 0;
	public static final int SERVER_BAD_ACCESS_TOKEN = SERVER_START + 1;
	public static final int SERVER_INVALID_RESPONSE = SERVER_START + 2;
	public static final int SERVER_EXPIRED_CONTENT_REQUESTED = SERVER_START + 3;
	/**
	 * These band starts are protected, so subclasses can define their own codes as offsets from
	 * them.
	 */
	protected static final int ACCOUNT_START = 20000;
	protected static final int CONTACT_START = 30000;
	protected static final int FILE_START = 40000;
	protected static final int SHARE_START = 50000;
	protected static final int MESSAGE_START = 60000;
	protected static final int SHOP_START = 70000;
	protected static final int ACCESSORY_START = 80000;
	protected static final int ERROR_START = 90000;
	public static final int INVALID_HEADER_DATA = ERROR_START + 1;
	public static final int INVALID_PARAMETER = ERROR_START + 2;

}
