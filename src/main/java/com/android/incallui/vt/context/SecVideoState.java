/*
 * Packs a call's video situation into one int bit mask and offers helpers to build, test, edit and
 * print such masks. generate() derives the mask from a Call: a direction or call-phase bit from
 * the video state, modify bits from the modify state, and hold, pause, timeout or disconnect bits
 * only when a direction bit is set. has() is true when any of the given bits is present, and each
 * is/to/from predicate is a has() over a fixed bit or group. Masks are plain ints, so add() and
 * remove() return new values and leave callers to store them.
 */
package com.android.incallui.vt.context;

import com.android.incallui.Call;
import com.android.incallui.CallDetails;
import com.android.incallui.VideoPauseController;
import com.android.incallui.util.CallTypeUtils;

public class SecVideoState {

    public static int NONE = 0;

    /**
     * Each flag doubles the previous one: INCOMING 1, OUTGOING 2, DISCONNECT 4, TX_ONLY 8, RX_ONLY
     * 16, BIDIRECTIONAL 32, then the hold and far-end flags 64 to 1024 and the modify flags 2048
     * to 32768, so all fit in a positive int.
     */
    private static int INCOMING = 1;
    private static int OUTGOING = INCOMING << 1;
    private static int DISCONNECT = OUTGOING << 1;
    private static int TX_ONLY = DISCONNECT << 1;
    private static int RX_ONLY = TX_ONLY << 1;
    private static int BIDIRECTIONAL = RX_ONLY << 1;

    private static int NEAREND_CALL_ONHOLD = BIDIRECTIONAL << 1;
    private static int FAREND_CALL_ONHOLD = NEAREND_CALL_ONHOLD << 1;
    private static int FAREND_VIDEO_HELD = FAREND_CALL_ONHOLD << 1;
    private static int FAREND_VIDEO_TIMEOUT = FAREND_VIDEO_HELD << 1;
    private static int FAREND_EARLY_MEDIA = FAREND_VIDEO_TIMEOUT << 1;

    private static int MODIFY_REQUEST = FAREND_EARLY_MEDIA << 1;
    private static int MODIFY_RECEIVE = MODIFY_REQUEST << 1;
    private static int MODIFY_DUMMY = MODIFY_RECEIVE << 1;
    private static int TO_BIDIRECTIONAL = MODIFY_DUMMY << 1;
    private static int TO_ONEWAY = TO_BIDIRECTIONAL << 1;

    /**
     * Group mask 8|64|128|256 = 456; isRxPaused is true if any one of these is set, for example a
     * TX_ONLY mask with nothing else.
     */
    private static int RX_PAUSED =
            TX_ONLY | NEAREND_CALL_ONHOLD | FAREND_CALL_ONHOLD | FAREND_VIDEO_HELD;
    /**
     * Group mask 16|64 = 80, tested the same way by isTxPaused.
     */
    private static int TX_PAUSED = RX_ONLY | NEAREND_CALL_ONHOLD;

    public static int add(int secVideoState, int add) {
        return secVideoState | add;
    }

    public static boolean fromOneWay(int secVideoState) {
        return isRxOnly(secVideoState) || isTxOnly(secVideoState);
    }

    /**
     * True also for masks holding only INCOMING or OUTGOING, since those carry no direction bit.
     */
    public static boolean fromVoice(int secVideoState) {
        return !isInVideo(secVideoState);
    }

    /**
     * Returns NONE for a null call.
     */
    public static int generate(Call call) {
        int secvs = NONE;

        if (call != null) {
            int callState = call.getState();
            int videoState = call.getUnPausedVideoState();
            // video state: 1 tx enabled, 2 rx enabled, 3 bidirectional
            if (videoState == 3) {
                if (Call.State.isIncoming(callState)) {
                    secvs |= INCOMING;
                } else if (Call.State.isOutgoing(callState)) {
                    secvs |= OUTGOING;
                    if (call.getCallDetails().isEarlyMedia()) {
                        secvs |= FAREND_EARLY_MEDIA;
                    }
                } else {
                    secvs |= BIDIRECTIONAL;
                }
            } else if (videoState == 1) {
                secvs |= TX_ONLY;
            } else if (videoState == 2) {
                secvs |= RX_ONLY;
            }

            // A sent request adds MODIFY_REQUEST and reads the requesting target; a received one
            // adds MODIFY_RECEIVE and reads the requested target, and either can add
            // TO_BIDIRECTIONAL or TO_ONEWAY. A dummy request sets two bits and no target. E.g. a
            // TX_ONLY call receiving a two-way request gives 8|4096|16384 = 20488.
            int modifyState = call.getModifyState();
            if (modifyState != CallDetails.ModifyState.NONE) {
                if (modifyState == CallDetails.ModifyState.REQUEST) {
                    secvs |= MODIFY_REQUEST;
                    if (CallTypeUtils.isBidirectionalVideo(call.getRequestingVideoState())) {
                        secvs |= TO_BIDIRECTIONAL;
                    } else if (CallTypeUtils.isOneWayVideo(call.getRequestingVideoState())) {
                        secvs |= TO_ONEWAY;
                    }
                } else if (modifyState == CallDetails.ModifyState.RECEIVE) {
                    secvs |= MODIFY_RECEIVE;
                    if (CallTypeUtils.isBidirectionalVideo(call.getRequestedVideoState())) {
                        secvs |= TO_BIDIRECTIONAL;
                    } else if (CallTypeUtils.isOneWayVideo(call.getRequestedVideoState())) {
                        secvs |= TO_ONEWAY;
                    }
                } else if (modifyState == CallDetails.ModifyState.REQUEST_DUMMY) {
                    secvs |= MODIFY_REQUEST | MODIFY_DUMMY;
                }
            }

            // Hold, pause and timeout flags apply only to an in-call mask with a direction bit;
            // DISCONNECT is added only when the call is neither in call nor alive. E.g. an in-call
            // two-way call whose state is 8 gives 32|64 = 96, which satisfies both isRxPaused and
            // isTxPaused.
            if (isInVideo(secvs)) {
                if (Call.State.isInCall(callState)) {
                    // 8: call on hold
                    if (callState == 8) {
                        secvs |= NEAREND_CALL_ONHOLD;
                    }

                    if (VideoPauseController.VideoPauseState.isPausedRx(call.getVideoPauseState())) {
                        secvs |= FAREND_VIDEO_HELD;
                    }

                    if (call.isTheOtherPartyOnHold()) {
                        secvs |= FAREND_CALL_ONHOLD;
                    }

                    if (call.getVideoDetails().isPeerVideoTimeout()) {
                        secvs |= FAREND_VIDEO_TIMEOUT;
                    }
                } else {
                    if (!Call.State.isAlive(callState)) {
                        secvs |= DISCONNECT;
                    }
                }
            }
        }
        return secvs;
    }

    /**
     * Reads the mask already held by the Call rather than generating a new one.
     */
    public static int getSecVideoState(Call call) {
        return (call != null) ? call.getSecVideoState() : NONE;
    }

    /**
     * Overlap test: true when at least one bit of the second argument is in the mask, not all of
     * them.
     */
    public static boolean has(int secVideoState, int has) {
        return (secVideoState & has) != NONE;
    }

    public static boolean hasEarlyMedia(int secVideoState) {
        return has(secVideoState, FAREND_EARLY_MEDIA);
    }

    public static boolean isBidirectional(int secVideoState) {
        return has(secVideoState, BIDIRECTIONAL);
    }

    public static boolean isHeldVideo(int secVideoState) {
        return has(secVideoState, FAREND_VIDEO_HELD);
    }

    public static boolean isHoldingTheOtherParty(int secVideoState) {
        return has(secVideoState, FAREND_CALL_ONHOLD);
    }

    /**
     * Any direction bit counts, e.g. RX_ONLY alone (16) is in video.
     */
    public static boolean isInVideo(int secVideoState) {
        return has(secVideoState, BIDIRECTIONAL | TX_ONLY | RX_ONLY);
    }

    public static boolean isIncoming(int secVideoState) {
        return has(secVideoState, INCOMING);
    }

    /**
     * True on either side of a modify, including a dummy request, which also sets MODIFY_REQUEST.
     */
    public static boolean isModifyProgressing(int secVideoState) {
        return has(secVideoState, MODIFY_REQUEST | MODIFY_RECEIVE);
    }

    public static boolean isModifyReceive(int secVideoState) {
        return has(secVideoState, MODIFY_RECEIVE);
    }

    public static boolean isModifyRequest(int secVideoState) {
        return has(secVideoState, MODIFY_REQUEST);
    }

    /**
     * Exact comparison, so a mask with only INCOMING is not isNoVideo even though fromVoice is
     * true for it.
     */
    public static boolean isNoVideo(int secVideoState) {
        return secVideoState == NONE;
    }

    public static boolean isOutgoing(int secVideoState) {
        return has(secVideoState, OUTGOING);
    }

    public static boolean isRxOnly(int secVideoState) {
        return has(secVideoState, RX_ONLY);
    }

    public static boolean isRxPaused(int secVideoState) {
        return has(secVideoState, RX_PAUSED);
    }

    public static boolean isTxOnly(int secVideoState) {
        return has(secVideoState, TX_ONLY);
    }

    public static boolean isTxPaused(int secVideoState) {
        return has(secVideoState, TX_PAUSED);
    }

    /**
     * Puts a comma and space before every item after the first.
     */
    private static void listAppend(StringBuffer buf, String item) {
        if (buf.length() > 0) {
            buf.append(", ");
        }
        buf.append(item);
    }

    /**
     * Clears every bit in remove and leaves the rest, e.g. remove(96, 64) gives 32.
     */
    public static int remove(int secVideoState, int remove) {
        return secVideoState & ~remove;
    }

    public static boolean toDummy(int secVideoState) {
        return has(secVideoState, MODIFY_DUMMY);
    }

    public static boolean toOneWay(int secVideoState) {
        return has(secVideoState, TO_ONEWAY);
    }

    /**
     * Lists set flags in a fixed order, not bit order, joined by commas; NONE prints as "NONE".
     * E.g. 32|2048|16384 gives "BIDIRECTIONAL, MODIFY_REQUEST, TO_BIDIRECTIONAL".
     */
    public static String toString(int secVideoState) {
        StringBuffer mask = new StringBuffer();
        if (secVideoState == NONE) {
            listAppend(mask, "NONE");
        } else {
            if (has(secVideoState, RX_ONLY)) {
                listAppend(mask, "RX_ONLY");
            }
            if (has(secVideoState, TX_ONLY)) {
                listAppend(mask, "TX_ONLY");
            }
            if (has(secVideoState, BIDIRECTIONAL)) {
                listAppend(mask, "BIDIRECTIONAL");
            }
            if (has(secVideoState, INCOMING)) {
                listAppend(mask, "INCOMING");
            }
            if (has(secVideoState, OUTGOING)) {
                listAppend(mask, "OUTGOING");
            }
            if (has(secVideoState, NEAREND_CALL_ONHOLD)) {
                listAppend(mask, "NEAREND_CALL_ONHOLD");
            }
            if (has(secVideoState, FAREND_CALL_ONHOLD)) {
                listAppend(mask, "FAREND_CALL_ONHOLD");
            }
            if (has(secVideoState, FAREND_VIDEO_HELD)) {
                listAppend(mask, "FAREND_VIDEO_HELD");
            }
            if (has(secVideoState, FAREND_VIDEO_TIMEOUT)) {
                listAppend(mask, "FAREND_VIDEO_TIMEOUT");
            }
            if (has(secVideoState, FAREND_EARLY_MEDIA)) {
                listAppend(mask, "FAREND_EARLY_MEDIA");
            }
            if (has(secVideoState, MODIFY_DUMMY)) {
                listAppend(mask, "MODIFY_DUMMY");
            }
            if (has(secVideoState, MODIFY_RECEIVE)) {
                listAppend(mask, "MODIFY_RECEIVE");
            }
            if (has(secVideoState, MODIFY_REQUEST)) {
                listAppend(mask, "MODIFY_REQUEST");
            }
            if (has(secVideoState, TO_BIDIRECTIONAL)) {
                listAppend(mask, "TO_BIDIRECTIONAL");
            }
            if (has(secVideoState, TO_ONEWAY)) {
                listAppend(mask, "TO_ONEWAY");
            }
            if (has(secVideoState, DISCONNECT)) {
                listAppend(mask, "DISCONNECT");
            }
        }
        return mask.toString();
    }

    public static boolean toTwoWay(int secVideoState) {
        return has(secVideoState, TO_BIDIRECTIONAL);
    }

}
