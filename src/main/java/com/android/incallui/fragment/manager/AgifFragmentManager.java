/*
 * Keeps one AgifFragment in the agif_container view while the agif_calling_service feature is on
 * and the call to display is not incoming, and removes it otherwise. The constructor runs
 * checkAndSet once and then registers for in-call state and incoming-call events, and both kinds
 * of event lead to the same non-forced checkAndSet. Fragment swaps go through the base class's
 * setFragmentInternal, which reports the new fragment back through setCurrentFragment. onDestroy
 * removes the fragment before unregistering.
 */
package com.android.incallui.fragment.manager;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.view.AgifFragment;
import com.android.incallui.util.InCallUtils;

import java.util.ArrayList;

public class AgifFragmentManager extends BaseFragmentManager<AgifFragment>
        implements
        // from InCallPresenter
        InCallPresenter.InCallStateListener,
        InCallPresenter.IncomingCallListener {
    /**
     * Hides the base LOG_TAG only for the direct Log calls in this class; the inherited log()
     * still writes under the base class tag, because static fields bind where they are referenced.
     */
    protected static final String LOG_TAG = "AgifFragmentManager";

    AgifFragment mCurrentFragment;

    //=============================================================================================
    // override methods
    //=============================================================================================
    public AgifFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);
        log("AgifFragmentManager...");
        checkAndSet(false);
        InCallPresenter.getInstance().addListenerOfManager(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
    }

    @Override
    protected AgifFragment checkAndSet(boolean forced) {
        AgifFragment currentFragment = null;

        // While the activity is finishing or destroyed, or the feature is off, nothing is removed
        // or recorded and null is returned.
        if ((!mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed())
                && InCallUIFeature.hasFeature("agif_calling_service")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            if (call != null && !Call.State.isIncoming(call.getState())) {
                FragmentMode requestMode = FragmentMode.DEFAULT;
                // With only one mode, a non-forced call after the first one does nothing:
                // mFragmentType is already DEFAULT, so the existing fragment is returned as it is.
                if (forced || mFragmentType != requestMode) {
                    Log.d(LOG_TAG, "requestedMode: " + requestMode);
                    setFragment(requestMode, forced);
                    mFragmentType = requestMode;
                }
                currentFragment = mCurrentFragment;
            } else {
                removeCurrentFragment();
                // Resetting the mode makes the next displayable non-incoming call add the fragment
                // again, because null differs from DEFAULT.
                mFragmentType = null;
            }

        }

        return currentFragment;
    }

    @Override
    public AgifFragment getFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        for (FragmentMode mode : FragmentMode.values()) {
            mTestFragmentList.add(mode);
        }
    }

    /**
     * This class is used to differentiate each fragment to
     * inflate different fragment in AgifFragmentManager
     */
    private enum FragmentMode {
        //fragment mode
        DEFAULT
    }

    //=============================================================================================
    // implements details
    //=============================================================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeListenerOfManager(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        // The incoming call passed in is not used; checkAndSet reads the shared CallList itself.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        checkAndSet(false);
    }

    @Override
    protected void setCurrentFragment(AgifFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum mode, boolean forced) {
        AgifFragment newFragment = null;
        switch ((FragmentMode) mode) {
            case DEFAULT:
                newFragment = new AgifFragment();
                break;

            default:
                // Every mode builds an AgifFragment, so unless forced, setFragmentInternal keeps
                // an already attached AgifFragment, because it compares classes.
                newFragment = new AgifFragment();
                break;
        }

        if (newFragment != null)
            setFragmentInternal(R.id.agif_container, newFragment, forced);
    }
}
