/*
 * Keeps, as one shared instance, the audio state Telecom last reported: the route, mute, and the
 * mask of supported routes. Until the first report it assumes the earpiece route, unmuted, with
 * earpiece and speaker supported. onAudioStateChanged compares each part with the stored one and
 * calls listeners only for the parts that changed. The order is supported routes, then route, then
 * mute, so listeners learn the new mask before the new route. Adding a listener does not call it
 * back; it reads the current values through the getters.
 */
package com.android.incallui;

import android.telecom.CallAudioState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the audio state that Telecom last reported (mute, route, supported routes) and hands
 * each change to its listeners.
 */
public class AudioModeProvider {

    private static final AudioModeProvider sAudioModeProvider = new AudioModeProvider();

    private int mAudioMode = CallAudioState.ROUTE_EARPIECE;
    private boolean mMuted = false;
    private int mSupportedModes = CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without a
     * ConcurrentModificationException; the loop under way still uses the old list.
     */
    private final List<AudioModeListener> mListeners = new CopyOnWriteArrayList<>();

    public static AudioModeProvider getInstance() {
        return sAudioModeProvider;
    }

    /**
     * Takes a new state from Telecom. Each listener hears of each part that changed.
     */
    public void onAudioStateChanged(boolean isMuted, int route, int supportedRouteMask) {
        if (mSupportedModes != supportedRouteMask) {
            mSupportedModes = supportedRouteMask;
            for (AudioModeListener listener : mListeners) {
                listener.onSupportedAudioMode(supportedRouteMask);
            }
        }
        if (mAudioMode != route) {
            mAudioMode = route;
            for (AudioModeListener listener : mListeners) {
                listener.onAudioMode(route);
            }
        }
        if (mMuted != isMuted) {
            mMuted = isMuted;
            for (AudioModeListener listener : mListeners) {
                listener.onMute(isMuted);
            }
        }
    }

    public void addListener(AudioModeListener listener) {
        // Duplicates are ignored, so each listener is told once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AudioModeListener listener) {
        mListeners.remove(listener);
    }

    public int getSupportedModes() {
        return mSupportedModes;
    }

    public int getAudioMode() {
        return mAudioMode;
    }

    /**
     * Whether the current route is the given CallAudioState route.
     */
    public boolean isAudio(int mode) {
        return mAudioMode == mode;
    }

    public boolean getMute() {
        return mMuted;
    }

    public interface AudioModeListener {
        void onAudioMode(int newMode);

        void onMute(boolean muted);

        void onSupportedAudioMode(int modeMask);
    }
}
