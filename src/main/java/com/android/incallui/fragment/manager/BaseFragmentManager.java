package com.android.incallui.fragment.manager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;

import com.android.incallui.BaseFragment;
import com.android.incallui.InCallActivity;
import com.android.incallui.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps one fragment per container in step with the call state. Subclasses hold the current
 * fragment, and mFragmentType holds the mode last set, or null when nothing is shown.
 */
public abstract class BaseFragmentManager<T extends BaseFragment<?, ?>> {
    protected static final String LOG_TAG = "BaseFragmentManager";

    protected static final boolean TEST_OP = false;
    protected static final int TEST_OP_DELAY = 8000;
    protected static final int TEST_OP_CHANGE = 901;
    protected static final int TEST_OP_STOP = 902;

    public InCallActivity mInCallActivity;


    // fragment types
    protected Enum mFragmentType;

    // orientation types
    protected int mOrientationType;

    // test for all patterns of fragment
    public Handler mTestHandler = new Handler() {
        Enum nowMode = null;

        @Override
        public void handleMessage(Message msg) {
            // Test cycle: every TEST_OP_DELAY (8000 ms) the next mode in mTestFragmentList is set,
            // wrapping to the first after the last. Any other message stops the cycle.
            switch (msg.what) {
                case TEST_OP_CHANGE:
                    Iterator<Enum> iterator = mTestFragmentList.iterator();
                    findNext:
                    {
                        // If nowMode is no longer in the list, the search runs out and nowMode is
                        // kept.
                        if (nowMode != null) {
                            // keep the current mode if it is no longer in the list
                            do {
                                if (!iterator.hasNext()) {
                                    break findNext;
                                }
                            } while (iterator.next() != nowMode);
                            if (iterator.hasNext()) {
                                nowMode = iterator.next();
                            } else {
                                nowMode = mTestFragmentList.iterator().next();
                            }
                        } else {
                            // The first round takes the first entry. mTestFragmentList must not be
                            // empty here, or next() throws NoSuchElementException.
                            nowMode = iterator.next();
                        }
                    }
                    // Test changes pass forced=false, so a mode whose fragment has the same class
                    // as the one shown changes nothing.
                    setFragment(nowMode, false);

                    mTestHandler.sendMessageDelayed(mTestHandler.obtainMessage(TEST_OP_CHANGE), TEST_OP_DELAY);
                    break;

                default:
                    mTestHandler.removeMessages(TEST_OP_CHANGE);
                    break;
            }
        }
    };

    protected abstract T getFragment();
    /**
     * It should check whether the current fragment is available under the condition of specific incall ui.
     * It is called when incall state is changed or others
     *
     * @return: null means that an available fragment is not exist
     */
    protected abstract T checkAndSet(boolean forced);

    protected abstract void setCurrentFragment(T fragment);
    /**
     * It should change the current fragment.
     * This is based on the type.
     *
     * @param mode:   type of fragment
     * @param forced: if you want to set fragment at the condition that it exists.
     */
    protected abstract void setFragment(Enum mode, boolean forced);

    protected abstract void makeTestList();

    public BaseFragmentManager(InCallActivity inCallActivity) {
        log("BaseFragmentManager...");
        mInCallActivity = inCallActivity;
    }

    protected void onDestroy() {
        removeCurrentFragment();
    }

    protected void makeTestListAndStart() {
        // Starts only when no cycle is pending, so a second call does not run two cycles.
        if (!mTestHandler.hasMessages(TEST_OP_CHANGE)) {
            makeTestList();
            Iterator<Enum> iterator = mTestFragmentList.iterator();
            if (iterator.hasNext()) {
                setFragment(iterator.next(), false);
            }
            mTestHandler.sendMessage(mTestHandler.obtainMessage(TEST_OP_CHANGE));
        }
    }

    protected List<Enum> mTestFragmentList;

    protected void log(String message) {
        Log.i(LOG_TAG, message);
    }

    protected void log(String message, boolean toast) {
        Log.i(LOG_TAG, message);
    }

    /**
     * While the activity is finishing or destroyed, nothing is removed and the reference is kept.
     * Resetting mFragmentType is left to the caller.
     */
    protected void removeCurrentFragment() {
        if (mInCallActivity != null && (mInCallActivity.isFinishing() || mInCallActivity.isDestroyed())) {
            log("removeFragment: activity is finishing or destroyed", true);
        } else if (getFragment() != null) {
            removeFragment(getFragment());
            setCurrentFragment(null);
        }
    }

    protected void removeFragment(T fragment) {
        if (mInCallActivity == null) {
            log("removeFragment: activity is null", true);
        } else {
            FragmentTransaction tc = mInCallActivity.getFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the removal go through after the state is saved instead
            // of throwing IllegalStateException.
            if (fragment != null)
                tc.remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * It is used to set fragment.
     * If a fragment of the same class is already set, it is kept.
     *
     * @param targetId: resource id in the activity
     * @param fragment: fragment that you want
     */
    protected synchronized void setFragmentInternal(int targetId, Fragment fragment) {
        log("addFragment...");
        // If the fragment shown has the same class, it is kept and the new instance is dropped.
        if ((fragment != null) && (getFragment() == null || getFragment().getClass().equals(fragment.getClass()) == false)) {
            // Not reordered: a reordered transaction shows the added fragment's view again after
            // its presenter has hidden it (the call buttons under an incoming call).
            mInCallActivity.getFragmentManager().beginTransaction().setReorderingAllowed(false).replace(targetId, fragment).commitAllowingStateLoss();
            // With no current fragment, or one without a view, the replace runs at once, so the
            // new fragment is attached before it becomes current.
            if (getFragment() == null || getFragment().getView() == null)
                mInCallActivity.getFragmentManager().executePendingTransactions();
            setCurrentFragment((T) fragment);
        }
    }

    /**
     * It is used to set fragment.
     * If forced is true, overwrite it.
     *
     * @param targetId: resource id in the activity
     * @param fragment: fragment that you want
     * @param forced:   if you want to set fragment at the condition that it exists.
     */
    protected synchronized void setFragmentInternal(int targetId, Fragment fragment, boolean forced) {
        log("addFragment......");
        // forced replaces even a fragment of the same class with the new instance. With no
        // activity, nothing happens.
        if ((fragment != null)
                && (forced || getFragment() == null || getFragment().getClass().equals(fragment.getClass()) == false)
                && mInCallActivity != null) {
            mInCallActivity.getFragmentManager().beginTransaction().setReorderingAllowed(false).replace(targetId, fragment).commitAllowingStateLoss();
            if (getFragment() == null || getFragment().getView() == null)
                mInCallActivity.getFragmentManager().executePendingTransactions();
            setCurrentFragment((T) fragment);
        }
    }
}
