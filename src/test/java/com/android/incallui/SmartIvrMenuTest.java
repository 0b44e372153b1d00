package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telecom.Call;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.velroto.sdk.ivr.IvrConfig;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.server.IvrUpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Smart IVR menu of an outgoing call, on the call screen: the menu of the number's packet shows
 * on the button pager and a tap on an item sends its digits; when the screen closes the update
 * fetches a newer packet from the IVR update server; a number without a menu keeps the plain
 * call buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIvrMenuTest {
    private PhoneTelecom mTelecom;
    private IvrUpdateServer mServer;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
        mServer.stop();
    }

    private static void writePacket(File zip, String firstItem) throws Exception {
        String json = "{\"status\":0,\"number\":\"10086\",\"version\":\"1\",\"vivr\":[{\"delay\":4,\"items\":["
                + "{\"id\":\"a\",\"menu_key\":\"1\",\"text\":\"" + firstItem + "\",\"action\":1},"
                + "{\"id\":\"b\",\"menu_key\":\"2\",\"text\":\"Services\",\"action\":2,\"delay\":3,\"items\":["
                + "{\"id\":\"c\",\"menu_key\":\"3\",\"text\":\"Data\",\"action\":1}]}]}]}";
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(new byte[10]);
        raw.write(Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        raw.write(new byte[6]);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(raw.toByteArray());
        }
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("10086.dat"));
            out.write(gz.toByteArray());
            out.closeEntry();
        }
    }

    /** Lets the app's threads and the screen run until done holds (some seconds at most). */
    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            PhoneTelecom.idle();
            mTelecom.settle();
        }
        assertTrue(mTelecom.screen(), done.getAsBoolean());
    }

    /** Dials the number; the far end answers and the screen settles on what it shows then. */
    private PhoneTelecom.FakeCall call(String number) throws Exception {
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_DIALING, number, null);
        if (mTelecom.find("Agree") != null) {
            mTelecom.tap("Agree");
        }
        mTelecom.setState(call, Call.STATE_ACTIVE);
        // a second after the call is answered the pager scrolls to the menu page; the display
        // draws the screen when the scroll is over
        PhoneTelecom.idle();
        mTelecom.settle();
        PhoneTelecom.idle();
        View window = mTelecom.root();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888)));
        return call;
    }

    @Test
    public void outgoingCallShowsMenuSendsItsDigitsAndUpdatesWhenTheScreenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A China operator with visual call menus; the phone is on Wi-Fi.
        ShadowSystemProperties.override("CscFeature_VoiceCall_SupportVisualCallCenter", "true");
        InCallUIFeature.makeFeature(app, "CHN", false);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // The phone's packet has a menu for 10086; the IVR update server has a newer one.
        File root = app.getFilesDir();
        File cache = new File(root, "velroto/ivr");
        writePacket(new File(root, "resource/ivr_1.zip"), "Balance");
        writePacket(new File(root, "server/ivr_2.zip"), "Account");
        mServer = new IvrUpdateServer(new File(root, "server"));
        mServer.start();
        SharedPreferences prefs = app.getSharedPreferences("velroto_ivr", Context.MODE_PRIVATE);
        prefs.edit().putString("update_server", mServer.getBaseUrl()).commit();
        // the engine set up as the app's start does, in the app's own folders
        IvrEngine.getInstance().init(new IvrConfig.Builder(app).setApiKey("YOUR_API_ID")
                .setSecret("YOUR_API_KEY").setCacheDir(cache)
                .setResourceDir(new File(root, "resource")).setNetworkPolicy(NetworkPolicy.WIFI)
                .setUpdateIntervalHours(168).build(), false);
        mTelecom = new PhoneTelecom();
        waitFor(() -> new File(cache, "1/10086.dat").exists());

        // The menu of 10086 shows on the call screen; a tap on an item sends its key.
        PhoneTelecom.FakeCall first = call("10086");
        OnScreen.assertInWindow(mTelecom.find("Balance"));
        View row = mTelecom.find("Balance");
        ListView menu = (ListView) row.getParent();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        waitFor(() -> first.dtmf.length() > 0);
        assertEquals("1", first.dtmf.toString());

        // The screen closes at the end of the call and the menus are updated from the server.
        mTelecom.setState(first, Call.STATE_DISCONNECTED);
        waitFor(() -> mTelecom.activity == null && prefs.getInt("version", 0) == 2
                && !new File(cache, "ivr.zip").exists());
        PhoneTelecom.FakeCall second = call("10086");
        assertNotNull(mTelecom.screen(), mTelecom.find("Account"));
        mTelecom.setState(second, Call.STATE_DISCONNECTED);

        // A number without a menu keeps the plain call buttons.
        call("10010");
        assertNull(mTelecom.find("inCallButtonsPager"));
        OnScreen.assertInWindow(mTelecom.find("Mute"));
    }
}
