/*
 * Callback contract for changes to the sticker data and to sticker visibility.
 */
package com.android.incallui.agif;

public interface IAgifListener {
    void onAgifDataSetChanged();
    void onShowCallStickersChanged(boolean show);
}
