/*
 * Stand-in for the voice assistant SDK's NLG request (com.samsung.android.sdk.bixby.data): the
 * state the assistant should speak about, with screen parameters (name, attribute, value).
 */
package com.samsung.android.sdk.bixby.data;

public class NlgRequestInfo {
    private final StringBuilder mText;

    public NlgRequestInfo(String requestedState) {
        mText = new StringBuilder(requestedState);
    }

    public NlgRequestInfo addScreenParam(String name, String attribute, String value) {
        mText.append(' ').append(name).append('.').append(attribute).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
