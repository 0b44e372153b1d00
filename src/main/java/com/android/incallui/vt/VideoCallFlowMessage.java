/*
 * Shows long toast messages for video-call events: a camera notice when the camera dimension turns
 * landscape under camera restriction, a data-charge dialog through the in-call activity, a
 * handover-failure toast, and video quality notices for the Korean concepts. All members are
 * static and the private constructor blocks instances. Each entry point checks its own guards and
 * returns silently, or logs, when they fail. notifyQualityInfo is also called from
 * VideoDetails.setCameraDimensionType after the new type is stored, so it reads the current type
 * back from the call's video details.
 */
package com.android.incallui.vt;

import android.content.Context;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;

public class VideoCallFlowMessage {

    private VideoCallFlowMessage() {
    }

    /**
     * before and current are VideoDimension.Type values, and nothing happens unless VideoCallUtils
     * reports the camera as restricted.
     */
    public static void checkAndNotifyInfo(int before, int current) {
        if (VideoCallUtils.isCameraRestricted()) {
            notifyCameraInfo(before, current);
        }
    }

    /**
     * The alert flag is cleared before the dialog is shown, so later calls stop at
     * canAlertDataCharge. When no activity exists the flag stays set, and a later call can still
     * show the dialog.
     */
    public static void handleDataChargeAlertDialog(Call call) {
        if (null == call) {
            return;
        }

        if (false == call.getVideoDetails().canAlertDataCharge()) {
            return;
        }

        InCallActivity activity = InCallPresenter.getInstance().getActivity();

        if (null != activity) {
            call.getVideoDetails().disableAlertDataCharge();
            activity.showDataChargeAlertDialog();
        } else {
            VideoCallLog.message("handleDataChargeAlertDialog - error, activity is not ready");
        }
    }

    /**
     * Acts only on video calls with no ePDG path (ePDG unavailable and the call not ePDG) under
     * CONCEPT_USA_ATT. With Wi-Fi on, non-tablets get the lte_to_wifi handover string. With Wi-Fi
     * off, only tablets get the softphone string. The other two combinations show nothing.
     */
    public static void handoverFailNotification(Call call) {
        if (null == call || false == call.isVideoCall()) {
            VideoCallLog.epdg("handoverFailNotification, ignored");
            return;
        }

        boolean canEpdg = InCallUtils.isAvailableEpdg();
        boolean isWiFiOn = SystemServiceUtils.isDeviceOnWiFi();
        boolean isEpdg = CallTypeUtils.isEpdgCall(call);

        VideoCallLog.epdg("handoverFailNotification() isWiFiOn:" + isWiFiOn
                + ", canEpdg:" + canEpdg + ", isEpdg:" + isEpdg);

        if (canEpdg == false && isEpdg == false && VideoCallFeature.CONCEPT_USA_ATT()) {
            if (isWiFiOn) {
                if (!VideoCallFeature.Device.TABLET) {
                    InCallUtils.displayToastLong(R.string.usa_att_lte_to_wifi_handover_fail_toast);
                }
            } else {
                if (VideoCallFeature.Device.TABLET) {
                    InCallUtils.displayToastLong(R.string.usa_att_softphone_handover_fail_toast);
                }
            }
        }
    }

    /**
     * Example: before VGA and current VGA_LAND gives a toast, but before VGA_LAND and current
     * VGA_LAND gives none, so the notice appears once per switch into landscape.
     */
    private static void notifyCameraInfo(int before, int current) {
        boolean vgaLand = (VideoDimension.Type.VGA_LAND == current && VideoDimension.Type.VGA_LAND != before);
        boolean qvgaLand = (VideoDimension.Type.QVGA_LAND == current && VideoDimension.Type.QVGA_LAND != before);

        // notify only when the camera dimension has just switched to a landscape type
        if (vgaLand || qvgaLand) {
            InCallUtils.displayToastLong(R.string.camera_security_enter);
        }
    }

    public static void notifyQualityInfo(Call call) {
        if (null == call || !call.isVideoCall()) {
            return;
        }

        // QCIF sets showQCIF, and QVGA or QVGA_LAND set showQVGA; any other type returns at the
        // check below.
        boolean showQCIF = false;

        switch (call.getVideoDetails().getCameraDimensionType()) {
        case VideoDimension.Type.QCIF:
            showQCIF = true;
            break;
        }

        boolean showQVGA = false;

        switch (call.getVideoDetails().getCameraDimensionType()) {
        case VideoDimension.Type.QVGA:
        case VideoDimension.Type.QVGA_LAND:
            showQVGA = true;
            break;
        }

        if (!showQCIF && !showQVGA) {
            return;
        }

        boolean concpetSKT = VideoCallFeature.CONCEPT_KOR_SKT();
        boolean conceptKTT = VideoCallFeature.CONCEPT_KOR_KTT();
        boolean conceptLGU = VideoCallFeature.CONCEPT_KOR_LGU();

        int state = call.getState();

        boolean oDialing_3G = false;
        boolean oDialing_4G = false;
        boolean oIncoming = false;

        // Three cases come from type, network and call state: QCIF on 3G while dialing or
        // incoming, QCIF on LTE while active or incoming, and QVGA while active.
        if (showQCIF && SystemServiceUtils.isDeviceOn3G() && (state == Call.State.DIALING || state == Call.State.INCOMING)) {
            oDialing_3G = true;
        }

        if (showQCIF && SystemServiceUtils.isDeviceOnLTE() && (state == Call.State.ACTIVE || state == Call.State.INCOMING)) {
            oDialing_4G = true;
        }

        if (showQVGA && state == Call.State.ACTIVE) {
            oIncoming = true;
        }

        Context context = InCallApp.getInstance().getApplicationContext();

        boolean showToast = false;

        // Under CONCEPT_KOR_SKT the toast follows the videocallmessage_settings system value,
        // which counts as on when the key is absent (default 1). KTT and LGU always show it, and
        // any other concept shows nothing.
        if (concpetSKT) {
            showToast = (Settings.System.getInt(context.getContentResolver(), "videocallmessage_settings", 1) != 0);
        } else if (conceptKTT || conceptLGU){
            showToast = true;
        }

        VideoCallLog.message("notifyQualityInfo - " + showToast);

        if (false == showToast) {
            return;
        }

        // -1 means no message. Later blocks overwrite earlier ones, so when both QCIF cases hold
        // the LTE text wins. Each block picks SKT text, then KTT text, and otherwise the generic
        // text, which here can only be LGU.
        int messageMode = -1;

        if (oDialing_3G) {
            messageMode = concpetSKT ? R.string.kor_psvt_low_quality_by_near : conceptKTT ? R.string.kt_mo_nomal_quality_video_call : R.string.kor_psvt_quality_qcif_3g;
        }

        if (oDialing_4G) {
            messageMode = concpetSKT ? StringManager.getInstance().getStringId(context, "kor_psvt_low_quality_by_far")
                                     : conceptKTT ? R.string.kt_nomal_quality_video_call_3g : StringManager.getInstance().getStringId(context, "kor_psvt_quality_qcif_4g");
        }

        if (oIncoming) {
            messageMode = concpetSKT ? StringManager.getInstance().getStringId(context, "kor_psvt_low_quality_by_far")
                                     : conceptKTT ? R.string.kt_nomal_quality_video_call: StringManager.getInstance().getStringId(context, "kor_psvt_quality_qcif_4g");
        }

        if (messageMode != -1) {
            InCallUtils.displayToastLong(messageMode);
        }
    }
}
