package com.android.incallui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telephony.TelephonyManager;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.server.AppStoreServer;
import com.samsung.android.sdk.server.EnhancedFeaturesServer;
import com.samsung.android.stickercenter.StickerCenterProvider;
import com.sec.ims.ImsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The phone program's start: Telecom binds InCallServiceImpl and a script given as -Dscript (or
 * the example) runs calls and the user's taps; after each step the screen (activity or popup,
 * texts, buttons, notification) is printed and saved as a PNG.
 * Steps: incoming NUMBER [NAME] | outgoing NUMBER [NAME] | answer | decline | end | mute |
 * speaker | hold | unhold | tap ID-OR-TEXT | active [N] | remote-end [N] | foreground [dialpad]
 * | canadd true|false | unbind (N = call number, 1 = first call; default the last one).
 * tap-notification ID-OR-TEXT taps a button of the call notification's view, as the shade does.
 * incoming|outgoing NUMBER [NAME] video|rtt | remote-video upgrade|downgrade|accept|reject |
 * remote-rtt TEXT | type TEXT: video and RTT calls, the far end's requests and text, typing.
 * The device as it boots, in steps before the first call: operator CODE (sales code) | prop KEY
 * VALUE (a firmware feature table's value) | setting system|secure|global KEY VALUE | wifi |
 * install smartcall|recorder|ims (an app of the device) | ivr device NUMBER ITEM... (the
 * firmware's IVR packet); Telecom binds the app after them. Other apps and the network:
 * ivr server NUMBER ITEM... (the IVR update server's next packet) | reputation NUMBER CATEGORY
 * (others reported the number as spam) | rcs NUMBER EXTENSION... (a contact's RCS capabilities)
 * | call-protect SUCCESS|FAILURE [ERROR] (the call-protect app answers a block request).
 * session-message [N] EVENT: Telecom's message of the call's video session. wait SECONDS.
 * Sticker calls on the cloud service: app PACKAGE (another app is on the phone) | join (this phone
 * joins as the device has it; before the first call) | sim MCCMNC (the SIM's operator)
 * | other-phone NUMBER (another phone on the service) | shop NAME (the sticker shop holds a
 * sticker) | remote-sticker NAME (the call's other phone sends a sticker) | register (the
 * contacts app starts the app's registration screen); what the other phones get prints as
 * "+NUMBER <- ...". app com.samsung.android.stickercenter PACKAGE...: the sticker
 * centre installs sticker packs (its provider holds them). drag FROM TO: a finger drags the list
 * row with FROM by its grab handle onto the row with TO. back: the system's Back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port", shadows = {ShadowAssetList.class, ShadowMovie.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    static final String EXAMPLE = "incoming +14155550123 \"Ann Lee\"; answer; mute; hold; end";

    /** The colours of the sticker centre's packs, one a pack in turn. */
    private static final Color[] PACK_COLOURS = {new Color(0xEF6C00), new Color(0x2E7D32),
            new Color(0x6A1B9A)};

    private CloudDevice mDevice;
    private StickerCenterProvider mStickerCenter;
    private int mPacks;
    /** Whether Telecom has bound the app (it runs and hears broadcasts). */
    private boolean mAppRunning;
    /** The other phones on the cloud service, by number (digits only). */
    private final Map<String, CloudDevice.OtherPhone> mOtherPhones = new HashMap<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", EXAMPLE);
        File[] lastRun = new File(System.getProperty("phone.png.dir", "target/phone-start")).listFiles();
        for (File png : lastRun != null ? lastRun : new File[0]) {
            png.delete();  // this run's PNGs replace the last run's
        }
        // The cloud SDK's servers and the sticker store, on a free loopback port.
        EnhancedFeaturesServer cloud = EnhancedFeaturesServer.start(0);
        System.setProperty(ServerInterface.KEY_DP_SERVER, cloud.getBaseUrl());
        System.setProperty(AppStoreServer.KEY_STORE_SERVER, cloud.getHostPort());
        if (script.matches("(?s).*\\brtt\\b.*")) {
            // A phone of a US operator with real-time text calls.
            PhoneTelecom.prop("CscFeature_VoiceCall_SupportRTT", "true");
            PhoneTelecom.operator("TMB");
        }
        PhoneTelecom telecom = null;  // Telecom binds the app once the device has booted
        List<PhoneTelecom.FakeCall> calls = new ArrayList<>();
        for (String step : script.split(";")) {
            List<String> args = words(step);
            if (args.isEmpty()) {
                continue;
            }
            String command = args.remove(0);
            PhoneTelecom.FakeCall last = calls.isEmpty() ? null : calls.get(calls.size() - 1);
            PhoneTelecom.FakeCall target = !command.matches("tap|wait") && !args.isEmpty()
                    && args.get(0).matches("\\d")
                    ? calls.get(Integer.parseInt(args.get(0)) - 1) : last;
            String name = args.size() > 1 && !args.get(1).matches("video|rtt") ? args.get(1) : null;
            System.out.println("> " + step.trim());
            if (command.equals("join") && calls.isEmpty() && telecom != null) {
                // Telecom binds the in-call service with the first call, on the joined phone
                telecom.unbind();
                telecom = null;
            }
            mAppRunning = telecom != null;
            if (deviceStep(command, args) || cloudStep(cloud, command, args)) {
                continue;
            }
            if (telecom == null) {
                telecom = new PhoneTelecom();
            }
            switch (command) {
                case "incoming":
                    calls.add(telecom.addCall(Call.STATE_RINGING, args.get(0), name,
                            args.contains("video"), args.contains("rtt")));
                    break;
                case "outgoing":
                    calls.add(telecom.addCall(Call.STATE_DIALING, args.get(0), name,
                            args.contains("video"), args.contains("rtt")));
                    break;
                case "remote-video":
                    telecom.remoteVideo(last, args.get(0));
                    break;
                case "remote-rtt":
                    ImsManager.notifyRttText(String.join(" ", args));
                    telecom.settle();
                    break;
                case "type":
                    telecom.type(String.join(" ", args));
                    break;
                case "active":
                    telecom.setState(target, Call.STATE_ACTIVE);
                    break;
                case "remote-end":
                    telecom.setState(target, Call.STATE_DISCONNECTED);
                    break;
                case "answer":
                    userAction(telecom, "ANSWER_VOICE", IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE,
                            "Answer", "Accept");
                    break;
                case "decline":
                    userAction(telecom, "DECLINE", IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE,
                            "Decline", "Reject");
                    break;
                case "end":
                    userAction(telecom, "HANG_UP", "End call", "End");
                    break;
                case "mute":
                    userAction(telecom, "CALL_MUTE", "Mute");
                    break;
                case "speaker":
                    userAction(telecom, "CALL_SPEAKER", "Speaker");
                    break;
                case "hold":
                    userAction(telecom, null, "Hold");
                    break;
                case "unhold":
                    userAction(telecom, "CALL_RESUME", "Resume", "Unhold", "Resume call");
                    break;
                case "tap":
                    try {
                        telecom.tapItem(String.join(" ", args));  // a list row, a dialog's choice
                    } catch (IllegalArgumentException notARow) {
                        telecom.tap(String.join(" ", args));
                    }
                    break;
                case "foreground":
                    telecom.binder.bringToForeground(!args.isEmpty());
                    telecom.settle();
                    break;
                case "canadd":
                    telecom.setCanAddCall(Boolean.parseBoolean(args.get(0)));
                    break;
                case "bluetooth":
                    telecom.setSupportedRoutes(CallAudioState.ROUTE_ALL);
                    telecom.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                    break;
                case "tap-notification":
                    telecom.tapNotification(String.join(" ", args));
                    break;
                case "unbind":
                    telecom.unbind();
                    break;
                case "rcs":
                    telecom.rcs(args.get(0), args.subList(1, args.size()));
                    break;
                case "call-protect":
                    telecom.callProtect(args.get(0),
                            args.size() > 1 ? Integer.parseInt(args.get(1)) : 0);
                    break;
                case "session-message":
                    telecom.sessionMessage(target, args.get(args.size() - 1));
                    break;
                case "wait":
                    telecom.waitSeconds(Integer.parseInt(args.get(0)));
                    break;
                case "remote-sticker":
                    remoteSticker(telecom, last, args.get(0));
                    break;
                case "drag":
                    telecom.drag(args.get(0), args.get(1));
                    break;
                case "back":
                    telecom.back();
                    break;
                case "register":
                    device(cloud).register();
                    telecom.settle();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // a call that the app placed through Telecom is the script's next call
            telecom.calls.values().stream().filter(c -> !c.number.isEmpty() && !calls.contains(c))
                    .forEach(calls::add);
            if (ShadowChoreographer.isPaused()) {
                watch(telecom);
            }
            for (Map.Entry<String, CloudDevice.OtherPhone> phone : mOtherPhones.entrySet()) {
                for (Map<String, String> push : mDevice.push().take(phone.getValue().pushToken)) {
                    System.out.println("+" + phone.getKey() + " <- " + push.get("msg"));
                }
            }
            File png = telecom.savePng(step.trim());  // the display draws, then shows the screen
            System.out.print(telecom.screen());
            if (png != null) {
                System.out.println("png: " + png);
            }
        }
        cloud.stop();
    }

    /**
     * Plays a step of this phone's or another phone's part on the cloud service, or of another app
     * on this phone; tells whether it was one.
     */
    private boolean cloudStep(EnhancedFeaturesServer cloud, String command, List<String> args)
            throws Exception {
        switch (command) {
            case "join":
                // Frames come as time passes, as on the device: the sticker tray's icons
                // bounce for as long as they show.
                ShadowChoreographer.setPaused(true);
                device(cloud).join();
                return true;
            case "sim":
                device(cloud);  // the phone's own SIM, then the one given
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                        .setSimOperator(args.get(0));
                return true;
            case "app":
                PackageInfo app = new PackageInfo();
                app.packageName = args.get(0);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
                for (String pack : args.subList(1, args.size())) {
                    installStickerPack(pack);
                }
                return true;
            case "other-phone":
                String msisdn = args.get(0).replaceAll("\\D", "");
                mOtherPhones.put(msisdn, device(cloud).new OtherPhone(
                        "45009" + msisdn.substring(Math.max(0, msisdn.length() - 10)), msisdn));
                return true;
            case "shop":
                cloud.getApiServer().publish("sticker", args.get(0),
                        placeholderGif(new Color(0x1565C0)));
                return true;
            default:
                return false;
        }
    }

    /**
     * The sticker centre installs a pack: its provider holds the pack (placeholder tray icons and
     * eight stickers, PACKAGE_01.gif...), then it tells the running apps that the install is
     * complete (the app reads the packs installed before it ran as it starts).
     */
    private void installStickerPack(String packageName) throws Exception {
        if (mStickerCenter == null) {
            mStickerCenter = Robolectric.setupContentProvider(StickerCenterProvider.class,
                    StickerCenterProvider.AUTHORITY);
        }
        Color colour = PACK_COLOURS[mPacks++ % PACK_COLOURS.length];
        Map<String, byte[]> stickers = new LinkedHashMap<>();
        for (int i = 1; i <= 8; i++) {
            stickers.put(packageName + "_0" + i + ".gif", placeholderGif(colour));
        }
        String[] words = packageName.split("\\.");  // shown as its last word, by the one before
        String contentName = words[Math.max(0, words.length - 2)] + "_" + words[words.length - 1];
        mStickerCenter.install(packageName, contentName, placeholderGif(colour),
                placeholderGif(Color.GRAY), stickers);
        if (!mAppRunning) {
            return;
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("samsung.stickercenter.intent.PROCESS_COMPLETE")
                        .putExtra("extra_process_no", 1).putExtra("extra_type", "TypeA")
                        .putExtra("extra_package_name", packageName));
    }

    /** The user looks at the screen for a second: its frames, and the images that load meanwhile. */
    private static void watch(PhoneTelecom telecom) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        telecom.settle();
    }

    /** This phone on the cloud servers: its SIM, the push client app, its join. */
    private CloudDevice device(EnhancedFeaturesServer cloud) {
        if (mDevice == null) {
            mDevice = new CloudDevice(cloud);
        }
        return mDevice;
    }

    /**
     * The other phone of the call sends a sticker; the push client hands the push to the app, and
     * the user watches until the call's sticker changes (some seconds at most).
     */
    private void remoteSticker(PhoneTelecom telecom, PhoneTelecom.FakeCall fakeCall, String name)
            throws Exception {
        long now = System.currentTimeMillis();
        mOtherPhones.get(fakeCall.number.replaceAll("\\D", ""))
                .share("[iu]" + name + "|[t]" + now + "|[st]" + now);
        com.android.incallui.Call call = CallList.getInstance().getCallByTelecomCallId(fakeCall.id);
        Uri uri = call.getAgifUri();
        File file = call.getAgifImageFile();
        mDevice.deliverPushes();
        try {
            mDevice.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));  // time passes
                return call.getAgifUri() != uri || call.getAgifImageFile() != file;
            });
        } catch (AssertionError e) {
            System.out.println("(no sticker shows)");
        }
        telecom.settle();
    }

    /** A sticker: a plain placeholder GIF, a white ring on the colour (the shop's: blue). */
    private static byte[] placeholderGif(Color colour) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(10));
        g.drawOval(20, 20, 56, 56);
        ByteArrayOutputStream still = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", still);
        byte[] gif = still.toByteArray();
        // a sticker is animated: its frame shows for 100 ms (a graphic control extension before
        // the image, after the header and its colour table)
        int frame = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
        ByteArrayOutputStream animated = new ByteArrayOutputStream();
        animated.write(gif, 0, frame);
        animated.write(new byte[] {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0});
        animated.write(gif, frame, gif.length - frame);
        return animated.toByteArray();
    }

    /**
     * Plays a step of the device, another app or the network that the screen does not show, the
     * device's set-up before Telecom binds the app among them; tells whether it was one.
     */
    private static boolean deviceStep(String command, List<String> args) throws Exception {
        switch (command) {
            case "operator":
                PhoneTelecom.operator(args.get(0));
                return true;
            case "prop":
                PhoneTelecom.prop(args.get(0), args.get(1));
                return true;
            case "setting":
                PhoneTelecom.setting(args.get(0), args.get(1), args.get(2));
                return true;
            case "wifi":
                PhoneTelecom.wifi();
                return true;
            case "install":
                PhoneTelecom.install(args.get(0));
                return true;
            case "ivr":
                PhoneTelecom.ivr(args.get(0), args.get(1), args.subList(2, args.size()));
                return true;
            case "reputation":
                PhoneTelecom.reputation(args.get(0), Integer.parseInt(args.get(1)));
                return true;
            default:
                return false;
        }
    }

    /**
     * Taps the first shown view with one of the labels, else sends the notification's action
     * that names the given intent action.
     */
    private static void userAction(PhoneTelecom telecom, String notificationAction,
            String... labels) throws Exception {
        userAction(telecom, notificationAction, 0, labels);
    }

    /** A ringing call on the full call screen is answered or declined by its slide widget. */
    private static void userAction(PhoneTelecom telecom, String notificationAction, int handle,
            String... labels) throws Exception {
        for (String label : labels) {
            if (telecom.find(label) != null) {
                telecom.tap(label);
                return;
            }
        }
        IncomingCallImageWidget widget = telecom.activity == null ? null
                : telecom.activity.get().findViewById(R.id.incomingCallImageWidget);
        if (handle != 0 && widget != null && widget.isShown()) {
            widget.dispatchTriggerEvent(handle);
            telecom.settle();
            return;
        }
        if (telecom.menuItem(labels[0])) {
            return;
        }
        for (String label : labels) {
            if (telecom.notificationButton(label) != null) {
                telecom.tapNotification(label);  // the call notification, as the shade shows it
                return;
            }
        }
        if (notificationAction == null || !telecom.notificationAction(notificationAction)) {
            throw new IllegalStateException("nothing shown as " + String.join(" or ", labels));
        }
    }

    private static List<String> words(String step) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(step);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
