package com.samsung.analytics.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Events built as the app's SA logging builds them reach the engine and stay on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsEventTest {

    @Test
    public void eventIsBuiltAndQueuedLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsManager.configure(app, new Configuration2().setVersion("8.1")
                .setName("YOUR_TRACKING_ID").enableCollection());

        assertEquals(0, AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder()
                .setScreenView("101").setEventName("1001").setEventValue(1).build()));
        AnalyticsManager.getInstance().report(new LogBuilders.SettingPrefBuilder()
                .addKey("pref_call", "answer_memo").build());

        List<String> lines = Files.readAllLines(
                new File(app.getFilesDir(), "sa_YOUR_TRACKING_ID.log").toPath(), StandardCharsets.UTF_8);
        JSONObject event = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("ev", event.getString("t"));
        assertEquals("101", event.getString("pn"));
        assertEquals("1001", event.getString("en"));
        assertEquals("1", event.getString("ev"));
        assertTrue(app.getSharedPreferences("sa_YOUR_TRACKING_ID", 0)
                .getStringSet("pref_call", null).contains("answer_memo"));
    }
}
