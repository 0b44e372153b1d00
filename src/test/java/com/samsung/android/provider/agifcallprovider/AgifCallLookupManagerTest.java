/*
 * Drives a forced sync in AgifCallService against a local fake app store and checks that both
 * published sticker apps land in the provider's recommended table. The test starts an
 * EnhancedFeaturesServer with port 0, points the store client at it through a system property,
 * publishes two apps, then starts the service with the force-update action. The sync is awaited by
 * polling the recommended table, idling the main looper between reads, until both rows appear or a
 * minute passes. Teardown stops the server and clears the property again.
 */
package com.samsung.android.provider.agifcallprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.samsung.android.sdk.server.AppStoreServer;
import com.samsung.android.sdk.server.EnhancedFeaturesServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** AgifCallService's sync of the recommended sticker apps from the app store's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AgifCallLookupManagerTest {
    /**
     * Set inside the test, because the port it reports is needed before the property and the
     * service can be set up.
     */
    private EnhancedFeaturesServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the property keeps later tests in the same JVM from being pointed at this
        // stopped server.
        System.clearProperty(AppStoreServer.KEY_STORE_SERVER);
    }

    /**
     * Reads the package_name column of every recommended row in cursor order; an empty table gives
     * an empty list, and the cursor is closed on each call so polling can call it many times.
     */
    private static List<String> recommended(Application app) {
        List<String> apps = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(AgifCallProvider.recommendedUri,
                new String[] {"package_name"}, null, null, null)) {
            while (c.moveToNext()) {
                apps.add(c.getString(0));
            }
        }
        return apps;
    }

    @Test
    public void forcedSyncStoresTheStoresStickerApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer = EnhancedFeaturesServer.start(0);
        System.setProperty(AppStoreServer.KEY_STORE_SERVER, mServer.getHostPort());
        // Two distinct packages are published, so the expected row count after the sync is 2.
        mServer.getAppStoreServer().publish("com.example.sticker.cats", "Cats", "Ann", "3", "0");
        mServer.getAppStoreServer().publish("com.example.sticker.dogs", "Dogs", "Bo", "1", "0.99");

        // The force-update action is what asks the service to sync; startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(AgifCallService.class).create().withIntent(new Intent(
                "com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST_FORCE_UPDATE"))
                .startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60_000;  // a minute, for a busy machine
        // The loop stops as soon as two rows exist or the deadline passes; idling runs work posted
        // to the main looper, and the 10 ms sleep lets other threads progress.
        while (recommended(app).size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked again after the loop, so a timeout fails here instead of falling through.
        assertEquals(2, recommended(app).size());
        assertTrue(recommended(app).contains("com.example.sticker.dogs"));
    }
}
