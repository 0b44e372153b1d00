/*
 * Exposes a call's property flags: two raw int property bit sets, plus boolean views such as
 * conference, Wi-Fi, HD audio, emergency callback mode, external and self-managed calls.
 */
package com.android.incallui.model.call;

public interface CallModelProperty {
    int getTelecomCallProperties();

    int getSamsungCallProperties();

    boolean isConference();

    boolean isDowngradedConference();

    boolean isEnterpriseCall();

    boolean isWifiCall();

    boolean isHdPlusAudioCall();

    boolean isHdAudioCall();

    boolean isEmergencyCallbackMode();

    boolean isExternalCall();

    boolean hasCdmaVoicePrivacy();

    boolean isAssistedDialing();

    boolean isSelfManaged();
}
