/*
 * Implements SystemPropertiesInterface by forwarding each read straight to the platform
 * SemSystemProperties class. getInstance creates the single instance lazily, and that instance
 * holds no state.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import android.os.SemSystemProperties;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SystemPropertiesInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemSystemPropertiesRef implements SystemPropertiesInterface{

	private final static String TAG = SemSystemPropertiesRef.class.getSimpleName();
	
	private static SemSystemPropertiesRef mSemSystemPropertiesRef = null;	

	private SemSystemPropertiesRef() {
		
	}
	
	public static SemSystemPropertiesRef getInstance(){
		
		if(mSemSystemPropertiesRef == null){
			mSemSystemPropertiesRef  = new SemSystemPropertiesRef();
		}
		
		return mSemSystemPropertiesRef;
	}
	
	@Override
	public String get(String key) {
		// The one-argument get is the only read here that is not logged.
		return SemSystemProperties.get(key);
	}
	
	@Override
	public String get(String key, String def) {
			// The two-argument get and getInt both log the key and default under the same "get:"
			// prefix before delegating.
			SemLog.d("get: "+key+", "+def, TAG);	
		return SemSystemProperties.get(key, def);
	}
	
	@Override
	public int getInt(String key, int def) {
		SemLog.d("get: "+key+", "+def, TAG);	
		return SemSystemProperties.getInt(key,def);
	}

}
