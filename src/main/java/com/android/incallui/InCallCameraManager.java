package com.android.incallui;

import android.content.Context;

/**
 * Holds the camera state of video calls for InCallPresenter.
 */
public class InCallCameraManager {
    private final Context mContext;

    public InCallCameraManager(Context context) {
        mContext = context;
    }
}
