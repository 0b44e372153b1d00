/*
 * Drives the in-call view-model layer's lifecycle from two inputs: which in-call service instance
 * is active, identified by its hash code, and which view models are connected. setUp, standBy,
 * tearDown, connect and disconnect each recompute a ViewModelState from these inputs and the
 * current call models, then write it to the state owner in the shared ViewModelContext. The
 * manager also registers as an observer of that owner. The callbacks onPrepare, onSetUp, onStandBy
 * and onTearDown set up or release the models factory, both call-flow groups, the call-flow
 * listeners and the executor groups. Call-flow events reach the executors only while the state is
 * READY.
 */
package com.android.incallui.viewmodelimpl;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.viewmodel.ViewModelClosable;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.InCallServiceState;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.context.ViewModelState;
import com.android.incallui.viewmodel.context.ViewModelStateObserver;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.shared.SharedButtonDataObserver;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodel.flow.ViewModelCallFlowGroup;
import com.android.incallui.viewmodel.lifecycle.ExecutorsLifecycle;
import com.android.incallui.viewmodelimpl.context.ViewModelContextImpl;
import com.android.incallui.viewmodelimpl.executor.CallButtonExecutorsImpl;
import com.android.incallui.viewmodelimpl.executor.CallCardExecutorsImpl;
import com.android.incallui.viewmodelimpl.executor.CommonExecutorsImpl;
import com.android.incallui.viewmodelimpl.executor.ExternalCallExecutorsImpl;
import com.android.incallui.viewmodelimpl.executor.ScreenControlExecutorsImpl;
import com.android.incallui.viewmodelimpl.executor.shared.SharedButtonDataObserverImpl;
import com.android.incallui.viewmodelimpl.executor.shared.SharedViewModelDataObserverImpl;
import com.android.incallui.viewmodelimpl.flow.ViewModelCallFlowGroupImpl;
import com.android.incallui.viewmodelimpl.flow.ViewModelExternalCallFlowGroupImpl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewModelsManagerImpl implements ViewModelsManager,
        ViewModelsManager.ViewModelsManagerInterface, ViewModelStateObserver  {

    private static final String TAG = "ViewModelsManager";
    /**
     * Zero serves two roles: it means no service hash is recorded, and it means an empty
     * view-model mask.
     */
    private static final int INVALID = 0;

    protected final ModelsFactory mModelsFactory;

    /**
     * Bitwise OR of the masks of all connected view-model types. It is recomputed in
     * findNextViewModelState, and only the main call-flow group is told when it changes.
     */
    private int mConnectedViewModelMask = 0;

    private CallModel mForegroundCall;
    private CallModel mExternalForegroundCall;

    private final CallFlow mCallFlow;
    private final CallFlow mExternalCallFlow;
    private final ViewModelContext mViewModelContext;
    private final ViewModelCallFlowGroup mViewModelCallFlowGroup;
    private final ViewModelCallFlowGroup mViewModelExternalCallFlowGroup;

    private final CallCardExecutorsImpl mCallCardExecutors;
    private final CallButtonExecutorsImpl mCallButtonExecutors;
    private final CommonExecutorsImpl mCommonExecutors;
    private final ScreenControlExecutorsImpl mScreenControlExecutors;
    private final ExternalCallExecutorsImpl mExternalCallExecutors;

    private final SharedButtonDataObserver mSharedButtonDataObserver
            = new SharedButtonDataObserverImpl();

    private final SharedViewModelDataObserver mSharedViewModelDataObserver
            = new SharedViewModelDataObserverImpl();

    /**
     * Executor groups that receive lifecycle calls and forwarded call events, in broadcast order.
     * It is filled in setUpExecutors and emptied in tearDownExecutors. The external-call executors
     * are deliberately kept out of this list.
     */
    private final List<ExecutorsLifecycle> mExecutorsLifecycleList
            = new CopyOnWriteArrayList<>();
    /**
     * Keyed by closable, so connecting the same closable twice counts once. Several closables of
     * the same type add the same mask bit, and that bit stays set until the last of them
     * disconnects.
     */
    private final ConcurrentHashMap<ViewModelClosable, ViewModelType> mViewModelList
            = new ConcurrentHashMap<>();

    private InCallServiceState mInCallServiceState
            = InCallServiceState.IDLE;

    /**
     * Hash code of the service instance that last called setUp, or INVALID after tearDown. standBy
     * and tearDown are ignored unless they carry this value.
     */
    private int mInCallServiceHashCode = INVALID;

    /**
     * The context has to be created before observer registration and before the executors, because
     * every executor receives it along with this manager.
     */
    public ViewModelsManagerImpl(ModelsFactory modelsFactory) {
        mModelsFactory = modelsFactory;
        mCallFlow = modelsFactory.provideCallRepository().getCallFlow();
        mExternalCallFlow = modelsFactory.provideExternalCallRepository().getCallFlow();
        mViewModelContext = new ViewModelContextImpl(modelsFactory);
        mViewModelContext.getViewModelStateOwner().addObserver(this);
        mViewModelCallFlowGroup = new ViewModelCallFlowGroupImpl(modelsFactory, this);
        mViewModelExternalCallFlowGroup
                = new ViewModelExternalCallFlowGroupImpl(modelsFactory, this);

        // Executors Initialization
        mCallCardExecutors = new CallCardExecutorsImpl(mViewModelContext, this);
        mCallButtonExecutors = new CallButtonExecutorsImpl(mViewModelContext, this);
        mCommonExecutors = new CommonExecutorsImpl(mViewModelContext, this);
        mScreenControlExecutors = new ScreenControlExecutorsImpl(mViewModelContext, this);
        mExternalCallExecutors = new ExternalCallExecutorsImpl(mViewModelContext, this);
    }

    @Override
    public void setUp(int InCallServiceHashCode) {
        // setUp accepts any hash, and the newest caller wins. A replaced instance is only logged,
        // and its later standBy or tearDown is then skipped.
        if (mInCallServiceHashCode != INVALID && mInCallServiceHashCode != InCallServiceHashCode) {
            Logger.i(TAG, "setUp - InCallServiceImpl@" + mInCallServiceHashCode
                    + " -> " + InCallServiceHashCode);
        } else {
            Logger.i(TAG, "setUp - InCallServiceImpl@" + InCallServiceHashCode);
        }
        mInCallServiceHashCode = InCallServiceHashCode;
        mInCallServiceState = InCallServiceState.READY;
        handleViewModelState(findNextViewModelState());
    }

    @Override
    public void standBy(int InCallServiceHashCode) {
        // A stale or unknown service instance cannot put the layer on standby.
        if (mInCallServiceHashCode != InCallServiceHashCode) {
            Logger.i(TAG, "standBy - skip, InCallServiceImpl@"
                    + InCallServiceHashCode + " is invalid");
            return;
        }
        mInCallServiceState = InCallServiceState.STAND_BY;
        Logger.i(TAG, "standBy - InCallServiceImpl@" + InCallServiceHashCode);
        handleViewModelState(findNextViewModelState());
    }

    @Override
    public void tearDown(int InCallServiceHashCode) {
        if (mInCallServiceHashCode != InCallServiceHashCode) {
            Logger.i(TAG, "tearDown - skip, InCallServiceImpl@"
                    + InCallServiceHashCode + " is invalid");
            return;
        }
        Logger.dbg(TAG,"CallUIPerf: tearDown, InCallApp Version:"
                + mModelsFactory.getVersionName()
                + ", InCallServiceImpl@" + InCallServiceHashCode);

        // After this, any nonzero hash is rejected by standBy and tearDown until setUp runs again.
        mInCallServiceHashCode = INVALID;
        mInCallServiceState = InCallServiceState.IDLE;
        handleViewModelState(findNextViewModelState());
    }

    /**
     * Clears every piece of state that should already be empty by teardown and returns a bit-coded
     * sum of what was still set: 1 for connected view models, 2 for the mask, 4 for the foreground
     * call, 8 for the external foreground call. For example, leftover view models plus a nonzero
     * mask give 3. The mask reset also notifies the main call-flow group with INVALID.
     */
    private int findNotClearedReason() {
        int errorCode = 0;
        if (!mViewModelList.isEmpty()) {
            mViewModelList.clear();
            errorCode += 1;
        }
        if (mConnectedViewModelMask != INVALID) {
            mConnectedViewModelMask = INVALID;
            mViewModelCallFlowGroup.notifyViewModelMask(INVALID);
            errorCode += 2;
        }
        if (mForegroundCall != null) {
            mForegroundCall = null;
            errorCode += 4;
        }
        if (mExternalForegroundCall != null) {
            mExternalForegroundCall = null;
            errorCode += 8;
        }
        return errorCode;
    }

    @Override
    public void connect(ViewModelType type, ViewModelClosable closable) {
        // A closable that is already connected is ignored, and no state is recomputed for it.
        if (!mViewModelList.containsKey(closable)) {
            Logger.dbg(TAG, "connect - " + type + ", closable:" + closable.hashCode());
            mViewModelList.put(closable, type);

            handleViewModelState(findNextViewModelState());
        }
    }

    @Override
    public void disconnect(ViewModelType type, ViewModelClosable closable) {
        if (!mViewModelList.containsKey(closable)) {
            return;
        }
        // Logged before removal, so the state shown is the one in effect before this disconnect.
        Logger.dbg(TAG, "disconnect - " + type + ", ViewModelState:" + getViewModelState()
                + ", closable:" + closable.hashCode());
        mViewModelList.remove(closable);

        handleViewModelState(findNextViewModelState());
    }

    @Override
    public void onPrepare() {
        Logger.dbg(TAG, "onPrepare, InCallServiceState(" + mInCallServiceState + "), Screen"
                + ViewModelType.toStringForMaskValue(mConnectedViewModelMask));
        PerformanceLogger.getInstance().setLogStart(TAG, "handlePrepareState");

        // Order matters here. The models factory is set up first, then the main flow group, which
        // is immediately told the current mask, then the external group. Listeners are registered
        // last, once all of them are set up.
        mModelsFactory.setUp();
        mViewModelCallFlowGroup.setUp();
        mViewModelCallFlowGroup.notifyViewModelMask(mConnectedViewModelMask);
        mViewModelExternalCallFlowGroup.setUp();
        addCallFlowListeners();
        PerformanceLogger.getInstance().printLog(TAG, "handlePrepareState");
    }

    @Override
    public void onSetUp() {
        Logger.dbg(TAG, "onSetUp, InCallServiceState(" + mInCallServiceState + "), Screen"
                + ViewModelType.toStringForMaskValue(mConnectedViewModelMask));
        setUpExecutors();
    }

    @Override
    public void onStandBy() {
        Logger.dbg(TAG, "onStandBy, InCallServiceState(" + mInCallServiceState + "), Screen"
                + ViewModelType.toStringForMaskValue(mConnectedViewModelMask));
        mModelsFactory.standBy();

        mViewModelCallFlowGroup.standBy();
        mViewModelExternalCallFlowGroup.standBy();
        standByExecutors();
    }

    @Override
    public void onTearDown() {
        // Listeners are removed first so no call event reaches executors while they are being
        // released. Everything is put on standby, executors are torn down before the flow groups,
        // and the models factory is torn down last.
        removeCallFlowListeners();
        mModelsFactory.standBy();

        mViewModelCallFlowGroup.standBy();
        mViewModelExternalCallFlowGroup.standBy();
        tearDownExecutors();
        mViewModelCallFlowGroup.tearDown();
        mViewModelExternalCallFlowGroup.tearDown();
        mModelsFactory.tearDown();
        Logger.dbg(TAG, "onTearDown, InCallServiceState(" + mInCallServiceState + "), Screen"
                + ViewModelType.toStringForMaskValue(mConnectedViewModelMask));
    }

    private void handleViewModelState(ViewModelState viewModelState) {
        mViewModelContext.getViewModelStateOwner().setViewModelState(viewModelState);
    }

    /**
     * Rebuilds the mask by OR-ing the type masks, so connected types with masks 1 and 4 give 5.
     * The next state is then chosen from the service state and the current ViewModelState. Under
     * STAND_BY, a PREPARE state becomes READY only if some view model is connected, otherwise it
     * stays PREPARE, and any other state becomes UNREADY. Under READY, any connected view model or
     * any call in either flow gives READY. Under IDLE, the result is IDLE when nothing is
     * connected or the state is already IDLE, otherwise UNREADY.
     */
    private ViewModelState findNextViewModelState() {

        int viewModelMask = 0;
        ViewModelState viewModelState;
        for (ViewModelType type : mViewModelList.values()) {
            viewModelMask |= type.mask;
        }
        // Only a real change updates the field and notifies the main call-flow group, so repeated
        // recomputation with the same connections sends nothing.
        if (mConnectedViewModelMask != viewModelMask) {
            mConnectedViewModelMask = viewModelMask;
            mViewModelCallFlowGroup.notifyViewModelMask(mConnectedViewModelMask);
            Logger.dbg(TAG, "findNextViewModelState, connected view model "
                    + connectedScreenToString());
        }

        viewModelState = getViewModelState();
        if (mInCallServiceState == InCallServiceState.STAND_BY) {
            if (viewModelState == ViewModelState.PREPARE) {
                if (mConnectedViewModelMask != INVALID) {
                    viewModelState = ViewModelState.READY;
                }
            } else {
                viewModelState = ViewModelState.UNREADY;
            }
        } else if (mInCallServiceState == InCallServiceState.READY) {
            if (viewModelMask != INVALID || !isEmptyCallModel()) {
                viewModelState = ViewModelState.READY;
            } else {
                // With no view models and no calls, the owner is first set to IDLE here, then the
                // caller sets the returned PREPARE. A READY state therefore passes through IDLE
                // before reaching PREPARE.
                if (viewModelState != ViewModelState.IDLE) {
                    handleViewModelState(ViewModelState.IDLE);
                }
                viewModelState = ViewModelState.PREPARE;
            }
        } else {
            if (viewModelMask == INVALID || viewModelState == ViewModelState.IDLE) {
                viewModelState = ViewModelState.IDLE;
            } else {
                viewModelState = ViewModelState.UNREADY;
            }
        }

        return viewModelState;
    }

    private boolean isEmptyCallModel() {
        // True only when neither the main nor the external call flow holds a call model.
        return (  mCallFlow.isEmptyCallModel() && mExternalCallFlow.isEmptyCallModel() );
    }

    @Override
    public int getViewModelMask() {
        return mConnectedViewModelMask;
    }

    private void setUpExecutors() {
        Logger.i(TAG, "setUpExecutors");
        // Common executors are inserted at the front, so they receive every broadcast before the
        // others.
        mExecutorsLifecycleList.add(0, mCommonExecutors);
        mExecutorsLifecycleList.add(mCallCardExecutors);
        mExecutorsLifecycleList.add(mCallButtonExecutors);
        mExecutorsLifecycleList.add(mScreenControlExecutors);

        mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle.setUp());
        // External-call executors get lifecycle calls directly, because they handle only external
        // call-flow events.
        mExternalCallExecutors.setUp();
    }

    private void standByExecutors() {
        Logger.i(TAG, "standByExecutors");
        mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle.standBy());
        mExternalCallExecutors.standBy();
    }

    private void tearDownExecutors() {
        // findNotClearedReason runs while the message is being built. Its clearing side effect
        // therefore happens on every teardown, before the executors are released.
        Logger.info(TAG,"CallUIPerf: ","tearDownExecutors, error code : "
                + findNotClearedReason());
        mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle.tearDown());
        // Emptied so the next setUpExecutors starts from a fresh list.
        mExecutorsLifecycleList.clear();
        mExternalCallExecutors.tearDown();
    }

    /**
     * Listener for the main call flow. Connect and disconnect events are only logged.
     */
    private final CallFlow.CallFlowEventListener mCallFlowEventListener
            = new CallFlow.CallFlowEventListener() {

        @Override
        public void onCallFlowConnected() {
            CallModel callModel = mCallFlow.getForegroundCallModel();
            Logger.dbg(TAG, "onCallFlowConnected, " + (callModel == null ?
                    "But No Call to display UI" :
                    LogStringUtils.callModelBasicToString(callModel)));
        }

        @Override
        public void onCallFlowDisconnected() {
            Logger.dbg(TAG, "onCallFlowDisconnected");
        }

        @Override
        public void onForegroundCallChanged(CallModel callModel) {
            // Events that arrive outside READY are dropped, not queued. Executors rely on their
            // own setUp to pick up the current call state.
            boolean skip = (getViewModelState() != ViewModelState.READY);
            Logger.dbg(TAG, "onForegroundCallChanged" + (skip ? " - skip" : "") + ", ViewModelState("
                    + getViewModelState() + "), " + LogStringUtils.callModelBasicToString(callModel));
            if (skip) return;

            mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle
                        .onForegroundCallChanged(callModel));
        }

        @Override
        public void onBackgroundCallChanged(CallModel callModel) {
            boolean skip = (getViewModelState() != ViewModelState.READY);
            Logger.dbg(TAG, "onBackgroundCallChanged" + (skip ? " - skip" : "") + ", ViewModelState("
                    + getViewModelState() + "), " + LogStringUtils.callModelBasicToString(callModel));
            if (skip) return;

            mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle
                    .onBackgroundCallChanged(callModel));
        }
    };

    /**
     * Listener for the external call flow. Its call changes go only to the external-call
     * executors, never to the shared list.
     */
    private final CallFlow.CallFlowEventListener mExternalCallFlowEventListener
            = new CallFlow.CallFlowEventListener() {

        @Override
        public void onCallFlowConnected() {
            Logger.dbg(TAG, "onExternalCallFlowConnected");
        }

        @Override
        public void onCallFlowDisconnected() {
            Logger.dbg(TAG, "onExternalCallFlowDisconnected");
        }

        @Override
        public void onForegroundCallChanged(CallModel callModel) {
            boolean skip = (getViewModelState() != ViewModelState.READY);
            Logger.dbg(TAG, "onExternalForegroundCallChanged"
                    + (skip ? " - skip" : "") + ", ViewModelState(" + getViewModelState()
                    + "), " + LogStringUtils.callModelBasicToString(callModel));
            if (skip) return;

            mExternalCallExecutors.onForegroundCallChanged(callModel);
        }

        @Override
        public void onBackgroundCallChanged(CallModel callModel) {
            boolean skip = (getViewModelState() != ViewModelState.READY);
            Logger.dbg(TAG, "onExternalBackgroundCallChanged"
                    + (skip ? " - skip" : "") + ", ViewModelState(" + getViewModelState()
                    + "), " + LogStringUtils.callModelBasicToString(callModel));
            if (skip) return;

            mExternalCallExecutors.onBackgroundCallChanged(callModel);
        }
    };

    /**
     * Audio state changes are broadcast to every executor in the list, and only while READY.
     */
    private final CallDataSource.CallAudioStateListener mCallAudioStateListener
            = (state) -> {
        boolean skip = (getViewModelState() != ViewModelState.READY);
        Logger.dbg(TAG, "onCallAudioStateChanged" + (skip ? " - skip" : "") + ", ViewModelState("
                + getViewModelState() + "), " + state);
        if (skip) return;

        mExecutorsLifecycleList.forEach(executorsLifecycle -> executorsLifecycle
                .onCallAudioStateChanged(state));
    };

    /**
     * Changes in whether another call can be added are broadcast the same way, gated on READY.
     */
    private final  CallDataSource.CanAddCallChangeListener mCanAddCallChangeListener
            = (canAddCall) -> {
        boolean skip = (getViewModelState() != ViewModelState.READY);
        Logger.dbg(TAG, "onCanAddCallChanged" + (skip ? " - skip" : "") + ", ViewModelState("
                + getViewModelState() + "), canAddCall : " + canAddCall);
        if (skip) return;

        mExecutorsLifecycleList.forEach(executorsLifecycle
                -> executorsLifecycle.onCanAddCallChanged(canAddCall));
    };

    private void addCallFlowListeners() {
        mCallFlow.addCanAddCallChangeListener(mCanAddCallChangeListener);
        mCallFlow.addCallAudioStateListener(mCallAudioStateListener);
        mCallFlow.addCallFlowEventListener(mCallFlowEventListener, 1);
        mExternalCallFlow.addCallFlowEventListener(mExternalCallFlowEventListener, 1);
    }

    /**
     * Removes the listeners in the reverse order of addCallFlowListeners.
     */
    private void removeCallFlowListeners() {
        mExternalCallFlow.removeCallFlowEventListener(mExternalCallFlowEventListener);
        mCallFlow.removeCallFlowEventListener(mCallFlowEventListener);
        mCallFlow.removeCallAudioStateListener(mCallAudioStateListener);
        mCallFlow.removeCanAddCallChangeListener(mCanAddCallChangeListener);
    }

    @Override
    public ViewModelCallFlowGroup getViewModelCallFlowGroup() {
        return mViewModelCallFlowGroup;
    }

    @Override
    public ViewModelCallFlowGroup getViewModelExternalCallFlowGroup() {
        return mViewModelExternalCallFlowGroup;
    }

    @Override
    public CallCardExecutors getCallCardExecutors() {
        return mCallCardExecutors;
    }

    @Override
    public CallButtonExecutors getCallButtonExecutors() {
        return mCallButtonExecutors;
    }

    @Override
    public CommonExecutors getCommonExecutors() {
        return mCommonExecutors;
    }

    @Override
    public ScreenControlExecutors getScreenControlExecutors() {
        return mScreenControlExecutors;
    }

    @Override
    public ExternalCallExecutors getExternalCallExecutors() {
        return mExternalCallExecutors;
    }

    @Override
    public String connectedScreenToString() {
        return ViewModelType.toStringForMaskValue(mConnectedViewModelMask);
    }

    @Override
    public SharedButtonDataObserver getSharedButtonDataObserver() {
        return mSharedButtonDataObserver;
    }

    @Override
    public SharedViewModelDataObserver getSharedViewModelDataObserver() {
        return mSharedViewModelDataObserver;
    }

    /**
     * Read fresh from the shared state owner on each call, so the listeners see the latest state
     * when every event arrives.
     */
    private ViewModelState getViewModelState() {
        return mViewModelContext.getViewModelStateOwner().getViewModelState();
    }
}
