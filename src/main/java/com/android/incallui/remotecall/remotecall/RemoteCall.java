/*
 * Models one remote call for the UI, built from an IRemoteCallAdapter. The constructor copies IDs,
 * number, display name, states and pull flag from the adapter, then registers itself with the
 * RemoteCallList singleton unless the telephony state is 0. Newer adapters are fed through
 * checkUpdate, which compares state, pull flag and remote URI and notifies the list when any of
 * them differ. Contact fields such as name, photo and labels are set only through the setters.
 */
package com.android.incallui.remotecall.remotecall;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.remotecall.RemoteCallPresenter;
import com.android.incallui.remotecall.data.IRemoteCallAdapter;
import com.android.incallui.remotecall.utils.Log;

import java.util.Objects;

/**
 * class definition for RemoteCall Object
 */
public class RemoteCall {

    public static class State {
        /**
         * Call object is invalid
         */
        public static final int INVALID = 0;

        /**
         * Call is actively involved in a call
         */
        public static final int ACTIVE = 1;
        /**
         * Call is on hold
         */
        public static final int ONHOLD = 2;

        public static final int IDLE = 11;

        /**
         * call is disconnected state.
         */
        public static final int DISCONNECTED = 12;

        /**
         * Maps only the constants above to names for logging; any other value, for example 4,
         * yields "UNKNOWN".
         */
        public static String toString(int state) {
            if (state == ACTIVE) {
                return "ACTIVE";
            } else if (state == ONHOLD) {
                return "ONHOLD";
            } else if (state == INVALID) {
                return "INVALID";
            } else if (state == DISCONNECTED) {
                return "DISCONNECTED";
            } else if (state == IDLE) {
                return "IDLE";
            } else {
                return "UNKNOWN";
            }
        }
    }

    private static final String LOG_TAG = "RemoteCall";

    private String mName = null;
    private String mNumber = null;
    /**
     * Contact-derived display data; neither the constructor nor checkUpdate sets these, only the
     * setters below.
     */
    private String mNumberLabel;
    private String mRemoteDispName = null;
    private int mNumberType;
    private String mPhoneLabel;
    private Uri mPhotoUri = null;
    private Drawable mPhoto = null;
    private Uri mRingtoneUri = null;
    private long mPersonId;

    private boolean mContactExist = false;
    private boolean mIsPullAvailable = false;

    // The state of the call.
    private int mCallState = State.INVALID;
    /**
     * Telephony state read once in the constructor to decide registration; checkUpdate never
     * refreshes it, so toString shows the initial value.
     */
    private int mPhoneState = State.INVALID;

    /* We are going to save the object of the each data */
    private IRemoteCallAdapter mRemoteCallAdapter;

    /* Reference key for RemoteCallList */
    private String mDialogID;
    private String mCallId;

    /**
     * A null adapter leaves every field at its default, including a null dialog ID, and the call
     * is not registered with RemoteCallList.
     */
    public RemoteCall(IRemoteCallAdapter multiDeviceInfo) {

        if (multiDeviceInfo == null) {
            Log.d(LOG_TAG, "multiDeviceInfo is null", true);
            return;
        }
        mRemoteCallAdapter = multiDeviceInfo;
        mDialogID = mRemoteCallAdapter.getDialogID();
        mCallId = mRemoteCallAdapter.getCallId();
        // While a self test runs, the presenter's test number replaces the adapter's number; all
        // other fields still come from the adapter.
        if (!RemoteCallPresenter.getInstance().isSelfTestStart()) {
            mNumber = mRemoteCallAdapter.getRemoteNumber();
        } else {
            mNumber = RemoteCallPresenter.getInstance().getSelfTestNumber();
        }
        mRemoteDispName = mRemoteCallAdapter.getRemoteDispName();
        mCallState = mRemoteCallAdapter.getCallState();
        mPhoneState = mRemoteCallAdapter.getTelephonyState();
        mIsPullAvailable = mRemoteCallAdapter.isPullAvailable();
        Log.d(LOG_TAG, "RemoteCall created : " + toString());
        // Telephony state 0 means the call already ended, so it is not handed to the list. Even
        // when it is handed over, onCallAdded stores it only if its call state is ACTIVE or
        // ONHOLD.
        if (mPhoneState == 0) {
            Log.i(LOG_TAG,
                    "Already disconnected call so don't need to add Object into the RemoteCallList");
        } else {
            // Registration happens inside the constructor, so creating a RemoteCall is enough to
            // add it; RemoteCallList.receiveRemoteCallData relies on this and drops the reference
            // it creates.
            RemoteCallList.getInstance().onCallAdded(this);
        }
    }

    /**
     * A null adapter or one with a different dialog ID is ignored entirely. Call state and pull
     * flag are copied over, while a changed remote URI only triggers notification. Example: stored
     * state ACTIVE and new state ONHOLD sets isStateChanged, so the list is notified exactly once
     * even if the pull flag and URI changed too.
     */
    public void checkUpdate(IRemoteCallAdapter data) {

        if (data != null && mDialogID.equals(data.getDialogID())) {
            boolean isStateChanged = false;
            Log.d(LOG_TAG, "checkUpdate()...");
            if (mCallState != data.getCallState()) {
                Log.d(LOG_TAG, "checkUpdate -- state is changed");
                mCallState = data.getCallState();
                isStateChanged = true;
            }

            if (mIsPullAvailable != data.isPullAvailable()) {
                Log.d(LOG_TAG, "checkUpdate -- isPullAvailable is changed");
                mIsPullAvailable = data.isPullAvailable();
                isStateChanged = true;
            }
            // Compares against the previous adapter, so this must run before mRemoteCallAdapter is
            // replaced below; Objects.equals treats two null URIs as equal.
            if (mRemoteCallAdapter != null
                    && !Objects.equals(mRemoteCallAdapter.getRemoteURI(), data.getRemoteURI())) {
                Log.d(LOG_TAG, "checkUpdate -- getRemoteURI is changed");
                isStateChanged = true;
            }

            // Listeners are notified before the adapter is swapped. During onCallUpdated,
            // getMultiDeviceInfo and isRemoteVideoCall therefore still read the old adapter.
            if (isStateChanged) {
                RemoteCallList.getInstance().onCallUpdated(this);
            }
            mRemoteCallAdapter = data;
        }
    }

    public String getCallId() {
        return mCallId;
    }

    public String getDialogID() {
        return mDialogID;
    }

    public IRemoteCallAdapter getMultiDeviceInfo() {
        return mRemoteCallAdapter;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getNumberLabel() {
        return mNumberLabel;
    }

    public int getNumberType() {
        return mNumberType;
    }

    public long getPersonId() {
        return mPersonId;
    }

    public String getPhoneLabel() {
        return mPhoneLabel;
    }

    public Drawable getPhoto() {
        return mPhoto;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    public Uri getRingtoneUri() {
        return mRingtoneUri;
    }

    public int getState() {
        return mCallState;
    }

    /**
     * Conference detection relies only on the exact, case-sensitive display name "CONFERENCE".
     */
    public boolean isConferenceCall() {
        return mRemoteDispName != null && "CONFERENCE".equals(mRemoteDispName);
    }

    public boolean isContactExist() {
        return mContactExist;
    }

    /**
     * Only ACTIVE and ONHOLD count as live; RemoteCallList.onCallAdded stores a call only when
     * this is true.
     */
    public boolean isLive() {
        return (State.ACTIVE == mCallState || State.ONHOLD == mCallState);
    }

    public boolean isPullAvailable() {
        return mIsPullAvailable;
    }

    /**
     * Reads the call type from the current adapter each time, so it follows checkUpdate; with no
     * adapter the result is false.
     */
    public boolean isRemoteVideoCall() {
        if (mRemoteCallAdapter != null) {
            Log.d(LOG_TAG, "isRemoteVideoCall : " + mRemoteCallAdapter.getCallType());
            // call type 2 is a video call
            if (mRemoteCallAdapter.getCallType() == 2) {
                return true;
            }
        }
        return false;
    }

    public void setCallId(String callId) {
        mCallId = callId;
    }

    public void setContactExist(boolean contactExist) {
        mContactExist = contactExist;
    }

    /**
     * Changing the ID does not re-key RemoteCallList, which keeps the call under the ID it had
     * when stored.
     */
    public void setDialogID(String dialogID) {
        mDialogID = dialogID;
    }

    public void setIsPullAvailable(boolean isPullAvailable) {
        mIsPullAvailable = isPullAvailable;
    }

    public void setMultiDeviceInfo(IRemoteCallAdapter multiDeviceInfo) {
        mRemoteCallAdapter = multiDeviceInfo;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public void setNumberLabel(String numberLabel) {
        mNumberLabel = numberLabel;
    }

    public void setNumberType(int numberType) {
        mNumberType = numberType;
    }

    public void setPersonId(long personId) {
        this.mPersonId = personId;
    }

    public void setPhoneLabel(String phoneLabel) {
        mPhoneLabel = phoneLabel;
    }

    public void setPhoto(Drawable photo) {
        mPhoto = photo;
    }

    public void setPhotoUri(Uri photoUri) {
        mPhotoUri = photoUri;
    }

    public void setRingtoneUri(Uri ringtoneUri) {
        mRingtoneUri = ringtoneUri;
    }

    /**
     * RemoteCallList uses this to move calls to DISCONNECTED and then IDLE; a later checkUpdate
     * with a different adapter state overwrites it.
     */
    public void setState(int state) {
        mCallState = state;
    }

    @Override
    public String toString() {
        return "DialogID = " + mDialogID + ", State = " + State.toString(mCallState)
                + ", PhoneState = " + mPhoneState + ", CallId = " + mCallId + ", Name = " + mName
                + ", Number = " + mNumber + ", mRemoteDispName = " + mRemoteDispName
                + ", IsPullAvailable = " + mIsPullAvailable;
    }
}
