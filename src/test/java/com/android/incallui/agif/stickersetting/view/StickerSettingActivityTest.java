/*
 * Tests StickerSettingActivity against the sticker-order provider table. pack inserts a row with
 * an 8 by 8 PNG tray icon, and storedOrder reads the package names with the highest package_order
 * first. The test seeds three packs, gives StickerOrderManager the order the table yields, and
 * binds a fake sticker centre service that records deletions and answers with a completion
 * broadcast. It then drags the first row to the bottom, selects a row and deletes it. Finally it
 * runs AgifCallService with the completion intent and waits until the table drops the deleted
 * pack.
 */
package com.android.incallui.agif.stickersetting.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.samsung.android.provider.agifcallprovider.AgifCallService;
import com.samsung.android.stickercenter.IStickerCenterCallback;
import com.samsung.android.stickercenter.IStickerCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerSettingActivityTest {

    /**
     * The date is fixed at 1 and both tray icons get the same PNG bytes. The name doubles as the
     * content name, and install_type is given as PRELOAD or DOWNLOAD.
     */
    private static void pack(Application app, String packageName, String installType, int order) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("content_name", packageName);
        values.put("package_order", order);
        values.put("date", 1L);
        values.put("install_type", installType);
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        values.put("tray_icon_on", icon.toByteArray());
        values.put("tray_icon_off", icon.toByteArray());
        app.getContentResolver().insert(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, values);
    }

    /**
     * Sorting by package_order DESC yields the seeded packs as preset (3), bear (2), cat (1).
     */
    private static List<String> storedOrder(Application app) {
        List<String> stored = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                new String[] {"package_name"}, null, null, "package_order DESC")) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        return stored;
    }

    @Test
    public void reorderStoresNewOrderAndDeleteRemovesThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pack(app, "preset", "PRELOAD", 3);
        pack(app, "com.example.bear", "DOWNLOAD", 2);
        pack(app, "com.example.cat", "DOWNLOAD", 1);
        // The order as the manager loads it from the table.
        CopyOnWriteArrayList<AgifOrderInfo> order = new CopyOnWriteArrayList<>();
        try (Cursor c = app.getContentResolver().query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                null, null, null, "package_order DESC")) {
            while (c.moveToNext()) {
                // The query asks for every column so that fromOrderCursor can read each field it
                // needs.
                order.add(AgifOrderInfo.fromOrderCursor(c));
            }
        }
        // Set before the activity is built, so the screen lists these three packs.
        StickerOrderManager.getInstance().setAgifStickerOrderInfo(order);

        // The sticker centre app, which deletes downloaded sticker packages.
        List<String> deleted = new ArrayList<>();
        // Binding to this component hands back the in-process stub below, so no real sticker
        // centre is needed.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.samsung.android.stickercenter", "com.samsung.android.stickercenter.StickerCenterService"),
                new IStickerCenterService.Stub() {
                    @Override
                    public void installContent(String cost, String type, String title, String packageName,
                            android.net.Uri appUri, IStickerCenterCallback callback) {
                    }

                    @Override
                    public void deleteContent(String type, String packageName, IStickerCenterCallback callback) {
                        // Records the type and package, then answers with a completion broadcast
                        // carrying process number 2 and the package name.
                        deleted.add(type + ":" + packageName);
                        app.sendBroadcast(new Intent("samsung.stickercenter.intent.PROCESS_COMPLETE")
                                .putExtra("extra_process_no", 2).putExtra("extra_package_name", packageName));
                    }
                });

        StickerSettingActivity activity = Robolectric.buildActivity(StickerSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.orderList);
        // One row for each seeded pack.
        assertEquals(3, list.getAdapter().getCount());

        // A finger drags the first pack by its grab handle to the bottom.
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging row 0 onto row 2 puts preset last and moves the other two up, and the new order
        // is written straight to the table.
        PhoneTelecom.drag(activity.getWindow().getDecorView(), list.getChildAt(0),
                list.getChildAt(2));
        assertEquals(List.of("com.example.bear", "com.example.cat", "preset"), storedOrder(app));

        shadowOf(Looper.getMainLooper()).idle();
        // After the reorder, child 1 is the cat pack.
        list.getChildAt(1).performClick();
        // The counter shows one selected pack.
        assertEquals("1", ((TextView) activity.getWindow().getDecorView().findViewById(R.id.select_count_text))
                .getText().toString());
        shadowOf(activity).clickMenuItem(R.id.delete_menu);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the selected pack is deleted, with type TypeA.
        assertEquals(List.of("TypeA:com.example.cat"), deleted);

        // The sticker centre's completion reaches the app's service, which drops the pack's order.
        Intent complete = shadowOf(app).getNextStartedService();
        // Skips other started services until the one started with the completion action.
        while (!"samsung.stickercenter.intent.PROCESS_COMPLETE".equals(complete.getAction())) {
            complete = shadowOf(app).getNextStartedService();
        }
        // Runs the service directly with that intent, using flags 0 and start id 1.
        Robolectric.buildService(AgifCallService.class, complete).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60_000;  // a minute, for a busy machine
        // Polls every 10 ms until a row is gone, since the removal finishes away from the test
        // thread.
        while (storedOrder(app).size() == 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // The cat pack is gone, and the remaining two keep their order.
        assertEquals(List.of("com.example.bear", "preset"), storedOrder(app));
    }
}
