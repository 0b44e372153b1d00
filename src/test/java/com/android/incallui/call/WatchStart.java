package com.android.incallui.call;

import android.telecom.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The watch version's start: runs a script of calls and taps given as -Dscript (or the example),
 * printing each screen and saving a PNG of it. The application (call/InCallApp) and the screen
 * size come from robolectric.properties of this package.
 * Steps: incoming NUMBER [NAME] [rtt] [relayed] [hfp] (a call of the paired phone over hands-free,
 * its audio on the phone) | outgoing NUMBER [NAME] [rtt] [ask-sim] (on two SIMs, none chosen: the
 * app asks which) | external NUMBER [NAME] |
 * answer | decline | active [N] | remote-end [N] [error] | remote-rtt TEXT | type TEXT | tap ID-OR-TEXT | tap-notification [N] |
 * drag ID-OR-TEXT | phone-caller-info NAME (the paired phone's caller info, on the data layer) |
 * end (N = call number, 1 = first call; default the last one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {
    static final String EXAMPLE = "incoming +14155550123 \"Ann Lee\"; answer; tap Mute; end";

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", EXAMPLE);
        File[] lastRun = new File(System.getProperty("watch.png.dir", "target/watch-start")).listFiles();
        for (File png : lastRun != null ? lastRun : new File[0]) {
            png.delete();  // this run's PNGs replace the last run's
        }
        WatchTelecom telecom = new WatchTelecom();
        List<WatchTelecom.FakeCall> calls = new ArrayList<>();
        for (String step : script.split(";")) {
            List<String> args = words(step);
            if (args.isEmpty()) {
                continue;
            }
            String command = args.remove(0);
            WatchTelecom.FakeCall last = calls.isEmpty() ? null : calls.get(calls.size() - 1);
            WatchTelecom.FakeCall target = !args.isEmpty() && args.get(0).matches("\\d")
                    && command.matches("active|remote-end")
                    ? calls.get(Integer.parseInt(args.get(0)) - 1) : last;
            String name = args.size() > 1 && !args.get(1).matches("rtt|relayed|hfp|ask-sim")
                    ? args.get(1) : null;
            System.out.println("> " + step.trim());
            switch (command) {
                case "incoming":
                    WatchTelecom.FakeCall ringing = new WatchTelecom.FakeCall(telecom.nextId(),
                            args.get(0), name, Call.STATE_RINGING);
                    if (args.contains("hfp")) {
                        // A call of the paired phone shown over hands-free, its audio on the phone.
                        ringing.extras.putInt(
                                "com.samsung.android.clientconnection.CONNECTION_MODE", 1);
                        ringing.extras.putInt("com.samsung.android.clientconnection"
                                + ".BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY", 0);
                    }
                    if (args.contains("relayed")) {
                        // A call of the paired phone, relayed to the watch.
                        ringing.extras.putInt(
                                "com.samsung.android.clientconnection.CONNECTION_MODE", 2);
                    }
                    calls.add(telecom.addCall(ringing, 0, args.contains("rtt")));
                    break;
                case "outgoing":
                    if (args.contains("ask-sim")) {
                        telecom.twoSims();
                    }
                    calls.add(telecom.addCall(args.contains("ask-sim")
                            ? Call.STATE_SELECT_PHONE_ACCOUNT : Call.STATE_DIALING, args.get(0),
                            name, 0, args.contains("rtt")));
                    break;
                case "external":
                    calls.add(telecom.addCall(Call.STATE_ACTIVE, args.get(0), name,
                            Call.Details.PROPERTY_IS_EXTERNAL_CALL));
                    break;
                case "active":
                    telecom.setState(target, Call.STATE_ACTIVE);
                    break;
                case "remote-end":
                    target.disconnectCode = args.contains("error")
                            ? android.telecom.DisconnectCause.ERROR
                            : android.telecom.DisconnectCause.REMOTE;
                    target.disconnectDescription = args.contains("error")
                            ? "Call not sent. Network busy." : null;
                    telecom.setState(target, Call.STATE_DISCONNECTED);
                    break;
                case "remote-rtt":
                    telecom.remoteTypes(last, String.join(" ", args));
                    break;
                case "phone-caller-info":
                    telecom.phoneSendsCallerInfo(String.join(" ", args));
                    break;
                case "tap-notification":
                    telecom.tapNotification(args.isEmpty() ? 0 : Integer.parseInt(args.get(0)) - 1);
                    break;
                case "type":
                    telecom.type(String.join(" ", args));
                    break;
                case "answer":
                    telecom.drag("accept_button");
                    break;
                case "decline":
                    telecom.drag("reject_button");
                    break;
                case "drag":
                    telecom.drag(String.join(" ", args));
                    break;
                case "tap":
                    telecom.tap(String.join(" ", args));
                    break;
                case "end":
                    telecom.tap("rtt_disconnect_button".equals(args.isEmpty() ? "" : args.get(0))
                            ? "rtt_disconnect_button" : "End call");
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.print(telecom.screen());
            File png = telecom.savePng(step.trim());
            if (png != null) {
                System.out.println("png: " + png);
            }
            for (WatchTelecom.FakeCall call : calls) {
                if (call.localReader != null) {
                    call.rttFromApp.append(telecom.localText(call));
                }
                if (call.rejectMessage != null || call.dtmf.length() > 0
                        || call.rttFromApp.length() > 0) {
                    System.out.println("telecom: " + call.number + " message=" + call.rejectMessage
                            + " dtmf=" + call.dtmf + " rtt=" + call.rttFromApp);
                }
            }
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
