/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the connection to the IMS service of one SIM slot.
 * The service itself lives in this process: connectService connects at once, the dialog events of
 * other devices on the line and the far end's real-time text arrive through notifyDialogEvent,
 * notifyRttSession, notifyRttSessionModifyResponse, endRttSession and notifyRttText (the network's part, played by the launcher or a test), and the RTT text and call
 * transfers the app sends are kept for it to read. The other queries find nothing.
 */
package com.sec.ims;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImsManager {
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    private final Context mContext;
    private final ConnectionListener mListener;
    private final int mPhoneId;

    public ImsManager(Context context, ConnectionListener listener, int phoneId) {
        mContext = context;
        mListener = listener;
        mPhoneId = phoneId;
    }

    private static DialogEvent sLastDialogEvent;
    private static final List<IDialogEventListener> sDialogEventListeners = new ArrayList<>();
    private static final List<IRttEventListener> sRttEventListeners = new ArrayList<>();
    private static final List<String> sSentRttMessages = new ArrayList<>();
    private static final List<String> sTransferRequests = new ArrayList<>();
    private static final Set<Integer> sRttSessions = new HashSet<>();

    public void connectService() {
        mListener.onConnected();
    }

    /** The network reports the calls of all devices on the line. */
    public static void notifyDialogEvent(DialogEvent event) throws RemoteException {
        sLastDialogEvent = event;
        for (IDialogEventListener listener : new ArrayList<>(sDialogEventListeners)) {
            listener.onDialogEvent(event);
        }
    }

    /** The network sets up real-time text on the call of the given IMS session. */
    public static void notifyRttSession(int sessionId) throws RemoteException {
        sRttSessions.add(sessionId);
        for (IRttEventListener listener : new ArrayList<>(sRttEventListeners)) {
            listener.onNotifySessionIdForRtt(sessionId);
        }
    }

    /**
     * The network answers the change to real-time text (upgrade) or back to voice that this side
     * asked for on the call of the given IMS session; a call placed with RTT asks for it.
     */
    public static void notifyRttSessionModifyResponse(int sessionId, boolean upgrade,
            boolean accept) throws RemoteException {
        for (IRttEventListener listener : new ArrayList<>(sRttEventListeners)) {
            listener.onSendRttSessionModifyResponse(sessionId, upgrade, accept);
        }
    }

    /** The IMS session of a call ends (the call ends): it carries real-time text no more. */
    public static void endRttSession(int sessionId) {
        sRttSessions.remove(sessionId);
    }

    /** The far end of an RTT call types text. */
    public static void notifyRttText(String text) throws RemoteException {
        for (IRttEventListener listener : new ArrayList<>(sRttEventListeners)) {
            listener.onRttEvent(text);
        }
    }

    /** The RTT text the app has sent, one entry a send. */
    public static List<String> getSentRttMessages() {
        return sSentRttMessages;
    }

    /** The transfers the app asked for, as "number dialogId". */
    public static List<String> getTransferRequests() {
        return sTransferRequests;
    }

    public ContentValues getConfigValues(String[] keys) {
        return null;
    }

    public DialogEvent getLastDialogEvent() {
        return sLastDialogEvent;
    }

    public ImsRegistration[] getRegistrationInfo() {
        return new ImsRegistration[0];
    }

    public ImsRegistration getRegistrationInfoByServiceType(String serviceType) {
        return null;
    }

    public int getRttMode() {
        return 0;
    }

    public void setRttMode(int mode) {
    }

    public boolean isForbidden() {
        return false;
    }

    public boolean isRttCall(int sessionId) {
        return sRttSessions.contains(sessionId);
    }

    public boolean isServiceAvailable(String service) {
        return false;
    }

    public void registerDialogEventListener(IDialogEventListener listener) {
        sDialogEventListeners.add(listener);
    }

    public void unregisterDialogEventListener(IDialogEventListener listener) {
        sDialogEventListeners.remove(listener);
    }

    public void registerImsRegistrationListener(IImsRegistrationListener listener) {
    }

    public void unregisterImsRegistrationListener(IImsRegistrationListener listener) {
    }

    public void registerRttEventListener(IRttEventListener listener) {
        sRttEventListeners.add(listener);
    }

    public void unregisterRttEventListener(IRttEventListener listener) {
        sRttEventListeners.remove(listener);
    }

    public void sendRttMessage(String message) {
        sSentRttMessages.add(message);
    }

    public void sendRttSessionModifyRequest(int sessionId, boolean upgrade) {
    }

    public void sendRttSessionModifyResponse(int sessionId, boolean accept) {
    }

    public void transferCall(String callId, String target) {
        sTransferRequests.add(callId + " " + target);
    }
}
