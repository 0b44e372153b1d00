package com.android.incallui.agif.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.telecom.Call;
import android.view.ViewGroup;

import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AgifTrayTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void trayShowsStickerPacksAndOpensTheList() throws Exception {
        // The tray icons bounce for as long as they show: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The account agent that sticker calls need is on the phone.
        PackageInfo coreApps = new PackageInfo();
        coreApps.packageName = "com.samsung.android.coreapps";
        shadowOf(app.getPackageManager()).installPackage(coreApps);
        InCallUIFeature.makeFeature(app);

        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("content_name", "artisttwo_nobigdeal");
        values.put("package_order", 1);
        values.put("date", 1L);
        values.put("tray_icon_on", icon.toByteArray());
        values.put("tray_icon_off", icon.toByteArray());
        app.getContentResolver().insert(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, values);
        CopyOnWriteArrayList<AgifOrderInfo> order = new CopyOnWriteArrayList<>();
        try (Cursor c = app.getContentResolver().query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                null, null, null, null)) {
            while (c.moveToNext()) {
                order.add(AgifOrderInfo.fromOrderCursor(c));
            }
        }
        StickerOrderManager.getInstance().setAgifStickerOrderInfo(order);

        telecom = new PhoneTelecom();
        telecom.setState(telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee"), Call.STATE_ACTIVE);
        telecom.showCallScreen();
        PhoneTelecom.idle();
        telecom.settle();
        InCallActivity screen = (InCallActivity) telecom.activity.get();
        AgifFragment tray = (AgifFragment) screen.getAgifFragment();
        assertNotNull(telecom.screen(), tray);
        ViewGroup icons = tray.getView().findViewById(R.id.agif_open_button);
        assertEquals(1, icons.getChildCount());

        icons.getChildAt(0).findViewById(R.id.agif_tray_image).performClick();
        telecom.settle();
        assertTrue(telecom.screen(), tray.isShowAgifList());
    }
}
