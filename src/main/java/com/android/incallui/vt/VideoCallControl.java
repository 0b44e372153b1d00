/*
 * Answers screen questions about the current video call: whether landscape or sensor rotation,
 * full screen, the menu, and received or transmitted video are available. It also manages the
 * pause image shown in place of the local camera. The no-argument variants fetch the first or
 * alive call to display from CallList and delegate to the Call overloads. The pause-image methods
 * share the path stored in InCallSharedData: setters store a path, then setPauseImage() reads it
 * back, substitutes the FileManager default when it is null, and pushes it to the call's video
 * adapter.
 */
package com.android.incallui.vt;

import android.os.SemSystemProperties;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.FileManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;

public class VideoCallControl {
    private static final String TAG = "SECVT-" + VideoCallControl.class.getSimpleName();

    public static boolean canUseScreenTypeLandscape() {
        return canUseScreenTypeLandscape(CallList.getInstance().getFirstCallToDisplay(null));
    }

    /**
     * True only for a VGA landscape-type call that is dialing or active, while an activity exists
     * and neither isDexUX nor isMultiWindowUX reports true.
     */
    public static boolean canUseScreenTypeLandscape(Call call) {
        if (VideoDimension.Type.isVGALandType(call)) {
            InCallActivity activity = InCallPresenter.getInstance().getActivity();
            if (activity != null) {
                boolean bPhoneUI = activity.getVideoCallMetrics().isDexUX() || activity
                        .getVideoCallMetrics().isMultiWindowUX();
                boolean active =
                        call != null && (call.getState() == Call.State.DIALING
                                || call.getState() == Call.State.ACTIVE);

                if (bPhoneUI || !active) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean canUseScreenTypeSensor() {
        return canUseScreenTypeSensor(CallList.getInstance().getFirstCallToDisplay(null));
    }

    /**
     * Sensor rotation needs a video call that is PS-domain or on a tablet, the floating rotation
     * feature, system auto-rotate on, and CVO enabled. If any check fails the result is false.
     */
    public static boolean canUseScreenTypeSensor(Call call) {
        if (call != null && call.hasVideoState()) {
            if (call.isPSDomain() || VideoCallFeature.Device.TABLET) {
                if (VideoCallFeature.Floating.SUPPORT_ROTATION == false)
                    return false;
                boolean bAccelerometer = isEnabledAutoRotation();
                boolean  cvo = isCVOEnabled(call);
                log("canUseScreenTypeSensor - AutoRotation=" + bAccelerometer
                        + ", isCVOEnabled=" + cvo);
                if (bAccelerometer && cvo) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAvailableFullScreenMode() {
        return isAvailableFullScreenMode(CallList.getInstance().getAliveCallToDisplay(null));
    }

    /**
     * Requires an in-call video call with no modify in progress and no video banner showing. Only
     * then is UiAdapter asked, so a null call gives false without touching the adapter.
     */
    public static boolean isAvailableFullScreenMode(Call call) {
        boolean result = (call != null) && Call.State.isInCall(call.getState())
                && call.hasVideoState()
                && !call.isModifyProgressing()
                && !VideoBanner.isShowingVideoBanner();
        return result ? UiAdapter.getInstance().isAvailableFullScreenMode() : false;
    }

    /**
     * Received video counts as available when receive is enabled, the call is active (or dialing
     * with early media), and receive is not paused.
     */
    public static boolean isAvailableVideoRx(Call call) {
        return CallTypeUtils.isRxVideoEnabled(call)
                && (call.getState() == Call.State.ACTIVE || (call.getState() == Call.State.DIALING
                && call.getCallDetails().isEarlyMedia()))
                && !SecVideoState.isRxPaused(call.getSecVideoState());
    }

    /**
     * For a live call with a modify in progress this returns true, even if transmit is disabled or
     * paused. With no modify, disabled or paused transmit gives false, and when CONCEPT_USA_CDMA
     * is off, holding the other party also gives false. A null call, or one CallList no longer
     * treats as alive, gives false.
     */
    public static boolean isAvailableVideoTx(Call call) {
        if (call != null && CallList.getInstance().isAlive(call)) {
            boolean modifyInProgress = call.isModifyProgressing();
            if (modifyInProgress
                    || !CallTypeUtils.isTxVideoEnabled(call)
                    || SecVideoState.isTxPaused(call.getSecVideoState())) {
                return modifyInProgress;
            } else {
                if(!VideoCallFeature.CONCEPT_USA_CDMA() && SecVideoState.isHoldingTheOtherParty(call.getSecVideoState())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Without SUPPORT_CVO this always returns true. With it, a null call counts as enabled and
     * otherwise the call's video details decide. The phoneapp.cvo.simulation property then
     * overrides the result: 11 forces true, 12 forces false, and any other value leaves it.
     */
    private static boolean isCVOEnabled(Call call) {
        if (VideoCallFeature.Config.SUPPORT_CVO) {
            boolean cvoFromPacketData = (call == null || call.getVideoDetails().isCVOEnabled());

            if (SemSystemProperties.getInt("phoneapp.cvo.simulation", 0) == 11) {
                cvoFromPacketData = true;
            } else if (SemSystemProperties.getInt("phoneapp.cvo.simulation", 0) == 12) {
                cvoFromPacketData = false;
            }

            return cvoFromPacketData;
        }
        return true;
    }

    /**
     * Reads the system auto-rotate setting; a missing value defaults to 0, which counts as off.
     */
    public static boolean isEnabledAutoRotation() {
        return Settings.System.getInt(InCallApp.getInstance().getApplicationContext()
                        .getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
    }

    public static boolean isQCIFPhoneUi(Call call) {
        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        return (activity != null) ? isQCIFPhoneUi(activity.getVideoCallMetrics(), call) : false;
    }

    /**
     * Needs phone UX metrics and a camera dimension type equal to 1; a null metrics object or call
     * gives false.
     */
    public static boolean isQCIFPhoneUi(final VideoCallMetrics metrics, final Call call) {
        if (metrics != null && call != null) {
            return metrics.isPhoneUX()
                    && call.getCallDetails().getCameraDimensionType() == 1;
        }
        return false;
    }

    public static boolean isSecVT() {
        return true;
    }

    private static void log(final String log) {
        Log.d(TAG, log, true);
    }

    /**
     * Starts from whether a call exists, picks a base rule by UX, then applies vetoes in order;
     * once false, the result stays false. With isKorUX the call must be a video call that is not
     * disconnecting or disconnected. Otherwise it must be a video call with no modify in progress
     * that is active or on hold.
     */
    public static boolean needToShowMenu(Call call) {
        boolean bShowMenuForVT = (call != null);
        if (bShowMenuForVT) {
            if (VideoCallFeature.isKorUX()) {
                bShowMenuForVT = (call != null)
                        && (CallTypeUtils.isVideoCall(call))
                        && (call.getState() != Call.State.DISCONNECTING)
                        && (call.getState() != Call.State.DISCONNECTED);
            } else {
                bShowMenuForVT = (call != null) && call.isVideoCall()
                        && !call.isModifyProgressing()
                        && (
                        (call.getState() == Call.State.ACTIVE)
                                || (call.getState() == Call.State.ONHOLD)
                );
            }
        }

        // A menu-disable policy check in InCallUtils can turn the menu off.
        if (bShowMenuForVT && InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MENU_FOR_KNOX)) {
            bShowMenuForVT = false;
        }

        // No menu while the lost phone lock is on.
        if (bShowMenuForVT && InCallUISystemDB.isLostPhoneLock()) {
            bShowMenuForVT = false;
        }

        // No menu for outgoing video calls in ultra power saving or emergency mode.
        if (bShowMenuForVT && (PhoneModeUtils.isUltraPowerSavingMode() || PhoneModeUtils.isEmergencyMode()) && CallTypeUtils.isOutgoingVideoCall()) {
            bShowMenuForVT = false;
        }

        // Logging happens only when a call was given.
        if (call != null) {
            Log.d(TAG, "needToShowMenu - bShowMenuForVT=" + bShowMenuForVT);
        }
        return bShowMenuForVT;
    }

    /**
     * Clears the pause image of the alive call.
     */
    public static void removePauseImage() {
        removePauseImage(CallList.getInstance().getAliveCallToDisplay(null));
    }

    /**
     * Clearing works by passing a null path, which also empties the stored path.
     */
    public static void removePauseImage(Call call) {
        setPauseImage(call, null);
    }

    /**
     * Looks for an existing during_vt_photo.jpg through VideoCallUtils.getExistFile. If one is
     * found on a video call, it is stored and applied as the pause image; otherwise nothing
     * changes.
     */
    public static void sendPickedImage() {
        Call call = CallList.getInstance().getAliveCallToDisplay(null);
        if (call != null && call.isVideoCall()) {
            String pickedFile = VideoCallUtils.getExistFile("during_vt_photo.jpg");
            if (pickedFile != null) {
                setPauseImage(pickedFile);
            }
        }
    }

    public static void setPauseImage() {
        // A null stored path falls back to the FileManager default preview image.
        String path = InCallSharedData.getInstance().getPauseImageFile();
        if (path == null) {
            path = FileManager.getPreviewDefaultImage();
        }
        Call call = CallList.getInstance().getAliveCallToDisplay(null);
        if (call != null && Call.State.isIncoming(call.getState())
                && VideoCallUtils.isQCIF(call)
                && FileManager.isPreviewDefaultImage(path)) {
            // Incoming QCIF call with the default image: only remember the file.
            InCallSharedData.getInstance().setPausedImageFile(path);
            VideoCallLog.image(call.getId() + " : setPauseImage   by UI");
        } else {
            // Every other case, including a null call, goes through the two-argument overload,
            // which does nothing for a null call.
            setPauseImage(call, path);
        }
    }

    /**
     * A non-null path is pushed to the call's video adapter and remembered in InCallSharedData,
     * unless FileManager marks it as a capture notification image, in which case the stored path
     * is kept. A null path clears both the adapter image and the stored path. Nothing happens for
     * a null call.
     */
    public static void setPauseImage(final Call call, final String path) {
        if (call != null) {
            if (path != null) {
                if (FileManager.isNotificationImageForCapture(path)) {
                    // do not clear
                } else {
                    InCallSharedData.getInstance().setPausedImageFile(path);
                }
                call.getVideoAdapter().setPauseImage(path);
            } else {
                call.getVideoAdapter().setPauseImage(null);
                InCallSharedData.getInstance().setPausedImageFile(null);
            }
        }
    }

    /**
     * The path is stored first so that setPauseImage() picks it up; null makes it fall back to the
     * default image.
     */
    public static void setPauseImage(String pathOrNull) {
        InCallSharedData.getInstance().setPausedImageFile(pathOrNull);
        setPauseImage();
    }

    /**
     * Clearing the stored path makes setPauseImage() use the FileManager default preview image.
     */
    public static void setPauseImageDefault() {
        InCallSharedData.getInstance().setPausedImageFile(null);
        setPauseImage();
    }
}
