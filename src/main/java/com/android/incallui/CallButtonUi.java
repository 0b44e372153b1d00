/*
 * Declares the contract for the in-call button panel: updates to its buttons, visibility and
 * layout, and callbacks for mute, audio route, dialpad and Wi-Fi changes. Members marked
 * deprecated are still abstract, so every implementation must supply them.
 */
package com.android.incallui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ToggleButton;

/**
 * Defines the action buttons that occur during the call.
 */
public interface CallButtonUi extends Ui {
    void updateCallButtons(Call call);
    /**
     * The boolean says whether the Bluetooth button should be shown.
     */
    void updateBluetoothButton(boolean show);
    void updateRttButton(Call call);
    void updateRttButtonFromMenu();
    void updateCameraEffectLayout();
    @Deprecated
    void updateNavigationBar();
    void updateFullscreenMode(boolean isFullScreen);
    void updateVideoRecordButton();
    void updateRecordButton(boolean enabled);
    void setVisible(boolean visible);
    void setEnabled(boolean enabled);
    @Deprecated
    void setupRcsCallButtons();
    @Deprecated
    void animateForManager(boolean isShow, boolean overwrite);
    void returnButtonsForManager(boolean isVideoCall);
    @Deprecated
    void returnButtonsForDialpad(boolean isVideoCall);
    void onMuteChanged(boolean on);
    /**
     * BluetoothSelectorDialog calls this with the current audio mode after a device is selected
     * and after cancel, so the buttons reflect the route in use.
     */
    void onAudioChanged(int audioState);
    void onSupportedAudioChanged(int callAudioSupported);
    void onDialpadVisibilityChange(boolean isShow);
    void updateModifyRequestButtons(Call call);
    @Deprecated
    Button getShareButton();
    @Deprecated
    Button getPromotedButton();
    @Deprecated
    void queryForSwappedCall();
    void showCameraEffectLayout(boolean show);
    void onVoWifiStateChanged(boolean enabled);
    void onWiFiConnected(boolean connected);
    Context getContext();
    @Deprecated
    Button getAddCallButton();
    @Deprecated
    ToggleButton getBluetoothButton();
    @Deprecated
    ToggleButton getExtraVolumeButton();
    @Deprecated
    int getEndCallButtonDiameter();
    @Deprecated
    int[] getEndCallButtonPivot();
    /**
     * Returns a vertical position as a plain int, with no view passed.
     */
    int getCenterOfButtonsY();
    void showAddUserForConferenceCall();
    void onBackPress();
    View getView();
    /**
     * Takes only a flag, separate from setVisible, and applies it to the button container.
     */
    void setCallButtonContainerVisibility(boolean visible);
    @Deprecated
    ViewStub getShareButtonStub();
    @Deprecated
    ViewStub getPromotedButtonStub();
}
