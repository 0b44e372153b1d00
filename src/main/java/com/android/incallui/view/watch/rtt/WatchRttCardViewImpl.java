/*
 * Shows the RTT call card's elapsed call time and caller name, and opens the option menu when the
 * call time area is tapped. The constructor finds the views, draws the empty state, then registers
 * with the lifecycle owner. bindLiveData attaches observers for whichever of talking time, caller
 * info and option menu data are present. Each observer stores its value in a field and redraws
 * from the fields, and onOwnerDestroyed unregisters from the lifecycle.
 */
package com.android.incallui.view.watch.rtt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ElapsedTimeTTSUtils;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Optional;

/**
 * For watch rtt call card view
 */
public class WatchRttCardViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {
    private static final String TAG = "RttFlow: WatchRttCardViewImpl";
    private final View mRootView;
    private final Context mContext;
    private final LifecycleOwner mLifecycleOwner;

    private OptionMenuControlData mOptionMenuControlData;
    private TextView mCallTimeTv;
    private TextView mNameTv;
    private String mName;
    private String mPhoneNumber;
    private String mCallTime;

    public WatchRttCardViewImpl(View rootView, LifecycleOwner lifecycleOwner) {
        mRootView = ViewUtils.checkNotNull(rootView);
        mContext = mRootView.getContext();
        // initViews runs before mLifecycleOwner is set; it only reads views and the still-null
        // fields, so the card starts with the time hidden and the name empty.
        initViews();

        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        controlUiManager.getLiveDataUi().getPrimaryTalkingTimeLiveData()
                .ifPresent(liveData -> setPrimaryTalkingTimeLiveData(liveData));
        controlUiManager.getLiveDataUi().getPrimaryCallerInfoLiveData()
                .ifPresent(liveData -> setPrimaryCallerInfoLiveData(liveData));
        controlUiManager.getLiveDataUi().getOptionMenuControlLiveData()
                .ifPresent(liveData -> setOptionMenuControlLiveData(liveData));
    }

    @Override
    public void onOwnerDestroyed() {
        Logger.d(TAG, "onOwnerDestroyed");
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    private void initViews() {
        Logger.dbg(TAG, "initViews");
        final View callTimeContainer = mRootView.findViewById(R.id.call_time_container);
        if (callTimeContainer != null) {
            // The tap is ignored until the option menu LiveData delivers a non-null value.
            callTimeContainer.setOnClickListener(v -> {
                if (mOptionMenuControlData != null) {
                    mOptionMenuControlData.show();
                }
            });
        }
        mCallTimeTv = mRootView.findViewById(R.id.call_time);
        mNameTv = mRootView.findViewById(R.id.name);

        updateCallTime();
        updateName();
    }

    private void setPrimaryTalkingTimeLiveData(final LiveData<String> liveData) {
        liveData.observe(mLifecycleOwner, callTime -> {
            mCallTime = callTime;
            updateCallTime();
        });
    }

    private void setPrimaryCallerInfoLiveData(final LiveData<CallerInfoData> liveData) {
        liveData.observe(mLifecycleOwner, callerInfo -> {
            // A null caller info clears both name and number, which updateName then shows as empty
            // text.
            mName = Optional.ofNullable(callerInfo).map(info -> info.getDisplayName()).orElse(null);
            mPhoneNumber = Optional.ofNullable(callerInfo).map(info -> info.getDisplayNumber()).orElse(null);
            updateName();
        });
    }

    private void setOptionMenuControlLiveData(final LiveData<OptionMenuControlData> liveData) {
        liveData.observe(mLifecycleOwner, optionMenuControlData -> {
            mOptionMenuControlData = optionMenuControlData;
        });
    }

    private void updateCallTime() {
        // This check covers layouts that have no call_time view.
        if (mCallTimeTv == null) {
            Logger.dbg(TAG, "updateCallTime() - mCallTimeTv is null");
            return;
        }

        // A null or empty time hides the view instead of showing a blank label.
        if (TextUtils.isEmpty(mCallTime)) {
            mCallTimeTv.setVisibility(View.GONE);
        } else {
            // The last character must be a digit or Integer.parseInt throws; e.g. "01:25" gives 5
            // and is logged, while "01:27" gives 7 and is not, so only times ending in 0 or 5 are
            // logged.
            final int lastCharacter = Integer.parseInt(
                    String.valueOf(mCallTime.charAt(mCallTime.length() - 1)));
            if (lastCharacter % 5 == 0) {
                Logger.dbg(TAG, "updateCallTime() - call time: " + mCallTime);
            }

            mCallTimeTv.setText(mCallTime);
            mCallTimeTv.setVisibility(View.VISIBLE);
            ElapsedTimeTTSUtils.setTTS(mContext, mCallTime, mCallTimeTv);
        }
    }

    private void updateName() {
        if (mNameTv != null) {
            // The name wins over the number; e.g. a caller with no display name but a display
            // number shows the number.
            if (mName != null) {
                mNameTv.setText(mName);
            } else if (mPhoneNumber != null) {
                mNameTv.setText(mPhoneNumber);
            } else {
                mNameTv.setText("");
            }
        }
    }
}
