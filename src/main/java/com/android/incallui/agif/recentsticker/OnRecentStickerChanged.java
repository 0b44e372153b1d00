/*
 * Callback interface whose single method reports that the recent sticker set changed.
 */
package com.android.incallui.agif.recentsticker;

public interface OnRecentStickerChanged {

    public void onRecentStickerChanged();
}
