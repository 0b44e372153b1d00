/*
 * Keeps only the last photo ring state reported for the call card. isPhotoringShowing is true just
 * while that state is PHOTORING_CONTENT_DOWNLOADED. onAnswerAnimationStart and onDestroyView both
 * reset it to PHOTORING_NONE, and the other view callbacks do nothing.
 */
package com.android.incallui.fragment.view;

import android.view.View;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.Log;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.util.PhotoringUtil;

/**
 * Tracks the photo ring (MCID) content of an incoming voice call: it counts as showing once the
 * content is downloaded, until the call is answered or the card goes away.
 */
public class CallCardMcidView implements ICallCardViewAdapter {
    private static final String LOG_TAG = "CallCardMcidView";
    private final CallCardFragment mFragment;
    private PhotoringUtil.PhotoringMTState mState = PhotoringUtil.PhotoringMTState.PHOTORING_NONE;

    public CallCardMcidView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    public boolean isPhotoringShowing() {
        return mState == PhotoringUtil.PhotoringMTState.PHOTORING_CONTENT_DOWNLOADED;
    }

    public void updatePhotoringState(VoiceCallCardFragment fragment,
            PhotoringUtil.PhotoringMTState state, int value) {
        Log.d(LOG_TAG, "updatePhotoringState " + state + ", " + value);
        // Any new state replaces the old one, and value is only logged. A later state other than
        // PHOTORING_CONTENT_DOWNLOADED makes isPhotoringShowing false again.
        mState = state;
    }

    public void onAnswerAnimationStart() {
        mState = PhotoringUtil.PhotoringMTState.PHOTORING_NONE;
    }

    @Override
    public void onViewCreated(View view) {
    }

    @Override
    public void arrangePrimaryLayout() {
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCache) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroyView() {
        // The state is reset so that a view created later for the card does not start out as
        // showing.
        mState = PhotoringUtil.PhotoringMTState.PHOTORING_NONE;
    }

    @Override
    public void animateForSwap() {
    }

    @Override
    public void setCallState(int callState) {
    }
}
