/*
 * Routes the LogInterface calls to the platform SemLog class when the device has it, and to
 * android.util.Log when it does not. The static initializer decides support once, when the class
 * loads. Each method then checks only the cached flag, so no class lookup happens per message.
 * getInstance lazily creates the single instance, which holds no state of its own.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.LogInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemLogRef implements LogInterface{
	
	private final static String CLASS_NAME = "com.samsung.android.util.SemLog";
	private final static String TAG = SemLogRef.class.getSimpleName();
	
	private static SemLogRef mSemLogRef = null;
	private static boolean isSupported = false;
	
	// Falls back to android.util.Log when the platform SemLog class is absent
	static{
		try{
			Class.forName(CLASS_NAME);
			isSupported = true;
		}catch(ClassNotFoundException e){
			isSupported = false;
			// Only the unsupported case is logged, under this class's TAG.
			SemLog.i("unsupported", TAG);
		}
	}
	
	private SemLogRef(){
		
	}
	
	public static SemLogRef getInstance(){
		if(mSemLogRef == null){
			mSemLogRef = new SemLogRef(); 
		}
		return mSemLogRef;
	}
	
	@Override
	public void secD(String tag, String msg) {
		if(isSupported){
			// Each method keeps its level in both branches: secD maps to d, secE to e, secI to i,
			// secV to v, secW to w, and wtf to wtf.
			com.samsung.android.util.SemLog.secD(tag, msg);
		}else{
			Log.d(tag,msg);
		}
	}

	@Override
	public void secE(String tag, String msg) {
		if(isSupported){
			com.samsung.android.util.SemLog.secE(tag, msg);
		}else{
			Log.e(tag,msg);
		}
	}

	@Override
	public void secI(String tag, String msg) {
		if(isSupported){
			com.samsung.android.util.SemLog.secI(tag, msg);
		}else{
			Log.i(tag,msg);
		}
	}

	@Override
	public void secV(String tag, String msg) {
		if(isSupported){
			com.samsung.android.util.SemLog.secV(tag, msg);
		}else{
			Log.v(tag,msg);
		}
	}

	@Override
	public void secW(String tag, String msg) {
		if(isSupported){
			com.samsung.android.util.SemLog.secW(tag, msg);
		}else{
			Log.w(tag,msg);
		}
	}

	@Override
	public void wtf(String tag, String msg) {
		if(isSupported){
			com.samsung.android.util.SemLog.wtf(tag, msg);
		}else{
			Log.wtf(tag,msg);
		}
	}

}
