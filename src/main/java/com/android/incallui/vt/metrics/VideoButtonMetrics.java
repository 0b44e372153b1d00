/*
 * Computes the pixel geometry of the video-call button strip and the incoming-call answer area
 * from a VideoCallMetrics snapshot. VideoCallMetrics.update calls update after refreshing the call
 * card metrics, so the outgoing call card height read here is current, and each call overwrites
 * every public field. Results depend on the content size in widthPixels/heightPixels, the UX flags
 * (multi-window, landscape, desktop mode, tablet), the current call's camera dimension type and
 * integer resource weights read as permil or percent. The navigation bar height is added to the
 * portrait values only after the proportional values are derived.
 */
package com.android.incallui.vt.metrics;

import android.content.Context;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.R;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;

public class VideoButtonMetrics {
    /**
     * Button strip results in pixels: top is the content height minus height_with_offset, the
     * strip reserved at the bottom, and max_width/max_height mirror the content size that every
     * ratio is applied to.
     */
    public int width, height, top, bottom_offset, height_with_offset, answer_bg_height, max_width,
            max_height;
    /**
     * Incoming answer area results in pixels; the side margin and the reject-message handler width
     * both come from the same external/internal margin weights, so they stay consistent with each
     * other.
     */
    public int answer_incoming_area_width, answer_incoming_area_height,
            answer_incoming_area_horizontal_margin,
            answer_incoming_area_bottom_margin, answer_reject_message_handler_width,
            answer_floating_button_bottom_offset, modify_button_addtional_bottom_margin;
    /**
     * transparent_answer_bg is true whenever answer_bg_height comes from the gradation weights and
     * otherwise follows the phone-only camera-dimension layout; need_to_landscape_value selects
     * the landscape width weight.
     */
    public boolean transparent_answer_bg, need_to_landscape_value;

    @Override
    public String toString() {

        return String.format(
                " ButtonMetrics{width=%s, height=%s, bottom_offset=%s, "
                        + "height_with_offset=%s, top=%s, answer_bg_height=%s} ",
                width, height, bottom_offset, height_with_offset, top, answer_bg_height);
    }

    /**
     * Most values are max_height or max_width times a permil or percent weight, truncated to int;
     * metrics.callcard must already be updated because the outgoing layout reads its height.
     */
    public void update(VideoCallMetrics metrics, Context context) {
        // call is used only through needToUseVtVideoUx, which is false when the call or its
        // details are null.
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        boolean isMobileKeyboard = InCallUtils.isMobileKeyboardCovered();
        // A covered mobile keyboard is laid out like multi-window and also suppresses the
        // navigation bar offset below.
        boolean isMultiWindowMode = metrics.isMultiWindowUX() || (isMobileKeyboard);
        boolean isLandScapeMode = metrics.isLandscapeUX();
        boolean needToAddNavigationBarHeight =
                metrics.hasNavigationBarZone() && (!isMobileKeyboard);
        boolean isDexMode = DesktopModeManager.isDesktopMode();
        boolean needToUseVtVideoUx =
                call != null && call.getCallDetails() != null
                        && call.getCallDetails().getCameraDimensionType() == 1;
        boolean needToUseVtVideoUxPhoneOnly = needToUseVtVideoUx && metrics.isPhoneUX();
        // Three widgets are used only when the feature flag is on and the phone-only
        // camera-dimension layout is not in effect.
        boolean isIncomingModeThreeWidgets = (VideoCallFeature.Config.INCOMING_THREE_WIDGET) && !needToUseVtVideoUxPhoneOnly;

        max_width = metrics.widthPixels;
        max_height = metrics.heightPixels;
        int navigationBarHeight = ScreenControlUtils.getNavigationBarHeight(context);

        // Landscape width weights follow the content shape (wider than tall), not the rotation,
        // and never apply in desktop or multi-window mode.
        need_to_landscape_value = (!isDexMode) && (!isMultiWindowMode)
                && (max_height < max_width);

        int _width_wight_value = need_to_landscape_value ?
                R.integer.video_button_area_width_weight_landscape :
                R.integer.video_button_area_width_weight;
        // For example, 1080 px content width and a weight of 800 give 0.8 and a normal_width of
        // 864, which is then capped by the wrapper maximum dimension.
        int normal_width = (int) (max_width * metrics.getRatePermil(_width_wight_value));
        int limitation_width = metrics.getDimension(R.dimen.sec_video_incall_button_wrapper_maximum_width);
        width = normal_width > limitation_width ? limitation_width : normal_width;

        height = metrics.getDimension(R.dimen.sec_video_end_button_size);

        modify_button_addtional_bottom_margin = 0;
        // Full-screen portrait: the weight places the end button's centre above the display
        // bottom, so half the button height is subtracted to get its bottom edge, and a negative
        // result is clamped to 0.
        if ((!isLandScapeMode) && (!isMultiWindowMode) && (!isDexMode)) {
            // Example: max_height 2000 and a weight of 100 give 200; a 150 px button then gives a
            // bottom_offset of 125.
            bottom_offset = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_button_portrait_weight_between_end_call_center_and_display_bottom)
            ) - (height) / 2;
            bottom_offset = bottom_offset >= 0 ? bottom_offset : 0;
            height_with_offset = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_button_portrait_weight_between_video_bottom_and_display_bottom));
        } else {
            // Landscape, multi-window or desktop: the offset is a percent of the height, and
            // multi-window replaces it with its own weight.
            bottom_offset = (int) (max_height * metrics.getRatePercent(
                    R.integer.video_button_area_margin_bottom_weight));
            if (isMultiWindowMode) {
                bottom_offset = (int) (max_height * metrics.getRatePercent(
                        R.integer.video_button_area_margin_bottom_weight_multiwindow));
            }
            // Full-screen landscape takes the strip height from its own weight rather than from
            // bottom_offset; the modify-button margin is set only here and stays 0 in every other
            // case.
            if (isLandScapeMode && (!isMultiWindowMode)) {
                height_with_offset = (int) (max_height * metrics.getRatePermil(
                        R.integer.video_button_portrait_weight_between_video_bottom_and_display_bottom_land));
                if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                    modify_button_addtional_bottom_margin = (int) (max_height * metrics.getRatePermil(
                            R.integer.video_modify_button_addtional_bottom_margin_weight_land));
                }
            } else {
                // the bottom margin is counted both below and above the button
                height_with_offset = bottom_offset + (height + bottom_offset);
            }
        }
        // top is taken before the navigation bar height is added below, so in portrait the bar
        // grows bottom_offset and height_with_offset but leaves top where it is.
        top = max_height - height_with_offset;
        // The bar is added only in portrait; hasNavigationBarZone is already false in desktop and
        // multi-window mode, and a covered keyboard clears it too.
        if (needToAddNavigationBarHeight && (!isLandScapeMode)) {
            bottom_offset += navigationBarHeight;
            height_with_offset += navigationBarHeight;
            if (isDexMode) {
                top -= navigationBarHeight;
            }
        }

        // The answer area spans the full content width in multi-window, or on a non-tablet in
        // portrait whose content is at least as tall as wide; otherwise it uses the capped button
        // width.
        boolean useWholeScreenWidth =
                isMultiWindowMode || !(metrics.isTabletUX() || isLandScapeMode || (max_height < max_width));
        answer_incoming_area_width = useWholeScreenWidth ? max_width : width;

        int answer_button_width =
                metrics.getDimension(R.dimen.incoming_call_tab_circle_size);
        int rejectWithMessage_height =
                metrics.getDimension(R.dimen.reject_call_with_message_handler_height);
        int vgaCameraWidth = max_width;
        // camera area height for a 176:144 frame across the full width
        int vgaCameraHeight = vgaCameraWidth * 144 / 176;
        int answerButtonsLayoutHeight;
        // Both branches size the button column as bottom margin plus buttons plus the
        // reject-message handler; three widgets stack two button diameters plus an internal
        // margin.
        if (isIncomingModeThreeWidgets) {
            int answer_button_bottom_margin = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_incoming_three_widget_bottom_weight));
            int answer_button_top_margin = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_incoming_three_widget_top_weight));
            answerButtonsLayoutHeight = answer_button_bottom_margin
                    + (answer_button_width * 2 + rejectWithMessage_height)
                    + metrics.getDimension(
                    R.dimen.sec_incoming_video_call_three_widget_vertical_internal_margin);
            answer_incoming_area_height = answer_button_top_margin + answerButtonsLayoutHeight;
        } else {
            int answer_button_bottom_margin = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_incoming_two_widget_bottom_weight));
            int answer_button_top_margin = (int) (max_height * metrics.getRatePermil(
                    R.integer.video_incoming_two_widget_top_weight));
            answerButtonsLayoutHeight =
                    answer_button_bottom_margin + answer_button_width + rejectWithMessage_height;
            // Portrait camera-dimension layout: the answer area gets whatever height is left under
            // the call info and the camera frame. On tablet the info height is half of what the
            // frame leaves, e.g. 2000 high and 1080 wide gives a 883 frame, 558 info and 559
            // answer area. The bar subtracted here is added back further down, so the net height
            // ignores it.
            if (needToUseVtVideoUx && (!isLandScapeMode)) {
                int outgoingModeHeight = metrics.callcard.getOutgoingCallCardHeight();
                int outgoingInfoHeight =
                        (metrics.isTabletUX()) ? (metrics.heightPixels - vgaCameraHeight) / 2 : outgoingModeHeight;
                answer_incoming_area_height = metrics.heightPixels - (outgoingInfoHeight + vgaCameraHeight);
                if (needToAddNavigationBarHeight) {
                    answer_incoming_area_height -= navigationBarHeight;
                }
            } else {
                answer_incoming_area_height = answer_button_top_margin + answerButtonsLayoutHeight;
            }
        }

        int answer_target_circle_size_incoming_call = metrics.getDimension(R.dimen.incoming_call_target_circle_size);
        // Half the difference between the target circle and the button diameter, meaning how far
        // the touch target reaches past the button on each side.
        int answer_target_internal_margin = (answer_target_circle_size_incoming_call - answer_button_width) / 2;
        // Any width the answer area does not use is split evenly onto the two side margins.
        int more_space_available_for_margin = max_width > answer_incoming_area_width ? max_width - answer_incoming_area_width : 0;
        int farget_external_margin = metrics.getInteger(R.integer.video_incoming_widget_external_margin_weight);
        int farget_internal_margin = metrics.getInteger(R.integer.video_incoming_widget_internal_margin_weight);

        // The width left after two buttons is split external:internal:external; one external share
        // minus the target overhang is the side margin. E.g. area 1080, button 200, weights 1 and
        // 2: 1*680/4 = 170, and an overhang of 20 leaves 150.
        int area_horizontal_margin = farget_external_margin * (answer_incoming_area_width -
                2 * answer_button_width) / (farget_internal_margin + (farget_external_margin * 2))
                - answer_target_internal_margin;
        answer_incoming_area_horizontal_margin =
                area_horizontal_margin + more_space_available_for_margin / 2;
        answer_incoming_area_bottom_margin = isIncomingModeThreeWidgets
                ? (int) (max_height * metrics.getRatePermil(
                R.integer.video_incoming_three_widget_bottom_weight)) :
                (int) (max_height * metrics.getRatePermil(
                        R.integer.video_incoming_two_widget_bottom_weight));
        // Raised by the reject-message handler height and lowered by the target overhang.
        answer_incoming_area_bottom_margin += rejectWithMessage_height - answer_target_internal_margin;

        // Aspect ratio of the whole display rather than the content area, used only for the tablet
        // gradation case.
        float incident_rate_bg = (float) metrics.getDisplayWidth() / metrics.getDisplayHeight();
        // Multi-window, wider-than-tall content, landscape, desktop, or a tablet whose display
        // width/height is at least 0.75 all use a weighted gradation height marked transparent;
        // otherwise the background matches the answer area.
        if (isMultiWindowMode || ((max_height < max_width)
                || isLandScapeMode || isDexMode || ((metrics.getVideoUXMode() ==
                VideoCallMetrics.VideoUXMode.TABLET && incident_rate_bg >= 0.75F) && !isLandScapeMode))) {
            if ((!isMultiWindowMode) && isLandScapeMode) {
                answer_bg_height = (int) (max_height * metrics.getRatePermil(
                        R.integer.video_button_gradation_background_land));
            } else {
                answer_bg_height = (int) (max_height * metrics.getRatePermil(
                        R.integer.video_button_gradation_background));
            }
            transparent_answer_bg = true;
        } else {
            // Copied before the navigation bar is added below, so the background and the answer
            // area each gain the bar height exactly once.
            answer_bg_height = answer_incoming_area_height;
            transparent_answer_bg = needToUseVtVideoUxPhoneOnly;
        }
        if (needToAddNavigationBarHeight && (!isLandScapeMode)) {
            answer_bg_height += navigationBarHeight;
            answer_incoming_area_height += navigationBarHeight;
            answer_incoming_area_bottom_margin += navigationBarHeight;
        }

        int answerFloatingButtonMargin =
                metrics.getDimension(R.dimen.sec_incoming_video_call_floating_button_margin_bottom);
        // In multi-window the floating button sits above the button column plus its own margin;
        // the phone-only camera layout takes the larger of that and the space above the camera
        // frame plus the normal margin.
        if (isMultiWindowMode) {
            int answerButtonsLayoutBottom =
                    metrics.getDimension(
                            R.dimen.sec_incoming_video_call_floating_button_margin_bottom_multiwindow)
                            + answerButtonsLayoutHeight;
            if (needToUseVtVideoUxPhoneOnly) {
                int outgoingButtonsLayoutBottom =
                        max_height - vgaCameraHeight + answerFloatingButtonMargin;
                answer_floating_button_bottom_offset =
                        (outgoingButtonsLayoutBottom > answerButtonsLayoutBottom) ?
                                outgoingButtonsLayoutBottom : answerButtonsLayoutBottom;
            } else {
                answer_floating_button_bottom_offset = answerButtonsLayoutBottom;
            }
        } else {
            // Otherwise it sits the standard margin above the answer area, whose height already
            // includes the navigation bar.
            answer_floating_button_bottom_offset =
                    answer_incoming_area_height + answerFloatingButtonMargin;
        }

        // Same external share as the side margin, but without the overhang or extra width; with
        // the example above, 170 per side leaves a 740 px handler.
        int external_margin =
                (answer_incoming_area_width - (2 * answer_button_width)) *
                        farget_external_margin / (farget_internal_margin + (farget_external_margin * 2));
        answer_reject_message_handler_width = answer_incoming_area_width - (2 * external_margin);
    }
}
