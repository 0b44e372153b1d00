/*
 * Keeps a per-call model that mirrors one telecom Call and tells UI-side listeners when that call
 * changes. Callbacks from the telecom adapter, connection events and user actions such as answer
 * or disconnect all go into checkAndUpdate with a bit mask that names which aspects to re-read.
 * checkAndUpdate refreshes each requested aspect from the adapter, records in a shared
 * CallInfoChecker only those that really changed, and then notifyCallModelListener fires the
 * matching callbacks and empties the checker. The model state, previous state, details, extras,
 * video and conference snapshots are cached here, so getters return the last refreshed values
 * rather than reading telecom live.
 */
package com.android.incallui.modelimpl.call;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.GatewayInfo;
import android.telecom.InCallService;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallInfoChecker;
import com.android.incallui.model.call.CallLogInfo;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.ConferenceDetails;
import com.android.incallui.model.call.ConferenceInfoHelper;
import com.android.incallui.model.call.EmergencyNumberHelper;
import com.android.incallui.model.call.InCallExtras;
import com.android.incallui.model.call.MergeState;
import com.android.incallui.model.call.ModelFeatureDelegate;
import com.android.incallui.model.call.TelecomCallAdapter;
import com.android.incallui.model.call.WearableAdapter;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCauseFactory;
import com.android.incallui.model.call.session.VideoProfileState;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.model.common.TelecomCallUtils;
import com.android.incallui.modelimpl.call.disconnectcause.CallDisconnectCauseFactoryImpl;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the adapter's delegate, so telecom callbacks arrive on the CallModelDelegate methods,
 * and as the wearable adapter's listener.
 */
public class CallModelImpl
        implements CallModel, CallModelDelegate, WearableAdapter.Listener {

    /**
     * Shared by every instance; it numbers models whose telecom call id is empty, so such models
     * still get distinct log tags such as LOCAL@0 and LOCAL@1.
     */
    private final static AtomicInteger sIdCounter = new AtomicInteger();

    /**
     * Taken from the Call's hashCode and handed to the telecom adapter, so it ties this model to
     * that exact Call object.
     */
    private final int mId;
    private final String mTelecomCallId;
    private final String mStrId;
    private final String TAG;

    /**
     * Fans out the richer events (state, details, extras, RTT, wearable) to listeners registered
     * through addCallEventListener and addRttCallEventListener; it is closed in clear().
     */
    CallModelListenerHandler mCallModelListenerHandler;
    /**
     * Copy-on-write lists let a listener remove itself during a forEach without breaking the
     * iteration.
     */
    private final List<CallStateChangeListener> mCallStateChangeListeners =
            new CopyOnWriteArrayList<>();

    private final List<ConnectionEventListener> mConnectionEventListener =
            new CopyOnWriteArrayList<>();

    private final List<CallDisconnectListener> mCallDisconnectListener =
            new CopyOnWriteArrayList<>();

    private final ModelFeatureDelegate mModelFeatureDelegate;
    private final InCallExtras mInCallExtras;
    private final WearableAdapter mWearableAdapter;
    private final CallLogInfo mCallLogInfo;
    private final CallHistoryImpl mCallHistory;
    /**
     * Starts as NEW, and checkAndUpdateState moves the old value into mPreviousCallModelState
     * before each change.
     */
    private CallModelState mCallModelState = CallModelState.NEW;
    private CallModelState mPreviousCallModelState = CallModelState.NEW;
    private VideoProfileState mVideoProfileState = VideoProfileState.UNKNOWN;
    private InCallService.VideoCall mVideoCall;
    private MergeState mMergeState = MergeState.IDLE;
    private CallModelDetails mCallModelDetails;
    private CallModelExtras mCallModelExtras;
    private ConferenceDetails mConferenceDetails;
    private final EmergencyNumberHelper mEmergencyNumberHelper;
    private final ConferenceInfoHelper mConferenceInfoHelper;
    TelecomCallAdapter mTelecomCallAdapter;
    /**
     * Accumulates the bits that really changed during one checkAndUpdate pass;
     * notifyCallModelListener reads it and then clears it.
     */
    private final CallInfoChecker mCallInfoChecker = new CallInfoChecker();
    private String mDtmfText = "";
    /**
     * Cached raw telecom state; clear() compares it against the adapter's current value to detect
     * a missed state callback.
     */
    private int mTelecomCallState;
    /**
     * Zero means no disconnect is in progress; otherwise it holds the wall-clock millis of the
     * first setDisconnecting call.
     */
    private long mDisconnectingStartTime = 0L;
    /**
     * Holds the conference property as last seen while the call was alive, so it survives the
     * details changes that come with disconnecting.
     */
    private boolean mCachedConferenceProperty = false;
    private boolean mIsChildOfConference = false;
    /**
     * Makes the history dump in clear() happen at most once, even if clear() is called repeatedly.
     */
    private boolean mAlreadyCleared = false;

    public CallModelImpl(Call call, ModelFeatureDelegate modelFeatureDelegate) {
        mId = call.hashCode();
        mTelecomCallId = TelecomCallUtils.extractTelecomCallId(call);
        // An empty telecom id falls back to a locally counted suffix, so both mStrId and TAG stay
        // distinct per instance.
        String suffix = TextUtils.isEmpty(mTelecomCallId) ? "LOCAL@" + sIdCounter.getAndIncrement() :
                mTelecomCallId;
        mStrId = "CallModel_" + suffix;
        TAG = getClass().getSimpleName() + "_" + suffix;
        mCallModelListenerHandler = new CallModelListenerHandler(this);

        mModelFeatureDelegate = modelFeatureDelegate;
        mInCallExtras = new InCallExtrasImpl(call, mStrId);
        mWearableAdapter = new WearableAdapterImpl(call, this);
        mCallLogInfo = new CallLogInfoImpl(call, mStrId);
        mCallHistory = new CallHistoryImpl(TAG);

        Logger.info(TAG, "CallUIPerf: CallFlow: ", "onCallCreated, " + mStrId
                + "(" + mId + ") - " + TelecomCallUtils.telecomCallStateToString(call.getState())
                + ", " + VideoProfile.videoStateToString(TelecomCallUtils.getVideoState(call)));

        // The empty snapshots give the equals checks in checkAndUpdateDetails,
        // checkAndUpdateExtras and checkAndUpdateConferenceDetails a non-null baseline, so the
        // first refresh always counts as a change.
        mCallModelDetails = CallModelDetailsImpl.getEmpty();
        mCallModelExtras = CallModelExtrasImpl.getEmpty();
        mConferenceDetails = ConferenceDetailsImpl.getEmpty();
        // The adapter and both helpers must exist before checkAndUpdate runs below, because
        // isAliveCallState and checkAndUpdateDetails call into them.
        mTelecomCallAdapter = new TelecomCallAdapterImpl(mId, call, this);
        mEmergencyNumberHelper = new EmergencyNumberHelperImpl(this);
        mConferenceInfoHelper = new ConferenceInfoHelperImpl(this);
        mTelecomCallState = call.getState();

        // 0x10: children, 0x08: parent, 0x40: video provider
        int initMask = CallInfoChecker.getInitialMask();
        // The children bit is added only when telecom reports a different child count than
        // getChildrenCount(), so a call with no children skips the child-list push.
        if (call.getChildren().size() != getChildrenCount()) {
            initMask |= 0x10;
        }
        if (call.getParent() != null) {
            initMask |= 8;
        }

        if (call.getVideoCall() != null) {
            initMask |= 0x40;
        }
        // Runs one full refresh at construction, so the cached snapshots match the Call before any
        // listener is added.
        checkAndUpdate(initMask);
    }

    // =============================================================================================
    // CallModelDelegate
    // =============================================================================================
    @Override
    public void onStateChanged() {
        // The cached telecom state is refreshed first so it matches what the mask 941 refresh
        // reads; 941 is 512+256+128+32+8+4+1, which re-reads extras, conference, details, video
        // profile, parent and state and always flags the call bit.
        mTelecomCallState = mTelecomCallAdapter.getTelecomCallState();
        checkAndUpdate(941);
    }

    @Override
    public void onStateChangedForEmergencyNumber() {
        // Only the emergency bit is requested; checkAndUpdate records it unconditionally, so
        // listeners get onStateChanged even though nothing was re-read.
        checkAndUpdate(1024);
    }

    @Override
    public void onDetailsChanged() {
        // 928 is 512+256+128+32, which refreshes extras, conference details, details and video
        // profile but not state or parent.
        checkAndUpdate(928);
    }

    @Override
    public void onParentChanged() {
        // The log only reports whether the call is alive; checkAndUpdate(8) runs either way, and
        // checkAndUpdateParentState skips the change itself when the call is not alive.
        Logger.info(TAG, "CallFlow: onParentChanged,"
                + (isAliveCallState() ? " update" : " skip")
                + ", child( " + mIsChildOfConference + "), "
                + this.toString());

        checkAndUpdate(8);
    }

    @Override
    public void onChildrenChanged() {
        // Children changes during disconnecting are dropped here, and checkAndUpdate checks the
        // alive state again before pushing the child ids.
        if (isAliveCallState()) {
            checkAndUpdate(16);
        }
    }

    private boolean isAliveCallState() {
        // Both the cached model state and the live adapter must be outside disconnecting or
        // disconnected; either one alone makes the call count as no longer alive.
        return !mCallModelState.isDisconnectingOrDisconnected()
                && !mTelecomCallAdapter.isDisconnectingOrDisconnected();
    }

    @Override
    public void onCannedTextResponsesLoaded(List<String> textResponses) {
        mCallModelListenerHandler.onCannedTextResponsesLoaded(this);
    }

    @Override
    public void onVideoCallChanged() {
        checkAndUpdate(64);
    }

    @Override
    public void onConferenceableCallsChanged() {
        mCallModelListenerHandler.onCallModelDetailsChanged(this);
    }

    @Override
    public void onLineCtrlEventReceived() {
        mConnectionEventListener
                .forEach(listener -> listener.onLineCtrlEventReceived(this));
    }

    @Override
    public void onAnswerRingingCallEventReceived(int callAudioState) {
        mCallHistory.addCallFlowHistory("onConnectionEvent:ANSWER_RINGING_CALL");
        mConnectionEventListener
                .forEach(listener ->
                        listener.onAnswerRingingCallEventReceived(this, callAudioState));
    }

    @Override
    public void onEndCallEventReceived() {
        mCallHistory.addCallFlowHistory("onConnectionEvent:END_CALL");
        mConnectionEventListener
                .forEach(listener -> listener.onEndCallEventReceived(this));
    }

    @Override
    public void onAnswerFailEventReceived(int fail) {
        mCallHistory.addCallFlowHistory("onConnectionEvent:ANSWER_FAIL(" + fail + ")");

        // Only the model state is re-read, because an answer failure can leave the call in a
        // different telecom state.
        checkAndUpdate(4);
    }

    @Override
    public void onRttAutoDowngradedEventReceived(int callAudioState) {
        mConnectionEventListener.forEach(listener ->
                listener.onRttAutoDowngradedEventReceived(this, callAudioState));
    }

    @Override
    public void onCallOnHoldByRemoteEventReceived(int status) {
        mCallHistory.addCallFlowHistory("onConnectionEvent:SS_NOTIFICATION(" + status + ")");

        // The hold status itself is only written to history; the state re-read lets listeners see
        // any resulting state change.
        checkAndUpdate(4);
    }

    @Override
    public void onDisconnectRequestFailEventReceived() {
        mCallHistory.addCallFlowHistory("onConnectionEvent:DISCONNECT_FAIL");

        // Resetting the start time lets a later setDisconnecting start a fresh timer, and until
        // then getDisconnectDuration reports 0; the full onStateChanged then restores the state
        // telecom actually has.
        mDisconnectingStartTime = 0L;
        onStateChanged();
    }

    @Override
    public void onCmcSdCallPullEventReceived() {
        mConnectionEventListener.forEach(listener -> listener.onCmcSdCallPullReceived(this));
    }

    @Override
    public void onEmergencyNumberChangedEventReceived(boolean isEman) {
        // Only the helper's stored value changes here; no checkAndUpdate pass is triggered by this
        // method.
        mEmergencyNumberHelper.setEmergencyNumberStateValue(isEman);
    }

    @Override
    public void onRttStatusChanged(boolean enabled) {
        mCallModelListenerHandler.onRttStatusChanged(this, enabled);
    }

    @Override
    public void onRttModeChanged(int mode) {
        mCallModelListenerHandler.onRttModeChanged(this, mode);
    }

    @Override
    public void onRttRequest(int id) {
        mCallModelListenerHandler.onRttRequest(this, id);
    }

    @Override
    public void onRttInitiationFailure(int reason) {
        mCallModelListenerHandler.onRttInitiationFailure(this, reason);
    }

    @Override
    public void onConnectedChildrenNumbersUpdated() {
        mCallModelListenerHandler.onConnectedChildrenNumbersUpdated(this);
    }

    @Override
    public void addCallFlowHistory(String message) {
        mCallHistory.addCallFlowHistory(message);
    }

    // =============================================================================================
    // CallModel
    // =============================================================================================
    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void clear() {
        // The call history is dumped only on the first clear, but the rest of the teardown repeats
        // on every call.
        if (!mAlreadyCleared) {
            mAlreadyCleared = true;
            mCallHistory.dump();
        }
        int currentTs = mTelecomCallAdapter.getTelecomCallState();
        String state = "";
        // If a telecom state change was missed, onStateChanged runs before the handler is closed
        // and the listener lists are emptied, so listeners still get the final state; after that
        // point no notification can reach them.
        if (mTelecomCallState != currentTs) {
            state = ", state mismatch, "
                    + TelecomCallUtils.telecomCallStateToString(currentTs);
            onStateChanged();
        }
        Logger.info(TAG, "CallFlow: clearOnDisconnect" + state);
        mCallModelListenerHandler.onCallModelCleared(this);
        mCallModelListenerHandler.close();

        mCallStateChangeListeners.clear();
        mCallDisconnectListener.clear();
        mConnectionEventListener.clear();
        mEmergencyNumberHelper.clear();
        mConferenceInfoHelper.clear();
        mWearableAdapter.clear();
    }

    @Override
    public void addCallStateChangeListener(CallStateChangeListener callStateChangeListener) {
        Logger.info(TAG, "CallFlow: addCallStateChangeListener");
        // Duplicates are not filtered here, so adding the same listener twice gives it two
        // callbacks per event.
        mCallStateChangeListeners.add(callStateChangeListener);

        List<Integer> children = mTelecomCallAdapter.getTelecomCallChildrenIdList();
        // A new listener is brought up to date at once: it first gets the current child ids, if
        // there are any, and then one onCallStateChanged.
        if (!children.isEmpty()) {
            callStateChangeListener.onChildrenChanged(this, children);
        }

        callStateChangeListener.onCallStateChanged(this);
    }

    @Override
    public void removeCallStateChangeListener(CallStateChangeListener callStateChangeListener) {
        mCallStateChangeListeners.remove(callStateChangeListener);
    }

    @Override
    public void addRttCallEventListener(RttCallEventListener rttCallEventListener) {
        mCallModelListenerHandler.addListener(rttCallEventListener);
    }

    @Override
    public void removeRttCallEventListener(RttCallEventListener rttCallEventListener) {
        mCallModelListenerHandler.removeListener(rttCallEventListener);
    }

    @Override
    public void addCallEventListener(CallEventListener callEventListener) {
        mCallModelListenerHandler.addListener(callEventListener);
    }

    @Override
    public void removeCallEventListener(CallEventListener callEventListener) {
        mCallModelListenerHandler.removeListener(callEventListener);
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener connEventListener) {
        // Connection-event listeners are deduplicated, unlike call-state listeners.
        if (!mConnectionEventListener.contains(connEventListener)) {
            mConnectionEventListener.add(connEventListener);
        }
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener connEventListener) {
        mConnectionEventListener.remove(connEventListener);
    }

    @Override
    public void addCallDisconnectListener(CallDisconnectListener listener) {
        if (!mCallDisconnectListener.contains(listener)) {
            mCallDisconnectListener.add(listener);
            // A listener added after the call has already disconnected gets onDisconnect at once,
            // so late subscribers do not miss the event.
            if (mCallModelState.isDisconnected()) {
                listener.onDisconnect(this);
            }
        }
    }

    @Override
    public void removeCallDisconnectListener(CallDisconnectListener listener) {
        mCallDisconnectListener.remove(listener);
    }

    @Override
    public void answer() {
        // Answers with the video state from the last cached VideoProfileState, not one read live
        // from telecom.
        answer(getVideoProfileState().videoState);
    }

    @Override
    public void answer(int videoState) {
        mTelecomCallAdapter.answer(videoState);
        mWearableAdapter.answeredByWearable();
        // Mask 4 re-reads the model state at once, so listeners see the answered transition
        // without waiting for a telecom callback.
        checkAndUpdate(4);
    }

    @Override
    public void answerWithSpeaker(int videoState) {
        // The speaker extra is put on the call before answer() sends the answer request.
        mTelecomCallAdapter.putExtraAnswerWithSpeaker();
        mCallHistory.addCallFlowHistory("answerWithSpeaker");
        answer(videoState);
    }

    @Override
    public void answerBtHfCommand(int videoState) {
        mWearableAdapter.putExtraAnswerBtHfCommand();
        mCallHistory.addCallFlowHistory("answerBtHfCommand");
        answer(videoState);
    }

    @Override
    public void disconnect() {
        // Children are marked disconnecting before the parent's telecom disconnect, so their UI
        // state changes together with the parent's.
        getChildrenCallModels().forEach(CallModel::setDisconnecting);
        mTelecomCallAdapter.disconnect();
        setDisconnecting();
        // Typed DTMF digits are dropped once the call is being ended.
        mDtmfText = "";
    }

    @Override
    public void disconnect(List<CallModel> children) {
        StringBuilder sb = new StringBuilder();
        // Each listed child is also marked; disconnect() then marks getChildrenCallModels() again,
        // which is harmless because setDisconnecting keeps the first start time.
        children.forEach(call -> {
            sb.append(" ");
            sb.append(call);
            call.setDisconnecting();
        });
        if (!children.isEmpty()) {
            Logger.info(TAG, "TelecomFlow: disconnecting-child, " + sb);
        }
        disconnect();
    }

    @Override
    public void setDisconnecting() {
        // Only an off-hook call can move to disconnecting; for any other state this method does
        // nothing.
        if (mCallModelState.isOffHook()) {
            Logger.info(TAG, "TelecomFlow: setDisconnecting");
            // Keeping the earliest timestamp means repeated requests measure from the first one;
            // for example, a start at 1000 ms with a disconnect seen at 1350 ms logs
            // disconnect(350ms).
            if (mDisconnectingStartTime == 0) {
                mDisconnectingStartTime = System.currentTimeMillis();
            }
            mTelecomCallAdapter.setDisconnecting();
            // Mask 5 is 4+1: it re-reads the state and always notifies call-state listeners.
            checkAndUpdate(5);
        }
    }

    private long getDisconnectDuration() {
        // Returns 0 when no disconnect was started, or when the adapter already reports
        // disconnected, so checkAndUpdateState logs a duration only when the adapter is not yet
        // disconnected.
        if (mDisconnectingStartTime != 0 && !mTelecomCallAdapter.isDisconnected()) {
            return System.currentTimeMillis() - mDisconnectingStartTime;
        }
        return 0;
    }

    @Override
    public void appendDtmfText(char c) {
        mDtmfText += c;
    }

    @Override
    public String getDtmfText() {
        return mDtmfText;
    }

    @Override
    public Integer getSubscriptionId() {
        return mModelFeatureDelegate.getSimRepository().getSubscriptionId(
                mCallModelDetails.getAccountHandle());
    }

    @Override
    public CallDisconnectCauseFactory getCallDisconnectCauseFactory() {
        // Builds a new factory on each call from the delegate's current classification delta, so
        // no factory is cached.
        return new CallDisconnectCauseFactoryImpl(mModelFeatureDelegate.getUxClassificationDelta());
    }

    @Override
    public Integer getPhoneId() {
        return mModelFeatureDelegate.getSimRepository().getPhoneId(
                mCallModelDetails.getAccountHandle());
    }

    @Override
    public boolean isConferenceDuringAliveCall() {
        return mCachedConferenceProperty;
    }

    @Override
    public boolean isChildOfConference() {
        // Outside the alive state the last cached flag is returned unchanged, so a call that ends
        // as a conference child still reads as one.
        if (isAliveCallState()) {
            boolean hasParent = mTelecomCallAdapter.hasParent();
            if (hasParent != mIsChildOfConference) {
                mCallHistory.addCallFlowHistory(hasParent ? "child call" : "single call");
                // For IMS calls the flag only latches on: once a child, it stays a child even if
                // the parent link later disappears, while other technologies follow hasParent
                // exactly; unlike checkAndUpdateParentState, this getter sends no notification.
                if (getCallTechnologyType().isImsType()) {
                    mIsChildOfConference |= hasParent;
                } else {
                    mIsChildOfConference = hasParent;
                }
            }
        }
        return mIsChildOfConference;
    }

    @Override
    public InCallExtras getInCallExtras() {
        return mInCallExtras;
    }

    @Override
    public TelecomCallAdapter getTelecomCallAdapter() {
        return mTelecomCallAdapter;
    }

    @Override
    public EmergencyNumberHelper getEmergencyNumberHelper() {
        return mEmergencyNumberHelper;
    }

    @Override
    public ConferenceInfoHelper getConferenceInfoHelper() {
        return mConferenceInfoHelper;
    }

    @Override
    public WearableAdapter getWearableAdapter() {
        return mWearableAdapter;
    }

    @Override
    public String getNumber() {
        // A conference seen as a single call shows the first child's number instead of its own.
        if (isSingleConferenceCall()) {
            CallModel childCallModel = getConferenceInfoHelper().getFirstChildCallModel();
            if (childCallModel != null) {
                return childCallModel.getNumber();
            }
        }

        // If presentation is not allowed, null is returned even when a handle exists.
        if (getCallModelDetails().getHandlePresentationIds().isAllowed()) {
            String number = getNumberFromHandle();

            // PhoneNumberUtils drops separators and stops at the first pause or wait; for example,
            // "555-0100,12" gives "5550100", and an empty result falls back to the raw number.
            String netValue = PhoneNumberUtils.extractNetworkPortion(number);
            if (!TextUtils.isEmpty(netValue)) {
                return netValue;
            }
            return number;
        }

        return null;
    }

    @Override
    public String getOriginalNumber() {
        if (isSingleConferenceCall()) {
            CallModel childCallModel = getConferenceInfoHelper().getFirstChildCallModel();
            if (childCallModel != null) {
                return childCallModel.getOriginalNumber();
            }
        }
        if (getCallModelDetails().getHandlePresentationIds().isAllowed()) {
            // The original handle from the extras wins; otherwise the gateway or handle number is
            // returned without the network-portion step that getNumber applies.
            String originalNumber = Optional.ofNullable(getCallModelExtras().getOriginalHandle())
                    .map(Uri::getSchemeSpecificPart)
                    .orElse(null);
            if (!TextUtils.isEmpty(originalNumber)) {
                return originalNumber;
            }

            return getNumberFromHandle();
        }
        return null;
    }

    private String getNumberFromHandle() {
        // The gateway's original address is preferred over the handle; both use the Uri's
        // scheme-specific part, so "tel:5550100" gives "5550100", and the result is null when
        // neither exists.
        String number = Optional.ofNullable(getCallModelDetails().getGatewayInfo())
                .map(GatewayInfo::getOriginalAddress)
                .map(Uri::getSchemeSpecificPart)
                .orElse(null);

        if (!TextUtils.isEmpty(number)) {
            return number;
        }

        number = Optional.ofNullable(getCallModelDetails().getHandle())
                .map(Uri::getSchemeSpecificPart)
                .orElse(null);

        return number;
    }

    @Override
    public ConferenceDetails getConferenceDetails() {
        return mConferenceDetails;
    }

    private void updateChildrenIdList() {
        // The child id list is fetched again for each listener, so each gets the adapter's list at
        // the moment of its callback.
        mCallStateChangeListeners.forEach(listener ->
                listener.onChildrenChanged(this, mTelecomCallAdapter.getTelecomCallChildrenIdList()));
    }

    @Override
    public CallModelState getCallModelState() {
        return mCallModelState;
    }

    @Override
    public CallModelState getPreviousCallModelState() {
        return mPreviousCallModelState;
    }

    @Override
    public VideoProfileState getVideoProfileState() {
        return mVideoProfileState;
    }

    @Override
    public CallModelDetails getCallModelDetails() {
        return mCallModelDetails;
    }

    @Override
    public CallModelExtras getCallModelExtras() {
        return mCallModelExtras;
    }

    // Mask bits: 1 call, 2 external, 4 state, 8 parent, 16 children, 32 video profile,
    // 64 video provider, 128 details, 256 conference, 512 extras, 1024 emergency number state
    private void checkAndUpdate(int requestedMask) {
        // Captured before any refresh, so a change in the external-call status made by this pass
        // can be detected at the end.
        boolean wasExternal = isExternalCall();
        // The children bit has no block of its own below: it is consumed here by pushing the child
        // ids and adding 256 so the conference details are rebuilt in the same pass.
        if (CallInfoChecker.has(requestedMask, 16)
                && isAliveCallState()) {
            updateChildrenIdList();
            requestedMask |= 0x100;
        }
        Logger.dbg(TAG, "checkAndUpdate, requested :  "
                + CallInfoChecker.maskToString(requestedMask));
        // The call and emergency bits are recorded without any comparison, so requesting them
        // always produces a notification.
        if (CallInfoChecker.has(requestedMask, 1)) {
            mCallInfoChecker.add(1);
        }

        if (CallInfoChecker.has(requestedMask, 1024)) {
            mCallInfoChecker.add(1024);
        }

        // Parent and video provider are refreshed before state, and conference details come last,
        // so ConferenceDetailsImpl(this) is built after every other field in this pass has been
        // refreshed.
        if (CallInfoChecker.has(requestedMask, 8)) {
            checkAndUpdateParentState();
        }

        if (CallInfoChecker.has(requestedMask, 64)) {
            checkAndUpdateVideoProvider();
        }

        if (CallInfoChecker.has(requestedMask, 4)) {
            checkAndUpdateState();
        }

        if (CallInfoChecker.has(requestedMask, 128)) {
            checkAndUpdateDetails();
        }

        if (CallInfoChecker.has(requestedMask, 512)) {
            checkAndUpdateExtras();
        }

        if (CallInfoChecker.has(requestedMask, 32)) {
            checkAndUpdateVideoProfile();
        }

        if (CallInfoChecker.has(requestedMask, 256)) {
            checkAndUpdateConferenceDetails();
        }

        // A flip of the external-call status forces both the call and external bits, even when
        // nothing else changed.
        if (wasExternal != isExternalCall()) {
            Logger.info(TAG, "CallFlow: checkAndUpdate : ExternalCallState, "
                    + isExternalCall());
            mCallInfoChecker.add(1);
            mCallInfoChecker.add(2);
        }
        // The wearable adapter is checked on every pass, whatever the mask, before listeners are
        // notified.
        checkAndUpdateWearableAdapter();
        notifyCallModelListener(mCallInfoChecker);
    }

    private void checkAndUpdateParentState() {
        if (isAliveCallState()) {
            boolean hasParent = mTelecomCallAdapter.hasParent();
            if (hasParent != mIsChildOfConference) {
                mCallHistory.addCallFlowHistory(hasParent ? "child call" : "single call");
                if (getCallTechnologyType().isImsType()) {
                    mIsChildOfConference |= hasParent;
                } else {
                    mIsChildOfConference = hasParent;
                }
                // Only a real change of the cached flag sets the call bit; a latched IMS flag that
                // stays true sends nothing.
                mCallInfoChecker.add(1);
            }
        }
    }

    private void checkAndUpdateVideoProvider() {
        InCallService.VideoCall videoCall = mTelecomCallAdapter.getVideoCall();
        // Objects.equals handles a null on either side, so a provider that appears or disappears
        // counts as a change.
        if (!Objects.equals(mVideoCall, videoCall)) {
            mVideoCall = videoCall;
            Logger.info(TAG, "CallFlow: checkAndUpdate : VideoProvider, " + videoCall);
            mCallInfoChecker.add(64);
        }
    }

    private void checkAndUpdateState() {
        // The adapter maps the raw telecom state to a model state; nothing happens unless that
        // mapped value differs from the cached one.
        CallModelState callModelState = mTelecomCallAdapter.findCallModelStateFromTelecomCall();

        if (mCallModelState != callModelState) {
            String prefix = "CallModelState(" + mCallModelState + " -> " + callModelState + ")";

            // History records only moves between two in-call states; the first entry into a call
            // and the final disconnect are logged but not added here.
            if (mCallModelState.isInCall() && callModelState.isInCall()) {
                mCallHistory.addCallFlowHistory(callModelState.toString());
            }

            // Entering active from a non-in-call state, and any disconnect, use the logger form
            // with a separate prefix argument; a disconnect also adds the measured duration,
            // resets the timer and appends the cause.
            if ((!mCallModelState.isInCall() && callModelState.isActive())
                    || callModelState.isDisconnected()) {
                if (callModelState.isDisconnected()) {
                    long dt = getDisconnectDuration();
                    if (dt > 0) {
                        mCallHistory.addCallFlowHistory("disconnect(" + dt + "ms)");
                    }
                    mDisconnectingStartTime = 0L;
                    CallDisconnectCause disconnectCause = getCallDisconnectCause();
                    if (disconnectCause != null) {
                        prefix += ", " + disconnectCause.toString();
                    }
                }
                Logger.info(TAG, "CallFlow: checkAndUpdate : ", prefix);
            } else {
                Logger.info(TAG, "CallFlow: checkAndUpdate : " + prefix);
            }

            // The previous state is saved before the overwrite, so getPreviousCallModelState
            // always holds the state just before the latest change.
            mPreviousCallModelState = mCallModelState;
            mCallModelState = callModelState;
            mCallInfoChecker.add(4);
        }
    }

    private void checkAndUpdateDetails() {
        CallModelDetails callModelDetails = mTelecomCallAdapter.getNewCallModelDetails();
        if (!mCallModelDetails.equals(callModelDetails)) {
            Logger.info(TAG, "CallFlow: checkAndUpdate : " + callModelDetails);
            Logger.info(TAG, "CallFlow: checkAndUpdate : "
                    + callModelDetails.getCallModelCapabilities());
            Logger.info(TAG, "CallFlow: checkAndUpdate : "
                    + callModelDetails.getCallModelProperties());

            mCallModelDetails = callModelDetails;

            // The conference property is updated only while alive, so the details that come with
            // disconnecting cannot clear isConferenceDuringAliveCall.
            if (isAliveCallState()) {
                mCachedConferenceProperty = mCallModelDetails.getCallModelProperties().isConference();
            }
            // The emergency helper is fed every new details snapshot, but only when the details
            // really changed.
            mEmergencyNumberHelper.updateEmergencyNumberState(mCallModelDetails);
            mCallInfoChecker.add(128);
        }
    }

    private void checkAndUpdateExtras() {
        CallModelExtras callModelExtras = mTelecomCallAdapter.getNewCallModelExtras();
        if (!mCallModelExtras.equals(callModelExtras)) {
            mCallModelExtras = callModelExtras;
            Logger.info(TAG, "CallFlow: checkAndUpdate : " + callModelExtras);
            mCallInfoChecker.add(512);
        }
    }

    private void checkAndUpdateVideoProfile() {
        VideoProfileState videoProfileState = mTelecomCallAdapter.getNewVideoProfileState();
        if (videoProfileState != mVideoProfileState) {
            // The first move away from UNKNOWN is not added to history; every later video-state
            // change is.
            if (!mVideoProfileState.isUnknown()) {
                mCallHistory.addCallFlowHistory(videoProfileState.toString());
            }
            mVideoProfileState = videoProfileState;

            // While the state is ringing-answered, the new profile is stored but its notification
            // is withheld; the state change in the same pass notifies anyway.
            if (!mCallModelState.isRingingAnswered()) {
                mCallInfoChecker.add(32);
            }
        }
    }

    private void checkAndUpdateConferenceDetails() {
        int numChildren = getChildrenCount();
        if (isAliveCallState()) {
            // A fresh snapshot is built from this instance on every pass and compared with the
            // cached one, so only real differences go on.
            ConferenceDetails conferenceDetails = new ConferenceDetailsImpl(this);
            if (!conferenceDetails.equals(mConferenceDetails)) {
                final boolean isConference = conferenceDetails.isConferenceCall();
                final boolean previousIsConference = mConferenceDetails.isConferenceCall();

                boolean isCallTypeStateChanged = isConference != previousIsConference;
                mConferenceDetails = conferenceDetails;

                // A GSM call with fewer than two children stores the new details without the
                // conference notification; for example, one child gives 1 < 2, so it is skipped.
                boolean skipNotification =
                        getCallTechnologyType().isGsmType() && numChildren < 2;
                Logger.info(TAG, "CallFlow: checkAndUpdate : "
                        + (skipNotification ? "skip, " : ", ") + mConferenceDetails);

                // A switch between conference and single call sets the call bit even when the
                // conference notification is skipped.
                if (isCallTypeStateChanged) {
                    mCallHistory.addCallFlowHistory(isConferenceCall() ?
                            "conference call(" + numChildren + ")" : "single call");
                    mCallInfoChecker.add(1);
                }

                if (!skipNotification) {
                    mCallInfoChecker.add(256);
                }
            }
        } else {
            Logger.info(TAG, "CallFlow: checkAndUpdate : " +
                    "ConferenceDetails - skip, not allowed, children : " + numChildren);
        }
    }

    private void notifyCallModelListener(CallInfoChecker info) {
        Logger.info(TAG, "CallFlow: notifyCallModelListener :  " + info);
        // Call-state listeners get the call and external events independently of the handler
        // branches below.
        if (info.has(1)) {
            mCallStateChangeListeners.forEach(listener -> listener.onCallStateChanged(this));
        }

        if (info.has(2)) {
            mCallStateChangeListeners.forEach(listener -> listener.onExternalCallChanged(this));
        }

        // A state change takes priority: the handler gets only onStateChanged, and any video,
        // details, extras or conference bits set in the same pass get no callbacks of their own.
        if (info.has(4)) {
            if (mCallModelState.isDisconnected()) {
                mCallDisconnectListener.forEach(listener -> listener.onDisconnect(this));
            }
            mCallModelListenerHandler.onStateChanged(this);
            // The helper's cached parent is reset after each state change, after listeners have
            // been told about it.
            mConferenceInfoHelper.resetParentCallModel();
        } else if (info.has(1024)) {
            mCallModelListenerHandler.onStateChanged(this);
        } else {
            if (info.has(32)) {
                mCallModelListenerHandler.onVideoProfileStateChanged(this);
            }
            if (info.has(128)) {
                mCallModelListenerHandler.onCallModelDetailsChanged(this);
            }
            if (info.has(512)) {
                mCallModelListenerHandler.onCallModelExtrasChanged(this);
            }
            if (info.has(256)) {
                mCallModelListenerHandler.onConferenceDetailsChanged(this);
            }
        }

        // Clearing here empties the accumulator, so the next checkAndUpdate pass starts with no
        // bits set.
        info.clear();
    }

    private void checkAndUpdateWearableAdapter() {
        mWearableAdapter.checkAndUpdate();
    }

    @Override
    public void onWearableClientStateChanged() {
        mCallModelListenerHandler.onWearableClientStateChanged(this);
    }

    @Override
    public String getStringId() {
        return mStrId;
    }

    @Override
    public String getTelecomCallId() {
        return mTelecomCallId;
    }

    @Override
    public CallLogInfo getCallLogInfo() {
        return mCallLogInfo;
    }

    @Override
    public void setMergeState(MergeState state) {
        if (mMergeState != state) {
            Logger.info(TAG, "MergeFlow: setMergeState, " + state);
            // A failed merge resets the latest merged call id to 0 before listeners are told about
            // the new merge state.
            if (state == MergeState.FAILED) {
                mInCallExtras.setLatestMergedCallId(0);
            }
            mMergeState = state;
            // Listeners are notified only on a real change, because setting the same state again
            // returns early.
            mCallModelListenerHandler.onCallModelAttributeChanged(this);
        }
    }

    @Override
    public MergeState getMergeState() {
        return mMergeState;
    }

    @Override
    public int getTelecomCallState() {
        return mTelecomCallState;
    }

    @Override
    public String toString() {
        return LogStringUtils.toString(mStrId, this);
    }
}
