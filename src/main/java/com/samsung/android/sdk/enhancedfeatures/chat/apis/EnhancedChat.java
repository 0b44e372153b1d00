/*
 * Gives an app one shared object for chat lookups, chat channel setup, public key exchange and
 * push handling, registered with EnhancedFeatures as its feature callback. Chat ID and MSISDN
 * lookups check the local MessageChatIdTable first, ask the server only for entries it lacks,
 * store the server's answers in the table and report the combined list. getEnhancedChatChannel
 * builds one EnhancedChatChannel and reuses it. The key set comes from KeyManager, or from
 * KeySetRefresher when none is stored. onDeregister clears the channel, key, cache table and
 * singleton. onPushReceive closes the channel and hands the parsed push entry to the push
 * listener.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.DuidMsisdnListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.EnhancedChatListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.EnhancedChatPushListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.GetChatChannelListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.PublicKeyListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.PushEntry;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.KeyManager;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.KeySetRefresher;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.db.MessageChatIdTable;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.listener.KeyUpdateLister;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.util.FLog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.AuthorizationListenerImpl;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.message.MessageSecurity;
import com.samsung.android.sdk.ssf.message.MessageUser;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.io.User;

import java.util.ArrayList;

/**
 * This class provides the information and methods to use Enhanced Chat service functions.
 * 
 */
public class EnhancedChat implements EnhancedFeatureInterface {

    private static final String TAG = EnhancedChat.class.getSimpleName();

    /**
     * 15 × 24 × 3600 × 1000 = 1,296,000,000 milliseconds.
     */
    private static final long REFRESH_KEY_SET_CYCLE = 15 * 24 * 3600 * 1000L; // 15 days

    /**
     * Set lazily by getInstance and reset to null by onDeregister, so the next getInstance after a
     * deregistration builds and registers a new instance.
     */
    private static EnhancedChat sInstance = null;

    /**
     * Supplies the initial app ID and the service ID used by the public key calls.
     */
    private EnhancedFeatures mEnhancedFeatures = null;

    /**
     * A single slot: addPushListener overwrites it, and onPushReceive reads it again on the posted
     * runnable.
     */
    private EnhancedChatPushListener pushListener;

    /**
     * Starts as the EnhancedFeatures app ID and can be replaced by setConfig; it is read on each
     * lookup call and when a channel is built.
     */
    private String appId;

    /**
     * Set back to false at the end of each posted result in getEnhancedChatChannel, on both the
     * success and the error path.
     */
    private boolean isInProgress;

    /**
     * Created on the first successful getEnhancedChatChannel and handed out again on later calls.
     * onDeregister shuts it down and clears it; onPushReceive only closes it.
     */
    private EnhancedChatChannel enhancedChatChannel;

    /**
     * Private, so getInstance is the only way in; it hands this object to EnhancedFeatures as its
     * EnhancedFeatureInterface.
     */
    private EnhancedChat(EnhancedFeatures enhancedFeatures) {
        mEnhancedFeatures = enhancedFeatures;
        appId = mEnhancedFeatures.getAppId();

        // 6 is the feature type under which Enhanced Chat is registered
        mEnhancedFeatures.registerFeature(6, this);
    }

    /**
     * A null server list yields an empty list rather than null, so callers can call addAll on the
     * result and pass it on without a check.
     */
    private ArrayList<ChatUser> convertMessageUsers(ArrayList<User> messageUserList) {
        ArrayList<ChatUser> chatUserList = new ArrayList<ChatUser>();
        if (messageUserList != null) {
            for (User eachUser : messageUserList) {
                chatUserList.add(new ChatUser(eachUser.getChatId(), eachUser.getMsisdn()));
            }
        }
        return chatUserList;
    }

    /**
     * Uses cachedChatIdMsisdnList as an out-parameter and edits chatIdList in place. Example: a
     * request for [1, 2, 3] where the table knows 2 leaves the cached list holding the pair for 2
     * and returns the same list object, now [1, 3].
     */
    private ArrayList<Long> generateNonCachedChatIds(ArrayList<Long> chatIdList, ArrayList<ChatUser> cachedChatIdMsisdnList) {
        ArrayList<ChatUser> cachedList = MessageChatIdTable.getMsisdnForChatid(chatIdList);
        if (cachedList != null) {
            cachedChatIdMsisdnList.addAll(cachedList);
        }
        ArrayList<Long> cachedChatList = new ArrayList<Long>();
        for (ChatUser chatUser : cachedChatIdMsisdnList) {
            cachedChatList.add(chatUser.getChatId());
        }
        // removeAll compares Long values with equals and drops every copy, so a cached ID given
        // twice is removed twice.
        chatIdList.removeAll(cachedChatList);
        return chatIdList;
    }

    /**
     * Mirror of generateNonCachedChatIds keyed by MSISDN: table hits go into
     * cachedChatIdMsisdnList and are removed from the caller's msisdnList, which is then returned.
     */
    private ArrayList<String> generateNonCachedMsisdn(ArrayList<String> msisdnList, ArrayList<ChatUser> cachedChatIdMsisdnList) {
        ArrayList<ChatUser> cachedList = MessageChatIdTable.getChatidForMsisdn(msisdnList);
        if (cachedList != null) {
            cachedChatIdMsisdnList.addAll(cachedList);
        }
        ArrayList<String> cachedMsisdnList = new ArrayList<String>();
        for (ChatUser chatUser : cachedChatIdMsisdnList) {
            cachedMsisdnList.add(chatUser.getMsisdn());
        }
        msisdnList.removeAll(cachedMsisdnList);
        return msisdnList;
    }

    /**
     * This is the getter to fetch EnhancedChat singleton instance.
     * 
     * @return {@link EnhancedChat}- In case of success, the EnhancedChat instance is returned.
     * @param enhancedFeatures The EnhancedFeatures instance is needed for initiating.
     * 
     * */
    public static synchronized EnhancedChat getInstance(EnhancedFeatures enhancedFeatures) {
        // Returns null when enhancedFeatures is null or anonymous; callers must check for it.
        // Being synchronized makes sure only one instance is created.
        EnhancedChat returnInstance = null;
        if (enhancedFeatures == null) {
            FLog.i("EnhancedFeatures instance null", TAG);
        } else if (enhancedFeatures.isAnonymous()) {
            FLog.i("EnhancedChat is not available for anonymous type", TAG);
        } else {
            // Once created, the instance keeps its first EnhancedFeatures, and later arguments are
            // only checked for null and anonymity.
            if (sInstance == null) {
                sInstance = new EnhancedChat(enhancedFeatures);
            }
            returnInstance = sInstance;
        }
        return returnInstance;
    }

    /**
     * This method registers the listener to receive message for Push message.
     * 
     * @param pushListener {@link EnhancedChatPushListener} This listener will receive new message related events.
     * 
     */
    public void addPushListener(EnhancedChatPushListener pushListener) {
        // Passing null stops push notifications from being forwarded, since onPushReceive skips
        // posting without a listener.
        this.pushListener = pushListener;
    }

    /**
     * This method is used to get Chat ID from MSISDN.
     * 
     * @param reqID The request-id is used to track the request.
     * @param msisdnList {@link String} The MSISDN list.
     * @param duidMsisdnListener {@link DuidMsisdnListener} The listener interface for receiving{@code Chat ID/Success Result} or error.
     * @param clientData Developer can send any data to the listener, with this method. The listener will receive clientData in response.
     * 
     */
    public void getChatIdForMsisdn(final long reqID, ArrayList<String> msisdnList, final DuidMsisdnListener duidMsisdnListener, final Object clientData) {
        // msisdnList must not be null, because size() is called at once. The list is also changed
        // in place by the cache split below.
        FLog.d("getChatIdForMsisdn:" + reqID + ", msisdns: " + msisdnList.size(), TAG);
        final SsfClient ssfClient = CommonApplication.getSsfClient(null);
        final ArrayList<ChatUser> cachedChatIdMsisdnList = new ArrayList<ChatUser>();
        // After this call, msisdnList holds only the MSISDNs the table could not resolve, and
        // cachedChatIdMsisdnList holds the resolved pairs.
        ArrayList<String> newMsisndList = generateNonCachedMsisdn(msisdnList, cachedChatIdMsisdnList);
        FLog.d("cachedChatIdMsisdnList:" + cachedChatIdMsisdnList.size() + ", newMsisndList: " + newMsisndList.size(), TAG);
        // When every MSISDN is cached, the listener is called at once on the calling thread and no
        // request is sent.
        if (newMsisndList.isEmpty()) {
            duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
        } else {
            // Only the uncached MSISDNs are sent to the server.
            MessageUser.getDuid(ssfClient, appId, newMsisndList, new SsfListener() {

                @Override
                public void onResponse(int requestType, Object responseData, SsfResult result, Object clientData) {
                    // In this callback, the clientData handed to the listener is the callback's
                    // own parameter, which hides the method argument of the same name.
                    if (result != null) {
                        if (result.httpStatusCode == 200) {
                            // Server answers are stored in the table first so later lookups hit
                            // the cache. The cached pairs are then appended, so the listener gets
                            // the server entries followed by the cached ones.
                            ArrayList<ChatUser> chatUserList = convertMessageUsers((ArrayList<User>) responseData);
                            MessageChatIdTable.insertOrUpdate(chatUserList);
                            chatUserList.addAll(cachedChatIdMsisdnList);
                            duidMsisdnListener.onSuccess(reqID, chatUserList, clientData);
                        } else if (!cachedChatIdMsisdnList.isEmpty()) {
                            duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
                        } else {
                            // onError is reported only when the server failed and nothing was
                            // cached.
                            duidMsisdnListener.onError(reqID, result.httpStatusCode, result.serverErrorMsg, clientData);
                        }
                    } else if (!cachedChatIdMsisdnList.isEmpty()) {
                        duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
                    } else {
                        // A null result object is reported as code -1 with the text "SDK Error",
                        // unless cached pairs exist.
                        duidMsisdnListener.onError(reqID, -1, "SDK Error", clientData);
                    }
                }

                @Override
                public void onProgress(int sent, int total, Object clientData) {
                    // No implementation required.
                }
            }, clientData);
        }
    }

    /**
     * This method is used to initiate a {@link EnhancedChatChannel} object.
     * 
     * @param enhancedChatListener {@link EnhancedChatListener} This listener gets the {@link EnhancedChatChannel} related events.
     * @param getChatChannelListener {@link GetChatChannelListener} This listener interface for receiving{@code Chat channel/Success Result} or error.
     */
    public void getEnhancedChatChannel(final EnhancedChatListener enhancedChatListener, final GetChatChannelListener getChatChannelListener) {
        final SsfClient ssfClient = CommonApplication.getSsfClient(null);
        // The key set stored for the current DUID decides between reusing it and refreshing it.
        final KeySet keySet = KeyManager.getKeySet(ssfClient.getDuid());
        // Used only on the refresh path; it receives the result of KeySetRefresher.start.
        final KeyUpdateLister keyUpdateListener = new KeyUpdateLister() {

            @Override
            public void onKeyUpdateSuccess(final KeySet updatedKeySet) {
                // A null key set means the refresh gave nothing; error 13001 is posted and no
                // channel is built.
                if (updatedKeySet == null) {
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            getChatChannelListener.onError(13001, "Server session initiation failed!");
                            isInProgress = false;
                        }
                    });

                    return;
                }
                // The new key set is stored under the DUID so later calls find it and skip the
                // refresh.
                KeyManager.putKeySet(ssfClient.getDuid(), updatedKeySet);
                CommonApplication.post(new Runnable() {

                    @Override
                    public void run() {
                        // An existing channel is reused. updateKey runs whether the channel was
                        // just built or already existed.
                        if (enhancedChatChannel == null) {
                            enhancedChatChannel = new EnhancedChatChannel(EnhancedChat.this, CommonApplication.getSsfClient(null), updatedKeySet, appId,
                                    enhancedChatListener, new AuthorizationListenerImpl());
                        }
                        enhancedChatChannel.updateKey(updatedKeySet);
                        getChatChannelListener.onSuccess(enhancedChatChannel);
                        isInProgress = false;
                    }
                });
            }
        };

        // With no stored key set, the channel arrives later through keyUpdateListener once
        // KeySetRefresher has finished with the DUID, access token and app ID.
        if (keySet == null) {
            FLog.i("Invalid keySet.", TAG);

            KeySetRefresher keySetRefresher = KeySetRefresher.getInstance();
            keySetRefresher.start(ssfClient.getDuid(), ssfClient.getAccessToken(), appId, keyUpdateListener);
        } else {
            // With a key set in hand, the result is still posted, so getChatChannelListener is
            // never called from inside this method.
            CommonApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (enhancedChatChannel == null) {
                        enhancedChatChannel = new EnhancedChatChannel(EnhancedChat.this, CommonApplication.getSsfClient(null), keySet, appId, enhancedChatListener,
                                new AuthorizationListenerImpl());
                    } else {
                        // A reused channel takes the newest EnhancedChatListener in place of the
                        // one it was built with.
                        enhancedChatChannel.setChatChannelListener(enhancedChatListener);
                    }
                    getChatChannelListener.onSuccess(enhancedChatChannel);
                    isInProgress = false;
                }
            });
        }
    }

    /**
     * This method is used to get MSISDN from Chat ID.
     * 
     * @param reqID The request-id is used to track the request.
     * @param chatIdList The Chat ID list.
     * @param duidMsisdnListener {@link DuidMsisdnListener} The listener interface for receiving{@code MSISDN/Success Result} or error.
     * @param clientData Developer can send any data to the listener, with this method. The listener will receive clientData in response.
     * 
     */
    public void getMsisdnForChatId(final long reqID, ArrayList<Long> chatIdList, final DuidMsisdnListener duidMsisdnListener, final Object clientData) {
        // chatIdList must not be null, and it is changed in place so that it holds only the
        // uncached IDs.
        FLog.d("getMsisdnForChatId:" + reqID + ", chatIdList: " + chatIdList.size(), TAG);
        SsfClient ssfClient = CommonApplication.getSsfClient(null);
        final ArrayList<ChatUser> cachedChatIdMsisdnList = new ArrayList<ChatUser>();
        ArrayList<Long> newChatIds = generateNonCachedChatIds(chatIdList, cachedChatIdMsisdnList);
        FLog.d("cachedChatIdMsisdnList:" + cachedChatIdMsisdnList.size() + ", newChatIds: " + newChatIds.size(), TAG);
        // When every ID is cached, the result comes back at once on the calling thread with no
        // server call.
        if (newChatIds.isEmpty()) {
            duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
        } else {
            // Only the chat IDs the table could not resolve are sent to the server.
            MessageUser.getMsisdn(ssfClient, appId, newChatIds, new SsfListener() {

                @Override
                public void onResponse(int requestType, Object responseData, SsfResult result, Object responseClientData) {
                    if (result != null) {
                        if (result.httpStatusCode == 200) {
                            // Server pairs are stored in the table, then the cached pairs are
                            // appended to make the full reply.
                            ArrayList<ChatUser> chatUserList = convertMessageUsers((ArrayList<User>) responseData);
                            MessageChatIdTable.insertOrUpdate(chatUserList);
                            chatUserList.addAll(cachedChatIdMsisdnList);
                            duidMsisdnListener.onSuccess(reqID, chatUserList, clientData);
                        } else if (!cachedChatIdMsisdnList.isEmpty()) {
                            duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
                        } else {
                            duidMsisdnListener.onError(reqID, result.httpStatusCode, result.serverErrorMsg, responseClientData);
                        }
                    } else if (!cachedChatIdMsisdnList.isEmpty()) {
                        duidMsisdnListener.onSuccess(reqID, cachedChatIdMsisdnList, clientData);
                    } else {
                        duidMsisdnListener.onError(reqID, -1, "SDK Error", responseClientData);
                    }
                }

                @Override
                public void onProgress(int sent, int total, Object clientData) {
                    // No implementation required.
                }
            }, clientData);
        }
    }

    /**
     * This method is used to get Public Key
     * 
     * @param reqID The request-id is used to track the request.
     * @param chatIdList The Chat ID list.
     * @param publicKeyListener {@link PublicKeyListener} The listener interface for receiving{@code Public Key/Success Result} or error.
     * 
     */
    public void getPublicKey(final int reqID, ArrayList<Long> chatIdList, final PublicKeyListener publicKeyListener) {
        // Uses the service ID, not appId, and never goes through the local cache; null is passed
        // as client data.
        MessageSecurity.getPublicKey(CommonApplication.getSsfClient(null), mEnhancedFeatures.getServiceId(), chatIdList, new SsfListener() {
            // Converts the SSF key sets into the public model type. A null array gives a null
            // list, not an empty one, so onSuccess may receive null.
            private ArrayList<com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet> convertPublicKeySet(PublicKeySet[] ssfPubKeySets) {
                ArrayList<com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet> pubKeyList = null;
                if (ssfPubKeySets != null) {
                    pubKeyList = new ArrayList<com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet>();
                    for (PublicKeySet key : ssfPubKeySets) {
                        pubKeyList.add(new com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet(key.getChatId(), key.getPublickey(),
                                key.getSignkey()));
                    }
                }
                return pubKeyList;
            }

            @Override
            public void onResponse(int requestType, Object responseData, SsfResult result, Object clientData) {
                if (result != null) {
                    if (result.httpStatusCode == 200) {
                        PublicKeySet[] ssfPubKeySets = (PublicKeySet[]) responseData;
                        ArrayList<com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet> pubKeyList = convertPublicKeySet(ssfPubKeySets);

                        // Both the SSF request type and the caller's reqID are passed through.
                        publicKeyListener.onSuccess(requestType, reqID, pubKeyList);
                    } else {
                        publicKeyListener.onError(reqID, result.httpStatusCode, result.serverErrorMsg);
                    }
                } else {
                    // A missing result object is reported as code -1 with the text "SDK Error".
                    publicKeyListener.onError(reqID, -1, "SDK Error");
                }
            }

            @Override
            public void onProgress(int sent, int total, Object clientData) {
                // No implementation required.
            }
        }, null);
    }

    @Override
    public void onDeregister() {
        FLog.d("onDeregister...", TAG);
        // The stored key is removed first, so a later getEnhancedChatChannel has to refresh it
        // again.
        KeyManager.removeKey();
        if (enhancedChatChannel != null) {
            // The channel is shut down and the reference dropped, so the next request builds a new
            // channel.
            enhancedChatChannel.shutdown();
            enhancedChatChannel = null;
        }
        // Any EnhancedChat reference the app still holds now points to a detached instance, and
        // getInstance will create another.
        sInstance = null;
        // Clears cached chat ID and MSISDN pairs so no mapping from the old registration survives.
        MessageChatIdTable.clear();
    }

    @Override
    public void onPushReceive(Context context, Intent intent, int result) {

        FLog.d("onPushReceive. Data:" + intent, TAG);
        // The channel is closed on every push, before the payload is checked, and stays assigned,
        // so getEnhancedChatChannel hands back this same object.
        if (enhancedChatChannel != null) {
            enhancedChatChannel.close();
        }
        // The payload is read from the "appData" extra; a null parse result ends handling after an
        // error log.
        final PushEntry pushEntry = PushEntry.parse(intent.getStringExtra("appData"));
        if (pushEntry == null) {
            FLog.e("onPushReceive. Invalid pushEntry.", TAG);
            return;
        }

        FLog.d("Push entry session id: " + pushEntry.chatroomID, TAG);

        // No runnable is posted when no push listener is set.
        if (pushListener != null) {
            CommonApplication.post(new Runnable() {

                @Override
                public void run() {
                    // Reads the field into a local variable so a change between the null check and
                    // the call cannot cause a null dereference.
                    final EnhancedChatPushListener listener = pushListener;
                    if (listener != null) {
                        listener.onIncomingMessageNotification(pushEntry);
                    }
                }
            });
        }
    }

    @Override
    public void onRegister() {
        // No implementation required.
    }

    /**
     * This method updates the app id used by the client.
     * 
     * @param newAppId The new app id.
     * @param forAanymousUser Not used.
     * 
     */
    public void setConfig(String newAppId, boolean forAanymousUser) {
        // Affects only later calls; a channel that already exists keeps the app ID it was built
        // with.
        appId = newAppId;
    }

    /**
     * This method is used to set Public Key
     * 
     * @param reqID The request-id is used to track the request.
     * @param publickeySet Public key set.
     * @param publicKeyListener {@link PublicKeyListener} The listener interface for receiving{@code Public Key/Success Result} or error.
     * 
     */
    public void setPublicKey(final int reqID, com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet publickeySet,
            final PublicKeyListener publicKeyListener) {
        SsfClient ssfClient = CommonApplication.getSsfClient(null);
        // Copies the chat ID, public key and sign key from the public model into the SSF
        // PublicKeySet that the request needs.
        PublicKeySet ssfClientPubKey = new PublicKeySet(publickeySet.getChatId(),
                publickeySet.getPublickey(), publickeySet.getSignkey());
        MessageSecurity.setPublicKey(ssfClient, mEnhancedFeatures.getServiceId(), ssfClientPubKey, new SsfListener() {

            @Override
            public void onResponse(int requestType, Object responseData, SsfResult result, Object clientData) {
                if (result != null) {
                    if (result.httpStatusCode == 200) {
                        // Success carries no key list, so the listener gets null for it.
                        publicKeyListener.onSuccess(requestType, reqID, null);
                    } else {
                        publicKeyListener.onError(reqID, result.httpStatusCode, result.serverErrorMsg);
                    }
                } else {
                    // A null result object is reported as code -1 with the text "SDK Error".
                    publicKeyListener.onError(reqID, -1, "SDK Error");
                }
            }

            @Override
            public void onProgress(int sent, int total, Object clientData) {
                // No implementation required.
            }
        }, null);
    }
}
