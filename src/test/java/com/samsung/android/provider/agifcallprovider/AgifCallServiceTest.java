/*
 * Walks AgifCallService through its chain of actions by hand: each step starts the service with an
 * action, waits for its result, and one step feeds the service intent it started back into it.
 * Asking for a sticker order with no preset package installed yields a request to install the
 * preload stickers; running that request fills the AGIF and package tables from the preset assets,
 * with ShadowAssetList in place of the asset list, and starts one more service whose intent then
 * produces the sticker order. The later steps show a recommended row reaching
 * RecommendStickerManager after a change notice, and the list check setting that row's new column
 * to FALSE.
 */
package com.samsung.android.provider.agifcallprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.incallui.ShadowAssetList;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetList.class)
public class AgifCallServiceTest {

    /**
     * Returns the first row's value of one column, or null when the table is empty, so waits can
     * poll a table that may still be filling.
     */
    private static String first(ContentResolver resolver, Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The service works on its own thread; results reach the main thread through its looper
     * (a minute at most, for a busy machine).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is read once more so a timeout fails the test rather than passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Every call reuses the same controller and start id 1; only the fed-back intent below uses
     * start id 2.
     */
    private static void start(ServiceController<AgifCallService> service, String action) {
        service.withIntent(new Intent(action)).startCommand(0, 1);
    }

    @Test
    public void createsStickerOrderFromPresetsAndClearsNewBadges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        ServiceController<AgifCallService> service = Robolectric.buildService(AgifCallService.class).create();

        // No preset package yet: the order asks for the presets to be installed first.
        start(service, "com.samsung.android.provider.agifcallprovider.action.ACTION_CREATE_STICKER_ORDER");
        // peek leaves the intent queued, so the next line can take it with getNextStartedService.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("com.samsung.android.incallui.agif.action.REQUEST_INSTALL_PRELOAD_AGIF",
                shadowOf(app).getNextStartedService().getAction());

        // The presets of assets/calling_preset_nobigdeal are installed, then ordered.
        start(service, "com.samsung.android.incallui.agif.action.REQUEST_INSTALL_PRELOAD_AGIF");
        // The test takes this second started service as the sign that the install finished and the
        // tables below are written.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The stored _data is a path inside the preset asset folder, not an absolute file path.
        assertEquals("calling_preset_nobigdeal/agif/calling_artisttwo_nobigdeal_12.gif",
                first(resolver, AgifConstant.Uris.CONTENT_URI_AGIF, "_data"));
        try (Cursor c = resolver.query(AgifConstant.Uris.CONTENT_URI_PACKAGES,
                new String[] {"tray_icon_on", "tray_icon_off"}, null, null, null)) {
            // The package row must exist and both tray icon columns must hold blobs.
            assertTrue(c.moveToFirst());
            assertNotNull(c.getBlob(0));
            assertNotNull(c.getBlob(1));
        }
        // The intent the install step started is passed back unchanged with start id 2, and it is
        // what creates the order row.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> "artisttwo_nobigdeal".equals(
                first(resolver, AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, "content_name")));

        ContentValues recommended = new ContentValues();
        recommended.put("package_name", "com.example.sticker");
        recommended.put("date", 1L);
        resolver.insert(AgifConstant.Uris.CONTENT_URI_RECOMMENDED, recommended);
        // setup() is called before the change notice is sent; the test then waits until the
        // manager's list holds the one inserted row.
        RecommendStickerManager.getInstance().setup();
        resolver.notifyChange(Uri.withAppendedPath(AgifConstant.Uris.CONTENT_URI_RECOMMENDED,
                "notify_request_sticker_recommend"), null);
        waitFor(() -> RecommendStickerManager.getInstance().getRecommendStickerList().size() == 1);

        start(service, "com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST");
        // The list check ends with the recommended row's new column set to the string FALSE.
        waitFor(() -> "FALSE".equals(first(resolver, AgifConstant.Uris.CONTENT_URI_RECOMMENDED, "new")));
    }
}
