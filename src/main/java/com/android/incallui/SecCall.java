/*
 * Wraps a Call with extra per-call data. It holds a display name and address copied at
 * construction, a string map of extras parsed from the call, an HD voice icon value, a CDNIP
 * number and an RTT chat list. update() re-parses the extras through SecCallExtraParser and hands
 * them to updateFromSecCallExtra, which stores the map and derives the global fake-video flag, the
 * CDNIP number and the HD icon from it. The getFake… accessors each read one key from the stored
 * map and return false or null until a map has been stored. setHDIcon broadcasts
 * ACTION_HD_VOICE_CALL whenever the icon value changes.
 */
package com.android.incallui;

import android.content.Context;
import android.content.Intent;

import com.android.incallui.rtt.ChatMessageList;
import com.android.incallui.util.SecCallExtraParser;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.HashMap;
import java.util.Objects;

/**
 * A SecCall is a layer on top of {@link Call} that holds additional call information
 * such as the call extras, the HD icon state and the CDNIP number.
 */
public final class SecCall {

    private Call mCall;
    private String mCallId;

    private boolean mAddressChanged;
    private String mAddress;
    private String mCallerDisplayName;
    private int mCallCapabilities;
    /**
     * Stays null until the first non-null extras map arrives; every accessor below checks for
     * that.
     */
    private HashMap<String, String> mSecCallExtra = null;

    public static final String ACTION_HD_VOICE_CALL = "com.android.phone.ACTION_HD_VOICE_CALL";
    public static final String EXTRA_HD_VOICE_CALL = "HD_STATUS";
    /**
     * 0 means no HD icon and is broadcast as false; any other value is broadcast as true.
     */
    private int mHDIcon = 0;

    private String mCdnipNumber = null;
    private ChatMessageList mRttChatList = null;

    /**
     * States of an IMS conference participant.
     */
    public static class IMSConferenceParticipantState {
        public static final int INVALID = 1;
        public static final int NONE = 2;
        public static final int IDLE = 3;
        public static final int WAITING = 4;
        public static final int DIALING = 5;
        public static final int ALERTING = 6;
        public static final int ACTIVE = 7;
        public static final int ONHOLD = 8;
        public static final int DISCONNECTED = 9;
    }

    /**
     * Creates an instance of {@link SecCall} class.
     *
     * @param call An instance of {@link Call} on top of which this {@link SecCall} is built.
     */
    public SecCall(Call call) {
        // Name and address are copied once, so later changes to the Call show up only through the
        // setters.
        setCallerDisplayName(call.getCnapName());
        setAddress(call.getNumber());
        mCall = call;
        mCallId = call.getId();
    }

    /**
     * Refreshes the information of this SecCall from the underlying {@link Call}.
     */
    public void update() {
        // Requires mCall, which the constructor dereferences and so cannot be null.
        updateFromTelecommCall(mCall.getTelecomCall());
    }

    /**
     * Updates the call extras parsed from the underlying {@link Call}.
     * @param telecommCall telecomm.call object, not used
     */
    private void updateFromTelecommCall(android.telecom.Call telecommCall) {
        updateFromSecCallExtra(SecCallExtraParser.getSecCallExtra(mCall));
    }

    /**
     * A null map leaves every field unchanged, including any extras stored earlier.
     */
    public void updateFromSecCallExtra(HashMap<String, String> secCallExtra) {
        if (secCallExtra != null) {
            // This is read after the new map is stored, so the flag reflects the current extras.
            setSecCallExtra(secCallExtra);
            // The result goes into a static flag shared by all calls, so the call updated most
            // recently decides it.
            VideoCallFeature.Function.FAKE_VIDEO_CALL = getFakeVideoCall();
            // A missing key passes null, which can replace an earlier CDNIP number when the
            // feature is on.
            setCdnipNumber(secCallExtra.get("CdnipNumber"));
            // A missing key keeps the previous icon; a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            if (secCallExtra.get("HDIcon")!= null) {
                setHDIcon(Integer.valueOf(secCallExtra.get("HDIcon")));
            }
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean getAddressChanged() {
        return mAddressChanged;
    }

    public int getCallCapabilities() {
        return mCallCapabilities;
    }

    public String getCallerDisplayName() {
        return mCallerDisplayName;
    }

    public String getCdnipNumber() {
        return mCdnipNumber;
    }

    public boolean getFakeVideoCall() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeVideoCall", "mSecCallExtra = null");
            return false;
        }
        // Only the exact string "true" counts; a missing key or "TRUE" gives false.
        return "true".equals(mSecCallExtra
                .get("FakeVideoCall"));
    }

    public boolean getFakeSmartCallFeature() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return false;
        }
        return "true".equals(mSecCallExtra
                .get("SmartCallFeature"));
    }

    public String getFakeSmartCallSpamAddress() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamAddress");
    }

    public String getFakeSmartCallSpamAddressState() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamAddressState");
    }

    public String getFakeSmartCallSpamName() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamName");
    }

    public String getFakeSmartCallSpamLevel() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamLevel");
    }

    public String getFakeSmartCallSpamPhotoUrl() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamPhotoUrl");
    }

    public String getFakeSmartCalllSpamDescription() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("SmartCallSpamDescription");
    }

    public String getFakeSalesCode() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSalesCode", "mSecCallExtra = null");
            return null;
        }
        return mSecCallExtra.get("FakeSalesCode");
    }

    public boolean getFakeSmartCallSetting() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return false;
        }
        return "true".equals(mSecCallExtra
                .get("SmartCallSetting"));
    }

    public boolean getFakeSmartCall() {
        if (mSecCallExtra == null) {
            VideoCallLog.feature("FakeSmartCall", "mSecCallExtra = null");
            return false;
        }
        return "true".equals(mSecCallExtra
                .get("FakeSmartCall"));
    }

    public int getHDIcon() {
        return mHDIcon;
    }

    public ChatMessageList getRttChatList() {
        Log.d(this, "getRttChatList");
        return mRttChatList;
    }

    public HashMap<String, String> getSecCallExtra() {
        return mSecCallExtra;
    }

    /**
     * Returns 0 when there is no map or no SessionId key; for example, "12" gives 12, and a
     * non-numeric value throws NumberFormatException.
     */
    public int getSessionId() {
        return (mSecCallExtra == null || mSecCallExtra
                .get("SessionId") == null) ? 0
                : Integer.valueOf(mSecCallExtra
                        .get("SessionId"));
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAddressChanged(boolean val) {
        mAddressChanged = val;
    }

    public void setCallCapabilities(int val) {
        mCallCapabilities = val;
    }

    public void setCallerDisplayName(String callerDisplayName) {
        mCallerDisplayName = callerDisplayName;
    }

    public void setCdnipNumber(String cdnipNumber) {
        // Without the cdnip_supplementary_service feature the number is never stored and stays
        // null.
        if (InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
            if (!Objects.equals(cdnipNumber, getCdnipNumber())) {
                mCdnipNumber = cdnipNumber;
            }
        }
    }

    public void setHDIcon(int icon) {
        // Broadcasts only on a change: 0→2 sends true, 2→3 sends true again, 3→0 sends false, and
        // a repeated value sends nothing.
        if (icon != getHDIcon()) {
            mHDIcon = icon;
            Intent intent = new Intent(ACTION_HD_VOICE_CALL);
            intent.putExtra(EXTRA_HD_VOICE_CALL, getHDIcon() == 0 ? false : true);
            Context context = InCallApp.getInstance().getApplicationContext();
            // With no application context the new icon is still stored, but no broadcast is sent.
            if (context != null) {
                context.sendBroadcast(intent);
            }
        }
    }

    public void setRttChatList(ChatMessageList chatList) {
        Log.d(this, "setRttChatList");
        // A given list is stored. Without one, an empty list is created only if none is held yet.
        if (chatList != null) {
            mRttChatList = chatList;
        } else if (mRttChatList == null) {
            mRttChatList = new ChatMessageList(null);
        }
    }

    public void setSecCallExtra(HashMap<String, String> secCallExtra) {
        // The caller's map is held as is, so later changes to it show through every accessor.
        mSecCallExtra = secCallExtra;
    }
}
