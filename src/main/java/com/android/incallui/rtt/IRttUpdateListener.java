/*
 * Callbacks for RTT chat changes: one when a local bubble is completed, one when the bubble list
 * changes.
 */
package com.android.incallui.rtt;

public interface IRttUpdateListener {
    void onMOBubbleComplete();
    void onRttDataSetChanged();
}
