/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: one
 * dialog (call) of the line, as another device on the same line reports it.
 */
package com.sec.ims;

/**
 * The constructor copies its eighteen arguments into final fields in order, and each getter
 * returns one of those fields unchanged.
 */
public class Dialog {
    private final String mDialogId;
    private final String mDeviceId;
    private final String mSipCallId;
    private final String mLocalTag;
    private final String mRemoteTag;
    private final String mRemoteUri;
    private final String mLocalUri;
    private final String mRemoteDispName;
    private final String mRemoteNumber;
    private final String mLocalDispName;
    private final int mState;
    private final int mDirection;
    private final int mCallType;
    private final int mCallState;
    private final int mTelephonyState;
    private final int mAudioDirection;
    private final boolean mIsPullAvailable;
    private final boolean mIsVideoPortZero;

    public Dialog(String dialogId, String deviceId, String sipCallId, String localTag,
            String remoteTag, String remoteUri, String localUri, String remoteDispName,
            String remoteNumber, String localDispName, int state, int direction, int callType,
            int callState, int telephonyState, int audioDirection, boolean isPullAvailable,
            boolean isVideoPortZero) {
        mDialogId = dialogId;
        mDeviceId = deviceId;
        mSipCallId = sipCallId;
        mLocalTag = localTag;
        mRemoteTag = remoteTag;
        mRemoteUri = remoteUri;
        mLocalUri = localUri;
        mRemoteDispName = remoteDispName;
        mRemoteNumber = remoteNumber;
        mLocalDispName = localDispName;
        mState = state;
        mDirection = direction;
        mCallType = callType;
        mCallState = callState;
        mTelephonyState = telephonyState;
        mAudioDirection = audioDirection;
        mIsPullAvailable = isPullAvailable;
        mIsVideoPortZero = isVideoPortZero;
    }

    public String getDialogId() {
        return mDialogId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getSipCallId() {
        return mSipCallId;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public String getRemoteDispName() {
        return mRemoteDispName;
    }

    public String getRemoteNumber() {
        return mRemoteNumber;
    }

    public int getState() {
        return mState;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getCallType() {
        return mCallType;
    }

    public int getCallState() {
        return mCallState;
    }

    public int getTelephonyState() {
        return mTelephonyState;
    }

    public boolean isPullAvailable() {
        return mIsPullAvailable;
    }
}
