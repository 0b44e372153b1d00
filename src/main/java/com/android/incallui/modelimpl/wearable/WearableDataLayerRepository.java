/*
 * Exchanges in-call data with connected wearable nodes over the Wearable Data Layer. setUp
 * registers this object as a MessageClient listener and tearDown removes it; in between, messages
 * on the primary caller info and smart call paths are parsed from UTF-8 JSON with Gson, cached in
 * fields and pushed to the matching listener set. requestCompanionPrimaryCallerInfo clears the
 * cached caller info, then on an io thread finds reachable nodes with the in-call capability and
 * sends each an empty message on the primary caller info path; any message arriving on that path
 * is handled by onMessageReceived.
 */
package com.android.incallui.modelimpl.wearable;

import com.android.incallui.common.data.CompanionPrimaryCallerInfoData;
import com.android.incallui.common.data.CompanionSmartCallData;
import com.android.incallui.common.data.PrimaryCallerInfoMessageData;
import com.android.incallui.common.data.SmartCallMessageData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class WearableDataLayerRepository
        implements WearableDataLayerDataSource, MessageClient.OnMessageReceivedListener {
    private static final String TAG = "WearableDataLayerRepository";
    /**
     * Capability name used for the node lookup and as the first segment of both paths, which
     * become /w_apps_incallui/primary_caller_info and /w_apps_incallui/smartcall.
     */
    private static final String CAPABILITY_IN_CALL_UI = "w_apps_incallui";
    private static final String MESSAGE_PATH_PRIMARY_CALLER_INFO =
            String.format("/%s/primary_caller_info", CAPABILITY_IN_CALL_UI);
    private static final String MESSAGE_PATH_SMART_CALL =
            String.format("/%s/smartcall", CAPABILITY_IN_CALL_UI);


    /**
     * Holds the pending request subscription; requestCompanionPrimaryCallerInfo and tearDown both
     * clear it, which disposes that work.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Both caches are null after setUp, tearDown or a new request until a matching message
     * arrives, so their getters can return null.
     */
    private CompanionPrimaryCallerInfoData mPrimaryCallerInfoData;
    private CompanionSmartCallData mSmartCallData;
    /**
     * HashSet, so a listener added twice is stored once and notified once per message.
     */
    private final Set<CompanionSmartCallDataChangeListener> mSmartCallDataChangeListener =
            new HashSet<>();
    private final Set<CompanionPrimaryCallerInfoChangeListener>
            mPrimaryCallerInfoChangeListener = new HashSet<>();

    private final MessageClient mMessageClient;
    private final CapabilityClient mCapabilityClient;

    public WearableDataLayerRepository(MessageClient messageClient,
            CapabilityClient capabilityClient) {
        mMessageClient = messageClient;
        mCapabilityClient = capabilityClient;
    }

    @Override
    public void setUp() {
        Logger.dbg(TAG, "setUp");
        // Clearing the caches before adding the listener keeps data from an earlier session from
        // being returned.
        mSmartCallData = null;
        mPrimaryCallerInfoData = null;
        mMessageClient.addListener(this);
    }

    @Override
    public void tearDown() {
        Logger.dbg(TAG, "tearDown");
        mMessageClient.removeListener(this);
        // The listener is removed before the caches are nulled, so new messages no longer reach
        // handlers that would refill them.
        mDisposables.clear();
        mSmartCallData = null;
        mPrimaryCallerInfoData = null;
    }

    @Override
    public CompanionSmartCallData getCompanionSmartCallData() {
        return mSmartCallData;
    }

    @Override
    public void requestCompanionPrimaryCallerInfo() {
        Logger.dbg(TAG, "requestCompanionPrimaryCallerInfo");
        // Disposes any earlier request still running, so only the latest one proceeds, and drops
        // the old caller info before the new request goes out.
        mDisposables.clear();
        mPrimaryCallerInfoData = null;
        // fromCallable runs the blocking capability lookup and the sends on Schedulers.io(),
        // keeping Tasks.await off the main thread; the empty subscribe ignores the boolean result.
        Disposable d = Observable.fromCallable(this::sendPrimaryCallerInfoReqMessage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        mDisposables.add(d);
    }

    @Override
    public CompanionPrimaryCallerInfoData getCompanionPrimaryCallerInfoData() {
        return mPrimaryCallerInfoData;
    }

    @Override
    public void addCompanionSmartCallDataChangeListener(
            CompanionSmartCallDataChangeListener listener) {
        mSmartCallDataChangeListener.add(listener);
    }

    @Override
    public void removeCompanionSmartCallDataChangeListener(
            CompanionSmartCallDataChangeListener listener) {
        mSmartCallDataChangeListener.remove(listener);
    }

    @Override
    public void addCompanionPrimaryCallerInfoChangeListener(
            WearableDataLayerDataSource.CompanionPrimaryCallerInfoChangeListener listener) {
        mPrimaryCallerInfoChangeListener.add(listener);
    }

    @Override
    public void removeCompanionPrimaryCallerInfoChangeListener(
            WearableDataLayerDataSource.CompanionPrimaryCallerInfoChangeListener listener) {
        mPrimaryCallerInfoChangeListener.remove(listener);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Paths other than the two known ones are only logged.
        String path = messageEvent.getPath();
        Logger.d(TAG, "onMessageReceived: " + path);
        if (MESSAGE_PATH_PRIMARY_CALLER_INFO.equals(path)) {
            handleOnPrimaryCallerInfoChanged(messageEvent);
        } else if (MESSAGE_PATH_SMART_CALL.equals(path)) {
            handleOnSmartCallDataChanged(messageEvent);
        }
    }

    private void handleOnSmartCallDataChanged(MessageEvent messageEvent) {
        // Payload bytes are decoded as UTF-8 JSON; an empty payload makes Gson return null, which
        // lands in the else branch below.
        String dataString = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        final SmartCallMessageData messageData =
                new Gson().fromJson(dataString, SmartCallMessageData.class);

        Logger.dbg(TAG, "handleOnSmartCallDataChanged: " + messageData);
        // A null message or a null data field becomes an empty CompanionSmartCallData, so after
        // any smart call message both the getter and the listeners see a non-null object.
        if (messageData != null && messageData.getData() != null) {
            mSmartCallData = messageData.getData();
        } else {
            mSmartCallData = new CompanionSmartCallData();
        }
        // Every registered listener gets the same cached instance that getCompanionSmartCallData
        // returns.
        mSmartCallDataChangeListener.forEach(
                companionSmartCallDataChangeListener -> companionSmartCallDataChangeListener
                        .onSmartCallDataChanged(mSmartCallData));
    }

    private void handleOnPrimaryCallerInfoChanged(MessageEvent messageEvent) {
        String dataString = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        final PrimaryCallerInfoMessageData messageData =
                new Gson().fromJson(dataString, PrimaryCallerInfoMessageData.class);

        Logger.dbg(TAG, "handleOnPrimaryCallerInfoChanged: " + messageData);
        // Same fallback as for smart call data: a null message or null data field is replaced by
        // an empty CompanionPrimaryCallerInfoData.
        if (messageData != null && messageData.getData() != null) {
            mPrimaryCallerInfoData = messageData.getData();
        } else {
            mPrimaryCallerInfoData = new CompanionPrimaryCallerInfoData();
        }

        // Listeners receive the instance just cached, the same one
        // getCompanionPrimaryCallerInfoData returns.
        mPrimaryCallerInfoChangeListener.forEach(primaryCallerInfoChangeListener ->
                primaryCallerInfoChangeListener.onPrimaryCallerInfoChanged(
                        mPrimaryCallerInfoData));
    }

    /**
     * Runs on the io thread; returns false when the lookup gave null or found no reachable node,
     * otherwise true once a send was started to each non-null node, even if a send later fails.
     */
    private boolean sendPrimaryCallerInfoReqMessage() {
        final CapabilityInfo capabilityInfo = getInCallUiCapabilityInfo();
        if (capabilityInfo == null) {
            Logger.dbg(TAG, "sendPrimaryCallerInfoReqMessage - capabilityInfo is null");
            return false;
        }

        Set<Node> nodes = capabilityInfo.getNodes();
        if (nodes.size() == 0) {
            Logger.dbg(TAG, "sendPrimaryCallerInfoReqMessage - no node");
            return false;
        }

        Logger.dbg(TAG, "sendPrimaryCallerInfoReqMessage - nodes:" + nodes.toString());
        for (Node node : nodes) {
            if (node != null) {
                sendPrimaryCallerInfoReqMessage(node);
            }
        }
        return true;
    }

    private void sendPrimaryCallerInfoReqMessage(Node node) {
        // The request carries an empty payload, so the path alone identifies it; success and
        // failure are only logged, with no retry.
        Task<Integer> messageSendTask =
                mMessageClient.sendMessage(node.getId(), MESSAGE_PATH_PRIMARY_CALLER_INFO,
                        new byte[0]);
        if (messageSendTask != null) {
            messageSendTask.addOnSuccessListener(
                    integer -> Logger.dbg(TAG, "sendPrimaryCallerInfoReqMessage - success"));
            messageSendTask.addOnFailureListener(
                    e -> Logger.error(TAG, "sendPrimaryCallerInfoReqMessage - failed"));
        }
    }

    private CapabilityInfo getInCallUiCapabilityInfo() {
        try {
            Task<CapabilityInfo> capabilityInfoTask =
                    mCapabilityClient.getCapability(CAPABILITY_IN_CALL_UI,
                            CapabilityClient.FILTER_REACHABLE);
            // Tasks.await blocks until the task finishes and cannot run on the main thread; either
            // caught exception is logged and ends in a null return, which the caller treats as no
            // capability.
            return Tasks.await(capabilityInfoTask);
        } catch (ExecutionException e) {
            Logger.error(TAG, "getInCallUiCapabilityInfo - ExecutionException");
        } catch (InterruptedException e) {
            Logger.error(TAG, "getInCallUiCapabilityInfo - InterruptedException");
        }
        return null;
    }
}
