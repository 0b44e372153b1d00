/*
 * Keeps process-wide static state for a smart-answer feature: whether the current call was
 * smart-answered, a guidance sound URI, and one MediaPlayer. The answering mode is saved in
 * private SharedPreferences and also passed to the audio system as the "callmemo_enabled"
 * parameter. setSoundPath must first store a non-empty path, or playGuidance does nothing.
 * Playback runs on the voice-call stream, and the player is released on completion, on error or by
 * stopGuidance; the error path and stopGuidance also switch the mode off.
 */
package com.android.incallui.operator.kor;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.vt.manager.VideoCallManager;

import java.io.IOException;

public class SmartAnswerUtils {

    public static final boolean DBG = true;
    private static final String LOG_TAG = "SmartAnswerUtils";
    /**
     * Shared by playGuidance, its callbacks and stopGuidance; null whenever no player is held.
     */
    private static MediaPlayer mediaPlayer=null;
    /**
     * Kept only in memory and never read back from preferences, so it starts false in each new
     * process.
     */
    private static boolean isSmartAnswered = false;
    /**
     * Public and static, so any caller can replace it; an empty value makes playGuidance a no-op.
     */
    public static String mFilePath;
    public static final String mGuidanceSound = "android.resource://com.android.phone/raw/";

    private SmartAnswerUtils() {}

    public static boolean isSmartAnswered() {
        return isSmartAnswered;
    }

    /**
     * Reads the saved flag on every call and returns false if it was never written.
     */
    public static boolean isSmartAnsweringMode(){
        SharedPreferences smartAnswerInfo = InCallApp.getInstance().getSharedPreferences(
                SmartAnswerContants.SMART_ANSWER_MEMO_PREFS_NAME,
                Context.MODE_PRIVATE);
        boolean smartAnsweringMode =  smartAnswerInfo.getBoolean(
                SmartAnswerContants.SMART_ANSWERING_MODE_KEY,
                SmartAnswerContants.DEFAULT_SMART_ANSWERING_MODE_KEY_VALUE);
        log("smartAnsweringMode = "+ smartAnsweringMode);
        return smartAnsweringMode;
    }

    public static void log(String msg) {
        if (DBG) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Works on a copy of the path so the checks and the data source use the same value.
     */
    public static void playGuidance() {
        String filePath = mFilePath;
        log("playGuidance- sound path =" + filePath);
        if(!TextUtils.isEmpty(filePath)) {
            try {
                // Releasing any earlier player first keeps at most one player held at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(InCallApp.getInstance(), Uri.parse(filePath));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                // prepare() blocks until the source is loaded, so a missing or unreadable URI
                // throws IOException before start() runs.
                mediaPlayer.prepare();
                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        log("- Playing completed ");
                        if(mp.isPlaying()){
                            mp.stop();
                        }
                        mp.release();
                        // Clearing the static field tells stopGuidance and the next playGuidance
                        // that nothing is held.
                        mediaPlayer = null;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        log("- Playing error ");
                        if(isSmartAnsweringMode()) {
                            setSmartAnsweringMode(false);
                        }
                        if(mp.isPlaying()){
                            mp.stop();
                        }
                        mp.release();
                        mediaPlayer = null;
                        setSmartAnsweringMode(false);
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
            } catch (IOException e) {
                // This path releases the player but leaves the answering mode as it was, unlike
                // the error listener.
                log(" Exception playGuidance ");
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    public static void setSmartAnswered(boolean smartAnswered) {
        log("smartAnswered = "+ smartAnswered);
        isSmartAnswered = smartAnswered;
        // Keeps the video-call manager's flag equal to the one held here.
        VideoCallManager.getInstance().setSmartAnswered(smartAnswered);
    }

    public static void setSmartAnsweringMode(boolean smartAnsweringMode) {
        final Context context = InCallApp.getInstance();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        log("setSmartAnsweringMode : callmemo_enabled=" + smartAnsweringMode );
        // The audio parameter is set before the preference is saved. apply() writes to disk later,
        // but the in-memory value changes at once, so isSmartAnsweringMode returns the new value
        // right away.
        if(smartAnsweringMode) {
            audioManager.setParameters("callmemo_enabled=true");
        } else {
            audioManager.setParameters("callmemo_enabled=false");
        }
        SharedPreferences smartAnswerPref = context.getSharedPreferences(SmartAnswerContants.SMART_ANSWER_MEMO_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartAnswerPref.edit();
        editor.putBoolean(SmartAnswerContants.SMART_ANSWERING_MODE_KEY, smartAnsweringMode);
        editor.apply();
    }

    public static void setSoundPath(String filePath) {
        log("setSoundPath filePath= "+ filePath);
        // Null or empty paths are ignored, so setSoundPath("") leaves any earlier path in use.
        if(!TextUtils.isEmpty(filePath)) {
            if (!filePath.equals(mFilePath)) {
                mFilePath = filePath;
            }
        }
    }

    /**
     * A held player is stopped if playing and then released; the mode is turned off in every case.
     */
    public static void stopGuidance(){
        log("stopGuidance");
        if (null != mediaPlayer) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setSmartAnsweringMode(false);
    }

    /**
     * Preference file name, keys and default value; this class uses only the file name, the mode
     * key and its default.
     */
    public static class SmartAnswerContants {
        public static final String SMART_ANSWER_MEMO_PREFS_NAME = "com.android.phone.smart_answer_memo_pref";
        public static final String SMART_ANSWERING_MODE_KEY = "isSmartAnsweringMode";
        public static final boolean DEFAULT_SMART_ANSWERING_MODE_KEY_VALUE = false;
        public static final String CALL_REJECTED_KEY = "isCallRejected";
        public static final String SMART_ANSWER_KEY = "isSmartAnswered";
        public static final String GUIDANCE_KEY = "isGuidanceMsgPlaying";
    }

}
