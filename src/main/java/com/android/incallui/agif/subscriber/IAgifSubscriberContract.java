package com.android.incallui.agif.subscriber;

import android.net.Uri;

/**
 * Pairs the sticker presenter with the screen it reports to: the presenter loads and shows
 * stickers, and the view hears visibility changes.
 */
public interface IAgifSubscriberContract {

    interface Presenter {
        void loadStickerContent(Uri uri);

        void setStickerVisibility(boolean visible);

        void setStickerView(AgifStickerImageView agifStickerImageView);
    }

    interface View {
        void onStickerVisibleChanged(boolean visible);
    }
}
