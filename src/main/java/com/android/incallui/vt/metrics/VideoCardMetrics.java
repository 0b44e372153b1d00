/*
 * Holds the heights that make up the video call card and derives composite card heights from them.
 * update fills the fields from the status bar height, dimension resources and the parent
 * VideoCallMetrics UX flags, and the getters only add these fields together, so they mean
 * something only after update has run. VideoButtonMetrics reads getOutgoingCallCardHeight, which
 * is why the parent updates this object first.
 */
package com.android.incallui.vt.metrics;

import android.content.Context;

import com.android.incallui.R;
import com.android.incallui.util.ScreenControlUtils;

public class VideoCardMetrics {
    /**
     * Heights in pixels; call_state_primary_height is derived from indicator_area, so update sets
     * both together.
     */
    public int indicator_area, call_state_primary_height, call_state_default_height, banner_height, caller_info_height,
            camera_effect_height, call_state_divider;

    /**
     * Primary card plus divider plus banner; the multiparty variants stack the default call state
     * row the same way.
     */
    public int getBannerCallCardHeight() {
        return getPrimaryCallCardHeight() + call_state_divider + banner_height;
    }

    public int getCameraEffectCallCardHeight() {
        int originalCallCardHeight = getPrimaryCallCardHeight();
        return originalCallCardHeight + camera_effect_height;
    }

    public int getMultipartyBannerCallCardHeight() {
        return getMultipartyCallCardHeight() + call_state_divider + banner_height;
    }

    public int getMultipartyCallCardHeight() {
        return getPrimaryCallCardHeight() + call_state_divider + call_state_default_height;
    }

    public int getOutgoingCallCardHeight() {
        return getPrimaryCallCardHeight() + caller_info_height;
    }

    public int getPrimaryCallCardHeight() {
        return indicator_area + getPrimaryCallStateHeight();
    }

    public int getPrimaryCallStateHeight() {
        return call_state_primary_height;
    }

    @Override
    public String toString() {
        return String.format(" CallCardMetrics{indicator=%s, callstate=%s, banner=%s, outgoing=%s} ",
                indicator_area, call_state_default_height, banner_height, caller_info_height);
    }

    /**
     * A null parent leaves every field unchanged; the context's resources are read directly, so
     * context must be non-null.
     */
    public void update(VideoCallMetrics videoCallMetrics, Context context) {
        if (null != videoCallMetrics) {
            boolean hideIndicatorArea = videoCallMetrics.needToHideIndicatorArea();

            indicator_area = 0;
            // The indicator area is 0 in landscape, multi-window and desktop mode.
            if (!hideIndicatorArea) {
                indicator_area = ScreenControlUtils.getStatusBarHeight(context);
            }

            call_state_default_height = videoCallMetrics.getDimension(R.dimen.sec_video_call_state_area_height);
            banner_height = (int) context.getResources().getDimension(R.dimen.sec_video_banner_height);

            caller_info_height =
                    (int) context.getResources().getDimension(R.dimen.sec_video_vga_call_info_area_height);
            if (videoCallMetrics.isTabletUX()) {
                camera_effect_height = (int) context.getResources().getDimension(
                        R.dimen.sec_tablet_video_camera_effect_layout_height);
            } else {
                camera_effect_height = (int) context.getResources().getDimension(
                        R.dimen.sec_video_camera_effect_layout_height);
            }

            call_state_divider = VideoCallMetrics.CALL_STATE_DIVIDER_PX;

            // Full-screen portrait phone: the call state takes 10% of the content height, minus
            // the indicator area. E.g. a height of 2000 and a status bar of 80 give 200 - 80 =
            // 120.
            if (videoCallMetrics.isPhoneUX() && (!videoCallMetrics.isLandscapeUX())
                    && (!videoCallMetrics.isMultiWindowUX())) {
                call_state_primary_height =
                        (int) (videoCallMetrics.heightPixels * VideoCallMetrics.Weight.getRatePercentCallStateHeight()
                        - indicator_area);
            } else {
                call_state_primary_height = call_state_default_height;
            }
        }
    }
}
