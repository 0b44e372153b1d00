package com.android.incallui;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Host fix: the audio effect engine's capture size range, which Robolectric's visualizer lacks
 * (RttController sizes the RTT voice bar's visualizer from it).
 */
@Implements(Visualizer.class)
public class ShadowVisualizerCaptureRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }
}
