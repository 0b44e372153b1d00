/*
 * Converts units and reads display and power state for the in-call screen. Helpers that need a
 * WindowManager return 0 when the window service is missing. The animation frame rate helpers call
 * a device-specific Choreographer method through ReflectUtil, so they have no effect where that
 * method does not exist.
 */
package com.android.incallui.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.WindowManager;

import com.android.incallui.common.logmodule.Logger;

public class ScreenUtils {

    private static final String TAG = "ScreenUtils";

    private ScreenUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static float dimenResIdToPx(Context context, int resId) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // getDimension already returns pixels, so dividing by density and scaling back as dp gives
        // the same pixel value. For example, 24dp at density 3 gives 72 px, then 72 / 3 = 24, and
        // 24 dp becomes 72 px again.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(resId)/metrics.density, metrics);
    }

    public static int dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates. For example, 10.5dp at density 2.625 is 27.5625 px, which returns
        // 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public static int mmToPx(Context context, float mm) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the display's horizontal dpi: px = mm * xdpi / 25.4. For example, 10mm at 400 xdpi
        // is about 157 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, metrics);
    }

    @Deprecated
    public static int getScreenHeightPx(Context context) {
        WindowManager wm = getWindowManager(context);
        if (wm == null) {
            return 0;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app and can be smaller than the panel; the
        // Real variants below use getRealMetrics for the full panel size.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Deprecated
    public static int getScreenWidthPx(Context context) {
        WindowManager wm = getWindowManager(context);
        if (wm == null) {
            return 0;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Deprecated
    public static int getScreenRealHeightPx(Context context) {
        WindowManager wm = getWindowManager(context);
        if (wm == null) {
            return 0;
        }

        DisplayMetrics realMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics.heightPixels;
    }

    @Deprecated
    public static int getScreenRealWidthPx(Context context) {
        WindowManager wm = getWindowManager(context);
        if (wm == null) {
            return 0;
        }

        DisplayMetrics realMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics.widthPixels;
    }

    public static float getScreenInch(Context context) {
        WindowManager wm = getWindowManager(context);
        if (wm == null) {
            return 0;
        }

        DisplayMetrics realMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(realMetrics);

        // Dividing pixels by dpi on each axis gives the physical width and height in inches. Their
        // hypotenuse is the diagonal. For example, 1080x2400 at 400 dpi gives 2.7 and 6.0 inches,
        // so the diagonal is about 6.58 inches.
        float screenWidth = realMetrics.widthPixels / realMetrics.xdpi;
        float screenHeight = realMetrics.heightPixels / realMetrics.ydpi;
        float screenInch = (float) Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
        Logger.dbg(TAG, "getScreenInch - " + screenInch);

        return screenInch;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Notice: Set 60fps manually with an FPS divisor of 1
     */
    public static void setAnimation60fps() {
        Logger.dbg(TAG, "setAnimation60fps");
        setFPSDivisor(1);
    }

    /**
     * Notice: Set 30fps manually with an FPS divisor of 2
     */
    public static void setAnimation30fps() {
        Logger.dbg(TAG, "setAnimation30fps");
        setFPSDivisor(2);
    }

    /**
     * The FPS divisor is the device's; elsewhere the frame rate stays as it is.
     */
    private static void setFPSDivisor(int divisor) {
        // If the method is not found, getMethod returns null and invoke returns early, so the call
        // does nothing.
        ReflectUtil.invoke(Choreographer.getInstance(),
                ReflectUtil.getMethod(Choreographer.class, "semSetFPSDivisor", int.class), divisor);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager =
                (PowerManager) context.getSystemService(
                        Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        // isInteractive reports whether the device is awake for user interaction. A missing power
        // service is reported as screen off.
        return powerManager.isInteractive();
    }
}
