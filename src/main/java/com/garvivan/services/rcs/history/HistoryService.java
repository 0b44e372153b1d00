/*
 * Client for the remote history service that binds the same way as the capabilities client.
 * connect checks TapiAvailability, then binds to IHistoryService in a fixed package. The
 * connection callback stores the proxy through setService before telling the listener. disconnect
 * only unbinds and leaves the stored reference to the connection callbacks.
 */
package com.garvivan.services.rcs.history;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.garvivan.services.rcs.RcsService;
import com.garvivan.services.rcs.RcsServiceListener;
import com.garvivan.services.rcs.TapiAvailability;

/**
 * Entry point to the RCS history API. Binds to the history service of the IMS service package.
 */
public final class HistoryService extends RcsService {

    private static final String TAG = HistoryService.class.getSimpleName();

    private IHistoryService service = null;

    /* Callback */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns null for a null binder, and that value is stored as it comes.
            setService(IHistoryService.Stub.asInterface(binder));
            if (listener != null) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(null);
            if (listener != null) {
                listener.onServiceDisconnected(RcsServiceListener.ReasonCode.CONNECTION_LOST);
            }
        }
    };

    /**
     * Constructor
     * 
     * @param ctx Application context
     * @param listener Service listener
     */
    public HistoryService(Context ctx, RcsServiceListener listener) {
        super(ctx, listener);
    }

    /**
     * Connects to the API
     */
    @Override
    public void connect() {
        TapiAvailability tapiService = TapiAvailability.getInstance(ctx);
        // When the check fails, no bind happens and the listener gets no callback.
        if (!tapiService.isAvailable() || !tapiService.isActivated()) {
            Log.d(TAG, "TAPI is not available or not activated!");
            return;
        }

        Intent serviceIntent = new Intent(IHistoryService.class.getName());
        serviceIntent.setPackage("com.sec.imsservice");
        // The bind result is only logged; false leaves the service reference null.
        boolean isBound = ctx.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        Log.i(TAG, "bindService to ish service : " + isBound);
    }

    @Override
    protected void setService(IInterface ref) {
        super.setService(ref);
        service = (IHistoryService) ref;
    }

    /**
     * Disconnects from the API
     */
    @Override
    public void disconnect() {
        try {
            // unbindService does not trigger onServiceDisconnected, so the stored reference is not
            // cleared here. Unbinding a connection that was never bound throws
            // IllegalArgumentException, which is printed and ignored.
            ctx.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
