/*
 * Wraps Java reflection lookups and calls so that failures are logged and turned into null, false
 * or a caller-supplied default instead of checked exceptions. Lookup methods (class, constructor,
 * method, field) feed their results into getFieldValue, setFieldValue and invoke. A null Class
 * passes through: every Class-taking lookup returns null for it, so a chain of calls started with
 * an unknown class name ends in null.
 */
package com.android.incallui.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * Throwing here stops instances from being made even through reflection.
     */
    private ReflectUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Return Class object to access reflect api
     */
    public static Class classForName(String className) {
        Class clazz;
        try {
            // LinkageError is also caught, so a class that fails to link or initialise yields null
            // just like a missing one.
            clazz = Class.forName(className);

        } catch (ClassNotFoundException | LinkageError exception) {
            Log.d(TAG, "Cannot load class: " + className + " : " + exception.getMessage());
            clazz = null;
        }

        return clazz;
    }


    /**
     * Return Constructor object to access reflect api
     */
    public static Constructor getConstructor(Class clazz, Class... parameterType) {
        if (null == clazz) {
            return null;
        }

        Constructor constructor;
        try {
            // Finds only public constructors whose parameter types match exactly.
            constructor = clazz.getConstructor(parameterType);

        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "Cannot load constructor : " + exception.getMessage());
            constructor = null;
        }

        return constructor;
    }

    /**
     * Return Method object to access reflect api
     */
    public static Method getMethod(Class clazz, String methodName, Class... parameterType) {
        if (null == clazz) {
            return null;
        }

        Method method;
        try {
            // Looks up public methods, including inherited ones; private or protected methods give
            // null.
            method = clazz.getMethod(methodName, parameterType);

        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "Cannot load method: " + exception.getMessage());
            method = null;
        }

        return method;
    }

    /**
     * Return public Field object to access reflect api
     */
    public static Field getField(String className, String fieldName) {
        if (null == className || TextUtils.isEmpty(fieldName)) {
            Log.d(TAG, "getField error, className or fieldName is null");
            return null;
        }

        Field field;
        try {
            // Class.forName initialises the class before the Class overload looks up the public
            // field, including fields inherited from superclasses.
            field = getField(Class.forName(className), fieldName);

        } catch (ClassNotFoundException classNotFoundException) {
            Log.e(TAG, "getField: " + classNotFoundException);
            field = null;
        }

        return field;
    }

    /**
     * Return public Field object to access reflect api
     */
    public static Field getField(Class clazz, String fieldName) {
        if (null == clazz) {
            return null;
        }

        Field field;
        try {
            // A field that exists but is not public is reported as missing, and the result is
            // null.
            field = clazz.getField(fieldName);

        } catch (NoSuchFieldException | SecurityException exception) {
            Log.d(TAG, "Cannot load field: " + exception.getMessage());
            field = null;
        }

        return field;
    }

    /**
     * Return Field object to access reflect api
     * Using accessible for accessing private fields
     */
    public static Field getDeclaredField(String className, String fieldName, boolean accessible) {
        if (null == className || TextUtils.isEmpty(fieldName)) {
            Log.d(TAG, "getDeclaredField error, className or fieldName is null");
            return null;
        }

        Field field;
        try {
            field = getDeclaredField(Class.forName(className), fieldName, accessible);

        } catch (ClassNotFoundException classNotFoundException) {
            Log.e(TAG, "getDeclaredField: " + classNotFoundException);
            field = null;
        }

        return field;
    }

    /**
     * Return Field object to access reflect api
     * Using accessible for accessing private fields
     */
    public static Field getDeclaredField(Class clazz, String fieldName, boolean accessible) {
        if (null == clazz) {
            return null;
        }

        Field field;
        try {
            // getDeclaredField sees any visibility but only fields declared on this exact class,
            // not inherited ones.
            field = clazz.getDeclaredField(fieldName);
            // With accessible true, private fields can then be read or written through
            // getFieldValue and setFieldValue.
            field.setAccessible(accessible);

        } catch (NoSuchFieldException | SecurityException exception) {
            Log.d(TAG, "Cannot load field: " + exception.getMessage());
            field = null;
        }

        return field;
    }

    /**
     * Return object of field
     * Return default if occurred exception
     */
    public static Object getFieldValue(Object object, Object returnValue, Field field) {
        if (null == field) {
            Log.d(TAG, "getFieldValue error, field is null");
            return returnValue;
        }

        try {
            returnValue = field.get(object);

        } catch (IllegalArgumentException | IllegalAccessException exception) {
            Log.e(TAG, "getFieldValue: " + exception);
        }

        return returnValue;
    }

    /**
     * Set value of field
     * Return false if occurred exception
     */
    public static boolean setFieldValue(Object object, Field field, Object value) {
        boolean isInvoked;
        try {
            field.set(object, value);
            isInvoked = true;

        } catch (IllegalArgumentException | IllegalAccessException exception) {
            Log.e(TAG, "setFieldValue: " + exception);
            isInvoked = false;
        }

        return isInvoked;
    }

    /**
     * Return result of method
     * Return null if occurred exception
     */
    public static Object invoke(Object callerInstance, Method method, Object... args) {
        if (null == method || callerInstance == null) {
            Log.d(TAG, "method or callerInstance is null");
            return null;
        }

        Object result;
        try {
            // An exception thrown inside the target method is swallowed here, so a null result
            // cannot tell a failure apart from a method that returned null or void.
            result = method.invoke(callerInstance, args);
            Log.d(TAG, method.getName() + " is called");

        } catch (InvocationTargetException exception) {
            Log.d(TAG, method.getName() + " invoke InvocationTargetException");
            result = null;

        } catch (IllegalAccessException exception) {
            Log.d(TAG, method.getName() + " invoke IllegalAccessException");
            result = null;
        }

        return result;
    }
}
