package com.android.incallui.coreapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.telecom.Call;
import android.widget.ImageView;

import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.ShadowMovie;
import com.android.incallui.agif.AgifConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Stickers sent and received during a call through the cloud SDK's share and shop servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class StickerShareTest {
    /** A 1x1 GIF of one 100 ms frame. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1,
            0, 0, 0, 33, -7, 4, 1, 10, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private CloudDevice mDevice;
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        if (mTelecom != null) {
            mTelecom.shutDown();
        }
        mDevice.stop();
    }

    private ContactInfoCache.ContactCacheEntry entry() {
        com.android.incallui.Call call = CallList.getInstance().getFirstCall();
        return call == null ? null : ContactInfoCache.getInstance(mDevice.app).getInfo(call.getId());
    }

    @Test
    public void stickerSentDuringCallReachesOtherPhoneAndItsStickerIsDownloadedAndShown()
            throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        mTelecom = new PhoneTelecom();
        mTelecom.setState(mTelecom.addCall(Call.STATE_DIALING, "+821098765432", null),
                Call.STATE_ACTIVE);
        mTelecom.showCallScreen();
        mDevice.waitUntil(() -> entry() != null && entry().isEnableAgif);

        // A sticker of the tray is sent, as the AGIF panel does when one is tapped.
        ContentValues agif = new ContentValues();
        agif.put("package_name", "com.android.incallui");
        agif.put("agif_name", "fun_ann_hello_01.gif");
        agif.put("image_id", "1");
        agif.put("_data", "calling_preset_nobigdeal/agif/calling_artisttwo_nobigdeal_01.gif");
        agif.put("category", "fun");
        agif.put("artist", "ann");
        agif.put("title", "hello");
        agif.put("number", "01");
        agif.put("date", 1L);
        Uri sticker = mDevice.app.getContentResolver().insert(AgifConstant.Uris.CONTENT_URI_AGIF, agif);
        CoreAppsManager.getInstance().sendUriMessage(sticker);
        mDevice.waitUntil(() -> !mDevice.push().peek(ann.pushToken).isEmpty());
        List<Map<String, String>> pushes = mDevice.push().take(ann.pushToken);
        assertTrue(pushes.get(0).get("msg"), pushes.get(0).get("msg").contains("fun_ann_hello_01.gif"));

        // Ann sends one that this phone does not hold: it comes from the shop.
        mDevice.server.getApiServer().publish("sticker", "fun_lg_gif_02.gif", GIF);
        long now = System.currentTimeMillis();
        ann.share("[iu]fun_ann_bye_02.gif|[t]" + now + "|[st]" + now);
        assertEquals(1, mDevice.deliverPushes());
        com.android.incallui.Call call = CallList.getInstance().getFirstCall();
        mDevice.waitUntil(() -> call.getAgifImageFile() != null);
        assertArrayEquals(GIF, Files.readAllBytes(call.getAgifImageFile().toPath()));
        // The call screen shows it.
        mTelecom.settle();
        ImageView shown = (ImageView) mTelecom.find("agifPhoto");
        assertTrue(mTelecom.screen(), shown != null && shown.getDrawable() != null);
        // in the caller info's part of the card, which the card sizes for the sticker
        OnScreen.assertWithin(shown, mTelecom.activity.get().findViewById(R.id.primary_call_banner));

        // Then one that this phone holds: the card stops the playing one and shows it.
        ann.share("[iu]fun_ann_hello_01.gif|[t]" + now + "|[st]" + now);
        assertEquals(1, mDevice.deliverPushes());
        mDevice.waitUntil(() -> call.getAgifImageFile() == null);
        mTelecom.settle();
        shown = (ImageView) mTelecom.find("agifPhoto");
        assertTrue(mTelecom.screen(), shown != null && shown.getDrawable() != null);
    }
}
