/*
 * Sends soft-keyboard hide and show requests through InputMethodManagerInterface by calling
 * InputMethodManager's sem-prefixed methods through reflection. getInstance creates one instance
 * on its first call and keeps that call's Context in a static field. Context arguments to later
 * getInstance calls are ignored. The InputMethodManager is fetched from that Context on the first
 * keyboard call and then cached for all later calls.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.InputMethodManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemInputMethodManagerRef implements InputMethodManagerInterface {

	private final static String TAG = SemInputMethodManagerRef.class.getSimpleName();
	
	private static Context mContext = null;
	private static SemInputMethodManagerRef mSemInputMethodManagerRef = null;
	private static InputMethodManager sInputMethodManager = null;
	
	private SemInputMethodManagerRef(Context $context) {
		mContext = $context;
	}
	
	public static SemInputMethodManagerRef getInstance(Context context){
		if(mSemInputMethodManagerRef == null){			
		   mSemInputMethodManagerRef  = new SemInputMethodManagerRef(context);
		}
		
		return mSemInputMethodManagerRef;
	}
	
	@Override
	public void forceHideSoftInput() {
			SemLog.d("forceHideSoftInput", TAG);	
		if(sInputMethodManager == null){
			sInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);	
		}
		// The no-argument method is looked up by name on every call and then invoked on the cached
		// manager.
		ReflectUtil.invoke(sInputMethodManager, ReflectUtil.getMethod(InputMethodManager.class, "semForceHideSoftInput"));
	}
	
	@Override
	public void showSoftInput(int flags, ResultReceiver resultReceiver) {
			SemLog.d("forceHideSoftInput", TAG);	
		if(sInputMethodManager == null){
			sInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);	
		}
		// The int and ResultReceiver types in the lookup must match the arguments, which are
		// passed through unchanged.
		ReflectUtil.invoke(sInputMethodManager, ReflectUtil.getMethod(InputMethodManager.class, "semShowSoftInput",
				int.class, ResultReceiver.class), flags, resultReceiver);
	}

}
