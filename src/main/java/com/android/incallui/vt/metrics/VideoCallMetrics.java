/*
 * Holds the content view size and derives from it a video-call UX mode (tablet, multi-window,
 * desktop, landscape side) plus the card, video and button sub-metrics. The constructor seeds the
 * size from the default display metrics and registers as a content-view listener. Each valid size
 * change, and each rotation or multi-window change that alters the UX mode, reruns update, which
 * refreshes the card, video and button metrics in that order and then notifies listeners.
 * Resources are read through the activity, while display size and rotation come from the
 * application context's window manager, and tearDown drops the activity, publishes a null change
 * and unregisters.
 */
package com.android.incallui.vt.metrics;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDimension;

public class VideoCallMetrics implements InCallNotifier.InCallContentViewListener {

    private static final String TAG = "VideoCallMetrics - ";

    /**
     * Desktop-mode thresholds in dp: a window no wider than 319 or no taller than 567 counts as
     * multi-window, and a smallest width of at least 600 counts as tablet.
     */
    public static final int DEX_MULTI_WINDOW_MAX_WIDTH = 319;
    public static final int DEX_MULTI_WINDOW_MAX_HEIGHT = 567;
    public static final int DEX_TABLET_UX_MIN_WIDTH = 600;
    /**
     * Pixel gap copied into VideoCardMetrics.call_state_divider and added between stacked call
     * card rows.
     */
    public static final int CALL_STATE_DIVIDER_PX = 2;

    private InCallActivity mInCallActivity;
    /**
     * Mode mask from the last update, -1 before the first one; the rotation and multi-window
     * callbacks recompute only when the current mask differs from it.
     */
    private int mVideoUXMode;
    public float density;

    // Initialized with default value
    public int widthPixels = -1;

    /**
     * -1 marks an unset size; onContentViewChanged stores only positive values, and isValidMetrics
     * requires both to be positive.
     */
    public int heightPixels = -1;

    /**
     * Created once and updated in place on every recompute, so references to them stay valid
     * across updates.
     */
    public VideoMetrics video;
    public VideoCardMetrics callcard;
    public VideoButtonMetrics button;


    public VideoCallMetrics(InCallActivity activity) {
        mVideoUXMode = -1;

        video = new VideoMetrics();
        callcard = new VideoCardMetrics();
        button = new VideoButtonMetrics();

        mInCallActivity = activity;

        DisplayMetrics dm = new DisplayMetrics();
        // The first size is the default display size, later replaced by the content view size
        // reported through the listener.
        mInCallActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        VideoCallLog.window(TAG + "Create, density=" + density);
        // Runs a full update before registering, so listeners receive a first metrics change
        // during construction.
        onContentViewChanged(dm.widthPixels, dm.heightPixels);

        InCallNotifier.getInstance().addInCallContentViewListener(this);
    }

    /**
     * Returns the application context rather than the activity, and null after tearDown.
     */
    private Context getActivityContext() {
        if (mInCallActivity != null) {
            return mInCallActivity.getApplicationContext();
        }
        return null;
    }

    private void onContentViewChanged(int width, int height) {
        // A non-positive size is logged and ignored, keeping the previous size and sub-metrics.
        if (width > 0 && height > 0) {
            widthPixels = width;
            heightPixels = height;

            update();
        } else {
            VideoCallLog.window(TAG + "onContentViewChanged - Invalid size");
        }
    }

    public static String toString(VideoCallMetrics metrics) {
        return (null != metrics) ? metrics.toString() : " VideoMetrics{NULL}";
    }

    private void update() {

        // Stored before the sub-metrics update so later callbacks compare against the mode of this
        // pass.
        mVideoUXMode = getVideoUXMode();

        // Card metrics go first because the button metrics read the outgoing call card height.
        this.callcard.update(this, getActivityContext());
        this.video.update(this, getActivityContext());
        this.button.update(this, getActivityContext());

        InCallNotifier.getInstance().notifyVideoMetricsChange(this);
    }

    public boolean canUseNavigationBar() {
        if (null != mInCallActivity) {
            return mInCallActivity.canUseNavigationBar();
        }
        return false;
    }

    /**
     * The float dimension is truncated toward zero.
     */
    public int getDimension(int dimensionId) {
        return (int) mInCallActivity.getResources().getDimension(dimensionId);
    }

    /**
     * Display size from the window manager, separate from the content view size kept in
     * widthPixels/heightPixels.
     */
    public int getDisplayHeight() {
        WindowManager wm = (WindowManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);

        return sizePoint.y;
    }

    public int getDisplayRotation() {
        WindowManager wm = (WindowManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();
        return display.getRotation();
    }

    public int getDisplayWidth() {
        WindowManager wm = (WindowManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);

        return sizePoint.x;
    }

    public InCallActivity getInCallActivity() {
        return this.mInCallActivity;
    }

    public int getInteger(int resourceId) {
        return mInCallActivity.getResources().getInteger(resourceId);
    }

    public VideoDimension getPeerDimension() {
        return video.getPeerDimension();
    }

    public VideoDimension getPreviewDimension() {
        return video.getPreviewDimension();
    }

    /**
     * The resource integer is a percent, so 15 gives 0.15; getRatePermil divides by 1000 instead,
     * so 150 gives 0.15.
     */
    public float getRatePercent(int len) {
        return Weight.getRatePercent(
                mInCallActivity.getResources().getInteger(len));
    }

    public float getRatePermil(int len) {
        return Weight.getRatePermil(
                mInCallActivity.getResources().getInteger(len));
    }

    /**
     * Builds a bit mask with TABLET or PHONE (0) as the base, then MULTIWINDOW, then either DEX or
     * a landscape side from the rotation; 0 and 180 degrees add no rotation bit. E.g. a tablet
     * rotated 90 degrees in split view gives 1|4|8 = 13.
     */
    public int getVideoUXMode() {
        int uxMode = VideoUXMode.PHONE;

        if (isTabletUX()) {
            uxMode = VideoUXMode.TABLET;
        }

        if (isMultiWindowUX()) {
            uxMode |= VideoUXMode.MULTIWINDOW;
        }

        if (DesktopModeManager.isDesktopMode()) {
            uxMode |= VideoUXMode.DEX;
        } else {
            switch (getDisplayRotation()) {
                case Surface.ROTATION_90: // Right hand rotation
                    uxMode |= VideoUXMode.LANDSCAPE_RIGHT;
                    break;
                case Surface.ROTATION_270: // Left hand rotation
                    uxMode |= VideoUXMode.LANDSCAPE_LEFT;
                    break;
                default:
                    break;
            }
        }

        return uxMode;
    }

    /**
     * False in desktop and multi-window modes even when the activity can use a navigation bar.
     */
    public boolean hasNavigationBarZone() {
        return (canUseNavigationBar() && !isDexUX() && !isMultiWindowUX());
    }

    public boolean isDexUX() {
        return DesktopModeManager.isDesktopMode();
    }

    public boolean isLandscapeUX() {
        int orientation = getDisplayRotation();
        return (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270);
    }

    public boolean isLeftHandRotation() {
        return (getDisplayRotation() == Surface.ROTATION_270);
    }

    /**
     * Desktop mode decides from the configuration size in dp; otherwise it starts from the
     * activity's own multi-window state.
     */
    public boolean isMultiWindowUX() {
        boolean mwUXMode = false;

        if (DesktopModeManager.isDesktopMode()) {
            Configuration configuration = null;
            if (null != mInCallActivity && null != mInCallActivity.getResources()) {
                configuration = mInCallActivity.getResources().getConfiguration();
            }
            if (null != configuration) {
                mwUXMode = (configuration.screenWidthDp <= DEX_MULTI_WINDOW_MAX_WIDTH
                        || configuration.screenHeightDp <= DEX_MULTI_WINDOW_MAX_HEIGHT);
            }
        } else {
            // Outside desktop mode, multi-window is reported only once a valid content size
            // exists, because the full-screen check compares against it.
            if (isValidMetrics()) {
                if (null != mInCallActivity) {
                    mwUXMode = mInCallActivity.isInMultiWindowMode();
                }

                if (mwUXMode) {
                    // Width must match exactly, while the display height may exceed the content
                    // height by up to the status bar height.
                    boolean widthMatches = (getDisplayWidth() == widthPixels);
                    boolean heightMatchesIncludingStatusBar =
                            (getDisplayHeight()
                                    <= (heightPixels + ScreenControlUtils.getStatusBarHeight(
                                    getActivityContext())));

                    // a split window that still fills the display is treated as full screen
                    if (ScreenControlUtils.isSplitMode()
                            && (widthMatches && heightMatchesIncludingStatusBar)) {
                        mwUXMode = false;
                    }
                }

                // A covered mobile keyboard also counts as multi-window, even with a single
                // window.
                if (!mwUXMode) {
                    mwUXMode = InCallUtils.isMobileKeyboardCovered();
                }
            }
        }
        return mwUXMode;
    }

    /**
     * Freeform is a sub-concept of MultiWindow.
     *
     * @return {@link Boolean#TRUE} if this InCall UI is in freeform mode,
     * {@link Boolean#FALSE} otherwise.
     */
    public boolean isMultiWindowUXFreeformMode() {
        return isMultiWindowUX() && ScreenControlUtils.isFreeformMode();
    }

    public boolean isNavigationBarInLandscape() {
        return (hasNavigationBarZone() && isLandscapeUX());
    }

    public boolean isPhoneUX() {
        return !isTabletUX();
    }

    public boolean isQCIFPhoneUX() {
        return isPhoneUX() && getPreviewDimension().isAspectRatioQCIF();
    }

    public boolean isRightHandRotation() {
        return (getDisplayRotation() == Surface.ROTATION_90);
    }

    /**
     * The device tablet flag comes first; in desktop mode a non-tablet device is treated as tablet
     * when its smallest screen width is at least 600 dp.
     */
    public boolean isTabletUX() {
        boolean isTabletUX = InCallUIFeature.isTablet();

        if (!isTabletUX && DesktopModeManager.isDesktopMode()) {
            Configuration configuration = null;
            if (null != mInCallActivity && null != mInCallActivity.getResources()) {
                configuration = mInCallActivity.getResources().getConfiguration();
            }

            if (null != configuration) {
                isTabletUX = (configuration.smallestScreenWidthDp >= DEX_TABLET_UX_MIN_WIDTH);
            }
        }
        return isTabletUX;
    }

    public boolean isValidMetrics() {
        return (widthPixels > 0 && heightPixels > 0);
    }

    /**
     * VideoCardMetrics reads this to drop the status bar height from the indicator area.
     */
    public boolean needToHideIndicatorArea() {
        return isLandscapeUX() || isMultiWindowUX() || isDexUX();

    }

    @Override
    public void onInCallContentViewChange(int width, int height) {
        VideoCallLog.window(TAG + "onInCallContentViewChange - " + width + " X " + height);
        onContentViewChanged(width, height);
    }

    /**
     * Recomputes with the stored size only when the mode mask has changed; the rotation argument
     * is only logged.
     */
    public void onDisplayRotationChanged(int rotation) {
        int newUXMode = getVideoUXMode();

        if (mVideoUXMode != newUXMode) {
            VideoCallLog.window(TAG + "onDisplayRotationChanged - " + rotation + ", "
                    + this.widthPixels + " X " + this.heightPixels
                    + ", " + VideoUXMode.toString(mVideoUXMode) + " -> "
                    + VideoUXMode.toString(newUXMode));
            onContentViewChanged(this.widthPixels, this.heightPixels);
        }
    }

    /**
     * Skipped after tearDown; like rotation, it recomputes only when the mode mask changes.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (null != getActivityContext()) {
            int newUXMode = getVideoUXMode();

            if (mVideoUXMode != newUXMode) {
                VideoCallLog.window(TAG + "onMultiWindowModeChanged - " + isInMultiWindowMode + ", "
                        + this.widthPixels + " X " + this.heightPixels
                        + ", " + VideoUXMode.toString(mVideoUXMode) + " -> "
                        + VideoUXMode.toString(newUXMode));
                onContentViewChanged(this.widthPixels, this.heightPixels);
            }
        }
    }

    public void setPeerDimension(VideoDimension dim) {
        this.video.setPeerDimension(dim);
    }

    public void setPreviewDimension(VideoDimension dim) {
        video.setPreviewDimension(dim);
    }

    /**
     * Only the first call after construction notifies listeners with null and unregisters, because
     * it clears the activity.
     */
    public void tearDown() {
        if (null != mInCallActivity) {
            this.mInCallActivity = null;
            InCallNotifier.getInstance().notifyVideoMetricsChange(null);
            InCallNotifier.getInstance().removeInCallContentViewListener(this);
        }
    }

    @Override
    public String toString() {
        // Reads the display and recomputes the UX mode on each call instead of using the stored
        // mode.
        return String.format(" VideoCallMetrics{%d X %d, Display[%d X %d, rotation=%d], VideoUX=%s, %s} ",
                widthPixels, heightPixels,
                getDisplayWidth(), getDisplayHeight(), getDisplayRotation(),
                VideoUXMode.toString(getVideoUXMode()), video.getInfo());
    }

    /**
     * Turns integer resource weights into fractions; the fixed percentages are constants kept in
     * this class.
     */
    public static class Weight {
        private static final float CENTAGE_SMALL_VIEW_PHONE = 25.0f;
        private static final float CENTAGE_SMALL_VIEW_TABLET = 18.0f;
        private static final float CENTAGE_CALL_STATE_HEIGHT = 10.0f;

        public static float getRatePercent(float weight) {
            return weight / 100.0f;
        }

        public static float getRatePercentCallStateHeight() {
            return CENTAGE_CALL_STATE_HEIGHT / 100.0f;
        }

        public static float getRatePercentPhone() {
            return CENTAGE_SMALL_VIEW_PHONE / 100.0f;
        }

        public static float getRatePercentTablet() {
            return CENTAGE_SMALL_VIEW_TABLET / 100.0f;
        }

        public static float getRatePermil(float weight) {
            return weight / 1000.0f;
        }
    }

    /**
     * Bit flags combined by getVideoUXMode; PHONE is 0, so a phone is simply a mask without the
     * TABLET bit.
     */
    public static class VideoUXMode {
        public static int PHONE = 0;
        public static int TABLET = 1;
        public static int DEX = 1 << 1;
        public static int MULTIWINDOW = 1 << 2;
        public static int LANDSCAPE_RIGHT = 1 << 3;
        public static int LANDSCAPE_LEFT = 1 << 4;

        /**
         * True when all bits of flag are set; with PHONE (0) it always holds, so toString tests
         * TABLET instead.
         */
        public static boolean has(int mask, int flag) {
            return (mask & flag) == flag;
        }

        /**
         * Compares the whole mask, so a landscape phone is not is(mask, PHONE).
         */
        public static boolean is(int mask, int flag) {
            return (mask == flag);
        }

        /**
         * A comma goes in only before the second and later entries.
         */
        private static void listAppend(StringBuffer buffer, String append) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(append);
        }

        /**
         * Lists the set flags in a fixed order, e.g. 13 gives "TABLET, MULTIWINDOW,
         * LANDSCAPE_RIGHT".
         */
        public static String toString(int mode) {
            StringBuffer buffer = new StringBuffer();

            if (has(mode, TABLET)) {
                listAppend(buffer, "TABLET");
            } else {
                listAppend(buffer, "PHONE");
            }

            if (has(mode, DEX)) {
                listAppend(buffer, "DEX");
            }

            if (has(mode, MULTIWINDOW)) {
                listAppend(buffer, "MULTIWINDOW");
            }

            if (has(mode, LANDSCAPE_RIGHT)) {
                listAppend(buffer, "LANDSCAPE_RIGHT");
            }

            if (has(mode, LANDSCAPE_LEFT)) {
                listAppend(buffer, "LANDSCAPE_LEFT");
            }

            return buffer.toString();
        }
    }
}
