/*
 * Keeps one shared connection to a mobile service session that carries the profile, auth and
 * social services, and uses it for two lookups on a phone number: public buddy info and app
 * capability. init() builds the session once and starts connecting. While the connection is in
 * progress, buddy lookups are queued in mActionList. The connect callback replays them and then
 * notifies each registered listener once before dropping them all. The Auth, Buddy and Social API
 * wrappers are created lazily, and only while the session is connected. Buddy results go to
 * CoreAppsContactManager, and the capability check reads a content provider directly.
 */
package com.android.incallui.coreapps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.coreapps.sems.SemsActionInfo;
import com.samsung.android.sdk.mobileservice.auth.AuthApi;
import com.samsung.android.sdk.mobileservice.error.ServiceException;
import com.samsung.android.sdk.mobileservice.error.SessionException;
import com.samsung.android.sdk.mobileservice.error.ApiNotSupportedException;
import com.samsung.android.sdk.mobileservice.ServiceSession;
import com.samsung.android.sdk.mobileservice.social.SocialApi;
import com.samsung.android.sdk.mobileservice.social.buddy.BuddyApi;
import com.samsung.android.sdk.mobileservice.social.buddy.BuddyInfo;
import com.samsung.android.sdk.mobileservice.social.buddy.provider.BuddyContract;
import com.samsung.android.sdk.mobileservice.social.buddy.result.BuddyInfoResult;
import com.samsung.android.sdk.mobileservice.ServiceSessionBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Class for managing SEMS instances.
 */
public class SemsManager {
    public static final String LOG_TAG = "SemsManager";
    /**
     * Created on first use inside the synchronized getInstance(), so two threads calling it at
     * once share one instance.
     */
    private static SemsManager sInstance = null;

    /**
     * Each API field is assigned only by its own getter, once the session is connected, and is
     * then reused on later calls.
     */
    private AuthApi mAuthApi;
    private BuddyApi mBuddyApi;
    private ServiceSession mSession;
    private SocialApi mSocialApi;
    /**
     * Backed by a ConcurrentHashMap, so notifySessionConnected() can iterate while other threads
     * add or remove listeners without a ConcurrentModificationException.
     */
    private final Set<Listener> mListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<Listener, Boolean>(8, 0.9f, 1));

    /** Actions queued while the session connection is still in progress. */
    private ArrayList<SemsActionInfo> mActionList = new ArrayList<SemsActionInfo>();
    /**
     * Set just before connect() and cleared in both connect callbacks. While it is true,
     * requestPublicBuddyInfo() queues work instead of starting it.
     */
    private boolean mIsSessionConnectRunning = false;

    /**
     * A listener is called once per registration and is removed right after the next successful
     * connect.
     */
    public interface Listener {
        public void onSessionConnected();
    }

    private SemsManager() {
    }

    public static synchronized SemsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SemsManager();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        Log.i(LOG_TAG, "addListener", true);
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        Log.i(LOG_TAG, "removeListener", true);
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Called after notification, which makes each listener one-shot.
     */
    public void removeAllListener() {
        Log.i(LOG_TAG, "removeListener", true);
        mListeners.clear();
    }

    /**
     * When the feature flag is off, init() returns before any session is built.
     */
    public static boolean isAgentInstalled() {
        return InCallUIFeature.hasFeature("sems_agent_installed");
    }

    /**
     * Builds the session only when mSession is null, then calls connect() whenever the session is
     * not connected. A later call after clear() therefore reconnects the same session object.
     */
    public void init() {
        Log.i(LOG_TAG, "init()", true);
        if (!isAgentInstalled()) {
            Log.i(LOG_TAG, "agent isn't installed", true);
            return;
        }
        if (mSession == null) {
            // Build the session with the profile, auth and social services.
            mSession = new ServiceSessionBuilder(getContext(),
                    new ServiceSession.ConnectCallback() {
                            @Override
                        public void onSuccess(HashMap<String, Integer> arg0,
                                boolean arg1) {
                            Log.i(LOG_TAG, "connect - onSuccess", true);
                            // The flag is cleared before the queued actions run. The actions then
                            // run in the order they were queued, the list is emptied, and
                            // listeners are notified last.
                            mIsSessionConnectRunning = false;
                            for (SemsActionInfo info : mActionList) {
                                info.action();
                            }
                            mActionList.clear();
                            notifySessionConnected();
                        }

                            @Override
                        public void onFailure(int arg0) {
                            Log.i(LOG_TAG, "connect - onFailure", true);
                            // On failure the queue is left as it is, so queued actions wait for a
                            // later successful connect started by another init().
                            mIsSessionConnectRunning = false;
                        }
                    }).addService("ProfileService")
                    .addService("AuthService")
                    .addService("SocialService").build();
        }
        // The connect step runs on the first call and also on repeat calls whenever the session
        // has dropped.
        if (mSession != null && !mSession.isConnected()) {
            mIsSessionConnectRunning = true;
            Log.i(LOG_TAG, "try connect()", true);
            mSession.setChangeListener(new ServiceSession.ChangeListener() {
                @Override
                public void onChanged(int arg0, String arg1) {
                    Log.i(LOG_TAG, "session state is changed : " + arg0, true);
                }
            });
            mSession.connect();
        }
    }

    /**
     * Only disconnects. The session object and the cached API wrappers stay in their fields for
     * reuse.
     */
    public void clear() {
        Log.i(LOG_TAG, "clear", true);
        if (mSession != null && mSession.isConnected()) {
            Log.i(LOG_TAG, "disconnect session", true);
            mSession.disconnect();
        }
    }

    /**
     * Returns null whenever the session is not connected, even if a wrapper is cached. If
     * construction throws, the exception is logged and null is returned, because mAuthApi stays
     * unset.
     */
    private AuthApi getAuthApi() {
        AuthApi authApi = mAuthApi;
        if (mSession != null && isSessionConnected()) {
            try {
                if (authApi == null) {
                    authApi = new AuthApi(mSession);
                    mAuthApi = authApi;
                }
            } catch (SessionException e) {
                Log.i(LOG_TAG, "getAuthApi - NotConnectedException occured", true);
            } catch (ServiceException e) {
                Log.i(LOG_TAG, "getAuthApi - NotAuthorizedException occcured", true);
            } catch (ApiNotSupportedException e) {
                Log.i(LOG_TAG, "getAuthApi - NotSupportedApiException occcured", true);
            } catch (Exception e) {
                Log.i(LOG_TAG, "getAuthApi - Exception occurend", true);
            }
            return authApi;
        } else {
            Log.i(LOG_TAG, "getAuthApi - mSession is null", true);
            return null;
        }
    }

    private boolean isSamsungAccountEnabled() {
        // getAuthApi() is called once. A null result makes this false.
        AuthApi authApi = getAuthApi();
        // Short-circuit evaluation means getAuthInfo() is called only on a non-null AuthApi.
        boolean enabled = authApi != null && authApi.getAuthInfo().getAuthAccountInfo() != null;
        Log.i(LOG_TAG, "isSamsungAccountEnabled() :" + enabled, true);
        return enabled;
    }

    private boolean isSessionConnected() {
        return mSession != null && mSession.isConnected();
    }

    public Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    /**
     * If the session is already connected, the listener runs at once on the caller's thread.
     * Otherwise it waits for the next successful connect. This method does not start a connection
     * itself, so init() must still be called.
     */
    public void connectSession(Listener l) {
        if (isSessionConnected()) {
            l.onSessionConnected();
        } else {
            addListener(l);
        }
    }

    /**
     * Listeners are cleared after the loop, so a listener added during iteration may be notified
     * and removed, or removed without being notified.
     */
    private void notifySessionConnected() {
        Log.i(LOG_TAG, "notifySessionConnected", true);
        for (Listener l : mListeners) {
            l.onSessionConnected();
        }
        removeAllListener();
    }

    /**
     * Same pattern as getAuthApi(): a cached or newly built wrapper while connected, and null
     * otherwise or when construction throws.
     */
    private BuddyApi getBuddyApi() {
        BuddyApi buddyApi = mBuddyApi;
        if (mSession != null && isSessionConnected()) {
            try {
                if (buddyApi == null) {
                    buddyApi = new BuddyApi(mSession);
                    mBuddyApi = buddyApi;
                }
            } catch (SessionException e) {
                Log.i(LOG_TAG, "getSemsBuddy - NotConnectedException occured", true);
            } catch (ServiceException e) {
                Log.i(LOG_TAG, "getSemsBuddy - NotAuthorizedException occcured", true);
            } catch (ApiNotSupportedException e) {
                Log.i(LOG_TAG, "getSemsBuddy - NotSupportedApiException occcured", true);
            } catch (Exception e) {
                Log.i(LOG_TAG, "getSemsBuddy - Exception occurend", true);
            }
            return buddyApi;
        } else {
            Log.i(LOG_TAG, "getSemsBuddy - mSession is null", true);
            return null;
        }
    }

    /**
     * Does nothing for numbers that already have a contact. Otherwise it either queues the lookup
     * behind a running connect or starts it on an AsyncTask.
     */
    public void requestPublicBuddyInfo(String phoneNumber, boolean isExistContact) {
        Log.i(LOG_TAG, "requestPublicBuddyInfo - contact exist : " + isExistContact, true);
        if (!isExistContact) {
            if (mIsSessionConnectRunning) {
                Log.i(LOG_TAG, "requestPublicBuddyInfo - connecting session is running", true);
                // Stored with the number so the connect callback can replay it through action().
                mActionList.add(new SemsActionInfo(0,
                        phoneNumber));
            } else {
                AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
                    @Override
                    protected void onPostExecute(Object result) {
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Runs on the background thread. Without an account, or without a
                        // BuddyApi, the task ends with no callback to CoreAppsContactManager.
                        if (isSamsungAccountEnabled()) {
                            BuddyApi buddyApi = getBuddyApi();

                            if (null == buddyApi) {
                                Log.i(LOG_TAG, "requestPublicBuddyInfo - getBuddyApi is null", true);
                                return null;
                            }
                            // The parameter order must match task.execute(getContext(),
                            // phoneNumber): index 0 is the context and index 1 is the number.
                            Context context = (Context) params[0];
                            String searchString = (String) params[1];

                            try {
                                buddyApi.requestPublicBuddyInfo(searchString,
                                        new BuddyApi.PublicBuddyInfoResultCallback() {
                                    @Override
                                    public void onResult(
                                            BuddyInfoResult result) {
                                        // A status code of 1 means the request succeeded.
                                        if (result.getStatus().getCode() == 1) {
                                            Log.i(LOG_TAG, "requestPublicBuddyInfo Success", true);

                                            BuddyInfo buddyInfo = result.getBuddyInfo();

                                            // A null buddyInfo is still passed on, so
                                            // onReceiveBuddyInfo receives null for an unregistered
                                            // number.
                                            if (buddyInfo == null) {
                                                Log.i(LOG_TAG, "opponent isn't registered", true);
                                            }
                                            CoreAppsContactManager
                                                    .getInstance().
                                                    onReceiveBuddyInfo(buddyInfo);
                                        } else {
                                            Log.i(LOG_TAG, "requestPublicBuddyInfo fail", true);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.i(LOG_TAG, "requestPublicBuddyInfo occured exception", true);
                            }
                        }
                        return null;
                    }
                };
                // If the executor rejects the task, the lookup is dropped after logging and is not
                // queued for retry.
                try {
                    task.execute(getContext(), phoneNumber);
                } catch (RejectedExecutionException e) {
                    Log.i(LOG_TAG, "updateGeoDescriptionAsync - exception occured", true);
                }
            }
        }
    }

    /**
     * Same pattern as getAuthApi(), building a SocialApi instead.
     */
    private SocialApi getSocialApi() {
        SocialApi socialApi = mSocialApi;
        if (mSession != null && isSessionConnected()) {
            try {
                if (socialApi == null) {
                    socialApi = new SocialApi(mSession);
                    mSocialApi = socialApi;
                }
            } catch (SessionException e) {
                Log.i(LOG_TAG, "getSocialApi - NotConnectedException occured", true);
            } catch (ServiceException e) {
                Log.i(LOG_TAG, "getSocialApi - NotAuthorizedException occcured", true);
            } catch (ApiNotSupportedException e) {
                Log.i(LOG_TAG, "getSocialApi - NotSupportedApiException occcured", true);
            } catch (Exception e) {
                Log.i(LOG_TAG, "getSocialApi - Exception occurend", true);
            }
            return socialApi;
        } else {
            Log.i(LOG_TAG, "getAuthApi - mSession is null", true);
            return null;
        }
    }

    /**
     * Maps the state to an int. It returns -3 when no SocialApi is available (for example, the
     * session is not connected), 1 when getServiceStatus(0) reports true, and 0 otherwise.
     */
    public int getProfilSharingStatus() {
        SocialApi api = getSocialApi();
        if (api == null) {
            Log.i(LOG_TAG, "getProfilSharingServiceStatus - social = null", true);
            return -3;
        } else {
            if (api.getServiceStatus(0).getResult()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Queries the capability provider with the number passed as the msisdn query parameter. It
     * returns true on the first row whose app_id equals EFController.APP_ID. A null cursor, no
     * match or any exception all give false.
     */
    public boolean getProfileAndCapability(String number) {
        String[] projection = new String[] { "app_id" };
        String selection = null;
        String[] selectionArgs = null;
        try {
            Uri uri = BuddyContract.Capability.CONTENT_URI.buildUpon()
                    .appendQueryParameter("msisdn", number).build();
            String appId = EFController.APP_ID;

            Cursor queryCursor = getContext().getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);
            if (queryCursor != null) {
                try {
                    // For example, rows with app_id values A and then APP_ID return true on the
                    // second row. The finally block still closes the cursor on that early return.
                    while (queryCursor.moveToNext()) {
                        Log.i(LOG_TAG, "getProfileAndCapability appID : "
                                + queryCursor.getString(queryCursor
                                        .getColumnIndex("app_id")), true);
                        if (appId.equals(queryCursor.getString(queryCursor
                                .getColumnIndex("app_id")))) {
                            Log.d(LOG_TAG, "getProfileAndCapability appID : matched", true);
                            return true;
                        }
                    }
                } finally {
                    queryCursor.close();
                }
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "getProfileAndCapability exception occured");
        }
        Log.d(LOG_TAG, "getProfileAndCapability appID : not matched");
        return false;
    }

}
