/*
 * Holds three mutable connection settings that callers read back through getters: a timeout in
 * milliseconds, a retry count and a backoff multiplier. No value is checked, so zero or negative
 * numbers are stored as given.
 */
package com.samsung.android.sdk.ssf.common;

public class ConnectTimeout {
	/** The current timeout in milliseconds. */
	private int timeout;
	
	/** The current retry count. */
	private int retries;

	/** Backoff multiplier for the policy. */
	private float backoffMult;
	
	/**
	 * The defaults are 5000 ms, one retry and a multiplier of 1f.
	 */
	public ConnectTimeout(){
		this.timeout = 5000;
		this.retries = 1;
		this.backoffMult = 1f;
	}
	
	public ConnectTimeout(int timeout, int retries, float backoffMult ){
		this.timeout = timeout;
		this.retries = retries;
		this.backoffMult = backoffMult;
	}
	
	public float getBackoffMult(){
		return this.backoffMult;
	}

	public int getRetris(){
	     return this.retries;	
	}
	
	public int getTimeout(){
	     return this.timeout;	
	}

	/**
	 * Overwrites all three settings in one call.
	 */
	public void setTimeout(int timeout, int retries, float backoffMult){
		 this.timeout = timeout;
		 this.retries = retries;
		 this.backoffMult = backoffMult;
	}

}
