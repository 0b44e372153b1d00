package com.android.incallui.viewmodelimpl.common;

import com.android.incallui.model.call.CallModel;

/**
 * Adapter of {@code CallEventListener} in order to simplify the implementation.
 */
public class CallEventListenerAdapter implements CallModel.CallEventListener {
}
