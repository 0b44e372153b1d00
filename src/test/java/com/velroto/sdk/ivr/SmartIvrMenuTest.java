package com.velroto.sdk.ivr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.velroto.sdk.ivr.callback.DefaultResultCallback;
import com.velroto.sdk.ivr.model.ItemNode;
import com.velroto.sdk.ivr.model.LayerMenu;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.sdk.ivr.service.IvrCacheService;
import com.velroto.server.IvrUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Offline IVR menu of an outgoing call: packet install, menu walk to a dial string, update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartIvrMenuTest {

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

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void outgoingCallShowsMenuDialsChoiceAndDownloadsNewerPacket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File root = app.getFilesDir();
        File cache = new File(root, "velroto/ivr");
        writePacket(new File(root, "resource/ivr_1.zip"), "Balance");
        File serverDir = new File(root, "server");
        writePacket(new File(serverDir, "ivr_2.zip"), "Account");
        IvrUpdateServer server = new IvrUpdateServer(serverDir);
        server.start();
        try {
            app.getSharedPreferences("velroto_ivr", Context.MODE_PRIVATE).edit()
                    .putString("update_server", server.getBaseUrl()).commit();
            IvrEngine.getInstance().init(new IvrConfig.Builder(app).setApiKey("YOUR_API_ID")
                    .setSecret("YOUR_API_KEY").setCacheDir(cache)
                    .setResourceDir(new File(root, "resource")).setNetworkPolicy(NetworkPolicy.UNLIMIT)
                    .setUpdateIntervalHours(168).build(), false);
            waitFor(() -> new File(cache, "1/10086.dat").exists());

            MenuProvider api = IvrEngine.getInstance().createSession("10086", null, null);
            assertTrue(api.handleAction(new DefaultResultCallback()));
            LayerMenu top = api.loadMenu(null);
            assertEquals("Balance", top.getItems().get(0).getText());
            ItemNode services = top.getItems().get(1);
            LayerMenu sub = api.loadMenu(services);
            api.loadMenu(sub.getItems().get(0));
            // 4 s root delay with 1 s played -> 2 pauses, "2", 3 s delay -> 2 pauses, "3"
            assertEquals(",,2,,3", api.getPromptById(1000));

            // the update check starts the cache service, which fetches ivr_2.zip
            api.start();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(IvrCacheService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(IvrCacheService.class, started).create().startCommand(0, 1);
            waitFor(() -> app.getSharedPreferences("velroto_ivr", 0).getInt("version", 0) == 2
                    && new File(cache, "1/10086.dat").exists() && !new File(cache, "ivr.zip").exists());
            assertEquals("Account", IvrEngine.getInstance().createSession("10086", null, null)
                    .loadMenu(null).getItems().get(0).getText());
        } finally {
            server.stop();
        }
    }
}
