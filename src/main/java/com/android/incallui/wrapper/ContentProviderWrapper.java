/*
 * Reaches ContentProvider.maybeAddUserId(Uri, int) through reflection, looking the method up once
 * at class load.
 */
package com.android.incallui.wrapper;

import android.content.ContentProvider;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContentProviderWrapper {

    private static final String TAG = "ContentProviderWrapper";
    
    private static Method sMethodMaybeAddUserId;
    
    static{
        sMethodMaybeAddUserId = ReflectUtil.getMethod(ContentProvider.class, "maybeAddUserId", android.net.Uri.class, int.class);
    }
    
    public static Uri maybeAddUserId(Uri uri, int userId){
    	Uri newUri = null;
        if (sMethodMaybeAddUserId == null){
            return newUri;
        }else{
            try {
                // Method.invoke accepts a null receiver only for a static method. If the method is
                // missing or the call fails, the result is null rather than the original uri, so
                // callers must handle null.
                newUri = (Uri) sMethodMaybeAddUserId.invoke(null, uri , userId);
            }catch (InvocationTargetException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            }
        }
        
    	return newUri;
    }
}
