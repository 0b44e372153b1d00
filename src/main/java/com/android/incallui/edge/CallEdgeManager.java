/*
 * Rejects an incoming call with a stored text message after flat-motion listening reports a down
 * motion and the sensor then reports its close value for 1.5 seconds. An incoming call that passes
 * user, settings and feature checks starts flat-motion listening on a single-thread executor.
 * Flat-motion callbacks start or stop the sensor, and sensor events arm or cancel a delayed
 * handler message that performs the reject. Pending handler messages serve as the shared timers,
 * and init() tears everything down after a reject or once no incoming call remains.
 */
package com.android.incallui.edge;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.motion.CallSContextMotion;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SALogging;
import com.android.incallui.util.SystemServiceUtils;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CallEdgeManager implements SensorEventListener, CallList.Listener,
        ContactInfoCache.ContactInfoCacheCallback, CallSContextMotion.FlatListener {

    private final String TAG = "CallEdgeManager";

    private final int HRM_TYPE = 65562;
    /**
     * This message code is never handled, only checked with hasMessages. While it is pending,
     * fewer than 50 ms have passed since startHRMSensing.
     */
    private final int HRM_INIT_VALUE_CHECKER = 1;
    private final int HRM_INIT_VALUE_CHECKER_DELAY = 50;
    private final int HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY = 2;
    /**
     * Delay before the armed reject fires: the close value must not be followed by an open event
     * for 1500 ms.
     */
    private final int HRM_SENSING_DURATION_FOR_GLACE_REPLY = 1500;
    public static final int HRM_SENSING_DURATION_FOR_GLACE_REPLY_EXPLAIN_TEXT = 2;

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mHRMSensor;
    private boolean mIsHRMSencing;
    private long mPersonId;
    private Call mCall;
    /**
     * A single worker thread runs flat-motion start requests one at a time, in submission order.
     */
    private ExecutorService mSelfThreadPool = Executors.newSingleThreadExecutor();
    private final int CLOSE = -1;
    private final int CLOSE_TO_OPEN = -3;
    /**
     * Set when a close value arrives inside the 50 ms start window. While it is set, a close value
     * cannot arm a reject, and the next open event only clears it instead of cancelling anything.
     */
    private boolean sensorStartwithClose = false;

    private static String GLANCE_REPLY_MESSAGE = "glance_reply_message";
    private static String GLANCE_REPLY_STATE = "glance_reply_state";

    /**
     * Registering with CallList here means onIncomingCall and onCallListChange can arrive as soon
     * as construction finishes.
     */
    public CallEdgeManager(Context context) {
        mContext = context;
        CallList callList = CallList.getInstance();
        callList.addListener(this);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mHRMSensor = mSensorManager.getDefaultSensor(HRM_TYPE);
    }

    private void checkAndStartImportantPeopleUX(Call call) {

        // Flat-motion listening is started on the executor, off the calling thread. This object is
        // passed as the listener, so its FlatListener callbacks drive the sensor.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Log.d(this, "start flat motion listening");
                CallSContextMotion.startFlatMotionListening(mContext, CallEdgeManager.this);
                return null;
            }
        };
        try {
            task.executeOnExecutor(mSelfThreadPool, (Void[]) null);
        } catch (RejectedExecutionException ree) {
            Log.d(TAG, "checkAndStartImportantPeopleUX : " + ree);
        }
    }

    private boolean isCallLightingCondition() {
        boolean isCondition;
        boolean isPowerSaveMode = PhoneModeUtils.isEmergencyMode()
                || PhoneModeUtils.isUltraPowerSavingMode();

        // The condition holds when edge_lighting_show_condition is 0 (the default) or 2, the
        // screen is off, the cover is not closed, and neither emergency nor ultra power saving
        // mode is on. For example, a value of 1 with the screen off still yields false.
        isCondition = (Settings.System.getInt(
                mContext.getContentResolver(), "edge_lighting_show_condition",
                0) == 0 || Settings.System
                .getInt(mContext.getContentResolver(),
                        "edge_lighting_show_condition",
                        0) == 2)
                && !SystemServiceUtils.isScreenOn()
                && !isCoverClosed()
                && !isPowerSaveMode;

        Log.d(this, "isCallLightingCondition :" + isCondition);
        return isCondition;
    }

    private boolean isCoverClosed() {

        ScoverManager scoverManager = new ScoverManager(mContext);
        boolean isCoverClosed = false;
        if (scoverManager != null) {
            ScoverState scoverState = scoverManager.getCoverState();
            if (scoverState != null) {
                // A false switch state is read as a closed cover; with no state available, the
                // cover counts as open.
                isCoverClosed = !scoverState.getSwitchState();
            }
        }
        Log.d(this, "isCoverClosed :" + isCoverClosed);
        return isCoverClosed;
    }

    private boolean isEnableTurnOverLighting() {
        boolean isEnable = false;
        // turn_over_lighting defaults to 1, so it counts as on unless set to 0. When it is on, the
        // edge-lighting checks are short-circuited and isCallLightingCondition is never consulted.
        boolean turn_over_lighting = Settings.System.getInt(mContext.getContentResolver(),
                "turn_over_lighting", 1) != 0;
        boolean edge_lighting_feature = InCallUIFeature.hasFeature("edge_lighting");
        boolean edge_lighting_setting = Settings.System.getInt(mContext.getContentResolver(),
                "edge_lighting", 0) == 1;

        if (turn_over_lighting
                || (edge_lighting_feature && edge_lighting_setting && isCallLightingCondition())) {

            Log.d(this, "turn_over_lighting = " + turn_over_lighting
                    + ", edge_lighting_feature = " + edge_lighting_feature
                    + ", edge_lighting_setting = " + edge_lighting_setting);
            isEnable = true;
        }

        Log.d(this, "isEnableTurnOverLighting :" + isEnable);
        return isEnable;
    }

    private void rejectCallWithGlanceReplyMessage() {
        Log.i(TAG, "rejectCallWithGlanceReplyMessage", true);
        Call call = CallList.getInstance().getIncomingCall();
        if (call != null) {
            boolean isSMSReject = true;
            // The true flag requests a reject with a text message, whose body is read from the
            // glance_reply_message global setting at the moment of rejecting.
            TelecomAdapter.getInstance().rejectCall(call.getId(), isSMSReject,
                    Settings.Global.getString(mContext.getContentResolver(), GLANCE_REPLY_MESSAGE));
            // Stops motion listening and the sensor right after rejecting, so later sensor events
            // cannot schedule a second reject.
            init();
            AppLogging.insertLog(mContext, "com.android.incallui", "GLAN");
            SALogging.sendSAEventLog(SALogging.getString(R.string.Quick_reply),
                    SALogging.getString(R.string.Quick_reply_reject));
        }
    }

    /**
     * Looks up a Data row by its _id and returns that row's raw contact id, or 0 when no row
     * matches.
     */
    public long getRawContactId(long id) {
        Uri uri = ContactsContract.Data.CONTENT_URI.buildUpon().build();
        String[] projection = new String[] {
                ContactsContract.Data.RAW_CONTACT_ID,
        };
        String SELECTION_ITEM = "_id = ?";
        String[] selectionItemArgs = new String[] {
                "" + id
        };
        Cursor cursor = mContext.getContentResolver().query(uri,
                projection,
                SELECTION_ITEM, selectionItemArgs,
                null);

        long ret = 0;
        if (cursor.moveToNext()) {
            ret = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        }
        cursor.close();
        return ret;

    }

    /**
     * Only the reject message is acted on. HRM_INIT_VALUE_CHECKER falls through to default and
     * serves purely as a timer whose pending state is queried.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY:
                    rejectCallWithGlanceReplyMessage();
                    break;

                default:
                    break;

            }
        }

    };

    /**
     * Cancels an armed reject and clears the start-with-close flag but leaves the sensor
     * registered, so a later close value can arm a reject again.
     */
    synchronized private void resetHRMSensing() {
        Log.d(TAG, "resetHRMSensing");
        if (mHandler.hasMessages(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY)) {
            mHandler.removeMessages(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY);
        }
        sensorStartwithClose = false;
    }

    /**
     * Registers for sensor events, then restarts the 50 ms marker. Any close value seen before the
     * marker expires is treated as present from the start.
     */
    synchronized private void startHRMSensing() {
        Log.d(TAG, "startHRMSensing");
        mSensorManager.registerListener(this, mHRMSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mIsHRMSencing = true;
        if (mHandler.hasMessages(HRM_INIT_VALUE_CHECKER)) {
            mHandler.removeMessages(HRM_INIT_VALUE_CHECKER);
        }
        mHandler.sendEmptyMessageDelayed(HRM_INIT_VALUE_CHECKER,
                HRM_INIT_VALUE_CHECKER_DELAY);
        sensorStartwithClose = false;
    }

    /**
     * Unregisters only if currently sensing, then cancels both pending messages, so neither an
     * armed reject nor the start marker survives.
     */
    synchronized private void stopHRMSensing() {
        Log.d(TAG, "stopHRMSensing");
        if (mIsHRMSencing) {
            mSensorManager.unregisterListener(this);
            mIsHRMSencing = false;
        }
        if (mHandler.hasMessages(HRM_INIT_VALUE_CHECKER)) {
            mHandler.removeMessages(HRM_INIT_VALUE_CHECKER);
        }
        if (mHandler.hasMessages(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY)) {
            mHandler.removeMessages(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY);
        }
        sensorStartwithClose = false;
    }

    /**
     * Called here after a reject and whenever no incoming call remains. It can run repeatedly,
     * because stopHRMSensing skips unregistering when not sensing.
     */
    public void init() {
        CallSContextMotion.stopFlatMotionListening(mContext);
        stopHRMSensing();
        mCall = null;
        mPersonId = 0;
    }

    /* SensorEventListener Functions Start */
    @Override
    public void onSensorChanged(SensorEvent sensorevent) {

        // Example: if sensing starts open, a close event arms a 1500 ms reject, and an open event
        // before it fires cancels it through resetHRMSensing. If the first close came within 50 ms
        // instead, the flag was set and this open event only clears it.
        if (sensorevent.values[0] == CLOSE_TO_OPEN) {
            Log.i(TAG, "onSensorChanged : OPEN (" + sensorevent.values[0] + ")", true);
            if (sensorStartwithClose == true) {
                sensorStartwithClose = false;
                Log.d(TAG, "onSensorChanged : sensorStartwithClose is false");
                return;
            }
            resetHRMSensing();
        } else if (sensorevent.values[0] == CLOSE) {
            Log.i(TAG, "onSensorChanged : CLOSE (" + sensorevent.values[0] + ")", true);
            if (mHandler.hasMessages(HRM_INIT_VALUE_CHECKER)) {
                // CLOSE within the initial check delay: the sensor was covered from the start
                Log.d(TAG, "onSensorChanged : skip. HRM sensor was closed from the beginning.");
                sensorStartwithClose = true;
                return;
            }
            // A pending reject is not re-armed, so repeated close values keep the original 1500 ms
            // deadline rather than extending it.
            if ((!mHandler.hasMessages(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY))
                    && (sensorStartwithClose == false)) {
                Log.d(TAG, "onSensorChanged : come close and register handler for message");
                mHandler.sendEmptyMessageDelayed(HRM_SENSING_START_CHECKER_FOR_GLACE_REPLY,
                        HRM_SENSING_DURATION_FOR_GLACE_REPLY);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /* SensorEventListener Functions End */

    /* CallList.Listener Functions Start */
    @Override
    public void onIncomingCall(Call call) {
        Log.d(this, "onIncomingCall");

        // Only user 0 gets glance reply. glance_reply_state defaults to 1, so the feature is on
        // unless set to 0.
        if (InCallUtils.getCurrentUserId(mContext) != 0) {
            Log.d(this, "user is not owner, return");
            return;
        } else if (Settings.Global.getInt(mContext.getContentResolver(),
                GLANCE_REPLY_STATE, 1) == 0) {
            Log.d(this, "quick_reply_setting is off");
            return;
        } else if (!SystemServiceUtils.isSupportEdgeNotification() || !isEnableTurnOverLighting()) {
            Log.d(this, "glance reply disabled or turn over edge lighting disabled, so return");
            return;
        } else if (InCallUIFeature.hasFeature("support_tphone")
                && InCallUISystemDB.isTPhoneRelaxMode()) {
            Log.d(this, "glance reply disabled or turn over lighting disabled when tphone RelaxMode");
            return;
        }

        mCall = call;
        checkAndStartImportantPeopleUX(mCall);

    }

    @Override
    public void onCallListChange(CallList callList) {
        // Any change that leaves no incoming call triggers full teardown, including cancelling a
        // pending reject.
        if (callList.getIncomingCall() == null) {
            init();
        }
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }

    @Override
    public void onDisconnect(Call call) {

    }

    /* CallList.Listener Functions End */

    /* FlatListener Functions Start */
    @Override
    public void onFlatMotionUp() {
        stopHRMSensing();
    }

    @Override
    public void onFlatMotionDown() {
        // This guard stops a second down event from re-registering and restarting the 50 ms window
        // while already sensing.
        if (!mIsHRMSencing) {
            startHRMSensing();
        }
    }

    @Override
    public void onFlatMotionFalse() {
        stopHRMSensing();
    }

    @Override
    public void onFlatMotionVerticality() {
        stopHRMSensing();
    }

    /* FlatListener Functions End */

    /* ContactInfoCacheCallback Functions Start */
    @Override
    public void onImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
    }

    @Override
    public void onGifImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
    }

    @Override
    public void onContactInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
        Log.d(this, "onContactInfoComplete");
        // A missing or unknown contact resets the stored id to 0, the same value getRawContactId
        // returns when no row matches.
        if (entry != null && entry.contactExists) {
            long personDataId = entry.personDataId;
            mPersonId = getRawContactId(personDataId);

            Log.d(TAG, "onContactInfoComplete : " + personDataId + " " + mPersonId);
        } else {
            mPersonId = 0;
        }
    }

    @Override
    public void onContactInteractionsInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
    }
    /* ContactInfoCacheCallback Functions End */
}
