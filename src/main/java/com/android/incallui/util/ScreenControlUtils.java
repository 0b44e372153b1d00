/*
 * Reads and changes system bar state for an activity's window. This covers bar sizes from
 * framework dimension resources, the window position, the multi-window mode from
 * SemMultiWindowManager, and navigation bar visibility through the decor view's system UI
 * visibility flags. The size getters return 0 when the resource lookup fails. The activity-based
 * methods return null, {0, 0} or false, or do nothing, when the activity is null.
 * isShowingNavigationBar builds on hasNavigationBar, and showNavigationBackKey makes no change in
 * multi-window, split or desktop mode or with a covering keyboard.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;
import com.samsung.android.app.SemMultiWindowManager;

public class ScreenControlUtils {
    private static final String TAG = "ScreenControlUtils";

    /**
     * Returns the framework's navigation bar background view from the decor, or null when the
     * activity is null or the view is absent.
     */
    public static View getNavigationBarBackground(Activity activity) {
        View view = null;
        if (activity == null) {
            Log.d(TAG, "getNavigationBarBackground : Activity is null.", true);
            return null;
        }

        View decor = activity.getWindow().getDecorView();
        if (decor == null) {
            Log.d(TAG, "getNavigationBarBackground : decorView is null.", true);
            return null;
        }

        view = decor.findViewById(android.R.id.navigationBarBackground);

        return view;
    }

    /**
     * Looks up the framework dimen by name. A missing name yields id 0, getDimensionPixelSize then
     * throws NotFoundException, and the empty catch leaves the result at 0 pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    /**
     * Same lookup as the height getter, for the navigation bar width, with the same 0 fallback.
     */
    public static int getNavigationBarWidth(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    /**
     * Same lookup for the status bar height in pixels, with the same 0 fallback.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        }

        return result;
    }

    /**
     * Converts the pixel height to dp by dividing by display density and truncating; for example,
     * 72 px at density 3.0 gives 24, and 63 px at 2.625 also gives 24.
     */
    public static int getStatusBarHeightDp(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

            result = (int)(resources.getDimensionPixelSize(resourceId)
                / context.getResources().getDisplayMetrics().density);
        } catch (Resources.NotFoundException e) {
        }

        return result;
    }

    /**
     * Returns the decor view's top-left corner on screen as {x, y}; the array stays {0, 0} when
     * the activity or decor is missing.
     */
    public static int[] getWindowLocationOnScreen(Activity activity) {
        int result[] = new int[2];

        if (activity == null) {
            Log.d(TAG, "getWindowLocationOnScreen : Activity is null.", true);
            return result;
        }

        View decor = activity.getWindow().getDecorView();
        if (decor == null) {
            Log.d(TAG, "getWindowLocationOnScreen : decorView is null.", true);
            return result;
        }

        decor.getLocationOnScreen(result);

        return result;
    }

    /**
     * Reads the framework's config_showNavigationBar flag. It returns false with a mirror link
     * connected, with a null context or resources, or when the flag is not defined (id 0).
     */
    public static boolean hasNavigationBar(Context context){
        boolean hasNavigationBar = false;

        if (InCallUISystemDB.isConnectedMirrorLink()) {
            return hasNavigationBar;
        }

        if (context == null) {
            return hasNavigationBar;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return hasNavigationBar;
        }

        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }

        return hasNavigationBar;
    }

    /**
     * Creates a new SemMultiWindowManager on each call, so the mode is read fresh and compared
     * with 1; isSplitMode compares with 2 in the same way.
     */
    public static boolean isFreeformMode() {
        return new SemMultiWindowManager().getMode() == 1;
    }

    /**
     * Returns false on the first failing check, in this order: null activity, no navigation bar,
     * no decor, multi-window, covering keyboard, landscape. Only a portrait, full-window activity
     * reaches the flag test, where the bar counts as shown unless SYSTEM_UI_FLAG_HIDE_NAVIGATION
     * is set.
     */
    public static boolean isShowingNavigationBar(Activity activity) {
        boolean isShowingNavigationBar = false;

        if (activity == null) {
            Log.d(TAG, "isShowingNavigationBar : Activity is null", true);
            return isShowingNavigationBar;
        }

        if (!hasNavigationBar(activity.getApplicationContext())) {
            Log.d(TAG, "isShowingNavigationBar : has not NavigationBar", true);
            return isShowingNavigationBar;
        }

        View decor = activity.getWindow().getDecorView();
        if (decor == null) {
            Log.d(TAG, "isShowingNavigationBar : decorView is null", true);
            return isShowingNavigationBar;
        }

        if (activity.isInMultiWindowMode()) {
            Log.d(TAG, "isShowingNavigationBar : isInMultiWindowMode", true);
            return isShowingNavigationBar;
        }

        if (InCallUtils.isMobileKeyboardCovered()) {
            Log.d(TAG, "isShowingNavigationBar : isMobileKeyboardCovered", true);
            return isShowingNavigationBar;
        }

        if (activity.getResources() != null && activity.getResources().getConfiguration() != null &&
                Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            Log.d(TAG, "isShowingNavigationBar : ORIENTATION_LANDSCAPE", true);
            return isShowingNavigationBar;
        }

        int vis = decor.getSystemUiVisibility();
        isShowingNavigationBar = (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        Log.d(TAG, "isShowingNavigationBar : " + isShowingNavigationBar, true);

        return isShowingNavigationBar;
    }

    public static boolean isSplitMode() {
        return new SemMultiWindowManager().getMode() == 2;
    }

    /**
     * Showing clears mask 0x400802 and hiding sets 0x1600802. The show mask holds only part of the
     * hide mask's bits, so a show here leaves the other hide bits set; showNavigationBar clears
     * the full mask.
     */
    public static void showNavigationBackKey(Activity activity, boolean show) {
        if (activity == null) {
            Log.d(TAG, "showNavigationBackKey : Activity is null.", true);
            return;
        }

        if (UiAdapter.getInstance().isInMultiWindowMode()
            || InCallUtils.isMobileKeyboardCovered() || ScreenControlUtils.isSplitMode() || DesktopModeManager.isDesktopMode()) {
            return;
        }

        Log.d(TAG, "showNavigationBackKey : show" + show);

        View decor = activity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        if (show) {
            vis &= ~0x400802;
        } else {
            vis |= 0x1600802;
        }
        // Only the masked bits change; all other visibility flags keep their values.
        decor.setSystemUiVisibility(vis);
    }

    /**
     * Unlike showNavigationBackKey, this applies in any window mode. Show clears and hide sets the
     * same mask, so a show after a hide clears every bit the hide set.
     */
    public static void showNavigationBar(Activity activity, boolean show) {
        if (activity == null) {
            Log.d(TAG, "showNavigationBar : Activity is null.", true);
            return;
        }
        Log.d(TAG, "showNavigationBar : " + show, true);

        View decor = activity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        if (show) {
            vis &= ~0x1600802;
        } else {
            vis |= 0x1600802;
        }

        decor.setSystemUiVisibility(vis);
    }
}
