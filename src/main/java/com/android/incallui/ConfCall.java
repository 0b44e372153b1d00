/*
 * Holds conference bookkeeping for one Call: the last known parent id, whether the user
 * disconnected it, and an illusion flag. These are read and written through plain getters and
 * setters. updatePreviousParentId acts only when the vzw_volte_ui_conf feature is on. It copies
 * the current parent id, or clears the remembered one unless the displayed or background call
 * still needs the new conference UI.
 */
package com.android.incallui;

import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;

public class ConfCall {
    private static final String LOG_TAG = "ConfCall";

    private final Call mCall;
    private String mPreviousParentId;
    private boolean mDisconnectByUser;
    private boolean mIsIllusion;

    public ConfCall(Call call) {
        mCall = call;
    }

    private String getParentId() {
        return mCall.getParentId();
    }

    public boolean getDisconnectedByUser() {
        return mDisconnectByUser;
    }

    public boolean getIllusion() {
        return mIsIllusion;
    }

    public String getPreviousParentId() {
        return mPreviousParentId;
    }

    public boolean isParentIdExists() {
        return mCall.getParentId() != null;
    }

    /**
     * True while the call either has a parent now or remembers one from earlier.
     */
    public boolean isParentIdsExists() {
        return isParentIdExists() || isPreviousParentIdExists();
    }

    public boolean isPreviousParentIdExists() {
        return mPreviousParentId != null;
    }

    /**
     * Compares this call's remembered parent id with the other call's remembered one. It is false
     * when this call remembers none or call is null. It expects call.getConfCall() to be non-null.
     */
    public boolean samePreviousParentId(Call call) {
        boolean ret = false;
        if (mPreviousParentId != null && call != null) {
            String prevParentId = call.getConfCall().getPreviousParentId();
            ret = mPreviousParentId.equals(prevParentId);
        }
        return ret;
    }

    public void setDisconnectedByUser(boolean disconnected) {
        mDisconnectByUser = disconnected;
    }

    public void setIllusion(boolean illusion) {
        mIsIllusion = illusion;
    }

    public void setPreviousParentId(String parentId) {
        mPreviousParentId = parentId;
    }

    @Override
    public String toString() {
        return "ConfCall { Call : " + mCall + " / ParentId : " + getParentId()
                + " / PreviousParentId : " + mPreviousParentId
                + " / DisconnectByUser : " + mDisconnectByUser
                + " / IsIllusion : " + mIsIllusion;
    }

    /**
     * Call this when the parent id may have changed. A call that loses its parent keeps its old id
     * while either checked call still needs the new conference UI.
     */
    public void updatePreviousParentId() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            if (isParentIdExists()) {
                setPreviousParentId(getParentId());
            } else {
                Call callToDisplay =
                        InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                Call callInBC = CallList.getInstance().getBackgroundCall();
                if (MultiCallUtils.needToDisplayNewConferenceCallUI(callToDisplay)
                        || MultiCallUtils.needToDisplayNewConferenceCallUI(callInBC)) {
                    Log.d(this, "keep previousParentId");
                } else {
                    setPreviousParentId(null);
                }
            }
        }
    }
}
