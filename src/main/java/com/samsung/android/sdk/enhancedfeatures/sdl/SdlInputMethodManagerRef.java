/*
 * Gives access to two soft-keyboard operations of InputMethodManager through one lazily created
 * instance per process. The instance and the Context it holds are static. The system service is
 * looked up from that Context on first use and then reused by both methods.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.InputMethodManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlInputMethodManagerRef
  implements InputMethodManagerInterface
{
  private static final String TAG = SdlInputMethodManagerRef.class.getSimpleName();

  private static SdlInputMethodManagerRef mSdlInputMethodManagerRef = null;
  private static Context mContext = null;
  private static InputMethodManager sInputMethodManager = null;

  private SdlInputMethodManagerRef(Context context) {
    mContext = context;
  }

  public static SdlInputMethodManagerRef getInstance(Context context)
  {
    // Only the first caller's context is kept; contexts passed in later calls are ignored.
    if (mSdlInputMethodManagerRef == null) {
      mSdlInputMethodManagerRef = new SdlInputMethodManagerRef(context);
    }
    return mSdlInputMethodManagerRef;
  }

  public void forceHideSoftInput()
  {
    SdlLog.d("forceHideSoftInput", TAG);
    if (sInputMethodManager == null) {
      // "input_method" is the name Context.INPUT_METHOD_SERVICE stands for.
      sInputMethodManager = (InputMethodManager)mContext.getSystemService("input_method");
    }
    // forceHideSoftInput is looked up by name and invoked through ReflectUtil, not called
    // directly.
    ReflectUtil.invoke(sInputMethodManager, ReflectUtil.getMethod(InputMethodManager.class, "forceHideSoftInput"));
  }

  public void showSoftInput(int flags, ResultReceiver resultReceiver)
  {
    SdlLog.d("showSoftInput", TAG);
    if (sInputMethodManager == null) {
      sInputMethodManager = (InputMethodManager)mContext.getSystemService("input_method");
    }
    sInputMethodManager.showSoftInputUnchecked(flags, resultReceiver);
  }
}
