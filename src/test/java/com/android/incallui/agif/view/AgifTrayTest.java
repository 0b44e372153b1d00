package com.android.incallui.agif.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.incallui.InCallActivity;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.ShadowAssetList;
import com.android.incallui.ShadowMovie;
import com.android.incallui.agif.stickersetting.view.StickerSettingActivity;
import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.server.AppStoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port", shadows = {ShadowAssetList.class, ShadowMovie.class})
public class AgifTrayTest {
    private CloudDevice device;
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
        device.stop();
        System.clearProperty(AppStoreServer.KEY_STORE_SERVER);
    }

    @Test
    public void presetStickersShowInTheTrayOneIsSentAndTheSettingsTabOpensSettings() throws Exception {
        // The tray icons bounce for as long as they show: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        device = new CloudDevice();
        System.setProperty(AppStoreServer.KEY_STORE_SERVER, device.server.getHostPort());
        // The sticker centre app is on the phone: the tray has its recent and settings tabs.
        PackageInfo stickerCenter = new PackageInfo();
        stickerCenter.packageName = "com.samsung.android.stickercenter";
        shadowOf(device.app.getPackageManager()).installPackage(stickerCenter);
        // A US SIM: the presets of the region are installed.
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setSimOperator("310260");
        device.join();
        CloudDevice.OtherPhone ann = device.new OtherPhone("450059999999999", "821098765432");

        // A call with Ann, who has sticker calls: the app installs its preset stickers.
        telecom = new PhoneTelecom();
        telecom.setState(telecom.addCall(Call.STATE_DIALING, "+821098765432", "Ann Lee"),
                Call.STATE_ACTIVE);
        telecom.showCallScreen();
        InCallActivity screen = (InCallActivity) telecom.activity.get();
        device.waitUntil(() -> {
            telecom.settle();
            AgifFragment shown = (AgifFragment) screen.getAgifFragment();
            return shown != null && shown.getView() != null && ((ViewGroup) shown.getView()
                    .findViewById(R.id.agif_open_button)).getChildCount() > 0;
        });
        AgifFragment tray = (AgifFragment) screen.getAgifFragment();
        // the tray's row lies where the app puts it, over the call buttons, not on End
        android.graphics.Rect row = new android.graphics.Rect();
        android.graphics.Rect buttons = new android.graphics.Rect();
        tray.getView().findViewById(R.id.button_container).getGlobalVisibleRect(row);
        screen.findViewById(R.id.first_row_buttons).getGlobalVisibleRect(buttons);
        assertTrue(row + " " + buttons, row.bottom <= buttons.top);
        ((ViewGroup) tray.getView().findViewById(R.id.agif_open_button)).getChildAt(0)
                .findViewById(R.id.agif_tray_image).performClick();
        // the list opens as its animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        telecom.settle();
        assertTrue(telecom.screen(), tray.isShowAgifList());

        // The preset page holds the stickers of a call; one is tapped and goes to Ann.
        List<View> views = new ArrayList<>();
        PhoneTelecom.collect(tray.getView(), views);
        GridView stickers = null;
        for (View v : views) {
            if (v instanceof GridView && v.getId() == R.id.agif_list && ((GridView) v).getCount() > 0) {
                stickers = (GridView) v;
            }
        }
        assertNotNull(telecom.screen(), stickers);
        assertEquals(6, stickers.getCount());
        // the page's grid lies whole in the window above the tabs, as tall as all its rows: its
        // last sticker shows (the frames after the page's images loaded lay it out, and the
        // images load on Glide's threads)
        GridView page = stickers;
        device.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View shown = page.getChildAt(page.getCount() - 1);
            return shown != null && ((ImageView) shown).getDrawable() != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.graphics.Rect grid = new android.graphics.Rect();
        android.graphics.Rect last = new android.graphics.Rect();
        android.graphics.Rect tabs = new android.graphics.Rect();
        View lastSticker = stickers.getChildAt(stickers.getCount() - 1);
        tray.getView().findViewById(R.id.agif_list_bottom).getGlobalVisibleRect(tabs);
        assertTrue(telecom.screen(), stickers.getGlobalVisibleRect(grid)
                && grid.height() == stickers.getHeight() && grid.bottom <= tabs.top
                && lastSticker != null && lastSticker.getGlobalVisibleRect(last)
                && last.height() == lastSticker.getHeight());
        // the pager sized itself to its page: the stickers show
        View sticker = stickers.getChildAt(0);
        assertNotNull(telecom.screen(), sticker);
        String name = sticker.getContentDescription().toString();
        PhoneTelecom.touch(sticker);
        device.waitUntil(() -> !device.push().peek(ann.pushToken).isEmpty());
        List<Map<String, String>> pushes = device.push().take(ann.pushToken);
        assertTrue(pushes.get(0).get("msg"), pushes.get(0).get("msg").contains(name));

        // The sent sticker closes the list; opened again, its settings tab opens the settings.
        assertFalse(tray.isShowAgifList());
        telecom.tap("agif_tray_image");
        telecom.tap(screen.getString(R.string.agif_pickers_setting_tab_description));
        assertTrue(telecom.screen(), telecom.activity.get() instanceof StickerSettingActivity);
    }
}
