package com.android.incallui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.velroto.sdk.ivr.IvrConfig;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.model.INode;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.sdk.ivr.service.IvrCacheService;
import com.android.incallui.widget.LowerMenuAdapter;
import com.velroto.server.IvrUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Smart IVR menu of an outgoing call: the packet installs, the menu pager walks to a leaf and
 * gives the DTMF dial string, and the update check downloads a newer packet.
 */
@RunWith(RobolectricTestRunner.class)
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

    private static List<INode> showMenu(int position) {
        // the pager fragment takes the adapter before it runs the menu task
        LowerMenuAdapter adapter = VisualCallCenter.VCC_getAdapter(RuntimeEnvironment.getApplication());
        VisualCallCenter.IvrTask task = new VisualCallCenter.IvrTask();
        task.onPostExecute(task.doInBackground(position));
        return adapter.getList();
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
                    .setResourceDir(new File(root, "resource")).setNetworkPolicy(NetworkPolicy.WIFI)
                    .setUpdateIntervalHours(168).build(), false);
            waitFor(() -> new File(cache, "1/10086.dat").exists());

            // outgoing call to a number with a packet: the pager shows its menu
            VisualCallCenter.VCC_createVelrotoIVRApi("10086");
            assertTrue(VisualCallCenter.VCC_obtainIVR("10086", null));
            List<INode> top = showMenu(-1);
            assertEquals("Balance", top.get(0).getText());
            // "Services" opens its sub-menu, "Data" is a leaf: the dial string follows the path
            assertFalse(VisualCallCenter.VCC_menu_getAction(null, 1));
            showMenu(1);
            assertTrue(VisualCallCenter.VCC_menu_getAction(null, 0));
            VisualCallCenter.VCC_obtainIVRHierarchy("10086", 0);
            assertEquals(",,2,,3", VisualCallCenter.VCC_getCallPath(1000));

            // the update check fetches the newer packet from the update server
            VisualCallCenter.VCC_setUpdateIVRLimit(3);
            VisualCallCenter.VCC_checkUpdate();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(IvrCacheService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(IvrCacheService.class, started).create().startCommand(0, 1);
            waitFor(() -> app.getSharedPreferences("velroto_ivr", 0).getInt("version", 0) == 2
                    && new File(cache, "1/10086.dat").exists() && !new File(cache, "ivr.zip").exists());
            VisualCallCenter.VCC_createVelrotoIVRApi("10086");
            assertEquals("Account", showMenu(-1).get(0).getText());
        } finally {
            server.stop();
        }
    }
}
