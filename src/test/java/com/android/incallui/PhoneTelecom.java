package com.android.incallui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SemStatusBarManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.android.internal.telecom.IVideoProvider;
import com.android.incallui.service.SecInCallService;
import com.android.incallui.smartcall.SmartCallContract;
import com.android.server.telecom.ISecInCallInterface;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.samsung.android.smartcallprovider.SmartCallProvider;
import com.samsung.phone.PhoneVoiceRecorderService;
import com.sec.ims.ImsManager;
import com.sec.imsservice.ImsCapabilityService;
import com.velroto.sdk.ivr.IvrConfig;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.server.IvrUpdateServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does Telecom's part for the phone program under Robolectric: binds InCallServiceImpl, hands it
 * calls, moves them through the states the app asks for through the in-call adapter, starts the
 * activities and services the app asks for, and performs the user's taps on the real views.
 */
public class PhoneTelecom {
    /** One Telecom call: its id, number, caller name and state. */
    public static class FakeCall {
        public final String id;
        public final String number;
        public final String name;
        public int state;
        public int videoState;
        public IVideoProvider videoProvider;
        public FarEndVideo farEnd;
        /** The IMS session that carries the call's real-time text. */
        int rttSession;
        /** The SIM's account the app chose for a call that waited for one. */
        public android.telecom.PhoneAccountHandle account;
        public final Bundle extras = new Bundle();
        /** The extras of the intent that made the call (the dialer's, for an outgoing call). */
        public final Bundle intentExtras = new Bundle();
        /** Capabilities beyond hold, mute and reply by message: merge, swap... */
        public int moreCapabilities;
        /** Merge and swap as last sent: Telecom gives them to a held and an active call. */
        int conferenceCapabilities;
        int disconnectCode = DisconnectCause.UNKNOWN;
        /** What the network says of the disconnect, shown to the user. */
        String disconnectMessage;
        public String rejectMessage;
        final StringBuilder dtmf = new StringBuilder();
        /** A conference's participants, and a participant's conference. */
        final List<FakeCall> children = new ArrayList<>();
        FakeCall parent;
        /** When Telecom made the call, and when it first became active (0: not yet). */
        final long creationMillis = System.currentTimeMillis();
        long connectMillis;

        public FakeCall(String id, String number, String name, int state) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.state = state;
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final Map<String, FakeCall> calls = new LinkedHashMap<>();
    final ServiceController<? extends Service> serviceController;
    final IInCallService binder;
    final List<String> requests = new ArrayList<>();
    public ActivityController<? extends Activity> activity;
    /** False leaves the activities the app starts unstarted, as with the screen off. */
    public boolean startsActivities = true;
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The activities of other apps that the app started, in order. */
    public final List<Intent> otherActivities = new ArrayList<>();
    private boolean mMuted;
    private int mAudioRoute = CallAudioState.ROUTE_EARPIECE;
    private int mSupportedRoutes = CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER
            | CallAudioState.ROUTE_WIRED_HEADSET;
    private int mNextId = 1;
    private int mShot = 0;

    public PhoneTelecom() throws Exception {
        if (Boolean.getBoolean("phone.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The device's status bar service, which the host lacks.
        ShadowContextImpl contextImpl = Shadow.extract(
                RuntimeEnvironment.getApplication().getBaseContext());
        contextImpl.setSystemService("sem_statusbar", new SemStatusBarManager());
        // The country detector, which the host lacks: the network's country (US when unset).
        android.location.ICountryDetector detector = (android.location.ICountryDetector)
                Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {android.location.ICountryDetector.class},
                        (proxy, method, args) -> method.getName().equals("detectCountry")
                                ? new android.location.Country(country(), 0) : null);
        contextImpl.setSystemService("country_detector",
                new android.location.CountryDetector(detector));
        // The phone is a system app: the device grants it the contacts permission it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS);
        // The phone is past its setup wizard (the call screen's menu and end-call buttons wait
        // for it).
        android.provider.Settings.Secure.putInt(context.getContentResolver(),
                "user_setup_complete", 1);
        // A phone in normal mode, not easy mode.
        android.provider.Settings.System.putInt(context.getContentResolver(), "easy_mode_switch", 1);
        // The system's home app (launcher), which the app asks for.
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        android.content.IntentFilter homeFilter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        // The phone's messaging app, which writes to a number (sms: and smsto:).
        ComponentName messages = new ComponentName("com.android.mms",
                "com.android.mms.ui.ComposeMessageActivity");
        android.content.IntentFilter sendTo = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("sms");
        sendTo.addDataScheme("smsto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(messages, sendTo);

        // The system's blocked-number provider.
        Robolectric.setupContentProvider(
                com.android.providers.blockednumber.BlockedNumberProvider.class,
                android.provider.BlockedNumberContract.AUTHORITY);
        // The app's start sets up the IVR engine with the firmware's packet.
        startIvrEngine();

        Class<? extends Service> serviceClass = Class.forName(
                "com.android.incallui.InCallServiceImpl").asSubclass(Service.class);
        serviceController = Robolectric.buildService(serviceClass).create();
        binder = IInCallService.Stub.asInterface(serviceController.get().onBind(
                new Intent("android.telecom.InCallService")));
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(
                IInCallAdapter.class.getClassLoader(), new Class<?>[] {IInCallAdapter.class},
                (proxy, method, args) -> {
                    // Telecom answers from its own process, after the app's call returns.
                    new android.os.Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            onAdapterCall(method.getName(), args);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                });
        binder.setInCallAdapter(adapter);
        setCanAddCall(true);
        reportAudioState();
        settle();
    }

    /** Tells the app whether a call can be added; the service's canAddCall() answers the same. */
    void setCanAddCall(boolean canAddCall) throws Exception {
        ((org.robolectric.shadows.ShadowInCallService) Shadow.extract(serviceController.get()))
                .setCanAddCall(canAddCall);
        binder.onCanAddCallChanged(canAddCall);
        settle();
    }

    private String country() {
        String iso = context.getSystemService(android.telephony.TelephonyManager.class)
                .getNetworkCountryIso();
        return iso == null || iso.isEmpty() ? "US" : iso.toUpperCase();
    }

    // ---- the device as it boots, and what other apps and the network do --------------------

    /**
     * The device's operator (sales code), as its firmware has it at boot; the app reads its
     * feature tables anew, as InCallApp does at its start.
     */
    public static void operator(String salesCode) {
        ShadowSystemProperties.override("ro.csc.sales_code", salesCode);
        ShadowSystemProperties.override("persist.omc.sales_code", salesCode);
        readFeatures();
    }

    /** A value of the firmware's feature tables (a system property); the tables are read anew. */
    public static void prop(String key, String value) {
        ShadowSystemProperties.override(key, value);
        readFeatures();
    }

    /** The app's feature tables, from the sales code, the firmware's tables and the apps. */
    private static void readFeatures() {
        InCallUIFeature.makeFeature(RuntimeEnvironment.getApplication(),
                android.os.SystemProperties.get("persist.omc.sales_code"), false);
        com.android.incallui.vt.config.VideoCallFeature.makeFeature();
    }

    /** A setting of the device, in its table: system, secure or global. */
    public static void setting(String table, String key, String value) {
        android.content.ContentResolver resolver =
                RuntimeEnvironment.getApplication().getContentResolver();
        if (table.equals("system")) {
            Settings.System.putString(resolver, key, value);
        } else if (table.equals("secure")) {
            Settings.Secure.putString(resolver, key, value);
        } else if (table.equals("global")) {
            Settings.Global.putString(resolver, key, value);
        } else {
            throw new IllegalArgumentException("no settings table " + table);
        }
    }

    /** The phone is on Wi-Fi, its active network. */
    public static void wifi() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(true);
    }

    /**
     * An app of the device: smartcall (the caller-reputation app), recorder (the phone app's
     * call recorder) or ims (the IMS service's RCS capability API); the tables are read anew.
     */
    public static void install(String app) throws Exception {
        if (app.equals("smartcall")) {
            installSmartCall();
        } else if (app.equals("recorder")) {
            installRecorder();
        } else if (app.equals("ims")) {
            installIms();
        } else {
            throw new IllegalArgumentException("no app " + app);
        }
        readFeatures();
    }

    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The caller-reputation app with its provider, which smart call asks who calls. */
    public static void installSmartCall() {
        installPackage("com.samsung.android.smartcallprovider");
        Robolectric.setupContentProvider(SmartCallProvider.class,
                SmartCallContract.SMART_CALL_URI.getAuthority());
    }

    /** Others reported the number as spam of the category (1 Telemarketing, 2 Fraud...). */
    public static void reputation(String number, int category) {
        Bundle report = new Bundle();
        report.putString("PHONE_NUMBER", number);
        report.putInt("CATEGORY_CODE", category);
        RuntimeEnvironment.getApplication().getContentResolver().call(
                SmartCallContract.SMART_CALL_URI, "REPORT", null, report);
    }

    /**
     * The phone app's call recorder, whose service answers the recorder's action, on a phone
     * whose storage is mounted with room, and the media store; the recorder's binder.
     */
    public static IBinder installRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent action = new Intent("com.samsung.phone.PhoneVoiceRecorderService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = app.getPackageName();
        info.serviceInfo.name = PhoneVoiceRecorderService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(action, info);
        IBinder recorder = Robolectric.buildService(PhoneVoiceRecorderService.class).create().get()
                .onBind(action);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), PhoneVoiceRecorderService.class.getName()),
                recorder);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000,
                500000);
        // the media store, which lists no file of this host: removing a row removes nothing
        ShadowContentResolver.registerProviderInternal("media",
                org.mockito.Mockito.mock(android.content.ContentProvider.class));
        return recorder;
    }

    private static ImsCapabilityService sIms;

    /**
     * The IMS service's RCS capability API (this device's own extensions from the setting
     * ims_rcs_own_features); the user has RCS on in the IMS app's preferences.
     */
    public static ImsCapabilityService installIms() {
        Application app = RuntimeEnvironment.getApplication();
        installPackage("com.sec.imsservice");
        ShadowContentResolver.registerProviderInternal("com.sec.ims.android.rcs",
                org.mockito.Mockito.mock(android.content.ContentProvider.class, call -> {
                    if (!call.getMethod().getName().equals("query")) {
                        return org.mockito.Mockito.RETURNS_DEFAULTS.answer(call);
                    }
                    MatrixCursor rcsOn = new MatrixCursor(new String[] {"rcs_enabled"});
                    rcsOn.addRow(new Object[] {1});
                    return rcsOn;
                }));
        sIms = new ImsCapabilityService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ICapabilityService.class.getName()).setPackage("com.sec.imsservice"),
                new ComponentName("com.sec.imsservice", "CapabilityService"), sIms);
        return sIms;
    }

    /** A contact's RCS capabilities (extensions such as gsma.sharedmap) arrive. */
    public void rcs(String number, List<String> extensions) throws Exception {
        sIms.publish(number, extensions);
        settle();
    }

    /** The menus of the IVR packets so far (number -> items), and the update server's folder. */
    private static final Map<String, List<String>> sIvrMenus = new LinkedHashMap<>();
    private static File sIvrServerDir;

    /**
     * An offline IVR packet with a menu for the number, its items keyed 1, 2... in order, and
     * every menu given before: "device", the packet in the firmware's CSC folder, which the IVR
     * engine installs at the app's start; "server", the next version, which the IVR update server
     * (started on loopback, the app pointed at it) publishes.
     */
    public static void ivr(String where, String number, List<String> items) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (sIvrServerDir == null) {
            sIvrServerDir = java.nio.file.Files.createTempDirectory("ivr-server").toFile();
            IvrUpdateServer server = new IvrUpdateServer(sIvrServerDir);
            server.start();
            app.getSharedPreferences("velroto_ivr", Context.MODE_PRIVATE).edit()
                    .putString("update_server", server.getBaseUrl()).commit();
        }
        sIvrMenus.put(number, items);
        File zip = where.equals("device") ? new File(app.getFilesDir(), "resource/ivr_1.zip")
                : new File(sIvrServerDir, "ivr_" + (sIvrServerDir.list().length + 2) + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, List<String>> menu : sIvrMenus.entrySet()) {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < menu.getValue().size(); i++) {
                    rows.put(new JSONObject().put("id", "i" + i).put("menu_key", "" + (i + 1))
                            .put("text", menu.getValue().get(i)).put("action", 1));
                }
                String json = new JSONObject().put("status", 0).put("number", menu.getKey())
                        .put("version", "1").put("vivr", new JSONArray().put(new JSONObject()
                                .put("delay", 4).put("items", rows))).toString();
                // the packet's data file: gzip of its base64 between a header and a trailer
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream data = new GZIPOutputStream(gz)) {
                    data.write(new byte[10]);
                    data.write(Base64.encode(json.getBytes(StandardCharsets.UTF_8),
                            Base64.NO_WRAP));
                    data.write(new byte[6]);
                }
                out.putNextEntry(new ZipEntry(menu.getKey() + ".dat"));
                out.write(gz.toByteArray());
                out.closeEntry();
            }
        }
    }

    /**
     * With visual call menus and a packet in the firmware's CSC folder, the app's start
     * (VisualCallCenter.VCC_init) sets up the IVR engine, here in the app's own folders, and the
     * engine installs the packet.
     */
    private void startIvrEngine() throws InterruptedException {
        File root = context.getFilesDir();
        if (!InCallUIFeature.hasFeature("visual_call_center_callerid_info")
                || !new File(root, "resource").isDirectory()) {
            return;
        }
        // the engine reads the device's id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE);
        IvrEngine.getInstance().init(new IvrConfig.Builder(context).setApiKey("YOUR_API_ID")
                .setSecret("YOUR_API_KEY").setCacheDir(new File(root, "velroto/ivr"))
                .setResourceDir(new File(root, "resource")).setNetworkPolicy(NetworkPolicy.WIFI)
                .setUpdateIntervalHours(168).build(), false);
        android.content.SharedPreferences prefs =
                context.getSharedPreferences("velroto_ivr", Context.MODE_PRIVATE);
        long deadline = System.currentTimeMillis() + 60_000;  // a minute, for a busy machine
        while (!prefs.getBoolean("exists", false) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /**
     * The call-protect app answers the block request that the app sent it last (com.hiya.block):
     * SUCCESS, or FAILURE with an error code.
     */
    public void callProtect(String result, int errorCode) {
        Intent request = null;
        for (Intent intent : otherActivities) {
            if ("com.hiya.block".equals(intent.getAction())) {
                request = intent;
            }
        }
        if (request == null) {
            throw new IllegalStateException("the app asked call protect nothing");
        }
        context.sendBroadcast(new Intent("com.hiya.oem.ACTION_RESULT")
                .putExtra("REQUEST_TYPE", "BLOCK").putExtra("RESULT", result)
                .putExtra("NUMBER", request.getStringExtra("HIYA_BLOCK_NUMBER_KEY"))
                .putExtra("ERROR_CODE", errorCode));
        settle();
    }

    /** An app from the store, which holds none of the system's permissions, sends a broadcast. */
    public void otherAppBroadcast(Intent intent) throws Exception {
        installPackage("com.example.notes");
        context.createPackageContext("com.example.notes", 0).sendBroadcast(intent);
        settle();
    }

    /** Telecom's message of the call's video session, through SecInCallService. */
    public void sessionMessage(FakeCall call, String event) throws Exception {
        if (mSecInCall == null) {
            mSecInCall = ISecInCallInterface.Stub.asInterface(Robolectric.buildService(
                    SecInCallService.class).create().get().onBind(new Intent()));
        }
        Bundle message = new Bundle();
        message.putString("telecomCallId", call.id);
        message.putString("message", event);
        mSecInCall.invoke("handleCallSessionMessage", message);
        settle();
    }

    private ISecInCallInterface mSecInCall;

    /** The user waits: seconds pass, for the screen and for the app's own threads. */
    public void waitSeconds(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            settle();
        }
    }

    // ---- Telecom's side ---------------------------------------------------------------------

    public FakeCall addCall(int state, String number, String name) throws Exception {
        return addCall(new FakeCall("tc@" + mNextId++, number, name, state));
    }

    public FakeCall addCall(int state, String number, String name, int videoState,
            IVideoProvider videoProvider) throws Exception {
        FakeCall call = new FakeCall("tc@" + mNextId++, number, name, state);
        call.videoState = videoState;
        call.videoProvider = videoProvider;
        return addCall(call);
    }

    public FakeCall addCall(FakeCall call) throws Exception {
        calls.put(call.id, call);
        send(call, true);
        return call;
    }

    /**
     * A call placed or received as a video call (the far end's video provider) or with real-time
     * text (an IMS session that the network sets up for RTT).
     */
    public FakeCall addCall(int state, String number, String name, boolean video, boolean rtt)
            throws Exception {
        FakeCall call = new FakeCall("tc@" + mNextId++, number, name, state);
        if (video) {
            farEnd(call);
            call.videoState = VideoProfile.STATE_BIDIRECTIONAL;
        }
        if (rtt) {
            // The call's IMS session carries real-time text from its start; an outgoing one was
            // placed with RTT, and the network answers that request.
            call.rttSession = mNextId;
            HashMap<String, String> secCallExtra = new HashMap<>();
            secCallExtra.put("SessionId", String.valueOf(call.rttSession));
            secCallExtra.put("RttDialRequest", String.valueOf(state == Call.STATE_DIALING));
            call.extras.putSerializable("SecCallExtra", secCallExtra);
            call.extras.putInt("call_domain", 2);  // an IMS call
            ImsManager.notifyRttSession(call.rttSession);
        }
        addCall(call);
        if (rtt && state == Call.STATE_DIALING) {
            ImsManager.notifyRttSessionModifyResponse(call.rttSession, true, true);
            settle();
        }
        return call;
    }

    /**
     * The far end asks to change the call to video ("upgrade") or to voice ("downgrade"), or
     * answers the app's request ("accept", "reject"), through the call's video provider.
     */
    public void remoteVideo(FakeCall call, String what) throws Exception {
        FarEndVideo farEnd = farEnd(call);
        if (what.equals("accept") || what.equals("reject")) {
            farEnd.answer(what.equals("accept"));
        } else {
            farEnd.receiveSessionModifyRequest(new VideoProfile(what.equals("upgrade")
                    ? VideoProfile.STATE_BIDIRECTIONAL : VideoProfile.STATE_AUDIO_ONLY));
        }
        settle();
    }

    /** The call's far-end video; a call without one gets it, as an IMS call has one. */
    private FarEndVideo farEnd(FakeCall call) throws Exception {
        if (call.farEnd == null) {
            call.farEnd = new FarEndVideo(call);
            call.videoProvider = call.farEnd.getInterface();
            call.extras.putInt("call_domain", 2);
            // the device's Telecom lets the call change its type
            call.moreCapabilities |= 268435456;
            if (calls.containsKey(call.id)) {
                update(call);
            }
        }
        return call.farEnd;
    }

    /**
     * The far end of a call's video, as the network's video provider: it prints what the app asks
     * of it, and a change of type that both sides agree to becomes the call's video state, as
     * Telecom reports it. The network takes a change to voice at once.
     */
    public class FarEndVideo extends com.android.incallui.vt.RecordingVideoProvider {
        final FakeCall call;
        VideoProfile requested;

        FarEndVideo(FakeCall call) {
            this.call = call;
        }

        @Override
        public void onSendSessionModifyRequest(VideoProfile fromProfile, VideoProfile toProfile) {
            super.onSendSessionModifyRequest(fromProfile, toProfile);
            System.out.println("far end <- " + requests.get(requests.size() - 1));
            requested = toProfile;
            if (!VideoProfile.isVideo(toProfile.getVideoState())) {
                answer(true);
            }
        }

        @Override
        public void onSendSessionModifyResponse(VideoProfile responseProfile) {
            super.onSendSessionModifyResponse(responseProfile);
            System.out.println("far end <- " + requests.get(requests.size() - 1));
            changeType(responseProfile.getVideoState());
        }

        void answer(boolean accept) {
            if (requested == null) {
                throw new IllegalStateException("the app asked for no change of type");
            }
            int state = accept ? requested.getVideoState() : call.videoState;
            receiveSessionModifyResponse(accept ? SESSION_MODIFY_REQUEST_SUCCESS
                    : SESSION_MODIFY_REQUEST_REJECTED_BY_REMOTE, requested, new VideoProfile(state));
            changeType(state);
        }

        private void changeType(int videoState) {
            try {
                setVideoState(call, videoState);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Joins the calls into a conference call, as the network does when they are merged. */
    FakeCall addConference(FakeCall... participants) throws Exception {
        FakeCall conference = new FakeCall("tc@" + mNextId++, "", null, Call.STATE_ACTIVE);
        conference.moreCapabilities = Call.Details.CAPABILITY_MANAGE_CONFERENCE
                | Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE;
        conference.children.addAll(Arrays.asList(participants));
        addCall(conference);
        for (FakeCall participant : participants) {
            join(conference, participant);
        }
        return conference;
    }

    /** The participant, one of the conference's children, becomes its active part. */
    private void join(FakeCall conference, FakeCall participant) throws Exception {
        participant.parent = conference;
        participant.moreCapabilities = Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE
                | Call.Details.CAPABILITY_DISCONNECT_FROM_CONFERENCE;
        setState(participant, Call.STATE_ACTIVE);
    }

    /** Merge: the held and the active call join in a conference, or one joins the other's. */
    private void merge(FakeCall call) throws Exception {
        FakeCall other = calls.values().stream().filter(c -> c != call && c.parent == null
                && (c.state == Call.STATE_ACTIVE || c.state == Call.STATE_HOLDING))
                .findFirst().orElse(null);
        if (other == null) {
            return;
        }
        if (call.children.isEmpty() && other.children.isEmpty()) {
            addConference(call, other);
            return;
        }
        FakeCall conference = call.children.isEmpty() ? other : call;
        FakeCall joining = conference == call ? other : call;
        conference.children.add(joining);
        conference.state = Call.STATE_ACTIVE;
        send(conference, false);
        join(conference, joining);
    }

    public void setVideoState(FakeCall call, int videoState) throws Exception {
        call.videoState = videoState;
        send(call, false);
    }

    public void setState(FakeCall call, int state) throws Exception {
        if (state == Call.STATE_DISCONNECTED && call.rttSession != 0) {
            ImsManager.endRttSession(call.rttSession);  // the call's IMS session ends with it
        }
        call.state = state;
        send(call, false);
        if (state == Call.STATE_DISCONNECTED) {
            calls.remove(call.id);
        }
    }

    /** Sends the call's changed details to the app. */
    public void update(FakeCall call) throws Exception {
        send(call, false);
    }

    /** Ends the calls that are left and unbinds, as Telecom does. */
    public void shutDown() throws Exception {
        for (FakeCall call : new ArrayList<>(calls.values())) {
            setState(call, Call.STATE_DISCONNECTED);
        }
        // the "call ended" screen's delay passes and the app closes its screens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        unbind();
    }

    /** Unbinds the service as Telecom does when no call is left. */
    void unbind() {
        serviceController.get().onUnbind(new Intent("android.telecom.InCallService"));
        serviceController.destroy();
        settle();
    }

    private void onAdapterCall(String method, Object[] args) throws Exception {
        requests.add(method + (args == null ? "()" : Arrays.toString(args)));
        System.out.println("telecom <- " + requests.get(requests.size() - 1));
        FakeCall call = args != null && args.length > 0 && args[0] instanceof String
                ? calls.get(args[0]) : null;
        switch (method) {
            case "answerCall":
                call.videoState = (Integer) args[1];
                for (FakeCall other : new ArrayList<>(calls.values())) {
                    if (other != call && other.state == Call.STATE_ACTIVE) {
                        setState(other, Call.STATE_HOLDING);
                    }
                }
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
                leaveConference(call);
                break;
            case "splitFromConference":
                // the participant leaves the conference, which goes on hold
                call.parent.state = Call.STATE_HOLDING;
                leaveConference(call);
                call.parent = null;
                send(call, false);
                break;
            case "holdCall":
                hold(call);
                break;
            case "swapConference":
                for (FakeCall active : new ArrayList<>(calls.values())) {
                    if (active.parent == null && active.state == Call.STATE_ACTIVE) {
                        hold(active);
                    }
                }
                break;
            case "mergeConference":
                merge(call);
                break;
            case "unholdCall":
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
            case "phoneAccountSelected":
                call.account = (android.telecom.PhoneAccountHandle) args[1];
                setState(call, Call.STATE_DIALING);
                break;
            case "playDtmfTone":
                call.dtmf.append((char) args[1]);
                break;
            case "placeCall":  // TelecomManager's: a new outgoing call, video if asked
                Bundle asked = args[1] == null ? new Bundle() : (Bundle) args[1];
                FakeCall placed = new FakeCall("tc@" + mNextId++,
                        ((Uri) args[0]).getSchemeSpecificPart(), null, Call.STATE_DIALING);
                placed.intentExtras.putAll(asked);
                placed.account = asked.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
                if (asked.getBoolean("videocall") || VideoProfile.isVideo(
                        asked.getInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE))) {
                    farEnd(placed);
                    placed.videoState = VideoProfile.STATE_BIDIRECTIONAL;
                }
                addCall(placed);
                break;
            default:
                break;
        }
    }

    /** Holding the active call while another is held swaps the two. */
    private void hold(FakeCall call) throws Exception {
        for (FakeCall other : new ArrayList<>(calls.values())) {
            if (other != call && other.state == Call.STATE_HOLDING) {
                other.state = Call.STATE_ACTIVE;
                send(other, false);
            }
        }
        setState(call, Call.STATE_HOLDING);
    }

    private void leaveConference(FakeCall call) throws Exception {
        if (call.parent != null) {
            call.parent.children.remove(call);
            send(call.parent, false);
        }
    }

    public boolean isMuted() {
        return mMuted;
    }

    public int getAudioRoute() {
        return mAudioRoute;
    }

    boolean muted() {
        return mMuted;
    }

    int audioRoute() {
        return mAudioRoute;
    }

    void setSupportedRoutes(int routes) throws Exception {
        mSupportedRoutes = routes;
        reportAudioState();
    }

    void setAudioRoute(int route) throws Exception {
        mAudioRoute = route;
        reportAudioState();
    }

    private void reportAudioState() throws Exception {
        binder.onCallAudioStateChanged(new CallAudioState(mMuted, mAudioRoute, mSupportedRoutes));
        settle();
    }

    private void send(FakeCall call, boolean isNew) throws Exception {
        call.conferenceCapabilities = conferenceCapabilities(call);
        ParcelableCall.ParcelableCallBuilder builder = new ParcelableCall.ParcelableCallBuilder()
                .setId(call.id)
                .setState(call.state)
                .setHandle(Uri.fromParts("tel", call.number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                // the SIM's account: a call without one ends with a "no SIM" error
                .setAccountHandle(call.account != null ? call.account
                        : new android.telecom.PhoneAccountHandle(
                        new android.content.ComponentName("com.android.phone",
                                "com.android.services.telephony.TelephonyConnectionService"), "0"))
                .setCallerDisplayName(call.name)
                .setCallerDisplayNamePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCapabilities(Call.Details.CAPABILITY_HOLD | Call.Details.CAPABILITY_SUPPORT_HOLD
                        | Call.Details.CAPABILITY_MUTE | Call.Details.CAPABILITY_RESPOND_VIA_TEXT
                        | call.moreCapabilities | call.conferenceCapabilities
                        | (call.videoProvider == null ? 0
                                : Call.Details.CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL
                                | Call.Details.CAPABILITY_SUPPORTS_VT_REMOTE_BIDIRECTIONAL))
                .setVideoState(call.videoState)
                .setExtras(call.extras.isEmpty() ? null : call.extras)
                .setIntentExtras(call.intentExtras)
                .setIsVideoCallProviderChanged(call.videoProvider != null)
                .setVideoCallProvider(call.videoProvider)
                .setCannedSmsResponses(List.of("Can't talk now. What's up?",
                        "I'll call you right back."))
                .setChildCallIds(call.children.stream().map(c -> c.id)
                        .collect(java.util.stream.Collectors.toList()))
                .setParentCallId(call.parent == null ? null : call.parent.id)
                .setProperties(call.number.isEmpty() ? Call.Details.PROPERTY_CONFERENCE : 0)
                .setConferenceableCallIds(new ArrayList<>())
                .setCallDirection(call.state == Call.STATE_RINGING
                        ? Call.Details.DIRECTION_INCOMING : Call.Details.DIRECTION_OUTGOING)
                .setCreationTimeMillis(call.creationMillis)
                .setDisconnectCause(new DisconnectCause(call.disconnectCode, null,
                        call.disconnectMessage, null));
        if (call.connectMillis == 0
                && (call.state == Call.STATE_ACTIVE || call.state == Call.STATE_HOLDING)) {
            call.connectMillis = System.currentTimeMillis();  // kept through hold, merge, video
        }
        builder.setConnectTimeMillis(call.connectMillis);
        // Telecom puts the audio in call mode while a call is up
        context.getSystemService(AudioManager.class).setMode(calls.values().stream().anyMatch(
                c -> c.state == Call.STATE_ACTIVE || c.state == Call.STATE_HOLDING)
                ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL);
        if (isNew) {
            binder.addCall(builder.createParcelableCall());
        } else {
            binder.updateCall(builder.createParcelableCall());
        }
        // the other call of a held and active pair gains or loses merge and swap with this one
        for (FakeCall other : new ArrayList<>(calls.values())) {
            if (other.conferenceCapabilities != conferenceCapabilities(other)) {
                send(other, false);
            }
        }
        settle();
    }

    /** Telecom lets a held and an active call (no conference's participants) merge and swap. */
    private int conferenceCapabilities(FakeCall call) {
        int pairState = call.state == Call.STATE_ACTIVE ? Call.STATE_HOLDING : Call.STATE_ACTIVE;
        boolean pair = call.parent == null
                && (call.state == Call.STATE_ACTIVE || call.state == Call.STATE_HOLDING)
                && calls.values().stream().anyMatch(c -> c.parent == null && c.state == pairState);
        return pair ? Call.Details.CAPABILITY_MERGE_CONFERENCE
                | Call.Details.CAPABILITY_SWAP_CONFERENCE : 0;
    }

    /** Runs what is queued on the main thread, a second of delays included, starting nothing. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && waitForBackground(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits (some seconds at most) until the app's work on real threads is done: AsyncTasks and
     * the loopers of worker threads (contact queries...). Tells whether any was running.
     */
    public static boolean waitForBackground() {
        for (int i = 0; i < 3000; i++) {
            // seen idle twice, a moment apart: a task may be between the pool's queue and a thread
            if (backgroundIdle()) {
                sleep();
                if (backgroundIdle()) {
                    return i > 0;
                }
            }
            sleep();
        }
        return true;
    }

    private static boolean backgroundIdle() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return false;
        }
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                    && !shadowOf(looper).isIdle()) {
                return false;
            }
        }
        return !poolThreadRunnable();
    }

    /**
     * Tells whether the system has a thread of the AsyncTask pool or of Glide's image loading
     * runnable: a task handed to an idle worker is neither queued nor active until that thread
     * runs, which on a busy machine takes a while. The system's view of this process's threads is
     * in /proc (none: false).
     */
    private static boolean poolThreadRunnable() {
        java.io.File[] threads = new java.io.File("/proc/self/task").listFiles();
        for (java.io.File thread : threads == null ? new java.io.File[0] : threads) {
            try {
                // "tid (name) state ...": R is running or waiting for a CPU
                String stat = new String(java.nio.file.Files.readAllBytes(
                        new java.io.File(thread, "stat").toPath()));
                if ((stat.contains("(AsyncTask #") || stat.contains("(glide-"))
                        && stat.charAt(stat.lastIndexOf(')') + 2) == 'R') {
                    return true;
                }
            } catch (java.io.IOException e) {
                // the thread has ended
            }
        }
        return false;
    }

    /** A real millisecond for the app's threads (SystemClock.sleep only moves the test clock). */
    private static void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the app is quiet, starting what it asked to start. */
    public void settle() {
        if (mSettling) {
            return;  // a Telecom answer sent while settling: the running settle goes on
        }
        mSettling = true;
        try {
            settleOnce();
        } finally {
            mSettling = false;
        }
    }

    private boolean mSettling;

    private void settleOnce() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            followServices();
            followPlacedCalls();
            // time passes as on the device: animations run to their end (half a second at most)
            SystemClock.sleep(android.animation.AnimationHandler.getAnimationCount() > 0 ? 25 : 5);
        }
        // work on the app's own threads posts its results back to the main thread
        for (int i = 0; i < 50 && waitForBackground(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            followServices();
            followPlacedCalls();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls placed through TelecomManager before this Telecom started or that it answered. */
    private int mPlaced = shadowOf(context.getSystemService(TelecomManager.class))
            .getAllOutgoingCalls().size();

    /** Telecom answers each call that the app placed through TelecomManager.placeCall. */
    private void followPlacedCalls() {
        List<org.robolectric.shadows.ShadowTelecomManager.OutgoingCallRecord> placed = shadowOf(
                context.getSystemService(TelecomManager.class)).getAllOutgoingCalls();
        while (mPlaced < placed.size()) {
            Object[] asked = {placed.get(mPlaced).address, placed.get(mPlaced++).extras};
            try {
                onAdapterCall("placeCall", asked);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void followActivities() {
        if (!startsActivities) {
            return;
        }
        if (activity != null && activity.get().isFinishing()) {
            activity.pause().stop().destroy();
            activity = null;
            // the activity it covered comes back on top, unless it finished meanwhile
            while (activity == null && !mCovered.isEmpty()) {
                activity = mCovered.remove(mCovered.size() - 1);
                if (activity.get().isFinishing()) {
                    activity.stop().destroy();
                    activity = null;
                } else {
                    activity.resume();
                }
            }
        }
        Intent intent = nextStart(mStarts);
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            if (intent != null) {
                otherActivities.add(intent);
                System.out.println("started: " + intent.toUri(0));
            }
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (activity != null && activity.get().getClass() == cls) {
                activity.newIntent(intent);
            } else {
                if (activity != null) {
                    activity.pause();  // covered by the new one
                    mCovered.add(activity);
                }
                activity = Robolectric.buildActivity(cls, intent).setup();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Activities the app asked to start and the system has yet to start, the first first. */
    private final List<Intent> mStarts = new ArrayList<>();

    /**
     * The activity start that the system carries out next: the first of those asked (Robolectric
     * hands out the last one first); starts is what was asked and is yet to be started.
     */
    public static Intent nextStart(List<Intent> starts) {
        int at = starts.size();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null; ) {
            starts.add(at, next);
        }
        return starts.isEmpty() ? null : starts.remove(0);
    }

    /** The app's activities under the one on top, the last covered last. */
    private final List<ActivityController<? extends Activity>> mCovered = new ArrayList<>();

    private void followServices() {
        // A service that stopped itself is gone: the system destroys it (none is bound here).
        for (ServiceController<? extends Service> running : new ArrayList<>(services)) {
            if (shadowOf(running.get()).isStoppedBySelf()) {
                running.destroy();
                services.remove(running);
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null && intent.getComponent() == null
                && context.getPackageName().equals(intent.getPackage())) {
            // a start that names a package and an action: the system resolves it within the package
            android.content.pm.ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            intent.setComponent(info == null ? null : info.serviceInfo.getComponentName());
        }
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            return;
        }
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            for (ServiceController<? extends Service> running : services) {
                if (running.get().getClass() == cls) {
                    running.withIntent(intent).startCommand(0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the user's side --------------------------------------------------------------------

    /** The dialog shown on top, unless another activity covers the one that it belongs to. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (activity == null
                || !(owner instanceof Activity) || owner == activity.get()) ? dialog : null;
    }

    /** The window on top: a dialog, else the activity, else a window a service added. */
    View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        if (activity != null) {
            return activity.get().getWindow().getDecorView();
        }
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                context.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    /**
     * Finds a shown view by id name, text or content description ("Mute" also finds a button
     * described as "Mute,Button,..."); a clickable view wins over a plain label.
     */
    public View find(String key) {
        View root = root();
        if (root == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "id", context.getPackageName());
        View byId = id != 0 ? root.findViewById(id) : null;
        if (byId != null && byId.isShown()) {
            return byId;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        View plain = null;
        for (View v : views) {
            String label = label(v);
            if (label == null) {
                continue;
            }
            boolean same = key.equalsIgnoreCase(label);
            if (v.isClickable() && (same || label.toLowerCase().startsWith(key.toLowerCase() + ","))) {
                return v;
            }
            if (same && plain == null) {
                plain = v;
            }
        }
        return plain;
    }

    /**
     * Opens the call screen's overflow menu (its menu icon, else the voice call menu on the
     * call screen) and picks the item whose title starts with the given word.
     */
    public boolean menuItem(String title) {
        View icon = find("onScreenMenuIcon");
        if (icon != null) {
            touch(icon);
            settle();
        }
        PopupMenu popup = openMenu();
        PopupMenu.OnMenuItemClickListener listener = popup == null ? null
                : shadowOf(popup).getOnMenuItemClickListener();
        if (listener == null && activity != null
                && activity.get() instanceof PopupMenu.OnMenuItemClickListener) {
            popup = new PopupMenu(activity.get(), activity.get().getWindow().getDecorView());
            popup.inflate(context.getResources().getIdentifier("in_call_voice_menu", "menu",
                    context.getPackageName()));
            listener = (PopupMenu.OnMenuItemClickListener) activity.get();
        }
        if (listener == null) {
            return false;
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (String.valueOf(item.getTitle()).toLowerCase().startsWith(title.toLowerCase())) {
                pick(popup, listener, item);
                return true;
            }
        }
        return false;
    }

    /** The app's options menu while it is open, else null. */
    PopupMenu openMenu() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    /**
     * With a menu open, a tap picks its shown item that reads key; a tap anywhere else only
     * closes it. Tells whether a menu was open.
     */
    private boolean pickMenuItem(String key) {
        PopupMenu popup = openMenu();
        if (popup == null) {
            return false;
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.isVisible() && item.isEnabled() && key.contentEquals(item.getTitle())) {
                pick(popup, shadowOf(popup).getOnMenuItemClickListener(), item);
                return true;
            }
        }
        pick(popup, null, null);
        return true;
    }

    /** The item acts, then the menu closes and tells its dismiss listener, as a menu does. */
    private void pick(PopupMenu popup, PopupMenu.OnMenuItemClickListener listener,
            MenuItem item) {
        if (item != null) {
            listener.onMenuItemClick(item);
        }
        popup.dismiss();
        PopupMenu.OnDismissListener dismissed = org.robolectric.util.ReflectionHelpers.getField(
                popup, "mOnDismissListener");
        if (dismissed != null) {
            dismissed.onDismiss(popup);
        }
        settle();
    }

    /** Taps an item of the open menu, else the view shown as key. */
    public void tap(String key) {
        if (pickMenuItem(key)) {
            return;
        }
        View view = null;
        for (int i = 0; i < 13 && view == null; i++) {
            // a user's taps are some time apart, and the user waits some seconds for what is
            // yet to show (Manage, after a merge)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
            view = find(key);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as " + key);
        }
        touch(view);
        settle();
    }

    /**
     * A finger's tap on what is shown: touch down and up on its middle, taken by the nearest
     * clickable view around it, which clicks if it is enabled.
     */
    public static void touch(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        target.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the shown list row with from by its grab handle onto the row with to. */
    public void drag(String from, String to) {
        View fromRow = listRow(find(from));
        View toRow = listRow(find(to));
        if (fromRow == null || toRow == null) {
            throw new IllegalArgumentException("no list rows show " + from + " and " + to);
        }
        drag(root(), fromRow, toRow);
        settle();
    }

    /** The list row that holds the view, else null. */
    private static View listRow(View v) {
        while (v != null && !(v.getParent() instanceof android.widget.AbsListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /**
     * A finger on a list row's grab handle, at its end (20 dp in, as the handle is drawn), moves
     * onto another row and lifts; the touch goes through the window, as the screen sends it.
     */
    public static void drag(View window, View fromRow, View toRow) {
        int[] at = new int[2];
        int[] onto = new int[2];
        fromRow.getLocationInWindow(at);
        toRow.getLocationInWindow(onto);
        float x = at[0] + fromRow.getWidth()
                - 20 * fromRow.getResources().getDisplayMetrics().density;
        float y = at[1] + fromRow.getHeight() / 2f;
        float toY = onto[1] + toRow.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 30 * i,
                    MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 330, MotionEvent.ACTION_UP,
                x, toY, 0));
    }

    /** The system's Back key, to the window on top. */
    public void back() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Taps the row of a shown list (a dialog's choices too) that reads text, or shows it. */
    public void tapItem(String text) {
        List<View> views = new ArrayList<>();
        collect(root(), views);
        for (View v : views) {
            if (v instanceof android.widget.ListView) {
                android.widget.ListView list = (android.widget.ListView) v;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    List<View> shown = new ArrayList<>();
                    collect(row, shown);
                    if (seen(row) && shown.stream().anyMatch(label -> text.equals(label(label)))) {
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        settle();
                        return;
                    }
                }
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item != null && text.contentEquals(item.toString())) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i,
                                list.getItemIdAtPosition(i));
                        settle();
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no list row reads " + text + "\n" + screen());
    }

    /** Types into the shown text field letter by letter, as the keyboard does. */
    public void type(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the user's pause
        settle();
        View field = null;
        List<View> views = new ArrayList<>();
        collect(root(), views);
        for (View v : views) {
            if (v instanceof android.widget.EditText && v.isShown()) {
                field = v;
            }
        }
        if (field == null) {
            throw new IllegalArgumentException("no text field shown\n" + screen());
        }
        field.requestFocus();
        int sent = ImsManager.getSentRttMessages().size();
        for (char c : text.toCharArray()) {
            ((android.widget.EditText) field).append(String.valueOf(c));
            settle();
        }
        List<String> rtt = ImsManager.getSentRttMessages();
        if (rtt.size() > sent) {  // a call's real-time text, not a form's field
            System.out.println("ims <- rtt " + rtt.subList(sent, rtt.size()));
        }
    }

    /**
     * Shows the call screen as the system does: a notification's full-screen intent, else
     * Telecom's bringToForeground.
     */
    public void showCallScreen() throws Exception {
        for (Notification n : notifications()) {
            if (n.fullScreenIntent != null && activity == null) {
                n.fullScreenIntent.send();
                settle();
            }
        }
        if (activity == null) {
            binder.bringToForeground(false);
            settle();
        }
    }

    /** Sends the notification's action (or content intent) whose intent action holds the key. */
    boolean notificationAction(String key) throws Exception {
        for (Notification n : notifications()) {
            List<PendingIntent> intents = new ArrayList<>();
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    intents.add(action.actionIntent);
                }
            }
            intents.add(n.contentIntent);
            intents.add(n.fullScreenIntent);
            for (PendingIntent pi : intents) {
                Intent intent = pi == null ? null : shadowOf(pi).getSavedIntent();
                if (intent != null && intent.getAction() != null
                        && intent.getAction().contains(key)) {
                    pi.send();
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The views of the notification's content view (the app's RemoteViews, applied as the shade
     * applies them) that send a PendingIntent when tapped.
     */
    List<View> notificationButtons(Notification n) {
        List<View> views = new ArrayList<>();
        if (n.contentView != null) {
            collect(n.contentView.apply(context, null), views);
        }
        views.removeIf(v -> !v.hasOnClickListeners());
        return views;
    }

    /** The shown notification's button with the label or id name, else null. */
    View notificationButton(String key) {
        int id = context.getResources().getIdentifier(key, "id", context.getPackageName());
        for (Notification n : notifications()) {
            for (View v : notificationButtons(n)) {
                String label = String.valueOf(label(v)).toLowerCase();
                if (v.getId() == id || label.equals(key.toLowerCase())
                        || label.startsWith(key.toLowerCase() + ",")) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown notification's button with the label or id name, else its action with that
     * title, else the notification with that title, as the shade does.
     */
    public void tapNotification(String key) throws Exception {
        View button = notificationButton(key);
        if (button != null) {
            button.performClick();  // the RemoteViews' click handler sends the PendingIntent
            settle();
            return;
        }
        for (Notification n : notifications()) {
            for (Notification.Action action : n.actions == null ? new Notification.Action[0]
                    : n.actions) {
                if (key.equalsIgnoreCase(String.valueOf(action.title))) {
                    action.actionIntent.send();
                    settle();
                    return;
                }
            }
            if (key.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(
                    Notification.EXTRA_TITLE)))) {
                n.contentIntent.send();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no notification button " + key + "\n" + screen());
    }

    public List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    // ---- what the screen shows --------------------------------------------------------------

    public String screen() {
        StringBuilder sb = new StringBuilder();
        View root = root();
        sb.append("screen: ").append(activity != null ? activity.get().getClass().getSimpleName()
                : root != null ? "popup" : "(none)");
        if (dialog() != null) {
            sb.append(" + dialog");
        }
        sb.append('\n');
        if (root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                String label = label(v);
                if (label != null && !label.isEmpty() && seen(v)) {
                    // a disabled control reads as plain text, as in the menu
                    sb.append((v instanceof Button || v.isClickable()) && v.isEnabled()
                            ? "  [" + label + "]"
                            : "  " + label).append('\n');
                }
            }
        }
        PopupMenu menu = openMenu();
        if (menu != null) {
            sb.append("menu:");
            for (int i = 0; i < menu.getMenu().size(); i++) {
                MenuItem item = menu.getMenu().getItem(i);
                if (item.isVisible()) {
                    sb.append(item.isEnabled() ? " [" + item.getTitle() + "]" : " " + item.getTitle());
                }
            }
            sb.append('\n');
        }
        if (ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            sb.append("toast:");
            List<View> views = new ArrayList<>();
            if (mToast.getView() != null) {  // a toast of its own view
                collect(mToast.getView(), views);
            }
            for (View v : views) {
                sb.append(label(v) != null ? " " + label(v) : "");
            }
            sb.append(views.isEmpty() ? " " + ShadowToast.getTextOfLatestToast() : "").append('\n');
        }
        for (Notification n : notifications()) {
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT))
                    .append(n.fullScreenIntent != null ? " (full screen)" : "")
                    .append((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : "");
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    sb.append(" [").append(action.title).append(']');
                }
            }
            for (View button : notificationButtons(n)) {
                if (label(button) != null) {
                    sb.append(" [").append(label(button)).append(']');
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The toast that the screen told of last. */
    private android.widget.Toast mToast;

    /** Saves the shown screen as build-dir/phone-start/NN-step.png. */
    File savePng(String step) throws Exception {
        File file = savePng(root(), System.getProperty("phone.png.dir", "target/phone-start"),
                mShot + 1, step);
        if (file != null) {
            mShot++;
        }
        return file;
    }

    /** Saves root as dir/NN-step.png; the watch start's launcher uses it too. */
    public static File savePng(View root, String dirName, int shot, String step) throws Exception {
        if (root == null || root.getWidth() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(dirName);
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot,
                step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Whether the user sees the view: in its window, with a size, not see-through (the PNG). */
    public static boolean seen(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getAlpha() == 0) {
                return false;
            }
        }
        return v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    public static String label(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if ((v instanceof ImageView || v.isClickable()) && v.getContentDescription() != null) {
            return v.getContentDescription().toString();
        }
        return null;
    }
}
