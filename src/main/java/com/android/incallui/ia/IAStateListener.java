/*
 * Answers voice-assistant commands about the call shown on screen. BixbyApi delivers a state id to
 * onStateReceived, which picks the call to display and turns the request down when there is none
 * or when InCallUISystemDB.isTPhoneMode() is true. Otherwise it switches on the id and acts
 * through InCallPresenter, TelecomAdapter or the answer UI, often asks for spoken feedback with
 * requestNlg, then reports a result with sendResponse, inline or from a private helper that sends
 * it itself. The UI helpers look first at the activity's AnswerImageFragment and use the popup
 * service's container only when there is no activity.
 */
package com.android.incallui.ia;

import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.fragment.AnswerImageFragment;
import com.android.incallui.service.SecCallPopupContainer;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.config.VideoCallFeature;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.NlgRequestInfo;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

/**
 * Handles commands delivered by stateId. Every handled id ends with exactly one STATE_SUCCESS or
 * failure value passed to BixbyApi.sendResponse(...), sometimes from a helper method. Unmatched ids send
 * nothing.
 */
public class IAStateListener
        implements BixbyApi.InterimStateListener,
        BixbyApi.StartStateListener {

    /**
     * Log tag shared by every message in this class, each of which is also prefixed with
     * "Bixby_InCall" so the assistant traffic can be filtered.
     */
    private static final String TAG = "IAStateListener";
    /**
     * Single shared listener, created lazily by getInstance and never cleared here.
     */
    private static IAStateListener sInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * the listener registered with BixbyApi and any other caller share one object.
     */
    public static IAStateListener getInstance() {
        if (sInstance == null) {
            sInstance = new IAStateListener();
        }
        return sInstance;
    }

    /**
     * Entry point for each command. Every branch that sends a result sends it after its side
     * effects, so the assistant hears back only once the call or UI has been changed.
     */
    @Override
    public void onStateReceived(State state) {
        // The id is compared as an exact, case-sensitive string in the switch below, so ids must
        // match the case labels character for character.
        String stateId = state.getStateId();
        // Passing null and false picks the call the in-call screen would display. This call drives
        // both the early failure checks and every branch below.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Log.i(TAG, "Bixby_InCall - onStateReceived, stateId : " + stateId
                + " , " + IAConstant.toString(stateId));

        // With no call to display, every command fails the same way, including ids the switch
        // below would ignore, and the feedback says the incoming call is not valid.
        if (call == null) {
            // This is a case where there is no incoming call
            Log.d(TAG, "Bixby_InCall - There is no incoming call now");
            BixbyApi.getInstance().requestNlg(new NlgRequestInfo("IncomingCall")
                    .addScreenParam("IncomingCall", "Valid", "no"));
            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
        } else {
            // Read once here and tested with TextUtils.isEmpty, which treats both null and "" as
            // having no number, so hidden or unknown numbers take the "Exist, no" branches below.
            String callNumber = call.getNumber();
            // When this check is true, every id fails before the switch, after feedback that marks
            // a third-party call app as in use.
            if (InCallUISystemDB.isTPhoneMode()) {
                // Another call application handles the calls
                Log.d(TAG, "Bixby_InCall - This is not a samsung call application");
                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("IncomingCall")
                            .addScreenParam("3rdPartyCallApp", "Valid", "yes"));
                BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
            } else {
                // Cases that only send success, such as IncomingCall, RejectCallWithMessage and
                // OutgoingCall, act as acknowledgements. The rest change the call or the UI before
                // replying.
                switch (stateId) {
                    case "IncomingCall":
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Answers through acceptCall, so a video call is answered with two-way video
                    // and a voice call through TelecomAdapter; success is sent without checking
                    // the outcome.
                    case "CallAccept":
                        acceptCall(call);
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Same as CallAccept, but a video call is answered as audio only.
                    case "VoiceCallAccept":
                        // Only the video case differs from acceptCall: the profile passed is audio
                        // only, and the same feature check picks between onAnswer and
                        // onAnswerWithWaitingCheck.
                        if (call.isVideoCall()) {
                            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                                InCallPresenter.getInstance().getAnswerPresenter().onAnswer(
                                        VideoProfile.STATE_AUDIO_ONLY);
                            } else {
                                InCallPresenter.getInstance().getAnswerPresenter()
                                        .onAnswerWithWaitingCheck(VideoProfile.STATE_AUDIO_ONLY);
                            }
                        } else {
                            acceptCall(call);
                        }
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // The speaker route is requested after the answer call, so the route change
                    // applies to the call that has just been answered.
                    case "CallAcceptSpeakerOn":
                        acceptCall(call);
                        TelecomAdapter.getInstance().setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Declines through InCallPresenter with the application context, then asks for
                    // the "CallReject" feedback before sending success.
                    case "CallReject":
                        InCallPresenter.getInstance().declineIncomingCall(InCallApp.getInstance());
                        BixbyApi.getInstance().requestNlg(new NlgRequestInfo("CallReject"));
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    case "RejectCallWithMessage":
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // An empty number only adds feedback that no number exists. The
                    // reject-with-message step and the success reply still run in both cases.
                    case "CrossMessagesConversationViewShare":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - IncomingCall, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "IncomingCall").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "no"));
                        }
                        // Opens no UI of its own. It forwards a null message to the fragment or
                        // popup container that handles rejecting with a message.
                        rejectCallWithMsg();
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    case "OutgoingCall":
                        Log.d(TAG, "Bixby_InCall - OutgoingCall, call : " + call);
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Turns the speaker on but never off; the current route is read first so that
                    // a request when the speaker is already in use can be told apart.
                    case "SpeakerControl":
                        final int audioState =
                                AudioModeProvider.getInstance().getAudioMode();
                        Log.d(TAG, "Bixby_InCall - current Audio stat : " + audioState
                                + ", call : " + call);

                        // Example: if the route is already ROUTE_SPEAKER, failure is sent with no
                        // feedback request. Any other route, such as earpiece, is switched to
                        // speaker and success is sent.
                        if (audioState == CallAudioState.ROUTE_SPEAKER) {
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                        } else {
                            TelecomAdapter.getInstance().
                                    setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "SpeakerControl"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        }
                        break;

                    // Without a number, nothing is changed and only the "IncomingCallNumber,
                    // Exist, no" feedback is requested. Success is still sent below in every path
                    // of this case.
                    case "ReminderOn":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - ReminderOn, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "ReminderOn").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "no"));
                        } else {
                            // Passing true asks whether the reminder switch is already on. That
                            // check also opens the message drawer when the answer is yes.
                            if (isAlreadySetReminder(true)) {
                                Log.d(TAG, "Bixby_InCall - requestNlg - ReminderOn, "
                                        + "ReminderOn, AlreadySet, yes");
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("ReminderOn").
                                        addScreenParam("ReminderOn",
                                        "AlreadySet",
                                        "yes"));
                            } else {
                                // Turns the reminder on only when it is not already on, so the
                                // "AlreadySet" feedback reports the state before this command.
                                setReminder(true);
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("ReminderOn").
                                        addScreenParam("ReminderOn",
                                        "AlreadySet",
                                        "no"));
                            }
                        }
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Mirrors ReminderOn with false: the switch is compared against off and, if it
                    // is not already off, turned off.
                    case "ReminderOff":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - ReminderOff, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "ReminderOff").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "no"));
                        } else {
                            // Passing false makes the check true when the switch is already
                            // unchecked.
                            if (isAlreadySetReminder(false)) {
                                Log.d(TAG, "Bixby_InCall - requestNlg - ReminderOff, "
                                        + "ReminderOff, AlreadySet, yes");
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("ReminderOff").
                                        addScreenParam("ReminderOff",
                                        "AlreadySet",
                                        "yes"));
                            } else {
                                setReminder(false);
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("ReminderOff").
                                        addScreenParam("ReminderOff",
                                        "AlreadySet",
                                        "no"));
                            }
                        }
                        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        break;

                    // Only the empty-number branch sends its reply here. The other branch relies
                    // on showSendMessage to send success after it opens the message UI.
                    case "ShowReminder":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - ShowReminder, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "ShowReminder").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "no"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        } else {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "ShowReminder").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "yes"));
                            // Sends the STATE_SUCCESS reply for this branch, so no sendResponse
                            // follows it in this case.
                            showSendMessage();
                        }
                        break;

                    // Succeeds only when the spam feature is on. When it is off, feedback reports
                    // "SmartCall, Value, Off" and failure is sent; nothing else is done in either
                    // branch.
                    case "SmartCallSpam":
                        if (!SmartCallUtil.isSpamEnable()) {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallSpam").
                                    addScreenParam("SmartCall",
                                    "Value",
                                    "Off"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                        } else {
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        }
                        break;

                    // Same check and reply as SmartCallSpam, but the feedback is tagged
                    // "SmartCallReport".
                    case "SmartCallReport":
                        if (!SmartCallUtil.isSpamEnable()) {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallReport").
                                    addScreenParam("SmartCall",
                                    "Value",
                                    "Off"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                        } else {
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        }
                        break;

                    // Blocking is allowed only for a number that is not a saved contact and whose
                    // spam state is at least 2. In the success path the reply comes from
                    // spamBlockClicked.
                    case "BlockSmartCall":
                        ContactInfoCache.ContactCacheEntry entry = null;
                        if (call != null) {
                            entry = ContactInfoCache.getInstance(InCallApp.getInstance()).
                                    getInfo(call.getId());
                        }

                        // A missing cache entry counts as an unsaved number, so a call whose
                        // contact lookup has not filled the cache moves on to the spam-state
                        // check.
                        if (entry != null && entry.contactExists) {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallSpam").
                                    addScreenParam("UnsavedNumber",
                                    "Value",
                                    "no"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                        } else {
                            // Example: a spam state of 1 sends failure with "MoreSpamScore2,
                            // Value, no", while a state of 2 or more goes to spamBlockClicked.
                            if (
                                SmartCallUtil.getSmartCallState(call) < 2) {
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallSpam").
                                        addScreenParam("MoreSpamScore2",
                                        "Value",
                                        "no"));
                                BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                            } else {
                                // Sends its own reply, success or failure, so this branch has no
                                // sendResponse here.
                                spamBlockClicked();
                            }
                        }
                        break;

                    // Same contact and spam-state checks as BlockSmartCall, but it reports through
                    // spamReportClicked and tags the feedback "SmartCallReport".
                    case "ReportSmartCall":
                        ContactInfoCache.ContactCacheEntry reportEntry = null;
                        if (call != null) {
                            reportEntry = ContactInfoCache.getInstance(
                                    InCallApp.getInstance()).getInfo(call.getId());
                        }

                        if (reportEntry != null && reportEntry.contactExists) {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallReport").
                                    addScreenParam("UnsavedNumber",
                                    "Value",
                                    "no"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                        } else {
                            if (
                                SmartCallUtil.getSmartCallState(call) < 2) {
                                BixbyApi.getInstance().requestNlg(new NlgRequestInfo("SmartCallReport").
                                        addScreenParam("MoreSpamScore2",
                                        "Value",
                                        "no"));
                                BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_FAILURE);
                            } else {
                                // Sends its own reply. The outcome depends on whether the
                                // activity's message list can be reached.
                                spamReportClicked();
                            }
                        }
                        break;

                    // Same shape as ShowReminder but tagged "IncomingCall". With a number, the
                    // drawer or popup is opened and showSendMessage sends success.
                    case "ShowAGIF":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - ShowAGIF, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "IncomingCall").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "no"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        } else {
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "IncomingCall").addScreenParam(
                                            "IncomingCallNumber",
                                    "Exist",
                                            "yes"));
                            showSendMessage();
                        }
                        break;

                    // The id string is matched exactly as written. With a number present, the
                    // reply comes from rejectCallWithRecentAgif, which always sends success.
                    case "DeclinceCallWithRecentAGIF":
                        if (TextUtils.isEmpty(callNumber)) {
                            Log.d(TAG, "Bixby_InCall - requestNlg - DeclinceCallWithRecentAGIF, "
                                    + "IncomingCallNumber, Exist, no");
                            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                                    "IncomingCall").addScreenParam(
                                            "IncomingCallNumber",
                                            "Exist",
                                            "no"));
                            BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
                        } else {
                            rejectCallWithRecentAgif();
                        }
                        break;

                    // Ids not listed here send no reply at all, unlike the two early failure
                    // checks, which reply to every id.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when a reminder switch can be found and its checked state already equals
     * settingReminder. In that case it also brings the message UI into view. If the activity
     * exists but its answer fragment is not an AnswerImageFragment, the popup is not checked and
     * false is returned.
     */
    private boolean isAlreadySetReminder(boolean settingReminder) {
        boolean alreadySet = false;

        Log.d(TAG, "Bixby_InCall - isAlreadySetReminder " + settingReminder);

        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        SecCallPopupService popup = InCallPresenter.getInstance().getCallPopupService();

        // The popup container is only used when there is no activity at all, so the two UIs are
        // never both checked.
        if (activity != null) {
            if (activity.getAnswerFragment() != null &&
                    (activity.getAnswerFragment() instanceof AnswerImageFragment)) {
                AnswerImageFragment imageFragment
                        = (AnswerImageFragment) activity.getAnswerFragment();

                // Each link is null-checked, so a fragment whose message content or switch is not
                // built yet counts as not already set.
                if (imageFragment.mRejectCallWithMsgContent != null &&
                        imageFragment.mRejectCallWithMsgContent.getReminderSwitch() != null &&
                        imageFragment.mRejectCallWithMsgContent.getReminderSwitch().
                            isChecked() == settingReminder) {
                    alreadySet = true;

                    // The drawer is opened only when it is closed, because toggle would close an
                    // open drawer.
                    if (imageFragment.mRejectCallWithMsgDrawer != null &&
                            !imageFragment.mRejectCallWithMsgDrawer.isOpened()) {
                        Log.d(TAG, "Bixby_InCall - isAlreadySetReminder "
                                + "drawer is closed - open it");
                        imageFragment.mRejectCallWithMsgDrawer.toggle();
                    }
                }
            }
        } else if (popup != null) {
            // In the popup path, showing the message content plays the role of opening the drawer.
            SecCallPopupContainer container = popup.getPopupContainer();

            if (container != null &&
                    container.mRejectMsgContent != null &&
                    container.mRejectMsgContent.getReminderSwitch() != null &&
                    container.mRejectMsgContent.getReminderSwitch().
                        isChecked() == settingReminder) {
                alreadySet = true;
                container.showRejectMsgContent(true);
            }
        }

        return alreadySet;
    }

    /**
     * Rejects with a null message through whichever UI exists. If the activity's fragment is not
     * an AnswerImageFragment, or neither UI exists, nothing is done and the caller still sends
     * success.
     */
    private void rejectCallWithMsg() {
        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        SecCallPopupService popup = InCallPresenter.getInstance().getCallPopupService();

        // Same activity-first order as the other helpers; the popup service is only reached when
        // getActivity returns null.
        if (activity != null) {
            if (activity.getAnswerFragment() != null &&
                    activity.getAnswerFragment() instanceof AnswerImageFragment) {
                AnswerImageFragment imageFragment =
                        (AnswerImageFragment) activity.getAnswerFragment();
                imageFragment.rejectCallWithMessage(null);
            }
        } else if (popup != null) {
            SecCallPopupContainer container = popup.getPopupContainer();
            if (container != null) {
                container.rejectCallWithMessage(null);
            }
        }
    }

    /**
     * Stores the reminder choice in the system DB before touching any UI, so the setting is saved
     * even when no fragment or popup is found.
     */
    private void setReminder(boolean set) {
        Log.d(TAG, "Bixby_InCall - setReminder to " + set);
        // This write happens whatever the UI state is; the UI updates below only mirror it in the
        // visible switch.
        InCallUISystemDB.setAddReminder(set);

        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        SecCallPopupService popup = InCallPresenter.getInstance().getCallPopupService();

        // The drawer is opened before the switch is changed, so the change happens on a visible
        // switch.
        if (activity != null) {
            if (activity.getAnswerFragment() != null
                    && (activity.getAnswerFragment() instanceof AnswerImageFragment)) {
                AnswerImageFragment imageFragment =
                        (AnswerImageFragment) activity.getAnswerFragment();
                if (imageFragment.mRejectCallWithMsgDrawer != null &&
                        !imageFragment.mRejectCallWithMsgDrawer.isOpened()) {
                    Log.d(TAG, "Bixby_InCall - setReminder drawer is closed - open it");
                    imageFragment.mRejectCallWithMsgDrawer.toggle();
                }
                if (imageFragment.mRejectCallWithMsgContent != null
                        && imageFragment.mRejectCallWithMsgContent.getReminderSwitch() != null) {
                    imageFragment.mRejectCallWithMsgContent.getReminderSwitch().setChecked(set);
                }
            }
        } else if (popup != null) {
            // Shows the message content, then sets the checked state through the container rather
            // than through the switch object itself.
            SecCallPopupContainer container = popup.getPopupContainer();
            if (container != null) {
                container.showRejectMsgContent(true);
                container.setReminderChecked(set);
            }
        }
    }

    /**
     * Brings the reject-with-message UI into view without changing any setting. Used by
     * ShowReminder and ShowAGIF when the call has a number.
     */
    private void showSendMessage() {
        Log.d(TAG, "Bixby_InCall - showSendMessage : Reminder or Agif");
        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        SecCallPopupService popup = InCallPresenter.getInstance().getCallPopupService();

        if (activity != null) {
            if (activity.getAnswerFragment() != null
                    && (activity.getAnswerFragment() instanceof AnswerImageFragment)) {
                AnswerImageFragment imageFragment =
                        (AnswerImageFragment) activity.getAnswerFragment();
                if (imageFragment.mRejectCallWithMsgDrawer != null
                        && !imageFragment.mRejectCallWithMsgDrawer.isOpened()) {
                    imageFragment.mRejectCallWithMsgDrawer.toggle();
                }
            }
        } else if (popup != null) {
            SecCallPopupContainer container = popup.getPopupContainer();
            if (container != null) {
                container.showRejectMsgContent(true);
            }
        }
        // Sent in every path, even when neither UI could be opened, so callers must not send a
        // second response.
        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
    }

    /**
     * Simulates a tap on the first entry (position 0) of the reject message list, opening the
     * drawer first if needed. It then sends exactly one response.
     */
    private void spamBlockClicked() {
        Log.d(TAG, "Bixby_InCall - spamBlockClicked");
        // Starts as FAILURE and is replaced only after the tap is simulated, so exactly one
        // value is sent at the end. Only the activity's AnswerImageFragment is handled; with just
        // the popup, the result stays at the starting value.
        BixbyApi.ResponseResults state = BixbyApi.ResponseResults.FAILURE;

        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        if (activity != null &&
                activity.getAnswerFragment() != null &&
                activity.getAnswerFragment() instanceof AnswerImageFragment) {
            AnswerImageFragment imageFragment =
                    (AnswerImageFragment) activity.getAnswerFragment();

            // Opened before the simulated tap so the list the tap goes to is the one on screen.
            if (imageFragment.mRejectCallWithMsgDrawer != null &&
                    !imageFragment.mRejectCallWithMsgDrawer.isOpened()) {
                Log.d(TAG, "Bixby_InCall - spamBlockClicked drawer is closed - open it");
                imageFragment.mRejectCallWithMsgDrawer.toggle();
            }

            // The tap is made only if the list and its click listener exist; otherwise no feedback
            // is requested and the starting value is sent.
            if (imageFragment.mRejectCallWithMsgContent != null &&
                    imageFragment.mRejectCallWithMsgContent.getRejectMsgList() != null &&
                    imageFragment.mRejectCallWithMsgContent.getRejectMsgList().
                        getOnItemClickListener() != null) {
                // The listener is called directly with a null parent, the list as the view,
                // position 0 and id 0, the same arguments a real tap on the first row would pass
                // apart from the parent.
                imageFragment.mRejectCallWithMsgContent.getRejectMsgList().
                    getOnItemClickListener().onItemClick(null,
                        imageFragment.mRejectCallWithMsgContent.getRejectMsgList(), 0, 0);

                BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                        "SmartCallSpam").addScreenParam(
                                "MoreSpamScore2",
                        "Value",
                                "yes"));
                state = BixbyApi.ResponseResults.STATE_SUCCESS;
            }
        }

        BixbyApi.getInstance().sendResponse(state);
    }

    /**
     * Same flow as spamBlockClicked but taps position 1, the second entry of the reject message
     * list, and tags the feedback "SmartCallReport".
     */
    private void spamReportClicked() {
        Log.d(TAG, "Bixby_InCall - spamReportClicked");
        // Starts at FAILURE and becomes STATE_SUCCESS only after the tap is simulated. The
        // popup-only case keeps the starting value.
        BixbyApi.ResponseResults state = BixbyApi.ResponseResults.FAILURE;

        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        if (activity != null &&
                activity.getAnswerFragment() != null &&
                activity.getAnswerFragment() instanceof AnswerImageFragment) {
            AnswerImageFragment imageFragment =
                    (AnswerImageFragment) activity.getAnswerFragment();

            if (imageFragment.mRejectCallWithMsgDrawer != null &&
                    !imageFragment.mRejectCallWithMsgDrawer.isOpened()) {
                Log.d(TAG, "Bixby_InCall - spamReportClicked drawer is closed - open it");
                imageFragment.mRejectCallWithMsgDrawer.toggle();
            }

            if (imageFragment.mRejectCallWithMsgContent != null &&
                    imageFragment.mRejectCallWithMsgContent.getRejectMsgList() != null &&
                    imageFragment.mRejectCallWithMsgContent.
                        getRejectMsgList().getOnItemClickListener() != null) {
                // Arguments are null parent, the list as view, position 1 and id 0.
                imageFragment.mRejectCallWithMsgContent.
                    getRejectMsgList().getOnItemClickListener().
                    onItemClick(null, imageFragment.mRejectCallWithMsgContent.
                            getRejectMsgList(), 1, 0);

                BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                        "SmartCallReport").addScreenParam(
                                "MoreSpamScore2",
                        "Value",
                                "yes"));
                state = BixbyApi.ResponseResults.STATE_SUCCESS;
            }
        }

        BixbyApi.getInstance().sendResponse(state);
    }

    /**
     * Declines the call with the most recently used animated sticker from the "reject" list, if
     * any exist. It sends success whether or not one was found, and the feedback tells which case
     * happened.
     */
    private void rejectCallWithRecentAgif() {
        int agifContentSize = RecentStickerManager.getInstance().getAgifStickerRecentInfoSize(
                "reject");

        Log.d(TAG, "Bixby_InCall - rejectCallWithRecentAgif : agifRecentContentSize - "
                + agifContentSize);

        // Guards get(0) below; with a size of 0 no sticker is used and only the "Exist, no"
        // feedback is requested.
        if (agifContentSize > 0) {
            // Entry 0 of the recent list is the one sent, so the same list key "reject" is used
            // for both the size check and the fetch.
            AgifContentInfo selectingContent =
                    RecentStickerManager.getInstance().getAgifStickerRecentInfo(
                            "reject").get(0);

            AgifManager.getInstance().rejectWithAgif(selectingContent);

            Call incomingCall = CallList.getInstance().getIncomingCall();
            VoiceCallAppLogging.agifScreen_selectAgif(selectingContent.getAgifName(), incomingCall);

            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                    "IncomingCall").addScreenParam(
                            "DeclinceCallWithRecentAGIF",
                            "Exist",
                            "yes"));
        } else {
            BixbyApi.getInstance().requestNlg(new NlgRequestInfo(
                    "IncomingCall").addScreenParam(
                            "DeclinceCallWithRecentAGIF",
                            "Exist",
                            "no"));
        }

        // Success is sent even when no recent sticker existed; the "Exist" feedback carries that
        // outcome instead.
        BixbyApi.getInstance().sendResponse(BixbyApi.ResponseResults.STATE_SUCCESS);
    }

    /**
     * Answers the given call, choosing the path by call type. The call must not be null;
     * onStateReceived only calls this after its null check.
     */
    private void acceptCall(Call call) {
        Log.d(TAG, "Bixby_InCall - acceptCall : call - " + call);
        // A video call is answered with two-way video. The feature check picks between a plain
        // answer and one that first checks for a waiting call.
        if (call.isVideoCall()) {
            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                InCallPresenter.getInstance().getAnswerPresenter().onAnswer(
                        VideoProfile.STATE_BIDIRECTIONAL);
            } else {
                InCallPresenter.getInstance().getAnswerPresenter().onAnswerWithWaitingCheck(
                        VideoProfile.STATE_BIDIRECTIONAL);
            }
        } else {
            // A voice call is answered through TelecomAdapter first, then the answer presenter's
            // waiting-call handling runs.
            TelecomAdapter.getInstance().answerCall(call);
            InCallPresenter.getInstance().getAnswerPresenter().onAnswerWithWaitingCheck();
        }
    }

    /**
     * Rule cancellation needs no cleanup because this listener keeps no per-command state.
     */
    @Override
    public void onRuleCanceled(String rule) {

    }

    /**
     * Accepts every parameter-filling request without looking at it.
     */
    @Override
    public boolean onParamFillingReceived(ParamFilling paramFilling) {
        return true;
    }

    /**
     * Reports "IncomingCall" only when the displayed call is ringing. Any other case, including an
     * active or dialing call or no call at all, reports "NoCall".
     */
    @Override
    public ScreenStateInfo onScreenStatesRequested() {
        String strState = "NoCall";
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // Example: during an active call the displayed call exists but its state is not INCOMING,
        // so the screen state stays "NoCall".
        if (call != null && call.getState() == Call.State.INCOMING) {
            strState = "IncomingCall";
        }

        Log.i(TAG, "Bixby_InCall - onScreenStatesRequested - currentState : " + strState);
        return new ScreenStateInfo(strState);
    }
}
