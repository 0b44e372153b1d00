/*
 * Fans out call events from one call data source to a list of view-model flows. The constructor
 * picks the internal or external call repository through the overridable isExternal(). It then
 * registers the wake-up, call session and disconnect-cause flows, in that order. setUp() prepares
 * the flows and then subscribes to the CallFlow for foreground-call changes and disconnects. Each
 * foreground change moves the per-call event listener onto the new foreground call, so flows get
 * per-call events only for that call. standBy() detaches from the foreground call but keeps the
 * CallFlow subscriptions, while tearDown() also drops them.
 */
package com.android.incallui.viewmodelimpl.flow;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.flow.ViewModelCallFlowGroup;
import com.android.incallui.viewmodel.flow.ViewModelFlow;
import com.android.incallui.viewmodel.flow.call.CallSessionFlow;
import com.android.incallui.viewmodelimpl.flow.call.CallSessionFlowImpl;
import com.android.incallui.viewmodelimpl.flow.disconnectcause.DisconnectCauseFlowImpl;
import com.android.incallui.viewmodelimpl.flow.wakeup.WakeUpScreenFlowImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewModelCallFlowGroupImpl implements ViewModelCallFlowGroup {
    private final CallFlow mCallFlow;
    protected final ModelsFactory mModelsFactory;
    protected final ModelDelegate mModelDelegate;
    /**
     * Registered flows, in registration order. A CopyOnWriteArrayList iterates over a snapshot, so
     * adding a flow while events are being dispatched does not throw
     * ConcurrentModificationException.
     */
    private final List<ViewModelFlow> mViewModelFlowList = new CopyOnWriteArrayList<>();
    private final CallSessionFlow mCallSessionFlow;
    /**
     * The call that currently carries mCallEventListener, or null when none does. Cleared by
     * standBy() and tearDown().
     */
    private CallModel mForegroundCall;

    /**
     * Keeps mCallEventListener attached to exactly one call, the current foreground call.
     */
    private final CallFlow.CallFlowEventListener mCallFlowEventListener =
            new CallFlow.CallFlowEventListener() {
                @Override
                public void onForegroundCallChanged(CallModel call) {
                    Logger.d(
                            provideTag(),
                            "onForegroundCallChanged, "
                                    + LogStringUtils.callModelBasicToString(call));
                    // Detach from the previous call first; otherwise the old call would keep
                    // pushing events to the flows after it left the foreground.
                    if (mForegroundCall != null) {
                        mForegroundCall.removeCallEventListener(mCallEventListener);
                    }
                    mForegroundCall = call;
                    // A null foreground call just leaves the group detached until the next change.
                    if (mForegroundCall != null) {
                        mForegroundCall.addCallEventListener(mCallEventListener);
                    }
                }
            };

    /**
     * Forwarded for every disconnect the CallFlow reports, not only the foreground call's, and
     * independent of mCallEventListener.
     */
    private final CallFlow.OnDisconnectCallListener mOnDisconnectCallListener =
            new CallFlow.OnDisconnectCallListener() {
                @Override
                public void onDisconnect(CallModel call) {
                    mViewModelFlowList.forEach(viewModelFlow -> viewModelFlow.onDisconnect(call));
                }
            };

    /**
     * Relays each per-call event of the foreground call to every registered flow, in registration
     * order.
     */
    private final CallModel.CallEventListener mCallEventListener =
            new CallModel.CallEventListener() {
                @Override
                public void onCallEventListenerConnected(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCallEventListenerConnected(call));
                }

                @Override
                public void onStateChanged(CallModel call) {
                    mViewModelFlowList.forEach(viewModelFlow -> viewModelFlow.onStateChanged(call));
                }

                @Override
                public void onCannedTextResponsesLoaded(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCannedTextResponsesLoaded(call));
                }

                @Override
                public void onCallModelCleared(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCallModelCleared(call));
                }

                @Override
                public void onConferenceDetailsChanged(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onConferenceDetailsChanged(call));
                }

                @Override
                public void onCallModelDetailsChanged(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCallModelDetailsChanged(call));
                }

                @Override
                public void onCallModelExtrasChanged(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCallModelExtrasChanged(call));
                }

                @Override
                public void onVideoProfileStateChanged(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onVideoProfileStateChanged(call));
                }

                @Override
                public void onCallModelAttributeChanged(CallModel call) {
                    mViewModelFlowList.forEach(
                            viewModelFlow -> viewModelFlow.onCallModelAttributeChanged(call));
                }
            };

    /**
     * Calls isExternal() and registerWakeUpScreenFlow() before any subclass constructor body runs,
     * so overrides of them must not depend on subclass fields.
     */
    public ViewModelCallFlowGroupImpl(
            ModelsFactory modelsFactory,
            ViewModelsManager.ViewModelsManagerInterface viewModelsManagerInterface) {
        mModelsFactory = modelsFactory;
        mModelDelegate = mModelsFactory.provideModelDelegate();
        mCallFlow = provideCallRepository().getCallFlow();
        registerWakeUpScreenFlow();
        // Kept separately so provideCallSessionFlow() can expose it. The external flag only
        // selects that flow's log tag.
        mCallSessionFlow = registerViewModelFlow(new CallSessionFlowImpl(isExternal()));
        registerViewModelFlow(new DisconnectCauseFlowImpl(mModelsFactory));
    }

    @Override
    public void setUp() {
        Logger.dbg(provideTag(), "setUp");
        // Flows are set up before the listeners are added, so no event reaches a flow before its
        // own setUp().
        mViewModelFlowList.forEach(ViewModelFlow::setUp);
        mCallFlow.addCallFlowEventListener(mCallFlowEventListener, 0);
        mCallFlow.addOnDisconnectCallListener(mOnDisconnectCallListener);
    }

    @Override
    public void standBy() {
        Logger.dbg(provideTag(), "standBy");
        // Only the per-call listener is removed here. The CallFlow listeners stay, so the next
        // foreground change reattaches to a call.
        if (mForegroundCall != null) {
            mForegroundCall.removeCallEventListener(mCallEventListener);
            mForegroundCall = null;
        }
        mViewModelFlowList.forEach(ViewModelFlow::standBy);
    }

    @Override
    public void notifyViewModelMask(int mask) {
        mViewModelFlowList.forEach(flow -> flow.notifyViewModelMask(mask));
    }

    @Override
    public void tearDown() {
        Logger.dbg(provideTag(), "tearDown");
        if (mForegroundCall != null) {
            mForegroundCall.removeCallEventListener(mCallEventListener);
            mForegroundCall = null;
        }
        // Flows are torn down before the CallFlow listeners are removed, so a late event can still
        // reach a flow that has already been torn down.
        mViewModelFlowList.forEach(ViewModelFlow::tearDown);
        mCallFlow.removeCallFlowEventListener(mCallFlowEventListener);
        mCallFlow.removeOnDisconnectCallListener(mOnDisconnectCallListener);
    }

    /**
     * Returns its argument with its concrete type, so the constructor can store the
     * CallSessionFlow without a cast.
     */
    private <T extends ViewModelFlow> T registerViewModelFlow(T viewModelFlow) {
        mViewModelFlowList.add(viewModelFlow);
        return viewModelFlow;
    }

    /**
     * Overridable hook. Subclasses that must not wake the screen override it to do nothing.
     */
    protected void registerWakeUpScreenFlow() {
        registerViewModelFlow(new WakeUpScreenFlowImpl(mModelsFactory));
    }

    private CallDataSource provideCallRepository() {
        return isExternal()
                ? mModelsFactory.provideExternalCallRepository()
                : mModelsFactory.provideCallRepository();
    }

    @Override
    public CallSessionFlow provideCallSessionFlow() {
        return mCallSessionFlow;
    }

    protected boolean isExternal() {
        return false;
    }

    protected String provideTag() {
        return "ViewModelCallFlow";
    }
}
