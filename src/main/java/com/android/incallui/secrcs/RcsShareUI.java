/*
 * Decides which RCS content-sharing controls the in-call screen shows and applies that choice. It
 * also passes call details and user choices to external sharing components through intents and
 * broadcasts. prepareRcsUiElements stores the call, context and button views in static fields,
 * then starts background tasks that query the own-capability and in-call service content
 * providers. On the main thread those tasks either set button visibility directly or record
 * need-to-show and need-to-enable flags that the call button UI reads back. Capability callbacks
 * from two capability services update shared static self and remote flags, write the isSketch
 * system setting and ask the button fragment to refresh. Incoming share sessions are read from an
 * active-sessions provider to build accept or reject dialogs, and disconnect and tearDown release
 * listeners, dialogs and view references.
 */
package com.android.incallui.secrcs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.ProximitySensor;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.garvivan.services.rcs.ConnectionManager;
import com.garvivan.services.rcs.RcsService;
import com.garvivan.services.rcs.RcsServiceControl;
import com.garvivan.services.rcs.RcsServiceException;
import com.garvivan.services.rcs.RcsServiceListener;
import com.garvivan.services.rcs.capability.CapabilitiesListener;
import com.garvivan.services.rcs.capability.CapabilitiesService;
import com.garvivan.services.rcs.contact.ContactId;
import com.sec.ims.options.Capabilities;
import com.sec.ims.options.CapabilityListener;
import com.sec.ims.options.CapabilityManager;
import com.sec.ims.util.ImsUri;

import java.util.EnumSet;
import java.util.List;

/**
 * Used as a lazily created singleton. Much of its state lives in public static fields that other
 * in-call classes read. The button decisions, dialogs and observers are instance fields, so they
 * start over after tearDown drops the instance.
 */
public class RcsShareUI implements RcsTransferConstants {

    /**
     * ACTION_SEND_NUMBER_TOKEN and CATEGORY_NUMBER_TOKEN address the broadcast built in
     * sendPhoneNumberBroadcast, and ACTION_SPEAKER_UPDATE is the broadcast sent by
     * updateAudioState.
     */
    public static final String ACTION_SEND_NUMBER_TOKEN = "com.samsung.rcs.contentsharing.action.NUMBER_TOKEN";
    public static final String CATEGORY_NUMBER_TOKEN = "com.samsung.rcs.number.category.ACTION";
    public static final String ACTION_MUTE_UPDATE = "com.samsung.rcs.intent.action.MUTE_UPDATE";
    public static final String ACTION_SPEAKER_UPDATE = "com.samsung.rcs.intent.action.SPEAKER_UPDATE";
    public static final String ACTION_TO_OPTIONS_CALL_HOLD = "com.samsung.rcs.intent.action.ACTION_RCS_CALL_HOLD";
    private static final String AUTHORITY = "com.samsung.rcs.autoconfigurationprovider";
    /**
     * Broadcast by the button setup methods with a MENU_STRING extra; an empty string goes out
     * when the promoted RCS button is offered.
     */
    private static final String ACTION_MENU_CHANGE = "com.samsung.android.incalllui.rcsshareui.action.ACTION_MENU_CHANGE";
    /**
     * Broadcast by updateRemoteCapabilities with an isSketch extra of "1" or "0" whenever remote
     * capabilities are available and a context is stored.
     */
    private static final String ACTION_CAPABILITY_CHANGED = "com.samsung.android.incalllui.rcsshareui.action.ACTION_CAPABILITY_CHANGED";

    private static final String LOG_TAG = RcsShareUI.class.getSimpleName();
    /**
     * Activity class name compared against task top activities by isRcsOnTopScreen,
     * isCshTopMostActivity and resumeShare.
     */
    private static final String CSH_ACTIVITY_NAME = "com.samsung.rcs.share.ContentShareActivity";
    private static final String SHARING_DIALOG_ACTIVITY_NAME =
            "com.samsung.rcs.share.RcsSharingServiceListDialog";
    /**
     * Package and service class used to build the explicit intent that stopOverlayService stops.
     */
    private static final String CRANE_PACKAGE_NAME = "com.samsung.crane";
    private static final String OVERLAY_SERVICE_CLASS =
            "com.samsung.crane.contentshare.ShareOverlayService";
    /**
     * Dial-string characters that stripSeparators keeps along with digits, '*', '#' and '+'.
     */
    private static final char WILD = 'N';
    private static final char WAIT = ';';
    private static final char PAUSE = ',';
    /**
     * Set in setupConnection, either created there or taken from the existing ConnectionManager
     * instance; the static MyCapabilitiesListener reads it to fetch the local capabilities.
     */
    private static ConnectionManager mCnxManager = null;
    /**
     * Action and extra key of the broadcast that sendToast sends; the message text travels in
     * EXTRA_RCS_TOAST.
     */
    private static final String RCS_TOAST = "com.samsung.rcs.intent.action.RCS_TOAST";
    private static final String EXTRA_RCS_TOAST = "com.samsung.rcs.intent.extra.RCS_TOAST_MESSAGE";

    /**
     * Optional column of the own-capability rows; queryOwnCaps looks for ADDINFO_LOCAL_OFFLINE
     * inside it.
     */
    private static final String ADDITIONAL_INFO = "additional_info";

    public static final String AUTOCONFIGURATIONAUTHORITY = AUTHORITY;
    /**
     * Column read by RcsSwitchQueryTask from RCS_SWITCH_PREFERENCE_URI.
     */
    public static final String COL_RCS_ENABLED = "rcs_enabled";
    /**
     * Written only on the main thread by RcsSwitchQueryTask.onPostExecute; an unknown switch state
     * leaves it false.
     */
    public static boolean isRcsSwtich = false;
    public static final String IS_MUTE_ON = "is_mute_on";
    public static final String IS_SPEAKER_ON = "is_speaker_on";
    /**
     * Extension name that MyCapabilitiesListener looks for in both the local and the remote
     * supported extensions.
     */
    public static final String CAPABILITY_CRANE = "gsma.sharedmap";

    /**
     * Values for the capCategory argument of getCraneCap; each selects which group of self or
     * remote flags is rewritten.
     */
    public static final int PRECALL_CAP = 100;
    public static final int INCALL_CAP = 101;
    public static final int POSTCALL_CAP = 102;

    /**
     * Values for the capType argument of getCraneCap: CAP_SELF reads own capabilities, CAP_REMOTE
     * looks up the given number.
     */
    public static final int CAP_SELF = 103;
    public static final int CAP_REMOTE = 104;

    /**
     * queryOwnCaps matches ADDINFO_LOCAL_OFFLINE as a substring, so an additional_info value such
     * as "fresh;local_offline;" marks the device as locally offline.
     */
    private static final String ADDINFO_SEPARATOR = ";";
    private static final String ADDINFO_NONE = "";
    private static final String ADDINFO_REMOTE_OFFLINE = "remote_offline" + ADDINFO_SEPARATOR;
    private static final String ADDINFO_LOCAL_OFFLINE = "local_offline" + ADDINFO_SEPARATOR;

    private static final String ADDITIONAL_INFO_NONE = "";
    private static final String ADDITIONAL_INFO_REMOTE_OFFLINE = "remote_offline;";
    private static final String ADDITIONAL_INFO_LOCAL_OFFLINE = "local_offline;";
    private static final String ADDITIONAL_INFO_REMOTE_ONLINE = "fresh;";

    /**
     * Base URI for auto-configuration paths; getMaxImageSize appends the image size path to it.
     */
    private static final Uri AUTO_CONFIGURATION_URI = Uri.parse("content://" + AUTHORITY + "/");
    /**
     * Queried by RcsSwitchQueryTask and observed by rcsEnableObserver once registerRcsObserver
     * runs.
     */
    public static final Uri RCS_SWITCH_PREFERENCE_URI = Uri
            .parse("content://com.sec.ims.android.rcs/preferences/1");

    /**
     * Same authority as AUTO_CONFIGURATION_URI; getComposerAuth appends the composer authorization
     * path to it.
     */
    public static final Uri AUTO_CONFIGURATION_URI_CRANE = Uri
            .parse("content://" + AUTOCONFIGURATIONAUTHORITY + "/");

    /**
     * Shared by every RcsSwitchQueryTask run and reassigned on each query; each run closes the
     * cursor it reads.
     */
    private static Cursor rcsSwitchCursor;

    /**
     * Set in setupConnection only when no ConnectionManager exists yet, and passed to
     * ConnectionManager.createInstance.
     */
    private static RcsServiceControl mRcsServiceControl;
    /**
     * Upper bound on the running tasks fetched by isCraneRunning and isCshRunning.
     */
    private static final int MAX_TASK = 1000;

    /**
     * Observer type codes for registerRcsObserver and unregisterRcsObserver: 1 selects the content
     * observer and 2 the capability observer.
     */
    public static final int RCS_CONTENT_OBSERVER = 1;
    public static final int RCS_CAPA_OBSERVER = 2;
    public static final int REGISTER = 3;
    public static final int UNREGISTER = 4;
    public static final int RCS_SESSION_OBSERVER = 5;

    private static final String BEEP_SOUND = "android.resource://"+ "com.sec.android.app.clockpackage"
                    + "/raw/alert_on_call";

    /**
     * Set by prepareRcsUiElements and cleared by disconnect and tearDown. Methods that broadcast
     * or write settings check it for null first and skip that step when it is unset.
     */
    public static Context mContext = null;
    /**
     * The call passed to the last prepareRcsUiElements; the provider query and the button refresh
     * callbacks use it.
     */
    private static Call mCall = null;
    /**
     * Extra gate on showing the bluetooth button in the call-plus paths of setupRcsServicesButton
     * and applyNonCallPlus; set through setNoShowVolumeAvailable.
     */
    private static boolean mNoShowVolumeAvailable = true;

    /**
     * View references stored by prepareRcsUiElements so the static applyCallPlus and
     * applyNonCallPlus can change them later; tearDown clears them, after which those methods do
     * nothing.
     */
    private static ViewStub mPromotedButtonStub = null;
    private static ViewStub mShareButtonStub = null;
    private static Button mPromotedButton = null;
    private static Button mShareButton = null;
    private static ToggleButton mBluetoothButton = null;
    private static Button mAddCallButton = null;
    private static Capabilities myCapabilities;
    private static Capabilities remoteCapabilities;

    /**
     * Set by queryInCallServiceProvider: true only when the in-call service provider returned at
     * least one row for the current number.
     */
    public static boolean mHasRcsServices = false;
    /**
     * Recomputed from the call state by prepareRcsUiElements and setupPromotedServiceButton; the
     * enable checks require it.
     */
    public static boolean mIsActiveCall = false;

    public static String mCallPlusSubject;
    /**
     * Set once the own capabilities report capable and cleared by disconnect.
     * queryInCallServiceProvider uses it to choose between the two URI forms.
     */
    private static boolean mReConnect = false;

    /**
     * Result of the last queryOwnCaps run, written from the background tasks.
     */
    public static boolean mIsSelfCapable = false;
    public static boolean mIsConference = false;

    /**
     * When true, the share button stays hidden in updateRcsServicesState, setupRcsServicesButton,
     * applyNonCallPlus and setupLegacyInCallButtons.
     */
    public static boolean is2G = false;
    public static boolean isMT = false;

    /**
     * Refreshed from the ultra_powersaving_mode system setting on each prepareRcsUiElements call;
     * a value of 1 hides the RCS buttons.
     */
    private static boolean mUltraPowerMode = false;
    /**
     * Changed by queryOwnCaps, fetchOwnCapabilities and disconnect. The first two refresh the RCS
     * fragment only when the value actually flips.
     */
    public static boolean isRcsServiceRegistered = false;
    /**
     * Set through setCallPlusAvailable. When true, the share button is hidden in favour of the
     * call-plus layout.
     */
    public static boolean mIsCallPlusAvailable = false;
    public static boolean mIsExtraVolumeAvailable = false;

    /**
     * Feature values that updateRemoteCapabilities and getCraneCap treat as a remote with no
     * features, which clears isPostCallRemote.
     */
    private static final int FEATURE_NULL = 0x01000000;
    private static final int FEATURE_NONE = 0;

    /**
     * Set by getComposerAuth. For ims_crane video invitations it selects a plain message instead
     * of the send-my-video choice list.
     */
    public static boolean isBB = false;

    /**
     * Created by getInstance and cleared by tearDown, so the instance fields reset on the next
     * getInstance.
     */
    private static RcsShareUI sMe = null;

    /**
     * Created once by setupRcsCallCard and released and cleared before that method returns.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Local flag set by getComposerAuth, getCraneCap, MyCapabilitiesListener and
     * fetchOwnCapabilities. It is passed as CRANE_CAPA to started activities and hides the share
     * button in updateRcsServicesState.
     */
    public static boolean isCrane = false;

    public static boolean isDataAndVoiceSim = true;
    /**
     * Remote counterpart of isCrane. It is combined with isCrane to decide the isSketch setting
     * and cleared by resetCaps.
     */
    public static boolean isCraneRemote = false;

    /**
     * Self and remote flags per feature group, written by fetchOwnCapabilities,
     * updateRemoteCapabilities and getCraneCap. The VSH pair gates the promoted button and the ISH
     * pair gates the share button in the button setup methods.
     */
    public static boolean isInCallSelf = false;
    public static boolean isInCallRemote = false;

    public static boolean isPreCallSelf = false;
    public static boolean isPreCallRemote = false;

    public static boolean isPostCallSelf = false;
    public static boolean isPostCallRemote = false;

    public static boolean isVSHSelf = false;
    public static boolean isVSHRemote = false;
    public static boolean isISHSelf = false;
    public static boolean isISHRemote = false;

    /**
     * Feature tag whose is_enabled value queryOwnCaps copies into its group-chat count for
     * logging.
     */
    private static final String FT_IN_GROUP_CHAT = "ft-in-group-chat";

    /**
     * Number in the form the capability framework reported it, stored when a capability change
     * matches the current call. sendPhoneNumberBroadcast can prefer it.
     */
    public static String mRemoteNumberFW;
    /**
     * Last local and remote capabilities seen by MyCapabilitiesListener, kept static because that
     * listener is a static nested class.
     */
    private static com.garvivan.services.rcs.capability.Capabilities myCapabilities1;
    private static com.garvivan.services.rcs.capability.Capabilities remoteCapabilities1;

    /**
     * Registered on RCS_SWITCH_PREFERENCE_URI by registerRcsObserver and removed by tearDown. Its
     * callback runs on the main looper and only logs the change.
     */
    public static ContentObserver rcsEnableObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(LOG_TAG, "onChange rcsEnableObserver" + selfChange);
            Log.d(LOG_TAG, "onChange rcsEnableObserver uri" + uri);
        }
    };

    /**
     * Created at most once per instance by getCurrentCapabilities, and removed from the capability
     * API and cleared by disconnect.
     */
    private MyCapabilitiesListener capabilitiesListener = null;

    /**
     * Plays the alert-on-call sound once. onPreExecute builds the pool on the calling thread,
     * doInBackground loads and plays it, and onPostExecute releases it.
     */
    private class soundPoolTask extends AsyncTask<Context, SoundPool, SoundPool> {

        /**
         * Created in onPreExecute, so it exists before doInBackground reads it on the worker
         * thread.
         */
        SoundPool soundPool = null;

        @Override
        protected SoundPool doInBackground(Context... params) {
            try {
                final int soundID;
                // Loads the raw resource with priority 1. The returned id is what onLoadComplete
                // plays, captured as a final local.
                soundID = soundPool.load(params[0], R.raw.alert_on_call, 1);
                Log.d(LOG_TAG, "Load SoundPool :" + soundPool, true);
                Log.d(LOG_TAG, "SoundID :" + soundID);
                // Playback starts from the load-complete callback because a sample cannot play
                // until loading finishes.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means the load succeeded; any other status plays nothing.
                        if (status == 0) {
                            // Plays at 0.8 volume on both channels, priority 1, no loop (0) and
                            // normal rate 1.0.
                            soundPool.play(soundID, 0.8f, 0.8f, 1, 0, 1.0f);
                            Log.d(LOG_TAG, "play beep :", true);
                        }
                    }
                });
                // Keeps the task running for two seconds, so the pool stays alive that long before
                // onPostExecute releases it.
                Thread.sleep(2000);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception to play beep: ", e, true);
                releaseSoundPool(soundPool);
            }
            return soundPool;
        }

        @Override
        protected void onPostExecute(SoundPool soundpool) {
            // Runs on the main thread after doInBackground returns and frees the pool.
            releaseSoundPool(soundpool);
        }

        @Override
        protected void onPreExecute() {
            // Pool of one stream on the voice-call stream, so the beep plays in the call audio
            // path; the last argument is the sample-rate quality.
            soundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 1);
            Log.d(LOG_TAG, "create SoundPool :" + soundPool, true);
        }
    }

    /**
     * Releases the given pool when it is non-null. Clearing the parameter changes only the local
     * copy, not the caller's reference.
     */
    private void releaseSoundPool(SoundPool soundpool) {
        if (soundpool != null) {
            Log.d(LOG_TAG, "Release SoundPool", true);
            soundpool.release();
            soundpool = null;
            Log.d(LOG_TAG, "After release SoundPool :" + soundpool, true);
        }
    }

    /**
     * Creates the instance on first use. tearDown resets sMe, so a later call builds a new
     * instance with default instance fields.
     */
    public static RcsShareUI getInstance() {
        if (sMe == null) {
            sMe = new RcsShareUI();
        }
        return sMe;
    }

    /**
     * Returns true when any of the first MAX_TASK running tasks has one of three activities of
     * CRANE_PACKAGE_NAME on top.
     */
    public static boolean isCraneRunning(Context context) {
        boolean ret = false;
        Log.d(LOG_TAG, " isCraneRunning");
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks returns at most MAX_TASK (1000) entries, most recent first.
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(MAX_TASK);
        for (int i = 0; i < taskList.size(); i++) {
            // Compares the ComponentName's toString form, case-insensitively, against the
            // flattened "ComponentInfo{package/class}" text of each of the three activities.
            if (taskList.get(i).topActivity.toString().equalsIgnoreCase(
                    "ComponentInfo{com.samsung.crane/com.samsung.crane.sketchimage.SketchActivity}")
                    || taskList.get(i).topActivity.toString().equalsIgnoreCase(
                            "ComponentInfo{com.samsung.crane/com.samsung.crane.sketchmap.MapActivity}")
                    || taskList.get(i).topActivity.toString().equalsIgnoreCase(
                            "ComponentInfo{com.samsung.crane/com.samsung.crane.sketchmap.GeoLocationPushActivity}")) {
                Log.d(LOG_TAG, " Crane In Recent");
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Reads the RCS on/off preference on a worker thread and publishes it to isRcsSwtich on the
     * main thread.
     */
    private static class RcsSwitchQueryTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean rcsSwitchState = false;
            try {

                if (mContext != null) {
                    rcsSwitchCursor = mContext.getContentResolver().query(
                            RCS_SWITCH_PREFERENCE_URI, new String[] {
                                COL_RCS_ENABLED
                            }, null, null, null);
                }

                Log.d(LOG_TAG, "Cursor C = " + rcsSwitchCursor);
                // A null cursor, for example when no context is stored and no earlier cursor
                // exists, reports the switch as off.
                if (rcsSwitchCursor == null) {
                    Log.d(LOG_TAG, "IsRcsEnabledTask: no records found", true);
                    return false;

                }
                // An empty result is closed here, because the close further down is not reached on
                // this path.
                if (rcsSwitchCursor.getCount() <= 0) {
                    Log.d(LOG_TAG, "IsRcsEnabledTask: empty record", true);
                    rcsSwitchCursor.close();
                    return false;
                }

                rcsSwitchCursor.moveToFirst();
                int enabled = rcsSwitchCursor.getInt(rcsSwitchCursor
                        .getColumnIndex(COL_RCS_ENABLED));
                // -1 maps to null (unknown), 1 to true and any other value to false, so 0 gives
                // false and 2 also gives false.
                rcsSwitchState = (enabled == -1) ? null : (enabled == 1);
                if (rcsSwitchCursor != null) {
                    rcsSwitchCursor.close();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Bad query ,No data found");
            }

            return rcsSwitchState;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(LOG_TAG, "IsRcsEnabledTask: onPostExecute" + result, true);
            // an unknown switch state (null) counts as off
            isRcsSwtich = Boolean.TRUE.equals(result);
        }
    }

    /**
     * Background refresh used when prepareRcsUiElements is asked to handle the UI. It recomputes
     * own capability and provider state, then sets the stored button views directly on the main
     * thread.
     */
    private class ContactsQueryTask extends AsyncTask<String, Integer, Cursor> {
        @Override
        protected Cursor doInBackground(String... projection) {
            // Own capabilities are read first because queryInCallServiceProvider picks its URI
            // from mReConnect and mIsSelfCapable.
            mIsSelfCapable = queryOwnCaps(mContext);
            if (mIsSelfCapable) {
                mReConnect = true;
            }

            // The returned cursor is owned by this task and closed at the end of onPostExecute,
            // after both button setups have read it.
            Cursor C = queryInCallServiceProvider(mContext, mCall);

            Log.d(LOG_TAG, "Cursor: " + C);
            Log.d(LOG_TAG, "isCrane selfCapability: " + isCrane, true);

            return C;
        }

        @Override
        protected void onPostExecute(Cursor C) {
            // On devices with the feature_chn flag neither button is touched, but the cursor is
            // still closed.
            if (!InCallUIFeature.hasFeature("feature_chn")) {
                setupPromotedServiceButton(mContext, mPromotedButtonStub, mPromotedButton, C,
                        mIsWebExEnabled);
                setupRcsServicesButton(mContext, mShareButtonStub, mShareButton, C);
            }
            Log.d(LOG_TAG, "onPostExecute ", true);
            Log.d(LOG_TAG, "mIsVSHButtonAvailable: " + mIsVSHButtonAvailable
                    + " mIsISHButtonAvailable :" + mIsISHButtonAvailable, true);

            if (C != null)
                C.close();
        }
    }

    /**
     * Same background work as ContactsQueryTask, but it only records need-to-show and
     * need-to-enable flags and then asks the call button UI to redraw from them.
     */
    private class ContactsQueryTaskNotHandleUI extends AsyncTask<String, Integer, Cursor> {
        @Override
        protected Cursor doInBackground(String... projection) {
            mIsSelfCapable = queryOwnCaps(mContext);
            if (mIsSelfCapable) {
                mReConnect = true;
            }

            Cursor C = queryInCallServiceProvider(mContext, mCall);

            Log.d(LOG_TAG, "Cursor: " + C);
            Log.d(LOG_TAG, "isCrane selfCapability: " + isCrane, true);

            return C;
        }

        @Override
        protected void onPostExecute(Cursor C) {
            if (!InCallUIFeature.hasFeature("feature_chn")) {
                updatePromotedServiceState(C);
                updateRcsServicesState(C);
            }
            Log.d(LOG_TAG, "onPostExecute ", true);
            Log.d(LOG_TAG, "mIsVSHButtonAvailable: " + mIsVSHButtonAvailable
                    + " mIsISHButtonAvailable :" + mIsISHButtonAvailable, true);

            // Skipped when no call button UI is attached; the flags stay set for the next redraw.
            CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
            if (callButtonUi != null) {
                callButtonUi.updateCallButtons(InCallUtils.getCallToDisplay());
            }

            if (C != null)
                C.close();
        }
    }

    /**
     * Set true by the promoted-button setup when the promoted RCS service is offered.
     * isRcsServicePromoted and startRcsSharingDialog read it.
     */
    private boolean mPromotedService = false;

    /**
     * Whether accepting an incoming share also starts sending the local live video. Changed by the
     * invitation dialog's choice list.
     */
    private boolean mTwoWayShare = false;
    /**
     * Takes the value 2 when video share is enabled for the promoted button and 1 otherwise.
     * setupRcsCallCard shows both send options only when it is not 1.
     */
    private int isVSHEnable = 1;

    /**
     * Any true value blocks enabling the promoted and share buttons in the update and setup
     * methods.
     */
    private boolean mIsHold = false;
    private boolean mIsWebExEnabled = false;

    /**
     * Shared result of the session-modify check on capability flag 268435456, computed by the
     * promoted-button methods and setupLegacyInCallButtons.
     */
    private boolean showSwitch = false;
    /**
     * CapabilitiesService connection created by connectToService and disconnected by disconnect.
     */
    private RcsService mServiceApi = null;

    /**
     * Last tel URI built by generateTelUri; registerRcsObserver hands it to a new RcsCapaObserver.
     */
    private String mPhoneNumber = null;
    private String mtSideNumber = null;

    /**
     * Availability reported through isVSHButtonAvailable and isISHButtonAvailable; the setup,
     * update and legacy button methods overwrite them.
     */
    private boolean mIsVSHButtonAvailable;
    private boolean mIsISHButtonAvailable;

    /**
     * Decisions read by the call button UI through the needTo methods. Only
     * updatePromotedServiceState, updateRcsServicesState and disconnect change them.
     */
    private boolean mNeedToShowPromotedButton = false;
    private boolean mNeedToEnablePromotedButton = true;
    private boolean mNeedToShowShareButton = false;
    private boolean mNeedToEnableShareButton = true;

    /**
     * Set through setBatteryLevel and checked by setupRcsCallCard; the default of 100 never
     * triggers a share cancel.
     */
    private int mBatteryLevel = 100;

    /**
     * Non-cancelable dialog with the custom layout. setupRcsCallCard creates it lazily,
     * setupInviteCallCardButtons wires its buttons, and dismissIncomingDialog clears it.
     */
    private Dialog mIncomingDialog = null;

    /**
     * The AlertDialog shown for an incoming invitation. While it is non-null, setupRcsCallCard
     * does not build another.
     */
    private AlertDialog mIncomingInvitationDialog = null;

    /**
     * Observers created by registerRcsObserver. Each is unregistered and its cursor closed before
     * it is replaced or cleared.
     */
    private RcsContentObserver mRcsContentObserver = null;
    private RcsCapaObserver mRcsCapaObserver = null;

    /**
     * Created once by setupConnection and cleared by disconnect when no held call remains.
     * getCraneCap returns early while it is null.
     */
    private CapabilityManager mCapabilityManager = null;

    /**
     * Recomputes the RCS flags for the current call without touching views: all view arguments are
     * null and handleUI is false, so the flag-only task runs.
     */
    public void prepareRcsState() {
        prepareRcsUiElements(InCallApp.getInstance().getApplicationContext(), null, null, null, null, null, null,
                false, InCallUtils.getCallToDisplay(), false);
    }

    /**
     * Stores the context, call and views in static fields, then starts one capability task and the
     * RCS switch task. Both finish later, so the views change and the flags settle only after the
     * tasks complete.
     */
    public void prepareRcsUiElements(Context context, ViewStub promotedButtonStub,
            Button promotedButton, Button addCallButton, ToggleButton bluetoothButton,
            ViewStub shareButtonStub, Button shareButton, boolean webExEnabled, Call call,
            boolean handleUI) {
        Log.d(LOG_TAG, "prepareRcsUiElements() promotedButton 1: rahhul 1" + promotedButton, true);

        // The call must be non-null because its state is read immediately.
        mIsActiveCall = (call.getState() == Call.State.ACTIVE);

        Log.d(LOG_TAG, "mIsActiveCall = " + mIsActiveCall, true);
        // The setting defaults to 0 when absent, which leaves ultra power mode off.
        if (Settings.System.getInt(context.getContentResolver(), "ultra_powersaving_mode", 0) == 1) {
            mUltraPowerMode = true;
        } else {
            mUltraPowerMode = false;
        }

        Log.d(LOG_TAG, "mUltraPowerMode = " + mUltraPowerMode, true);

        // These assignments must happen before the tasks start, because their doInBackground reads
        // mContext and mCall.
        mContext = context;
        mCall = call;

        mPromotedButtonStub = promotedButtonStub;
        mShareButtonStub = shareButtonStub;

        mPromotedButton = promotedButton;
        mAddCallButton = addCallButton;
        mBluetoothButton = bluetoothButton;

        mShareButton = shareButton;
        mIsWebExEnabled = webExEnabled;

        // handleUI true sets the passed views directly; false only updates the flags and refreshes
        // through CallButtonUi.
        if (handleUI == true) {
            new ContactsQueryTask().execute("");
        } else {
            new ContactsQueryTaskNotHandleUI().execute("");
        }
        // Runs alongside the capability task; its result lands in isRcsSwtich independently.
        new RcsSwitchQueryTask().execute("");
    }

    // -------------------------------------------

    private void setupPromotedServiceButton(Context context, ViewStub buttonStub, Button button,
            Cursor C, boolean webExEnabled) {
        // Shows or hides the promoted RCS button and enables it. Devices with common_volte_in use
        // the call's session-modify flag; other devices use registration state and the VSH
        // capability flags.
        Log.d(LOG_TAG, "setupPromotedServiceButton", true);

        // Refreshes the active-call flag from the call shown now, because the state may have
        // changed since the task started.
        if (InCallUtils.getCallToDisplay() != null) {
            mIsActiveCall = (InCallUtils.getCallToDisplay().getState() == Call.State.ACTIVE);
        }
        Log.d(LOG_TAG, "mIsActiveCall = " + mIsActiveCall, true);

        // With no views to change there is nothing to do; this is the path prepareRcsState takes.
        if (buttonStub == null || button == null) {
            Log.d(LOG_TAG, "setupPromotedServiceButton null button", true);
            return;
        }
        // Show promoted service for common VoLTE phones

        if (InCallUIFeature.hasFeature("common_volte_in")) {
            Log.d(LOG_TAG, "hasFeature(InCallUIFeature.VOLTE.COMMON_VOLTE_IN): true", true);
            // The common_volte_in branch shows the button only for an active call that carries
            // capability flag 268435456 and is not in safety assistance mode. When the button
            // shows, the add-call button is hidden to make room.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call == null) {
                Log.d(LOG_TAG, "call == null", true);
                return;
            }

            showSwitch = call.can(268435456)
                    && (call.getState() == Call.State.ACTIVE)
                    && !PhoneModeUtils.isSafetyAssistanceMode();
            Log.d(LOG_TAG, "call.can(CapabilityWrapper.CAPABILITY_SESSION_MODIFY) :"
                    + call.can(268435456), true);
            Log.d(LOG_TAG, "showSwitch :" + showSwitch, true);
            mIsVSHButtonAvailable = showSwitch;
            if (showSwitch) {
                buttonStub.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                buttonStub.setEnabled(true);
                button.setEnabled(true);
                if (mAddCallButton != null)
                    mAddCallButton.setVisibility(View.GONE);
            } else {
                buttonStub.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                buttonStub.setEnabled(false);
                button.setEnabled(false);
                if (mAddCallButton != null)
                    mAddCallButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-common_volte_in devices announce the menu change through ACTION_MENU_CHANGE,
            // using the same MENU_STRING extra as setupLegacyInCallButtons.
            Intent rcsIntent = new Intent();
            rcsIntent.setAction(ACTION_MENU_CHANGE);
            Log.d(LOG_TAG, "mIsCallPlusAvailable" + mIsCallPlusAvailable, true);
            if (C != null && !C.isClosed())
                Log.d(LOG_TAG, "CursorCount " + C.getCount(), true);

            // The button is offered only when RCS is registered and the call is not a conference,
            // a voicemail call, an emergency-mode call or under ultra power mode.
            if (isRcsServiceRegistered && !mUltraPowerMode
                    && !mIsConference && !isVoiceMail() && !PhoneModeUtils.isEmergencyMode()) {
                Log.d(LOG_TAG, "cursor not null, show Rcs buttons", true);
                mIsVSHButtonAvailable = true;
                buttonStub.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                rcsIntent.putExtra("MENU_STRING", "");
                Log.d(LOG_TAG, "Value mAddCallButton=" + mAddCallButton, true);

                if (mAddCallButton != null)
                    mAddCallButton.setVisibility(View.GONE);
                if (mContext != null) {
                    mContext.sendBroadcast(rcsIntent);
                }
                if (C != null && !C.isClosed() && !C.moveToFirst()) {
                    Log.d(LOG_TAG, "code return from setupPromotedServiceButton", true);
                    if (mIsVSHButtonAvailable) {
                        isVSHEnable = 1;
                    }
                }
                String featureTag = " ";
                String intName = " ";
                if (C != null && C.moveToFirst()) {
                    featureTag = C.getString(C.getColumnIndex("feature_tag"));
                    intName = C.getString(C.getColumnIndex("int_name"));
                }

                // Marks the promoted service as offered, so startRcsSharingDialog adds the
                // NO_PROMOTED extra.
                mPromotedService = true;

                int isEnabled = 0;

                if (C != null && C.moveToFirst()) {
                    isEnabled = C.getInt(C.getColumnIndex("is_enabled"));
                }

                Log.d(LOG_TAG, "isVSHSelf: " + isVSHSelf, true);
                Log.d(LOG_TAG, "isVSHRemote: " + isVSHRemote, true);

                Log.d(LOG_TAG,
                        "enabled? " + isEnabled + " mIsActiveCall?" + mIsActiveCall
                                + ", isRcsServiceAvailable()? " + isRcsServiceAvailable()
                                + ", mImsServiceDeregistered? " + mImsServiceDeregistered
                                + ", mIsHold? " + mIsHold,
                        true);

                // Enabled only when both sides report video share and the call is active.
                // isVSHEnable 2 is the value that setupRcsCallCard takes as video share being
                // possible.
                if (isVSHSelf && isVSHRemote && mIsActiveCall) {
                    Log.d(LOG_TAG, "VSH service enabled 1", true);
                    button.setEnabled(true);
                    isVSHEnable = 2;
                } else {
                    button.setEnabled(false);
                    isVSHEnable = 1;
                    Log.d(LOG_TAG, "VSH service disabled 1", true);
                }
                // Devices with ims_rcs_bb but without feature_org get the alternative video icon.
                if (InCallUIFeature.hasFeature("ims_rcs_bb")
                        && !InCallUIFeature.hasFeature("feature_org")) {
                    if (buttonStub != null && button != null) {
                        button.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.incall_button_rcs_video_icon_bb, 0, 0);
                    }
                }
            } else {
                // Not eligible: both views are hidden. The add-call button returns unless the
                // voice_call_recording feature is present.
                Log.d(LOG_TAG, "cursor not null, show Rcs buttons", true);
                mIsVSHButtonAvailable = false;
                button.setVisibility(View.GONE);
                buttonStub.setVisibility(View.GONE);
                rcsIntent.putExtra("MENU_STRING", "HOLD");

                // Show add button if call recording is not enabled
                if (!InCallUIFeature.hasFeature("voice_call_recording")
                        && mAddCallButton != null) {
                    mAddCallButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Flag-only counterpart of setupPromotedServiceButton. It sets mNeedToShowPromotedButton,
     * mNeedToEnablePromotedButton and isVSHEnable from the provider cursor instead of changing
     * views.
     */
    private void updatePromotedServiceState(Cursor C) {

        Log.d(LOG_TAG, "updatePromotedServiceState", true);
        // On common_volte_in devices showSwitch is recomputed, but the promoted button is reported
        // as hidden and unavailable here.
        if (InCallUIFeature.hasFeature("common_volte_in")) {
            Log.d(LOG_TAG, "updatePromotedServiceState: COMMON_VOLTE_IN", true);
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call == null) {
                Log.d(LOG_TAG, "updatePromotedServiceState: call is null", true);
                return;
            }

            showSwitch = call.can(268435456)
                    && (call.getState() == Call.State.ACTIVE)
                    && !PhoneModeUtils.isSafetyAssistanceMode();
            Log.d(LOG_TAG, "- session modify: "
                    + call.can(268435456), true);
            Log.d(LOG_TAG, "- showSwitch: " + showSwitch, true);

            mNeedToShowPromotedButton = false;
            mIsVSHButtonAvailable = false;

        } else {
            Intent rcsIntent = new Intent();
            rcsIntent.setAction(ACTION_MENU_CHANGE);
            Log.d(LOG_TAG, "mIsCallPlusAvailable" + mIsCallPlusAvailable, true);
            if (C != null && !C.isClosed())
                Log.d(LOG_TAG, "CursorCount " + C.getCount(), true);

            // Unlike setupPromotedServiceButton, this requires provider rows (mHasRcsServices) and
            // own capability (mIsSelfCapable) rather than isRcsServiceRegistered.
            if (mHasRcsServices && mIsSelfCapable && !mUltraPowerMode && !mIsConference && !isVoiceMail()
                    && !PhoneModeUtils.isEmergencyMode()) {
                Log.d(LOG_TAG, "cursor not null, show Rcs buttons", true);
                mIsVSHButtonAvailable = true;
                mNeedToShowPromotedButton = true;
                rcsIntent.putExtra("MENU_STRING", "");

                if (mContext != null) {
                    mContext.sendBroadcast(rcsIntent);
                }
                // moveToFirst also positions the cursor on the first row, which the reads below
                // rely on. An empty cursor shows the button disabled and returns.
                if (C != null && !C.isClosed() && !C.moveToFirst()) {
                    Log.d(LOG_TAG, "code return from setupPromotedServiceButton", true);
                    if (mIsVSHButtonAvailable) {
                        mNeedToEnablePromotedButton = false;
                        isVSHEnable = 1;
                    }
                    return;
                }
                String featureTag = " ";
                String intName = "";

                // With a null cursor the tags keep their placeholders, so the promoted check below
                // fails and the button is hidden.
                if (C != null) {
                    featureTag = C.getString(C.getColumnIndex("feature_tag"));
                    intName = C.getString(C.getColumnIndex("int_name"));

                }

                // The first row must be the cs-voice tag with the video-share-camera action as its
                // int_name; for example, an image-share row first leaves the service not promoted
                // and the button hidden.
                if (!(featureTag.equals("+g.3gpp.cs-voice") && intName
                        .equals("com.samsung.rcs.contentsharing.action.VIDEO_SHARE_CAMERA"))) {
                    Log.d(LOG_TAG, "setupPromotedServiceButton not promoted");
                    mPromotedService = false;
                    mNeedToShowPromotedButton = false;
                    return;
                }

                mPromotedService = true;

                int isEnabledColumn = 0;

                int isEnabled = 0;

                if (C != null) {
                    isEnabledColumn = C.getColumnIndex("is_enabled");
                    isEnabled = C.getInt(isEnabledColumn);
                }

                Log.d(LOG_TAG,
                        "enabled? " + isEnabled + " mIsActiveCall?" + mIsActiveCall
                                + ", isRcsServiceAvailable()? " + isRcsServiceAvailable()
                                + ", mImsServiceDeregistered? " + mImsServiceDeregistered
                                + ", mIsHold? " + mIsHold,
                        true);

                // Enabled when the first row's is_enabled is non-zero, provider rows exist, the
                // call is active and the call is not held; isVSHEnable follows the same choice.
                if (isEnabled != 0
                        && (isRcsServiceAvailable() && (mIsActiveCall) && !(mIsHold))) {
                    Log.d(LOG_TAG, "VSH service enabled", true);
                    mNeedToEnablePromotedButton = true;
                    isVSHEnable = 2;
                } else {
                    mNeedToEnablePromotedButton = false;
                    isVSHEnable = 1;
                    Log.d(LOG_TAG, "VSH service disabled", true);
                }
                mNeedToShowPromotedButton = true;

            } else {
                // Not eligible: the button is reported as hidden and unavailable.
                Log.d(LOG_TAG, "cursor not null, show Rcs buttons", true);
                mIsVSHButtonAvailable = false;
                mNeedToShowPromotedButton = false;
                rcsIntent.putExtra("MENU_STRING", "HOLD");
            }
        }
    }

    /**
     * Read by the call button UI after ContactsQueryTaskNotHandleUI has run; until then it keeps
     * its default of true.
     */
    public boolean needToEnablePromotedButton() {
        return this.mNeedToEnablePromotedButton;
    }

    public boolean needToShowPromotedButton() {
        return this.mNeedToShowPromotedButton;
    }

    /**
     * True only on ims_crane devices, for a voice call with more than five number digits and no
     * video state, while RCS is registered and the call is not voicemail.
     */
    public boolean needToDisplayCallPlusFragment() {
        boolean flag = false;
        Log.d(LOG_TAG, "needToDisplayCallPlusFragment", true);
        if (InCallUIFeature.hasFeature("ims_crane")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            String num = getPhoneNumber(context, call);
            // Short numbers such as "12345" (five characters) never show the call-plus fragment.
            if (num == null || (num != null && num.length() <= 5)) {
                return false;
            }
            Log.d(LOG_TAG, "needToDisplayCallPlusFragment call : " + call, true);
            Log.d(LOG_TAG, "needToDisplayCallPlusFragment isRcsServiceRegistered : "
                    + isRcsServiceRegistered, true);
            Log.d(LOG_TAG,
                    "needToDisplayCallPlusFragment CallTypeUtils.isVoiceCall(InCallUtils.getCallToDisplay()) : "
                            + CallTypeUtils.isVoiceCall(InCallUtils.getCallToDisplay()), true);
            Log.d(LOG_TAG,
                    "needToDisplayCallPlusFragment CallTypeUtils.hasVideoState() : "
                            + CallTypeUtils.hasVideoState(), true);
            Log.d(LOG_TAG,
                    "needToDisplayCallPlusFragment RcsShareUI.getInstance().isVoiceMail() : "
                            + RcsShareUI.getInstance().isVoiceMail(), true);

            // True only when none of the listed blocking conditions holds.
            flag = !(call == null
                    || !isRcsServiceRegistered
                    || !CallTypeUtils.isVoiceCall(InCallUtils.getCallToDisplay())
                    || CallTypeUtils.hasVideoState()
                    || RcsShareUI.getInstance().isVoiceMail());
        }
        return flag;
    }

    public boolean isExtraVolumeAvailable() {
        return mIsExtraVolumeAvailable;
    }

    /**
     * Flag-only counterpart of setupRcsServicesButton; it sets mNeedToShowShareButton and
     * mNeedToEnableShareButton from the provider cursor and current state.
     */
    private void updateRcsServicesState(Cursor C) {
        Log.d(LOG_TAG, "updateRcsServicesState", true);
        Log.d(LOG_TAG, "is2G : " + is2G, true);
        // && binds tighter than ||, so the legacy layout is chosen when RCS is missing and
        // call-plus is off, or when any later condition holds. For example, no provider rows but
        // call-plus available falls through to the else branch.
        if ((!mHasRcsServices || !mIsSelfCapable) && !mIsCallPlusAvailable || mUltraPowerMode || isVoiceMail()
                || PhoneModeUtils.isEmergencyMode() || is2G) {

            Log.d(LOG_TAG, "cursor value null or empty, show legacy buttons", true);
            Log.d(LOG_TAG, " setupRcsServicesButton mIsSelfCapable " + mIsSelfCapable, true);
            Log.d(LOG_TAG, " setupRcsServicesButton ImsCommonUtils.isAvailablePSVT() "
                    + ImsCommonUtils.isAvailablePSVT(), true);
            mIsISHButtonAvailable = false;
            mNeedToShowShareButton = false;
        } else {

            Log.d(LOG_TAG, "isCrane supported : " + isCrane, true);
            // Call-plus or a Crane-capable device replaces the share button, so it is hidden and
            // the method returns before the cursor is read.
            if (mIsCallPlusAvailable || isCrane) {

                Log.d(LOG_TAG, "cursor value null,call disconnecting show legacy buttons", true);
                mIsISHButtonAvailable = false;
                mNeedToShowShareButton = false;
                return;
            } else {
                Log.d(LOG_TAG, "cursor value not null, show RCS buttons", true);
                mIsISHButtonAvailable = true;
                mNeedToShowShareButton = true;
            }

            // A null cursor still enters the loop once with placeholder values, which leaves the
            // button shown but disabled. An empty cursor takes the else branch.
            if (C == null || C.moveToFirst()) {

                String serviceName = " ";
                String featureTag = " ";
                int fcolumn = 0;
                int enabled = 0;
                int isEnabledColumn = 0;
                int isEnabled = 0;
                if (C != null) {
                    fcolumn = C.getColumnIndex("service_name");
                    isEnabledColumn = C.getColumnIndex("is_enabled");
                }

                // Walks rows until one with a non-zero is_enabled is found. Rows with the cs-voice
                // tag are skipped, and continue in a do-while still evaluates the condition, so
                // the cursor advances.
                do {
                    if (C != null) {
                        serviceName = C.getString(fcolumn);
                        isEnabled = C.getInt(isEnabledColumn);
                        featureTag = C.getString(C.getColumnIndex("feature_tag"));
                    }
                    Log.d(LOG_TAG, "serviceName: " + serviceName + "isEnabled? " + isEnabled);

                    if (featureTag.equals("+g.3gpp.cs-voice")) {
                        Log.d(LOG_TAG, "featureTag: " + featureTag + " skip!");
                        continue;
                    }

                    if (isEnabled != 0) {
                        Log.d(LOG_TAG, "setupRcsServicesButton found enabled", true);
                        enabled = isEnabled;
                    }
                } while (C != null && C.moveToNext() && enabled == 0);

                Log.d(LOG_TAG,
                        "enabled? " + enabled + " mIsActiveCall?" + mIsActiveCall
                                + ", isRcsServiceAvailable()? " + isRcsServiceAvailable()
                                + ", mImsServiceDeregistered? " + mImsServiceDeregistered
                                + ", mIsHold? " + mIsHold,
                        true);

                // Enabled only when a non-cs-voice service is enabled, provider rows exist, the
                // call is active and the call is not held.
                if (enabled != 0 && ((isRcsServiceAvailable() && (mIsActiveCall) && !(mIsHold)))) {
                    mNeedToEnableShareButton = true;
                    Log.d(LOG_TAG, "ISH service enabled ", true);
                } else {
                    mNeedToEnableShareButton = false;
                    Log.d(LOG_TAG, "ISH service disabled ", true);
                }
                mNeedToShowShareButton = true;

            } else {
                // Empty cursor: the button stays marked as shown but is disabled.
                Log.d(LOG_TAG, "code returning from setupRcsServicesButton ", true);
                if (mIsISHButtonAvailable) {
                    mNeedToEnableShareButton = false;
                }

            }
        }
    }

    public boolean needToShowShareButton() {
        return this.mNeedToShowShareButton;
    }

    public boolean needToEnableShareButton() {
        return this.mNeedToEnableShareButton;
    }

    /**
     * Shows or hides the share button directly and swaps it with the bluetooth button. The enabled
     * state comes from the ISH self and remote flags and the call state.
     */
    private void setupRcsServicesButton(Context context, ViewStub buttonStub, Button button,
            Cursor C) {
        Log.d(LOG_TAG, "setupRcsServicesButton()", true);
        if (buttonStub == null || button == null) {
            Log.d(LOG_TAG, "setupRcsServicesButton null button");
            return;
        }
        Log.d(LOG_TAG, "is2G : " + is2G, true);
        // Same precedence as updateRcsServicesState but keyed on isRcsServiceRegistered:
        // unregistered without call-plus, or any later condition, gives the legacy layout.
        if (!isRcsServiceRegistered && !mIsCallPlusAvailable || mUltraPowerMode || isVoiceMail()
                || PhoneModeUtils.isEmergencyMode() || is2G) {

            Log.d(LOG_TAG, "cursor value null or empty, show legacy buttons", true);
            Log.d(LOG_TAG, " setupRcsServicesButton mIsSelfCapable " + mIsSelfCapable, true);
            Log.d(LOG_TAG, " setupRcsServicesButton ImsCommonUtils.isAvailablePSVT() "
                    + ImsCommonUtils.isAvailablePSVT(), true);
            mIsISHButtonAvailable = false;
            button.setVisibility(View.GONE);
            buttonStub.setVisibility(View.GONE);
            if (mBluetoothButton != null) {
                // In the legacy layout the bluetooth button takes the slot only when extra volume
                // is available and PSVT is not.
                if (mIsExtraVolumeAvailable && !ImsCommonUtils.isAvailablePSVT()) {
                    Log.d(LOG_TAG, " setupRcsServicesButton mBluetoothButton.setVisibility(View.VISIBLE); ", true);
                    mBluetoothButton.setVisibility(View.VISIBLE);
                } else {
                    mBluetoothButton.setVisibility(View.GONE);
                }

            }
        } else {
            Log.d(LOG_TAG,
                    "InCallUIFeature.hasFeature(InCallUIFeature.IMS.IMS_CRANE) : "
                            + InCallUIFeature.hasFeature("ims_crane"), true);

            // Call-plus or the ims_crane feature hides the share button; the bluetooth button
            // returns only if mNoShowVolumeAvailable also allows it.
            if (mIsCallPlusAvailable
                    || InCallUIFeature.hasFeature("ims_crane")) {

                Log.d(LOG_TAG, "cursor value null,call disconnecting show legacy buttons", true);
                mIsISHButtonAvailable = false;
                button.setVisibility(View.GONE);
                buttonStub.setVisibility(View.GONE);

                if (mBluetoothButton != null && mNoShowVolumeAvailable && !ImsCommonUtils.isAvailablePSVT()
                        && mIsExtraVolumeAvailable) {
                    Log.d(LOG_TAG, " setupRcsServicesButton mBluetoothButton.setVisibility(View.VISIBLE); 3 ", true);
                    mBluetoothButton.setVisibility(View.VISIBLE);
                }
            } else {
                // The share button takes the slot, so the bluetooth button is hidden.
                Log.d(LOG_TAG, "cursor value not null, show RCS buttons", true);
                mIsISHButtonAvailable = true;
                buttonStub.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);

                Log.d(LOG_TAG, "Value  mBluetoothButton=" + mBluetoothButton, true);
                if (mBluetoothButton != null) {
                    mBluetoothButton.setVisibility(View.GONE);
                }
                if (C != null && !C.moveToFirst()) {
                    Log.d(LOG_TAG, "code returning from setupRcsServicesButton ", true);
                }

                String serviceName = " ";
                String featureTag = " ";
                int fcolumn = 0;
                int enabled = 0;
                int isEnabledColumn = 0;
                int isEnabled = 0;
                // Column indices are looked up only when the cursor has a first row; otherwise
                // they stay 0 and the getCount guard below keeps them from being read.
                if (C != null && C.moveToFirst()) {
                    fcolumn = C.getColumnIndex("service_name");
                    isEnabledColumn = C.getColumnIndex("is_enabled");
                }

                do {
                    // read the current row; an empty cursor has none
                    if (C != null && C.getCount() > 0) {
                        serviceName = C.getString(fcolumn);
                        isEnabled = C.getInt(isEnabledColumn);
                        featureTag = C.getString(C.getColumnIndex("feature_tag"));
                    }
                    Log.d(LOG_TAG, "serviceName: " + serviceName + "isEnabled? " + isEnabled);

                    if (featureTag.equals("+g.3gpp.cs-voice")) {
                        Log.d(LOG_TAG, "featureTag: " + featureTag + " skip!");
                        continue;
                    }

                    if (isEnabled != 0) {
                        Log.d(LOG_TAG, "setupRcsServicesButton found enabled", true);
                        enabled = isEnabled;
                    }
                } while (C != null && C.moveToNext() && enabled == 0);
                Log.d(LOG_TAG,
                        "enabled? " + enabled + " mIsActiveCall?" + mIsActiveCall
                                + ", isRcsServiceAvailable()? " + isRcsServiceAvailable()
                                + ", mImsServiceDeregistered? " + mImsServiceDeregistered
                                + ", mIsHold? " + mIsHold,
                        true);

                // Both sides must report image share, and the call must be active and not held.
                if (isISHRemote && isISHSelf
                        && (mIsActiveCall) && !(mIsHold)) {
                    button.setEnabled(true);
                    Log.d(LOG_TAG, "ISH service enabled ", true);
                } else {
                    button.setEnabled(false);
                    Log.d(LOG_TAG, "ISH service disabled ", true);
                }

                // Devices with ims_rcs_bb but without feature_org get the alternative share icon.
                if (InCallUIFeature.hasFeature("ims_rcs_bb")
                        && !InCallUIFeature.hasFeature("feature_org")) {
                    if (buttonStub != null && button != null) {
                        button.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.incall_button_rcs_share_icon_bb, 0, 0);
                    }
                }
            }

        }
    }

    // ---------------------------------------------

    public static void applyCallPlus() {
        // Hides the share button and the bluetooth button for the call-plus layout, using the
        // views stored by prepareRcsUiElements; it does nothing for views that are already
        // cleared.
        Log.d(LOG_TAG,
                "applyCallPlus mShare " + mShareButton + " &&mBluetoothButton" + mBluetoothButton,
                true);
        if (mShareButtonStub != null) {
            if (mShareButton != null) {

                mShareButton.setVisibility(View.GONE);
            }
            mShareButtonStub.setVisibility(View.GONE);
        }
        if (mBluetoothButton != null) {
            mBluetoothButton.setVisibility(View.GONE);
        }

    }

    /**
     * Restores the share button unless RCS is unavailable for this call. In that case the
     * bluetooth button can return when volume settings allow it.
     */
    public static void applyNonCallPlus() {
        Log.d(LOG_TAG, "applyNonCallPlus is2G: " + is2G, true);
        Log.d(LOG_TAG, "applyNonCallPlus mShare " + mShareButton + " && mBluetoothButton "
                + mBluetoothButton,
                true);

        // Any one condition keeps the share button hidden; for example, a conference call hides it
        // even when RCS is registered.
        if (!isRcsServiceRegistered || mIsConference || mUltraPowerMode
                || InCallUIFeature.hasFeature("ims_crane")
                || PhoneModeUtils.isEmergencyMode() || is2G) {
            // if Call Plus is not enabled the share icon will not be shown
            if (mShareButtonStub != null) {
                if (mShareButton != null) {

                    mShareButton.setVisibility(View.GONE);
                }

                mShareButtonStub.setVisibility(View.GONE);
            }

            if (mBluetoothButton != null && mNoShowVolumeAvailable && mIsExtraVolumeAvailable && !ImsCommonUtils.isAvailablePSVT()) {
                Log.d(LOG_TAG, " applyNonCallPlus mBluetoothButton.setVisibility(View.VISIBLE); 2 ", true);
                mBluetoothButton.setVisibility(View.VISIBLE);
            }

        } else {
            // Share button path: the bluetooth button gives up its slot.
            if (mBluetoothButton != null) {
                mBluetoothButton.setVisibility(View.GONE);
            }

            if (mShareButtonStub != null) {
                mShareButtonStub.setVisibility(View.VISIBLE);
                if (mShareButton != null) {
                    mShareButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reports the provider result from the last queryInCallServiceProvider, not live registration.
     */
    public boolean isRcsServiceAvailable() {
        Log.d(LOG_TAG, "isRcsServiceAvailable? " + mHasRcsServices);
        return mHasRcsServices;
    }

    /**
     * True only when the promoted button was offered and provider rows exist.
     */
    public boolean isRcsServicePromoted() {
        Log.d(LOG_TAG, "isRcsServicePromoted? " + mPromotedService);
        return mPromotedService && isRcsServiceAvailable();
    }

    public boolean isCallPlusAvailable() {
        return mIsCallPlusAvailable;
    }

    public boolean isConference() {
        return mIsConference;
    }

    /**
     * Looks up the contact cache entry of the call to display. It is false when there is no call
     * or no cached entry.
     */
    public boolean isVoiceMail() {
        boolean isVm = false;
        Log.d(this, "isVoiceMail()", true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(mContext)
                    .getInfo(call.getId());
            if (info != null) {
                isVm = info.isVoiceMail;
                Log.d(this, "isVoicemail: " + isVm, true);
            }
        }
        return isVm;
    }

    // ---------------------------------------------

    public static void sendPhoneNumberBroadcast(Context context, Call call, String state) {
        // Sends the current number, caller name and given state to the sharing application.
        String number = getPhoneNumber(context, call);

        Log.pii("sendPhoneNumberBroadcast " + number);

        Log.pii("mRemoteNumberFW " + mRemoteNumberFW);
        Log.d(LOG_TAG, "sendPhoneNumberBroadcast ", true);

        // A locally formatted number such as "0123456789" is replaced by mRemoteNumberFW when that
        // stored number starts with "+", for example "+44123456789".
        if (number != null && !number.isEmpty() && number.startsWith("0") && mRemoteNumberFW != null
                && !mRemoteNumberFW.isEmpty() && mRemoteNumberFW.startsWith("+")) {
            Log.pii("mRemoteNumberFW " + mRemoteNumberFW);
            Log.d(LOG_TAG, "mRemoteNumberFW ", true);
            number = mRemoteNumberFW;
        }
        String name = getCallerName(context, call);
        Log.d(LOG_TAG, "sendPhoneNumberBroadcast " + name);


        // Implicit broadcast carrying the category and the num, name and state extras.
        Intent intent = new Intent(ACTION_SEND_NUMBER_TOKEN);
        intent.addCategory(CATEGORY_NUMBER_TOKEN);
        intent.putExtra("num", number);
        intent.putExtra("name", name);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);

    }

    // ---------------------------------------------
    /** Start RCS service, activity */

    public void startRcsService(Intent implIntent, Context context, Call call) {
        // Needs an intent, a context and a cached number; getPhoneNumber returns null when the
        // contact cache has no entry, and then nothing starts.
        if (implIntent != null && context != null && getPhoneNumber(context, call) != null) {
            Log.d(LOG_TAG,
                    "start RCS startRcsService " + implIntent.getAction() + " on "
                            + getCallerName(context, call) + " " + getPhoneNumber(context, call)
                            + ", call started " + getCallStartTime(context, call));

            // Extras are added before starting, so the service receives the contact and audio
            // state of this call.
            addRcsExtras(call, implIntent, context);

            try {
                // Starts the service only on devices with the ims_rcs feature; any exception from
                // startService is logged and dropped.
                if (InCallUIFeature.hasFeature("ims_rcs")) {

                    context.startService(implIntent);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Did not find RCS activity..." + e);
            }
        } else {
            Log.d(LOG_TAG, "null info");
        }
    }

    /**
     * Same checks and extras as startRcsService, but it launches an activity and also passes
     * isCrane as CRANE_CAPA.
     */
    public void startRcsActivity(Intent implIntent, Context context, Call call) {
        if (implIntent != null && context != null && getPhoneNumber(context, call) != null) {
            Log.d(LOG_TAG,
                    "start RCS startRcsActivity " + implIntent.getAction() + " on "
                            + getCallerName(context, call) + " " + getPhoneNumber(context, call)
                            + ", call started " + getCallStartTime(context, call));

            addRcsExtras(call, implIntent, context);

            try {
                if (InCallUIFeature.hasFeature("ims_rcs")) {
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    implIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    implIntent.putExtra("CRANE_CAPA", isCrane);
                    context.startActivity(implIntent);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Did not find RCS activity..." + e);
            }
        } else {
            Log.d(LOG_TAG, "null info");
        }
    }

    /**
     * Snapshot of one incoming session filled by acquireSessionInfo; every field is zero or false
     * when no incoming session was found.
     */
    private class SessionState {
        public int direction;
        public long id;
        public boolean isActive;
        public long size;
        public int state;
        public int type;
    }

    // ---------------------------------------------
    // Get caller name and number from the contact info cache

    public static String getCallerName(Context context, Call call) {
        // Primary name from the contact cache entry of the call, or null when there is no call or
        // no entry.
        String name = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (info != null)
                name = info.namePrimary;
        }
        return name;
    }

    /**
     * Cached number with separators removed, or null when there is no call, no entry or no number.
     */
    public static String getPhoneNumber(Context context, Call call) {
        String number = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (info != null) {
                number = stripSeparators(info.number);
            }
        }
        return number;
    }

    /**
     * Label type from the contact cache entry, or -1 when there is no call or no entry.
     */
    public int getCallerLabel(Context context, Call call) {
        int type = -1;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (info != null)
                type = info.labelType;
        }
        return type;
    }

    /**
     * Keeps digits, '*', '#', '+' and the wild, wait and pause characters; spaces, dashes and
     * brackets count as separators.
     */
    public static final boolean isNonSeparator(char c) {
        return (c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+' || c == WILD
                || c == WAIT || c == PAUSE;
    }

    /**
     * Removes every character that isNonSeparator rejects. For example, "+1 (555) 010-2030;9"
     * becomes "+15550102030;9", and null input returns null.
     */
    public static String stripSeparators(String phoneNumber) {

        if (phoneNumber == null) {
            return null;
        }
        int len = phoneNumber.length();
        StringBuilder ret = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (isNonSeparator(c)) {
                ret.append(c);
            }
        }
        Log.d(LOG_TAG, "striping done....", true);

        return ret.toString();
    }

    /**
     * Queries the in-call services available for the call's number and records in mHasRcsServices
     * whether any exist. The caller owns the returned cursor and must close it.
     */
    private Cursor queryInCallServiceProvider(Context context, Call call) {

        String number = null;
        Cursor C = null;

        number = getPhoneNumber(context, call);
        // Conference calls and calls without a cached number skip the query and report no
        // services.
        if (number != null && call.getState() != Call.State.CONFERENCED) {

            Uri uri;
            // The plain number URI is used only when RCS was capable earlier in this call
            // (mReConnect) but is not capable now. Otherwise "?disable_requery" is appended.
            if (mReConnect && !mIsSelfCapable) {
                uri = Uri.withAppendedPath(INCALL_SERVICE_PRVIDER_URI, number);
            } else {
                uri = Uri.withAppendedPath(INCALL_SERVICE_PRVIDER_URI, number + "?disable_requery");
            }

            try {
                C = context.getContentResolver().query(uri, INCALL_SERVICE_PROJECTION, null, null,
                        null);
                // Any row at all counts as having RCS services; the rows' is_enabled values are
                // checked later by the button code.
                if ((C != null) && (C.getCount() > 0)) {

                    mHasRcsServices = true;

                } else {
                    Log.d(LOG_TAG, "No go for RCS");
                    mHasRcsServices = false;
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Bad RCS query, No go for RCS", true);
                mHasRcsServices = false;
            }
        } else {
            mHasRcsServices = false;
        }
        return C;
    }

    /**
     * True only when the remote number has an enabled file-transfer row and the device itself is
     * file-transfer capable.
     */
    public boolean checkIfCapableOfRcsFileTransfer(Context context, Call call) {

        Cursor C = null;
        String number = getPhoneNumber(context, call);

        if (TextUtils.isEmpty(number)) {
            return false;
        }

        try {
            Log.d(LOG_TAG, "RcsCapaObserver : opening cursor", true);
            // Also stores the tel URI in mPhoneNumber, which a later capability observer
            // registration uses.
            String telUri = generateTelUri(number, context);

            // The tel URI becomes a path segment of SIP_URI.
            Uri uri = SIP_URI.buildUpon().appendPath(telUri).build();
            Log.d(LOG_TAG, uri.toString());

            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                C = resolver.query(uri, INCALL_SERVICE_PROJECTION, null, null, null);
            } else {
                Log.w(LOG_TAG, "No content resolver !", true);
            }

            // Own capability is checked only after the remote check passes; isOwnCapable
            // re-queries the own-capability provider.
            if (isRcsFTAvailable(C)) {
                if (isOwnCapable(context, FT)) {
                    return true;
                }
            }
        } finally {
            if (C != null) {
                C.close();
            }
        }

        return false;
    }

    // RCS Content Query
    public SessionState acquireSessionInfo(Context context) {
        // Reads the active image and video sessions. It keeps the last incoming row (dir 0) and
        // marks the state active if one exists. Every caller gets a fresh query.
        SessionState state = new SessionState();
        Cursor C = null;
        try {
            state.isActive = false;
            C = getSessionStateCursor(context);
            if ((C != null) && (C.moveToFirst())) {

                do {
                    long id = C.getLong(C.getColumnIndexOrThrow("id"));
                    int direction = C.getInt(C.getColumnIndexOrThrow("dir"));
                    int sessionState = C.getInt(C.getColumnIndexOrThrow("state"));
                    int type = C.getInt(C.getColumnIndexOrThrow("type"));
                    long size = C.getLong(C.getColumnIndexOrThrow("size"));
                    // Only incoming rows are recorded; a later incoming row overwrites an earlier
                    // one.
                    if (direction == 0) {
                        state.isActive = true;
                        Log.d(LOG_TAG, "verifySessionStates incoming session id:" + id + " type: "
                                + type);

                        state.state = sessionState;
                        state.type = type;
                        state.id = id;
                        state.size = size;
                    }

                } while (C.moveToNext());
            } else {
                // With no sessions at all, the proximity sensor is told that RCS sharing is no
                // longer active.
                Log.d(LOG_TAG, "verifySessionStates no sessions");
                ProximitySensor proximitySensor = InCallPresenter.getInstance().getProximitySensor();
                if (proximitySensor != null) {
                    proximitySensor.setFromRcsShare(false);
                }
            }
        } catch (Exception e) {
            // A failed query returns the default state, which is not active.
            Log.w(LOG_TAG, "acquireSessionInfo() exception");

        } finally {

            if (C != null) {
                C.close();
            }

        }
        return state;

    }

    /**
     * Queries the five columns read by acquireSessionInfo and isShareActive; the caller must close
     * the result.
     */
    private Cursor getSessionStateCursor(Context context) {
        Cursor C;
        C = context.getContentResolver().query(Cs.ACTIVE_SESSIONS_URI, new String[] {
                "id", "state", "dir", "type", "size"
        }, "" + SessionType.IMAGE_SHARE.getValue() + SessionType.VIDEO_SHARE.getValue(), null,
                null);
        return C;
    }

    /** Gets the active shares */
    public boolean isShareActive(Context context) {
        // True at the first session row that is outgoing (dir non-zero) or whose state is neither
        // 2 nor 15.
        Cursor C = null;
        boolean returnVal = false;

        try {
            C = getSessionStateCursor(context);
            if ((C != null) && (C.moveToFirst())) {

                do {
                    // For example, an incoming row in state 2 is not counted, while an outgoing
                    // row in any state is.
                    if (C.getInt(C.getColumnIndex("dir")) != 0
                            || (C.getInt(C.getColumnIndex("state")) != 2
                                    && C.getInt(C.getColumnIndex("state")) != 15)) {
                        Log.d(LOG_TAG, "found active session connecting/in progress ");
                        Log.d(LOG_TAG, "KEY_SESSION_DIRECTION : "
                                + C.getInt(C.getColumnIndex("dir")));
                        Log.d(LOG_TAG, "KEY_SESSION_STATE : "
                                + C.getInt(C.getColumnIndex("state")));
                        returnVal = true;
                        break;
                    }
                } while (C.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Bad RCS query, no actives shares? ");
        } finally {
            if (C != null) {
                C.close();
            }
        }

        Log.d(LOG_TAG, "is Share active? returnVal: " + returnVal);
        return returnVal;

    }

    /**
     * Delegates to acquireSessionInfo, so it is true when any incoming image or video session row
     * exists.
     */
    public boolean isInvitationActive(Context context) {
        boolean isActive = acquireSessionInfo(context).isActive;
        Log.d(LOG_TAG, "isInvitationActive " + isActive);
        return isActive;
    }

    // ---------------------------------------------
    /** Start RCS UI */
    public void startLiveVideo(Context context, Call call) {

        // Starts the camera video-share activity for the call through startRcsActivity, which adds
        // the call extras.
        Log.d(LOG_TAG, "startLiveVideo() context:" + context + ",call:" + call);
        Intent cameraIntent = new Intent("com.samsung.rcs.contentsharing.action.VIDEO_SHARE_CAMERA");
        startRcsActivity(cameraIntent, context, call);
    }

    /**
     * The services dialog is started as a service, so the implicit intent must first resolve to
     * exactly one explicit service.
     */
    public void startRcsSharingDialog(Context context, Call call) {
        Intent implicitIntent = new Intent("com.samsung.rcs.contentsharing.action.INCALL_SERVICES");
        implicitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent explicitIntent = createExplicitFromImplicitIntent(context, implicitIntent);
        // Tells the sharing side to leave out the promoted service, which the promoted button
        // already offers.
        if (explicitIntent != null && mPromotedService) {
            explicitIntent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.NO_PROMOTED",
                    true);
        }
        startRcsService(explicitIntent, context, call);
    }

    /**
     * Returns to an ongoing share: the sharing activity if it tops any task, otherwise the sketch
     * or map activity that is on top.
     */
    public void resumeShare(Context context, Call call) {

        Log.d(LOG_TAG, "resuming share..! ");
        Intent intent = new Intent("com.samsung.rcs.contentsharing.action.RESUME_SHARE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checks every task's top activity class, case-insensitively.
        if (isActivityOnTopScreen(context.getApplicationContext(), CSH_ACTIVITY_NAME)) {
            Log.d(LOG_TAG, "resume share since active share ");

            startRcsActivity(intent, context, call);

        } else if (isCraneRunning(context)) {
            // isCraneRunning also accepts the geolocation push activity, but only the sketch and
            // map activities are relaunched; if neither is on top, nothing starts.
            Log.d(LOG_TAG, " Launch Crane");
            Intent i = new Intent();
            if (isActivityOnTopScreen(context.getApplicationContext(), "com.samsung.crane.sketchimage.SketchActivity")) {
                i.setAction("com.samsung.crane.sketchimage.LAUNCH");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } else if (isActivityOnTopScreen(context.getApplicationContext(), "com.samsung.crane.sketchmap.MapActivity")) {
                i.setAction("com.samsung.crane.sketchmap.LAUNCH");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        }
    }

    /**
     * Turns an implicit service intent into an explicit one. It returns null unless exactly one
     * service matches, so zero or two matches give null.
     */
    public Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent i = null;
        ResolveInfo resolveInfo = null;

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = null;
        if (pm != null) {
            resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
        }
        // The copy keeps the action, category, flags and extras, and adds the resolved component.
        if (resolveInfoList != null && resolveInfoList.size() == 1) {
            resolveInfo = resolveInfoList.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            i = new Intent(implicitIntent);
            i.setComponent(component);
        }

        return i;
    }

    /**
     * True when the single foreground task has the sharing activity or the sharing dialog activity
     * on top.
     */
    public boolean isRcsOnTopScreen(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is inspected.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            if (task.topActivity.getClassName().equals(CSH_ACTIVITY_NAME) ||
                    task.topActivity.getClassName().equals(SHARING_DIALOG_ACTIVITY_NAME)) {
                Log.i(LOG_TAG, "RCS is on TOP", true);
                return true;
            }
        }
        return false;
    }
    // activity classname
    public static boolean isActivityOnTopScreen(Context context, String className) {

        // True when any task's top activity has the given class name, compared case-insensitively.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system will report.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            Log.i("", "classname is on topActivity " + task.topActivity.getClassName());
            Log.i("", "classname is on classname " + className);
            if (task.topActivity.getClassName().equalsIgnoreCase(className)) {
                isActivityFound = true;
                Log.i("", "classname is on TOP " + className);
                break;
            }
        }
        return isActivityFound;
    }

    /**
     * Uses isTopMostActivity, so it looks at the foreground task only.
     */
    public boolean isCshTopMostActivity(Context context) {
        return isTopMostActivity(context, CSH_ACTIVITY_NAME);
    }

    public boolean isSharingDialogTopMostActivity(Context context) {
        return isTopMostActivity(context, SHARING_DIALOG_ACTIVITY_NAME);
    }

    /**
     * Compares the foreground task's top activity class with an exact, case-sensitive match.
     */
    private boolean isTopMostActivity(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        // Assumes getRunningTasks returned at least one task.
        String packageName = taskInfo.get(0).topActivity.getPackageName();
        String topMostClassName = taskInfo.get(0).topActivity.getClassName();
        Log.d(LOG_TAG, "top most activity is " + topMostClassName + " from " + packageName);

        return topMostClassName.equals(className);
    }

    /**
     * Checks up to MAX_TASK tasks for the sharing activity, comparing the flattened component text
     * case-insensitively.
     */
    public boolean isCshRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(MAX_TASK);
        boolean isCshRunning = false;
        for (int i = 0; i < taskInfo.size(); i++) {
            if (taskInfo.get(i).topActivity.toString().equalsIgnoreCase(
                    "ComponentInfo{com.samsung.rcs/com.samsung.rcs.share.ContentShareActivity}")) {
                isCshRunning = true;
                break;
            }
        }
        return isCshRunning;
    }

    // ---------------------------------------------
    /** Manage RCS UI elements on InCallUI - Dialogs/buttons/toasts */
    public void setupRcsCallCard(Context context, RcsInvitation invite, Call newcall) {
        // Handles an incoming share invitation. It may cancel the share on low battery; otherwise
        // it shows the accept or reject dialog, or dismisses it when no incoming session remains.
        if (invite != null) {

            if (newcall == null) {
                return;
            }
            // Below 6, a video share is cancelled. An image share is cancelled only below 2, so at
            // level 4 an image invitation still reaches the dialog.
            if (mBatteryLevel < 6) {
                Log.v(LOG_TAG, " Battery unavaialble ", true);
                Intent implIntent = null;
                // Each acquireSessionInfo call queries the provider again, so the type checks here
                // and later read fresh session data.
                if (acquireSessionInfo(invite.getContext()).type == SessionType.VIDEO_SHARE
                        .getValue()) {
                    Intent i = new Intent("com.sec.rcs.mediatransfer.vsh.action.SHARE_CANCEL");
                    i.addCategory("com.sec.rcs.mediatransfer.vsh.category.ACTION");
                    implIntent = createExplicitFromImplicitIntent(context, i);
                }

                if (acquireSessionInfo(invite.getContext()).type == SessionType.IMAGE_SHARE
                        .getValue()
                        && mBatteryLevel < 2) {
                    Intent i = new Intent("com.sec.rcs.mediatransfer.ish.action.SHARE_CANCEL");
                    i.addCategory("com.sec.rcs.mediatransfer.ish.category.ACTION");
                    implIntent = createExplicitFromImplicitIntent(context, i);
                }

                // When no cancel intent resolved, for example an image share at level 3, the
                // method falls through to the dialog.
                if (implIntent != null) {
                    implIntent.putExtra("com.sec.rcs.mediatransfer.csh.extra.SHARE_ID",
                            acquireSessionInfo(invite.getContext()).id);

                    try {
                        Log.v(LOG_TAG, " ISH Battery unavaialble ", true);
                        showISHBatteryError(context);
                        context.startService(implIntent);

                    } catch (Exception e) {
                        Log.d(LOG_TAG, "Did not find RCS service...");
                    }
                    return;
                }

            }
            // Builder for the invitation dialog, using the custom alert style on the invitation's
            // context.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    invite.getContext(), R.style.AlertDialogCustom));

            // The class lock keeps concurrent calls from creating two custom dialogs.
            synchronized (RcsShareUI.class) {
                if (mIncomingDialog == null) {
                    Log.d(LOG_TAG, "Intializing dialog incoming", true);
                    mIncomingDialog = new Dialog(invite.getContext());
                    mIncomingDialog.setContentView(R.layout.rcs_custom_dialog);
                    mIncomingDialog.setCancelable(false);
                }
            }

            final Call mnewcall = newcall;
            String name = getCallerName(context, newcall);
            String num = getPhoneNumber(context, newcall);
            Log.d(LOG_TAG, "setupRcsCallCard " + name + " " + num);
            SessionState session = acquireSessionInfo(invite.getContext());
            // An invitation is shown only for an incoming session in state 2, and not while the
            // phone call itself is still ringing in.
            if (session.isActive && (session.state == 2)
                    && (newcall.getState() != Call.State.INCOMING)) {
                Log.d(LOG_TAG, "RcsCallCard hasInvite");
                setupInviteCallCardButtons(context, invite, newcall);
                // The wake lock turns the screen on (ACQUIRE_CAUSES_WAKEUP) while the dialog is
                // set up. It is created once and released at the end of this method.
                if (mContext != null) {
                    PowerManager powerManager = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
                    Log.v(LOG_TAG, " setup wakelock " + wakeLock, true);
                    if (wakeLock == null) {
                        Log.v(LOG_TAG, " Acquire wakelock ", true);
                        wakeLock = powerManager.newWakeLock(
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                        PowerManager.FULL_WAKE_LOCK,
                                "TAG");
                    }
                    wakeLock.acquire();
                }

                // The session type chooses the title of both the custom dialog and the alert.
                SessionType type = SessionType.getFromInt(session.type);
                switch (type) {
                    case IMAGE_SHARE:
                        Log.d(LOG_TAG, "sessionType: IMAGE_SHARE", true);
                        if (InCallUIFeature.hasFeature("ims_crane")) {
                            // The maximum image size is refreshed only here, for image shares on
                            // ims_crane devices; the accept button check below compares against
                            // it.
                            mMaxImageSize = getMaxImageSize(context);
                            Log.d(LOG_TAG,
                                    "sessionType: IMAGE_SHARE SIZE is "
                                            + acquireSessionInfo(context).size, true);

                        }

                        mIncomingDialog.setTitle(R.string.rcs_share_image_sharing_new);
                        builder.setTitle(R.string.rcs_share_image_sharing_new);
                        break;

                    case VIDEO_SHARE:
                        Log.d(LOG_TAG, "sessionType: VIDEO_SHARE", true);
                        mIncomingDialog.setTitle(R.string.rcs_share_live_video);
                        builder.setTitle(R.string.rcs_share_live_video);
                        break;

                    default:
                        Log.d(LOG_TAG, "Default case", true);
                        break;
                }

                // items offers both send and do-not-send; items1 offers only do-not-send, and is
                // used when video share is not possible (isVSHEnable 1).
                final CharSequence[] items = new CharSequence[] {
                        context.getString(R.string.rcs_share_send_my_video),
                        context.getString(R.string.rcs_share_donot_send_my_video),
                };

                final CharSequence[] items1 = new CharSequence[] {
                    context.getString(R.string.rcs_share_donot_send_my_video),
                };
                final Context ctx = invite.getContext();
                if (builder != null) {

                    builder.setCancelable(false);

                    // On ims_crane devices, video invitations either show a plain message (isBB)
                    // or a single-choice list with the first entry preselected.
                    if (InCallUIFeature.hasFeature("ims_crane")
                            && acquireSessionInfo(ctx).type != SessionType.IMAGE_SHARE
                                    .getValue()) {
                        // isBB devices never send their own video back.
                        if (isBB) {
                            mTwoWayShare = false;
                            builder.setMessage(R.string.rcs_share_live);

                        } else {
                            Log.d(LOG_TAG, "builder 1 ", true);
                            mTwoWayShare = true;
                            // Choosing index 0 sets two-way sharing and index 1 clears it; the
                            // list shown depends on isVSHEnable.
                            builder.setSingleChoiceItems(
                                    isVSHEnable != 1 ? items : items1,
                                    0, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    mTwoWayShare = true;
                                                    break;

                                                case 1:
                                                    mTwoWayShare = false;
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            // With the one-item list the initial choice is do-not-send, so two-way
                            // sharing starts off.
                            if (isVSHEnable == 1) {
                                mTwoWayShare = false;
                            }
                        }
                    }

                    // Image invitations on ims_crane devices get an accept button only when the
                    // session size is below mMaxImageSize. For example, a 3,000,000 size with a
                    // 5,000,000 limit shows it, while a limit of -1 from a failed query never
                    // does.
                    if (InCallUIFeature.hasFeature("ims_crane")
                            && acquireSessionInfo(ctx).type == SessionType.IMAGE_SHARE
                                    .getValue()) {
                        if (acquireSessionInfo(ctx).size < mMaxImageSize) {
                            builder.setPositiveButton(R.string.accept,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Log.d(LOG_TAG, "Accept Invite on Incall ",
                                                    true);

                                            acceptInvitation(ctx, mnewcall);
                                            if (mTwoWayShare
                                                    && acquireSessionInfo(ctx).type != SessionType.IMAGE_SHARE
                                                            .getValue()) {
                                                Log.d(LOG_TAG, "builder 2 ", true);
                                                startLiveVideo(ctx, mnewcall);

                                            }
                                            dismissIncomingInvitationDialog();
                                        }
                                    });
                        }
                    } else {
                        // Accept starts the incoming-share activity, then starts the local live
                        // video when two-way sharing was chosen for a non-image session, and
                        // finally closes the dialog.
                        builder.setPositiveButton(R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.d(LOG_TAG, "Accept Invite on Incall ", true);

                                        acceptInvitation(ctx, mnewcall);
                                        if ((mTwoWayShare)
                                                && (acquireSessionInfo(ctx).type != SessionType.IMAGE_SHARE
                                                        .getValue())) {
                                            Log.d(LOG_TAG, "builder 2 ", true);
                                            startLiveVideo(ctx, mnewcall);

                                        }
                                        dismissIncomingInvitationDialog();
                                    }
                                });
                    }

                    // Reject sends the matching share-cancel service intent with the current
                    // session id, then closes the dialog whether or not the intent resolved.
                    builder.setNegativeButton(R.string.reject,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d(LOG_TAG, "Reject Invite on Incall ", true);

                                    Intent implIntent = null;
                                    // The session is re-read at click time, so the cancel targets
                                    // whatever incoming session exists then.
                                    if (acquireSessionInfo(ctx).type == SessionType.IMAGE_SHARE
                                            .getValue()) {
                                        Intent i = new Intent("com.sec.rcs.mediatransfer.ish.action.SHARE_CANCEL");
                                        i.addCategory("com.sec.rcs.mediatransfer.ish.category.ACTION");
                                        implIntent = createExplicitFromImplicitIntent(ctx, i);
                                    } else if (acquireSessionInfo(ctx).type == SessionType.VIDEO_SHARE
                                            .getValue()) {
                                        Intent i = new Intent("com.sec.rcs.mediatransfer.vsh.action.SHARE_CANCEL");
                                        i.addCategory("com.sec.rcs.mediatransfer.vsh.category.ACTION");
                                        implIntent = createExplicitFromImplicitIntent(ctx, i);
                                    }

                                    if (implIntent != null) {
                                        implIntent
                                                .putExtra("com.sec.rcs.mediatransfer.csh.extra.SHARE_ID",
                                                        acquireSessionInfo(ctx).id);

                                        try {
                                            ctx.startService(implIntent);

                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "Did not find RCS service...",
                                                    true);

                                        }
                                    }
                                    Log.d(LOG_TAG, "Intent found null....", true);

                                    dismissIncomingInvitationDialog();
                                }
                            });
                }

                Log.d(LOG_TAG, "Showing dialog incoming", true);
                synchronized (RcsShareUI.class) {
                    // Only one invitation dialog exists at a time, and none is shown while an RCS
                    // sharing screen is already on top.
                    if ((mIncomingInvitationDialog == null) && (!isRcsOnTopScreen(ctx))) {
                        Log.d(LOG_TAG, "InComing invite Produce " + mIncomingInvitationDialog,
                                true);
                        // Image invitations on ims_crane devices use the image message. Devices
                        // without ims_crane use the live-video message. ims_crane video
                        // invitations keep whatever was set earlier.
                        if (acquireSessionInfo(ctx).type == SessionType.IMAGE_SHARE.getValue()
                                && InCallUIFeature.hasFeature("ims_crane")) {
                            builder.setMessage(R.string.rcs_share_image);
                        } else if (!InCallUIFeature.hasFeature("ims_crane")) {
                            builder.setMessage(R.string.rcs_share_live);
                        }
                        mIncomingInvitationDialog = builder.create();
                        mIncomingInvitationDialog.show();

                    }
                }
            } else {
                // No pending incoming session: an invitation dialog still on screen is closed.
                if (mIncomingInvitationDialog != null) {
                    Log.d(LOG_TAG, "RcsCallCard has no invites", true);
                    dismissIncomingInvitationDialog();
                }
            }

            Log.v(LOG_TAG, " wakeLock " + wakeLock, true);

            // Runs on every path after the invite checks, so the wake lock is held only while this
            // method runs.
            if (wakeLock != null) {
                wakeLock.release();
                Log.v(LOG_TAG, "wakeLock released ", true);
                wakeLock = null;
            }

        }
    }

    /**
     * Wires the accept and reject buttons of the custom dialog. setupRcsCallCard must have created
     * mIncomingDialog first.
     */
    public void setupInviteCallCardButtons(Context context, RcsInvitation invitation, Call newcall) {

        Button acceptBtn = (Button) mIncomingDialog.findViewById(R.id.btn_yes);
        Button rejectBtn = (Button) mIncomingDialog.findViewById(R.id.btn_no);

        final String name = getCallerName(context, newcall);
        final String num = getPhoneNumber(context, newcall);
        final RcsInvitation invite = invitation;
        final Call call = newcall;

        Log.d(LOG_TAG, "setupInviteCallCardButtons " + name + " " + num);

        if ((acceptBtn != null) && (rejectBtn != null)) {

            // Accept closes the custom dialog first, then starts the incoming-share activity from
            // the button's context.
            acceptBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d(LOG_TAG,
                            "Accepting Request,Dismiss Dialog " + String.valueOf(mIncomingDialog));
                    dismissIncomingDialog();
                    acceptInvitation(v.getContext(), call);
                }

            });
            // Reject closes the custom dialog, then sends the share-cancel intent that matches the
            // current session type with its id.
            rejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(LOG_TAG, "onClick reject share " + name + " " + num);
                    dismissIncomingDialog();
                    Intent implIntent = null;

                    if (acquireSessionInfo(invite.getContext()).type == SessionType.IMAGE_SHARE
                            .getValue()) {
                        Intent i = new Intent("com.sec.rcs.mediatransfer.ish.action.SHARE_CANCEL");
                        i.addCategory("com.sec.rcs.mediatransfer.ish.category.ACTION");
                        implIntent = createExplicitFromImplicitIntent(invite.getContext(), i);
                    } else if (acquireSessionInfo(invite.getContext()).type == SessionType.VIDEO_SHARE
                            .getValue()) {
                        Intent i = new Intent("com.sec.rcs.mediatransfer.vsh.action.SHARE_CANCEL");
                        i.addCategory("com.sec.rcs.mediatransfer.vsh.category.ACTION");
                        implIntent = createExplicitFromImplicitIntent(invite.getContext(), i);
                    }

                    if (implIntent != null) {
                        implIntent.putExtra("com.sec.rcs.mediatransfer.csh.extra.SHARE_ID",
                                acquireSessionInfo(invite.getContext()).id);

                        try {
                            v.getContext().startService(implIntent);

                        } catch (Exception e) {
                            Log.d(LOG_TAG, "Did not find RCS service...");

                        }
                    }
                    Log.d(LOG_TAG, "Intent found null....");
                }
            });
        }
    }

    /**
     * Returns the fixed value 100; setupRcsCallCard reads the stored mBatteryLevel directly.
     */
    public int getBatteryLevel() {
        return 100;
    }

    /**
     * Stored for setupRcsCallCard's thresholds of 6 for video and 2 for image shares.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public void showISHBatteryError(Context context) {
        Toast.makeText(context, R.string.SS_CONTENTS_SHARING_STOPPED_BATTERY_LOW, Toast.LENGTH_SHORT)
                .show();
    }

    public void showBatteryError(Context context) {
        Toast.makeText(context, R.string.SS_CONTENTS_SHARING_STOPPED_BATTERY_LOW, Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * Adds the contact, call start time and audio route extras that the sharing components read.
     */
    private void addRcsExtras(Call call, Intent intent, Context tempContext) {

        boolean isPhoneMute = AudioModeProvider.getInstance().getMute();
        // audio route 8 is the speaker, 2 is bluetooth
        boolean isPhoneSpeaker = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_SPEAKER;
        boolean hasBluetooth = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH;

        // Number, name and label come from the contact cache, so they are null or -1 when no entry
        // exists.
        intent.putExtra("contactNumber", getPhoneNumber(tempContext, call));
        intent.putExtra("contactName", getCallerName(tempContext, call));
        intent.putExtra("contactLabel", getCallerLabel(tempContext, call));
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.CALL_START_TIME",
                getCallStartTime(tempContext, call));

        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.PHONE_MUTE", isPhoneMute);
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.PHONE_SPEAKER", isPhoneSpeaker);
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_CONNECTED", hasBluetooth);
        // BLUETOOTH_AVAILABLE is always sent as true.
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_AVAILABLE", true);
    }

    /**
     * Converts the call's wall-clock connect time to the elapsedRealtime timebase; a null call
     * gives 0.
     */
    public long getCallStartTime(Context context, Call call) {

        long startTime = 0;
        if (call == null)
            return startTime;
        long currTime = System.currentTimeMillis();
        long currTimeElapsed = SystemClock.elapsedRealtime();
        // The call's age is subtracted from the elapsed clock. For example, wall time 1,000,000,
        // connect time 940,000 and elapsed 300,000 give 300,000 − 60,000 = 240,000.
        startTime = currTimeElapsed - (currTime - call.getConnectTimeMillis());
        return startTime;
    }

    /**
     * Stops the overlay service by its explicit package and class name.
     */
    public void stopOverlayService(Context context) {
        Intent overlay = new Intent();
        overlay.setClassName(CRANE_PACKAGE_NAME, OVERLAY_SERVICE_CLASS);
        context.stopService(overlay);
    }

    // ======== Other obtaining methods =============================

    public boolean isOwnCapable(Context context, String featureTag) {
        // Re-reads the own-capability provider on every call, so the result reflects the current
        // provider rows.
        queryOwn(context);

        boolean isCapable = false;
        // Only the FT, image-share and cs-voice tags are recognised; any other tag returns false.
        if (featureTag.equals(FT)) {
            isCapable = mIsOwnFtCapable;
        } else if (featureTag.equals("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is\"")) {
            isCapable = mIsOwnIshCapable;
        } else if (featureTag.equals("+g.3gpp.cs-voice")) {
            isCapable = mIsOwnVshCapable;
        }
        return isCapable;
    }

    /**
     * Builds "tel:" plus the E.164 form of the number for the device's country, and stores it in
     * mPhoneNumber for later capability observer registration.
     */
    public String generateTelUri(String number, Context context) {

        String result = null;

        if (number == null) {
            throw new IllegalArgumentException("Null telephone number");
        }
        // A null number throws IllegalArgumentException before this point.
        result = "tel:" + PhoneNumberUtils.formatNumberToE164(number,
                SystemServiceUtils.getCountryIso(context));
        mPhoneNumber = result;
        Log.d(LOG_TAG, "result: " + result);

        return result;
    }

    /**
     * True when any row has a non-zero is_enabled and the FT feature tag; a null or empty cursor
     * gives false. The cursor is left open for the caller.
     */
    public boolean isRcsFTAvailable(Cursor C) {
        boolean isAvailableFT = false;
        if ((C != null) && (C.moveToFirst())) {

            do {

                if (C.getInt(C.getColumnIndex("is_enabled")) != 0) {
                    String featureTag = C.getString(C.getColumnIndex("feature_tag"));
                    Log.d(LOG_TAG, "featureTag : " + featureTag);
                    if (featureTag.equals(FT)) {
                        isAvailableFT = true;
                    }
                }
            } while (C.moveToNext());
        }
        Log.d(LOG_TAG, "isAvailableFT : " + isAvailableFT);
        return isAvailableFT;
    }

    // ------------
    public int getComposerAuth(Context context) {
        // Reads the composer authorization value and sets isCrane and isBB from it. It returns 1
        // for the value "1", 0 for other values or an empty result, and -1 for a null cursor.
        int auth = 0;
        Cursor isCraneSketchAuth = null;
        try {
            if (context.getContentResolver() != null) {
                isCraneSketchAuth = context.getContentResolver().query(
                        Uri.withAppendedPath(AUTO_CONFIGURATION_URI_CRANE,
                                "root/application/1/services/composerauth"), null, null, null, null);
                Log.d(LOG_TAG, "isauth: " + isCraneSketchAuth);
            }
            // A null cursor returns -1 without changing isCrane or isBB.
            if (isCraneSketchAuth != null) {
                Log.d(LOG_TAG, "cursorbrand: " + isCraneSketchAuth.getCount());
                if (isCraneSketchAuth.getCount() > 0 && isCraneSketchAuth.moveToFirst()) {

                    String brand = isCraneSketchAuth.getString(0);

                    Log.d(LOG_TAG, "cursorbrand: " + brand);

                    // Only the exact string "1" authorizes; "0", "2" and null all take the isBB
                    // path with auth 0.
                    if (brand != null && "1".equals(brand)) {
                        isCrane = true;
                        isBB = false;
                        auth = 1;

                    } else {
                        isBB = true;
                        auth = 0;
                    }
                } else {// no brand value in cursor so bb
                    isBB = true;
                }
            } else {
                // No provider answered, so auth is -1.
                auth = -1;
            }
        } catch (Exception Exception) {
            Log.d(LOG_TAG, "AutoConfiguration Exception" + Exception);
            // A failed query leaves auth at 0, clears isCrane and sets isBB.
            isCrane = false;
            isBB = true;
        } finally {
            if (isCraneSketchAuth != null)
                isCraneSketchAuth.close();
        }

        Log.d(LOG_TAG, "craneavailable: " + auth, true);
        Log.d(LOG_TAG, "isCrane: " + isCrane, true);
        Log.d(LOG_TAG, " isBB: " + isBB, true);
        return auth;
    }

    /**
     * Reads own or remote capabilities from mCapabilityManager and rewrites the flags of one
     * category for the chosen side.
     */
    public void getCraneCap(int capType, int capCategory, String number) {
        Log.d(this, "getCraneCap : ", true);
        if (mCapabilityManager == null) {
            Log.d(LOG_TAG, " getCraneCap mCapabilityManager null", true);
            return;
        }
        Capabilities capabilities = null;
        try {
            // capType values other than CAP_SELF and CAP_REMOTE leave capabilities null, so the
            // category is marked unavailable for neither side.
            if (capType == CAP_SELF) {
                capabilities = mCapabilityManager.getOwnCapabilities();
            } else if (capType == CAP_REMOTE) {
                // Separators are removed before the lookup; validity 0 is passed to the capability
                // manager.
                String strippedNumber = PhoneNumberUtils.stripSeparators(number);
                capabilities = getCapabilityByNumber(mCapabilityManager, strippedNumber, 0);
            }
            Log.d(LOG_TAG, " capabilities :" + capabilities, true);
            // For remote lookups isPostCallRemote is set before the category switch. It becomes
            // true when post-call is present, false for a no-feature value or a failed lookup, and
            // stays unchanged otherwise.
            if (capabilities != null && capType == CAP_REMOTE) {
                Log.d(LOG_TAG, "getCraneCap updateRemoteCapabilities remoteCapabilities.getFeature() = "
                        + capabilities.getFeature(), true);
                if (capabilities.hasFeature(Capabilities.FEATURE_ENRICHED_POST_CALL)) {
                    isPostCallRemote = true;
                } else if (capabilities.getFeature() == FEATURE_NONE
                        || capabilities.getFeature() == FEATURE_NULL) {
                    isPostCallRemote = false;
                }
            } else if (capType == CAP_REMOTE && capabilities == null) {
                isPostCallRemote = false;
            }
            Log.d(LOG_TAG, "getCraneCap isPostCallRemote = " + isPostCallRemote, true);

            // Each category checks its feature and then isAvailable. A missing feature or
            // unavailable capabilities clear the flag of the chosen side.
            switch (capCategory) {
                // Precall uses the call composer feature.
                case PRECALL_CAP:
                    if (capabilities != null
                            && capabilities.hasFeature(Capabilities.FEATURE_ENRICHED_CALL_COMPOSER)) {
                        if (capabilities.isAvailable()) {
                            Log.d(LOG_TAG, " PRECALL_CAP is Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isPreCallSelf = true;
                            } else if (capType == CAP_REMOTE) {
                                isPreCallRemote = true;
                            }
                        } else {
                            Log.d(LOG_TAG, " PRECALL_CAP is not Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isPreCallSelf = false;
                            } else if (capType == CAP_REMOTE) {
                                isPreCallRemote = false;
                            }
                        }
                    } else {
                        Log.d(LOG_TAG, " FEATURE_ENRICHED_CALL_COMPOSER is not Available cap_type :"
                                + capType, true);
                        if (capType == CAP_SELF) {
                            isPreCallSelf = false;
                        } else if (capType == CAP_REMOTE) {
                            isPreCallRemote = false;
                        }
                    }
                    break;

                // In-call counts either the shared map or the shared sketch feature. The side's
                // Crane flag follows feature presence, and its in-call flag also needs
                // isAvailable.
                case INCALL_CAP:
                    if ((capabilities != null
                            && capabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_MAP))
                            || (capabilities != null
                                    && capabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_SKETCH))) {
                        Log.d(LOG_TAG, " INCALL_CAP is Available cap_type :" + capType, true);
                        if (capType == CAP_SELF) {
                            isCrane = true;
                        } else if (capType == CAP_REMOTE) {
                            isCraneRemote = true;
                        }
                        if (capabilities.isAvailable()) {
                            Log.d(LOG_TAG, " INCALL_CAP is Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isInCallSelf = true;
                            } else if (capType == CAP_REMOTE) {
                                isInCallRemote = true;
                            }
                        } else {
                            Log.d(LOG_TAG, " INCALL_CAP is not Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isInCallSelf = false;
                            } else if (capType == CAP_REMOTE) {
                                isInCallRemote = false;
                            }
                        }
                    } else {
                        Log.d(LOG_TAG, " FEATURE_ENRICHED_SHARED_MAP is not Available cap_type :"
                                + capType, true);
                        if (capType == CAP_SELF) {
                            isCrane = false;
                            isInCallSelf = false;
                        } else if (capType == CAP_REMOTE) {
                            isCraneRemote = false;
                            isInCallRemote = false;
                        }
                    }
                    Log.d(LOG_TAG, "isCraneRemote :" + isCraneRemote, true);
                    Log.d(LOG_TAG, "isCrane :" + isCrane, true);
                    // isSketch is 1 only when both Crane flags are set. For example, a self query
                    // that sets isCrane while isCraneRemote is still false writes 0.
                    if (mContext != null) {
                        if (isCraneRemote && isCrane) {
                            Settings.System.putInt(mContext.getContentResolver(), "isSketch", 1);
                        } else {
                            Settings.System.putInt(mContext.getContentResolver(), "isSketch", 0);
                        }
                    }
                    break;

                // Postcall uses the post-call feature and isAvailable.
                case POSTCALL_CAP:
                    if (capabilities != null
                            && capabilities.hasFeature(Capabilities.FEATURE_ENRICHED_POST_CALL)) {
                        if (capabilities.isAvailable()) {
                            Log.d(LOG_TAG, " POSTCALL_CAP is Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isPostCallSelf = true;
                            } else if (capType == CAP_REMOTE) {
                                isPostCallRemote = true;
                            }
                        } else {
                            Log.d(LOG_TAG, " INCALL_CAP is not Available cap_type :" + capType, true);
                            if (capType == CAP_SELF) {
                                isPostCallSelf = false;
                            } else if (capType == CAP_REMOTE) {
                                isPostCallRemote = false;
                            }
                        }
                    } else {
                        Log.d(LOG_TAG, " FEATURE_ENRICHED_POST_CALL is not Available cap_type :"
                                + capType, true);
                        if (capType == CAP_SELF) {
                            isPostCallSelf = false;
                        } else if (capType == CAP_REMOTE) {
                            isPostCallRemote = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (RemoteException e) {
            Log.d(this, "checkOwnCapability - error", true);
            e.printStackTrace();
        }
    }

    /**
     * Maps a session type to its invitation text; other types give an empty string.
     */
    public CharSequence getInvitationText(Resources resources, RcsTransferConstants.SessionType type) {
        String text;
        switch (type) {
            case IMAGE_SHARE:
                text = resources.getString(R.string.rcs_share_image);
                break;
            case VIDEO_SHARE:
                text = resources.getString(R.string.rcs_share_live);
                break;
            case FILE_TRANSFER:
                text = resources.getString(R.string.rcs_share_FT);
                break;
            case IM:
                text = resources.getString(R.string.rcs_share_IM);
                break;
            case IM_GROUP:
                text = resources.getString(R.string.rcs_share_IM_GROUP);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Alerts the user during a call according to the alertoncall_mode setting, which defaults to 0
     * (no alert).
     */
    public void notifyUser(Context context, String notification) {
        int alertOnCallMode = Settings.System.getInt(context.getContentResolver(), "alertoncall_mode", 0);
        Log.d(LOG_TAG, "Inside notifyUser Beep Sound alertoncallModeIndex :" + alertOnCallMode, true);
        // Mode 1 plays the beep and mode 3 vibrates for 1500 ms; any other value does nothing.
        switch (alertOnCallMode) {
            case 1:
                // Incoming file transfers and received messages never trigger the alert.
                if (!notification.equals("com.samsung.rcs.framework.filetransfer.notification.TRANSFER_INCOMING")
                        && !notification.equals("com.samsung.rcs.framework.instantmessaging.notification.MESSAGE_RECEIVED")) {
                    Log.d(LOG_TAG, "Playing Notification Sound");
                    new soundPoolTask().execute(context);
                }
                break;
            case 3:
                if (!notification.equals("com.samsung.rcs.framework.filetransfer.notification.TRANSFER_INCOMING")
                        && !notification.equals("com.samsung.rcs.framework.instantmessaging.notification.MESSAGE_RECEIVED")) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500L);
                }
                break;
            default:
                break;
        }
    }

    public boolean isVSHButtonAvailable() {
        return mIsVSHButtonAvailable;
    }

    public boolean isISHButtonAvailable() {
        return mIsISHButtonAvailable;
    }

    public boolean isSelfCapable() {
        return mIsSelfCapable;
    }

    public boolean isImsServiceDeregistered() {
        return mImsServiceDeregistered;
    }

    public void setImsServiceDeregistered(boolean deregistered) {
        this.mImsServiceDeregistered = deregistered;
    }

    /**
     * Read by the share button decisions, where true hides the share button.
     */
    public void setCallPlusAvailable(boolean callPlusAvailable) {
        mIsCallPlusAvailable = callPlusAvailable;
    }

    /**
     * Read when deciding whether the bluetooth button may take the share button's slot.
     */
    public void setExtraVolumeAvailable(boolean extraVolumeAvailable) {
        mIsExtraVolumeAvailable = extraVolumeAvailable;
    }

    /**
     * Extra gate used with extra volume in the call-plus paths.
     */
    public void setNoShowVolumeAvailable(boolean noShowVolumeAvailable) {
        mNoShowVolumeAvailable = noShowVolumeAvailable;
    }

    /**
     * Feature tag of file transfer, matched exactly against provider rows and passed to
     * isOwnCapable.
     */
    private static final String FT = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"";
    private boolean mIsOwnFtCapable = false;

    private static final String INT_MSG = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.joyn.intmsg\"";
    /**
     * Messaging feature tag; queryOwnCaps uses it for readiness and offline detection.
     */
    private static final String IM = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"";
    private boolean mIsOwnIshCapable = false;
    private boolean mIsOwnVshCapable = false;
    private boolean mImsServiceDeregistered = false;

    private static final String FT_HTTP = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft_http\"";

    /**
     * Re-reads the own-capability rows into the three own-capability flags. A null cursor clears
     * them; an IllegalStateException is logged and leaves them as they were.
     */
    public void queryOwn(Context context) {

        Log.d(LOG_TAG, "queryOwn");

        Cursor ownCursor = null;
        try {

            ownCursor = context.getContentResolver().query(SERVICE_OWN_URI, null, null, null, null);

            if (ownCursor == null) {
                mIsOwnFtCapable = false;
                mIsOwnIshCapable = false;
                mIsOwnVshCapable = false;
                Log.d(LOG_TAG, "queryOwn : ownCursor == null");

                return;
            }
            readDataFromQueryOwn(ownCursor);
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, "queryOwn : RCS Query Failed - " + e);
        } finally {
            if (ownCursor != null) {
                ownCursor.close();
            }
        }
    }

    /**
     * Sets each own-capability flag when a row with that tag has is_enabled above 0. A null or
     * empty cursor leaves the flags from the previous read unchanged.
     */
    public void readDataFromQueryOwn(Cursor ownCursor) {

        Log.d(LOG_TAG, "readDataFromQueryOwn");

        if (ownCursor != null && ownCursor.getCount() > 0) {

            int featureTagColumnId = ownCursor.getColumnIndex("feature_tag");
            int isEnabledColumnId = ownCursor.getColumnIndex("is_enabled");

            // Flags are cleared before the scan, so a tag missing from the current rows reads as
            // not capable.
            mIsOwnFtCapable = false;
            mIsOwnIshCapable = false;
            mIsOwnVshCapable = false;

            Log.d(LOG_TAG, "cursor.getCount()" + ownCursor.getCount());
            if (ownCursor.moveToFirst()) {
                do {
                    String featureTag = ownCursor.getString(featureTagColumnId);
                    int isEnabled = ownCursor.getInt(isEnabledColumnId);
                    Log.d(LOG_TAG, "readDataFromQueryOwn tag : " + featureTag + ", enabled : "
                            + isEnabled);

                    // Null tags match nothing, and is_enabled must be positive.
                    if ((featureTag != null) && featureTag.equals(FT) && (isEnabled > 0)) {
                        mIsOwnFtCapable = true;
                    } else if ((featureTag != null)
                            && featureTag.equals("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is\"")
                            && (isEnabled > 0)) {
                        mIsOwnIshCapable = true;
                    } else if ((featureTag != null)
                            && featureTag.equals("+g.3gpp.cs-voice")
                            && (isEnabled > 0)) {
                        mIsOwnVshCapable = true;
                    }
                } while (ownCursor.moveToNext());

            }

        }

    }

    /**
     * Registers one RCS observer type, replacing any existing one of that type, and re-registers
     * rcsEnableObserver each time.
     */
    public void registerRcsObserver(Context context, int observerType) {
        if (context == null) {
            return;
        }
        // Unregistering the same type first keeps at most one observer per type.
        unregisterRcsObserver(observerType);
        Log.d(LOG_TAG, "registerRcsObserver " + observerType);
        // Unregister-then-register keeps rcsEnableObserver registered only once, however often
        // this is called.
        context.getContentResolver().unregisterContentObserver(rcsEnableObserver);
        context.getContentResolver().registerContentObserver(RCS_SWITCH_PREFERENCE_URI, true,
                rcsEnableObserver);
        Handler handler = new Handler(Looper.getMainLooper());
        // Type 1 creates the content observer and type 2 the capability observer; any other value
        // only re-registers rcsEnableObserver.
        if (observerType == RCS_CONTENT_OBSERVER) {
            mRcsContentObserver = new RcsContentObserver(handler, context);
            if (mRcsContentObserver != null) {
                mRcsContentObserver.registerSelfAsObserver(context.getContentResolver());
            }
        } else if (observerType == RCS_CAPA_OBSERVER) {
            if (mRcsCapaObserver != null) {
                mRcsCapaObserver.unregisterSelfAsObseverAndCloseCursor();
                mRcsCapaObserver = null;
            }
            // The capability observer watches mPhoneNumber, which is set only after generateTelUri
            // has run.
            mRcsCapaObserver = new RcsCapaObserver(handler, context, mPhoneNumber);
            if (mRcsCapaObserver != null) {
                mRcsCapaObserver.registerSelfAsObserver(context.getContentResolver());
            }
        }
    }

    /**
     * Unregisters the observer of the given type and closes its cursor; unknown types do nothing.
     */
    public void unregisterRcsObserver(int observerType) {
        Log.d(LOG_TAG, "unregisterRcsObserver " + observerType);
        if (observerType == RCS_CONTENT_OBSERVER) {
            if (mRcsContentObserver != null) {
                mRcsContentObserver.unregisterSelfAsObseverAndCloseCursor();
                mRcsContentObserver = null;
            }
        } else if (observerType == RCS_CAPA_OBSERVER && mRcsCapaObserver != null) {
            mRcsCapaObserver.unregisterSelfAsObseverAndCloseCursor();
            mRcsCapaObserver = null;
        }
    }

    /**
     * Receives remote capabilities through the ConnectionManager API, and from them updates
     * isCrane, isCraneRemote and the isSketch setting. Being static, it works only through static
     * fields.
     */
    private static class MyCapabilitiesListener extends CapabilitiesListener {

        @Override
        public void onCapabilitiesReceived(ContactId remoteContact,
                com.garvivan.services.rcs.capability.Capabilities capabilities) {
            remoteCapabilities1 = capabilities;

            Log.d(LOG_TAG, "onCapabilitiesReceived contactId  new :" + remoteContact.toString(),
                    true);
            Log.d(LOG_TAG, "onCapabilitiesReceived remote capabilities :" + capabilities, true);

            try {
                // Local capabilities are fetched on each callback; an RcsServiceException ends the
                // callback without changing any flag.
                myCapabilities1 = mCnxManager.getCapabilityApi().getMyCapabilities();
                Log.d(LOG_TAG,
                        "onCapabilitiesReceived my myCapabilities1 :"
                                + String.valueOf(myCapabilities1), true);

            } catch (RcsServiceException e) {
                e.printStackTrace();
                return;
            }

            Log.d(LOG_TAG,
                    "onCapabilitiesReceived myCapabilities1.getSupportedExtensions().contains(\"gsma.sharedmap\") :"
                            + myCapabilities1.getSupportedExtensions().contains(CAPABILITY_CRANE), true);
            Log.d(LOG_TAG,
                    "onCapabilitiesReceived remoteCapabilities1.getSupportedExtensions().contains(\"gsma.sharedmap\") :"
                            + remoteCapabilities1.getSupportedExtensions().contains(CAPABILITY_CRANE),
                            true);
            if (mContext != null) {
                // isSketch is 1 only when both sides list CAPABILITY_CRANE among their supported
                // extensions.
                if ((myCapabilities1.getSupportedExtensions().contains(CAPABILITY_CRANE) && (remoteCapabilities1
                        .getSupportedExtensions().contains(CAPABILITY_CRANE)))) {
                    Settings.System.putInt(mContext.getContentResolver(), "isSketch", 1);
                } else {
                    Settings.System.putInt(mContext.getContentResolver(), "isSketch", 0);
                }
            }

            if (myCapabilities1.getSupportedExtensions().contains(CAPABILITY_CRANE) == false) {
                isCrane = false;
            } else {
                isCrane = true;
            }
            if (remoteCapabilities1.getSupportedExtensions().contains(CAPABILITY_CRANE) == false) {
                isCraneRemote = false;
            } else {
                isCraneRemote = true;
            }

            Log.d(LOG_TAG, "onCapabilitiesReceived isCraneRemote  :" + isCraneRemote, true);
            Log.d(LOG_TAG, "onCapabilitiesReceived isCrane :" + isCrane, true);
            // The button refresh is posted to the UI thread of the current activity, and it is
            // skipped when no activity exists.
            if (InCallPresenter.getInstance() != null
                    && InCallPresenter.getInstance().getActivity() != null) {
                InCallPresenter.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "onCapabilitiesReceived runOnUiThread :", true);
                        if (InCallPresenter.getInstance() != null
                                && InCallPresenter.getInstance().getActivity() != null
                                && InCallPresenter.getInstance().getActivity()
                                        .getCallButtonFragment() != null) {
                            InCallPresenter.getInstance().getActivity().getCallButtonFragment()
                                    .updateCallButtons(mCall);
                        }
                    }
                });
            }
        }
    }

    // ------------

    private void connectToService(Context context) {
        // Connects the capabilities service once the RCS service is started; an existing
        // mServiceApi is kept.
        Log.d(LOG_TAG, "Try to connect to service API", true);
        try {
            // When the RCS service is not started nothing connects, and no capability listener is
            // added on this path.
            if (!RcsServiceControl.getInstance(context).isServiceStarted()) {
                Log.d(LOG_TAG, "RCS service not yet started", true);
            } else if (mServiceApi == null) {
                mServiceApi = new CapabilitiesService(context, rcsServiceListener());
                mServiceApi.connect();
            }
        } catch (RcsServiceException e) {
            Log.e(LOG_TAG, "Cannot connect service API", e);
        }
    }

    /**
     * On connection the capability listener is added through getCurrentCapabilities; disconnection
     * is only logged.
     */
    private RcsServiceListener rcsServiceListener() {
        return new RcsServiceListener() {
            @Override
            public void onServiceConnected() {
                Log.d(LOG_TAG, "Service API connected", true);
                getCurrentCapabilities();
            }

            @Override
            public void onServiceDisconnected(RcsServiceListener.ReasonCode code) {
                Log.d(LOG_TAG, "Service API disconnected", true);
            }
        };
    }

    /**
     * Adds the capability listener only on the call that creates it, and only when the
     * ConnectionManager's capability service is connected.
     */
    private void getCurrentCapabilities() {
        if (capabilitiesListener == null) {
            // Double-checked creation under the CapabilitiesListener class lock yields a single
            // listener.
            synchronized (CapabilitiesListener.class) {
                if (capabilitiesListener == null) {
                    capabilitiesListener = new MyCapabilitiesListener();
                }
            }
            Log.d(LOG_TAG, " capabilitiesListener :" + capabilitiesListener, true);
            try {
                Log.d(LOG_TAG, " mCnxManager.isServiceConnected(RcsServiceName.CAPABILITY) :"
                        + mCnxManager.isServiceConnected(ConnectionManager.RcsServiceName.CAPABILITY), true);
                // If the capability service is not connected yet, the new listener is kept but
                // never added, and later calls skip the whole block.
                if (mCnxManager.isServiceConnected(ConnectionManager.RcsServiceName.CAPABILITY)) {
                    mCnxManager.getCapabilityApi().addCapabilitiesListener(capabilitiesListener);
                }
            } catch (RcsServiceException e) {
                Log.d(LOG_TAG, " RcsServiceException :" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up both capability sources for a call: the ConnectionManager path through
     * connectToService, and the CapabilityManager path through mListener. It does nothing while no
     * context is stored.
     */
    public void setupConnection(String num) {
        Log.d(this, "setupConnection : ", true);
        mtSideNumber = num;

        if (mContext == null) {
            Log.d(this, "Context is null return : ", true);
            return;
        }

        // The ConnectionManager is created and started only once; later calls reuse the existing
        // instance.
        if (ConnectionManager.getInstance() == null) {
            mRcsServiceControl = RcsServiceControl.getInstance(mContext.getApplicationContext());
            mCnxManager = ConnectionManager.createInstance(
                    mContext.getApplicationContext(),
                    mRcsServiceControl,
                    EnumSet.allOf(ConnectionManager.RcsServiceName.class));

            Log.d(this, "getCraneCap mCnxManager : " + mCnxManager, true);
            mCnxManager.start();
            connectToService(mContext);
        } else {
            mCnxManager = ConnectionManager.getInstance();
        }

        // The CapabilityManager is created once. mListener is registered now if the manager is
        // already connected, and otherwise once the connection listener reports the connection.
        if (mCapabilityManager == null) {
            Log.d(LOG_TAG, " mCapabilityManager initialization ", true);
            mCapabilityManager = new CapabilityManager(mContext);
            if (mCapabilityManager == null) {
                Log.d(LOG_TAG, " mCapabilityManager null", true);
            } else if (mCapabilityManager.isConnected()) {
                Log.d(LOG_TAG, " mCapabilityManager is connected  ", true);
                try {
                    mCapabilityManager.registerListener(mListener);
                } catch (RemoteException e) {
                    Log.d(this, "RemoteException ConnectionListener :", true);
                    e.printStackTrace();
                }
            } else {
                mCapabilityManager.setConnectionListener(connectionListener());
            }
        }

    }

    /**
     * Receives capability changes from the CapabilityManager. Remote changes for the current call
     * update the remote flags, and own changes update the self flags; both then refresh the call
     * buttons on the main thread.
     */
    private CapabilityListener mListener = new CapabilityListener() {
        public void onCapabilitiesChanged(ImsUri uri, Capabilities capabilities) {
            Log.d(LOG_TAG, "onCapabilitiesChanged: uri= intent added : " + uri + " capabilities="
                    + capabilities, true);
            Call call = InCallUtils.getCallToDisplay();
            Log.d(LOG_TAG, "onCapabilitiesChanged: call " + call, true);
            String remote_number = null;
            // The current call's number is stripped so it can be compared with the URI's MSISDN.
            if (call != null) {
                remote_number = RcsShareUI.stripSeparators(call.getNumber());
                Log.d(LOG_TAG, "onCapabilitiesChanged: remote_number " + remote_number, true);

            }

            // Numbers match on their last eight digits; for example "0123456789" and
            // "+44123456789" both end in "23456789".
            if (capabilities != null && remote_number != null
                    && getLastNDigits(remote_number, 8).equalsIgnoreCase(getLastNDigits(uri.getMsisdn(), 8))) {
                mRemoteNumberFW = uri.getMsisdn();
                Log.d(LOG_TAG, "mRemoteNumberFW " + mRemoteNumberFW, true);
                updateRemoteCapabilities(capabilities);
            }
            // The UI refresh is posted for every change, matched or not, and it also asks the
            // button presenter to recompute the RCS state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Log.d(LOG_TAG, "onCapabilitiesChanged updating Call UI", true);
                    CallButtonPresenter callButtonPresenter = UiAdapter
                            .getInstance().getCallButtonPresenter();
                    if (InCallPresenter.getInstance() != null
                            && InCallPresenter.getInstance().getActivity() != null
                            && InCallPresenter.getInstance().getActivity()
                                    .getCallButtonFragment() != null) {
                        InCallPresenter.getInstance().getActivity().getCallButtonFragment()
                                .updateCallButtons(mCall);
                    }
                    if (callButtonPresenter != null) {
                        Log.d(LOG_TAG, "onCapabilitiesChanged updating RCS STATE", true);
                        callButtonPresenter.updateRcsState();
                    }
                }
            });
        }

        // Runs only while the manager exists, because fetchOwnCapabilities reads it directly.
        public void onOwnCapabilitiesChanged() {
            Log.d(LOG_TAG, "onOwnCapabilitiesChanged  : ", true);
            if (mCapabilityManager != null) {

                fetchOwnCapabilities();
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "onOwnCapabilitiesChanged updating Call UI", true);
                        if (InCallPresenter.getInstance() != null
                                && InCallPresenter.getInstance().getActivity() != null
                                && InCallPresenter.getInstance().getActivity()
                                        .getCallButtonFragment() != null) {
                            InCallPresenter.getInstance().getActivity().getCallButtonFragment()
                                    .updateCallButtons(mCall);
                        }
                    }
                });
            }
        }
    };

    /**
     * Registers mListener once the CapabilityManager connects and refreshes the call buttons at
     * the same time; disconnection is only logged.
     */
    private CapabilityManager.ConnectionListener connectionListener() {
        return new CapabilityManager.ConnectionListener() {
            public void onConnected() {

                Log.d(LOG_TAG, "CapabilityManager connected", true);
                if (InCallPresenter.getInstance() != null
                        && InCallPresenter.getInstance().getActivity() != null
                        && InCallPresenter.getInstance().getActivity().getCallButtonFragment() != null) {
                    InCallPresenter.getInstance().getActivity().getCallButtonFragment()
                            .updateCallButtons(mCall);
                }
                try {
                    if (mCapabilityManager != null) {
                        mCapabilityManager.registerListener(mListener);
                    }
                } catch (RemoteException e) {
                    Log.d(this, "RemoteException ConnectionListener :", true);
                    e.printStackTrace();
                }

            }

            public void onDisconnected() {
                Log.d(LOG_TAG, "CapabilityManager disconnected", true);
            }

        };
    }

    /**
     * Returns the last digits characters of number, or "-1" when the number is null or shorter
     * than that.
     */
    private String getLastNDigits(String number, int digits) {
        String finalNumber = "-1";
        if (number != null) {
            int len = number.length();
            if ((len - digits) >= 0) {
                finalNumber = number.substring(len - digits);
            }
        }
        return finalNumber;
    }

    /**
     * Maps remote capabilities onto the remote flags, writes the isSketch setting and broadcasts
     * ACTION_CAPABILITY_CHANGED. A null argument changes nothing.
     */
    public void updateRemoteCapabilities(Capabilities remoteCapabilities) {

        Log.d(LOG_TAG, "updateRemoteCapabilities remoteCapabilities = " + remoteCapabilities, true);
        Intent rcsIntent = new Intent();
        rcsIntent.setAction(ACTION_CAPABILITY_CHANGED);
        if (remoteCapabilities != null) {

            Log.d(LOG_TAG, "updateRemoteCapabilities remoteCapabilities.getFeature() = "
                    + remoteCapabilities.getFeature(), true);
            // A post-call feature sets the flag, a no-feature value clears it, and any other
            // feature set leaves it unchanged.
            if ((remoteCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_POST_CALL))) {
                isPostCallRemote = true;
            } else if (remoteCapabilities.getFeature() == FEATURE_NONE
                    || remoteCapabilities.getFeature() == FEATURE_NULL) {
                isPostCallRemote = false;

            }
            Log.d(LOG_TAG, "updateRemoteCapabilities isPostCallRemote = " + isPostCallRemote, true);

            // Unavailable remote capabilities clear five remote flags, but not isPostCallRemote.
            if (remoteCapabilities.isAvailable() == true) {
                Log.d(LOG_TAG, "remote capabilities available true", true);

                if ((remoteCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_CALL_COMPOSER))) {
                    isPreCallRemote = true;
                    Log.d(LOG_TAG, "remote capabilities call composer:", true);
                } else {
                    isPreCallRemote = false;
                }

                // Sketch or map support writes isSketch 1 and broadcasts it. The setting and
                // broadcast are skipped when no context is stored, but the remote flags are still
                // set.
                if ((remoteCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_SKETCH))
                        || (remoteCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_MAP))) {

                    if (mContext != null) {
                        Settings.System.putInt(mContext.getContentResolver(), "isSketch", 1);
                        if (rcsIntent != null) {
                            rcsIntent.putExtra("isSketch", "1");
                        }
                        mContext.sendBroadcast(rcsIntent);
                    }
                    Log.d(LOG_TAG, "remote capabilities sketch or map:", true);
                    isInCallRemote = true;

                    isCraneRemote = true;
                } else {
                    if (mContext != null) {
                        Settings.System.putInt(mContext.getContentResolver(), "isSketch", 0);
                        if (rcsIntent != null) {
                            rcsIntent.putExtra("isSketch", "0");
                        }
                        mContext.sendBroadcast(rcsIntent);
                    }
                    isInCallRemote = false;
                    isCraneRemote = false;
                }

                if ((remoteCapabilities.hasFeature(Capabilities.FEATURE_ISH))) {
                    isISHRemote = true;
                    Log.d(LOG_TAG, "remote capabilities ISH:", true);

                } else {
                    isISHRemote = false;
                }
                if ((remoteCapabilities.hasFeature(Capabilities.FEATURE_VSH))) {

                    Log.d(LOG_TAG, "remote capabilities VSH:", true);
                    isVSHRemote = true;
                } else {

                    isVSHRemote = false;
                }
            } else {
                Log.d(LOG_TAG, "remote capabilities not  available:", true);
                isCraneRemote = false;
                isPreCallRemote = false;
                isInCallRemote = false;
                isVSHRemote = false;
                isISHRemote = false;

            }

            Log.d(LOG_TAG, "remote capabilities isCraneRemote " + isCraneRemote, true);
            Log.d(LOG_TAG, "remote capabilities isCraneRemote " + isCraneRemote, true);
        }
    }

    /**
     * Reads own capabilities from mCapabilityManager into the self flags and flips
     * isRcsServiceRegistered to match availability. Each flip refreshes the RCS fragment. The
     * caller must make sure the manager exists.
     */
    public void fetchOwnCapabilities() {

        Capabilities ownCapabilities = null;
        try {
            ownCapabilities = mCapabilityManager.getOwnCapabilities();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "myCapabilities : " + ownCapabilities, true);
        Log.d(LOG_TAG, "isRcsServiceRegistered own: " + isRcsServiceRegistered, true);

        if (ownCapabilities != null) {
            Log.d(LOG_TAG, "myCapabilities : " + ownCapabilities.getFeature(), true);
            if (ownCapabilities.isAvailable() == true) {
                Log.d(LOG_TAG, "capabilities available:", true);
                // The fragment is refreshed only when registration changes from false to true, not
                // on every update.
                if (!isRcsServiceRegistered) {
                    Log.d(LOG_TAG, "isRcsServiceRegistered (capabilities available) : true", true);
                    isRcsServiceRegistered = true;
                    refreshRcsFragment();
                }
                if ((ownCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_CALL_COMPOSER))) {
                    isPreCallSelf = true;
                    Log.d(LOG_TAG, "capabilities call composer:", true);
                } else {
                    isPreCallSelf = false;
                }

                if ((ownCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_SKETCH))
                        || (ownCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_SHARED_MAP))) {
                    isInCallSelf = true;
                    isCrane = true;
                    Log.d(LOG_TAG, "capabilities sketch or map:", true);
                } else {
                    // Before isCrane is cleared, the provider is queried again so mHasRcsServices
                    // reflects the current call; the cursor is closed at once.
                    if (isCrane == true && mContext != null && mCall != null) {
                        Cursor providerCursor = queryInCallServiceProvider(mContext, mCall);
                        if (providerCursor != null) {
                            providerCursor.close();
                        }
                    }
                    isInCallSelf = false;
                    isCrane = false;
                }

                if ((ownCapabilities.hasFeature(Capabilities.FEATURE_ENRICHED_POST_CALL))) {
                    isPostCallSelf = true;
                    Log.d(LOG_TAG, "capabilities post call:", true);
                } else {
                    isPostCallSelf = false;
                }

                if ((ownCapabilities.hasFeature(Capabilities.FEATURE_ISH))) {
                    isISHSelf = true;
                    Log.d(LOG_TAG, "capabilities ISH:", true);
                } else {
                    isISHSelf = false;
                }

                if ((ownCapabilities.hasFeature(Capabilities.FEATURE_VSH))) {
                    Log.d(LOG_TAG, "capabilities VSH:", true);
                    isVSHSelf = true;
                } else {
                    isVSHSelf = false;
                }
            } else {
                Log.d(LOG_TAG, "capabilities not available:", true);
                if (isCrane == true && mContext != null && mCall != null) {
                    Cursor providerCursor = queryInCallServiceProvider(mContext, mCall);
                    if (providerCursor != null) {
                        providerCursor.close();
                    }
                }
                isCrane = false;
                isPreCallSelf = false;
                isInCallSelf = false;
                isPostCallSelf = false;
                isVSHSelf = false;
                isISHSelf = false;
                // Unavailable own capabilities clear every self flag, and a registration that was
                // true flips to false with a refresh.
                if (isRcsServiceRegistered) {
                    Log.d(LOG_TAG, "isRcsServiceRegistered (capabilities not available) : false",
                            true);
                    isRcsServiceRegistered = false;
                    refreshRcsFragment();
                }
            }
        } else {

            // A null result, including after a RemoteException, is treated as unregistered.
            Log.d(LOG_TAG, "myCapabilities : NULL ", true);
            if (isRcsServiceRegistered) {
                Log.d(LOG_TAG, "isRcsServiceRegistered (myCapabilities NULL) : false", true);
                isRcsServiceRegistered = false;
                refreshRcsFragment();
            }
        }

    }

    /**
     * Does nothing while no in-call activity exists.
     */
    private void refreshRcsFragment() {
        InCallActivity IncallActivity = InCallPresenter.getInstance().getActivity();
        if (IncallActivity != null) {
            IncallActivity.refreshFragmentForRcs();
        }
    }

    /**
     * Returns null when the manager is null or the lookup throws RemoteException.
     */
    private static Capabilities getCapabilityByNumber(CapabilityManager manager, String number,
            final int validity) {
        try {
            if (manager != null) {

                return manager.getCapabilitiesByNumber(number, validity);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears only the video-share flags and the remote Crane flag; other self and remote flags
     * keep their values.
     */
    private void resetCaps() {
        Log.d(LOG_TAG, "resetCaps()");
        isVSHSelf = false;
        isVSHRemote = false;
        isCraneRemote = false;
    }

    // ---------------------------------------------
    // Accept/Reject RCS invitations

    public void acceptInvitation(Context context, Call call) {
        // Starts the incoming-share activity with the call's extras through startRcsActivity.
        Intent templateIntent = new Intent("com.samsung.rcs.contentsharing.action.INCOMING_SHARE");
        startRcsActivity(templateIntent, context, call);
    }

    /**
     * Dismisses the custom dialog if it is showing and always clears the reference. The
     * IllegalArgumentException thrown when the window is no longer attached is caught.
     */
    public void dismissIncomingDialog() {
        Log.d(LOG_TAG, "mIncomingDialog: " + mIncomingDialog);
        try {
            if (mIncomingDialog != null && mIncomingDialog.isShowing()) {
                mIncomingDialog.dismiss();
                Log.d(LOG_TAG, "After dismiss mIncomingDialog: " + mIncomingDialog);
            }
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "IllegalArgumentException" + e);
        } finally {
            mIncomingDialog = null;
        }
    }

    /**
     * Same pattern for the invitation dialog; the reference is cleared even when dismissal fails.
     */
    public void dismissIncomingInvitationDialog() {
        Log.i(LOG_TAG, "dismissing mIncomingInvitationDialog: " + mIncomingInvitationDialog, true);
        try {
            if (mIncomingInvitationDialog != null && mIncomingInvitationDialog.isShowing()) {
                mIncomingInvitationDialog.dismiss();
                Log.i(LOG_TAG,
                        "After dismiss mIncomingInvitationDialog: " + mIncomingInvitationDialog,
                        true);
            }
        } catch (IllegalArgumentException e) {
            Log.i(LOG_TAG, "IllegalArgumentException" + e, true);
        } finally {
            mIncomingInvitationDialog = null;
            Log.i(LOG_TAG, "mIncomingInvitationDialog should be null: "
                    + mIncomingInvitationDialog, true);
        }
    }

    /**
     * The invitation dialog is dismissed here only when the custom dialog also exists.
     */
    public void hideRcsCallCard(RcsInvitation invite) {

        if (mIncomingDialog != null) {
            Log.d(LOG_TAG, "mIncomingDialog: " + mIncomingDialog);
            dismissIncomingDialog();
            if (mIncomingInvitationDialog != null) {
                dismissIncomingInvitationDialog();
            }
        }
    }
    // ---------------------------------------------

    public boolean queryOwnCaps(Context context_local) {
        // Derives own RCS readiness from the own-capability rows, broadcasts "QUERYCALLPLUS" when
        // ready, and updates isRcsServiceRegistered.
        Cursor ownCursor = null;
        int ft = 0;
        boolean isFTAvailable = false;
        // forceFinish stays true unless an enabled messaging or file-transfer row is found.
        boolean forceFinish = true;
        boolean isLocalOffline = false;
        boolean selfcapable = false;

        try {
            if (context_local != null && context_local.getContentResolver() != null)
                ownCursor = context_local.getContentResolver().query(SERVICE_OWN_URI, null, null,
                        null, null);

            if (ownCursor != null && ownCursor.moveToFirst()) {
                int featureTagColumnId = ownCursor.getColumnIndex("feature_tag");
                int isEnabledColumnId = ownCursor.getColumnIndex("is_enabled");

                do {
                    final String featureTag = ownCursor.getString(featureTagColumnId);
                    int isEnabled = ownCursor.getInt(isEnabledColumnId);
                    // Only enabled rows can clear forceFinish; the messaging row also supplies the
                    // offline marker from additional_info.
                    if (isEnabled > 0) {
                        if (featureTag.equals(IM) || featureTag.equals(FT))
                            forceFinish = false;

                        if (featureTag.equals(FT)) {
                            isFTAvailable = true;
                        } else if (featureTag.equals(IM)) {
                            // The additional_info column is optional; without it, an enabled
                            // messaging row never marks the device offline.
                            int additionalInfoColumnId = ownCursor.getColumnIndex(ADDITIONAL_INFO);
                            if (additionalInfoColumnId != -1) {
                                String additionalInfo = ownCursor.getString(additionalInfoColumnId);
                                if (additionalInfo != null) {
                                    isLocalOffline = additionalInfo.contains(ADDINFO_LOCAL_OFFLINE);
                                }
                            }
                        } else if (featureTag.equals(FT_IN_GROUP_CHAT)) {
                            ft = isEnabled;
                        }
                    } else {
                        // A disabled messaging row marks the device locally offline.
                        if (featureTag.equals(IM))
                            isLocalOffline = true;
                    }
                } while (ownCursor.moveToNext());
            } else {
                Log.d(LOG_TAG, "queryOwnCaps, cursor is null", true);

                // A null or empty cursor returns false at once, without the broadcast and without
                // changing isRcsServiceRegistered.
                return false;
            }

        } finally {
            if (ownCursor != null) {
                ownCursor.close();
            }
        }

        if (forceFinish) {
            Log.d(LOG_TAG,
                    "queryOwnCaps, IM Service is impossible because own caps is null or unavailable.",
                    true);
        }

        Log.d(LOG_TAG, "queryOwnCaps, forceFinish is : " + forceFinish, true);
        Log.d(LOG_TAG, "queryOwnCaps, FT capability is : " + isFTAvailable, true);
        Log.d(LOG_TAG, "queryOwnCaps, GC capability is : " + ft, true);
        Log.d(LOG_TAG, "queryOwnCaps, localOffline is : " + isLocalOffline, true);

        // Capable needs an enabled messaging or FT row and no offline mark. For example, FT
        // enabled with messaging disabled gives false, because the disabled row marks the device
        // offline.
        if (forceFinish == false && isLocalOffline == false)
            selfcapable = true;
        else
            selfcapable = false;

        Log.d(LOG_TAG, "selfcapable  " + selfcapable, true);
        if (context_local != null) {
            // The QUERYCALLPLUS broadcast goes out on every capable result, not only on changes.
            if (selfcapable == true) {

                Intent intent = new Intent();
                intent.setAction("QUERYCALLPLUS");
                context_local.sendBroadcast(intent);
            }
        }

        // The fragment refresh is posted to the main looper because this method runs on a
        // background task.
        if (isRcsServiceRegistered != selfcapable) {

            isRcsServiceRegistered = selfcapable;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    refreshRcsFragment();
                }
            });
            Log.d(LOG_TAG, "isRcsServiceRegistered (mIsEnableRcs) : " + isRcsServiceRegistered, true);
        }

        return selfcapable;
    }

    /**
     * Broadcasts DISCONNECT_SHARE, adding the held call's stripped number when a background call
     * exists.
     */
    public void quitVSH(Context context) {
        Log.d(LOG_TAG, "quitVSH", true);
        // The background call is the held one; without it the broadcast carries no number.
        Call backgroundCall = CallList.getInstance().getBackgroundCall();
        String remoteNumber = null;
        if (backgroundCall != null) {
            remoteNumber = stripSeparators(backgroundCall.getNumber());
            Log.pii(LOG_TAG + ": disconnect() sending intent remote_number: " + remoteNumber);
        }
        Intent intent = new Intent("com.samsung.rcs.contentsharing.action.DISCONNECT_SHARE");
        if (remoteNumber != null) {
            intent.putExtra("remote_number", remoteNumber);
        }
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Ends RCS handling for a call. It clears the context and bluetooth/add-call views, stops
     * capability listening, sends the share disconnect, resets capability flags and marks RCS
     * unregistered.
     */
    public void disconnect(Context context) {
        Log.d(LOG_TAG, "disconnected! ", true);
        mReConnect = false;
        isMT = false;
        ProximitySensor proximitySensor = InCallPresenter.getInstance().getProximitySensor();
        if (proximitySensor != null) {
            proximitySensor.setFromRcsShare(false);
        }
        if (mContext != null) {
            mContext = null;
        }
        if (mAddCallButton != null) {
            mAddCallButton = null;
        }
        if (mBluetoothButton != null) {
            mBluetoothButton = null;
        }
        mNeedToShowPromotedButton = false;
        mNeedToShowShareButton = false;
        Log.d(LOG_TAG, "disconnected! CallList.getInstance().hasHoldCall() :  "
                + CallList.getInstance().hasHoldCall(), true);
        // The CapabilityManager and its listener are kept while a call is on hold.
        if (mCapabilityManager != null && mCapabilityManager.isConnected()
                && !CallList.getInstance().hasHoldCall()) {
            if (mListener != null) {
                try {
                    mCapabilityManager.unregisterListener(mListener);
                } catch (RemoteException e) {
                    Log.d(this, "RemoteException ConnectionListener :", true);
                    e.printStackTrace();
                }
            }
            Log.d(LOG_TAG, "disconnected! mCapabilityManager assigned null ", true);
            mCapabilityManager = null;
        }
        // Sent with the caller's context, because mContext has already been cleared.
        quitVSH(context);
        if (mCnxManager != null && capabilitiesListener != null) {
            try {
                mCnxManager.getCapabilityApi().removeCapabilitiesListener(capabilitiesListener);
            } catch (RcsServiceException e) {
                e.printStackTrace();
            }
            capabilitiesListener = null;
        }
        if (mServiceApi != null) {
            mServiceApi.disconnect();
            mServiceApi = null;
        }
        // isRcsServiceRegistered is cleared directly, without a fragment refresh.
        resetCaps();
        isRcsServiceRegistered = false;
    }

    /**
     * Releases everything this instance holds, and clears the singleton so the next getInstance
     * creates a new one.
     */
    public void tearDown() {
        Log.d(LOG_TAG, "tearDown()");
        // Uses the application context, because mContext may already be null.
        InCallApp.getInstance().getApplicationContext().getContentResolver()
                .unregisterContentObserver(rcsEnableObserver);
        if (mContext != null) {
            mContext = null;
        }
        if (mRcsContentObserver != null) {
            mRcsContentObserver.unregisterSelfAsObseverAndCloseCursor();
            mRcsContentObserver = null;
        }
        if (mRcsCapaObserver != null) {
            mRcsCapaObserver.unregisterSelfAsObseverAndCloseCursor();
            mRcsCapaObserver = null;
        }
        dismissIncomingDialog();
        dismissIncomingInvitationDialog();
        if (mPromotedButtonStub != null) {
            mPromotedButtonStub = null;
        }
        if (mShareButtonStub != null) {
            mShareButtonStub = null;
        }
        if (mPromotedButton != null) {
            mPromotedButton = null;
        }
        if (mShareButton != null) {
            mShareButton = null;
        }
        if (mAddCallButton != null) {
            mAddCallButton = null;
        }
        if (mBluetoothButton != null) {
            mBluetoothButton = null;
        }
        // Static flags such as isCrane and mHasRcsServices are not reset here.
        sMe = null;
    }

    /**
     * Broadcasts the message for the sharing application to display; nothing is sent without a
     * context.
     */
    public void sendToast(Context context, String message) {
        Intent intent = new Intent();
        intent.setAction(RCS_TOAST);
        intent.putExtra(EXTRA_RCS_TOAST, message);
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Tells the sharing activity that the audio state changed; this is sent only while that
     * activity tops one of the running tasks.
     */
    public void updateAudioState(Context context) {
        Log.d(LOG_TAG, " updateAudioState from Notification ");
        Intent intent = new Intent(ACTION_SPEAKER_UPDATE);
        if (context != null && isCshRunning(context)) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Applies the RCS or legacy button layout to the given views on the UI thread. mIsConference
     * and showSwitch are computed on the calling thread first.
     */
    public void setupLegacyInCallButtons(final Button localAddCallButton,
            final ToggleButton localBluetoothButton, final ViewStub localPromotedButtonStub,
            final Button localPromotedButton, final ViewStub localShareButtonStub,
            final Button localShareButton) {
        Log.d(LOG_TAG, "setupLegacyInCallButtons() runOnUiThread mPromotedButton: " + localPromotedButton, true);
        // The call's conference flag is stored for the checks run later on the UI thread.
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            mIsConference = call.isConferenceCall();
        }
        // Same session-modify check as the promoted-button methods; a null call gives false.
        showSwitch = call != null && call.can(268435456) && call.getState() == Call.State.ACTIVE
                && !PhoneModeUtils.isSafetyAssistanceMode();
        Log.d(LOG_TAG, "setupLegacyInCallButtons() Video Call capability for INS RCS devices : " + showSwitch, true);
        // Without an in-call activity nothing runs, including the menu broadcast.
        if (InCallPresenter.getInstance() != null && InCallPresenter.getInstance().getActivity() != null) {
            InCallPresenter.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "setupLegacyInCallButtons runOnUiThread :", true);
                    // While the call is not active, the bluetooth button may show if extra volume
                    // is available and PSVT is not.
                    if (call != null && call.getState() != Call.State.ACTIVE && localAddCallButton != null
                            && localBluetoothButton != null) {
                        Log.d(LOG_TAG, "State = Dialing  or Hold", true);
                        if (localShareButton != null && mIsExtraVolumeAvailable
                                && !ImsCommonUtils.isAvailablePSVT()) {
                            Log.d(LOG_TAG,
                                    " setupLegacyInCallButtons mBluetoothButton.setVisibility(View.VISIBLE); ", true);
                            localBluetoothButton.setVisibility(View.VISIBLE);
                        }
                    }
                    Intent rcsIntent = new Intent();
                    rcsIntent.setAction(ACTION_MENU_CHANGE);
                    Log.d(LOG_TAG, "mIsConference" + mIsConference, true);
                    // common_volte_in devices show the promoted button from showSwitch alone,
                    // swapping it with the add-call button.
                    if (InCallUIFeature.hasFeature("common_volte_in")) {
                        Log.d(LOG_TAG, "setupLegacyInCallButtons for INS VOLTE" + showSwitch, true);
                        mIsVSHButtonAvailable = showSwitch;
                        if (showSwitch) {
                            if (localPromotedButtonStub != null && localPromotedButton != null) {
                                localPromotedButtonStub.setVisibility(View.VISIBLE);
                                localPromotedButton.setVisibility(View.VISIBLE);
                                localPromotedButtonStub.setEnabled(true);
                                localPromotedButton.setEnabled(true);
                            }
                            if (localAddCallButton != null) {
                                localAddCallButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (localPromotedButtonStub != null && localPromotedButton != null) {
                                localPromotedButtonStub.setVisibility(View.GONE);
                                localPromotedButton.setVisibility(View.GONE);
                                localPromotedButtonStub.setEnabled(false);
                                localPromotedButton.setEnabled(false);
                            }
                            if (localAddCallButton != null) {
                                localAddCallButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The RCS layout needs registration and no conference, ultra power mode,
                    // voicemail or emergency mode.
                    if (isRcsServiceRegistered && !mIsConference && !mUltraPowerMode
                            && !isVoiceMail() && !PhoneModeUtils.isEmergencyMode()) {
                        Log.d(LOG_TAG, "setupLegacyInCallButtons ,Cursor not null", true);
                        if (!InCallUIFeature.hasFeature("common_volte_in")) {
                            Log.d(LOG_TAG, "setupLegacyInCallButtons for all", true);
                            if (localPromotedButtonStub != null && localPromotedButton != null) {
                                mIsVSHButtonAvailable = true;
                                rcsIntent.putExtra("MENU_STRING", "");
                                Log.d(LOG_TAG, "setupLegacyInCallButtons mIsVSHButtonAvailable: "
                                        + mIsVSHButtonAvailable, true);
                                Log.d(LOG_TAG, "setupLegacyInCallButtons mPromotedService: "
                                        + mPromotedService, true);
                                localPromotedButtonStub.setVisibility(View.VISIBLE);
                                localPromotedButton.setVisibility(View.VISIBLE);
                                if (localAddCallButton != null) {
                                    localAddCallButton.setVisibility(View.GONE);
                                }
                            } else if (localAddCallButton != null) {
                                mIsVSHButtonAvailable = false;
                                rcsIntent.putExtra("MENU_STRING", "HOLD");
                                Log.d(LOG_TAG, "else setupLegacyInCallButtons mIsVSHButtonAvailable: "
                                        + mIsVSHButtonAvailable, true);
                                localAddCallButton.setVisibility(View.VISIBLE);
                                if (localPromotedButton != null) {
                                    localPromotedButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        Log.d(LOG_TAG, "setupLegacyInCallButtons is2G: " + is2G, true);
                        Log.d(LOG_TAG, "setupLegacyInCallButtons mIsISHButtonAvailable: "
                                + mIsISHButtonAvailable + "mIsCallPlusAvailable:"
                                + mIsCallPlusAvailable, true);
                        // The share button needs its views, no call-plus, no ims_crane feature and
                        // no 2G; otherwise the bluetooth path below applies.
                        if (localShareButtonStub != null && localShareButton != null && !mIsCallPlusAvailable
                                && !InCallUIFeature.hasFeature("ims_crane") && !mIsConference
                                && !mUltraPowerMode && !is2G) {
                            mIsISHButtonAvailable = true;
                            Log.d(LOG_TAG, "setupLegacyInCallButtons 2nd button if part", true);
                            rcsIntent.putExtra("MENU_STRING", "");
                            if (localBluetoothButton != null) {
                                localBluetoothButton.setVisibility(View.GONE);
                            }
                            localShareButtonStub.setVisibility(View.VISIBLE);
                            localShareButton.setVisibility(View.VISIBLE);
                        } else if (localBluetoothButton != null && !ImsCommonUtils.isAvailablePSVT()) {
                            // The menu is marked HOLD only when the promoted button is not offered
                            // either.
                            mIsISHButtonAvailable = false;
                            if (!mIsVSHButtonAvailable) {
                                rcsIntent.putExtra("MENU_STRING", "HOLD");
                            }
                            Log.d(LOG_TAG, "setupLegacyInCallButtons 2nd button else part  mIsExtraVolumeAvailable "
                                    + mIsExtraVolumeAvailable, true);
                            if (mIsExtraVolumeAvailable) {
                                Log.d(LOG_TAG,
                                        " setupLegacyInCallButtons mBluetoothButton.setVisibility(View.VISIBLE); 2 ",
                                        true);
                                localBluetoothButton.setVisibility(View.VISIBLE);
                            }
                            if (localShareButtonStub != null) {
                                localShareButtonStub.setVisibility(View.GONE);
                            }
                            if (localShareButton != null) {
                                localShareButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // No RCS: both RCS buttons are hidden, add-call returns unless
                        // voice_call_recording is present, and bluetooth shows under the volume
                        // conditions.
                        Log.d(LOG_TAG, "setupLegacyInCallButtons no RCS", true);
                        if (!InCallUIFeature.hasFeature("voice_call_recording") && localAddCallButton != null) {
                            localAddCallButton.setVisibility(View.VISIBLE);
                        }
                        if (localBluetoothButton != null && !ImsCommonUtils.isAvailablePSVT()
                                && mIsExtraVolumeAvailable) {
                            Log.d(LOG_TAG,
                                    " setupLegacyInCallButtons mBluetoothButton.setVisibility(View.VISIBLE); 3 ", true);
                            localBluetoothButton.setVisibility(View.VISIBLE);
                        }
                        if (localPromotedButtonStub != null) {
                            if (localPromotedButton != null) {
                                localPromotedButton.setVisibility(View.GONE);
                            }
                            localPromotedButtonStub.setVisibility(View.GONE);
                        }
                        if (localShareButtonStub != null) {
                            if (localShareButton != null) {
                                localShareButton.setVisibility(View.GONE);
                            }
                            localShareButtonStub.setVisibility(View.GONE);
                        }
                    }
                    Log.d(LOG_TAG, "broadcast sent for menu change", true);
                    // The menu broadcast is skipped when no context is stored.
                    if (mContext != null) {
                        mContext.sendBroadcast(rcsIntent);
                    }
                }
            });
        }
    }

    /**
     * Refreshed only when an image invitation arrives on ims_crane devices; -1 means unknown.
     */
    private int mMaxImageSize = -1;

    /**
     * Reads the image-share size limit from auto-configuration. It returns -1 when the result is
     * empty or the query fails.
     */
    private int getMaxImageSize(Context context) {
        Cursor C = null;
        int returnSize = -1;
        try {
            C = context.getContentResolver().query(
                    Uri.withAppendedPath(AUTO_CONFIGURATION_URI,
                            "root/application/0/ext/maxsizeimageshare"), null, null, null, null);
            if (C != null) {
                if ((C.getCount() > 0) && C.moveToFirst()) {
                    // The value column is named after the configuration path itself.
                    returnSize = C.getInt(C
                            .getColumnIndex("root/application/0/ext/maxsizeimageshare"));
                }
            }

        } catch (Exception Exception) {
            Log.d(LOG_TAG, "AutoConfiguration Exception" + Exception);
        } finally {
            if (C != null)
                C.close();
        }
        Log.d(LOG_TAG, "ISH maxsize return" + returnSize);
        return returnSize;

    }

}
