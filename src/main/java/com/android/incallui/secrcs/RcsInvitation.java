/*
 * A FrameLayout for the RCS invitation card on the call screen. It keeps no state of its own:
 * updateState and discardInvitation hand this view to the RcsShareUI singleton, which sets up or
 * hides the card for the given call.
 */
package com.android.incallui.secrcs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.android.incallui.Call;
import com.android.incallui.InCallUIFeature;

public class RcsInvitation extends FrameLayout {

    /**
     * The (Context, AttributeSet) signature is the one layout inflation calls, so the view can be
     * declared in XML.
     */
    public RcsInvitation(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        Log.d(LOG_TAG, "RcsInvitation()...");
        Log.d(LOG_TAG, "- this = " + this);
        Log.d(LOG_TAG, "- context " + context + ", attrs " + attributeset);

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            return;
        } else {
            return;
        }
    }

    public void discardInvitation() {
        Log.d(LOG_TAG, "discardInvitation()...");
        RcsShareUI.getInstance().hideRcsCallCard(this);
    }

    public void setOrientation(int i) {

    }

    /**
     * Call this again whenever the call changes, because RcsShareUI builds the card from the call
     * passed in.
     */
    public void updateState(Context context, Call call) {
        Log.d(LOG_TAG, "updateState()...");
        RcsShareUI.getInstance().setupRcsCallCard(context, this, call);
    }

    private static final String LOG_TAG = RcsInvitation.class.getSimpleName();

}
