/*
 * Chooses which in-call buttons fill the voice-call layout. It writes button codes into a
 * caller-supplied list and returns their bitwise OR as a placement mask. Each implementation
 * clears the list, then fills six slots in a fixed order, picking one code per slot from feature
 * flags and the displayed call. The list keeps slot order, while the mask records only which codes
 * are present. The Global variant weighs promoted, share, record and switch choices. The Vzw
 * variant uses a video-menu code instead and does not check for conference calls before showing
 * RTT.
 */
package com.android.incallui.button;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;

import java.util.List;

public interface CallButtonChooser {

    class GlobalVoiceCallButtonChooser implements CallButtonChooser {
        public int getButtonPlacement(List<Integer> buttonList) {
            // The caller's list is modified. Clearing it first keeps entries from an earlier call
            // out of the mask, and a null list throws NullPointerException.
            buttonList.clear();
            // In the first slot only the first true condition wins: promoted, then RTT, then
            // record, else 1.
            if (RcsShareUI.getInstance().needToShowPromotedButton()) {
                buttonList.add(Integer.valueOf(4096));
            } else if (needToShowRttButton()) {
                buttonList.add(Integer.valueOf(2048));
            } else if (needToShowRecordButton()) {
                buttonList.add(Integer.valueOf(512));
            } else {
                buttonList.add(Integer.valueOf(1));
            }
            if (RcsShareUI.getInstance().needToShowShareButton()) {
                buttonList.add(Integer.valueOf(8192));
            } else if (needToShowSwitchButton()) {
                buttonList.add(Integer.valueOf(256));
            } else {
                buttonList.add(Integer.valueOf(2));
            }
            buttonList.add(Integer.valueOf(4));
            // With no_receiver_in_call, the code 1024 replaces 8 in this slot.
            if (InCallUIFeature.hasFeature("no_receiver_in_call")) {
                buttonList.add(Integer.valueOf(1024));
            } else {
                buttonList.add(Integer.valueOf(8));
            }
            buttonList.add(Integer.valueOf(32));
            buttonList.add(Integer.valueOf(16));
            // Example with no conditions true: 1|2|4|8|32|16 = 63. With no_receiver_in_call it is
            // 1|2|4|1024|32|16 = 1079. The codes are distinct bits, so the OR equals their sum.
            int placement = 0;
            for (Integer button : buttonList) {
                placement |= button.intValue();
            }
            Log.v(this, "placement: " + placement, true);
            return placement;
        }

        boolean needToShowRecordButton() {
            // This is true only when voice_call_recording is present and voice_call_recording_menu
            // is absent.
            return InCallUIFeature.hasFeature("voice_call_recording") && !InCallUIFeature.hasFeature("voice_call_recording_menu");
        }

        boolean needToShowRttButton() {
            boolean show = false;
            if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                Call call = InCallUtils.getCallToDisplay();
                // RTT is hidden when no call is displayed, the RTT setting is off, or the call is
                // a conference. The null test runs first, so isConferenceCall is never given null.
                if (call == null || !InCallUISystemDB.isRTTOn() || CallList.getInstance().isConferenceCall(call)) {
                    show = false;
                    Log.v(this, "needToShowRttButton: false");
                } else {
                    Log.v(this, "needToShowRttButton: true");
                    show = true;
                }
            }
            return show;
        }

        boolean needToShowSwitchButton() {
            boolean availablePSVT = false;
            if (InCallUIFeature.hasFeature("show_switch_icon_in_button")) {
                int checkType;
                // checkType only records, in the log, which check ran: 1 for the mmtel-video
                // service query, 2 for isAvailablePSVT.
                if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                    availablePSVT = ImsCommonUtils.isServiceAvailable("mmtel-video");
                    checkType = 1;
                } else {
                    availablePSVT = ImsCommonUtils.isAvailablePSVT();
                    checkType = 2;
                }
                Log.v(this, "needToShowSwitchButton: " + availablePSVT + "(" + checkType + ")", true);
            }
            return availablePSVT;
        }
    }

    class VzwVoiceCallButtonChooser implements CallButtonChooser {
        public int getButtonPlacement(List<Integer> buttonList) {
            buttonList.clear();
            if (needToShowRttButton()) {
                buttonList.add(Integer.valueOf(2048));
            } else {
                buttonList.add(Integer.valueOf(1));
            }
            if (ImsCommonUtils.isVZWLTEVideoCallMenuShow()) {
                buttonList.add(Integer.valueOf(64));
            } else {
                buttonList.add(Integer.valueOf(2));
            }
            buttonList.add(Integer.valueOf(4));
            if (InCallUIFeature.hasFeature("no_receiver_in_call")) {
                buttonList.add(Integer.valueOf(1024));
            } else {
                buttonList.add(Integer.valueOf(8));
            }
            buttonList.add(Integer.valueOf(32));
            buttonList.add(Integer.valueOf(16));
            int placement = 0;
            for (Integer button : buttonList) {
                placement |= button.intValue();
            }
            Log.v(this, "placement: " + placement, true);
            return placement;
        }

        boolean needToShowRttButton() {
            boolean show = false;
            if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                // Unlike the Global chooser, a conference call does not hide RTT here.
                if (InCallUtils.getCallToDisplay() == null || !InCallUISystemDB.isRTTOn()) {
                    show = false;
                } else {
                    Log.v(this, "needToShowRttButton: true");
                    show = true;
                }
                if (!show) {
                    Log.v(this, "needToShowRttButton: false");
                }
            }
            return show;
        }
    }

    /**
     * Both implementations clear and refill list, then return the OR of the codes left in it.
     */
    int getButtonPlacement(List<Integer> list);
}
