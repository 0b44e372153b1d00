/*
 * Root layout that reports touches to its owning service: a press reports focus gained, a release
 * reports focus lost.
 */
package com.android.incallui.service;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class VideoPipView extends RelativeLayout {

    VideoPipService mService;

    public VideoPipView(VideoPipService service) {
        super(service);
        mService = service;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mService.onFocus(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            mService.onFocus(false);
        }

        // It only observes, so the super result leaves child touch handling unchanged.
        return super.onInterceptTouchEvent(ev);
    }
}
