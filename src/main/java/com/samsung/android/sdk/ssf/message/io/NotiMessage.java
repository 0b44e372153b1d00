package com.samsung.android.sdk.ssf.message.io;

/**
 * One element of a notification message's JSON array. type is the name of an SSMGPB.NotiType,
 * userId the member it concerns, data1 that member's MSISDN and data2 the new value of a title or
 * message lifetime change.
 */
public class NotiMessage {

	public String type;

	public long userId;

	public String data1;

	public String data2;
}
