/*
 * Provides reflection helpers that return null on failure: loading classes by name, finding public
 * constructors, methods and fields, and reading, writing or invoking through them. Each lookup
 * helper accepts a null Class and returns null. Results can therefore be chained without checks in
 * between, for example a failed classForName passed straight into getMethod gives a null Method.
 * Missing classes, members and fields are logged and reported as null rather than thrown, so
 * callers must test results for null.
 */
package com.android.incallui.wrapper;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Also catches LinkageError, so a class that exists but fails to link or initialise also
     * yields null.
     */
    public static Class classForName(String className) {
        Class clazz = null;

        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "Cannot load class: " + className + " : " + e.getMessage());
        }

        return clazz;
    }

    /**
     * Finds public constructors only, matched on the exact parameter types given.
     */
    public static Constructor getConstructor(Class clazz, Class... paramTypes) {
        Constructor constructor = null;

        try {
            if (clazz != null) {
                constructor = clazz.getConstructor(paramTypes);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Cannot load constructor : " +e.getMessage());
        }

        return constructor;
    }

    /**
     * Unlike getField, this finds a field of any visibility, but only one declared on clazz itself
     * and not an inherited one.
     */
    public static Field getDeclaredField(Class clazz, String fieldName, boolean isAccessible) {
        Field field = null;

        try {
            if (clazz != null) {
                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(isAccessible);
            }
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(TAG, "Cannot load field: " + e.getMessage());
            // Needed because setAccessible can throw after field has already been assigned;
            // without this reset, a Field with the wrong accessibility would be returned.
            field = null;
        }

        return field;
    }

    /**
     * A null class name or an empty field name returns null before any class loading is attempted.
     */
    public static Field getDeclaredField(String className, String fieldName, boolean isAccessible) {
        Field field = null;
        if (className == null || TextUtils.isEmpty(fieldName)) {
            Log.d(TAG, "getDeclaredField error, className or fieldName is null");
            return field;
        }

        try {
            Class c = Class.forName(className);
            field = getDeclaredField(c, fieldName, isAccessible);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getDeclaredField: " + e);
        }

        return field;
    }

    /**
     * Finds public fields only, including fields inherited from superclasses and interfaces.
     */
    public static Field getField(Class clazz, String fieldName) {
        Field field = null;

        try {
            if (clazz != null) {
                field  = clazz.getField(fieldName);
            }
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(TAG, "Cannot load field: " + e.getMessage());
        }

        return field;
    }

    public static Field getField(String className, String fieldName) {
        Field field = null;
        if (className == null || TextUtils.isEmpty(fieldName)) {
            Log.d(TAG, "getField error, className or fieldName is null");
            return field;
        }

        try {
            Class c = Class.forName(className);
            field = getField(c, fieldName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getField: " + e);
        }

        return field;
    }

    /**
     * Returns defaultValue when field is null or the read fails, so the default doubles as the
     * failure result; for static fields instance is ignored and may be null.
     */
    public static Object getFieldValue(Object instance, Object defaultValue, Field field) {
        if (field == null) {
            Log.d(TAG, "getFieldValue error, field is null");
            return defaultValue;
        }

        try {
            defaultValue = field.get(instance);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getFieldValue: " + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getFieldValue: " + e);
        }

        return defaultValue;
    }

    public static Method getMethod(Class clazz, String name, Class... paramTypes) {
        Method method = null;

        try {
            if (clazz != null)
            method = clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Cannot load method: " + e.getMessage());
        }

        return method;
    }

    /**
     * Unlike the lookup helpers, this rejects a null callerInstance, so it cannot reach static
     * methods. Exceptions from the target are logged at debug level and give null, the same result
     * a void method returns.
     */
    public static Object invoke(Object callerInstance, Method method, Object... args) {
        if (method == null || callerInstance == null) {
            Log.d(TAG, "method or callerInstance is null");
            return null;
        }

        Object object = null;
        try {
            object = method.invoke(callerInstance, args);
            Log.d(TAG, method.getName() + " is called");
        } catch (InvocationTargetException e) {
            Log.d(TAG, method.getName() + " invoke InvocationTargetException");
        } catch (IllegalAccessException e) {
            Log.d(TAG, method.getName() + " invoke IllegalAccessException");
        }

        return object;
    }

    /**
     * Returns true only when the write succeeded; field must be non-null, and instance may be null
     * for a static field.
     */
    public static boolean setFieldValue(Object instance, Field field, Object o) {
        try {
            field.set(instance, o);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setFieldValue: " + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "setFieldValue: " + e);
        }

        return false;
    }
}
