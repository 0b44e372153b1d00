/*
 * Builds the remote view for the ongoing-call quick panel, filling in the name, icons, buttons,
 * timers and recording state from the given calls and from global call, audio and feature state.
 * The constructor wires the mute, speaker, resume, end and reject buttons to broadcasts aimed at
 * NotificationBroadcastReceiver. The public updateInCallQuickPanel derives state flags from the
 * foreground and second call and then runs the private update steps in a fixed order. Each step
 * only queues RemoteViews actions, so when the views are applied, a later step that touches the
 * same view wins. Subclasses can fill in the name and Jansky info through the two protected hooks.
 */
package com.android.incallui.widget.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.CallAudioState;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.NotificationBroadcastReceiver;
import com.android.incallui.R;
import com.android.incallui.VideoPauseController;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;

public class InCallQuickPanel extends RemoteViews {
    protected static final String LOG_TAG = "InCallQuickPanel";

    /**
     * Intent actions for the panel's buttons; getPendingIntent wraps each one in a broadcast
     * PendingIntent.
     */
    protected static final String ACTION_CALL_ANSWER = "com.android.incallui.ACTION_CALL_ANSWER";
    protected static final String ACTION_CALL_ANSWER_VIDEO = "com.android.incallui.ACTION_ANSWER_VIDEO_INCOMING_CALL";
    protected static final String ACTION_CALL_REJECT = "com.android.incallui.ACTION_CALL_REJECT";
    protected static final String ACTION_CALL_RESUME = "com.android.incallui.ACTION_CALL_RESUME";
    protected static final String ACTION_CALL_MUTE = "com.samsung.incallui.ACTION_CALL_MUTE";
    protected static final String ACTION_CALL_SPEAKER = "com.samsung.incallui.ACTION_CALL_SPEAKER";
    protected static final String ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER = "com.samsung.incallui.ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER";
    protected static final String ACTION_CALL_END = "com.samsung.incallui.ACTION_CALL_END";

    /**
     * Added to every button intent built by getPendingIntent.
     */
    protected static final int mFlag = Intent.FLAG_ACTIVITY_NEW_TASK;

    protected final Context mContext;

    public InCallQuickPanel(Context context, int layoutResId) {
        super(context.getPackageName(), layoutResId);

        // Must be assigned before setOnClickPendingIntent runs, because getPendingIntent reads
        // mContext.
        mContext = context;

        setOnClickPendingIntent();
    }

    /**
     * Returns the elapsedRealtime-based start of the answer-memo recording. It returns -1 when
     * there is no manager, it is not recording, or it is paused. For example, a recording that has
     * run 5000 ms at elapsedRealtime 100000 gives 95000, which a chronometer shows as 00:05.
     */
    private long getAMRecordBaseTime(AnswerMemoRecorderManager recorderMgr) {
        long recordBaseTime = -1;
        if (recorderMgr != null && recorderMgr.isRecording()) {
            if (!recorderMgr.isPaused()) {
                long recordingTime = recorderMgr.getRecordTime();
                recordBaseTime = SystemClock.elapsedRealtime() - recordingTime;
            }
        }
        return recordBaseTime;
    }

    /**
     * Picks the status text for incoming and dialing calls and returns null for every other state.
     * With the CALL_STATE_LABEL config, an incoming call is labelled as a group video, video or
     * plain incoming call, checked in that order. Without it, a video call gets the no-dot label,
     * and a voice call gets the RTT label when the feature is on and the incoming call is RTT.
     */
    private String getQuickPanelDescription(int state) {
        String description = null;
        if (Call.State.isIncoming(state)) {
            if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                if (ImsCommonUtils.isIMSConferenceCall()) {
                    description = mContext.getString(R.string.incoming_group_video_call);
                } else if (CallTypeUtils.hasVideoState()) {
                    description = mContext.getString(R.string.incoming_video_call);
                } else {
                    description = mContext.getString(R.string.card_title_incoming_call);
                }
            } else {
                if (CallTypeUtils.hasVideoState()) {
                    description = mContext.getString(R.string.incoming_video_call_no_dot);
                } else {
                    description = mContext.getString(R.string.card_title_incoming_call);
                    if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                        Call call = CallList.getInstance().getIncomingCall();
                        if (call != null && RTTUtil.isRTTCall(call)) {
                            description = mContext.getString(R.string.rtt_incoming_call);
                        }
                    }
                }
            }
        } else if (state == Call.State.DIALING) {
            if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                if (CallTypeUtils.hasVideoState()) {
                    description = mContext.getString(R.string.dialling_video_call);
                } else {
                    description = mContext.getString(R.string.card_title_dialing_for_quick_panel);
                }
            } else {
                description = mContext.getString(R.string.card_title_dialing_for_quick_panel);
            }
        }
        return description;
    }

    /**
     * Works like getAMRecordBaseTime but for the voice recorder, except that a paused recording
     * still yields a base time. This lets updateRecord show a stopped timer with a pause icon.
     */
    private long getRecordBaseTime(PhoneVoiceRecorderManager recorderMgr) {
        long recordBaseTime = -1;
        if (recorderMgr != null && recorderMgr.isRecording()) {
            long recordingTime = recorderMgr.getRecordTime();
            recordBaseTime = SystemClock.elapsedRealtime() - recordingTime;
        }
        return recordBaseTime;
    }

    /**
     * Builds a spoken form of the duration for the timer's content description by substituting %d
     * in the hour, minute and second strings. For 3725000 ms the parts are 1 hour, 2 minutes and 5
     * seconds, giving the hours text, a space, the minutes text, a space and the seconds text.
     * Under an hour the hours part is left out but the leading space stays: 90000 ms gives a
     * space, then 1 minute and 30 seconds.
     */
    private String getTTS(long elapsedTime) {
        int hrsNum = (int) (elapsedTime / (1000 * 60 * 60));
        int minNum = (int) (elapsedTime % (1000 * 60 * 60) / (1000 * 60));
        int secNum = (int) (elapsedTime % (1000 * 60) / 1000);
        boolean bHas1HrsLongerElapsedTime = (hrsNum == 0) ? false : true;

        StringBuffer elapsedTimeMsg = new StringBuffer();

        CharSequence minuteStr;
        CharSequence secondStr;

        minuteStr = TextUtils.replace(
                mContext.getText(R.string.tts_minutes), new String[] {
                        "%d"
                }, new String[] {
                        String.valueOf(minNum)
                });
        secondStr = TextUtils.replace(
                mContext.getText(R.string.tts_seconds), new String[] {
                        "%d"
                }, new String[] {
                        String.valueOf(secNum)
                });

        if (bHas1HrsLongerElapsedTime) {
            CharSequence hoursStr = TextUtils.replace(
                    mContext.getText(R.string.tts_hours), new String[] {
                            "%d"
                    }, new String[] {
                            String.valueOf(hrsNum)
                    });

            elapsedTimeMsg.append(hoursStr);
        }

        elapsedTimeMsg.append(" ").
                        append(minuteStr).append(" ").
                        append(secondStr);

        return elapsedTimeMsg.toString();
    }

    /**
     * Runs only when voice recording and the automatic answering machine are both supported, the
     * call was auto-answered, and the call is active. It then overrides what updateRecord put in
     * the record info area: shown with a running timer while the memo is recording, hidden with a
     * stopped timer otherwise.
     */
    private void updateAnswerMemoRecord(int state, boolean isConnected) {
        if (InCallUIFeature.hasFeature("voice_call_recording")
                && InCallUIFeature.hasFeature("automatic_answering_machine")
                && AnswerMemoUtils.isAutoAnswered() && isConnected) {
            Log.d(LOG_TAG, "- Showing AM recording in Status Bar = " + Call.State.toString(state));
            InCallPresenter inCallPresenter = InCallPresenter.getInstance();
            long recordBaseTime = getAMRecordBaseTime(inCallPresenter.getAnsMemoRecorderMgr());

            if (recordBaseTime > -1) {
                setViewVisibility(R.id.sec_mini_controller_recInfo, View.VISIBLE);
                setChronometer(R.id.sec_mini_controller_record_time, recordBaseTime, null, true);
            } else {
                setViewVisibility(R.id.sec_mini_controller_recInfo, View.GONE);
                setChronometer(R.id.sec_mini_controller_record_time, recordBaseTime, null, false);
            }
        }
    }

    private void updateAppName() {
        setViewVisibility(R.id.sec_mini_controller_app_name, View.VISIBLE);
        setTextViewText(R.id.sec_mini_controller_app_name, mContext.getText(R.string.phoneAppLabel));
    }

    /**
     * connectTime is a wall-clock millisecond timestamp, but the chronometer needs an
     * elapsedRealtime base, so the call's age is subtracted from the current elapsedRealtime. For
     * example, a call connected 90000 ms ago gets a base of elapsedRealtime minus 90000 and
     * displays 01:30.
     */
    private void updateConnectTime(boolean isConnected, long connectTime) {
        int visibility = isConnected ? View.VISIBLE : View.GONE;

        setViewVisibility(R.id.sec_mini_controller_time, visibility);

        long currentTime = System.currentTimeMillis();
        long callTime = currentTime - connectTime;
        long baseTime = SystemClock.elapsedRealtime() - callTime;

        // A connectTime of -1 or lower means no connect time is known, so the chronometer is
        // stopped and no spoken duration is set.
        if (connectTime > -1) {
            setChronometer(R.id.sec_mini_controller_time, baseTime, null, true);
            setContentDescription(R.id.sec_mini_controller_time, getTTS(callTime));
        } else {
            setChronometer(R.id.sec_mini_controller_time, baseTime, null, false);
        }
    }

    /**
     * The text is set even when the view is hidden; getQuickPanelDescription returns null outside
     * the incoming and dialing states.
     */
    private void updateDescription(boolean isVisible, int state) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        setViewVisibility(R.id.sec_mini_controller_description, visibility);
        setTextViewText(R.id.sec_mini_controller_description, getQuickPanelDescription(state));
    }

    /**
     * Switches the caller name to the hold text color while the foreground call is held.
     */
    private void updateHoldState(boolean isHolding) {
        int color_res = isHolding ? R.color.sec_quick_panel_text_hold_color : R.color.sec_quick_panel_text_color;
        setTextColor(R.id.sec_mini_controller_name, mContext.getResources().getColor(color_res));
    }

    /**
     * Sets button visibility from the call state. Answer and reject show only for incoming calls,
     * end shows for every other state including hold, and resume shows only on hold. Speaker is
     * hidden on hold, for incoming calls or in the call-forwarding state. Mute is hidden on hold,
     * for incoming calls or when isMuteBlocked is set.
     */
    private void updateInCallQuickPanelButton(int state, boolean isEmergency, boolean isMuteBlocked) {
        Log.d(LOG_TAG, "updateInCallQuickPanelButton - state : " + Call.State.toString(state));

        boolean isResumeMode = state == Call.State.ONHOLD ? true : false;
        boolean isIncomingCall = Call.State.isIncoming(state);
        boolean canShowSpeaker = isResumeMode || AudioUtils.isCallForwardingState() || isIncomingCall ? false : true;
        boolean canShowMute = isResumeMode || isIncomingCall || isMuteBlocked ? false : true;
        boolean isOutGoingCall = false;

        setViewVisibility(R.id.sec_mini_controller_answer_button,
                isIncomingCall ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.sec_mini_controller_reject_button,
                isIncomingCall ? View.VISIBLE : View.GONE);

        isOutGoingCall = !isIncomingCall;

        setViewVisibility(R.id.sec_mini_controller_end_button,
                isOutGoingCall ? View.VISIBLE : View.GONE);

        setViewVisibility(R.id.sec_mini_controller_resume_button,
                isResumeMode ? View.VISIBLE : View.GONE);

        // Secure-call mode or the Knox mute restriction hides both audio buttons, overriding the
        // checks above. Because && binds tighter than ||, the Knox check alone is enough.
        if (InCallUIFeature.hasFeature("support_nsri_secure") && InCallUISystemDB.isNsriSecureCallMode()
                || InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)) {
            canShowSpeaker = false;
            canShowMute = false;
        }

        // special model check
        if (InCallUIFeature.hasFeature("tablet_device")
                && InCallUIFeature.hasFeature("no_receiver_in_call")) {
            canShowSpeaker = false;
        }

        setViewVisibility(R.id.sec_mini_controller_mute_button, canShowMute ? View.VISIBLE : View.GONE);

        if (canShowMute) {
            // While dialing, on an emergency number or on an auto-answered call, the mute button
            // shows the dim image with its click intent removed. Otherwise its icon and spoken
            // label follow the current mute state.
            if (Call.State.isDialing(state) || isEmergency
                    || AnswerMemoUtils.isAutoAnswered()) {
                unsetOnClickPendingIntent(R.id.sec_mini_controller_mute_button, R.drawable.voicecall_mini_controller_mute_dim);
            } else {
                boolean isMuted = AudioModeProvider.getInstance().getMute();
                setImageViewResource(R.id.sec_mini_controller_mute_button,
                        isMuted ? R.drawable.voicecall_mini_controller_mute_on : R.drawable.voicecall_mini_controller_mute_off);
                int descriptionStringId = isMuted ? R.string.settings_subappbar_switch_on : R.string.settings_subappbar_switch_off;
                setContentDescription(R.id.sec_mini_controller_mute_button,
                        mContext.getResources().getString(R.string.secOnscreenPopupMute)
                                + ", " + mContext.getResources().getString(descriptionStringId));
            }
        }

        setViewVisibility(R.id.sec_mini_controller_speaker_button, canShowSpeaker ? View.VISIBLE : View.GONE);

        if (canShowSpeaker) {
            // An auto-answered call gets a dimmed speaker button with no click intent. Otherwise
            // the icon and label reflect whether audio is routed to the speaker.
            if (AnswerMemoUtils.isAutoAnswered()) {
                unsetOnClickPendingIntent(R.id.sec_mini_controller_speaker_button, R.drawable.voicecall_mini_controller_speaker_dim);
            } else {
                boolean isSpeakerOn = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_SPEAKER;

                setImageViewResource(R.id.sec_mini_controller_speaker_button,
                        isSpeakerOn ? R.drawable.voicecall_mini_controller_speaker_on : R.drawable.voicecall_mini_controller_speaker_off);
                int descriptionStringId =
                        isSpeakerOn ? R.string.settings_subappbar_switch_on : R.string.settings_subappbar_switch_off;
                setContentDescription(R.id.sec_mini_controller_speaker_button,
                        mContext.getResources().getString(R.string.secOnscreenSpeaker)
                                + ", " + mContext.getResources().getString(descriptionStringId));
            }
        }
    }

    /**
     * Chooses the call-type icon: voice by default, video for a video call, or the no-LTE video
     * icon when VideoCallUtils.isQCIF is true.
     */
    private void updateInPhoneTypeIcon() {
        boolean isVideo = CallTypeUtils.hasVideoState();

        Log.d(LOG_TAG, "updateInPhoneTypeIcon() - hasVideoState : " + isVideo);

        int type = R.drawable.voicecall_mini_controller_voicecall;
        if (isVideo) {
            type = R.drawable.voicecall_mini_controller_videocall;
            if (VideoCallUtils.isQCIF()) {
                type = R.drawable.voicecall_mini_controller_videocall_no_lte;
            }
        }

        // When two-phone is registered, the owner (user id 0) keeps the icon chosen above unless
        // the active two-phone is in use. Any other user always gets one of the two kt icons.
        if (InCallUIFeature.hasFeature("support_twophone")
                && InCallUISystemDB.isTwoPhoneRegisteredForCall()) {
            boolean isKtcall = false;
            // user id 0 is the device owner
            boolean isOwner = InCallUtils.getCurrentUserId(mContext) == 0;

            isKtcall = InCallUtils.isActiveTwoPhone();
            if (isOwner) {
                type = isKtcall ? R.drawable.voicecall_mini_controller_kt_2
                        : type;
            } else {
                type = isKtcall ? R.drawable.voicecall_mini_controller_kt_2
                        : R.drawable.voicecall_mini_controller_kt_1;
            }
        } else {
            // Otherwise the displayed call can refine the icon. A video call over ePDG in the USA
            // or Canada gets a Wi-Fi video icon chosen by carrier concept. A voice call with a
            // nonzero icon type gets the drawable that InCallUtils.getIconName resolves for the
            // mini_controller_ prefix.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

            if (call != null) {
                int iconType = InCallUtils.getIconType(call);

                if (isVideo) { // video call
                    if (InCallUIFeature.hasFeature("feature_usa")
                            || InCallUIFeature.hasFeature("feature_can")) {
                        if (CallTypeUtils.isEpdgCall()) {
                            type = (VideoCallFeature.CONCEPT_USA_VZW() || VideoCallFeature
                                    .CONCEPT_USA_CCT() || VideoCallFeature.CONCEPT_USA_CHA())
                                    ? R.drawable.vzw_mini_controller_ic_wifi_video
                                    : R.drawable.att_mini_controller_ic_wifi_video;
                        }
                    }
                } else if (iconType != 0) {
                    type = InCallUtils.getIconName("mini_controller_", iconType);
                }
            }
        }

        setImageViewResource(R.id.sec_mini_controller_type, type);
    }

    /**
     * The extra line appears when the foreground call is held, or when it is active and the second
     * call is held. A held foreground call shows the on-hold label; otherwise the hold text is
     * formatted with a count of 1.
     */
    private void updateMoreInfo(boolean isConnected, boolean isOnHold, boolean isSecondOnHold) {
        boolean visibility = false;

        if ((isConnected && isSecondOnHold) || isOnHold) {
            visibility = true;
        } else {
            visibility = false;
        }

        setViewVisibility(R.id.sec_mini_controller_more_info,
                visibility ? View.VISIBLE : View.GONE);

        if (visibility) {
            if (isOnHold) {
                setTextViewText(R.id.sec_mini_controller_more_text, mContext.getString(
                        R.string.card_title_on_hold));
            } else {
                setTextViewText(R.id.sec_mini_controller_more_text,
                        String.format(mContext.getResources().getString(R.string.second_screen_hold_text), 1));
            }
        }
    }

    private void updateRecord() {
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager recorderMgr = InCallPresenter.getInstance().getRecorderMgr();
            long recordBaseTime = getRecordBaseTime(recorderMgr);

            if (recordBaseTime > -1) {
                setViewVisibility(R.id.sec_mini_controller_recInfo, View.VISIBLE);

                if (recorderMgr != null && !recorderMgr.isPaused()) {
                    setChronometer(R.id.sec_mini_controller_record_time, recordBaseTime, null, true);
                    setInt(R.id.sec_mini_controller_rec_icon, "setBackgroundResource",
                            R.drawable.sec_quick_panel_record_noti_icon);
                    setImageViewResource(R.id.sec_mini_controller_rec_icon, 0);
                    setTextColor(R.id.sec_mini_controller_record_time,
                            mContext.getResources().getColor(R.color.sec_quick_panel_record_time_color, null));
                } else {
                    setChronometer(R.id.sec_mini_controller_record_time, recordBaseTime, null, false);
                    setInt(R.id.sec_mini_controller_rec_icon, "setBackgroundResource", 0);
                    setImageViewResource(R.id.sec_mini_controller_rec_icon,
                            R.drawable.voicecall_recording_ic_pause);
                    setTextColor(R.id.sec_mini_controller_record_time,
                            mContext.getResources().getColor(R.color.sec_quick_panel_text_secondary_color, null));
                }
            } else {
                setViewVisibility(R.id.sec_mini_controller_recInfo, View.GONE);
                setChronometer(R.id.sec_mini_controller_record_time, recordBaseTime, null, false);
            }
        }
    }

    /**
     * Acts only under the USA CDMA concept. The paused indicator shows when the call has a video
     * pause state and the in-call activity is not in the foreground; with no activity, the pause
     * state alone decides. Showing it hides the more-info line, so this must run after
     * updateMoreInfo.
     */
    private void updateVideoPaused(Call call) {
        boolean callHasVideoPauseState = VideoPauseController.hasVideoPauseState(call);
        boolean canShowVideoPause = callHasVideoPauseState;

        if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            InCallPresenter inCallPresenter = InCallPresenter.getInstance();
            InCallActivity inCallActivity = inCallPresenter.getActivity();

            if (inCallActivity != null) {
                canShowVideoPause = callHasVideoPauseState && !inCallActivity.isForegroundActivity();
            }

            setViewVisibility(R.id.sec_mini_controller_video_paused_info,
                    canShowVideoPause ? View.VISIBLE : View.GONE);

            if (canShowVideoPause) {
                setViewVisibility(R.id.sec_mini_controller_more_info, View.GONE);
            }
        }
    }

    /**
     * Types 1, 2 and 3 select the work, Knox and secure folder badges, and 0 hides the badge. Any
     * other nonzero value shows the badge with whatever image the view already had.
     */
    private void updateWorkIcon(long type) {
        if (type != 0) {
            if (type == 1) {
                setImageViewResource(R.id.sec_mini_controller_work_icon,
                        R.drawable.voicecall_info_ic_work);
            } else if (type == 2) {
                setImageViewResource(R.id.sec_mini_controller_work_icon,
                        R.drawable.voicecall_info_ic_knox);
            } else if (type == 3) {
                setImageViewResource(R.id.sec_mini_controller_work_icon,
                        R.drawable.voicecall_info_ic_secure_folder);
            }
            setViewVisibility(R.id.sec_mini_controller_work_icon,
                    View.VISIBLE);
        } else {
            setViewVisibility(R.id.sec_mini_controller_work_icon,
                    View.GONE);
        }
    }

    @Override
    public RemoteViews clone() {
        RemoteViews clone = null;
        try {
            clone = super.clone();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "clone RuntimeException : ", e);
        }
        return clone;
    }

    /**
     * Builds an explicit broadcast to NotificationBroadcastReceiver with request code 1 and no
     * PendingIntent flags. PendingIntent matching compares the intent action, so each button
     * action gets its own PendingIntent even though the request code is shared.
     */
    protected PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent(action, null, mContext, NotificationBroadcastReceiver.class).addFlags(mFlag);
        return PendingIntent.getBroadcast(mContext, 1, intent, 0);
    }

    /**
     * Called from the constructor; unsetOnClickPendingIntent later removes single intents when a
     * button is dimmed.
     */
    public void setOnClickPendingIntent() {
        setOnClickPendingIntent(R.id.sec_mini_controller_mute_button,
                getPendingIntent(ACTION_CALL_MUTE));
        setOnClickPendingIntent(R.id.sec_mini_controller_speaker_button,
                getPendingIntent(ACTION_CALL_SPEAKER));
        setOnClickPendingIntent(R.id.sec_mini_controller_resume_button,
                getPendingIntent(ACTION_CALL_RESUME));
        setOnClickPendingIntent(R.id.sec_mini_controller_end_button,
                getPendingIntent(ACTION_CALL_END));
        setOnClickPendingIntent(R.id.sec_mini_controller_reject_button,
                getPendingIntent(ACTION_CALL_REJECT));
    }

    /**
     * Shows the given dim image and clears the click intent. Because RemoteViews actions apply in
     * order, this overrides the intent set in the constructor.
     */
    protected void unsetOnClickPendingIntent(int id, int resId) {
        setImageViewResource(id, resId);
        setOnClickPendingIntent(id, null);
    }

    /**
     * Convenience form with mute not blocked and a work icon type of 0, which hides the badge.
     */
    public void updateInCallQuickPanel(Call call, Call secondCall, String contentTitle,
            long connectTime) {
        updateInCallQuickPanel(call, secondCall, contentTitle, connectTime, false, 0L);
    }

    /**
     * call must be non-null; secondCall may be null and then counts as IDLE. The steps run in a
     * fixed order because some write the same views: updateAnswerMemoRecord runs after
     * updateRecord for the record area, and updateVideoPaused runs after updateMoreInfo for the
     * more-info line.
     */
    public void updateInCallQuickPanel(Call call, Call secondCall, String contentTitle,
            long connectTime, boolean isMuteBlocked, long type) {
        Log.d(LOG_TAG, "updateInCallQuickPanel");

        // In bike mode the second call is ignored, so no second-call hold text appears.
        if (BikeModeUtils.isBikeCall()) {
            secondCall = null;
        }

        int state = call.getState();
        int secondState = (secondCall == null) ? Call.State.IDLE : secondCall.getState();
        boolean isEmergency = (call.getNumber() != null) ?
                PhoneNumberUtils.isEmergencyNumber(call.getNumber()) : false;

        Log.d(LOG_TAG, "updateInCallQuickPanel - contentTitle : " + contentTitle);
        Log.d(LOG_TAG, "updateInCallQuickPanel - fgState : " + Call.State.toString(state));
        Log.d(LOG_TAG, "updateInCallQuickPanel - bgState : " + Call.State.toString(secondState));

        boolean isConnected = state == Call.State.ACTIVE ? true : false;
        boolean isOnHold = state == Call.State.ONHOLD ? true : false;
        boolean isSecondOnHold = secondState == Call.State.ONHOLD ? true : false;

        // Bike mode also never treats the foreground call as held, which changes the name color,
        // timer, description and more-info line.
        if (BikeModeUtils.isBikeCall()) {
            isOnHold = false;
        }

        updateAppName();
        updateWorkIcon(type);
        updateInPhoneTypeIcon();
        updateName(contentTitle);
        updateInCallQuickPanelButton(state, isEmergency, isMuteBlocked);
        updateJanskyInfo();
        updateHoldState(isOnHold);
        // The timer shows for active or held calls, and the description shows for every other
        // state.
        updateConnectTime((isConnected || isOnHold), connectTime);
        updateDescription(!(isConnected || isOnHold), state);
        updateRecord();
        updateAnswerMemoRecord(state, isConnected);
        updateMoreInfo(isConnected, isOnHold, isSecondOnHold);
        updateVideoPaused(call);
    }

    /**
     * Hook for subclasses to set the name; it does nothing here, so this class never displays
     * contentTitle.
     */
    @SuppressWarnings("unused")
    protected void updateName(String contentTitle) {
    }

    /**
     * Hook for subclasses; it is empty here.
     */
    protected void updateJanskyInfo() {
    }
}
