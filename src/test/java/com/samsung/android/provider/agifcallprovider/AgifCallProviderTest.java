/*
 * Exercises the AGIF call provider through the content resolver, as a client would. The first test
 * writes one row into each of six tables and confirms each holds exactly that row. It then updates
 * the sticker log, reads back a file the recommended row points at, and deletes rows, showing that
 * a package delete also empties the AGIF table and a recommended delete removes that row's file
 * from the files directory. The second test installs the core apps package, calls the provider's
 * call methods, checks their Bundle answers, and checks that checkNewContents starts a service
 * with the list-check action.
 */
package com.samsung.android.provider.agifcallprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.android.incallui.agif.AgifConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AgifCallProviderTest {

    /**
     * Counts every row at uri with no projection or selection and closes the cursor before
     * returning.
     */
    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eachPathInsertsQueriesUpdatesDeletesAndOpensFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        ContentValues agif = new ContentValues();
        agif.put("package_name", "com.android.incallui");
        // agif_name is category, artist, title and number joined with underscores plus .gif, and
        // the fields below are kept consistent with it.
        agif.put("agif_name", "fun_ann_hello_01.gif");
        agif.put("image_id", "1");
        agif.put("_data", "hello.gif");
        agif.put("category", "fun");
        agif.put("artist", "ann");
        agif.put("title", "hello");
        agif.put("number", "01");
        agif.put("date", 100010L);
        // assertNotNull only checks that the provider accepted the row and returned a Uri for it.
        Uri agifUri = resolver.insert(AgifConstant.Uris.CONTENT_URI_AGIF, agif);
        assertNotNull(agifUri);

        ContentValues recommended = new ContentValues();
        recommended.put("package_name", "com.example.sticker");
        recommended.put("_data", "rec.gif");
        recommended.put("date", 1L);
        // This Uri is kept because openFileDescriptor later opens the file named by this row's
        // _data value, rec.gif.
        Uri recommendedUri = resolver.insert(AgifConstant.Uris.CONTENT_URI_RECOMMENDED, recommended);
        ContentValues pack = new ContentValues();
        pack.put("package_name", "com.android.incallui");
        pack.put("artist", "ann");
        pack.put("title", "hello");
        pack.put("date", 1L);
        assertNotNull(resolver.insert(AgifConstant.Uris.CONTENT_URI_PACKAGES, pack));
        ContentValues order = new ContentValues();
        order.put("package_name", "com.android.incallui");
        // content_name matches the pack's title, tying the order row to the pack inserted above.
        order.put("content_name", "hello");
        order.put("package_order", 1);
        order.put("date", 1L);
        assertNotNull(resolver.insert(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, order));
        ContentValues recent = new ContentValues();
        recent.put("package_name", "com.android.incallui");
        recent.put("agif_name", "fun_ann_hello_01.gif");
        recent.put("date", 1L);
        assertNotNull(resolver.insert(AgifConstant.Uris.CONTENT_URI_STICKER_RECENT, recent));
        ContentValues log = new ContentValues();
        log.put("number", "+14155550123");
        log.put("sent_count", 1);
        assertNotNull(resolver.insert(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, log));

        for (Uri uri : new Uri[] {AgifConstant.Uris.CONTENT_URI_AGIF, AgifConstant.Uris.CONTENT_URI_RECOMMENDED,
                AgifConstant.Uris.CONTENT_URI_PACKAGES, AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                AgifConstant.Uris.CONTENT_URI_STICKER_RECENT, AgifConstant.Uris.CONTENT_URI_STICKER_LOG}) {
            // One row was inserted per table, so each count must be exactly 1; the Uri string is
            // the failure message, so a mismatch names its table.
            assertEquals(uri.toString(), 1, count(resolver, uri));
        }

        ContentValues sent = new ContentValues();
        sent.put("sent_count", 2);
        // The update matches by number with a bound argument and must touch exactly one row; the
        // query below confirms sent_count went from 1 to 2.
        assertEquals(1, resolver.update(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, sent, "number=?",
                new String[] {"+14155550123"}));
        try (Cursor c = resolver.query(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, new String[] {"sent_count"},
                null, null, null)) {
            // Only one log row exists, so the first row is the updated one.
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }

        // The recommended row was inserted before this file existed, so the insert did not need
        // it; opening the descriptor then reads this file, which ties _data to the files
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "rec.gif"))) {
            out.write("GIF89a".getBytes());
        }
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(recommendedUri, "r");
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] head = new byte[6];
            // The whole six-byte header must come back in a single read and match what was
            // written.
            assertEquals(6, in.read(head));
            assertEquals("GIF89a", new String(head));
        }

        // Deleting the package by name removes one row, and the AGIF count below drops to 0, so
        // this delete also reaches the AGIF row of the same package.
        assertEquals(1, resolver.delete(AgifCallProvider.agifPackageUri, "package_name=?",
                new String[] {"com.android.incallui"}));
        assertEquals(0, count(resolver, AgifConstant.Uris.CONTENT_URI_AGIF));
        // A null selection deletes every recommended row, of which there is one.
        assertEquals(1, resolver.delete(AgifConstant.Uris.CONTENT_URI_RECOMMENDED, null, null));
        assertFalse("the recommended sticker's file goes with its row", new File(app.getFilesDir(), "rec.gif").exists());
    }

    @Test
    public void callAnswersSupportAndStartsTheListCheck() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo coreApps = new PackageInfo();
        coreApps.packageName = "com.samsung.android.coreapps";
        // Installing a package under the core apps name comes before the support checks, which are
        // expected to answer true.
        shadowOf(app.getPackageManager()).installPackage(coreApps);
        ContentResolver resolver = app.getContentResolver();

        // The method name is passed as a string; getSupportService reads no extras, so an empty
        // Bundle is enough.
        Bundle service = resolver.call(AgifConstant.Uris.CONTENT_URI_AGIF, "getSupportService", null, new Bundle());
        assertTrue(service.getBoolean("extra_support_service"));

        Bundle extra = new Bundle();
        // The enhanced check is asked about a single feature, FEATURE_RECOMMEND, under the
        // extra_enhanced_feature key.
        extra.putString("extra_enhanced_feature", AgifConstant.Extra.FEATURE_RECOMMEND);
        Bundle enhanced = resolver.call(AgifConstant.Uris.CONTENT_URI_AGIF, "getSupportEnhancedService", null, extra);
        assertTrue(enhanced.getBoolean("extra_support_enhanced_service"));

        resolver.call(AgifConstant.Uris.CONTENT_URI_AGIF, "checkNewContents", null, new Bundle());
        // checkNewContents returns nothing the test reads; its effect is the started service taken
        // from the shadow's queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST", started.getAction());
    }
}
