/*
 * Contract for a component that takes lists of remote-call adapters, keeps the latest list for
 * readers, forwards changes to registered listeners and sends pull requests for a chosen
 * RemoteCall.
 */
package com.android.incallui.remotecall.data;

import com.android.incallui.remotecall.remotecall.RemoteCall;

public interface IRemoteCallManager {
    public void init();

    void onNotifyRemoteCallStateChanged(java.util.ArrayList<IRemoteCallAdapter> list);

    public void requestCallPulling(RemoteCall call);

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public java.util.ArrayList<IRemoteCallAdapter> getRemoteCallAdapterList();

    public void clear();

    public interface Listener {
        public void onNotifyRemoteCallStateChanged(java.util.ArrayList<IRemoteCallAdapter> list);
    }
}
