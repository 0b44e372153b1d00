package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telecom.Call;
import android.view.View;

import com.velroto.download.DownloadManager;
import com.velroto.server.IvrUpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Smart IVR menu of an outgoing call, on the call screen: the menu of the number's packet shows
 * on the button pager and a tap on an item sends its digits; when the screen closes the update
 * fetches a newer packet from the IVR update server; a local number dialled without an area code
 * finds its menu too; a number without a menu keeps the plain call buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIvrMenuTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        if (mTelecom != null) {
            mTelecom.shutDown();
        }
    }

    /** Lets the app's threads and the screen run until done holds (a minute at most). */
    private void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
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
        // A China operator with visual call menus; the phone is on Wi-Fi. The firmware's packet
        // has a menu for 10086; the IVR update server has a newer one.
        PhoneTelecom.operator("CHN");
        PhoneTelecom.prop("CscFeature_VoiceCall_SupportVisualCallCenter", "true");
        PhoneTelecom.wifi();
        PhoneTelecom.ivr("device", "10086", Arrays.asList("Balance", "Services"));
        PhoneTelecom.ivr("device", "87654321", Arrays.asList("Hotline"));
        PhoneTelecom.ivr("server", "10086", Arrays.asList("Account", "Services"));
        mTelecom = new PhoneTelecom();
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "velroto/ivr");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "velroto_ivr", Context.MODE_PRIVATE);

        // The menu of 10086 shows on the call screen; a tap on an item sends its key.
        PhoneTelecom.FakeCall first = call("10086");
        OnScreen.assertInWindow(mTelecom.find("Balance"));
        mTelecom.tapItem("Balance");
        waitFor(() -> first.dtmf.length() > 0);
        assertEquals("1", first.dtmf.toString());

        // The screen closes at the end of the call and the menus are updated from the server.
        mTelecom.setState(first, Call.STATE_DISCONNECTED);
        waitFor(() -> mTelecom.activity == null && prefs.getInt("version", 0) == 2
                && !new File(cache, "ivr.zip").exists());
        PhoneTelecom.FakeCall second = call("10086");
        assertNotNull(mTelecom.screen(), mTelecom.find("Account"));
        mTelecom.setState(second, Call.STATE_DISCONNECTED);

        // A local number dialled without an area code finds its menu too.
        PhoneTelecom.FakeCall local = call("87654321");
        OnScreen.assertInWindow(mTelecom.find("Hotline"));
        mTelecom.setState(local, Call.STATE_DISCONNECTED);

        // A number without a menu keeps the plain call buttons.
        call("10010");
        assertNull(mTelecom.find("inCallButtonsPager"));
        OnScreen.assertInWindow(mTelecom.find("Mute"));
    }

    @Test
    public void failedPacketDownloadsReturnFalseAndLeaveTheServerReachable() throws Exception {
        File packets = java.nio.file.Files.createTempDirectory("ivr-server").toFile();
        IvrUpdateServer server = new IvrUpdateServer(packets);
        server.start();
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "velroto/ivr");
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest().setUrl(
                server.getBaseUrl() + "/vivr/packets/ivr_2.zip?apikey=k").setTargetDir(target)
                .setFileName("ivr.zip");
        try {
            // The packet is not there yet: as many refused tries as the client keeps connections
            // to one server, then the packet is published and its download succeeds.
            for (int i = 0; i < 20; i++) {
                assertFalse(manager.download(request));
            }
            java.nio.file.Files.write(new File(packets, "ivr_2.zip").toPath(), new byte[] {1, 2});
            assertTrue(manager.download(request));
            assertEquals(2, new File(target, "ivr.zip").length());

            // A packet URL that is not a valid address or names no server fails the same way.
            assertFalse(manager.download(request.setUrl(
                    server.getBaseUrl() + "/vivr/packets/ivr 2.zip?apikey=k")));
            assertFalse(manager.download(request.setUrl("ivr_2.zip?apikey=k")));
        } finally {
            server.stop();
        }
    }
}
