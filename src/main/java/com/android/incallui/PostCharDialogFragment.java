/*
 * Asks the user whether to go on sending the dial string characters that follow a wait, or shows
 * which characters follow a pause. The call id, the remaining characters and the dialog type come
 * in through the constructor and are saved to the instance state, so a fragment recreated through
 * the empty constructor can rebuild the same dialog. Accepting a wait tells TelecomAdapter to
 * continue; declining or dismissing it goes through onCancel, which tells it to stop.
 */
package com.android.incallui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Pop up an alert dialog with OK and Cancel buttons to allow user to Accept or Reject the WAIT
 * inserted as part of the Dial string. A pause shows the tones being sent, with no buttons.
 */
public class PostCharDialogFragment extends DialogFragment {
    /**
     * Keys for the three fields in the saved instance state, written by onSaveInstanceState and
     * read back in onCreateDialog.
     */
    private static final String STATE_CALL_ID = "CALL_ID";
    private static final String STATE_POST_CHARS = "POST_CHARS";
    private static final String STATE_TYPE = "TYPE";

    private String mCallId;
    private String mPostDialStr;
    private String mType;

    public PostCharDialogFragment() {
    }

    public PostCharDialogFragment(String callId, String postDialStr, String type) {
        mCallId = callId;
        mPostDialStr = postDialStr;
        mType = type;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Saved values are read only when no characters were set by the constructor, i.e. after
        // the fragment was recreated.
        if (mPostDialStr == null && savedInstanceState != null) {
            mCallId = savedInstanceState.getString(STATE_CALL_ID);
            mPostDialStr = savedInstanceState.getString(STATE_POST_CHARS);
            mType = savedInstanceState.getString(STATE_TYPE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A pause dialog carries only the message; with no buttons it is closed only by dismissal,
        // and onCancel then sends nothing.
        if ("postCharPause".equals(mType)) {
            builder.setMessage(getString(R.string.pause_prompt_str) + "\n" + mPostDialStr);
            return builder.create();
        }
        builder.setMessage(getString(R.string.wait_prompt_str) + "\n" + mPostDialStr);
        builder.setPositiveButton(R.string.pause_prompt_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                TelecomAdapter.getInstance().postDialContinue(mCallId, true);
            }
        });
        builder.setNegativeButton(R.string.pause_prompt_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling rather than dismissing routes the refusal through onCancel, the same
                // path as a back press.
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a wait dialog answers the post dial request, with false, so a cancelled wait stops
        // the remaining characters.
        if (!"postCharPause".equals(mType)) {
            TelecomAdapter.getInstance().postDialContinue(mCallId, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CALL_ID, mCallId);
        outState.putString(STATE_POST_CHARS, mPostDialStr);
        outState.putString(STATE_TYPE, mType);
    }
}
