/*
 * Reads the device's video-call CSC settings once, in the constructor, and caches them in fields
 * that the getters return without any further lookup. Boolean flags are stored as read. String
 * settings are turned from null into an empty string, so the capability and handover checks can
 * call contains and length on them. Capability checks test whether the configured capability
 * string holds a keyword as a substring, so separators and order in that string do not matter.
 */
package com.android.incallui.vt.config;

import com.android.incallui.InCallUIFeature;
import com.samsung.android.feature.SemCscFeature;

class VideoCallCSCFeature {
    /**
     * Keywords searched for inside the capability setting by the can-use methods; matching is by
     * substring, not by exact token.
     */
    public static class CapabilityType {
        public static final String EMERGENCY = "emergency";
        public static final String EPDG = "epdg";
        public static final String PIP_PEER = "pip_peer";
        public static final String PIP_PREVIEW = "pip_preview";
        public static final String QUALITY = "quality";
        public static final String RX_HELD = "rx_held";
        public static final String THREE_WIDGET = "three_widget";
        public static final String TX_HOLD = "tx_hold";
    }

    private boolean CALL_STATE_LABEL = false;
    private boolean CONFERENCE_ADD_USER = false;
    private String DEPENDENCY = "";
    private boolean EPDG_CALL = false;
    private String HANDOVER_NOTIFICATION_TYPE = "";
    private boolean PRIVACY_CAPTURE = false;
    private boolean SUPPORT_CVO = false;
    private String CAPABILITY = "";

    /**
     * For a capability string such as "pip_peer,quality", this and canUseVideoQuality return true
     * while canUseThreeWidget returns false.
     */
    public boolean canUsePipPeer() {
        return this.CAPABILITY.contains(CapabilityType.PIP_PEER);
    }

    public boolean canUseVideoQuality() {
        return this.CAPABILITY.contains(CapabilityType.QUALITY);
    }

    public boolean canUseThreeWidget() {
        return this.CAPABILITY.contains(CapabilityType.THREE_WIDGET);
    }

    public boolean canUseRxHeld() {
        return this.CAPABILITY.contains(CapabilityType.RX_HELD);
    }

    public boolean canUsePipPreview() {
        return this.CAPABILITY.contains(CapabilityType.PIP_PREVIEW);
    }

    public VideoCallCSCFeature() {
        this.DEPENDENCY = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigOpStyleForDependency");
        this.SUPPORT_CVO = SemCscFeature.getInstance().getBoolean("CscFeature_VT_SupportCvo");
        this.CONFERENCE_ADD_USER = SemCscFeature.getInstance().getBoolean("CscFeature_VT_SupportGroupCall");
        this.HANDOVER_NOTIFICATION_TYPE = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigOpStyleForHandoverNotification");
        this.CALL_STATE_LABEL = SemCscFeature.getInstance().getBoolean("CscFeature_VT_ConfigOpStyleForCallStateLabel");
        this.EPDG_CALL = SemCscFeature.getInstance().getBoolean("CscFeature_VT_SupprotEpdgCallGuideBanner");
        // Only whether the privacy-policy setting contains the substring "capture" is kept; the
        // rest of that string is discarded.
        this.PRIVACY_CAPTURE = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigPrivacyPolicy").contains("capture");
        this.CAPABILITY = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigCapability");
        // Fall back to the sales code when no operator dependency is configured or a fake operator is forced
        if (this.DEPENDENCY == null || this.DEPENDENCY.length() < 1 || InCallUIFeature.hasFeature("feature_fake_operator")) {
            this.DEPENDENCY = InCallUIFeature.getSalesCode();
            // Keeps getDependency from returning null when the sales code is also unavailable.
            if (this.DEPENDENCY == null) {
                this.DEPENDENCY = "";
            }
        }
        // Without this default, isHandOverNotificationTypeVZW and enabledHandOverNotification
        // would fail on a missing setting.
        if (this.HANDOVER_NOTIFICATION_TYPE == null) {
            this.HANDOVER_NOTIFICATION_TYPE = "";
        }
        if (this.CAPABILITY == null) {
            this.CAPABILITY = "";
        }
    }

    public boolean isHandOverNotificationTypeVZW() {
        return this.HANDOVER_NOTIFICATION_TYPE.contains("VZW");
    }

    public boolean enabledCVO() {
        return this.SUPPORT_CVO;
    }

    public boolean enabledGroupCall() {
        return this.CONFERENCE_ADD_USER;
    }

    public boolean enabledHandOverNotification() {
        // Any non-empty handover type, VZW or not, enables the notification.
        if (this.HANDOVER_NOTIFICATION_TYPE.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean enabledCallStateLabel() {
        return this.CALL_STATE_LABEL;
    }

    public boolean enabledEpdgCall() {
        return this.EPDG_CALL;
    }

    public boolean enabledPrivacyPolicyCapture() {
        return this.PRIVACY_CAPTURE;
    }

    public String getDependency() {
        return this.DEPENDENCY;
    }
}
