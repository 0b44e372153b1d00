/*
 * Connects a client to a remote contact service over an Android bound-service connection and keeps
 * the typed binder interface it receives. connect() binds only when TapiAvailability reports the
 * API as both available and activated. The connection callbacks then store or clear the interface
 * through setService, which updates both the base class and the local field, and then notify the
 * inherited listener. disconnect() unbinds the same connection object, so it only has an effect
 * after connect() has bound it.
 */
package com.garvivan.services.rcs.contact;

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
 * Contacts service API
 * 
 * 
 */
public final class ContactService extends RcsService {

    private static final String LOG_TAG = ContactService.class.getSimpleName();

    /**
     * TAPI contact service binder
     */
    private IContactService contactService = null;

    /**
     * Contact Service connection
     */
    private ServiceConnection connection = new ServiceConnection() {
        // Called once the bind succeeds. The raw IBinder is wrapped through Stub.asInterface and
        // stored before the listener is told, so listener code can already use the service.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            setService(IContactService.Stub.asInterface(service));
            if (listener != null) {
                listener.onServiceConnected();
                Log.d(LOG_TAG, "onServiceConnected " + componentName);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the remote process goes away. Passing null clears both the base and
            // local references before the listener hears CONNECTION_LOST.
            setService(null);
            if (listener != null) {
                listener.onServiceDisconnected(RcsServiceListener.ReasonCode.CONNECTION_LOST);
                Log.d(LOG_TAG, "onServiceDisconnected " + componentName);
            }
        }
    };

    /**
     * Constructor
     *
     * @param ctx The context
     * @param listener service listener
     */
    public ContactService(Context ctx, RcsServiceListener listener) {
        super(ctx, listener);
    }

    /**
     * Connect to the API
     */
    @Override
    public void connect() {
        // If either check fails, nothing is bound and no connection callback will ever fire, so
        // the listener is not notified.
        TapiAvailability availability = TapiAvailability.getInstance(ctx);
        if (availability.isAvailable() && availability.isActivated()) {
            // The intent targets the interface name inside a fixed package. BIND_AUTO_CREATE
            // starts the service if it is not running. A false result means the service could not
            // be found, and it is only logged here.
            boolean connected = ctx.bindService(new Intent(IContactService.class.getName()).setPackage("com.sec.imsservice"), connection, 0 | Context.BIND_AUTO_CREATE);
            Log.d(LOG_TAG, "connected = " + connected);
        } else {
            Log.d(LOG_TAG, "TAPI is not available or not activated!");
        }
    }

    /**
     * Sets service API
     *
     * @param serviceApi service api
     */
    @Override
    protected void setService(IInterface serviceApi) {
        super.setService(serviceApi);
        // A null argument casts to null without error, which is how a disconnect clears this
        // field.
        this.contactService = (IContactService)serviceApi;
    }

    /**
     * Disconnect from the API
     */
    @Override
    public void disconnect() {
        try {
            ctx.unbindService(connection);
            Log.d(LOG_TAG, "disconnected");
        } catch (IllegalArgumentException e) {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // for example when disconnect runs without a successful connect or runs twice. The
            // exception is printed and swallowed.
            e.printStackTrace();
        }
    }
}
