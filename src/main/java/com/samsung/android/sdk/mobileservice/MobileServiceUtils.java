/*
 * Static helpers: one returns a fixed SDK version code, the other asks the package manager whether
 * the agent package is installed.
 */
package com.samsung.android.sdk.mobileservice;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.mobileservice.util.Logger;

public class MobileServiceUtils
{
	public static int getSdkVersionCode()
	{
		Logger.log("SeMobileService", "SDK Version Code = 400400000");
		return 400400000;
	}

	/**
	 * Returns true only if getPackageInfo succeeds; a NameNotFoundException is logged and reported
	 * as false instead of being thrown.
	 */
	public static  boolean isAgentInstalled(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		boolean isInstalled = false;
		try
		{
			packageManager.getPackageInfo("com.samsung.android.mobileservice", PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		}
		catch (PackageManager.NameNotFoundException exception)
		{
			Logger.log("SeMobileService", "Agent not installed");
		}
		
		return isInstalled;
	} 
}
