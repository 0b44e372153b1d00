/*
 * Stands in for the far end of a video call: a Connection.VideoProvider that appends one string to
 * requests for each camera choice and each session modify request or response, and ignores every
 * other callback. Tests attach it to a fake call through its interface, clear requests before an
 * action and compare the list afterwards.
 */
package com.android.incallui.vt;

import android.net.Uri;
import android.telecom.Connection;
import android.telecom.VideoProfile;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/** The far end of a call's video: records what the app asks of it. */
public class RecordingVideoProvider extends Connection.VideoProvider {
    /**
     * Entries look like "camera <id>", "request <videoState>" or "response <videoState>". For
     * example, a request for VideoProfile.STATE_BIDIRECTIONAL is recorded as "request 3". The list
     * is public and unsynchronized, so tests read and clear it directly.
     */
    public final List<String> requests = new ArrayList<>();

    @Override
    public void onSetCamera(String cameraId) {
        // A null id is recorded as "camera null" by string concatenation.
        requests.add("camera " + cameraId);
        // Only a non-null id raises CAMERA_READY back to the app through handleCallSessionEvent. A
        // null id, meaning the camera is closed, raises no event.
        if (cameraId != null) {
            // the camera opens: its preview is ready, as the device's video provider reports
            handleCallSessionEvent(SESSION_EVENT_CAMERA_READY);
        }
    }

    /**
     * The surface, orientation, zoom, capability, data-usage and pause-image callbacks are
     * required overrides with empty bodies, so they never show up in requests.
     */
    @Override
    public void onSetPreviewSurface(Surface surface) {
    }

    @Override
    public void onSetDisplaySurface(Surface surface) {
    }

    @Override
    public void onSetDeviceOrientation(int rotation) {
    }

    @Override
    public void onSetZoom(float value) {
    }

    @Override
    public void onSendSessionModifyRequest(VideoProfile fromProfile, VideoProfile toProfile) {
        // Only the target profile's video state is recorded; fromProfile is ignored.
        requests.add("request " + toProfile.getVideoState());
    }

    @Override
    public void onSendSessionModifyResponse(VideoProfile responseProfile) {
        // A response is recorded by its video state only, such as "response 0" for audio only.
        requests.add("response " + responseProfile.getVideoState());
    }

    @Override
    public void onRequestCameraCapabilities() {
    }

    @Override
    public void onRequestConnectionDataUsage() {
    }

    @Override
    public void onSetPauseImage(Uri uri) {
    }
}
