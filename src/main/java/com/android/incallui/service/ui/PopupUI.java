/*
 * Holds the popup container and its context for popup sections and calls their init hook once.
 */
package com.android.incallui.service.ui;

import android.content.Context;

import com.android.incallui.service.SecCallPopupContainer;

public class PopupUI {

    Context mContext;
    SecCallPopupContainer mSecCallPopupContainer;

    public PopupUI(SecCallPopupContainer secCallPopupContainer) {
        mSecCallPopupContainer = secCallPopupContainer;
        mContext = mSecCallPopupContainer.getContext();
        // init runs before subclass field initializers, and any such initializer would overwrite
        // fields that init sets.
        init();
    }

    public SecCallPopupContainer getParentView() {
        return mSecCallPopupContainer;
    }

    public void init() {
    }
}
