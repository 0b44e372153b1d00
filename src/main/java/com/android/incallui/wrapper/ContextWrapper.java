/*
 * Exposes hidden Context members through reflection. Two service name constants are read from
 * Context's static fields, and createPackageContextAsUser and bindServiceAsUser are called on a
 * given instance. All lookups run once in the static block. The constants fall back to literal
 * names when a field is missing or cannot be read. The two calls return null or false when their
 * method was not found or the invocation fails.
 */
package com.android.incallui.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContextWrapper {

    private static final String TAG = "ContextWrapper";
    
    private static Method sMethodCreatePackageContextAsUser;
    private static Method sMethodBindServiceAsUser;
    /**
     * Public and non-final; set once by the static block.
     */
    public static String COUNTRY_DETECTOR;
    public static String STATUS_BAR_SERVICE;
    
    static{
        // get(null) reads a static field, so no Context instance is needed.
        Field fld = ReflectUtil.getField(Context.class, "COUNTRY_DETECTOR");
        if(fld != null){
            try {
                COUNTRY_DETECTOR = (String)fld.get(null);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Failed to get field value : " + e.getMessage());
                COUNTRY_DETECTOR = "country_detector";
            } 
        }else{
            COUNTRY_DETECTOR = "country_detector";
        }
        
        Field fld1 = ReflectUtil.getField(Context.class, "STATUS_BAR_SERVICE");
        if(fld1 != null){
            try {
                STATUS_BAR_SERVICE = (String)fld1.get(null);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Failed to get field value : " + e.getMessage());
                STATUS_BAR_SERVICE = "statusbar";
            } 
        }else{
            STATUS_BAR_SERVICE = "statusbar";
        }
        
        sMethodCreatePackageContextAsUser = ReflectUtil.getMethod(Context.class, "createPackageContextAsUser", java.lang.String.class, java.lang.Integer.TYPE, android.os.UserHandle.class);
        // Looked up on android.content.ContextWrapper, written out in full because this class has
        // the same simple name; the receiver passed to bindServiceAsUser must be of that platform
        // type.
        sMethodBindServiceAsUser = ReflectUtil.getMethod(android.content.ContextWrapper.class, "bindServiceAsUser", android.content.Intent.class, android.content.ServiceConnection.class, java.lang.Integer.TYPE, android.os.UserHandle.class);
    }
    
    public static boolean bindServiceAsUser(android.content.ContextWrapper contextWrapper , Intent intent, ServiceConnection serviceConnection, int flags, UserHandle userHandle){
    	boolean bindServiceAsUser = false;
        if (sMethodBindServiceAsUser == null){
            return bindServiceAsUser;
        }else{
            try {
            	// On a reflection failure the result stays false; otherwise the call's own result
            	// is passed back.
            	bindServiceAsUser = (boolean) sMethodBindServiceAsUser.invoke(contextWrapper, intent, serviceConnection, flags, userHandle);
            }catch (InvocationTargetException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            }
        }
        
    	return bindServiceAsUser;
    }
     
    /**
     * Returns null when createPackageContextAsUser was not found or the call fails; flags is
     * passed to its int parameter.
     */
    public static Context createPackageContextAsUserWithInstance(Context context, String packageName, int flags, UserHandle userHandle){
    	Context newContext = null;
        if (sMethodCreatePackageContextAsUser == null){
            return newContext;
        }else{
            try {
            	newContext = (Context) sMethodCreatePackageContextAsUser.invoke(context, packageName, flags, userHandle);
            }catch (InvocationTargetException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
            	Log.e(TAG, "Failed to invoke : " + e.getMessage());
            }
        }
        
    	return newContext;
    }
}
