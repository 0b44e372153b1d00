/*
 * Keeps the parent's full screen UI state behavior unchanged and only supplies a distinct log tag.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.viewmodelimpl.executor.screencontrol.FullScreenUiStateExecutorImpl;

/**
 * ExternalFullScreenUiStateExecutorImpl
 */
public class ExternalFullScreenUiStateExecutorImpl extends
        FullScreenUiStateExecutorImpl {
    protected static final String TAG = "ExternalFullScreenUiStateExecutorImpl";

    @Override
    protected String getTag() {
        return TAG;
    }
}
