package com.android.incallui.remotecall.data;

/**
 * IRemoteCallAdapter - Interface to access the data of a remote call.
 */
public interface IRemoteCallAdapter {
    /**
     * Gets the unique ID for remote call.
     *
     * @return The ID for remote call.
     */
    public String getDialogID();

    /**
     * Gets the call ID of the remote call.
     *
     * @return The call ID for remote call.
     */
    public String getCallId();

    /**
     * Gets the remote state of the call.
     *
     * @return The remote state of call.
     */
    public int getState();

    /**
     * Get call type of the call.
     */
    public int getCallType();

    /**
     * Get dispaly name of the call initiated remotely.
     */
    public String getRemoteDispName();

    /**
     * Get the remote uri used in this dialog.
     */
    public String getRemoteURI();

    /**
     * Checks whether the call is eligible for pull.
     * @return true if pull is active
     */
    public boolean isPullAvailable();

    /**
     * Gets the device id of the call.
     * @return device id
     */
    public String getDeviceId();

    /**
     * Get the remote Telephony state of the call.
     *
     * @return The remote Telephony state of call.
     */
    public int getTelephonyState();

    /**
     * Gets the call state of the call.
     *
     * @return The call state of the call.
     */
    public int getCallState();

    /**
     * Gets the remote number of the remote call.
     *
     * @return remote number of the remote call.
     */
    public String getRemoteNumber();
}
