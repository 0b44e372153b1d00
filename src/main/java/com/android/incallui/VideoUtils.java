package com.android.incallui;

import android.telecom.VideoProfile;

/**
 * Checks on the video state of calls, and the profiles that pause and resume video.
 */
public class VideoUtils {

    public static boolean isVideoCall(Call call) {
        return call != null && isVideoCall(call.getVideoState());
    }

    public static boolean isVideoCall(int videoState) {
        return VideoProfile.isTransmissionEnabled(videoState)
                || VideoProfile.isReceptionEnabled(videoState);
    }

    public static boolean isBidirectionalVideoCall(Call call) {
        return call != null && VideoProfile.isBidirectional(call.getVideoState());
    }

    /**
     * Only an active video call can pause its video.
     */
    public static boolean canVideoPause(Call call) {
        return isVideoCall(call) && call.getState() == Call.State.ACTIVE;
    }

    public static int getUnPausedVideoState(int videoState) {
        return videoState & ~VideoProfile.STATE_PAUSED;
    }

    /**
     * The peer paused its video: the paused bit came on.
     */
    public static boolean isPeerPausedState(int oldVideoState, int newVideoState) {
        return !VideoProfile.isPaused(oldVideoState) && VideoProfile.isPaused(newVideoState);
    }

    /**
     * The peer resumed its video: the paused bit went off.
     */
    public static boolean isPeerResumedState(int oldVideoState, int newVideoState) {
        return VideoProfile.isPaused(oldVideoState) && !VideoProfile.isPaused(newVideoState);
    }

    public static VideoProfile makeVideoPauseProfile(Call call) {
        return new VideoProfile(getUnPausedVideoState(call.getVideoState())
                | VideoProfile.STATE_PAUSED);
    }

    public static VideoProfile makeVideoUnPauseProfile(Call call) {
        return new VideoProfile(getUnPausedVideoState(call.getVideoState()));
    }

    public static String videoStateToString(int videoState) {
        return VideoProfile.videoStateToString(videoState);
    }
}
