package com.android.incallui.call;

import static com.android.incallui.PhoneTelecom.collect;
import static com.android.incallui.PhoneTelecom.label;
import static com.android.incallui.PhoneTelecom.seen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.telecom.ParcelableRttCall;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.android.incallui.model.scheduler.SchedulerDataSource;
import com.android.incallui.modelimpl.wearable.WearableDataLayerRepository;
import com.google.android.gms.wearable.MessageEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCall;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does Telecom's part for the watch version under Robolectric: binds call/InCallServiceImpl, hands
 * it calls, moves them through the states the app asks for through the in-call adapter, starts the
 * activities the app asks for, and performs the user's taps and drags on the real views.
 */
class WatchTelecom {
    /** One Telecom call: its id, state and the text the app sent for it. */
    static class FakeCall {
        final String id;
        final String number;
        final String name;
        int state;
        int properties;
        int disconnectCode = DisconnectCause.UNKNOWN;
        String disconnectDescription;
        String rejectMessage;
        final StringBuilder dtmf = new StringBuilder();
        final StringBuilder rttFromApp = new StringBuilder();
        final android.os.Bundle extras = new android.os.Bundle();
        /** When the call first became active, which Telecom keeps (0: not yet). */
        long connectTime;
        /** The SIM's account the app chose for a call that waited for one. */
        android.telecom.PhoneAccountHandle account;
        ParcelFileDescriptor[] toApp;
        ParcelFileDescriptor[] fromApp;
        Reader localReader;

        FakeCall(String id, String number, String name, int state) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.state = state;
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final Map<String, FakeCall> calls = new LinkedHashMap<>();
    final ServiceController<InCallServiceImpl> serviceController;
    final IInCallService binder;
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    ActivityController<? extends Activity> activity;
    /** The activities of other apps that the app started, in order. */
    final List<Intent> otherActivities = new ArrayList<>();
    private boolean mMuted;
    private int mAudioRoute = CallAudioState.ROUTE_EARPIECE;
    private int mNextId = 1;
    private int mShot = 0;

    WatchTelecom() {
        if (Boolean.getBoolean("watch.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Screens and notifications the launcher kept from an earlier application of this process.
        for (String field : new String[] {"mInCallNotificationLifeComponent",
                "mInExternalCallNotificationLifeComponent", "mNotificationHandler",
                "mExternalNotificationHandler"}) {
            org.robolectric.util.ReflectionHelpers.setField(ScreenLauncher.getInstance(), field, null);
        }
        // A watch that has been set up.
        android.provider.Settings.Global.putInt(context.getContentResolver(),
                android.provider.Settings.Global.DEVICE_PROVISIONED, 1);
        serviceController = Robolectric.buildService(InCallServiceImpl.class).create();
        binder = IInCallService.Stub.asInterface(
                serviceController.get().onBind(new Intent(InCallServiceImpl.SERVICE_INTERFACE)));
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(
                IInCallAdapter.class.getClassLoader(), new Class<?>[] {IInCallAdapter.class},
                (proxy, method, args) -> {
                    onAdapterCall(method.getName(), args);
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                });
        try {
            binder.setInCallAdapter(adapter);
            binder.onCanAddCallChanged(true);
            reportAudioState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    // ---- Telecom's side ---------------------------------------------------------------------

    FakeCall addCall(int state, String number, String name, int properties) {
        return addCall(state, number, name, properties, false);
    }

    /** With rtt, the call is placed with RTT: the remote side can type and the app's text is read. */
    FakeCall addCall(int state, String number, String name, int properties, boolean rtt) {
        return addCall(new FakeCall(nextId(), number, name, state), properties, rtt);
    }

    String nextId() {
        return "tc@" + mNextId++;
    }

    FakeCall addCall(FakeCall call, int properties, boolean rtt) {
        call.properties = properties;
        if (rtt) {
            try {
                call.toApp = ParcelFileDescriptor.createPipe();
                call.fromApp = ParcelFileDescriptor.createPipe();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            call.localReader = new InputStreamReader(
                    new ParcelFileDescriptor.AutoCloseInputStream(call.fromApp[0]),
                    StandardCharsets.UTF_8);
            call.properties |= Call.Details.PROPERTY_RTT;
        }
        calls.put(call.id, call);
        send(call, true);
        return call;
    }

    /** The host has two SIMs, "SIM 1" and "SIM 2", and none is chosen for calls. */
    void twoSims() {
        for (int sim = 1; sim <= 2; sim++) {
            android.telecom.PhoneAccountHandle handle = new android.telecom.PhoneAccountHandle(
                    new android.content.ComponentName("com.android.phone",
                            "com.android.services.telephony.TelephonyConnectionService"),
                    String.valueOf(sim));
            context.getSystemService(TelecomManager.class).registerPhoneAccount(
                    android.telecom.PhoneAccount.builder(handle, "SIM " + sim)
                            .addSupportedUriScheme(android.telecom.PhoneAccount.SCHEME_TEL)
                            .setCapabilities(
                                    android.telecom.PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                            .setIsEnabled(true).build());
        }
    }

    /** Sends the notification's touch intent, as a tap on it does. */
    void tapNotification(int index) throws Exception {
        int[] left = {index};
        androidx.wear.ongoing.OngoingActivity ongoing = androidx.wear.ongoing.OngoingActivity
                .recoverOngoingActivity(context, activity -> left[0]-- == 0);
        ongoing.getTouchIntent().send();
        settle();
    }

    /**
     * Under Robolectric the app's Call.RttCall reads the remote side from a pipe of the host's own
     * (ShadowRttCall), not from the stream that Telecom hands in, so the remote text goes there.
     */
    void remoteTypes(FakeCall call, String text) throws Exception {
        for (Call telecomCall : serviceController.get().getCalls()) {
            if (call.id.equals(((ShadowCall) Shadow.extract(telecomCall)).getId())) {
                ((ShadowCall.ShadowRttCall) Shadow.extract(telecomCall.getRttCall()))
                        .writeRemoteMessage(text);
            }
        }
        // The app polls the stream every few hundred milliseconds.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            Thread.sleep(50);
        }
        settle();
    }

    /** What the app has sent on the RTT stream so far. */
    String localText(FakeCall call) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[256];
        while (call.localReader.ready()) {
            int n = call.localReader.read(buffer);
            if (n <= 0) {
                break;
            }
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * The paired phone's in-call app sends the caller's name, as it does when it knows the caller;
     * the data layer hands the message to its listener.
     */
    void phoneSendsCallerInfo(String name) {
        String json = "{\"msgId\":\"1\",\"msgType\":4,\"deviceId\":\"phone\","
                + "\"inCallUiVersion\":\"1\",\"data\":{\"incomingLabel\":\"" + name + "\"}}";
        WearableDataLayerRepository repository = (WearableDataLayerRepository)
                InCallApp.getInstance().getModelsFactory().provideWearableDataLayerRepository();
        repository.onMessageReceived(new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return "/w_apps_incallui/primary_caller_info";
            }

            @Override
            public byte[] getData() {
                return json.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        });
        settle();
    }

    void setState(FakeCall call, int state) {
        call.state = state;
        send(call, false);
        if (state == Call.STATE_DISCONNECTED) {
            calls.remove(call.id);
        }
    }

    private void onAdapterCall(String method, Object[] args) {
        System.out.println("telecom <- " + method + (args == null ? "()" : java.util.Arrays.toString(args)));
        FakeCall call = args != null && args.length > 0 && args[0] instanceof String
                ? calls.get(args[0]) : null;
        switch (method) {
            case "answerCall":
                holdOthers(call);
                setState(call, Call.STATE_ACTIVE);
                break;
            case "rejectCall":
                call.rejectMessage = (Boolean) args[1] ? (String) args[2] : null;
                call.disconnectCode = DisconnectCause.REJECTED;
                setState(call, Call.STATE_DISCONNECTED);
                break;
            case "disconnectCall":
                call.disconnectCode = DisconnectCause.LOCAL;
                setState(call, Call.STATE_DISCONNECTED);
                break;
            case "holdCall":
                setState(call, Call.STATE_HOLDING);
                break;
            case "unholdCall":
                // Telecom holds the active call before it resumes another (a swap).
                holdOthers(call);
                setState(call, Call.STATE_ACTIVE);
                break;
            case "mute":
                mMuted = (Boolean) args[0];
                reportAudioState();
                break;
            case "setAudioRoute":
                mAudioRoute = (Integer) args[0];
                reportAudioState();
                break;
            case "playDtmfTone":
                call.dtmf.append((char) args[1]);
                break;
            case "phoneAccountSelected":
                call.account = (android.telecom.PhoneAccountHandle) args[1];
                setState(call, Call.STATE_DIALING);
                break;
            default:
                break;
        }
    }

    /** Holds the active calls other than the given one, as Telecom does before it makes it active. */
    private void holdOthers(FakeCall call) {
        for (FakeCall other : new ArrayList<>(calls.values())) {
            if (other != call && other.state == Call.STATE_ACTIVE) {
                setState(other, Call.STATE_HOLDING);
            }
        }
    }

    boolean isMuted() {
        return mMuted;
    }

    private void reportAudioState() {
        try {
            binder.onCallAudioStateChanged(new CallAudioState(mMuted, mAudioRoute,
                    CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(FakeCall call, boolean isNew) {
        ParcelableCall.ParcelableCallBuilder builder = new ParcelableCall.ParcelableCallBuilder()
                .setId(call.id)
                .setState(call.state)
                .setHandle(Uri.fromParts("tel", call.number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCallerDisplayName(call.name)
                .setCallerDisplayNamePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setContactDisplayName(call.name)
                .setCapabilities(Call.Details.CAPABILITY_HOLD | Call.Details.CAPABILITY_SUPPORT_HOLD
                        | Call.Details.CAPABILITY_MUTE | Call.Details.CAPABILITY_RESPOND_VIA_TEXT)
                .setProperties(call.properties)
                .setCannedSmsResponses(List.of("Can't talk now. What's up?",
                        "I'll call you right back."))
                .setChildCallIds(new ArrayList<>())
                .setConferenceableCallIds(new ArrayList<>())
                .setCallDirection(call.state == Call.STATE_RINGING
                        ? Call.Details.DIRECTION_INCOMING : Call.Details.DIRECTION_OUTGOING)
                .setCreationTimeMillis(System.currentTimeMillis())
                .setDisconnectCause(new DisconnectCause(call.disconnectCode, null,
                        call.disconnectDescription, null))
                .setIsRttCallChanged(isNew && call.toApp != null)
                .setRttCall(call.toApp == null ? null : new ParcelableRttCall(
                        Call.RttCall.RTT_MODE_FULL, call.fromApp[1], call.toApp[0]));
        if (call.state == Call.STATE_ACTIVE && call.connectTime == 0) {
            call.connectTime = System.currentTimeMillis();
        }
        builder.setConnectTimeMillis(call.connectTime);
        android.os.Bundle intentExtras = new android.os.Bundle();
        if (call.toApp != null) {
            // The call was placed with RTT.
            intentExtras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_RTT, true);
        }
        if (call.state == Call.STATE_SELECT_PHONE_ACCOUNT) {
            // A call placed without a SIM: Telecom offers the host's SIMs for the app to choose.
            ArrayList<android.telecom.PhoneAccountSuggestion> suggestions = new ArrayList<>();
            for (android.telecom.PhoneAccountHandle handle : context.getSystemService(
                    TelecomManager.class).getCallCapablePhoneAccounts()) {
                suggestions.add(new android.telecom.PhoneAccountSuggestion(handle,
                        android.telecom.PhoneAccountSuggestion.REASON_NONE, false));
            }
            intentExtras.putParcelableArrayList(Call.EXTRA_SUGGESTED_PHONE_ACCOUNTS, suggestions);
        }
        builder.setIntentExtras(intentExtras.isEmpty() ? null : intentExtras)
                .setAccountHandle(call.account);
        android.os.Bundle extras = new android.os.Bundle(call.extras);
        if (call.state == Call.STATE_RINGING && calls.size() > 1) {
            // The device's Telecom marks a call that rings during another as a waiting call.
            extras.putInt("com.samsung.telephony.extra.CAPABILITIES", 16);
        }
        builder.setExtras(extras);
        try {
            if (isNew) {
                binder.addCall(builder.createParcelableCall());
            } else {
                binder.updateCall(builder.createParcelableCall());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Runs the main looper until the app is quiet: its executors, worker loopers and AsyncTasks
     * have run what they were handed, and what they posted back to the main thread has run.
     */
    void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            drawFrame();
            SystemClock.sleep(10);
        }
        // work on the app's own threads posts its results back to the main thread
        for (int i = 0; i < 50; i++) {
            try {
                waitForAppThreads();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            com.android.incallui.PhoneTelecom.waitForBackground();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            drawFrame();
        }
    }

    /**
     * Draws the window on top when a view asked for it, as the screen does each frame; views
     * that move as they are drawn (a drawer that slides in) move on.
     */
    private void drawFrame() {
        View root = root();
        if (root != null && root.isDirty() && root.getWidth() > 0) {
            android.graphics.Picture frame = new android.graphics.Picture();
            root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
            frame.endRecording();
        }
    }

    /**
     * Waits (a minute at most) until the app's single-thread executors have run what was
     * handed to them, by handing each a task of its own, and its layouts inflated off the main
     * thread are inflated (the inflater's thread waits on an empty queue).
     */
    private static void waitForAppThreads() throws Exception {
        SchedulerDataSource scheduler =
                InCallApp.getInstance().getModelsFactory().provideSchedulerRepository();
        for (java.util.concurrent.ExecutorService executor : List.of(
                scheduler.getLiteExecutorService(), scheduler.getHeavyExecutorService(),
                scheduler.getTelecomExecutorService())) {
            try {
                executor.submit(() -> { }).get(1, java.util.concurrent.TimeUnit.MINUTES);
            } catch (java.util.concurrent.RejectedExecutionException closed) {
                // the app has closed its executors
            }
        }
        Thread inflater = org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName(
                "androidx.asynclayoutinflater.view.AsyncLayoutInflater$InflateThread"), "getInstance");
        java.util.Collection<?> queue =
                org.robolectric.util.ReflectionHelpers.getField(inflater, "mQueue");
        long deadline = System.currentTimeMillis() + 60_000;
        while (!(queue.isEmpty() && inflater.getState() == Thread.State.WAITING)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
    }

    /** Activities the app asked to start and the system has yet to start, the first first. */
    private final List<Intent> mStarts = new ArrayList<>();

    /**
     * Starts each activity the app asked for on top of the others, as the system resolves it (by
     * package and class), and drops finished ones; an activity of another app prints as started.
     * The task on top is the app's, with its top activity, as the activity manager reports it.
     */
    private void followActivities() {
        activities.removeIf(controller -> {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                return true;
            }
            return false;
        });
        activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        Intent intent = com.android.incallui.PhoneTelecom.nextStart(mStarts);
        android.content.pm.ResolveInfo resolved = intent == null ? null
                : context.getPackageManager().resolveActivity(intent, 0);
        if (intent != null && (resolved == null
                || !resolved.activityInfo.packageName.equals(context.getPackageName()))) {
            otherActivities.add(intent);
            System.out.println("started: " + intent.toUri(0));
        } else if (intent != null) {
            try {
                Class<? extends Activity> cls = Class.forName(resolved.activityInfo.name)
                        .asSubclass(Activity.class);
                if (activity != null && activity.get().getClass() == cls) {
                    activity.newIntent(intent);
                } else {
                    activity = Robolectric.buildActivity(cls, intent).setup()
                            .windowFocusChanged(true);
                    activities.add(activity);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (activity != null) {
            android.app.ActivityManager.RunningTaskInfo task =
                    new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = new android.content.ComponentName(context.getPackageName(),
                    activity.get().getClass().getName());
            tasks.add(task);
        }
        shadowOf(context.getSystemService(android.app.ActivityManager.class)).setTasks(tasks);
    }

    // ---- the user's side --------------------------------------------------------------------

    View root() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity == null ? null : activity.get().getWindow().getDecorView();
    }

    /** The dialog on top: the last shown one that is still showing. */
    private static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Finds a view on top by id name, text or content description. */
    View find(String key) {
        View root = root();
        if (root == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "id", context.getPackageName());
        View byId = id != 0 ? root.findViewById(id) : null;
        if (byId != null && byId.isShown() && onTop(byId)) {
            return byId;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (key.equalsIgnoreCase(label(v)) && onTop(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Whether the user sees the view, as the PNG shows it: in the window, and no opaque background
     * that the window draws after it lies over its middle (an open menu, a button's shape).
     */
    private static boolean onTop(View v) {
        android.graphics.Rect rect = new android.graphics.Rect();
        if (!seen(v) || !v.getGlobalVisibleRect(rect)) {
            return false;
        }
        List<View> drawn = new ArrayList<>();
        drawOrder(v.getRootView(), drawn);
        List<View> parts = new ArrayList<>();
        drawOrder(v, parts);
        for (View over : drawn.subList(drawn.indexOf(v) + 1, drawn.size())) {
            // the shape that the background paints, where it paints it
            android.graphics.Outline shape = new android.graphics.Outline();
            android.graphics.Rect shapeRect = new android.graphics.Rect();
            android.graphics.Point at = new android.graphics.Point();
            if (!parts.contains(over) && over.getBackground() != null && over.getAlpha() == 1
                    && seen(over) && over.getGlobalVisibleRect(new android.graphics.Rect(), at)) {
                over.getBackground().getOutline(shape);
                if (shape.getAlpha() == 1 && shape.getRect(shapeRect)) {
                    shapeRect.offset(at.x, at.y);
                    if (shapeRect.contains(rect.centerX(), rect.centerY())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The shown views in the order in which the window draws them: parents first, then by Z. */
    private static void drawOrder(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                children.add(((android.view.ViewGroup) v).getChildAt(i));
            }
            children.sort(java.util.Comparator.comparing(View::getZ));
            for (View child : children) {
                drawOrder(child, out);
            }
        }
    }

    void tap(String key) {
        View view = find(key);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as " + key);
        }
        // A touch lands on the nearest clickable view around what is shown, or on a list's row.
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View
                && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            pause();
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            settle();
            return;
        }
        pause();
        com.android.incallui.PhoneTelecom.touch(row);
        settle();
    }

    /** A user's taps are some time apart; the app drops a tap that follows another too fast. */
    private void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Types into the shown text field, as the keyboard does. */
    void type(String text) {
        List<View> views = new ArrayList<>();
        if (root() != null) {
            collect(root(), views);
        }
        android.widget.EditText field = (android.widget.EditText) views.stream()
                .filter(v -> v instanceof android.widget.EditText && v.isShown())
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no text field shown"));
        field.requestFocus();
        field.append(text);
        settle();
    }

    /** Drags a round answer/decline button from its centre far outwards. */
    void drag(String key) {
        View view = find(key);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as " + key);
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 2000, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 2000, y, 0));
        settle();
    }

    // ---- what the screen shows --------------------------------------------------------------

    String screen() {
        StringBuilder sb = new StringBuilder();
        View root = root();
        sb.append("screen: ").append(activity == null ? "(none)"
                : activity.get().getClass().getSimpleName());
        if (shownDialog() != null) {
            sb.append(" + dialog");
        }
        sb.append('\n');
        if (root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                String label = label(v);
                if (label != null && !label.isEmpty() && onTop(v)) {
                    // a disabled control reads as plain text, as in the phone start
                    sb.append((v instanceof Button || v.isClickable()) && v.isEnabled()
                            ? "  [" + label + "]" : "  " + label).append('\n');
                }
            }
        }
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            sb.append("notification: ").append(n.getChannelId()).append(", ").append(n.category)
                    .append((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing" : "");
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                sb.append(", ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    sb.append(" [").append(action.title).append(']');
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Saves the shown screen as build-dir/watch-start/NN-step.png. */
    File savePng(String step) throws Exception {
        File file = com.android.incallui.PhoneTelecom.savePng(root(),
                System.getProperty("watch.png.dir", "target/watch-start"), mShot + 1, step);
        if (file != null) {
            mShot++;
        }
        return file;
    }
}
