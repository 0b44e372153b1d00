/*
 * Client for a remote capability service. connect binds to ICapabilityService in a fixed package,
 * but only when TapiAvailability reports it both available and activated. The ServiceConnection
 * stores the binder proxy through setService and then informs the RcsServiceListener, and
 * disconnect unbinds and clears that proxy. The listener and getMyCapabilities calls need a
 * completed connection: with no proxy they throw RcsServiceNotAvailableException. Remote failures
 * come back as RcsServiceException carrying the RemoteException message.
 */
package com.garvivan.services.rcs.capability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.garvivan.services.rcs.RcsService;
import com.garvivan.services.rcs.RcsServiceException;
import com.garvivan.services.rcs.RcsServiceListener;
import com.garvivan.services.rcs.RcsServiceNotAvailableException;
import com.garvivan.services.rcs.TapiAvailability;

public final class CapabilitiesService extends RcsService {

    private static final String TAG = CapabilitiesService.class.getSimpleName();

    private ICapabilityService service = null;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            // The proxy is stored before the listener is told, so code in onServiceConnected can
            // call this API straight away.
            setService(ICapabilityService.Stub.asInterface(service));

            if (CapabilitiesService.this.listener != null) {
                CapabilitiesService.this.listener.onServiceConnected();
                Log.d(TAG, "onServiceConnected " + className);
            }

        }

        @Override
		public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes later calls throw RcsServiceNotAvailableException until
            // a new connection arrives.
            setService((android.os.IInterface) null);
            if (CapabilitiesService.this.listener != null) {
                CapabilitiesService.this.listener.onServiceDisconnected(RcsServiceListener.ReasonCode.CONNECTION_LOST);
                Log.d(TAG, "onServiceDisconnected " + className);
            }

        }
    };

    /**
     * Constructor
     * 
     * @param ctx Application context
     * @param listener Service listener
     */
    public CapabilitiesService(Context ctx, RcsServiceListener listener) {
        super(ctx, listener);
    }

    /**
     * Connects to the API
     */
    @Override
    public void connect() {
        TapiAvailability tapiService = TapiAvailability.getInstance(ctx);
        // On this path nothing is bound, so no connection callback ever comes and the service
        // reference stays null.
        if (!tapiService.isAvailable() || !tapiService.isActivated()) {
            Log.d(TAG, "TAPI is not available or not activated!");
            return;
        }

        Intent intent = new Intent(ICapabilityService.class.getName());
        intent.setPackage("com.sec.imsservice");
        // The bind result is only logged; false means no callback will follow, as in the early
        // return above.
        boolean connected = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "connected = " + connected);
    }

    @Override
    protected void setService(IInterface ref) {
        super.setService(ref);
        // Passes the reference to the base class too and keeps a typed copy for the calls below;
        // null clears this copy.
        service = (ICapabilityService) ref;
    }

    public void addCapabilitiesListener(CapabilitiesListener listener) throws RcsServiceException {
        if (service == null) {
            throw new RcsServiceNotAvailableException();
        }
        try {
            Log.d(TAG, "start : addCapabilitiesListener()");
            // The listener is itself a binder stub, so the remote service can call
            // onCapabilitiesReceived back across processes.
            service.addCapabilitiesListener(listener);
        } catch (RemoteException e) {
            throw new RcsServiceException(e.getMessage());
        }

    }

    /**
     * Disconnects from the API
     */
    @Override
    public void disconnect() {
        try {
            // unbindService does not deliver onServiceDisconnected, so the service reference is
            // cleared here. It throws IllegalArgumentException when the connection was never
            // bound.
            ctx.unbindService(connection);
            setService((android.os.IInterface) null);
            Log.i(TAG, "disconnected");
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    public void removeCapabilitiesListener(CapabilitiesListener listener) throws RcsServiceException {
        if (service == null) {
            throw new RcsServiceNotAvailableException();
        }
        try {
            Log.d(TAG, "start : removeCapabilitiesListener()");
            service.removeCapabilitiesListener(listener);
        } catch (RemoteException e) {
            throw new RcsServiceException(e.getMessage());
        }

    }

    public Capabilities getMyCapabilities() throws RcsServiceException {
        Log.d(TAG, "start : getMyCapabilities");
        // The log call runs before this check, so it appears even when the call then fails.
        if (service == null) {
            throw new RcsServiceNotAvailableException();
        }
        try {
            return service.getMyCapabilities();
        } catch (RemoteException e) {
            throw new RcsServiceException(e.getMessage());
        }
    }
}
