/*
 * Binds two TextViews on the watch call card, the state label and the talking time, to string
 * LiveData from the control UI manager. Each emission sets the text and toggles visibility.
 * Observation follows the owner's lifecycle, and the lifecycle observer is removed when the owner
 * is destroyed.
 */
package com.android.incallui.view.watch.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

/**
 * Shows the call state label (incoming, dialing, on hold, call ended...) and the talking time of
 * the primary call on the watch call card. Each view hides while its text is empty.
 */
public class CallCardStateViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {
    private static final String TAG = "CallCardStateViewImpl";

    private final LifecycleOwner mLifecycleOwner;
    private final TextView mCallStateLabel;
    private final TextView mCallTime;

    public CallCardStateViewImpl(View rootView, LifecycleOwner lifecycleOwner) {
        ViewUtils.checkNotNull(rootView);
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
        // Either view may be missing from the layout, in which case setTextLiveData skips it.
        mCallStateLabel = rootView.findViewById(R.id.callStateLabel);
        mCallTime = rootView.findViewById(R.id.call_time);
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // A LiveData the manager does not offer is simply not observed.
        controlUiManager.getLiveDataUi().getCallStateLabelLiveData()
                .ifPresent(liveData -> setTextLiveData(mCallStateLabel, liveData));
        controlUiManager.getLiveDataUi().getPrimaryTalkingTimeLiveData()
                .ifPresent(liveData -> setTextLiveData(mCallTime, liveData));
    }

    @Override
    public void onOwnerDestroyed() {
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    private void setTextLiveData(TextView textView, LiveData<String> liveData) {
        if (textView == null) {
            return;
        }
        liveData.observe(mLifecycleOwner, text -> {
            Logger.dbg(TAG, "setTextLiveData - " + text);
            textView.setText(text);
            // A null or empty string gives GONE rather than INVISIBLE, so the view takes no space
            // on the card.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        });
    }
}
