/*
 * Derives a set of public static video-call flags from the operator identity, a CSC feature
 * object, a floating-feature object and the device form factor. makeFeature builds the two feature
 * sources and hands the CSC dependency to VideoCallOperator. It then picks a UX type and fills
 * each nested group in a fixed order, because later groups read values set by earlier ones. Other
 * code reads the flags directly, and until makeFeature runs they keep their declared defaults.
 * getInfo joins each group's list of enabled flags into one summary string that makeFeature logs.
 */
package com.android.incallui.vt.config;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.vt.VideoCallLog;

public class VideoCallFeature {
    /**
     * Cached result of UXType.getUXType, set by makeFeature; the GLOBAL default means every
     * isXxxUX query answers as GLOBAL before that call.
     */
    private static int mUXType = UXType.GLOBAL;
    /**
     * Null until makeFeature, and Config.make dereferences it, so Config.make must not run before
     * makeFeature assigns it.
     */
    private static VideoCallCSCFeature mCscFeature = null;
    private static VideoCallFloatingFeature mFloatingFeature = null;

    public static class UXType {
        public static final int GLOBAL = 0;
        public static final int KOR = 1;
        public static final int USA = 2;
        public static final int CHN = 3;
        public static final int JPN = 4;

        /**
         * Operator checks run in a fixed priority and the first match wins, so an operator for
         * which both isKor and isUsa hold maps to KOR; Canada shares the USA type, and GLOBAL is
         * returned when none match.
         */
        public static int getUXType() {
            int uxType = GLOBAL;

            if (VideoCallOperator.isKor()) {
                uxType = KOR;
            } else if (VideoCallOperator.isChn()) {
                uxType = CHN;
            } else if (VideoCallOperator.isJpn()) {
                uxType = JPN;
            } else if (VideoCallOperator.isUsa() || VideoCallOperator.isCan()) {
                uxType = USA;
            }
            return uxType;
        }

        /**
         * Reports the cached mUXType rather than a fresh getUXType result, so it reflects the last
         * makeFeature call. A name is always appended first, so the operator info is always
         * preceded by ", ", for example "UXType{USA, <operator info>}".
         */
        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (mUXType == KOR) {
                out.append("KOR");
            } else if (mUXType == USA) {
                out.append("USA");
            } else if (mUXType == CHN) {
                out.append("CHN");
            } else if (mUXType == JPN) {
                out.append("JPN");
            } else {
                out.append("GLOBAL");
            }

            listAppend(out, VideoCallOperator.getInfo());

            return "UXType{" + out.toString() + "}";
        }
    }

    public static class Device {
        public static boolean TABLET = false;

        public static void make() {
            TABLET = InCallUIFeature.isTablet();
        }

        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (TABLET) {
                listAppend(out, "tablet");
            }

            // Each group returns an empty string when no flag is set, otherwise a leading space,
            // the group name and braces, so the joined summary skips empty groups; for example,
            // TABLET true gives " Device{tablet}".
            return out.length() > 0 ? " Device{" + out.append("}").toString() : "";
        }
    }

    public static class Config {
        public static boolean RX_HELD = false;
        public static boolean SUPPORT_CVO = false;
        public static boolean CONFERENCE_ADD_USER = false;
        public static boolean HANDOVER_NOTIFICATION = false;
        public static boolean HANDOVER_NOTIFICATION_VZW = false;
        public static boolean CALL_STATE_LABEL = false;
        public static boolean EPDG_CALL = false;
        public static boolean PRIVACY_CAPTURE = false;
        public static boolean INCOMING_THREE_WIDGET = false;
        public static boolean VIDEO_QUALITY = false;

        public static boolean MULTITASKING_PIP_PREVIEW = false;
        public static boolean MULTITASKING_PIP_PEER = false;
        public static boolean MULTITASKING_PIP_ENABLED = false;

        public static boolean DEAD_ZONE_V2 = false;

        /**
         * Every flag here is assigned outright, so a repeated makeFeature fully recomputes this
         * group. Both feature objects must be non-null, and mUXType must already be chosen because
         * PRIVACY_CAPTURE reads isUsaUX.
         */
        private static void make() {
            // The CSC setting can be overridden to true by three operator concepts regardless of
            // what the CSC object returns.
            RX_HELD = mCscFeature.canUseRxHeld() || CONCEPT_USA_VZW()
                    || CONCEPT_USA_CCT()
                    || CONCEPT_USA_CHA();
            SUPPORT_CVO = mCscFeature.enabledCVO();
            CONFERENCE_ADD_USER = mCscFeature.enabledGroupCall();
            HANDOVER_NOTIFICATION = mCscFeature.enabledHandOverNotification();
            HANDOVER_NOTIFICATION_VZW = mCscFeature.isHandOverNotificationTypeVZW();
            CALL_STATE_LABEL = mCscFeature.enabledCallStateLabel();
            EPDG_CALL = mCscFeature.enabledEpdgCall();
            PRIVACY_CAPTURE = mCscFeature.enabledPrivacyPolicyCapture() || isUsaUX();
            INCOMING_THREE_WIDGET = mCscFeature.canUseThreeWidget() || InCallUIFeature.hasFeature
                    ("incoming_call_widget_for_volte");
            MULTITASKING_PIP_PREVIEW = mCscFeature.canUsePipPreview();
            MULTITASKING_PIP_PEER = mCscFeature.canUsePipPeer() || CONCEPT_KOR_COMMON();
            // Aggregate of the two PiP flags, so it must be computed after both of them.
            MULTITASKING_PIP_ENABLED = MULTITASKING_PIP_PEER || MULTITASKING_PIP_PREVIEW;

            VIDEO_QUALITY = mCscFeature.canUseVideoQuality();
            DEAD_ZONE_V2 = mFloatingFeature.isDeadZoneV2();
        }

        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (RX_HELD) {
                listAppend(out, "rx_held");
            }
            if (SUPPORT_CVO) {
                listAppend(out, "cvo");
            }
            if (CONFERENCE_ADD_USER) {
                listAppend(out, "add_user");
            }
            if (HANDOVER_NOTIFICATION) {
                // The VZW variant is only reported when notifications are enabled at all, and
                // exactly one of the two tags appears in that case.
                if (HANDOVER_NOTIFICATION_VZW) {
                    listAppend(out, "ho_noti_vzw");
                } else {
                    listAppend(out, "ho_noti_default");
                }
            }
            if (CALL_STATE_LABEL) {
                listAppend(out, "state_label");
            }
            if (EPDG_CALL) {
                listAppend(out, "epdg");
            }
            if (PRIVACY_CAPTURE) {
                listAppend(out, "privacy_capture");
            }
            if (INCOMING_THREE_WIDGET) {
                listAppend(out, "three_widget");
            }
            // Because ENABLED is the OR of PEER and PREVIEW, this outer check adds no case beyond
            // the two inner ones.
            if (MULTITASKING_PIP_ENABLED) {
                if (MULTITASKING_PIP_PEER) {
                    listAppend(out, "pip_peer");
                }
                if (MULTITASKING_PIP_PREVIEW) {
                    listAppend(out, "pip_preview");
                }
            }
            if (VIDEO_QUALITY) {
                listAppend(out, "quality");
            }
            if (DEAD_ZONE_V2) {
                listAppend(out, "dead_zone_v2");
            }

            return out.length() > 0 ? " Config{" + out.append("}").toString() : "";
        }
    }

    public static class Floating {
        public static boolean CONCEPT_FOR_CSVT = false;
        public static boolean SUPPORT_ROTATION = true; // This option is related with device
        // rotation for switching landscape to portrait and vice versa.
        public static boolean ROTATION_TYPE_ACCELEROMETER = false;

        public static boolean BLOCKED_ROTATION = false; // To block rotation
        public static boolean FIXED_PREVIEW_DIMENSION = false;

        /**
         * The three derived flags are reset at the start, so each call recomputes them;
         * CONCEPT_FOR_CSVT and BLOCKED_ROTATION are inputs that are not reset here. Device.TABLET
         * must already be set. Example: a Korean operator on a phone gives SUPPORT_ROTATION false,
         * FIXED_PREVIEW_DIMENSION true and ACCELEROMETER false. A global phone with neither input
         * set gives rotation and accelerometer both true.
         */
        public static void update() {
            SUPPORT_ROTATION = true;
            ROTATION_TYPE_ACCELEROMETER = false;
            FIXED_PREVIEW_DIMENSION = false;

            if (CONCEPT_KOR_COMMON() || CONCEPT_FOR_CSVT || BLOCKED_ROTATION) {
                SUPPORT_ROTATION = Device.TABLET;
                FIXED_PREVIEW_DIMENSION = true;
            }
            if (SUPPORT_ROTATION) {
                // USA and Korean concepts keep rotation support but not the accelerometer type;
                // every other case that keeps rotation uses it.
                ROTATION_TYPE_ACCELEROMETER = CONCEPT_USA_COMMON() || CONCEPT_KOR_COMMON() ?
                        false :
                        true;
            }
        }

        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (CONCEPT_FOR_CSVT) {
                listAppend(out, "csvt");
            }
            if (SUPPORT_ROTATION) {
                listAppend(out, "rotation");
            }
            if (ROTATION_TYPE_ACCELEROMETER) {
                listAppend(out, "accelerometer");
            }
            if (FIXED_PREVIEW_DIMENSION) {
                listAppend(out, "fixed_preview");
            }

            return out.length() > 0 ? " Floating{" + out.append("}").toString() : "";
        }
    }

    public static class Flow {
        public static boolean DATA_USAGE_LIMITED_GSM = false;
        public static boolean DATA_USAGE_LIMITED_CDMA = false;
        public static boolean DATA_CHARGE_ALERT_GSM = false;
        public static boolean EPDG_ERROR_EVENT = false;
        public static boolean SESSION_MODIFY_TYPE_CDMA = false;
        public static boolean SESSION_MODIFY_TYPE_GSM = false;

        /**
         * Flags in this group are only ever set to true, never cleared, so true values from an
         * earlier makeFeature call persist.
         */
        private static void make() {
            if (CONCEPT_USA_ATT() || CONCEPT_USA_TMO() || CONCEPT_USA_VZW() || CONCEPT_USA_CCT()
                    || CONCEPT_USA_CHA()) {
                EPDG_ERROR_EVENT = true;
            }

            if (CONCEPT_USA_VZW() || CONCEPT_USA_USC() || CONCEPT_USA_CCT() || CONCEPT_USA_CHA()) {
                DATA_USAGE_LIMITED_CDMA = true;
            }

            if (CONCEPT_USA_ATT() || CONCEPT_CAN_BMC() || CONCEPT_CAN_VMC() || CONCEPT_USA_TMO()) {
                DATA_USAGE_LIMITED_GSM = true;
            }

            if (CONCEPT_CAN_BMC() || CONCEPT_CAN_VMC() || CONCEPT_CAN_VTR()) {
                DATA_CHARGE_ALERT_GSM = true;
            }

            // North American CDMA means USA CDMA only; USC is excluded here so that it falls
            // through to the GSM type below.
            if (CONCEPT_NA_CDMA() && !CONCEPT_USA_USC()) {
                SESSION_MODIFY_TYPE_CDMA = true;
            }
            // Reads SESSION_MODIFY_TYPE_CDMA, so it must follow the block above. Example: a USC
            // operator that is USA CDMA ends with CDMA false and GSM true. An operator that is
            // neither NA GSM nor NA CDMA leaves both false.
            if (CONCEPT_NA_GSM() || (!SESSION_MODIFY_TYPE_CDMA && CONCEPT_NA_CDMA())) {
                SESSION_MODIFY_TYPE_GSM = true;
            }
        }

        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (DATA_USAGE_LIMITED_GSM) {
                listAppend(out, "data_usage_gsm");
            }
            if (DATA_USAGE_LIMITED_CDMA) {
                listAppend(out, "data_usage_cdma");
            }
            if (DATA_CHARGE_ALERT_GSM) {
                listAppend(out, "data_charge_gsm");
            }
            if (EPDG_ERROR_EVENT) {
                listAppend(out, "epdg_error");
            }
            if (SESSION_MODIFY_TYPE_CDMA) {
                listAppend(out, "modify_cdma");
            }
            if (SESSION_MODIFY_TYPE_GSM) {
                listAppend(out, "modify_gsm");
            }
            // Reported when neither session-modify type applies, so the Flow group always produces
            // at least one tag.
            if (!SESSION_MODIFY_TYPE_CDMA && !SESSION_MODIFY_TYPE_GSM) {
                listAppend(out, "modify_default");
            }

            return out.length() > 0 ? " Flow{" + out.append("}").toString() : "";
        }
    }

    public static class Function {
        public static boolean PROHIBIT_CANDID_SHOT = false;
        public static boolean RESIZE_SCREEN = false;
        public static boolean CAMERA_EFFECT = false;
        public static boolean PICK_GALLERY_IMAGE = false;
        public static boolean CAN_USE_SEND_STILL_IMAGE = false;
        public static boolean ZOOM_IN_VIDEO = false;
        public static boolean FAKE_VIDEO_CALL = false;

        /**
         * Reads mUXType through isJpnUX and isUsaUX, so it must run after the UX type is chosen.
         * Apart from CAN_USE_SEND_STILL_IMAGE, these flags are only ever set to true.
         */
        private static void make() {
            if (isJpnUX()) {
                PROHIBIT_CANDID_SHOT = true;
            }

            if (CONCEPT_USA_VZW()) {
                ZOOM_IN_VIDEO = true;
            }

            if (CONCEPT_KOR_COMMON()) {
                RESIZE_SCREEN = true;
                CAMERA_EFFECT = true;
                PICK_GALLERY_IMAGE = true;
            }

            // Only the USA UX (which includes Canada) or CONCEPT_JPN_DCM turns this off; every
            // other operator gets true.
            CAN_USE_SEND_STILL_IMAGE = isUsaUX() || CONCEPT_JPN_DCM() ? false : true;
        }

        public static String getInfo() {
            StringBuffer out = new StringBuffer();

            if (PROHIBIT_CANDID_SHOT) {
                listAppend(out, "candid_shot");
            }
            if (RESIZE_SCREEN) {
                listAppend(out, "resize");
            }
            if (CAMERA_EFFECT) {
                listAppend(out, "effect");
            }
            if (PICK_GALLERY_IMAGE) {
                listAppend(out, "pick_image");
            }
            if (CAN_USE_SEND_STILL_IMAGE) {
                // Logged under the tag "pause_image", not under the field name.
                listAppend(out, "pause_image");
            }
            if (ZOOM_IN_VIDEO) {
                listAppend(out, "zoom");
            }
            if (FAKE_VIDEO_CALL) {
                listAppend(out, "fake");
            }

            return out.length() > 0 ? " Function{" + out.append("}").toString() : "";
        }
    }

    /**
     * This group has no getInfo, so its flags never appear in the logged summary.
     */
    public static class UI {
        public static boolean MODIFY_SWITCH_REJECT_POPUP = false;
        public static boolean MODIFY_REQUEST_CANCEL = false;
        public static boolean CONFERENCE_HIDE_PREVIEW = false;
        public static boolean USE_PERSONAL_PHOTO = false;
        public static boolean MULTIPARTY_SECONDARY_PANNEL = false;
        public static boolean OUTGOING_KEYPAD_BUTTON = false;
        public static boolean ADD_CALL_IN_BUTTON = false;
        public static boolean CALL_TYPE_IN_BUTTON = false;
        public static boolean CAMERA_ON_OFF_IN_BUTTON = false;
        public static boolean SHOW_VOWIFI_ENDCALL_BUTTON = false;
        public static boolean MENU_EMERGENCY = false;
        public static boolean CONCEPT_FOR_SOFTPHONE = false;

        private static void make() {
            if (CONCEPT_USA_VZW() || CONCEPT_USA_USC() || CONCEPT_USA_CCT() || CONCEPT_USA_CHA()) {
                MULTIPARTY_SECONDARY_PANNEL = true;
            }

            // Queries InCallUIFeature.isTablet directly instead of Device.TABLET, so it does not
            // depend on Device.make having run first.
            if (InCallUIFeature.isTablet() && CONCEPT_USA_ATT()) {
                CONCEPT_FOR_SOFTPHONE = true;
            }

            if (isChnUX()) {
                OUTGOING_KEYPAD_BUTTON = true;
                MODIFY_REQUEST_CANCEL = false;
            }

            if (CONCEPT_USA_VZW()) {
                MENU_EMERGENCY = true;
            }

            // True everywhere except when CONCEPT_USA_ATT or CONCEPT_CAN_GSM holds.
            if (!CONCEPT_USA_ATT() && !CONCEPT_CAN_GSM()) {
                CONFERENCE_HIDE_PREVIEW = true;
            }

            // Enabled for the KOR, CHN and GLOBAL UX types as a whole, and for specific operator
            // concepts in the USA, JPN and other types; for example, a USA operator other than ATT
            // or TMO stays false.
            if (isKorUX() || isChnUX() || isGlobalUX() || CONCEPT_USA_ATT() || CONCEPT_USA_TMO()
                    || CONCEPT_JPN_DCM() || CONCEPT_CAN_GSM() || CONCEPT_IND_INS()
                    || CONCEPT_IND_INU() || CONCEPT_HKTW_COMMON() || CONCEPT_AUS_COMMON()) {

                MODIFY_SWITCH_REJECT_POPUP = true;
            }

            if (isUsaUX() || isGlobalUX()) {
                USE_PERSONAL_PHOTO = true;
            }

            ADD_CALL_IN_BUTTON = CONCEPT_USA_ATT();
            CALL_TYPE_IN_BUTTON = CONCEPT_NA_GSM() && !CONCEPT_USA_USC();
            // True for USA CDMA or USC operators, otherwise false.
            CAMERA_ON_OFF_IN_BUTTON = CONCEPT_USA_CDMA() || CONCEPT_USA_USC() ? true : false;

            SHOW_VOWIFI_ENDCALL_BUTTON = InCallUIFeature.hasFeature(
                    "show_vowifi_endcall_button");
        }
    }

    /**
     * Compares the cached mUXType, so before makeFeature runs only isGlobalUX returns true.
     */
    public static boolean isGlobalUX() {
        return mUXType == UXType.GLOBAL;
    }

    public static boolean isKorUX() {
        return mUXType == UXType.KOR;
    }

    public static boolean isUsaUX() {
        return mUXType == UXType.USA;
    }

    public static boolean isChnUX() {
        return mUXType == UXType.CHN;
    }

    public static boolean isJpnUX() {
        return mUXType == UXType.JPN;
    }

    public static boolean CONCEPT_KOR_COMMON() {
        return VideoCallOperator.isKor();
    }

    public static boolean CONCEPT_KOR_SKT() {
        return VideoCallOperator.isSKT();
    }

    public static boolean CONCEPT_KOR_KTT() {
        return VideoCallOperator.isKTT();
    }

    public static boolean CONCEPT_KOR_LGU() {
        return VideoCallOperator.isLGU();
    }

    public static boolean CONCEPT_USA_COMMON() {
        return VideoCallOperator.isUsa();
    }

    public static boolean CONCEPT_USA_GSM() {
        return VideoCallOperator.isUsaGsm();
    }

    public static boolean CONCEPT_USA_CDMA() {
        return VideoCallOperator.isUsaCdma();
    }

    public static boolean CONCEPT_USA_ATT() {
        return VideoCallOperator.isATT();
    }

    public static boolean CONCEPT_USA_TMO() {
        return VideoCallOperator.isTMO();
    }

    public static boolean CONCEPT_USA_VZW() {
        return VideoCallOperator.isVZW();
    }

    public static boolean CONCEPT_USA_USC() {
        return VideoCallOperator.isUSC();
    }

    public static boolean CONCEPT_USA_CCT() {
        return VideoCallOperator.isCCT();
    }

    public static boolean CONCEPT_USA_CHA() {
        return VideoCallOperator.isCHA();
    }

    public static boolean CONCEPT_CAN_COMMON() {
        return VideoCallOperator.isCan();
    }

    public static boolean CONCEPT_CAN_VTR() {
        return VideoCallOperator.isVTR();
    }

    public static boolean CONCEPT_CAN_BMC() {
        return VideoCallOperator.isBMC();
    }

    public static boolean CONCEPT_CAN_VMC() {
        return VideoCallOperator.isVMC();
    }

    public static boolean CONCEPT_CAN_GSM() {
        return VideoCallOperator.isCanGsm();
    }

    public static boolean CONCEPT_IND_INS() {
        return VideoCallOperator.isINS();
    }

    public static boolean CONCEPT_IND_INU() {
        return VideoCallOperator.isINU();
    }

    public static boolean CONCEPT_AUS_COMMON() {
        return VideoCallOperator.isAus();
    }

    public static boolean CONCEPT_HKTW_COMMON() {
        return VideoCallOperator.isHkTw();
    }

    /**
     * North American GSM spans USA and Canadian GSM, while North American CDMA, below, covers only
     * USA CDMA.
     */
    public static boolean CONCEPT_NA_GSM() {
        return CONCEPT_USA_GSM() || CONCEPT_CAN_GSM();
    }

    public static boolean CONCEPT_NA_CDMA() {
        return CONCEPT_USA_CDMA();
    }

    public static boolean CONCEPT_JPN_DCM() {
        return VideoCallOperator.isDCM();
    }

    /**
     * Writes the separator only when the buffer already holds text, so the first item has no
     * leading comma; appending "a" and then "b" gives "a, b".
     */
    private static void listAppend(StringBuffer out, String val) {
        if (out.length() > 0) {
            out.append(", ");
        }
        out.append(val);
    }

    /**
     * Groups are joined in a fixed order; only UXType always returns text, and UI is not included.
     */
    public static String getInfo() {
        return UXType.getInfo() + Config.getInfo() + Device.getInfo() + Function.getInfo() + Flow
                .getInfo() + Floating.getInfo();
    }

    /**
     * Call order matters: VideoCallOperator must be made before getUXType and every CONCEPT_
     * query, mUXType must be set before the make methods that read it, and Device.make must
     * precede Floating.update, which reads Device.TABLET.
     */
    public static void makeFeature() {

        mCscFeature = new VideoCallCSCFeature();
        mFloatingFeature = new VideoCallFloatingFeature();

        VideoCallOperator.make(mCscFeature.getDependency());

        mUXType = UXType.getUXType();

        Config.make();
        Device.make();
        Function.make();
        UI.make();
        Flow.make();
        Floating.update();

        VideoCallLog.base("VideoCallFeature - " + getInfo());
    }

}
