/*
 * Tracks the pixel size of one content view and calls the abstract onContentViewChange when a
 * positive width and height differ from the last reported pair. registerListener binds a view,
 * reports its current size at once, then adds a global layout listener whose callbacks go through
 * the same size check. removeListener detaches that listener. clear resets the stored size so the
 * next valid layout is reported again.
 */
package com.android.incallui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * To receive content view size change event.
 */
public abstract class InCallContentViewListener {

    private static final String TAG = "InCallContentViewListener";

    /**
     * Last reported width. A value of 0 means nothing has been reported yet, since sizes of 0 or
     * less are never stored.
     */
    private int mWidthPixels = 0;

    private int mHeightPixels = 0;

    /**
     * The view bound by registerListener. While it is non-null, further registrations are ignored.
     */
    private View mContentsView = null;

    public abstract void onContentViewChange(int widthPixels, int heightPixels);

    /**
     * The same instance is added in registerListener and removed in removeListener, so removal
     * finds it.
     */
    final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mContentsView != null) {
                        final ViewTreeObserver observer = mContentsView.getViewTreeObserver();

                        if (observer.isAlive()) {
                            notifyContentViewChange(
                                    mContentsView.getWidth(), mContentsView.getHeight());
                        }
                    }
                }
            };

    /**
     * prints the logs
     *
     * @param msg
     */
    public static void log(String msg) {
        Log.i(TAG, msg, true);
    }

    /**
     * notify content view size change.
     *
     * @param widthPixels
     * @param heightPixels
     */
    private void notifyContentViewChange(int widthPixels, int heightPixels) {
        boolean configChanged = false;

        // A view that has not been laid out reports 0 width or height. Such sizes are dropped so
        // they never overwrite the stored pair.
        if (widthPixels <= 0 || heightPixels <= 0) {
            return;
        }

        // With 1080x1920 stored, a layout of 1080x1920 sends nothing. A layout of 1920x1080
        // differs, so the new pair is stored and passed on.
        if (mWidthPixels != widthPixels || mHeightPixels != heightPixels) {
            configChanged = true;
        }

        if (configChanged) {
            mWidthPixels = widthPixels;
            mHeightPixels = heightPixels;
            onContentViewChange(mWidthPixels, mHeightPixels);
        }
    }

    /**
     * Resets the width and height to 0
     */
    public void clear() {
        // With the stored size zeroed, the next positive size always differs and is reported even
        // if the view kept its size.
        mWidthPixels = 0;
        mHeightPixels = 0;
    }

    /**
     * gets the content view to which the listener is registered
     *
     * @return view
     */
    public View getContentView() {
        return mContentsView;
    }

    /**
     * Register once content view changed event
     *
     * @param view
     */
    public void registerListener(View view) {

        if (mContentsView == null && view != null) {

            mContentsView = view;

            log("registerListener");
            final ViewTreeObserver observer = mContentsView.getViewTreeObserver();

            // Set content view initial state
            notifyContentViewChange(mContentsView.getWidth(), mContentsView.getHeight());
            // The listener is added after the first report, so the initial size comes from here
            // rather than waiting for a layout pass.
            observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * unregisters the getOnGlobalLayoutListener added on the view
     */
    public void removeListener() {
        if (mContentsView != null) {
            final ViewTreeObserver observer = mContentsView.getViewTreeObserver();
            // If the observer is no longer alive, the view stays bound and registerListener keeps
            // ignoring new views.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(mGlobalLayoutListener);
                log("removeListener");
                mContentsView = null;
            } else {
                log("removeListener - failed ");
            }
        }
    }
}
