/*
 * Plays the audio side of a hands-free riding mode during calls. It plays a spoken guidance prompt
 * in the device language followed by a beep, and an incoming-call ring that is either a bundled
 * looping sound on the voice-call stream or the system or contact ringtone, with vibration
 * alongside. The playback state is held in static fields (one MediaPlayer, one Ringtone and two
 * flags), so starting a new clip stops and releases whatever player is current, and every instance
 * sees the same state. Completion listeners chain the steps: guidance leads to either a controller
 * timer or the beep, and the beep's completion restores the music volume and starts another
 * controller timer. The music and voice-call volumes are saved before playback and written back on
 * stop, completion or error. Broadcast receivers forward headset, Bluetooth and screen-off events
 * here, and those handlers act only while the ring is active.
 */
package com.android.incallui.bike;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.InCallUtilsMultiSIM;

import java.io.IOException;
import com.android.incallui.wrapper.ReflectUtil;

public class BikeModeAudioManager {
    /**
     * Action of the broadcast that switchAudioRouting sends, carrying the boolean extra
     * "audiomixMode"; this class only sends it and never receives it.
     */
    private static final String ACTION_CHANGE_AUDIO_MIXMODE = "com.android.careConnect.CHANGE_AUDIO_MIXMODE";
    /**
     * What codes handled by mHandler: this one resets the audio parameters that playGuidance set,
     * and it is posted CHANGE_AUDIO_PARAMETER_DELAY ms after stopGuidance.
     */
    private static final int CHANGE_AUDIO_PARAMETER = 1002;
    private static final int CHANGE_AUDIO_PARAMETER_DELAY = 300;
    /**
     * Self-rescheduling tick that keeps the system ringtone playing; see handleRepeat.
     */
    private static final int EVENT_REPEAT = 1003;
    /**
     * Directory of bundled .ogg files, used when the "feature_guidance_sound_uri" feature is
     * absent; each path is this prefix plus a file name.
     */
    private static final String GUIDANCE_SOUND_URI = "/system/media/BikeMode/";
    private static final String LOG_TAG = "BikeModeAudioManager";
    /**
     * Joined with the lowercased language code to form the guidance file name, e.g. "en_US"
     * becomes "guidance_en_us".
     */
    private static final String SOUND_LANGUAGE_PREFIX = "guidance_";
    /**
     * Music-stream volume captured by playGuidance before it raises the volume; -1 means nothing
     * is saved. Beep completion, guidance error and stopGuidance each restore it when it is not -1
     * and then set it back to -1.
     */
    public static int defaultMusicVolume = -1;
    private static boolean mIsGuidancePlayed = false;
    /**
     * True once a ring or a vibration has started. It blocks playRingtone from re-entering and
     * gates the headset, Bluetooth and screen-off handlers.
     */
    private static boolean mIsRingtonePlaying = false;
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Voice-call volume read at the start of playRingtone; it is written back whenever the ring
     * stops, completes, errors or fails to start.
     */
    private static int mPrevInCallVolume;
    private static Ringtone mRingtone = null;
    private BikeCallVibrator mBikeCallVibrator;
    /**
     * Per-contact ringtone URI; when non-null, it replaces the SIM-slot default in playRingtone's
     * system-ringtone branch.
     */
    private String contactRingtoneUri = null;
    private final Context mContext;
    private final BikeModeController mController;
    /**
     * Wired-headset state, seeded in the constructor and updated only by onHeadsetPlugReceived
     * while ringing, so that only real changes toggle the speaker.
     */
    private boolean mIsPluggedIn;
    /**
     * Chooses the path taken when playGuidance completes; it starts false and only playGuidance
     * assigns it, setting it to true.
     */
    private boolean mPlayTwice = false;

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object, and both message codes run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_AUDIO_PARAMETER:
                    final AudioManager audioManager =
                            (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // Undoes the "callmemo_enabled=true" and "dl_ringtone=true" parameters
                        // that playGuidance set.
                        audioManager.setParameters("callmemo_enabled=false");
                        audioManager.setParameters("dl_ringtone=off");
                    }
                    break;
                case EVENT_REPEAT:
                    handleRepeat();
                    break;
            }
        }
    };

    /**
     * Clears the shared static flags and the player and ringtone references, so a new instance
     * does not inherit the ringing or guidance state of an earlier one.
     */
    public BikeModeAudioManager(Context context, BikeModeController controller) {
        mContext = context;
        mController = controller;
        mIsGuidancePlayed = false;
        mIsRingtonePlaying = false;
        mMediaPlayer = null;
        mRingtone = null;

        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Seeds the plug state, so the first plug event received during a ring is compared against
        // the real headset state.
        mIsPluggedIn = audioManager.isWiredHeadsetOn();
    }

    /**
     * Turns a default-ringtone settings URI into the sound it currently points to. getDefaultType
     * returns -1 for a URI that is not a default, and that URI is returned unchanged; a null
     * actual URI also falls back to the input.
     */
    private Uri actualURIfromDefaultURI(Context context, Uri paramUri) {
        int type = RingtoneManager.getDefaultType(paramUri);

        if (type != -1) {
            Log.i(LOG_TAG, "actualURIfromDefaultURI Type : " + type);

            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, type);
            Log.i(LOG_TAG, "Change URI : " + paramUri + " to " + defaultRingtoneUri);

            return defaultRingtoneUri != null ? defaultRingtoneUri : paramUri;
        }

        Log.i(LOG_TAG, "This is not default URI");
        return paramUri;
    }

    /**
     * With no highlight offset, it uses the standard RingtoneManager lookup. Otherwise it looks up
     * semGetRingtone reflectively and passes the offset, falling back to the standard lookup when
     * the method is absent or the invocation throws.
     */
    private Ringtone getRingtone(Uri paramUri) {
        Ringtone ringtone;
        int offset = getRingtoneOffset(paramUri);

        if (offset == 0) {
            ringtone = RingtoneManager.getRingtone(mContext, paramUri);
        } else {
            java.lang.reflect.Method semGetRingtone = ReflectUtil.getMethod(RingtoneManager.class,
                    "semGetRingtone", Context.class, int.class, Uri.class);
            try {
                ringtone = semGetRingtone != null
                        ? (Ringtone) semGetRingtone.invoke(null, mContext, offset, paramUri)
                        : RingtoneManager.getRingtone(mContext, paramUri);
            } catch (ReflectiveOperationException e) {
                ringtone = RingtoneManager.getRingtone(mContext, paramUri);
            }
        }
        // Forced onto the ring stream whichever lookup produced the ringtone.
        ringtone.setStreamType(AudioManager.STREAM_RING);

        return ringtone;
    }

    /**
     * Reads the "highlight_offset" query parameter, e.g. "...?highlight_offset=1500" gives 1500; a
     * null URI or a missing or empty parameter gives 0. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException, which is not caught here.
     */
    private int getRingtoneOffset(Uri paramUri) {
        int offset = 0;
        if (paramUri != null) {
            String theStart = paramUri.getQueryParameter("highlight_offset");
            if (theStart != null && !theStart.isEmpty()) {
                offset = Integer.parseInt(theStart);
            }
            Log.d(LOG_TAG, " getRingtoneOffset highlight_offset offset = " + offset);
        }

        return offset;
    }

    /**
     * Restarts the ringtone if it has stopped, then re-posts EVENT_REPEAT every
     * RESTART_RINGER_MILLIS for as long as the incoming call is still INCOMING and mRingtone is
     * set. The chain ends on the first tick where either condition fails, or when stopRingtone
     * removes the pending message.
     */
    private void handleRepeat() {
        Call call = CallList.getInstance().getIncomingCall();
        boolean isIncomingRinging = call != null && call.getState() == Call.State.INCOMING;

        if (mRingtone != null && isIncomingRinging) {
            if (!mRingtone.isPlaying()) {
                mRingtone.play();
                Log.i(LOG_TAG, "Repeat ringtone.");
            } else {
                Log.d(LOG_TAG, "Ringtone already playing.");
            }
            synchronized (this) {
                // The hasMessages check keeps a single pending tick when this is reached from both
                // playRingtone and the handler.
                if (!mHandler.hasMessages(EVENT_REPEAT)) {
                    mHandler.sendEmptyMessageDelayed(EVENT_REPEAT, RESTART_RINGER_MILLIS);
                }
            }
        }
    }

    public static boolean isGuidancePlayed() {
        return mIsGuidancePlayed;
    }

    public static boolean isRingtonePlaying() {
        Log.d(LOG_TAG, "isRingtonePlaying = " + mIsRingtonePlaying);
        return mIsRingtonePlaying;
    }

    /**
     * Apart from the constructor, this is the only writer of mIsGuidancePlayed.
     */
    public static void setGuidancePlayed(boolean isPlayed) {
        mIsGuidancePlayed = isPlayed;
    }

    /**
     * The feature flag selects a resource URI or a file under GUIDANCE_SOUND_URI. Any current
     * player is stopped and released first, so the beep cuts off whatever was playing.
     */
    public void guidanceBeepSoundPlay() {
        String mSoundPath = InCallUIFeature.hasFeature("feature_guidance_sound_uri") ?
                "android.resource://com.samsung.android.app.bikemode/raw/guidance_beep"
                : BikeModeAudioManager.GUIDANCE_SOUND_URI + "guidance_beep.ogg";

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Always true here, because the block above leaves mMediaPlayer null.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        try {
            mMediaPlayer.setDataSource(mContext,
                    Uri.parse(mSoundPath));
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();

            // Completion restores the music volume that playGuidance saved and resets the
            // sentinel. It then hands the controller 5000 and 0 when a call is active or held.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(LOG_TAG, "guidanceBeepSoundPlay: beep sound completed");
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                    mMediaPlayer = null;
                    AudioManager am = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (defaultMusicVolume != -1) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, defaultMusicVolume, 0);
                    }
                    defaultMusicVolume = -1;
                    Call activeCall = CallList.getInstance().getActiveOrBackgroundCall();
                    if (activeCall != null) {
                        mController.startBikeModeTimer(5000, 0);
                    }
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; the saved music volume is left for stopGuidance to restore.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(LOG_TAG, "guidanceBeepSoundPlay : Playing Error");
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    return true;
                }
            });

        } catch (IOException ex) {
            Log.d(LOG_TAG, "guidanceBeepSoundPlay : Exception");
        }
    }

    /**
     * Runs only while ringing. When Bluetooth audio connects, the speaker is turned off and the
     * voice-call volume saved by playRingtone is restored, undoing the maximum set for the
     * speaker. When it disconnects, the ring goes back to the speaker. A missing extra defaults to
     * STATE_AUDIO_DISCONNECTED, which turns the speaker on.
     */
    public void onAudioStateChangedReceived(final Intent intent) {
        if (mIsRingtonePlaying) {
            final AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            int newState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            Log.d(LOG_TAG, "mBluetoothStateReceiver: HEADSET_AUDIO_STATE_CHANGED_ACTION");
            Log.d(LOG_TAG, "==> new state: " + newState);
            if (newState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                Log.d(LOG_TAG, "set Speaker false");
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mPrevInCallVolume, 0);

            } else if (newState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                Log.d(LOG_TAG, "set Speaker true");
                audioManager.setSpeakerphoneOn(true);

            }
        }
    }

    /**
     * The "state" extra is 1 when a wired headset is plugged in, and a missing extra defaults to 0
     * (unplugged). Plugging in turns the speaker off and restores the saved voice-call volume;
     * unplugging turns the speaker on.
     */
    public void onHeadsetPlugReceived(final Intent intent) {
        if (mIsRingtonePlaying) {
            boolean isPluggedIn = false;
            int state = intent.getIntExtra("state", 0);
            isPluggedIn = (state == 1);

            final AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (mIsPluggedIn != isPluggedIn) {
                Log.v(LOG_TAG, "onHeadsetPluggedInChanged, mIsPluggedIn: ->"
                        + mIsPluggedIn + " isPluggedIn: ->" + isPluggedIn);
                mIsPluggedIn = isPluggedIn;

                if (!mIsPluggedIn) {
                    Log.d(LOG_TAG, "onHeadsetPluggedInChanged: set Speaker true");
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    Log.d(LOG_TAG, "onHeadsetPluggedInChanged: set Speaker false");
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL, mPrevInCallVolume, 0);
                }
            }
        }
    }

    /**
     * The intent is not read; any screen-off event during a ring silences it.
     */
    public void onScreenOffReceived(final Intent intent) {
        if (mIsRingtonePlaying) {
            stopRingtone();
        }
    }

    /**
     * English fallback, called when playGuidance cannot load the localized file. When it completes
     * with a call active or held, it goes straight to the beep instead of the timer path that
     * playGuidance uses.
     */
    public void playEnglishGuidance() {
        String soundPath = InCallUIFeature.hasFeature("feature_guidance_sound_uri") ?
                "android.resource://com.samsung.android.app.bikemode/raw/guidance_en_us"
                : BikeModeAudioManager.GUIDANCE_SOUND_URI + "guidance_en_us.ogg";

        Log.d(LOG_TAG, "- sound path =" + soundPath);

        if (!TextUtils.isEmpty(soundPath)) {
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(mContext, Uri.parse(soundPath));

                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(LOG_TAG, "playEnglishGuidance: Guidance play completed");
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mMediaPlayer = null;
                        Call activeCall = CallList.getInstance().getActiveOrBackgroundCall();
                        if (activeCall != null) {
                            guidanceBeepSoundPlay();
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(LOG_TAG, "playEnglishGuidance onError: " + what);
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mMediaPlayer = null;
                        return true;
                    }
                });
            } catch (IOException e) {
                Log.d(LOG_TAG, "playEnglishGuidance: " + e);
            }
        }
    }

    /**
     * Switches audio to MODE_NORMAL with the mic unmuted, saves the music volume and starts DTMF
     * recognition by broadcast. It then plays the localized prompt at two steps below the maximum
     * music volume.
     */
    public void playGuidance() {
        final AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        Log.d(LOG_TAG, "Audio Mode is " + audioManager.getMode());

        audioManager.setParameters("callmemo_enabled=true");
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);

        // Saved before the volume is raised at the prepare step, so stopGuidance, the beep or the
        // error path can put it back.
        defaultMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mPlayTwice = true;

        String language = Settings.Secure.getString(mContext.getContentResolver(),
                "language_list");
        // A missing setting or "en_GB" maps to "en_US". Any other value is lowercased as it
        // stands, e.g. "ko_KR" becomes "guidance_ko_kr", which is a resource name with no
        // extension or a file path ending in ".ogg".
        if (language == null || "en_GB".equals(language)) {
            language = "en_US";
        }
        language = SOUND_LANGUAGE_PREFIX + language.toLowerCase();

        String soundPath = InCallUIFeature.hasFeature("feature_guidance_sound_uri") ?
                "android.resource://com.samsung.android.app.bikemode/raw/"+ language
                : BikeModeAudioManager.GUIDANCE_SOUND_URI + language + ".ogg";

        Log.d(LOG_TAG, "- sound path: " + soundPath);

        final Intent bikeCallRecognitionIntent =
                new Intent("com.samsung.BikeMode.StartDTMFRecognition");
        // Sent before the sound loads, so recognition starts even when loading fails and the
        // English fallback is used.
        mContext.sendBroadcast(bikeCallRecognitionIntent);
        Log.d(LOG_TAG, "broadcast com.samsung.BikeMode.StartDTMFRecognition");

        if (!TextUtils.isEmpty(soundPath)) {
            try {
                // Reset to "dl_ringtone=off" by the delayed handler message after stopGuidance.
                audioManager.setParameters("dl_ringtone=true");

                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(mContext, Uri.parse(soundPath));
                mMediaPlayer.prepare();
                // Raised only after prepare succeeds, so a load failure leaves the music volume
                // untouched; e.g. a maximum of 15 gives 13.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) -2, 0);
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(LOG_TAG, "playGuidance: Guidance play completed, playTwice = "
                                + mPlayTwice);
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mMediaPlayer = null;
                        Call activeCall = CallList.getInstance().getActiveOrBackgroundCall();
                        if (activeCall != null) {
                            // With mPlayTwice set, the controller receives 5000 and 3; otherwise
                            // the beep plays next. Nothing follows when no call is active or held.
                            if (mPlayTwice) {
                                mController.startBikeModeTimer(5000, 3);
                            } else {
                                guidanceBeepSoundPlay();
                            }
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d("BikeModeInCallUI_legacy", "BikeModeUtils : playGuidance : Playing error ");
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mMediaPlayer = null;
                        // The saved music volume is restored unless semIsSafeMediaVolumeDeviceOn
                        // reports true; the sentinel is cleared either way.
                        if (defaultMusicVolume != -1 && !isSafeMediaVolumeDeviceOn(audioManager)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    defaultMusicVolume, 0);
                        }
                        defaultMusicVolume = -1;
                        return true;
                    }
                });
            } catch (IOException e) {
                // An IOException from setDataSource or prepare switches to the English prompt; the
                // DTMF broadcast and the parameter changes above already took effect.
                Log.d("BikeModeInCallUI_legacy", "BikeModeUtils : playGuidance : Exception");
                playEnglishGuidance();
            }

        }
    }

    /**
     * Interval in milliseconds between handleRepeat ticks.
     */
    private static final int RESTART_RINGER_MILLIS = 3000;

    /**
     * Does nothing while a ring is already active. The bundled-sound branch loops a file on the
     * voice-call stream; the other branch resolves the system or contact ringtone and repeats it
     * through handleRepeat. Both branches route to the speaker unless Bluetooth or a wired headset
     * is the audio route, and both may start vibration.
     */
    public void playRingtone(final boolean playBMRingtone) {
        if (mIsRingtonePlaying) {
            return;
        }

        final AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Captured before any volume change, so every stop path can restore it.
        mPrevInCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        audioManager.setParameters("callmemo_enabled=false");

        Log.d(LOG_TAG, "prevInCallVolume = " + mPrevInCallVolume);
        Log.d(LOG_TAG, "playRingtone - playBMRingtone: " + playBMRingtone);

        mBikeCallVibrator = BikeCallVibrator.getInstance(mContext);

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // Set before setDataSource and prepare, because MediaPlayer applies the stream type only
        // before preparing.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        try {
            if (playBMRingtone) {
                String soundPath = InCallUIFeature.hasFeature("feature_guidance_sound_uri") ?
                        "android.resource://com.samsung.android.app.bikemode/raw/"
                        + "bike_mode_ringtone" : BikeModeAudioManager.GUIDANCE_SOUND_URI
                        + "bike_mode_ringtone.ogg";
                mMediaPlayer.setDataSource(mContext, Uri.parse(soundPath));
                // The controller timer starts with 20000 and 1 as soon as the data source is
                // accepted, before prepare.
                mController.startBikeModeTimer(20000, 1);

                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);

                final int mode = AudioModeProvider.getInstance().getAudioMode();
                Log.d(LOG_TAG, "maxRingtoneVolume = "
                        + audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));

                // On a Bluetooth or wired-headset route, the volume is left as it is. On the
                // speaker, the ring stream's maximum index is applied to the voice-call stream.
                if (mode == CallAudioState.ROUTE_BLUETOOTH || mode == CallAudioState.ROUTE_WIRED_HEADSET) {
                    Log.d("BikeModeInCallUI_legacy", "playRingtone : set Speaker false");
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    Log.d(LOG_TAG, "playRingtone : set Speaker true");
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }
                audioManager.getRingerMode();
                mMediaPlayer.start();
                mIsRingtonePlaying = true;
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        Log.d(LOG_TAG, "playRingtone : Ringtone for urgent Call completed");
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mMediaPlayer = null;
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                mPrevInCallVolume, 0);
                        mIsRingtonePlaying = false;
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(LOG_TAG, "playRingtone : Playing Error");
                        mp.stop();
                        mp.release();
                        mMediaPlayer = null;
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_VOICE_CALL, mPrevInCallVolume, 0);
                        mIsRingtonePlaying = false;
                        return true;
                    }
                });
                int shouldVibrate = 0;
                shouldVibrate = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.VIBRATE_WHEN_RINGING, 0);

                if (shouldVibrate != 0) {
                    shouldVibrate = 1;
                }

                // In this branch, vibration depends only on the vibrator being idle and on
                // "all_sound_off" being 0 (0 when unset), not on the ringer mode.
                if (mBikeCallVibrator != null && !mBikeCallVibrator.isVibrating() &&
                    Settings.System.getInt(
                    mContext.getContentResolver(), "all_sound_off", 0) == 0) {
                    mBikeCallVibrator.startVibration();
                    mIsRingtonePlaying = true;
                }
            } else {

                // Default ringtone by SIM slot: phone id 1 uses ringtone_2, id 2 uses ringtone_3,
                // and any other id uses ringtone. A contact ringtone URI, when set, overrides all
                // three.
                String ringtoneUri = "content://settings/system/ringtone";

                Call call = CallList.getInstance().getIncomingCall();

                int currentPhoneId = 0;
                currentPhoneId = InCallUtilsMultiSIM.getPhoneId(call);

                boolean isIncomingRinging = call != null && call.getState() == Call.State.INCOMING;

                if (currentPhoneId == 1) {
                    ringtoneUri = "content://settings/system/ringtone_2";
                } else if (currentPhoneId == 2) {
                    ringtoneUri = "content://settings/system/ringtone_3";
                }

                boolean useCustomRingtone = false;

                if (!useCustomRingtone) {
                    if (contactRingtoneUri != null) {
                        ringtoneUri = contactRingtoneUri;
                    }
                }
                Log.d(LOG_TAG, "ringtoneUri = " + contactRingtoneUri);
                mRingtone = getRingtone(actualURIfromDefaultURI(mContext, Uri.parse(ringtoneUri)));

                final int mode = AudioModeProvider.getInstance().getAudioMode();
                Log.d(LOG_TAG, "maxRingtoneVolume = "
                        + audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));

                if (mode == CallAudioState.ROUTE_BLUETOOTH || mode == CallAudioState.ROUTE_WIRED_HEADSET) {
                    Log.d("BikeModeInCallUI_legacy", "playRingtone : set Speaker false");
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    Log.d(LOG_TAG, "playRingtone : set Speaker true");
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }

                // The ringtone is audible only in normal ringer mode while the call is still
                // INCOMING. handleRepeat plays it and starts the repeat chain.
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode != AudioManager.RINGER_MODE_SILENT
                        && ringerMode != AudioManager.RINGER_MODE_VIBRATE && isIncomingRinging) {
                    handleRepeat();
                    mIsRingtonePlaying = true;
                }

                int shouldVibrate = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.VIBRATE_WHEN_RINGING, 0);

                if (shouldVibrate != 0) {
                    shouldVibrate = 1;
                }

                if (mBikeCallVibrator != null && !mBikeCallVibrator.isVibrating() &&
                    Settings.System.getInt(mContext.getContentResolver(),
                    "all_sound_off", 0) == 0) {
                    // Silent mode never vibrates. Vibrate mode always does, and normal mode does
                    // only when "vibrate when ringing" is on, all subject to the vibrator being
                    // idle and "all_sound_off" being 0.
                    if ((shouldVibrate != 0 && ringerMode == AudioManager.RINGER_MODE_NORMAL)
                            || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        mBikeCallVibrator.startVibration();
                        mIsRingtonePlaying = true;
                    }
                }

                // Neither a ring nor a vibration started, so the speaker and volume changes are
                // undone; the flag stays false, so a later call can try again.
                if (!mIsRingtonePlaying) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            mPrevInCallVolume, 0);
                }
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "playRingtone : Exception");
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mPrevInCallVolume, 0);
        }
    }

    /**
     * With an active call, it holds the call, mutes, sets the bike call type to 6, stops guidance
     * and hands the controller 600 and 5. Without an active call, it does nothing.
     */
    public void processDTMFResponse() {
        Log.v(LOG_TAG, "processDTMFResponse");

        Call activeCall = CallList.getInstance().getActiveCall();
        if (activeCall != null) {
            TelecomAdapter.getInstance().holdCall(activeCall.getId());
            TelecomAdapter.getInstance().mute(true);
            BikeModeUtils.setBikeModeCallType(6);

            stopGuidance();
            mController.startBikeModeTimer(600, 5);
        }
    }

    public void setContactRingtoneUri(final String uri) {
        contactRingtoneUri = uri;
    }

    /**
     * Stops any ring first, then whatever player is current, and restores the music volume unless
     * a safe-media-volume device is on. The parameter reset is posted 300 ms later, replacing any
     * pending reset so that only one runs.
     */
    public void stopGuidance() {
        Log.d(LOG_TAG, "BikeModeInCallUI_legacy: stopGuidance");

        if (mIsRingtonePlaying) {
            stopRingtone();
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            if (defaultMusicVolume != -1 && !isSafeMediaVolumeDeviceOn(audioManager)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultMusicVolume, 0);
            }
            defaultMusicVolume = -1;
        }

        if (mHandler != null) {
            if (mHandler.hasMessages(CHANGE_AUDIO_PARAMETER)) {
                mHandler.removeMessages(CHANGE_AUDIO_PARAMETER);
            }
            Log.d(LOG_TAG, "changeAudioParamater");
            mHandler.sendEmptyMessageDelayed(CHANGE_AUDIO_PARAMETER, CHANGE_AUDIO_PARAMETER_DELAY);
        }
    }

    /**
     * Vibration stops unconditionally, while the player and ringtone are stopped only while the
     * flag is set. Either or both may be released. Each path turns the speaker off and restores
     * the voice-call volume, and removing EVENT_REPEAT ends the handleRepeat chain.
     */
    public void stopRingtone() {
        Log.d(LOG_TAG, "Stop Ringtone called");

        if (mBikeCallVibrator != null) {
            mBikeCallVibrator.stopVibration();
        }

        if (mIsRingtonePlaying) {
            // Releases whichever player is current, which may be a guidance or beep player if one
            // replaced the ring.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;

                AudioManager audioManager = (AudioManager) mContext
                        .getSystemService(Context.AUDIO_SERVICE);

                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(false);
                    Log.d(LOG_TAG, "prevInCallVolume = " + mPrevInCallVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            mPrevInCallVolume, 0);
                }
                Log.d(LOG_TAG, "Ringtone Stopped");
            }
            if (mRingtone != null) {
                mRingtone.stop();
                mRingtone = null;

                if (mHandler != null) {
                    if (mHandler.hasMessages(EVENT_REPEAT)) {
                        mHandler.removeMessages(EVENT_REPEAT);
                    }
                }

                AudioManager audioManager = (AudioManager) mContext
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(false);
                    Log.d(LOG_TAG, "prevInCallVolume = " + mPrevInCallVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            mPrevInCallVolume, 0);
                }
                Log.d(LOG_TAG, "Ringtone Stopped");
            }
            mIsRingtonePlaying = false;
        }
    }

    /**
     * Fire-and-forget broadcast; nothing here depends on who receives it.
     */
    public void switchAudioRouting(boolean audiomixMode) {
        Intent mIntent = new Intent();
        mIntent.setAction(ACTION_CHANGE_AUDIO_MIXMODE);
        mIntent.putExtra("audiomixMode", audiomixMode);
        mContext.sendBroadcast(mIntent);
    }


    /**
     * The device maker's check whether audio goes to a device with a safe media volume limit;
     * false where the platform lacks it.
     */
    private static boolean isSafeMediaVolumeDeviceOn(AudioManager audioManager) {
        // Boolean.TRUE.equals yields false for a null or non-Boolean result as well as for
        // Boolean.FALSE.
        return Boolean.TRUE.equals(ReflectUtil.invoke(audioManager,
                ReflectUtil.getMethod(AudioManager.class, "semIsSafeMediaVolumeDeviceOn")));
    }
}
