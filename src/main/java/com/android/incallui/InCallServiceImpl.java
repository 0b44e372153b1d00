/*
 * An Android InCallService that Telecom binds to for call updates. It wires the in-call presenter
 * and its collaborators when bound and releases them when unbound. onBind builds the presenter's
 * dependencies from the application context and hands this service to TelecomAdapter. It also
 * starts the recording and agif managers behind feature checks before returning the framework
 * binder. Between bind and unbind, call and foreground callbacks go to the presenter and
 * audio-state changes go to AudioModeProvider. onUnbind stops the optional managers, notifies the
 * presenter, then clears TelecomAdapter and the presenter in tearDown.
 */
package com.android.incallui;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Trace;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import com.android.incallui.agif.AgifManager;
import com.android.incallui.coreapps.SemsManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.InCallLog;

/**
 * Used to receive updates about calls from the Telecom component.
 */
public class InCallServiceImpl extends InCallService {

    private static final String TAG = "InCallService";

    /**
     * Runs last in onUnbind, after onServiceUnbind, so the presenter learns of the unbind before
     * it is torn down.
     */
    private void tearDown() {
        InCallLog.telecom(TAG, "tearDown");

        TelecomAdapter.getInstance().clearInCallService();
        InCallPresenter.getInstance().tearDown();
    }

    /**
     * Binding to InCallService by TelecomFramework
     *
     * @param intent
     */
    @Override
    public IBinder onBind(Intent intent) {
        // This trace section covers all bind setup and is closed just before the binder is
        // returned.
        Trace.beginSection("onBind");
        InCallLog.telecom(TAG, "perf - onBind : start");

        Context context = getApplicationContext();
        ContactInfoCache contactInfoCache = ContactInfoCache.getInstance(context);
        // The presenter gets its collaborators before onServiceBind and before TelecomAdapter
        // receives this service. One AudioModeProvider singleton is shared by the presenter and
        // the proximity sensor.
        InCallPresenter.getInstance().setUp(
                getApplicationContext(),
                CallList.getInstance(),
                AudioModeProvider.getInstance(),
                new StatusBarNotifier(context, contactInfoCache),
                contactInfoCache,
                new ProximitySensor(context, AudioModeProvider.getInstance(),
                        new AccelerometerListener(context)));

        InCallPresenter.getInstance().onServiceBind();
        InCallPresenter.getInstance().maybeStartRevealAnimation(intent);

        // TelecomAdapter holds this service until tearDown clears it.
        TelecomAdapter.getInstance().setInCallService(this);

        // The recording manager is created only when this feature is present. onUnbind checks the
        // same feature and a non-null getInstance before stopping it.
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager recorderManager = new PhoneVoiceRecorderManager(this);
            InCallPresenter.getInstance().setRecordMgr(recorderManager);
        }

        if (InCallUIFeature.hasFeature("agif_call_service")) {
            AgifManager.getInstance().setup();
        }

        // Initialized on every bind and matched by clear in onUnbind.
        SemsManager.getInstance().init();

        InCallLog.telecom(TAG, "perf - onBind : end");
        Trace.endSection();
        return super.onBind(intent);
    }

    @Override
    public void onBringToForeground(boolean showDialpad) {
        InCallLog.telecom(TAG, "onBringToForeground, showDialpad=" + showDialpad);
        InCallPresenter.getInstance().onBringToForeground(showDialpad);
    }

    @Override
    public void onCallAdded(android.telecom.Call call) {
        InCallPresenter.getInstance().onCallAdded(call);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        InCallLog.telecom(TAG, "onCallAudioStateChanged, " + audioState);
        // Mute state, route and supported route mask are unpacked from CallAudioState and passed
        // separately.
        AudioModeProvider.getInstance().onAudioStateChanged(
                audioState.isMuted(), audioState.getRoute(),
                audioState.getSupportedRouteMask());
    }

    @Override
    public void onCallRemoved(android.telecom.Call call) {
        InCallPresenter.getInstance().onCallRemoved(call);
    }

    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        InCallPresenter.getInstance().onCanAddCallChanged(canAddCall);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Trace.beginSection("onUnbind");
        // The superclass handles its unbind before the app-level managers and presenter are
        // released.
        super.onUnbind(intent);

        if (InCallUIFeature.hasFeature("voice_call_recording")
                && PhoneVoiceRecorderManager.getInstance() != null) {
            PhoneVoiceRecorderManager.getInstance().stopService();
        }

        if (InCallUIFeature.hasFeature("agif_call_service")) {
            AgifManager.getInstance().tearDown();
        }
        SemsManager.getInstance().clear();

        InCallPresenter.getInstance().onServiceUnbind();
        tearDown();
        Trace.endSection();
        // Returning false means the service does not ask for onRebind on later binds.
        return false;
    }
}
