/*
 * Write-only holder of account attributes that AuthApi.getAuthInfo fills from a Bundle, one setter
 * for each key that is present. No getters exist here, so nothing in this class reads the values
 * back.
 */
package com.samsung.android.sdk.mobileservice.auth;

public class AuthAccountInfo
{
	/**
	 * Fields that are never set keep Java defaults, null for strings and false for booleans, so an
	 * absent key and a false flag look the same.
	 */
	private String accountId;
	private boolean nameAuthenticated;
	private String guid;
	private boolean emailAuthenticated;
	private String mcc;
	private boolean accountDisclaimerAgreed;
	private String countryCode;
	private String devicePhysicalAddress;

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public void setNameAuthenticated(boolean nameAuthenticated)
	{
		this.nameAuthenticated = nameAuthenticated;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public void setEmailAuthenticated(boolean emailAuthenticated)
	{
		this.emailAuthenticated = emailAuthenticated;
	}

	public void setMcc(String mcc)
	{
		this.mcc = mcc;
	}

	public void setAccountDisclaimerAgreed(boolean accountDisclaimerAgreed)
	{
		this.accountDisclaimerAgreed = accountDisclaimerAgreed;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setDevicePhysicalAddress(String devicePhysicalAddress)
	{
		this.devicePhysicalAddress = devicePhysicalAddress;
	}
}
