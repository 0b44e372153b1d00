/*
 * Holds a mutable snapshot of one call's video values: its id, peer and preview dimensions, state
 * codes and session flags. A caller can keep an older snapshot with getClone, refresh it with
 * copy, and use areSame to see whether anything changed between two snapshots.
 */
package com.android.incallui.vt.context;

import com.android.incallui.Call;
import com.android.incallui.vt.VideoDimension;

public class VideoContext {
    public String callId = "";
    public VideoDimension peerDimension = new VideoDimension();
    public VideoDimension previewDimension = new VideoDimension();
    public int state = 0;
    public int videoState = 0;
    public int secVideoState = SecVideoState.NONE;
    public int cameraDimenType = 0;
    public boolean isVideoSession = false;
    public boolean isConferecedVideoRx = false;
    public boolean isReadyVideoProvider = false;

    public VideoContext(String callId) {
        this.callId = callId;
    }

    /**
     * Equal only when all nine values and the call id match, so any difference makes the result
     * false.
     */
    public boolean areSame(VideoContext c) {
        return (peerDimension.isSame(c.peerDimension))
                && (previewDimension.isSame(c.previewDimension))
                && (secVideoState == c.secVideoState)
                && (videoState == c.videoState)
                && (state == c.state)
                && (cameraDimenType == c.cameraDimenType)
                && (isVideoSession == c.isVideoSession)
                && (isConferecedVideoRx == c.isConferecedVideoRx)
                && (isReadyVideoProvider == c.isReadyVideoProvider)
                && (isSameId(c.callId));
    }

    /**
     * Copies every value from c, including callId.
     */
    public void copy(VideoContext c) {
        callId = c.callId;
        // The dimension objects are updated in place rather than replaced, so this context keeps
        // its own VideoDimension instances after the copy.
        peerDimension.update(c.peerDimension);
        previewDimension.update(c.previewDimension);
        secVideoState = c.secVideoState;
        videoState = c.videoState;
        state = c.state;
        cameraDimenType = c.cameraDimenType;
        isVideoSession = c.isVideoSession;
        isConferecedVideoRx = c.isConferecedVideoRx;
        isReadyVideoProvider = c.isReadyVideoProvider;
    }

    /**
     * Builds a new context with the same id and fills the rest through copy.
     */
    public VideoContext getClone() {
        VideoContext clone = new VideoContext(callId);
        clone.copy(this);
        return clone;
    }

    /**
     * callId must not be null, since equals is called on it.
     */
    public boolean isSameId(String targetId) {
        return this.callId.equals(targetId);
    }
    @Override
    public String toString() {
        return String.format(" VideoContext{%s, DimensionType=%s, Peer=%s, Preview=%s, "
                + "SecVideoState=%s, VideoSession=%s, ConferecedVideoRx=%s, ReadyVideoProvider=%s} ",
                Call.State.toString(state),
                VideoDimension.Type.toString(cameraDimenType),
                peerDimension.toString(),
                previewDimension.toString(),
                SecVideoState.toString(secVideoState),
                isVideoSession,
                isConferecedVideoRx,
                isReadyVideoProvider);
    }
}
