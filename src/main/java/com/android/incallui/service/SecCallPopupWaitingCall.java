/*
 * Builds and shows a choice dialog for when another call arrives while a call is active, and
 * answers or ends calls based on the item picked. controlWaitingCall reads CallList to pick a
 * path. With an active and a background call, it offers items naming the foreground call, the
 * background call and all calls. With only an active call, it offers hold, an optional merge, and
 * end. With neither, it answers the displayed incoming call directly. The popup service is hidden
 * before a dialog opens, and the dialog's dismiss listener brings it back. mWaitingCallDialog
 * holds at most one dialog, cleared by dismissWaitingCallPopup.
 */
package com.android.incallui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SystemServiceUtils;

public class SecCallPopupWaitingCall {
    private static final String LOG_TAG = SecCallPopupWaitingCall.class.getSimpleName();
    private SecCallPopupService mSecCallPopupService;
    private Context mContext;
    /**
     * Conference child count at or above which the merge item is left out; a single non-conference
     * active call counts as 0, so merge stays possible.
     */
    private final int GSM_CONFERENCE_CALL_MAX_SIZE = 5;
    /**
     * Non-null from create() until dismissWaitingCallPopup runs; while set,
     * showWaitingCallDialog(builder) ignores new requests, so dialogs are never stacked.
     */
    private AlertDialog mWaitingCallDialog = null;

    public SecCallPopupWaitingCall(SecCallPopupService service) {
        mSecCallPopupService = service;
        mContext = mSecCallPopupService.getContext();

    }

    /**
     * Reports false when no dialog is held, otherwise the held dialog's own showing state.
     */
    private boolean isWaitingCallPopupShowing() {
        if (mWaitingCallDialog != null) {
            return mWaitingCallDialog.isShowing();
        }
        return false;
    }

    /**
     * Creates and shows the dialog from a prepared builder only when none is held; otherwise the
     * builder is dropped and nothing is shown.
     */
    private void showWaitingCallDialog(AlertDialog.Builder waitingCallDialogBuilder) {
        if (mWaitingCallDialog == null) {
            // Runs after every dismissal, whether from an item click, a cancel or
            // dismissWaitingCallPopup, and decides whether the hidden popup should come back.
            waitingCallDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    Call incomingCall =  null;

                    Log.i(LOG_TAG, "showWaitingCallDialog - onDismiss", true);

                    // The call list is read again at dismiss time because the chosen item may
                    // already have answered or ended the call that was being shown.
                    incomingCall = InCallUtils.getCallToDisplay(
                            CallList.getInstance(), null, true);
                    if (incomingCall != null) {
                        // The popup returns only when no full in-call screen is visible or
                        // focused, the popup is not already showing and the keyguard is unlocked.
                        if (!InCallPresenter.getInstance().isShowingInCallUi() &&
                            !InCallPresenter.getInstance().hasInCallUiFocus()) {
                            if (!(mSecCallPopupService.mIsPopupShowing)
                                    && !SystemServiceUtils.isKeyguardLocked(mContext)) {
                                mSecCallPopupService.recreateNotification();
                                mSecCallPopupService.animateForShow();
                            }
                        }
                    }
                }
            });
            mWaitingCallDialog = waitingCallDialogBuilder.create();
            // The window type is set before show() so the window is added with that type.
            mWaitingCallDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            mWaitingCallDialog.show();
        }
    }

    /**
     * Labels the single active call, then shows either the three-item dialog with merge or the
     * two-item dialog without it. Does nothing when there is no active call.
     */
    public void DisplayWaitingCallDialogWhenDoNotHaveHoldingCall() {
        Log.d(this, "DisplayWaitingCallDialogWhenDoNotHaveHoldingCall");
        String secondItem = null;
        Call activeOrLiveCall = CallList.getInstance().getActiveCall();
        Call incomingOrWaitingCall = CallList.getInstance().getFirstCall();

        int size = 0;
        String numberOfCall = "";
        // Computed only for the log line below; it does not affect which dialog is shown.
        boolean isVideoCallActiveOrRinging = CallTypeUtils.isPSVideoCall(activeOrLiveCall)
        || CallTypeUtils.isPSVideoCall(incomingOrWaitingCall);
        Log.d(this, "isVideoCallActiveOrRinging : " + isVideoCallActiveOrRinging);

        if (activeOrLiveCall != null) {
            // A conference is labeled with the active_calls text and its child count; for example,
            // 3 children give that text followed by "(3)".
            if (activeOrLiveCall.isConferenceCall()) {
                size = activeOrLiveCall.getChildCallIds().size();
                numberOfCall = String.format("%d", size);
                numberOfCall = "(" + numberOfCall + ")";
                secondItem =
                    mContext.getResources().getString(R.string.active_calls) + numberOfCall;
            } else {
                secondItem = getCallerName(activeOrLiveCall);
            }

            // A null name is replaced with a space because String.replace throws on a null
            // replacement.
            if (secondItem  == null) {
                secondItem = " ";
            }

            boolean showMergeOption = false;

            // The merge item depends on carrier feature flags. Under att_volte_ui, merge is off
            // only while a one-way video call exists. Under the second group of flags, merge is on
            // unless jansky_info_for_tmo makes it depend on checkIsShowMergeforJansky. All other
            // builds get no merge.
            if (InCallUIFeature.hasFeature("att_volte_ui")) {
                if (CallTypeUtils.hasOneWayVideoCall()) {
                    showMergeOption = false;
                    Log.d(this, "not support mrge option with one way vt(ATT)");
                } else {
                    showMergeOption = true;
                }
            } else if (InCallUIFeature.hasFeature("tmo_volte_ui") || InCallUIFeature.hasFeature("mpcs_volte_ui") || InCallUIFeature.hasFeature("canada_bmc_volte_ui") || InCallUIFeature.hasFeature("common_volte_in")) {
                if(InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
                    boolean isJanskyInfoForTmo = InCallUtils.checkIsShowMergeforJansky( activeOrLiveCall, incomingOrWaitingCall);
                    showMergeOption = (isJanskyInfoForTmo) ? true : false;
                } else {
                    showMergeOption = true;
                }
            } else {
                showMergeOption = false;
            }

            Log.d(this, "show Merge Option : " + showMergeOption);

            // Example: a conference of 4 children gives 4 < 5, so merge is offered; 5 children
            // fall back to the two-item dialog.
            if (showMergeOption && size < GSM_CONFERENCE_CALL_MAX_SIZE) {
                // Each resource string carries a %s that is filled by plain text replacement, not
                // String.format, so a label containing format characters is inserted as is.
                String menuItems[] = {
                        mContext.getResources().getString(R.string.waiting_call_dialog_Holding)
                                .replace("%s", secondItem),
                        mContext.getResources().getString(R.string.waiting_call_dialog_Merging)
                                .replace("%s", secondItem),
                        mContext.getResources().getString(R.string.waiting_call_dialog_Ending)
                                .replace("%s", secondItem)};
                showWaitingCallDialogGSM(mContext
                        .getString(R.string.waiting_call_dialog_message), menuItems[0],
                        menuItems[1], menuItems[2]);
            } else {
                String menuItems[] = {
                        mContext.getResources().getString(R.string.waiting_call_dialog_Holding)
                                .replace("%s", secondItem),
                        mContext.getResources().getString(R.string.waiting_call_dialog_Ending)
                                .replace("%s", secondItem)};
                showWaitingCallDialog(mContext
                        .getString(R.string.waiting_call_dialog_message), menuItems[0],
                        menuItems[1]);
            }
        }
    }

    /**
     * Used when both an active and a background call exist. Labels each call and shows a
     * three-item dialog whose last item ends all calls; does nothing if either call is missing.
     */
    public void DisplayWaitingCallDialogWhenHaveHoldingCall() {
        Log.d(this, "DisplayWaitingCallDialogWhenHaveHoldingCall");
        CallList calllist = CallList.getInstance();
        Call activeOrLiveCall = calllist.getActiveCall();
        Call incomingOrWaitingCall = calllist.getBackgroundCall();

        // Default prefix is the end string; it switches to the waiting_call_dialog_Ending template
        // only when neither call is a conference.
        int messageId = R.string.end;
        String foregroundCall = null, backgroundCall = null;
        int size = 0;

        if (activeOrLiveCall != null && incomingOrWaitingCall != null) {
            // Only one side is labeled as a conference: if the active call is one, the background
            // call gets a name even if it is also a conference.
            if (activeOrLiveCall.isConferenceCall()) {
                size = activeOrLiveCall.getChildCallIds().size();
                String numberOfCall = Integer.toString(size);
                foregroundCall =
                    mContext.getResources().getString(R.string.active_calls) + "(" + numberOfCall
                            + ")";
                backgroundCall = getCallerName(incomingOrWaitingCall);
            } else if (incomingOrWaitingCall.isConferenceCall()) {
                foregroundCall = getCallerName(activeOrLiveCall);
                size = incomingOrWaitingCall.getChildCallIds().size();
                String numberOfCall = Integer.toString(size);
                backgroundCall =
                    mContext.getResources().getString(R.string.held_calls) + "(" + numberOfCall
                            + ")";
            } else {
                foregroundCall = getCallerName(activeOrLiveCall);
                backgroundCall = getCallerName(incomingOrWaitingCall);
                messageId = R.string.waiting_call_dialog_Ending;
            }

            String[] items = new String[3];

            // Nulls become empty strings so replace() does not throw and concatenation does not
            // print "null".
            if (foregroundCall == null) {
                foregroundCall = "";
            }

            if (backgroundCall == null) {
                backgroundCall = "";
            }

            // Template path substitutes %s; otherwise the end string, a space and the label are
            // joined. For example, a held conference of 2 gives the end string, a space, then
            // held_calls text with "(2)".
            if (messageId == R.string.waiting_call_dialog_Ending) {
                items[0] = mContext.getString(messageId).replace("%s", foregroundCall);
                items[1] = mContext.getString(messageId).replace("%s", backgroundCall);
            } else {
                items[0] = mContext.getString(messageId) + " " + foregroundCall;
                items[1] = mContext.getString(messageId) + " " + backgroundCall;
            }

            items[2] = mContext.getResources().getString(R.string.end_all_calls);

            showWaitingCallDialog(mContext
                    .getString(R.string.waiting_call_dialog_message), items[0], items[1], items[2]);
        }
    }

    /**
     * Entry point when the user answers from the popup; the choice depends on how many lines are
     * in use, the cover state and a carrier flag.
     */
    public void controlWaitingCall() {

        Log.d(this, "controlWaitingCall");

        CallList calllist = CallList.getInstance();

        boolean hasActiveCall = calllist.getActiveCall() != null ? true : false;
        boolean hasBackgroundCall = calllist.getBackgroundCall() != null ? true : false;

        if (hasActiveCall && hasBackgroundCall) {
            Log.d(this, "internalAnswerCall: answering (both lines in use!)...");
            // With the cover closed no dialog can be used, so the helper is called directly with 0
            // instead of asking the user.
            if (AccessoryEventHandler.getInstance().isCoverClosed()) {
                SecCallPopupUtils.hangUpThenAnswer(0);
            } else {
                // The popup is hidden without stopping the service so the dialog's dismiss
                // listener can bring it back later.
                mSecCallPopupService.toggleRejectMsgContent();
                mSecCallPopupService.animateForHideNotStopSelf();
                DisplayWaitingCallDialogWhenHaveHoldingCall();
            }
        } else if (hasActiveCall) {
            // With the cover closed, or under vzw_volte_ui, the active-call case skips the dialog
            // and goes straight to onAnswer.
            if (AccessoryEventHandler.getInstance().isCoverClosed()
                    || InCallUIFeature.hasFeature("vzw_volte_ui")) {
                SecCallPopupUtils.onAnswer(mContext, 0);
            } else {
                mSecCallPopupService.toggleRejectMsgContent();
                mSecCallPopupService.animateForHideNotStopSelf();
                DisplayWaitingCallDialogWhenDoNotHaveHoldingCall();
            }

        } else {

            // With no active call there is nothing to choose between, so the displayed incoming
            // call is answered through TelecomAdapter with a second argument of 0.
            Call incomingCall =
                InCallUtils.getCallToDisplay(CallList.getInstance(),
                        null, true);

            if (incomingCall != null) {
                Log.i(LOG_TAG, "animateForAnswerCall.. ");
                TelecomAdapter.getInstance().answerCall(incomingCall.getId(), 0);
            }
        }
    }

    /**
     * Clears the field after dismissing so the next show request can create a new dialog; with
     * nothing held it does nothing.
     */
    public void dismissWaitingCallPopup() {
        if (mWaitingCallDialog != null) {
            mWaitingCallDialog.dismiss();
            mWaitingCallDialog = null;
        }
    }

    /**
     * Returns null for a null call. Numbers flagged by isSrvccConference get the conference name
     * string, a check skipped when mContext is null. Any other call is resolved by id through the
     * two-argument overload.
     */
    public String getCallerName(Call call) {
        String callerName = null;

        if (call == null) {
            Log.d(this, "getCallerName: call is empty", true);
        } else if (mContext != null
                && CallTypeUtils.isSrvccConference(call.getNumber())) {
            Log.d(this, "getCallerName: isSrvccConference", true);
            callerName = mContext.getResources().getString(R.string.secConferenceCallName);
        } else {
            callerName = getCallerName(call.getId(), call);
        }

        return callerName;
    }

    /**
     * Lookup order: contact cache entry first, then the call's own number, then a label based on
     * presentation. Returns null only when both the entry and the call are null.
     */
    public String getCallerName(String callId, Call call) {
        String callerName = null;
        ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(mContext).getInfo(callId);

        if (contactCacheEntry != null) {
            String namePrimary = contactCacheEntry.namePrimary;
            // The cached number is kept as the result when namePrimary is empty, and may itself be
            // null.
            callerName = contactCacheEntry.number;
            if (TextUtils.isEmpty(namePrimary)) {
                Log.d(this, "getCallerName : number = " + callerName);
            } else {
                // With the CNAP feature on, a non-empty message field takes priority over
                // namePrimary; an empty one falls back to namePrimary.
                if (InCallUIFeature.hasFeature("cnap_supplementary_service")) {
                    callerName = contactCacheEntry.message;
                    if (!TextUtils.isEmpty(callerName)) {
                        Log.d(this, "getCallerName : cnapName = " + callerName);
                        return callerName;
                    }
                }
                Log.d(this, "getCallerName : name = " + namePrimary);
                callerName = namePrimary;
            }
        } else if (call != null) {
            // Without a cache entry, the raw number is formatted for the device's country ISO.
            if (!TextUtils.isEmpty(call.getNumber())) {
                callerName = call.getNumber();
                callerName = PhoneNumberUtils.formatNumber(
                    callerName, SystemServiceUtils.getCountryIso(mContext));
            } else {
                // An empty number starts as the unknown label; restricted presentation shows the
                // private label and payphone the payphone string.
                callerName = mContext.getString(StringManager.getInstance()
                        .getStringId(mContext, "unknown"));
                if (call.getNumberPresentation() == TelecomManager.PRESENTATION_RESTRICTED) {
                    callerName = mContext.getString(StringManager.getInstance()
                            .getStringId(mContext, "private_num"));
                } else if (call.getNumberPresentation() == TelecomManager.PRESENTATION_PAYPHONE) {
                    callerName = mContext.getString(R.string.payphone);
                }
            }
        } else {
            Log.d(this, "getCallerName: call and contactCacheEntry is empty", true);
        }

        return callerName;
    }

    /**
     * Returns null when no dialog is currently held.
     */
    public AlertDialog getWaitingDialog() {
        return mWaitingCallDialog;
    }

    /**
     * Two-item dialog, hold then end. Under wating_calloption_invisible no dialog is shown: the
     * hold or end action runs at once, and if neither wating_calloption_hold nor
     * wating_calloption_end is set, nothing happens.
     */
    public void showWaitingCallDialog(String title, String firstMessage, String secondMessage) {

        if (InCallUIFeature.hasFeature("wating_calloption_invisible")) {
            Log.d(this, "showWaitingCallDialog : call answered without popup");
            if (InCallUIFeature.hasFeature("wating_calloption_hold")) {
                SecCallPopupUtils.onAnswer();
            } else if (InCallUIFeature.hasFeature("wating_calloption_end")) {
                SecCallPopupUtils.hangUpThenAnswer(0);
            }
        } else {
        AlertDialog.Builder waitingCallDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        waitingCallDialogBuilder.setItems(new String[] {
                firstMessage, secondMessage
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each click dismisses first, clearing the field, and then acts: position 0 calls
                // onAnswer with the context, and position 1 calls hangUpThenAnswer(0).
                dismissWaitingCallPopup();
                switch (which) {
                    case 0:
                        SecCallPopupUtils.onAnswer(mContext, 0);
                        break;
                    case 1:
                        SecCallPopupUtils.hangUpThenAnswer(0);
                        break;


                }
            }
        });
        waitingCallDialogBuilder.setTitle(title);

        // Back key or outside-touch cancel also clears the field so a later show is not blocked.
        waitingCallDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dismissWaitingCallPopup();
            }
        });

        showWaitingCallDialog(waitingCallDialogBuilder);
        }
    }

    /**
     * Three-item dialog for the two-call case: the item position is passed straight to
     * hangUpThenAnswer, so the item order must stay foreground, background, all.
     */
    public void showWaitingCallDialog(String title, String firstMessage, String secondMessage,
            String thirdMessage) {
        AlertDialog.Builder waitingCallDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        waitingCallDialogBuilder.setItems(new String[] {
                firstMessage, secondMessage, thirdMessage
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissWaitingCallPopup();
                switch (which) {
                    case 0:
                        SecCallPopupUtils.hangUpThenAnswer(0);
                        break;
                    case 1:
                        SecCallPopupUtils.hangUpThenAnswer(1);
                        break;
                    case 2:
                        SecCallPopupUtils.hangUpThenAnswer(2);
                        break;
                }
            }
        });
        waitingCallDialogBuilder.setTitle(title);
        waitingCallDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dismissWaitingCallPopup();
            }
        });

        showWaitingCallDialog(waitingCallDialogBuilder);
    }

    /**
     * Three-item dialog for the single-active-call case: position 0 calls onAnswer, 1
     * onAnswerWithMerge, and 2 hangUpThenAnswer(0), matching the hold, merge and end labels.
     */
    public void showWaitingCallDialogGSM(String title, String firstMessage, String secondMessage,
            String thirdMessage) {
        AlertDialog.Builder waitingCallDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        waitingCallDialogBuilder.setItems(new String[] {
                firstMessage, secondMessage, thirdMessage
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissWaitingCallPopup();
                switch (which) {
                    case 0:
                        SecCallPopupUtils.onAnswer();
                        break;
                    case 1:
                        SecCallPopupUtils.onAnswerWithMerge();
                        break;
                    case 2:
                        SecCallPopupUtils.hangUpThenAnswer(0);
                        break;
                }
            }
        });
        waitingCallDialogBuilder.setTitle(title);
        waitingCallDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dismissWaitingCallPopup();
            }
        });

        showWaitingCallDialog(waitingCallDialogBuilder);
    }

}
