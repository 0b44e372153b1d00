/*
 * Runs a client session that binds to an agent's remote services and reports the result to a
 * ConnectCallback on the main thread. connect() checks that the agent is installed and posts
 * CMD_CONNECT to a SessionHandler on its own HandlerThread. The handler binds the common service,
 * uses it to check data migration and exchange versions, unbinds it, then binds each requested
 * service the agent supports. ServiceConnection callbacks post events back to the handler, which
 * tracks progress in an int state and in ConnectionManager's per-service bind states. semsVersion
 * is guarded by lock, which also lets disconnect() wait briefly for teardown.
 */
package com.samsung.android.sdk.mobileservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.sdk.mobileservice.auth.AuthApi2;
import com.samsung.android.sdk.mobileservice.common.CommonApi;
import com.samsung.android.sdk.mobileservice.util.Logger;
import com.samsung.android.sdk.mobileservice.profile.ProfileApi;
import com.samsung.android.sdk.mobileservice.social.ISocialService;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The constructor starts the handler thread and registers the package receiver right away, but
 * nothing is bound until connect() posts CMD_CONNECT.
 */
public class MobileServiceSession implements ServiceSession {

    private static final String TAG = "SeMobileServiceSession";

    /**
     * CMD_* codes are requests processed by SessionHandler, sent either from the public methods or
     * from the handler itself to chain connect steps.
     */
    private static final int CMD_CONNECT = 0;
    private static final int CMD_CONNECT_COMMONSERVICE = 1;
    private static final int CMD_CONNECT_REQUESTED_SERIVCES = 2;
    private static final int CMD_DISCONNECT = 3;
    private static final int CMD_RECONNECT = 4;

    /**
     * EVT_* codes are events sent by ServiceConnection callbacks or by the handler itself;
     * starting at 1001 keeps them apart from the CMD_* codes on the same handler.
     */
    private static final int EVT_COMMONSERVICE_CONNECTED = 1001;
    private static final int EVT_REQUESTED_SERVICE_CONNECTED = 1002;
    private static final int EVT_ALL_REQUESTED_SERVICE_CONNECTED = 1003;
    private static final int EVT_CONNECT_COMPLETE = 1004;
    private static final int EVT_CONNECT_FAIL = 1005;
    private static final int EVT_CONNECT_TIMED_OUT = 1006;

    /**
     * Milliseconds measured from CMD_CONNECT; the pending EVT_CONNECT_TIMED_OUT is removed when
     * EVT_CONNECT_COMPLETE or EVT_CONNECT_FAIL is handled.
     */
    private static final int INTERVAL_MAX_CONNECT_TIMEOUT = 20000;

    private Context context;
    private ConnectCallback connectCallback;
    private CompletionCallback packageListener;
    private ChangeListener changeListener;
    /**
     * Filled once in the constructor and read by the binding, version-exchange and completeness
     * checks.
     */
    private HashSet<String> requestedServices = new HashSet<String>();
    /**
     * Filled by exchangeVersion from the agent's per-service reply and emptied by disconnectAll,
     * so each connect recomputes it.
     */
    private HashSet<String> unsupportedServices = new HashSet<String>();
    private ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Null until a version exchange returns a reply, and reset to null under lock by
     * disconnectAll; the public version queries and notifySuccess read it under lock.
     */
    private VersionInfo semsVersion = null;
    private HandlerThread handlerThread = null;
    /**
     * All SessionHandler messages run on handlerThread's single looper, so SessionHandler.state is
     * read and written by one thread only and needs no locking.
     */
    private SessionHandler handler = null;
    /**
     * Guards semsVersion and is the monitor disconnect() waits on; every handler path that ends a
     * session calls notifyAll on it.
     */
    private Object lock = new Object();
    /**
     * Registered while the session is in use: disconnect unregisters it and sets it to null, and
     * the next connect registers it again.
     */
    private PackageAddedReceiver packageReceiver = null;
    /**
     * Kept as a field so connect() can register a new receiver with the same filter after
     * disconnect() has unregistered the old one.
     */
    private IntentFilter packageFilter = new IntentFilter();

    /**
     * The names are copied element by element into requestedServices, so later changes to the
     * caller's set do not change what this session binds.
     */
    MobileServiceSession(Context context, HashSet<String> serviceNames, ConnectCallback callback) {
        this.context = context;
        this.connectCallback = callback;

        // The thread must be started before getLooper(), which waits until the thread's looper is
        // prepared; the handler is built on that looper.
        handlerThread = new HandlerThread("ConnectionHandler");
        handlerThread.start();
        handler = new SessionHandler(handlerThread.getLooper());

        for (String serviceName : serviceNames) {
            requestedServices.add(serviceName);
        }

        packageReceiver = new PackageAddedReceiver();
        // Package broadcasts carry a data URI of the form "package:<name>", and an IntentFilter
        // without a data scheme matches only intents with no data, so the "package" scheme is
        // required for this receiver to fire.
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * Listens for newly installed packages and calls packageListener.onComplete() when the
     * installed package is the agent's, if a listener is set.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logger.log(TAG, "onReceive - receive " + Intent.ACTION_PACKAGE_ADDED);
                Uri data = intent.getData();
                if (data != null) {
                    // For a URI "package:com.example.app" the scheme-specific part is
                    // "com.example.app", the bare package name.
                    String packageName = data.getSchemeSpecificPart();
                    // The literal is the receiver of equals, so a null packageName simply fails
                    // the match.
                    if ("com.samsung.android.mobileservice".equals(packageName)) {
                        Logger.log(TAG, "onReceive - package is " + packageName);
                        if (packageListener != null) {
                            packageListener.onComplete();
                        }
                    }
                }
            }

        }
    }

    /**
     * Drives the connect sequence as a state machine on the handler thread. state is 0 when not
     * connected, 1 while connecting, 2 once connected, and 3 when a disconnect arrived mid-connect
     * and waits for EVT_CONNECT_COMPLETE to be applied.
     */
    private class SessionHandler extends Handler {

        private int state = 0;

        private SessionHandler(Looper looper) {
            super(looper);
            this.state = 0;
        }

        /**
         * Binding continues asynchronously: commonServiceConnection.onServiceConnected posts
         * EVT_COMMONSERVICE_CONNECTED, whose handling calls finishConnect.
         */
        private void connectCommonService() {
            Logger.log(TAG, "connectCommonService");
            Intent commonIntent = new Intent();
            commonIntent.setAction("com.samsung.android.mobileservice.common.REQUEST_SERVICE");
            // The explicit component makes the bind target only the agent's package, not any app
            // that declares the same action.
            commonIntent.setClassName("com.samsung.android.mobileservice",
                    "com.samsung.android.mobileservice.commonservice.CommonService");

            Logger.log(TAG, "bind CommonServiceConnection");
            // Binds only from UNBOUND; a BINDING or BOUND common service is left as it is, so a
            // repeated connect step does not bind twice.
            if (connectionManager.getBindState("CommonService") == BindState.UNBOUND) {
                connectionManager.setBindState("CommonService", BindState.BINDING);
                // bindService returns false when the service cannot be found or bound; no
                // connection callback will follow, so the state is reset and the failure is
                // reported with CAUSE_AGENT_NOT_AVAILABLE in arg1.
                if (!context.bindService(commonIntent, commonServiceConnection,
                        Context.BIND_AUTO_CREATE)) {
                    connectionManager.setBindState("CommonService", BindState.UNBOUND);
                    Logger.log(TAG, "CommonService bindService fail.");
                    handler.sendMessage(handler.obtainMessage(EVT_CONNECT_FAIL,
                            ResultCode2.CAUSE_AGENT_NOT_AVAILABLE.getCode(), 0, null));
                }
            }
        }

        /**
         * Binds each of the three known names present in services; other names in the set are
         * ignored. A service is bound only when it is not in unsupportedServices and its bind
         * state is UNBOUND, and it is marked BINDING before bindService. Binds that start succeed
         * later through their ServiceConnection callbacks; binds that fail are gathered and
         * reported once at the end.
         */
        private void connectServices(HashSet<String> services) {

            Logger.log(TAG, "connectInternal " + services.toString() + Logger.identityOf(this));

            HashSet<String> failServices = new HashSet<String>();
            HashSet<String> requestBindServices = new HashSet<String>();

            // check unsupported services.
            if (unsupportedServices.size() == requestedServices.size()) {
                // not support all services
                Logger.log(TAG, "all services are not supported by Sems.");
                // Example: requested {AuthService, ProfileService} with both marked unsupported
                // gives 2 == 2 and reports CAUSE_AGENT_OLD_VERSION with the unsupported names in
                // obj. An empty request set also matches here, since 0 == 0.
                handler.sendMessage(handler.obtainMessage(EVT_CONNECT_FAIL,
                        ResultCode2.CAUSE_AGENT_OLD_VERSION.getCode(), 0,
                        unsupportedServices.toArray(new String[0])));
            }

            // AuthService and ProfileService target the same service class but with different
            // actions, so each is a separate bind with its own ServiceConnection and callbacks.
            if (services.contains("AuthService")) {
                if (unsupportedServices.contains("AuthService")) {
                    Logger.log(TAG, "Smes not support:" + "AuthService");
                } else if (connectionManager.getBindState("AuthService") == BindState.UNBOUND) {
                    Intent authIntent = new Intent();
                    authIntent
                            .setAction("com.samsung.android.mobileservice.auth.REQUEST_SERVICE");
                    authIntent.setClassName("com.samsung.android.mobileservice",
                            "com.osp.app.signin.service.SemsAidlService");

                    Logger.log(TAG, "bind AuthServiceConnection");
                    // requestBindServices only feeds the size log below; it does not change
                    // control flow.
                    requestBindServices.add("AuthService");
                    // BINDING is set before bindService so a bind state read during the call
                    // already shows the bind as in progress.
                    connectionManager.setBindState("AuthService", BindState.BINDING);
                    if (!context.bindService(authIntent, authServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "AuthService bindService fail.");
                        connectionManager.setBindState("AuthService", BindState.UNBOUND);
                        failServices.add("AuthService");
                    }
                }
            }

            if (services.contains("ProfileService")) {
                if (unsupportedServices.contains("ProfileService")) {
                    Logger.log(TAG, "Smes not support:" + "ProfileService");
                } else if (connectionManager.getBindState("ProfileService") == BindState.UNBOUND) {

                    Intent profileIntent = new Intent();
                    profileIntent
                            .setAction("com.samsung.android.mobileservice.profile.REQUEST_SERVICE");
                    profileIntent.setClassName("com.samsung.android.mobileservice",
                            "com.osp.app.signin.service.SemsAidlService");

                    Logger.log(TAG, "bind ProfileServiceConnection");
                    connectionManager.setBindState("ProfileService", BindState.BINDING);
                    requestBindServices.add("ProfileService");
                    if (!context.bindService(profileIntent, profileServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "ProfileService bindService fail.");
                        connectionManager.setBindState("ProfileService", BindState.UNBOUND);
                        failServices.add("ProfileService");
                    }
                }
            }

            if (services.contains("SocialService")) {
                if (unsupportedServices.contains("SocialService")) {
                    Logger.log(TAG, "Smes not support:" + "SocialService");
                } else if (connectionManager.getBindState("SocialService") == BindState.UNBOUND) {
                    // Unlike the other two, this intent has only an explicit component and no
                    // action.
                    Intent socialIntent = new Intent();
                    socialIntent.setClassName("com.samsung.android.mobileservice",
                            "com.samsung.android.mobileservice.social.MobileServiceSocialService");

                    Logger.log(TAG, "bind SocialServiceConnection");
                    connectionManager.setBindState("SocialService", BindState.BINDING);
                    requestBindServices.add("SocialService");
                    if (!context.bindService(socialIntent, socialServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "SocialService bindService fail.");
                        connectionManager.setBindState("SocialService", BindState.UNBOUND);
                        failServices.add("SocialService");
                    }
                }
            }

            // Counts binds that were started, including any that then failed.
            Logger.log(TAG,
                    String.format("requestBindServices.size() %d", requestBindServices.size()));

            // All failed names go into one EVT_CONNECT_FAIL; the handler uses only arg1 from that
            // message and tears down every binding, including ones that did start.
            if (failServices.size() > 0) {
                Logger.log(TAG, "failServices => " + failServices.size());
                String[] failedNames = new String[failServices.size()];
                failServices.toArray(failedNames);
                handler.sendMessage(handler.obtainMessage(EVT_CONNECT_FAIL,
                        ResultCode2.CAUSE_AGENT_NOT_AVAILABLE.getCode(), 0, failedNames));
            }
        }

        /**
         * Because isAllConnected skips unsupported services, requested {AuthService,
         * SocialService} with SocialService unsupported completes as soon as AuthService reports.
         */
        private void markServiceConnected(String serviceName) {
            connectionManager.addConnected(serviceName);
            if (connectionManager.isAllConnected()) {
                handler.sendMessage(handler.obtainMessage(EVT_ALL_REQUESTED_SERVICE_CONNECTED));
            }
        }

        /**
         * Runs on the handler thread after the common service connects, and makes blocking remote
         * calls through checkServiceState. On NO_PROBLEM it chains to binding the requested
         * services; otherwise it reports the returned cause.
         */
        private void finishConnect() {
            ResultCode2 code = checkServiceState();

            // The common service is needed only for the checks, so it is unbound before the result
            // is acted on, on both the success and the failure path.
            if (connectionManager.getBindState("CommonService") != BindState.UNBOUND) {
                context.unbindService(commonServiceConnection);
                connectionManager.setBindState("CommonService", BindState.UNBOUND);
                commonService = null;
            }

            if (code != ResultCode2.NO_PROBLEM) {
                Logger.log(TAG, "mobile service is NOT ready to serivce." + code.getCode()
                        + Logger.identityOf(this));
                handler.sendMessage(handler.obtainMessage(EVT_CONNECT_FAIL, code.getCode(), 0,
                        null));
            } else {
                Logger.log(TAG, "mobile service is ready to serivce." + Logger.identityOf(this));
                handler.sendMessage(handler.obtainMessage(CMD_CONNECT_REQUESTED_SERIVCES));
            }
        }

        /**
         * Ends a session: clears semsVersion, unbinds the common service and each requested
         * service that is BINDING or BOUND, nulls the interface fields and resets
         * unsupportedServices and ConnectionManager so the next connect starts fresh.
         */
        private void disconnectAll() {
            // Cleared under lock so the public version queries and a pending notifySuccess see the
            // session as gone.
            synchronized (lock) {
                semsVersion = null;
            }

            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, so only services not marked UNBOUND are unbound; a BINDING one is
            // unbound too, which drops its pending bind.
            if (connectionManager.getBindState("CommonService") != BindState.UNBOUND) {
                context.unbindService(commonServiceConnection);
                connectionManager.setBindState("CommonService", BindState.UNBOUND);
            }

            commonService = null;
            if (isRequested("AuthService")
                    && connectionManager.getBindState("AuthService") != BindState.UNBOUND) {
                context.unbindService(authServiceConnection);
                connectionManager.setBindState("AuthService", BindState.UNBOUND);
                Logger.log(TAG, "unbindService AuthService");
            }

            authService = null;

            if (isRequested("ProfileService")
                    && connectionManager.getBindState("ProfileService") != BindState.UNBOUND) {
                context.unbindService(profileServiceConnection);
                connectionManager.setBindState("ProfileService", BindState.UNBOUND);
                Logger.log(TAG, "unbindService ProfileService");
            }

            profileService = null;

            if (isRequested("SocialService")
                    && connectionManager.getBindState("SocialService") != BindState.UNBOUND) {
                context.unbindService(socialServiceConnection);
                connectionManager.setBindState("SocialService", BindState.UNBOUND);
                Logger.log(TAG, "unbindService SocialService");
            }

            socialService = null;
            unsupportedServices.clear();
            // Clearing connectedServices means the next connect's callbacks post
            // EVT_REQUESTED_SERVICE_CONNECTED again instead of reporting a reconnect through
            // changeListener.
            connectionManager.clearAll();
        }

        /**
         * Rebinds requested, supported services whose bind state is UNBOUND, for example after
         * onServiceDisconnected set it back. Failures only appear in the log; no fail event is
         * sent and state stays 2. A rebind that succeeds finds its name in connectedServices and
         * is reported through changeListener.onChanged(1, name).
         */
        private void reconnectServices(HashSet<String> services) {

            Logger.log(TAG, "reconnectInternal " + services.toString() + Logger.identityOf(this));
            HashSet<String> requestBindServices = new HashSet<String>();
            HashSet<String> failServices = new HashSet<String>();

            if (services.contains("AuthService")) {
                if (unsupportedServices.contains("AuthService")) {
                    Logger.log(TAG, "Smes not support:" + "AuthService");
                } else if (connectionManager.getBindState("AuthService") == BindState.UNBOUND) {
                    Intent authIntent = new Intent();
                    authIntent
                            .setAction("com.samsung.android.mobileservice.auth.REQUEST_SERVICE");
                    authIntent.setClassName("com.samsung.android.mobileservice",
                            "com.osp.app.signin.service.SemsAidlService");

                    Logger.log(TAG, "bind AuthServiceConnection");
                    requestBindServices.add("AuthService");
                    connectionManager.setBindState("AuthService", BindState.BINDING);
                    if (!context.bindService(authIntent, authServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "AuthService bindService fail.");
                        connectionManager.setBindState("AuthService", BindState.UNBOUND);
                        failServices.add("AuthService");
                    }
                }
            }

            if (services.contains("ProfileService")) {
                if (unsupportedServices.contains("ProfileService")) {
                    Logger.log(TAG, "Smes not support:" + "ProfileService");
                } else if (connectionManager.getBindState("ProfileService") == BindState.UNBOUND) {

                    Intent profileIntent = new Intent();
                    profileIntent
                            .setAction("com.samsung.android.mobileservice.profile.REQUEST_SERVICE");
                    profileIntent.setClassName("com.samsung.android.mobileservice",
                            "com.osp.app.signin.service.SemsAidlService");

                    Logger.log(TAG, "bind ProfileServiceConnection");
                    connectionManager.setBindState("ProfileService", BindState.BINDING);
                    requestBindServices.add("ProfileService");
                    if (!context.bindService(profileIntent, profileServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "ProfileService bindService fail.");
                        connectionManager.setBindState("ProfileService", BindState.UNBOUND);
                        failServices.add("ProfileService");
                    }
                }
            }

            if (services.contains("SocialService")) {
                if (unsupportedServices.contains("SocialService")) {
                    Logger.log(TAG, "Smes not support:" + "SocialService");
                } else if (connectionManager.getBindState("SocialService") == BindState.UNBOUND) {
                    Intent socialIntent = new Intent();
                    socialIntent.setClassName("com.samsung.android.mobileservice",
                            "com.samsung.android.mobileservice.social.MobileServiceSocialService");

                    Logger.log(TAG, "bind SocialServiceConnection");
                    connectionManager.setBindState("SocialService", BindState.BINDING);
                    requestBindServices.add("SocialService");
                    if (!context.bindService(socialIntent, socialServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        Logger.log(TAG, "SocialService bindService fail.");
                        connectionManager.setBindState("SocialService", BindState.UNBOUND);
                        failServices.add("SocialService");
                    }
                }
            }

            // Both counts are logged only; nothing else reads these sets.
            Logger.log(TAG, String.format("reconnect requestBindServices.size() %d",
                    requestBindServices.size()));
            Logger.log(TAG,
                    String.format("reconnect failServices.size() %d", failServices.size()));
        }

        /**
         * Delivers the result on the main thread. The second onSuccess argument is true only when
         * no requested service was marked unsupported.
         */
        private void notifySuccess() {
            // A new Handler on the main looper makes the callback run on the main thread rather
            // than on the handler thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        // semsVersion is read when the Runnable runs, not when it is posted; if
                        // disconnectAll cleared it in between, the caller gets
                        // CAUSE_CONNECT_CANCELED instead of success.
                        if (connectCallback != null && semsVersion != null) {
                            connectCallback.onSuccess(semsVersion.getFlags(),
                                    unsupportedServices.size() == 0);
                        } else if (connectCallback != null && semsVersion == null) {
                            connectCallback.onFailure(ResultCode2.CAUSE_CONNECT_CANCELED.getCode());
                        }
                    }
                }
            });
        }

        /**
         * cause is final so the posted Runnable can capture it; the callback runs later on the
         * main thread.
         */
        private void notifyFailure(final int cause) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (connectCallback != null) {
                        connectCallback.onFailure(cause);
                    }
                }
            });
        }

        /**
         * Each message first checks state, so stale events from a session that was already torn
         * down (state 0) are dropped instead of restarting work.
         */
        @Override
        public final void handleMessage(Message message) {

            switch (message.what) {
                // In state 1 and 3 the request is ignored; in state 2 success is reported again;
                // only from 0 does a new connect start.
                case CMD_CONNECT:
                    Logger.log(TAG, "MESSAGE CMD_CONNECT");
                    if (state == 1) {
                        Logger.log(TAG, "connection is already under going.");
                        return;
                    }
                    if (state == 2) {
                        Logger.log(TAG, "connection is already complete.");
                        notifySuccess();
                        return;
                    }

                    if (state == 3) {
                        Logger.log(TAG, "connect request during pending disconnect.");
                        return;
                    }

                    if (state == 0) {
                        Logger.log(TAG, "connection is requested.");
                        state = 1;
                        // The timeout is armed before any bind starts, so a bind that never calls
                        // back still ends in EVT_CONNECT_FAIL after 20000 ms.
                        sendMessageDelayed(obtainMessage(EVT_CONNECT_TIMED_OUT),
                                INTERVAL_MAX_CONNECT_TIMEOUT);
                        sendMessage(obtainMessage(CMD_CONNECT_COMMONSERVICE));
                    }
                    break;

                case CMD_CONNECT_COMMONSERVICE:
                    Logger.log(TAG, "MESSAGE CMD_CONNECT_COMMONSERVICE");
                    connectCommonService();
                    break;

                // Posted by finishConnect only after the version checks returned NO_PROBLEM.
                case CMD_CONNECT_REQUESTED_SERIVCES:
                    Logger.log(TAG, "MESSAGE CMD_CONNECT_REQUESTED_SERIVCES");

                    connectServices(requestedServices);

                    break;

                // In state 0 only the waiting disconnect() is woken; in 2 everything is torn down;
                // in 1 the disconnect is deferred by moving to 3; in 3 it is already pending.
                case CMD_DISCONNECT:
                    Logger.log(TAG, "MESSAGE CMD_DISCONNECT");

                    if (state == 0) {
                        Logger.log(TAG, "service not connected.");
                        synchronized (lock) {
                            // Wakes disconnect() before its 100 ms wait runs out.
                            lock.notifyAll();
                        }
                        return;
                    }

                    if (state == 2) {
                        Logger.log(TAG, "disconnect services.");
                        disconnectAll();
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        // state goes back to 0 after teardown, so a later CMD_CONNECT starts a new
                        // sequence.
                        state = 0;
                        return;
                    }

                    if (state == 1) {
                        Logger.log(TAG, "disconnect will done once connection completed");
                        // The teardown happens when EVT_CONNECT_COMPLETE arrives; an
                        // EVT_CONNECT_FAIL in between also tears down and returns to 0.
                        state = 3;
                        return;
                    }

                    if (state == 3) {
                        Logger.log(TAG, "already disconnect request is pending");
                        return;
                    }

                    break;

                // Only a fully connected session (state 2) rebinds; in any other state the request
                // is dropped.
                case CMD_RECONNECT:
                    Logger.log(TAG, "MESSAGE CMD_RECONNECT");
                    if (state != 2) {
                        Logger.log(TAG, "reconnect is not available");
                        return;
                    } else {
                        reconnectServices(requestedServices);
                    }
                    break;

                case EVT_COMMONSERVICE_CONNECTED:
                    Logger.log(TAG, "MESSAGE EVT_COMMONSERVICE_CONNECTED");
                    // State 3 is not skipped here, so the connect runs to completion and the
                    // deferred disconnect is applied at EVT_CONNECT_COMPLETE.
                    if (state == 0) {
                        Logger.log(TAG, "common service connected event was sent, Ignore it.");
                        return;
                    }

                    finishConnect();
                    break;

                case EVT_REQUESTED_SERVICE_CONNECTED:
                    Logger.log(TAG, "MESSAGE EVT_REQUESTED_SERVICE_CONNECTED");
                    if (state == 0) {
                        Logger.log(TAG, "service connected event was sent, Ignore it.");
                        return;
                    }

                    // obj carries the service name set by the ServiceConnection that posted the
                    // event.
                    markServiceConnected((String) message.obj);
                    break;

                case EVT_ALL_REQUESTED_SERVICE_CONNECTED: {
                    Logger.log(TAG, "MESSAGE EVT_ALL_REQUESTED_SERVICE_CONNECTED");
                    if (state == 0) {
                        Logger.log(TAG, "service connected event was sent, Ignore it.");
                        return;
                    }
                    // Completion goes through EVT_CONNECT_COMPLETE so the timeout removal and
                    // state-3 handling happen in one place.
                    sendMessage(obtainMessage(EVT_CONNECT_COMPLETE));
                    break;
                }

                case EVT_CONNECT_COMPLETE:
                    Logger.log(TAG, "MESSAGE EVT_CONNECT_COMPLETE");
                    // The pending timeout is removed first so it cannot fire after the outcome is
                    // decided.
                    removeMessages(EVT_CONNECT_TIMED_OUT);

                    // A disconnect requested mid-connect wins: the just-finished bindings are
                    // released and the caller gets CAUSE_CONNECT_CANCELED.
                    if (state == 3) {
                        Logger.log(TAG, "disconnect service by user during connect");
                        disconnectAll();
                        if (connectCallback != null) {
                            notifyFailure(ResultCode2.CAUSE_CONNECT_CANCELED.getCode());
                        }
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        state = 0;
                        return;
                    } else if (state == 0) {
                        Logger.log(TAG, "service connection completed event was sent, Ignore it.");
                        return;
                    }
                    // notifySuccess only posts to the main thread, so setting state 2 afterwards
                    // still happens before the next handler message.
                    notifySuccess();
                    state = 2;
                    break;

                // Handled in any state; arg1 holds the cause code from the sender.
                case EVT_CONNECT_FAIL:
                    Logger.log(TAG, "MESSAGE EVT_CONNECT_FAIL");
                    removeMessages(EVT_CONNECT_TIMED_OUT);

                    // The failure is posted to the main thread before teardown, but it runs there
                    // later, by which time disconnectAll has usually finished.
                    if (connectCallback != null) {
                        notifyFailure(message.arg1);
                    }

                    disconnectAll();

                    synchronized (lock) {
                        lock.notifyAll();
                    }

                    state = 0;
                    break;

                // The failure is put at the front of the queue so it is handled before any
                // connection events already waiting.
                case EVT_CONNECT_TIMED_OUT: {
                    Logger.log(TAG, "MESSAGE EVT_CONNECT_TIMED_OUT");

                    sendMessageAtFrontOfQueue(obtainMessage(EVT_CONNECT_FAIL,
                            ResultCode2.CAUSE_CONNECT_TIMEOUT.getCode(), 0, null));
                    break;
                }
            }
        }
    }

    /**
     * UNBOUND is the default for a name with no entry; BINDING means bindService was called and
     * onServiceConnected has not arrived; BOUND means it has.
     */
    enum BindState {
       UNBOUND, BINDING, BOUND
    }

    /**
     * Tracks bind state per name, including "CommonService", and which requested services reported
     * a first connection during this session.
     */
    private class ConnectionManager {

        /**
         * A name with no entry reads as UNBOUND, so clearAll returns every service to UNBOUND.
         */
        private HashMap<String, BindState> bindStates = new HashMap<String, BindState>();
        /**
         * Holds names that sent EVT_REQUESTED_SERVICE_CONNECTED; the ServiceConnection callbacks
         * use it to tell a first connection from a reconnection.
         */
        private HashSet<String> connectedServices = new HashSet<String>();

        /**
         * A service is still pending only if it is requested, not unsupported, and not yet
         * connected. Example: requested {AuthService, ProfileService}, ProfileService unsupported,
         * connected {AuthService} gives true. With no requested services it returns true.
         */
        private boolean isAllConnected() {
            boolean connectedAll = true;

            if (requestedServices.contains("AuthService")
                    && !unsupportedServices.contains("AuthService")
                    && !connectedServices.contains("AuthService")) {
                Logger.log(TAG, "AuthService is not connected yet.");
                connectedAll = false;
            }

            if (requestedServices.contains("ProfileService")
                    && !unsupportedServices.contains("ProfileService")
                    && !connectedServices.contains("ProfileService")) {
                Logger.log(TAG, "ProfileService is not connected yet.");
                connectedAll = false;
            }

            if (requestedServices.contains("SocialService")
                    && !unsupportedServices.contains("SocialService")
                    && !connectedServices.contains("SocialService")) {
                Logger.log(TAG, "SocialService is not connected yet.");
                connectedAll = false;
            }

            if (connectedAll) {
                Logger.log(TAG, "All reqeusted services are connected.");
            }

            return connectedAll;
        }

        /**
         * Synchronized because ServiceConnection callbacks run on the main thread while the
         * handler thread reads and writes the same map.
         */
        public synchronized BindState getBindState(String serviceName) {
            BindState bindState = BindState.UNBOUND;
            if (!bindStates.containsKey(serviceName)) {
               bindState = BindState.UNBOUND;
            } else {
               bindState = bindStates.get(serviceName);
               Logger.log(TAG, "bindState " + serviceName + ": " + bindState + " in getBindState()");
            }
            return bindState;
        }

        /**
         * Returns the state that was set.
         */
        public synchronized BindState setBindState(String serviceName, BindState state) {
            Logger.log(TAG, "bindState " + serviceName + ": " + state + " in setBindState()");
            bindStates.put(serviceName, state);
            return state;
        }

        public synchronized void clearAll() {
            Logger.log(TAG, "clear in ServiceConnectionManager");
            connectedServices.clear();
            bindStates.clear();
        }

        /**
         * Called from markServiceConnected on the handler thread.
         */
        public void addConnected(String serviceName) {
            Logger.log(TAG, "add " + serviceName + " in connectionManager");
            connectedServices.add(serviceName);
        }

        /**
         * Read by the ServiceConnection callbacks to choose between posting a connected event and
         * reporting a reconnect.
         */
        public boolean hasConnected(String serviceName) {
            boolean result = false;
            if (connectedServices.contains(serviceName)) {
                Logger.log(TAG, "ConnectionManager has " + serviceName);
                result = true;
            } else {
                Logger.log(TAG, "ConnectionManager does not have " + serviceName);
                result = false;
            }
            return result;
        }
    }

    /**
     * onServiceConnected sets BOUND, keeps the interface and posts EVT_COMMONSERVICE_CONNECTED,
     * which leads to finishConnect; onServiceDisconnected only clears the interface and posts
     * nothing.
     */
    private ServiceConnection commonServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIBinder) {
            connectionManager.setBindState("CommonService", BindState.BOUND);
            commonService = CommonApi.CommonStub.asInterface(serviceIBinder);
            Logger.log(TAG, "common service connection established!" + Logger.identityOf(this));

            handler.sendMessage(handler.obtainMessage(EVT_COMMONSERVICE_CONNECTED));

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            connectionManager.setBindState("CommonService", BindState.UNBOUND);
            commonService = null;
            Logger.log(TAG, "CommonService disconnected!" + Logger.identityOf(this));
        }
    };

    /**
     * The first connection in a session posts EVT_REQUESTED_SERVICE_CONNECTED; a later one, with
     * the name already in connectedServices, is reported to changeListener as onChanged(1,
     * "AuthService"). A disconnect sets UNBOUND and reports onChanged(-1, "AuthService").
     */
    private ServiceConnection authServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIBinder) {
            authService = AuthApi2.AuthStub.asInterface(serviceIBinder);
            connectionManager.setBindState("AuthService", BindState.BOUND);
            Logger.log(TAG,
                    "AuthApi service connection established!" + Logger.identityOf(this));
            // The name enters connectedServices only when the handler processes the event, so
            // until then a repeated callback is still treated as a first connection.
            if (!connectionManager.hasConnected("AuthService")) {
                handler.sendMessage(handler.obtainMessage(EVT_REQUESTED_SERVICE_CONNECTED,
                        "AuthService"));
            } else {
                if (changeListener != null) {
                    Logger.log(TAG, "AuthService service reconnected!" + Logger.identityOf(this));
                    changeListener.onChanged(1, "AuthService");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            connectionManager.setBindState("AuthService", BindState.UNBOUND);
            authService = null;
            Logger.log(TAG, "AuthApi service disconnected!" + Logger.identityOf(this));
            if (changeListener != null) {
                changeListener.onChanged(-1, "AuthService");
            }
        }
    };

    /**
     * Follows the same pattern as authServiceConnection for "ProfileService": first connection
     * posts an event, later ones report onChanged(1), disconnects report onChanged(-1).
     */
    private ServiceConnection profileServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIBinder) {
            profileService = ProfileApi.ProfileStub.asInterface(serviceIBinder);
            connectionManager.setBindState("ProfileService", BindState.BOUND);
            Logger.log(TAG, "ProfileApi service connection established!" + Logger.identityOf(this));

            if (!connectionManager.hasConnected("ProfileService")) {
                handler.sendMessage(handler.obtainMessage(EVT_REQUESTED_SERVICE_CONNECTED,
                        "ProfileService"));
            } else {
                if (changeListener != null) {
                    Logger.log(TAG,
                            "ProfileService service reconnected!" + Logger.identityOf(this));
                    changeListener.onChanged(1,
                            "ProfileService");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            connectionManager.setBindState("ProfileService", BindState.UNBOUND);
            profileService = null;
            Logger.log(TAG, "ProfileApi service disconnected!" + Logger.identityOf(this));
            if (changeListener != null) {
                changeListener
                        .onChanged(-1, "ProfileService");
            }
        }
    };

    /**
     * Follows the same pattern as authServiceConnection for "SocialService".
     */
    private ServiceConnection socialServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIBinder) {
            socialService = ISocialService.Stub.asInterface(serviceIBinder);
            connectionManager.setBindState("SocialService", BindState.BOUND);
            Logger.log(TAG,
                    "SocialApi service connection established!" + Logger.identityOf(this));

            if (!connectionManager.hasConnected("SocialService")) {
                handler.sendMessage(handler.obtainMessage(EVT_REQUESTED_SERVICE_CONNECTED,
                        "SocialService"));
            } else {
                if (changeListener != null) {
                    Logger.log(TAG,
                            "SocialService service reconnected!" + Logger.identityOf(this));
                    changeListener.onChanged(1,
                            "SocialService");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            connectionManager.setBindState("SocialService", BindState.UNBOUND);
            socialService = null;
            Logger.log(TAG, "SocialApi service disconnected!" + Logger.identityOf(this));

            if (changeListener != null) {
                changeListener.onChanged(-1,
                        "SocialService");
            }
        }
    };

    /**
     * Set by the connection callbacks and cleared on disconnect or teardown; null whenever the
     * matching service is not bound.
     */
    private CommonApi commonService;
    private AuthApi2 authService;
    private ProfileApi profileService;
    private ISocialService socialService;

    /**
     * to inspect data migration and Sems version here.
     */
    private ResultCode2 checkServiceState() {
        // The data-migration step returns NO_PROBLEM on every path, so the version exchange
        // decides the result.
        ResultCode2 result = ResultCode2.NO_PROBLEM;

        // to check data migration
        result = checkDataMigration();
        if (result == ResultCode2.NO_PROBLEM) {
            // to check Sems version
            result = exchangeVersion();
            if (result != ResultCode2.NO_PROBLEM) {
            }
        }

        return result;
    }

    /**
     * A failed data migration is only logged; the connection goes on.
     */
    private ResultCode2 checkDataMigration() {
        boolean dataMigrated = false;
        // A RemoteException leaves dataMigrated false, so it is logged the same way as a reply
        // saying migration did not happen.
        try {
            Logger.log(TAG, "check data migration+++");
            dataMigrated = commonService.isDataMigrated();
            Logger.log(TAG, "check data migration---");
        } catch (RemoteException e) {
            Logger.logException(e);
        }

        ResultCode2 result = ResultCode2.NO_PROBLEM;
        if (!dataMigrated) {
            Logger.log(TAG, "migration fail. But nothing can do.");
        }
        return result;
    }

    /**
     * Exchange SDK version with sems
     * 
     * @return NO_PROBLEM, with unsupported services collected, or the CAUSE_ code of the
     *         failed check
     * @see ResultCode2#CAUSE_AGENT_FORCE_UPDATE_REQUIRED
     * @see ResultCode2#CAUSE_SDK_OLD_VERSION
     * @see ResultCode2#CAUSE_AGENT_OLD_VERSION
     * @see ResultCode2#CAUSE_AGENT_NOT_AVAILABLE
     */
    private ResultCode2 exchangeVersion() {
        // The request lists this SDK's version code and every requested name, so the agent's reply
        // covers each service this session asks for.
        VersionInfo sdkVersionInfo = new VersionInfo();
        sdkVersionInfo.addSdkVersion(MobileServiceUtils.getSdkVersionCode());
        for (String serviceName : requestedServices) {
            sdkVersionInfo.addService(serviceName);
        }

        try {
            // semsVersion is replaced before the status checks, so it holds the reply even when a
            // check below fails; the failure path then clears it in disconnectAll.
            semsVersion = new VersionInfo(commonService.requestVersion(sdkVersionInfo
                    .toRequestString()));
        } catch (Exception e) {
            Logger.log(TAG, "error during version exchange.");
            return ResultCode2.CAUSE_AGENT_NOT_AVAILABLE;
        }

        Logger.log(TAG, "sems version:" + semsVersion.getSemsVersion());

        ResultCode2 result;
        // The checks run in this order and the first match decides, so a status of 3 is reported
        // as a forced update even if the version is also negative.
        if (semsVersion.getStatus() == 3) {
            // force update is needed
            Logger.log(TAG, "Force update is needed for old agent");
            result = ResultCode2.CAUSE_AGENT_FORCE_UPDATE_REQUIRED;
        } else if (semsVersion.getStatus() == 2) {
            // SDK version is lower than min SEMS requried.
            Logger.log(TAG, "SDK version " + MobileServiceUtils.getSdkVersionCode()
                    + " is lower than min SEMS required SDK version");
            result = ResultCode2.CAUSE_SDK_OLD_VERSION;
        } else if (semsVersion.getSemsVersion() < 0) {
            Logger.log(TAG, "sems version " + semsVersion.getSemsVersion()
                    + " is lower than min required version " + 0);
            result = ResultCode2.CAUSE_AGENT_OLD_VERSION;
        } else if (semsVersion.getStatus() == 4) {
            // Agent is not available
            Logger.log(TAG, "Agent is not available");
            result = ResultCode2.CAUSE_AGENT_NOT_AVAILABLE;
        } else {
            // check unsupported service
            for (String reqeustedService : requestedServices) {
                // Example: getServiceStatus 5 and getServiceError 0 keeps the service;
                // getServiceStatus 0, or any non-zero getServiceError, adds it to
                // unsupportedServices, where binding and the completeness check skip it.
                int serviceVersionInSMES = semsVersion.getServiceStatus(reqeustedService);
                int serviceFlags = semsVersion.getServiceError(reqeustedService);
                if (serviceVersionInSMES == 0 || serviceFlags != 0) {
                    unsupportedServices.add(reqeustedService);
                }
                Logger.log(TAG, "requested service:" + reqeustedService + "["
                        + serviceVersionInSMES + "], status: " + serviceFlags);
            }
            result = ResultCode2.NO_PROBLEM;
        }
        return result;
    }

    /**
     * check if the agent is installed.
     * 
     * @see ResultCode2#CAUSE_AGENT_NOT_INSTALLED
     */
    private ResultCode2 checkAgentInstalled() {
        ResultCode2 result;
        // Runs synchronously on the caller's thread, before any message is posted.
        boolean installed = MobileServiceUtils.isAgentInstalled(getContext());
        if (!installed) {
            result = ResultCode2.CAUSE_AGENT_NOT_INSTALLED;
        } else {
            result = ResultCode2.NO_PROBLEM;
        }
        return result;
    }

    /**
     * A failed install check calls connectCallback.onFailure directly on the calling thread, while
     * every later outcome arrives on the main thread through the handler. Otherwise the call
     * returns at once and the result follows asynchronously.
     */
    @Override
    public void connect() {
        Logger.log(TAG, "connect ");

        // disconnect() unregisters the receiver and sets it to null, so this re-registers it for
        // the new session.
        if (packageReceiver == null) {
            packageReceiver = new PackageAddedReceiver();
            context.registerReceiver(packageReceiver, packageFilter);
        }

        ResultCode2 result = ResultCode2.NO_PROBLEM;

        result = checkAgentInstalled();

        if (result != ResultCode2.NO_PROBLEM) {
            if (connectCallback != null) {
                connectCallback.onFailure(result.getCode());
            }
            Logger.log(TAG, "MobileService agent is not installed.");
        } else {
            handler.sendMessage(handler.obtainMessage(CMD_CONNECT));
        }
    }

    /**
     * The listener is called from ServiceConnection callbacks on the main thread with 1 when a
     * service reconnects and -1 when it disconnects.
     */
    @Override
    public void setChangeListener(ServiceSession.ChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * disconnectAll uses this to unbind only services this session asked for.
     */
    public boolean isRequested(String serviceName) {
        return requestedServices.contains(serviceName);
    }

    /**
     * Unregisters the package receiver, then asks the handler to tear down and waits at most 100
     * ms on lock. The wait ends early on notifyAll; if the handler is mid-connect (state 1),
     * teardown is deferred and this returns after the timeout with the bindings still in place.
     */
    @Override
    public void disconnect() {
        Logger.log(TAG, "disconnect");

        // The null check keeps a second disconnect() from unregistering a receiver that is no
        // longer registered, which would throw.
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        handler.sendMessage(handler.obtainMessage(CMD_DISCONNECT));
        synchronized (lock) {
            try {
                lock.wait(100);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }

        Logger.log(TAG, "disconnect done");
    }

    /** Whether the agent named the API as supported in the version exchange. */
    public boolean isSupportedApi(String apiName) {
        synchronized (lock) {
            // Returns false before any version exchange and after disconnectAll has cleared
            // semsVersion.
            return semsVersion != null && semsVersion.isSupportedApi(apiName);
        }
    }

    /**
     * Example: a reported version of 0, or no semsVersion at all, makes this false; any positive
     * version makes it true.
     */
    public boolean isServiceAvailable(String serviceName) {
        return getServiceVersion(serviceName) > 0;
    }

    /**
     * Returns 0 when no version exchange has succeeded in the current session.
     */
    public int getServiceVersion(String serviceName) {
        int version = 0;
        synchronized (lock) {
            if (semsVersion != null) {
                version = semsVersion.getServiceVersion(serviceName);
            }
        }
        return version;
    }

    /**
     * Computed from the connected-service set, not from the handler state; after disconnectAll
     * empties that set it is false unless nothing was requested.
     */
    @Override
    public boolean isConnected() {
        return connectionManager.isAllConnected();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Null until AuthService binds and after it disconnects or is torn down.
     */
    public AuthApi2 getAuthService2() {
        Logger.log(TAG, "mAuthService = " + authService);
        return authService;
    }

    /**
     * Returns the bound social service, or null if it is not bound.
     */
    public ISocialService getSocialService() {
        Logger.log(TAG, "mSocialService = " + socialService);
        return socialService;
    }

    /**
     * Returns 0 when there is no auth service, the auth bundle is null or empty, or a
     * RemoteException is thrown; 1 when the auth bundle has content but the state bundle is null
     * or empty; 3 when both have content. Example: non-empty auth bundle and null state bundle
     * gives 1.
     */
    public int getAuthorizedState() {
        int isAuthorized = 0;
        try {
            if (getAuthService2() == null) {
                Logger.log(TAG, "getAuthService() return null!");
                return isAuthorized;
            } else {
                // Both bundles are fetched before either is inspected, so a RemoteException from
                // either call leaves the result at 0.
                Bundle authBundle = getAuthService2().getAuthBundle();
                Bundle stateBundle = getAuthService2().getStateBundle();

                if (authBundle == null || authBundle.isEmpty()) {
                    isAuthorized = 0;
                } else {
                    if (stateBundle == null || stateBundle.isEmpty()) {
                        isAuthorized = 1;
                    } else {
                        isAuthorized = 3;
                    }
                }
            }
        } catch (RemoteException e){
            Logger.logException(e);
        }

        Logger.log(TAG, "getAuthorized:" + isAuthorized);
        return isAuthorized;
    }
}
