/*
 * Lifecycle component that keeps a call notification in step with the foreground call and sets up
 * the notification-screen views after a delay. onCreate wires the notification screen view model
 * and the views manager, creates the notification handler, sends a first notification if a
 * foreground call exists, and registers for call-flow events. After that, a state listener on the
 * foreground call and a person-lookup helper both feed showNotification. showNotification runs on
 * RxJava's single scheduler and sends only when forced, when nothing has been sent yet, or when
 * the foreground call's state has changed to one that is not disconnecting. onResume starts a
 * main-looper timer that sets up the views, and onPause and onDestroy cancel it.
 */
package com.android.incallui.call;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.view.dialog.DialogLauncher;
import com.android.incallui.view.lifecycle.ViewLifecycle;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.view.manager.NotificationScreenViewsManagerImpl;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.screen.notification.NotificationScreenViewModel;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.screen.notification.NotificationScreenViewModelImpl;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.Optional;

public class InCallNotificationLifeComponent extends LifeComponent
        implements DialogLauncher, ViewOwnerInterface, CallFlow.CallFlowEventListener {

    private static final String TAG = "InCallNotificationLifeComponent";
    /**
     * What code of the delayed view-setup message, and its delay in milliseconds.
     */
    private static final int MESSAGE_SET_UP_VIEW = 100;
    private static final int SET_UP_VIEW_DELAY = 2000;

    /**
     * State last seen by needToUpdateNotification and passed to the notification builder; it
     * starts at NEW and is updated on the single-scheduler thread.
     */
    private CallModelState mCallModelState = CallModelState.NEW;
    private NotificationPersonHelper mNotificationPersonHelper;
    private String mPerson;
    /**
     * Volatile because it is written by onCreate and by onForegroundCallChanged but read inside
     * the action that showNotification schedules on another thread.
     */
    private volatile CallModel mForegroundCallModel;
    /**
     * Guarantees that at least one notification is sent even when the state never changes;
     * onDestroy resets it.
     */
    private boolean mIsNotificationSent = false;
    /**
     * Last locale display name seen; it is null until setLocaleDisplayName first runs.
     */
    private String mLocaleDisplayName;

    private final NotificationHandler mNotificationHandler;

    private NotificationScreenViewsManagerImpl mViewsManager;

    /**
     * Bound to the main looper, so setUpView always runs on the main thread.
     */
    private final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MESSAGE_SET_UP_VIEW) {
                setUpView();
            }
        }
    };

    /**
     * Handed to NotificationPersonHelper; a new person does not change the call state, so
     * setPerson forces the rebuild that needToUpdateNotification would otherwise reject.
     */
    public class NotificationPersonReceiver {
        public void setPerson(String person) {
            mPerson = person;
            showNotification(true);
        }
    }

    /**
     * Attached to the current foreground call; any state change triggers a non-forced
     * showNotification.
     */
    private final CallEventListenerAdapter mCallEventListenerForUpdateIcon =
            new CallEventListenerAdapter() {
                @Override
                public void onStateChanged(CallModel callModel) {
                    super.onStateChanged(callModel);
                    showNotification(false);
                }
            };

    InCallNotificationLifeComponent(Context context, NotificationHandler notificationHandler) {
        super(context);
        mNotificationHandler = Objects.requireNonNull(notificationHandler);
    }

    @Override
    public Context getOwnerContext() {
        return getContext();
    }

    @Override
    public DeviceFeatureDelegate getDeviceFeatureDelegate() {
        // Returns a new lambda on each call; the lambda supplies the app-wide models factory.
        return () -> InCallApp.getInstance().getModelsFactory();
    }

    @Override
    public void onForegroundCallChanged(CallModel callModel) {
        // Moves the state listener from the old foreground call to the new one; a null call only
        // detaches it.
        if (mForegroundCallModel != null) {
            mForegroundCallModel.removeCallEventListener(mCallEventListenerForUpdateIcon);
        }
        mForegroundCallModel = callModel;
        if (mForegroundCallModel != null) {
            mForegroundCallModel.addCallEventListener(mCallEventListenerForUpdateIcon);
            // The helper is null until onCreate creates it, so foreground-call changes that arrive
            // earlier start no person lookup.
            if (mNotificationPersonHelper != null) {
                mNotificationPersonHelper.executeNotificationPerson();
            }
        }
    }

    protected void addCallFlowEventListener() {
        // The listener is registered here and removed in onDestroy through
        // removeCallFlowEventListener.
        getModelsFactory().provideCallRepository().getCallFlow()
                .addCallFlowEventListener(this, 1000);
    }

    protected void removeCallFlowEventListener() {
        getModelsFactory().provideCallRepository().getCallFlow()
                .removeCallFlowEventListener(this);
    }

    protected CallModel getForegroundCallModel() {
        return CallRepositoryUtils.getForegroundCallModel(
                getModelsFactory().provideCallRepository());
    }

    @Override
    protected void onCreate() {
        PerformanceLogger.getInstance().setLogStart(getTag(), "onCreate");
        super.onCreate();

        Logger.info(
                getTag(),
                "CallUIPerf: @Notification: onCreate - start, version:"
                        + getModelsFactory().getVersionName(),
                this);

        Context context = getContext();
        NotificationScreenViewModel notificationScreenViewModel = getNotificationScreenViewModel();
        // The screen is created on the view model before the views manager is built, and preSetUp
        // runs only after the factory and the manager have been injected.
        notificationScreenViewModel.onCreateScreen();
        mViewsManager = new NotificationScreenViewsManagerImpl(this);
        notificationScreenViewModel.setModelsFactory(getModelsFactory());
        notificationScreenViewModel.setViewModelsManager(
                InCallApp.getInstance().getViewModelsManager());
        mViewsManager.preSetUp(notificationScreenViewModel);
        mNotificationHandler.create();

        // Read directly from the repository, because the call-flow listener is not registered
        // until further down.
        mForegroundCallModel = getForegroundCallModel();
        if (mForegroundCallModel != null) {
            showNotification(false);
        }

        // Created after the first notification, so that first send goes out with mPerson still
        // null.
        mNotificationPersonHelper =
                new NotificationPersonHelper(getModelsFactory(), new NotificationPersonReceiver());
        addCallFlowEventListener();

        ConfigurationData data =
                new ConfigurationData(context.getResources().getConfiguration())
                        .setType(getContext());

        // On a fresh instance mLocaleDisplayName is null, so this is false and the view model gets
        // onConfigurationChanged; only a stored, non-empty name that differs from the current one
        // leads to onLocaleDisplayNameChanged. The flag is computed before setLocaleDisplayName
        // overwrites the stored name.
        boolean isLocaleDisplayNameChanged =
                !TextUtils.isEmpty(mLocaleDisplayName)
                        && !Objects.equals(data.getLocaleDisplayName(), mLocaleDisplayName);
        setLocaleDisplayName(data);

        if (isLocaleDisplayNameChanged) {
            notificationScreenViewModel.onLocaleDisplayNameChanged(data);
        } else {
            notificationScreenViewModel.onConfigurationChanged(data);
        }

        Logger.info(getTag(), "CallUIPerf: @Notification: onCreate - done", this);
        PerformanceLogger.getInstance().printLog(getTag(), "onCreate");
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        Logger.dbg(getTag(), "@Notification: dispatchConfigurationChanged, newConfig: " + newConfig,
                this);

        // Built from the current resources configuration, not from newConfig.
        ConfigurationData data =
                new ConfigurationData(getContext().getResources().getConfiguration())
                        .setType(getContext());

        // When the locale name differs, the change goes to the superclass and the stored name is
        // left as it was. Example: stored null is read as "", and a current name of "English"
        // therefore counts as changed.
        if (isLocaleDisplayNameChanged(data)) {
            super.dispatchConfigurationChanged(newConfig);
            return;
        }

        // In every other case the name is stored and the view model updates itself in place.
        setLocaleDisplayName(data);
        getNotificationScreenViewModel().onConfigurationChanged(data);
    }

    private boolean isLocaleDisplayNameChanged(ConfigurationData data) {
        // A null stored name is compared as "", so there is no null dereference.
        String oldLocaleDisplayName = Optional.ofNullable(mLocaleDisplayName).orElse("");
        boolean isChanged =
                !oldLocaleDisplayName.equals(data.getLocaleDisplayName());
        Logger.dbg(getTag(), "isLocaleDisplayNameChanged, isChanged: " + isChanged, this);
        return isChanged;
    }

    private void setLocaleDisplayName(ConfigurationData data) {
        // The isChanged value here is used only for the log line; the name is stored whether or
        // not it changed.
        String oldLocaleDisplayName = Optional.ofNullable(mLocaleDisplayName).orElse("");
        boolean isChanged =
                !oldLocaleDisplayName.equals(data.getLocaleDisplayName());
        mLocaleDisplayName = data.getLocaleDisplayName();
        Logger.dbg(getTag(),
                "setLocaleDisplayName, isChanged: " + isChanged + ", mLocaleDisplayName: "
                        + mLocaleDisplayName, this);
    }

    private void setUpViewTimerCancel() {
        // Removes the message only if one is pending.
        if (mMessageHandler.hasMessages(MESSAGE_SET_UP_VIEW)) {
            Logger.dbg(getTag(), "@Notification: setUpViewTimerCancel", this);
            mMessageHandler.removeMessages(MESSAGE_SET_UP_VIEW);
        }
    }

    // Schedules a delayed view set up unless the views are already ready
    private void setUpViewTimerStart() {
        // Skips scheduling if the views are already set up. The hasMessages check keeps at most
        // one timer pending, so a repeated resume does not restart the delay.
        if (mViewsManager != null && mViewsManager.isReady()) {
            Logger.dbg(getTag(), "@Notification: setUpViewTimerStart:skip - already set", this);
            return;
        }
        if (!mMessageHandler.hasMessages(MESSAGE_SET_UP_VIEW)) {
            Logger.dbg(getTag(), "@Notification: setUpViewTimerStart", this);
            mMessageHandler.sendEmptyMessageDelayed(MESSAGE_SET_UP_VIEW, SET_UP_VIEW_DELAY);
        }
    }

    private void setUpView() {
        // Checked again when the timer fires, because the lifecycle may have changed during the
        // delay.
        if (!isResumed()) {
            Logger.dbg(getTag(), "@Notification: setUpView:skip - " + getLifecycle(), this);
            return;
        }
        if (isEmptyCall()) {
            Logger.dbg(getTag(), "@Notification: setUpView:skip - isEmptyCall", this);
            return;
        }
        Logger.dbg(getTag(), "@Notification: setUpView:success", this);
        // mViewsManager is null before onCreate, and in that case nothing is set up.
        Optional.ofNullable(mViewsManager).ifPresent(
                viewsManager ->
                        viewsManager.setUpNotificationView(getNotificationScreenViewModel()));
    }

    protected ModelsFactory getModelsFactory() {
        return InCallApp.getInstance().getModelsFactory();
    }

    protected boolean isEmptyCall() {
        // No call models at all in the repository counts as empty.
        return getModelsFactory().provideCallRepository().getCallModels().isEmpty();
    }

    protected NotificationScreenViewModel getNotificationScreenViewModel() {
        // Obtained through LifeComponent's getViewModel; NotificationScreenViewModelImpl is built
        // only when an instance has to be created.
        return getViewModel(NotificationScreenViewModel.class,
                () -> new NotificationScreenViewModelImpl());
    }

    private void showNotification(boolean forceUpdate) {
        // The emptiness check runs on the caller's thread, before anything is scheduled.
        if (isEmptyCall()) {
            Logger.dbg(getTag(), "@Notification: showNotification:skip - isEmptyCall", this);
            return;
        }

        // The single scheduler runs these actions one at a time on one shared thread, so the reads
        // and writes of mCallModelState and mIsNotificationSent do not interleave.
        Maybe.fromAction(
                        () -> {
                            Logger.dbg(getTag(), "@Notification: showNotification, hashCode:" + hashCode());
                            // needToUpdateNotification comes first in the condition, so it always
                            // runs and updates mCallModelState, even when forceUpdate is true.
                            // Example: stored NEW and a foreground call now in another state leads
                            // to a send.
                            if (needToUpdateNotification() || forceUpdate || !mIsNotificationSent) {
                                mNotificationHandler.buildAndSendNotification(getContext(), mPerson,
                                        mCallModelState);
                                mIsNotificationSent = true;
                            }
                        })
                .subscribeOn(Schedulers.single())
                .subscribe();
    }

    private boolean needToUpdateNotification() {
        CallModel foregroundCallModel = mForegroundCallModel;
        // With no foreground call there is no state to compare; a send still happens if it is
        // forced or if nothing has been sent yet.
        if (foregroundCallModel == null) {
            return false;
        }

        CallModelState newState = foregroundCallModel.getCallModelState();
        boolean isStateChanged = mCallModelState != newState;
        mCallModelState = newState;

        // Example: a change from an active state to a disconnecting one is a state change, but it
        // returns false; the new state is still stored for any forced send.
        return isStateChanged && !mCallModelState.isDisconnectingOrDisconnected();
    }

    @Override
    protected void onResume() {
        PerformanceLogger.getInstance().setLogStart(getTag(), "onResume");
        super.onResume();
        Logger.info(getTag(), "CallUIPerf: @Notification: onResume", this);
        // Started on every resume; setUpViewTimerStart itself skips the timer once the views are
        // ready.
        setUpViewTimerStart();
        PerformanceLogger.getInstance().printLog(getTag(), "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled so that setUpView does not fire while the component is paused.
        setUpViewTimerCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info(
                getTag(),
                "CallUIPerf: @Notification: onDestroy, version:"
                        + getModelsFactory().getVersionName(),
                this);
        // Teardown roughly mirrors setup: cancel the timer, clear the helper, detach both
        // listeners, clear the view model, then destroy the handler.
        setUpViewTimerCancel();
        if (mNotificationPersonHelper != null) {
            mNotificationPersonHelper.clear();
        }
        removeCallFlowEventListener();
        Optional.ofNullable(mForegroundCallModel).ifPresent(callModel ->
                callModel.removeCallEventListener(mCallEventListenerForUpdateIcon));
        getNotificationScreenViewModel().onClear();
        mNotificationHandler.destroy();
        // Reset on the same single scheduler, so it is queued behind any pending send instead of
        // racing with it.
        Schedulers.single().scheduleDirect(() -> mIsNotificationSent = false);
        // Views are torn down last, and only if they were created.
        Optional.ofNullable(mViewsManager).ifPresent(ViewLifecycle::tearDown);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean isExternalScreen() {
        return false;
    }

    @Override
    public void showDialog(Dialog dialog) {
        // This component is not an Activity, so the dialog's window is given the system dialog
        // type before it is shown; a dialog without a window is shown unchanged.
        Optional.ofNullable(dialog.getWindow()).ifPresent(
                window -> window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG));
        dialog.show();
    }

    @Override
    public DialogLauncher getDialogLauncher() {
        return this;
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The component itself is the lifecycle owner handed to its views.
        return this;
    }
}
