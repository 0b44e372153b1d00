/*
 * Keeps a TextView showing the current time in the user's time format. The text is set once on
 * construction and again on each resume. Between resume and pause, a receiver for minute ticks,
 * clock changes and time zone changes refreshes it. The owner's lifecycle drives registration, and
 * the observer is removed when the owner is destroyed.
 */
package com.android.incallui.view.watch.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Date;

/**
 * Shows the clock at the top of the watch call card. It is refreshed on every minute tick and
 * time change while the owner is resumed.
 */
public class CallCardCurrentTimeViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {

    private final TextView mCurrentTime;
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Tracks registration so that pause only unregisters a receiver that was registered, since
     * unregistering an unknown receiver throws.
     */
    private boolean mIsReceiverRegistered;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentTime();
        }
    };

    public CallCardCurrentTimeViewImpl(TextView currentTime, LifecycleOwner lifecycleOwner) {
        mCurrentTime = currentTime;
        mLifecycleOwner = lifecycleOwner;
        mLifecycleOwner.getLifecycle().addObserver(this);
        updateCurrentTime();
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        /** no-op: the clock does not depend on the call */
    }

    @Override
    public void onOwnerResumed() {
        if (mCurrentTime == null) {
            return;
        }
        // ACTION_TIME_TICK fires once a minute, and the other two actions catch manual clock and
        // time zone changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Not exported, so only system broadcasts such as these reach the receiver and other apps
        // cannot send to it.
        mCurrentTime.getContext().registerReceiver(mTimeReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
        mIsReceiverRegistered = true;
        // Refreshing here covers time that passed while paused, when no ticks were received.
        updateCurrentTime();
    }

    @Override
    public void onOwnerPaused() {
        if (mIsReceiverRegistered) {
            mCurrentTime.getContext().unregisterReceiver(mTimeReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public void onOwnerDestroyed() {
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    private void updateCurrentTime() {
        if (mCurrentTime != null) {
            mCurrentTime.setText(
                    DateFormat.getTimeFormat(mCurrentTime.getContext()).format(new Date()));
        }
    }
}
