/*
 * Empty ResultCallback implementation that holds integer codes for kinds of mismatch;
 * DataFileUtil.matchFileName writes one of them into DIFFENT.
 */
package com.velroto.sdk.ivr.callback;

public class DefaultResultCallback implements ResultCallback{
	public final static int MO = 3;
	public final static int MT = 4;
	public final static int ALL =5;
	public final static int MF=6;
	public final static int OP_NOTEXIST=7;
	public final static int OP_ERROR=8;
	/**
	 * Static and mutable, so its value is shared process-wide.
	 */
	public static int DIFFENT=-1;//记录moArea、mtArea或运营商参数与离线库文件名不一致的类型，初始为-1，
									//匹配失败时Config2.matchState同时被置为2
	@Override
	public void onSuccess() {
	}
	@Override
	public void onMismatching(int arg) {
		
	}
	@Override
	public void onFailure() {		
	}
	
	
}
