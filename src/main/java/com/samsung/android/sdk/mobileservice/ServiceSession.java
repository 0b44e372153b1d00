/*
 * Declares the session contract: connect, disconnect, a connection check and a change listener,
 * plus nested callbacks for connect results, completion and state changes. The failure causes are
 * taken from ResultCode2 codes when the nested interface is initialised.
 */
package com.samsung.android.sdk.mobileservice;

import java.util.HashMap;

public abstract interface ServiceSession
{
	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract void setChangeListener(ChangeListener changeListener);

	public static abstract interface ConnectCallback
	{
		/**
		 * Each value comes from a getCode() call, so these are not compile-time constants and
		 * cannot be used as case labels in a switch.
		 */
		public static final int CAUSE_AGENT_NOT_AVAILABLE = ResultCode2.CAUSE_AGENT_NOT_AVAILABLE.getCode();
		public static final int CAUSE_AGENT_NOT_INSTALLED = ResultCode2.CAUSE_AGENT_NOT_INSTALLED.getCode();
		public static final int CAUSE_AGENT_OLD_VERSION =  ResultCode2.CAUSE_AGENT_OLD_VERSION.getCode();
		public static final int CAUSE_CONNECT_CANCELED = ResultCode2.CAUSE_CONNECT_CANCELED.getCode();
		public static final int CAUSE_CONNECT_TIMEOUT = ResultCode2.CAUSE_CONNECT_TIMEOUT.getCode();
		public static final int CAUSE_AGENT_FORCE_UPDATE_REQUIRED = ResultCode2.CAUSE_AGENT_FORCE_UPDATE_REQUIRED.getCode();
		public static final int CAUSE_SDK_OLD_VERSION = ResultCode2.CAUSE_SDK_OLD_VERSION.getCode();

		public abstract void onFailure(int cause);

		public abstract void onSuccess(HashMap<String, Integer> flags,
				boolean allServicesSupported);
	}

	public static abstract interface CompletionCallback
	{
		public abstract void onComplete();
	}

	public static abstract interface ChangeListener
	{
		public abstract void onChanged(int state, String serviceName);
	}	
}
