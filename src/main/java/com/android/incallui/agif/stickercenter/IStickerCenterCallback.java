/*
 * Declares paired success and failure callbacks for sticker install and removal.
 */
package com.android.incallui.agif.stickercenter;

public interface IStickerCenterCallback {

    interface Install {
        void onSucceed();
        void onFailed();
    }

    interface Remove {
        void onSucceed();
        void onFailed();
    }

}
