/*
 * Connects the Samsung context service to the call screen through one shared listener that
 * receives both device-position events and put-down motion events. Position events go to a single
 * registered FlatListener. Put-down events either wake the screen or put it to sleep, depending on
 * the current call. All registration state is static and changed only while holding lock, and each
 * event type has a flag so that repeated starts or unforced stops do nothing. The context manager
 * is fetched lazily and cached by whichever method needs it first.
 */
package com.android.incallui.motion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.samsung.android.hardware.context.SemContext;
import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;
import com.samsung.android.hardware.context.SemContextPutDownMotion;

public class CallSContextMotion {
    public static final String LOG_TAG = "CallSContextMotion";

    /**
     * Callbacks for the device-position event. Each position value the shared listener receives
     * selects one of these methods.
     */
    public interface FlatListener {
        void onFlatMotionDown();

        void onFlatMotionFalse();

        void onFlatMotionUp();

        void onFlatMotionVerticality();
    }

    /**
     * The single receiver of position callbacks. It is set when flat-motion listening registers
     * and cleared when it unregisters.
     */
    private static FlatListener sFlatListener;
    /**
     * Cached manager shared by both event types. It stays null until a start or stop method
     * obtains it from a context.
     */
    private static SemContextManager sSContextManager;
    /**
     * One listener is registered for both event types, so onSemContextChanged dispatches on the
     * event's type.
     */
    private static final SemContextListener sSContextListener = new SemContextListener() {
        @Override
        public void onSemContextChanged(SemContextEvent semContext) {
            SemContext context = semContext.semContext;
            Log.i(LOG_TAG, "onSContextChanged : scontext.getType()" + context.getType(), true);

            switch (context.getType()) {
                // device position
                case 22: {
                    int action = semContext.getDevicePositionContext().getPosition();
                    Log.i(LOG_TAG, "onSContextChanged : SContextDevicePosition.getPosition = " + action, true);
                    // A position event that has no receiver unregisters flat-motion listening,
                    // using the application context.
                    if (sFlatListener == null) {
                        Log.e(LOG_TAG, "sFlatListener is null : stopFlatMotionListening", true);
                        stopFlatMotionListening(InCallApp.getInstance());
                        return;
                    }
                    // Position value 1 maps to up, 2 and 6 to down, 3 to false and 4 to
                    // verticality. Any other value is ignored.
                    switch (action) {
                        case 1:
                            sFlatListener.onFlatMotionUp();
                            return;
                        case 2:
                        case 6:
                            sFlatListener.onFlatMotionDown();
                            return;
                        case 3:
                            sFlatListener.onFlatMotionFalse();
                            return;
                        case 4:
                            sFlatListener.onFlatMotionVerticality();
                            return;
                        default:
                            return;
                    }
                }
                // put-down motion
                case 15 : {
                    Context aContext = InCallApp.getInstance().getApplicationContext();
                    Call call = CallList.getInstance().getFirstCall();
                    // With no call there is nothing to act on, so put-down listening is stopped
                    // with force, which unregisters even if the flag says it is already off.
                    if (call == null) {
                        Log.i(LOG_TAG, "onSContextChanged: has not call", true);
                        stopPutDownListening(aContext, true);
                        return;
                    }

                    SemContextPutDownMotion putDown = semContext.getPutDownMotionContext();
                    if (putDown != null) {
                        int action = putDown.getAction();
                        Log.i(LOG_TAG, "onSContextChanged PUT_DOWN_MOTION : " + action, true);

                        // Action 1 is handled as picking the device up and action 2 as putting it
                        // down. Other actions are ignored.
                        switch (action) {
                            case 1: {
                                doActionPutUpDown(true);
                                break;
                            }
                            case 2: {
                                doActionPutUpDown(false);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                }

                default:
                    return;
            }
        }
    };
    private static final Object lock = new Object();
    /**
     * Boxed flag that is set to false in the static block below and replaced only while holding
     * lock. It is true while the put-down event is registered.
     */
    private static Boolean sIsPutDownListening;
    private static boolean sIsFlatMotionListening = false;

    static {
        sIsPutDownListening = Boolean.valueOf(false);
    }

    /**
     * Acts on only two combinations. Picked up with the screen off wakes the screen unless
     * smart_screen_on is turned off. Put down with the screen on puts the device to sleep when the
     * displayed call is not incoming. For example, pickedUp true with the screen already on does
     * nothing.
     */
    private static void doActionPutUpDown(boolean pickedUp) {
        Context context = InCallApp.getInstance().getApplicationContext();
        boolean screenOn = SystemServiceUtils.isScreenOn();

        Log.i(LOG_TAG, "doActionPutUpDown : " + pickedUp + ", screenOn = " + screenOn, true);

        if (pickedUp && !screenOn) {
            // A missing setting defaults to 1, so wake-up stays on unless the stored value is 0 or
            // below.
            boolean ss = Settings.System.getInt(context.getContentResolver(), "smart_screen_on", 1) > 0;
            if (!ss) {
                log("smart screen off", true);
                return;
            } else {
                SystemServiceUtils.forceWakeUpScreen(context);
                return;
            }
        } else if (!pickedUp && screenOn) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // An incoming call keeps the screen on even when the device is put down.
            if (call != null && call.getState() != Call.State.INCOMING) {
                SystemServiceUtils.makeGoToSleepWithNoLockSound();
                return;
            }
        }
    }

    private static void log(String msg, boolean isDebuggable) {
        Log.d(LOG_TAG, msg, isDebuggable);
    }

    /**
     * Returns at once if already listening, so a second call keeps the first listener and ignores
     * the new one. Registration needs the sensor-hub or context-lite system feature and an
     * available position service. If any of these is missing, it logs and registers nothing.
     */
    public static void startFlatMotionListening(Context context, FlatListener listener) {
        synchronized (lock) {
            Log.i(LOG_TAG, "startFlatMotionListening : LISTENER - " + listener, true);
            if (sIsFlatMotionListening) {
                return;
            }
            // A null context falls back to the application context.
            if (context == null) {
                context = InCallApp.getInstance().getApplicationContext();
            }
            if (sSContextManager == null) {
                sSContextManager = (SemContextManager) context.getSystemService("scontext");
            }
            PackageManager pm = context.getPackageManager();
            boolean bFoundMotion = pm != null && (pm.hasSystemFeature("com.sec.feature.sensorhub") || pm.hasSystemFeature("com.sec.feature.scontext_lite"));
            if (sSContextManager == null || !bFoundMotion || !sSContextManager.isAvailableService(22)) {
                Log.i(LOG_TAG, "getting sSContextManager failed", true);
                return;
            } else {
                // Stored before registering, so events that arrive after registration find a
                // receiver.
                sFlatListener = listener;
                sSContextManager.registerListener(sSContextListener, 22);
                sIsFlatMotionListening = true;
                return;
            }
        }
    }

    /**
     * Registers for the put-down event only while a call exists and the cover is closed. Unlike
     * the flat-motion start, there is no fallback for a null context, so context must be non-null
     * if the manager is not yet cached.
     */
    public static void startPutDownListening(Context context) {
        synchronized (lock) {
            Log.i(LOG_TAG, "startPutDownListening", true);
            if (sIsPutDownListening.booleanValue()) {
                return;
            }
            Call call = CallList.getInstance().getFirstCall();
            if (call == null) {
                Log.i(LOG_TAG, "startPutDownListening: has not call", true);
                return;
            } else if (!AccessoryEventHandler.getInstance().isCoverClosed()) {
                Log.i(LOG_TAG, "startPutDownListening: cover is opened", true);
                return;
            } else {
                if (sSContextManager == null) {
                    sSContextManager = (SemContextManager) context.getSystemService("scontext");
                }
                if (sSContextManager != null) {
                    sSContextManager.registerListener(sSContextListener, 15);
                    sIsPutDownListening = Boolean.valueOf(true);
                } else {
                    Log.i(LOG_TAG, "getting sSContextManager failed", true);
                }
            }
        }
    }

    /**
     * Reverses startFlatMotionListening after the same feature and service checks. If any check
     * fails, the flag and listener are left as they are.
     */
    public static void stopFlatMotionListening(Context context) {
        synchronized (lock) {
            Log.i(LOG_TAG, "stopFlatMotionListening", true);
            if (!sIsFlatMotionListening) {
                return;
            }
            if (context == null) {
                context = InCallApp.getInstance().getApplicationContext();
            }
            if (sSContextManager == null) {
                sSContextManager = (SemContextManager) context.getSystemService("scontext");
            }
            PackageManager pm = context.getPackageManager();
            boolean bFoundMotion = pm != null && pm.hasSystemFeature("com.sec.feature.sensorhub") || pm.hasSystemFeature("com.sec.feature.scontext_lite");
            if (sSContextManager == null || !bFoundMotion || !sSContextManager.isAvailableService(22)) {
                Log.i(LOG_TAG, "getting sSContextManager failed", true);
                return;
            } else {
                // Clearing the flag and listener after unregistering lets a later start register
                // again with a new listener.
                sSContextManager.unregisterListener(sSContextListener, 22);
                sIsFlatMotionListening = false;
                sFlatListener = null;
                return;
            }
        }
    }

    /**
     * Unforced stop, which does nothing unless put-down listening is registered.
     */
    public static void stopPutDownListening(Context context) {
        stopPutDownListening(context, false);
    }

    /**
     * force skips the flag check, so the event is unregistered even when the flag says it is not
     * registered. The flag is cleared only when a manager is available.
     */
    public static void stopPutDownListening(Context context, boolean force) {
        synchronized (lock) {
            Log.i(LOG_TAG, "stopPutDownListening", true);
            if (!sIsPutDownListening.booleanValue() && !force) {
                return;
            }
            if (sSContextManager == null) {
                sSContextManager = (SemContextManager) context.getSystemService("scontext");
            }
            if (sSContextManager != null) {
                sSContextManager.unregisterListener(sSContextListener, 15);
                sIsPutDownListening = Boolean.valueOf(false);
            } else {
                Log.i(LOG_TAG, "getting sSContextManager failed", true);
            }
        }
    }
}
