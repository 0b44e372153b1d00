/*
 * Sets up the simulated phone the AGIF cloud tests run on, and plays the outside parties they
 * need. The constructor points the SDK at a loopback server through a system property, grants
 * permissions and fills in the SIM; stop stops the server and clears the property. waitUntil idles
 * the main looper and answers push registration requests sent to the push client, so a wait that
 * needs a push token must go through it. OtherPhone and post talk to the same servers over HTTP as
 * another member would, and deliverPushes hands queued pushes to the app's receiver.
 */
package com.android.incallui.coreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.coreapps.receiver.AgifReceiver;
import com.android.incallui.coreapps.receiver.SppReceiver;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.server.EnhancedFeaturesServer;
import com.samsung.android.sdk.server.PushServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone under test for the AGIF cloud jobs: its SIM and permissions, the cloud SDK's servers on
 * loopback, and the push client app (SPP) that registers and hands pushes to the app's receiver.
 */
public final class CloudDevice {
    /**
     * The SIM identity the account server maps to MSISDN in join, and that the tests look up by
     * number.
     */
    public static final String IMSI = "450051234567890";
    /**
     * The country code is its first two digits; share splits the number there.
     */
    public static final String MSISDN = "821012345678";

    public final EnhancedFeaturesServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lets join and register install the agent only if the test has not already done so.
     */
    private boolean mAgentInstalled;

    public CloudDevice() throws Exception {
        this(EnhancedFeaturesServer.start(0));
    }

    /** The phone on servers already started (the phone start's). */
    public CloudDevice(EnhancedFeaturesServer server) {
        this.server = server;
        // The SDK reads its server address from this property, so every request goes to the
        // loopback server; stop clears it so later tests do not inherit it.
        System.setProperty(ServerInterface.KEY_DP_SERVER, server.getBaseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("45005");
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(
                "com.android.contacts");
    }

    /** The contacts agent app, with profile sharing (service 0) on: its public sids list. */
    public static class CoreAppsAgent extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The cursor always has the single sids column; only a URI ending in sids gets the row
            // listing service 0, and any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {"sids"});
            if ("sids".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"[0]"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs the contacts agent; the app then offers AGIF calls (InCallUIFeature). */
    public void installCoreAppsAgent() {
        mAgentInstalled = true;
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.samsung.android.coreapps";
        agent.applicationInfo = new ApplicationInfo();
        agent.applicationInfo.packageName = agent.packageName;
        shadowOf(app.getPackageManager()).installPackage(agent);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.samsung.android.coreapps.easysignup.public";
        // Created under the agent's public authority, so the app's queries on that authority reach
        // CoreAppsAgent.
        Robolectric.buildContentProvider(CoreAppsAgent.class).create(info);
        // Rebuilt after the package and provider exist, so the feature set sees the agent.
        InCallUIFeature.makeFeature(app);
    }

    public void stop() {
        server.stop();
        // Removes the property set in the constructor once the server is stopped.
        System.clearProperty(ServerInterface.KEY_DP_SERVER);
    }

    /** The SDK's builder as EFController starts it; the caller adds its module and builds. */
    public EnhancedFeatures.Builder sdkBuilder() {
        // The app id, secret, cid and both push ids all come from EFController's constants, with
        // anonymous use off, so the servers see the same app the app's own SDK presents.
        return new EnhancedFeatures.Builder(app)
                .addAppId(EFController.APP_ID)
                .addAppSecret(EFController.APP_SECRET)
                .addCid(EFController.CID)
                .addAnonymous(false)
                .addSppId(EFController.SPP_ID)
                .addGcmId(EFController.GCM_ID);
    }

    public PushServer push() {
        return server.getApiServer().getPushServer();
    }

    /** Runs the main looper until done (a minute at most), playing the push client meanwhile. */
    public void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The one-minute deadline is wall-clock time. Each pass idles the looper, then sleeps 10
        // ms so work on other threads, such as the servers, can proceed.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only services started for the push client package are consumed; other started
            // services stay queued for the test.
            Intent service = shadowOf(app).peekNextStartedService();
            if (service != null && service.getComponent() != null
                    && "com.sec.spp.push".equals(service.getComponent().getPackageName())) {
                shadowOf(app).getNextStartedService();
                // reqType 1 is answered with a registration-changed broadcast carrying status 0
                // and a token the push server issues for that app id; other request types are
                // consumed and dropped.
                if (service.getIntExtra("reqType", 0) == 1) {
                    String appId = service.getStringExtra("appId");
                    Intent reg = new Intent("com.sec.spp.RegistrationChangedAction");
                    reg.putExtra("appId", appId);
                    reg.putExtra("com.sec.spp.Status", 0);
                    reg.putExtra("RegistrationID", push().register(appId));
                    app.sendBroadcast(reg);
                }
            }
            Thread.sleep(10);
        }
        // The condition is checked once more, so a success right at the deadline still passes;
        // otherwise the test fails.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The network knows this SIM's number; the contacts agent asks the app to register
     * (AgifReceiver), and it joins without the SMS screen.
     */
    public void join() throws InterruptedException {
        if (!mAgentInstalled) {
            installCoreAppsAgent();
        }
        // The server learns the IMSI-to-number mapping first, so registration can complete without
        // the SMS screen.
        server.getAccountServer().authenticate(IMSI, MSISDN);
        Intent register = new Intent("com.android.contacts.action.ACTION_AGIF_CALL_REGISTRATION");
        register.putExtra("agif_call_registration", 1);
        // The receiver is called directly rather than through a broadcast.
        new AgifReceiver().onReceive(app, register);
        // Done only when the server has the account and the app's own state is also ON.
        waitUntil(() -> server.getAccountServer().findByMsisdn(MSISDN) != null
                && EFController.getAgifEnableState(app) == EFController.AGIF_SERVICE_ON);
    }

    /**
     * The contacts app asks the app to register for sticker calls: it starts the app's exported
     * registration screen with the request, as on the device.
     */
    public void register() {
        if (!mAgentInstalled) {
            installCoreAppsAgent();
        }
        // The start comes from the application context, which needs FLAG_ACTIVITY_NEW_TASK; this
        // method does not wait, so the caller must.
        app.startActivity(new Intent().setClassName(app, AgifRegistrationActivity.class.getName())
                .putExtra("agif_call_registration", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Another phone that joined the same app: it talks to the servers as the SDK does. */
    public final class OtherPhone {
        public final String msisdn;
        public final String pushToken;
        public final String duid;
        public final String accessToken;

        /**
         * Authenticates the other number, registers its push token under the app's SPP id, and
         * signs up without a duid; the duid and access token in the response sign its later
         * requests.
         */
        public OtherPhone(String imsi, String msisdn) throws Exception {
            this.msisdn = msisdn;
            server.getAccountServer().authenticate(imsi, msisdn);
            pushToken = push().register(EFController.SPP_ID);
            JsonObject body = new JsonObject();
            body.addProperty("imsi", imsi);
            body.addProperty("device_id", "IMEI:" + imsi);
            JsonArray pushInfo = new JsonArray();
            JsonObject spp = new JsonObject();
            spp.addProperty("push_type", "SPP");
            spp.addProperty("push_token", pushToken);
            pushInfo.add(spp);
            body.add("push_info", pushInfo);
            JsonObject joined = post("dp/v1/user", body);
            duid = joined.get("duid").getAsString();
            accessToken = joined.get("access_token").getAsString();
        }

        /** Shares a message with this device's number (the sticker a caller sends). */
        public void share(String message) throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            JsonArray to = new JsonArray();
            JsonObject me = new JsonObject();
            // The recipient is this device's number split into country code and the rest: "82" and
            // "1012345678".
            me.addProperty("ccc", MSISDN.substring(0, 2));
            me.addProperty("phone_number", MSISDN.substring(2));
            to.add(me);
            body.add("to_list", to);
            post("share/v1/message", body);
        }

        public JsonObject post(String path, JsonObject body) throws Exception {
            // Sends with this phone's duid and token.
            return CloudDevice.this.post(path, body, duid, accessToken);
        }
    }

    /** A request to the servers as the SDK sends it (app credentials, signed in with duid). */
    public JsonObject post(String path, JsonObject body, String duid, String accessToken) throws Exception {
        // Each request opens a new connection to the base URL plus a path given without a leading
        // slash, such as dp/v1/user.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Basic authorization is APP_ID:APP_SECRET in Base64.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (EFController.APP_ID + ":" + EFController.APP_SECRET).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Appid", EFController.APP_ID);
        // Without a duid, as at sign-up, only the app headers are sent; with one, the device
        // headers are added.
        if (duid != null) {
            c.setRequestProperty("Duid", duid);
            c.setRequestProperty("Access-token", accessToken);
        }
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The response body must be a JSON object; try-with-resources closes the stream.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    /**
     * The push client hands the pushes waiting for this device to the app: it broadcasts each to
     * the app's exported receiver, which the system starts from the manifest.
     */
    public int deliverPushes() {
        int n = 0;
        // Sends each push queued for the registration id the SDK stored.
        for (Map<String, String> extras : push().take(CommonPref.getSppRegId())) {
            // The explicit component makes the broadcast reach SppReceiver directly; every extra
            // is copied as a string.
            Intent intent = new Intent("com.sec.spp.push.PUSH_MESSAGE").setComponent(
                    new ComponentName(app.getPackageName(), SppReceiver.class.getName()));
            for (Map.Entry<String, String> e : extras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            app.sendBroadcast(intent);
            n++;
        }
        // Idles the main looper so the receivers run before the count is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The number of pushes delivered, 0 when none were waiting.
        return n;
    }
}
