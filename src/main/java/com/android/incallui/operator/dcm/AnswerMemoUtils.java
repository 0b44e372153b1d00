/*
 * Runs the answering-memo feature: it decides whether an incoming call may be auto-answered with a
 * memo, plays a language-specific guidance clip and then a beep, and starts or stops recording
 * when the beep ends. The static mediaPlayer and mIsGuidancePlaying are shared by playGuidance,
 * guidanceBeepSoundPlay and stopGuidance. Each of these nulls the player after releasing it, so
 * later checks see null. The auto-answered and auto-answering-mode flags are kept as 1/0 integers
 * in Settings.System, so every caller reads the same values. stopAnswerMemo undoes the flow: it
 * stops guidance, resets audio, stops recording, clears the views and finally clears the
 * auto-answered flag.
 */
package com.android.incallui.operator.dcm;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.incallui.AnswerUi;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallExtraUtils;

import java.io.IOException;

public class AnswerMemoUtils {
    /**
     * Settings keys, their defaults, and the integer codes compared against those settings by the
     * methods below.
     */
    public static class AnswerMemoConstants {
        public static final int NOTIFICATION_DELAY_TIME = 3000;

        public static final int RING_DURATION_DEFAULT_LIMIT = 13;

        public static final int RING_DURATION_MAX_LIMIT = 120;

        public static final int RING_DURATION_MIN_LIMIT = 0;

        /**
         * Constant for Auto Answer feature
         */
        public static final String AUTO_ANSWER_KEY = "isAutoAnswered";

        /**
         * Stored as an int; isAutoAnswered treats only the value 1 as true, so this default of 0
         * reads as not auto-answered.
         */
        public static final int DEFAULT_AUTO_ANSWER_KEY_VALUE = 0;

        public static final String AUTO_ANSWERING_MODE_KEY = "isAutoAnsweringMode";

        /**
         * Settings.System holds no booleans, so isAutoAnsweringMode turns this default into 0
         * before reading the key.
         */
        public static final boolean DEFAULT_AUTO_ANSWERING_MODE_KEY_VALUE = false;

        public static final String GUIDANCE_KEY = "isGuidanceMsgPlaying";

        public static final int DEFAULT_GUIDANCE_KEY_VALUE = 0;

        public static final String CALL_REJECTED_KEY = "isCallRejected";

        public static final boolean DEFAULT_CALL_REJECTED_KEY_VALUE = false;

        public static final String CALLSETTINGS_SOUND_LANGUAGE = "callsettings_sound_language";

        public static final int CALLSETTINGS_SOUND_LANGUAGE_DEFAULT = 0;

        public static final String CALLSETTINGS_ANSWER_MEMO = "callsettings_answer_memo";

        /**
         * The default equals OFF (2), so the feature stays off until the setting is written with
         * ON or ON_DURING_VIB_SILENT.
         */
        public static final int CALLSETTINGS_ANSWER_MEMO_DEFAULT = 2;

        public static final String CALLSETTINGS_RING_DURATION = "callsettings_ring_duration";

        public static final int CALL_ACCEPT = 1;

        public static final int CALL_REJECT = 2;

        public static final int ANSWERING_MEMO_UNHEARD = 0;

        public static final int ANSWERING_MEMO_HEARD = 1;

        public static final int ANSWERING_MEMO_NOT_DELETED = 0;

        public static final int ANSWERING_MEMO_DELETED = 1;

        public static final int LIST_TYPE_ALL = 1;

        public static final int LIST_TYPE_DELETE = 2;

        public static final String ACTION_LAUNCH_ANSWERING_MEMO_SETTINGS = "com.android.phone.Answermemo.SHOW_ANSWERING_MEMO_SETTINGS";

        public static final String ACTION_LAUNCH_ANSWERING_MEMO_LIST = "com.android.phone.Answermemo.SHOW_MEMO_LIST";

        public static final String ANSWERING_MEMO_SETTINGS_CLASS = "com.android.phone.answeringmemo.AnsweringMemoSettings";

        public static final int MEMORY_FULL_ANSWERING_MEMO_NOTIFICATION = 1003;

        /**
         * Language codes read from CALLSETTINGS_SOUND_LANGUAGE; playGuidance picks a clip from
         * them and uses JAPANESE for any other value.
         */
        public static final int JAPANESE = 0;

        public static final int ENGLISH = 1;

        public static final int KOREAN = 2;

        /**
         * OFF has the same value as KOREAN, but the two are compared against different settings
         * keys, so they never clash.
         */
        public static final int OFF = 2;

        public static final int ON = 0;

        public static final int ON_DURING_VIB_SILENT = 1;

    }

    /**
     * Broadcast by setAutoAnswered, only when the stored flag actually changes, with the new state
     * in the "isStart" extra.
     */
    private static final String AM_SYNC_CALL_ACTION = "com.samsung.synccall.action.answering_message";

    private static final String LOG_TAG = "AnswerMemoUtils";

    /**
     * URI prefix for raw sound resources; guidanceBeepSoundPlay appends the beep resource name to
     * it.
     */
    private static final String mGuidanceSound = "android.resource://com.android.phone/raw/";

    /**
     * True from the start of playGuidance until the beep finishes, playback fails or stopGuidance
     * runs; setAMView shows the recording state only while it is false.
     */
    private static boolean mIsGuidancePlaying = false;

    /**
     * One player at a time, used first for the guidance clip and then for the beep.
     */
    private static MediaPlayer mediaPlayer;

    private AnswerMemoUtils() {
    }

    /**
     * Returns true only when the memo setting allows it and the call state passes every check
     * below; it reads live state and changes none.
     */
    protected static boolean canAnswerMemoStart(final Context context) {
        // if exist connected call / answering message work condition
        final boolean existOtherCall = CallList.getInstance().getConnectingOrConnectedCallCount() > 1;
        final int answerMemo = android.provider.Settings.System.getInt(context.getContentResolver(),
                AnswerMemoConstants.CALLSETTINGS_ANSWER_MEMO,
                AnswerMemoConstants.CALLSETTINGS_ANSWER_MEMO_DEFAULT);

        // VoicePartyCall
        boolean isVoicePartyCall = false;
        // Without this feature flag the party-call check stays false and never blocks the memo.
        if (InCallUIFeature.hasFeature("feature_kdi")) {
            isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(CallList.getInstance().getIncomingCall());
        }

        Log.d(LOG_TAG, "answerMemo = " + answerMemo);
        Log.d(LOG_TAG, "existOtherCall = " + existOtherCall);
        Log.d(LOG_TAG, "- all_sound_off == " + InCallUISystemDB.isSystemSettingAllSoundOff());
        Log.d(LOG_TAG, "isVoicePartyCall = " + isVoicePartyCall);
        Log.d(LOG_TAG, "isEmergencyMode = " + PhoneModeUtils.isEmergencyMode());
        Log.d(LOG_TAG, "hasHoldCall = " + CallList.getInstance().hasHoldCall());

        // policy:
        // ON: silent mode as well, do answering message
        // ON during vibration / silent mode: only in vibration/silent mode
        // do answering message only when :
        // 1) no other connected call
        // 2) voice call, not in emergency mode
        // 3) no holding call
        // 4) not in voice party mode
        boolean canStartAM = false;
        // Example: with the setting at 1 and the ringer on vibrate, the first test passes and the
        // call checks decide. With the setting at 1 and a normal ringer, or at 2, the result stays
        // false.
        if ((answerMemo == AnswerMemoConstants.ON)
                || ((answerMemo == AnswerMemoConstants.ON_DURING_VIB_SILENT) && checkPhoneVibrateOrSilentMode())) {
            if (!existOtherCall && !isVoicePartyCall && CallTypeUtils.isVoiceCall()
                    && !PhoneModeUtils.isEmergencyMode() && !CallList.getInstance().hasHoldCall()) {
                canStartAM = true;
            }
        }

        log("canAnswerMemoStart : " + canStartAM);
        return canStartAM;
    }

    /**
     * The threshold is 10 * 1024 * 1024 = 10,485,760 bytes, and free space must be strictly
     * greater than that.
     */
    public static boolean checkAvailableStorage() {
        long availableStorage = getAvailableStorage();
        return (availableStorage > (10 * 1024 * 1024));
    }

    /**
     * If no AudioManager is returned, this reports false, so the ON_DURING_VIB_SILENT setting then
     * never lets the memo start.
     */
    private static boolean checkPhoneVibrateOrSilentMode() {
        final AudioManager audioManager = (AudioManager) InCallApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;
        if (audioManager != null) {
            final int ringerMode = audioManager.getRingerMode();
            if (((AudioManager.RINGER_MODE_VIBRATE == ringerMode) || (AudioManager.RINGER_MODE_SILENT == ringerMode))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * When the popup service exists, only its memo views are cleared; the call card is used only
     * when there is no popup service.
     */
    public static void clearAMView() {
        log("clearAMView");
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            InCallPresenter.getInstance().getCallPopupService().clearAmViews();
        } else {
            final CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
            if (callCardUi != null) {
                callCardUi.clearAMView();
            }
        }
    }

    /**
     * Free bytes on external storage are available blocks times block size. For example, 2,000
     * blocks of 4,096 bytes give 8,192,000 bytes, which fails checkAvailableStorage.
     */
    private static long getAvailableStorage() {
        final String path = Environment.getExternalStorageDirectory().toString();
        final StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();
        final long availSize = availableBlocks * blockSize;
        log("Available Storage = " + availSize);
        return availSize;
    }

    public static AnswerMemoController getController() {
        return InCallPresenter.getInstance().getAnswerMemoController();
    }

    /**
     * Started when the guidance clip completes. Its completion callback clears the guidance flag,
     * refreshes the views, and starts or stops recording, so it drives the step from guidance to
     * recording.
     */
    private static void guidanceBeepSoundPlay() {
        final String beepSound = mGuidanceSound + "guidance_beep";

        final InCallApp context = InCallApp.getInstance();

        // A player that is still playing is torn down so that a new one is created below.
        if ((null != mediaPlayer) && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            mediaPlayer.setDataSource(context, Uri.parse(beepSound));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.prepare();
            // With looping off, the completion callback fires once, when the beep ends.
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(final MediaPlayer mp) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                    mediaPlayer = null;
                    mIsGuidancePlaying = false;
                    final AnswerMemoRecorderManager recorderMgr = AnswerMemoUtils.getController().getRecorderManager();
                    // Called after mIsGuidancePlaying is cleared, so the views switch to the
                    // recording state.
                    setAMView();

                    if (null != recorderMgr) {
                        log("recorderMgr.isRecording() " + recorderMgr.isRecording());

                        // Toggles recording: when no recording is running, one starts on the
                        // active call; when one is running, it stops only if it has run long
                        // enough.
                        if (recorderMgr.isRecording()) {
                            // stop Record
                            final long recordTime = recorderMgr.getRecordTime();
                            final long delta = SystemClock.uptimeMillis() - recordTime;

                            // Example: a delta of 800 leaves the recording running, and a delta of
                            // 1500 stops it.
                            if (delta > 1000) {
                                recorderMgr.stopRecord();
                            }

                        } else {
                            // start Record
                            AnswerMemoUtils.setAudioParameters("recording");
                            recorderMgr.startRecord(CallList.getInstance().getActiveCall());
                        }

                    }
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and recording never starts on this path.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                    setAudioParameters("false");
                    mIsGuidancePlaying = false;

                    return true;
                }
            });

        } catch (final IOException e) {
            log("create failed:");
            mediaPlayer.release();
            mediaPlayer = null;
            setAudioParameters("false");
            mIsGuidancePlaying = false;
        }
    }

    /**
     * Only a stored value of exactly 1 counts as auto-answered.
     */
    public static boolean isAutoAnswered() {
        return android.provider.Settings.System.getInt(InCallApp.getInstance().getContentResolver(),
                AnswerMemoConstants.AUTO_ANSWER_KEY, AnswerMemoConstants.DEFAULT_AUTO_ANSWER_KEY_VALUE) == 1;
    }

    public static boolean isAutoAnsweringMode() {
        final boolean autoAnsweringMode = android.provider.Settings.System.getInt(InCallApp.getInstance()
                .getContentResolver(), AnswerMemoConstants.AUTO_ANSWERING_MODE_KEY,
                (AnswerMemoConstants.DEFAULT_AUTO_ANSWERING_MODE_KEY_VALUE ? 1 : 0)) == 1;
        log("autoAnsweringMode = " + autoAnsweringMode);
        return autoAnsweringMode;
    }

    public static boolean isGuidancePlaying() {
        return mIsGuidancePlaying;
    }

    /**
     * The && chain stops early, so the controller is not queried when the call was not
     * auto-answered or when no recorder manager exists.
     */
    public static boolean isRecording() {
        return AnswerMemoUtils.isAutoAnswered() && (getController().getRecorderManager() != null)
                && getController().getRecorderManager().isRecording();
    }

    public static void log(final String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * Plays the guidance clip in the configured language; its completion chains into
     * guidanceBeepSoundPlay, so the flag stays true through the beep.
     */
    public static void playGuidance() {
        final Context context = InCallApp.getInstance();
        String soundPath;

        final int language = android.provider.Settings.System.getInt(context.getContentResolver(),
                AnswerMemoConstants.CALLSETTINGS_SOUND_LANGUAGE,
                AnswerMemoConstants.CALLSETTINGS_SOUND_LANGUAGE_DEFAULT);

        // Example: a stored value of 1 selects guidance_eng, and a value such as 5 falls to
        // default and selects guidance_jpn.
        switch (language) {
            case AnswerMemoConstants.JAPANESE:
                soundPath = "android.resource://com.android.phone/raw/" + "guidance_jpn";
                break;
            case AnswerMemoConstants.ENGLISH:
                soundPath = "android.resource://com.android.phone/raw/" + "guidance_eng";
                break;
            case AnswerMemoConstants.KOREAN:
                soundPath = "android.resource://com.android.phone/raw/" + "guidance_kor";
                break;
            default:
                soundPath = "android.resource://com.android.phone/raw/" + "guidance_jpn";
        }

        log("- sound path =" + soundPath);

        // Set before playback is prepared, so setAMView and stopGuidance treat the call as being
        // in guidance from this point on.
        mIsGuidancePlaying = true;
        if (!TextUtils.isEmpty(soundPath)) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.parse(soundPath));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        log("- Playing completed ");
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mediaPlayer = null;

                        // The player has been released and nulled at this point, so the beep
                        // method always creates a new player.
                        guidanceBeepSoundPlay();
                    }
                });

                // On failure auto-answering mode is switched off, which schedules the delayed
                // reset through the controller timers, and the guidance flag is cleared.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        log("- Playing error ");
                        if (AnswerMemoUtils.isAutoAnsweringMode()) {
                            AnswerMemoUtils.setAutoAnsweringMode(false);
                        }
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mediaPlayer = null;
                        mIsGuidancePlaying = false;

                        return true;
                    }
                });

            } catch (final IOException e) {
                log(" Exception playGuidance ");
                if (AnswerMemoUtils.isAutoAnsweringMode()) {
                    AnswerMemoUtils.setAutoAnsweringMode(false);
                }
                mediaPlayer.release();
                mediaPlayer = null;
                mIsGuidancePlaying = false;
            }
        }
    }

    /**
     * Does nothing unless the call was auto-answered. The memo view gets !isGuidancePlaying(), so
     * it shows recording only after guidance and beep are done.
     */
    public static void setAMView() {

        if (isAutoAnswered()) {
            log("setAMView : isRecording = " + (!isGuidancePlaying()));
            // With the popup service only its memo view is updated. Otherwise the call card is
            // updated, the call buttons are hidden, and the answer UI is shown without
            // reject-with-message.
            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                if (isAutoAnsweringMode()) {
                    InCallPresenter.getInstance().getCallPopupService().setAMView(!AnswerMemoUtils.isGuidancePlaying());
                }
            } else {
                final CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
                if ((null != callCardUi) && isAutoAnsweringMode()) {
                    callCardUi.setAMView(!AnswerMemoUtils.isGuidancePlaying());
                }

                final CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
                if (null != callButtonUi) {
                    callButtonUi.setCallButtonContainerVisibility(false);
                }

                final AnswerUi answer = UiAdapter.getInstance().getAnswerUi();
                if (answer != null) {
                    Log.d(LOG_TAG, "showAnswerUi");
                    answer.showAnswerUi(true);
                    answer.showRejectCallWithMessage(false);
                }
            }
        }
    }

    /**
     * Sends "callmemo_enabled=<param>" to the audio system; this class passes "true", "false" and
     * "recording".
     */
    protected static void setAudioParameters(final String param) {
        final AudioManager audioManager = (AudioManager) InCallApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        log("setAudioParameters : callmemo_enabled=" + param);
        audioManager.setParameters("callmemo_enabled=" + param);
    }

    /**
     * Does nothing when the value is unchanged, so two calls with the same value send one
     * broadcast and make one settings write.
     */
    public static void setAutoAnswered(final boolean autoAnswered) {
        log("autoAnswered = " + autoAnswered);
        if (isAutoAnswered() != autoAnswered) {

            final Intent intent = new Intent(AM_SYNC_CALL_ACTION);
            intent.putExtra("isStart", autoAnswered);
            log("send broadcast" + " intent action : " + AM_SYNC_CALL_ACTION + ","
                    + " extra : isStart " + autoAnswered);
            InCallApp.getInstance().sendBroadcast(intent);

            final int value = autoAnswered ? 1 : 0;
            android.provider.Settings.System.putInt(InCallApp.getInstance().getContentResolver(),
                    AnswerMemoConstants.AUTO_ANSWER_KEY, value);
        }
    }

    /**
     * Enabling sets the audio parameter and the stored flag at once. Disabling writes nothing here
     * and only starts two controller timers.
     */
    public static void setAutoAnsweringMode(final boolean autoAnsweringMode) {
        log("setAutoAnsweringMode : " + autoAnsweringMode);
        final int value = autoAnsweringMode ? 1 : 0;

        if (autoAnsweringMode) {
            setAudioParameters("true");
            android.provider.Settings.System.putInt(InCallApp.getInstance().getContentResolver(),
                    AnswerMemoConstants.AUTO_ANSWERING_MODE_KEY, value);
        } else {
            // delayed reset of the audio parameter and the answering mode
            getController().startTimer(1, 130, 130);
            getController().startTimer(2, 1200, 1200);
        }
    }

    /**
     * Runs only for an auto-answered call. The auto-answered flag is cleared last, so the checks
     * above still see the call as auto-answered.
     */
    public static void stopAnswerMemo() {

        log("stopAnswerMemo ");
        if (isAutoAnswered()) {

            stopGuidance();

            // While the mode is on, the reset is left to the delayed path in
            // setAutoAnsweringMode(false); otherwise the audio parameter is turned off at once.
            if (isAutoAnsweringMode()) {
                AnswerMemoUtils.setAutoAnsweringMode(false);
            } else {
                // stop audio parameter
                setAudioParameters("false");
            }

            final AnswerMemoRecorderManager recorderMgr = AnswerMemoUtils.getController().getRecorderManager();
            if (null != recorderMgr) {
                // The recorder is stopped, its service stopped and the manager detached only while
                // it is recording; an idle manager stays on the controller.
                if (recorderMgr.isRecording()) {
                    recorderMgr.stopRecord();
                    recorderMgr.stopService(InCallApp.getInstance());
                    getController().setRecorderManager(null);
                }
            }

            clearAMView();
            final AnswerUi answer = UiAdapter.getInstance().getAnswerUi();
            if (answer != null) {
                answer.showAnswerUi(false);
            }

            setAutoAnswered(false);
            InCallUtils.sendBroadcastPermitMicUse();
            // Passes false for the app-switch key, which undoes a request made while the memo was
            // active.
            getController().requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, false);
        }

    }

    /**
     * Acts only while the guidance flag is true. That flag stays set through the beep, so this
     * also stops the beep before recording begins.
     */
    public static void stopGuidance() {
        log("stopGuidance");
        if((mediaPlayer != null) && mIsGuidancePlaying){
            mIsGuidancePlaying = false;
            mediaPlayer.stop();
            // The player is reset and then released, and the field is nulled so other methods see
            // that no player exists.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
