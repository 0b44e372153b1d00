/*
 * Defines what VideoCallPresenter needs from the screen: the preview and display surfaces, binding
 * of the primary call, and hooks for images, animations, zoom, full-screen and session-event
 * updates.
 */
package com.android.incallui;

import android.graphics.drawable.Drawable;
import android.view.Surface;

public interface VideoCallUi extends Ui {

    /**
     * When told a surface was created, the presenter passes these surfaces to the primary call's
     * video adapter.
     */
    public Surface getPreviewVideoSurface();
    public Surface getDisplayVideoSurface();
    public void setPrimaryCall(Call call);
    public void setPrimaryImage(Drawable image, boolean isMapImage);
    public void updatePreviewImage();
    public void switchVideoDisplay();
    public void updateVideoSessionEvent(int event, Call call);
    public void updateFullscreenMode(boolean isFullScreenMode);
    public void showVideoIndicatorArea(boolean isShow);
    public void showVideoInCallResize();
    public String captureSurface(int videoState);
    public boolean needToShowPreparingImage();
    public void showSwitchCameraAnimation(boolean enableAnimation);
    public void updateSmallView(Call call);
    public void changeVideoZoomState();
    public void showNearEndCaptureAnimation();
}
