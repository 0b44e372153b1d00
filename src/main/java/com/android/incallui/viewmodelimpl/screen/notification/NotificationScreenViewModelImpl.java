/*
 * View model behind the incoming-call notification screen. It connects to an injected
 * ViewModelsManager under its type, saves configuration changes through a screen-control executor,
 * and turns punch-out accept and reject requests into calls on its action-command helper.
 * setModelsFactory registers this instance as the listener on the Bixby accept and reject
 * handlers, and onCleared removes both listeners and disconnects from the manager. A cleared flag
 * makes that teardown run only once, until onCreateScreen resets the flag so the instance can be
 * reused.
 */
package com.android.incallui.viewmodelimpl.screen.notification;

import androidx.lifecycle.ViewModel;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;
import com.android.incallui.viewmodel.screen.notification.NotificationScreenViewModel;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.DialogControlUi;
import com.android.incallui.viewmodel.ui.LiveDataUi;
import com.android.incallui.viewmodelimpl.ui.ActionCommandUiImpl;
import com.android.incallui.viewmodelimpl.ui.DialogControlUiImpl;
import com.android.incallui.viewmodelimpl.ui.LiveDataUiImpl;

import java.util.Optional;

public class NotificationScreenViewModelImpl extends ViewModel implements
        NotificationScreenViewModel {
    private static final String TAG = "NotificationScreenViewModelImpl";

    protected ModelsFactory mModelsFactory;
    private ViewModelsManager mViewModelsManager;
    /**
     * Set by the first onCleared and reset by onCreateScreen, so an explicit onClear and the
     * framework's own clear together disconnect only once.
     */
    private boolean mViewModelCleared = false;

    /**
     * Kept from setModelsFactory so that removeBixbyHandlers can later detach the same handlers.
     */
    private BixbyActionHandlerDataSource mBixbyActionHandlerRepository;

    private LiveDataUi mLiveDataUi;
    private ActionCommandUi mActionCommandUi;
    private DialogControlUi mDialogControlUi;

    public NotificationScreenViewModelImpl() {
        Logger.dbg(getTag(), "@Notification: onCreate", this);
    }

    @Override
    public LiveDataUi getLiveDataUi() {
        // Built lazily with getViewModelType(), so the external subclass gets helpers for its own
        // type.
        if (mLiveDataUi == null) {
            mLiveDataUi = new LiveDataUiImpl(getViewModelType());
        }
        return mLiveDataUi;
    }

    @Override
    public ActionCommandUi getActionCommandUi() {
        if (mActionCommandUi == null) {
            mActionCommandUi = new ActionCommandUiImpl(getViewModelType());
        }
        return mActionCommandUi;
    }

    @Override
    public DialogControlUi getDialogControlUi() {
        if (mDialogControlUi == null) {
            mDialogControlUi = new DialogControlUiImpl(getViewModelType());
        }
        return mDialogControlUi;
    }

    protected ViewModelType getViewModelType() {
        return ViewModelType.NOTIFICATION_SCREEN;
    }

    private int getHashCode() {
        return this.hashCode();
    }

    @Override
    public void onViewInject() {
        Logger.dbg(getTag(),"onViewInject");
    }

    @Override
    public void onViewInjected() {
        Logger.dbg(getTag(),"onViewInjected");
        // The connect is skipped if setViewModelsManager has not been called yet.
        Optional.ofNullable(mViewModelsManager)
                .ifPresent(m -> m.connect(getViewModelType(), this));
    }

    @Override
    protected void onCleared() {
        // super.onCleared runs on every call, even when the rest of the teardown is skipped below.
        super.onCleared();

        if (mViewModelCleared) {
            Logger.dbg(getTag(), "@Notification: onCleared:skip - already cleared", this);
            return;
        }
        mViewModelCleared = true;
        Logger.dbg(getTag(), "@Notification: onCleared:success", this);

        // Listeners are detached before the manager disconnects; setModelsFactory had set them to
        // this instance.
        removeBixbyHandlers();

        Optional.ofNullable(mViewModelsManager)
                .ifPresent(m -> m.disconnect(getViewModelType(), this));
    }

    private void removeBixbyHandlers() {
        Logger.dbg(getTag(), "@Notification: removeBixbyHandlers");

        // Passing null clears each listener, and a missing repository or handler just skips that
        // step.
        Optional.ofNullable(mBixbyActionHandlerRepository)
                .map(BixbyActionHandlerDataSource::getAcceptCallBixbyActionHandler)
                .ifPresent(handler -> handler.setAcceptCallBixbyActionListener(null));

        Optional.ofNullable(mBixbyActionHandlerRepository)
                .map(BixbyActionHandlerDataSource::getRejectCallBixbyActionHandler)
                .ifPresent(handler -> handler.setRejectCallBixbyActionListener(null));
    }

    @Override
    public void onClear() {
        onCleared();
    }

    @Override
    public void onCreateScreen() {
        // When a cleared instance is reused for a new screen, its flag is reset here so that the
        // next onCleared runs the full teardown again.
        if (mViewModelCleared) {
            Logger.info(getTag(), "@Notification: onCreateScreen - after cleared");
            mViewModelCleared = false;
        } else {
            Logger.info(getTag(), "@Notification: onCreateScreen - new");
        }
    }

    @Override
    public void setModelsFactory(ModelsFactory modelsFactory) {
        // Besides storing the factory, this registers this instance as the accept and reject
        // listener on the Bixby handlers from the factory's repository; removeBixbyHandlers undoes
        // both.
        Logger.dbg(getTag(), "@Notification: setModelsFactory, hashCode: " + getHashCode());
        mModelsFactory = modelsFactory;

        // Register Bixby Handlers
        mBixbyActionHandlerRepository = mModelsFactory.provideBixbyActionHandlerRepository();

        // Register Bixby AcceptCallHandler
        Optional.ofNullable(mBixbyActionHandlerRepository.getAcceptCallBixbyActionHandler())
                .ifPresent(handler -> handler.setAcceptCallBixbyActionListener(this));

        // Register Bixby RejectCallHandler
        Optional.ofNullable(mBixbyActionHandlerRepository)
                .map(BixbyActionHandlerDataSource::getRejectCallBixbyActionHandler)
                .ifPresent(handler -> handler.setRejectCallBixbyActionListener(this));
    }

    @Override
    public void setViewModelsManager(ViewModelsManager viewModelsManager) {
        // Shares the manager with all three UI helpers, building any that do not exist yet.
        mViewModelsManager = viewModelsManager;
        getLiveDataUi().setViewModelsManagerForLiveDataUi(viewModelsManager);
        getActionCommandUi().setViewModelsManagerForActionCommandUi(viewModelsManager);
        getDialogControlUi().setViewModelsManagerForDialogControlUi(viewModelsManager);
    }

    @Override
    public void onLocaleDisplayNameChanged(final ConfigurationData configurationData) {
        // Locale display name changes follow the same save path as any other configuration change.
        onConfigurationChanged(configurationData);
    }

    @Override
    public void onConfigurationChanged(final ConfigurationData configurationData) {
        Logger.info(getTag(), "@Notification: onConfigurationChanged");
        // Saving is the only handling here, so with no manager set the change is dropped.
        Optional.ofNullable(provideSaveConfigurationExecutor())
                .ifPresent(e -> e.executeSaveConfigurationData(configurationData));
    }

    @Override
    public void onPunchOutAcceptCall(boolean acceptVt) {
        Logger.dbg(getTag(), "onPunchOutAcceptCall: " + acceptVt);
        // Passes acceptance to the action-command helper with a fixed false first argument and the
        // video flag unchanged.
        getActionCommandUi().onAcceptCall(false, acceptVt);
    }

    @Override
    public void onPunchOutRejectCall() {
        Logger.dbg(getTag(), "onPunchOutRejectCall");
        // Rejection goes through the same action-command helper as acceptance.
        getActionCommandUi().onRejectCall();
    }

    /**
     * Returns null when no manager is set.
     */
    private SaveConfigurationExecutor provideSaveConfigurationExecutor() {
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getScreenControlExecutors().provideSaveConfigurationExecutor())
                .orElse(null);
    }

    @Override
    public void closeViewModel() {
        // Only logs, so unlike the full-screen view model, closing here requests no activity
        // finish.
        Logger.dbg(getTag(), "closeViewModel");
    }

    /**
     * The external subclass overrides this, and the constructor's log uses it as well.
     */
    protected String getTag() {
        return TAG;
    }
}
