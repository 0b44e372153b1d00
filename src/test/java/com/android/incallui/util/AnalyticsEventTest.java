package com.android.incallui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.incallui.InCallApp;
import com.samsung.analytics.config.AnalyticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Events from SALogging are built and handed to the analytics engine, which keeps them locally. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {

    @Test
    public void eventAndScreenViewQueuedLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the engine is a process-wide singleton: drop the one an earlier test's app configured
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SALogging.class, "sCurrentScreenId", null);
        ((InCallApp) app).setSAConfiguration();

        SALogging.sendSAEventLog("101", "1001", 1);

        List<String> lines = Files.readAllLines(
                new File(app.getFilesDir(), "sa_YOUR_TRACKING_ID.log").toPath(), StandardCharsets.UTF_8);
        JSONObject event = new JSONObject(lines.get(0));
        assertEquals("ev", event.getString("t"));
        assertEquals("101", event.getString("pn"));
        assertEquals("1001", event.getString("en"));
        assertEquals("1", event.getString("ev"));
        // the first event on a screen is followed by its screen view
        JSONObject view = new JSONObject(lines.get(1));
        assertEquals("pv", view.getString("t"));
        assertEquals("101", view.getString("pn"));
    }
}
