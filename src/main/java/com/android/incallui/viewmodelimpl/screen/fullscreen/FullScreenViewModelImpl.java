/*
 * Base full-screen in-call view model that passes activity callbacks on to executors it gets from
 * an injected ViewModelsManager. Setup runs in order: setViewModelsManager also hands the manager
 * to the three lazily built UI helpers, then onViewInjected connects this instance under
 * getViewModelType(), and onCleared disconnects it again. Each callback finds its executor through
 * an Optional chain, so with no manager injected every callback does nothing and onKeyDown returns
 * false. Subclasses change behaviour by overriding getViewModelType, getTag and the protected
 * executor providers.
 */
package com.android.incallui.viewmodelimpl.screen.fullscreen;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModel;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.screen.fullscreen.RequestCodeForActivityResult;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;
import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.DialogControlUi;
import com.android.incallui.viewmodel.ui.LiveDataUi;
import com.android.incallui.viewmodelimpl.ui.ActionCommandUiImpl;
import com.android.incallui.viewmodelimpl.ui.DialogControlUiImpl;
import com.android.incallui.viewmodelimpl.ui.LiveDataUiImpl;

import java.util.Optional;

public class FullScreenViewModelImpl extends ViewModel implements FullScreenViewModel {
    private static final String TAG = "FullScreenViewModelImpl";

    private ModelsFactory mModelsFactory;
    protected ViewModelsManager mViewModelsManager;

    /**
     * Stays true until becomeExistingInstance is called and is reported through isNewInstance;
     * nothing here sets it back to true.
     */
    private boolean mIsNewInstance = true;
    /**
     * Set by setFullScreenModel and read only by closeViewModel when it requests that the activity
     * finish.
     */
    private FullScreenModel mFullScreenModel;
    private LiveDataUi mLiveDataUi;
    private ActionCommandUi mActionCommandUi;
    private DialogControlUi mDialogControlUi;

    public FullScreenViewModelImpl() {
        // getTag() is virtual, so even this constructor logs with a subclass's tag.
        Logger.dbg(getTag(),"@FullScreen: FullScreenViewModelImpl:Constructor,", this);
    }

    @Override
    public LiveDataUi getLiveDataUi() {
        // Built on first access with getViewModelType(), so a subclass gets a helper tied to its
        // own type; setViewModelsManager calls this getter, which makes sure the helper exists
        // before the manager is handed over.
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
        return ViewModelType.FULL_SCREEN;
    }

    @Override
    public void onViewInject() {
    }

    @Override
    public void onViewInjected() {
        Logger.dbg(getTag(),"onViewInjected");
        // Registers this instance with the manager under its type, and is silently skipped if
        // setViewModelsManager has not run yet, so that call must come first.
        Optional.ofNullable(mViewModelsManager)
                .ifPresent(m -> m.connect(getViewModelType(), this));
    }

    @Override
    public void onClear() {
        // Sends an explicit clear through the same path the framework uses, so the disconnect
        // happens in both cases.
        onCleared();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Logger.dbg(getTag(),"@FullScreen: onCleared,", this);
        // Undoes the connect made in onViewInjected, using the same type key.
        Optional.ofNullable(mViewModelsManager)
                .ifPresent(m -> m.disconnect(getViewModelType(), this));
    }

    @Override
    public boolean isNewInstance() {
        return mIsNewInstance;
    }

    @Override
    public void setFullScreenModel(FullScreenModel fullScreenModel) {
        Logger.dbg(getTag(), "@FullScreen: setFullScreenModel, " + fullScreenModel, this);
        mFullScreenModel = fullScreenModel;
    }

    @Override
    public void becomeExistingInstance() {
        mIsNewInstance = false;
    }

    @Override
    public void setModelsFactory(ModelsFactory modelsFactory) {
        mModelsFactory = modelsFactory;
    }

    @Override
    public void setViewModelsManager(ViewModelsManager viewModelsManager) {
        // Stores the manager for executor lookups and passes it to each UI helper, building any
        // helper that does not exist yet.
        mViewModelsManager = viewModelsManager;
        getLiveDataUi().setViewModelsManagerForLiveDataUi(viewModelsManager);
        getActionCommandUi().setViewModelsManagerForActionCommandUi(viewModelsManager);
        getDialogControlUi().setViewModelsManagerForDialogControlUi(viewModelsManager);
    }

    @Override
    public void onConfigurationDataChanged(ConfigurationData data) {
        Logger.d(getTag(), "onConfigurationDataChanged, type: " + data.getType());

        // save the configuration data
        Optional.ofNullable(provideSaveConfigurationExecutor())
                .ifPresent(e -> e.executeSaveConfigurationData(data));
        // Only activity-type configuration changes reach the UI-state executor, which the external
        // subclass replaces; saving has already run above for every type.
        if (data.isActivityType()) {
            Optional.ofNullable(provideFullScreenUiStateExecutor())
                    .ifPresent(e -> e.handleActivityConfiguration(data));
        }
        // The call-state display is refreshed last, after the new data has been saved, on every
        // configuration change whatever its type.
        Optional.ofNullable(provideDisplayCallStateExecutor())
                .ifPresent(DisplayCallStateExecutor::executeDisplayCallState);
    }

    @Override
    public void onAmbientModeChanged(final boolean isAmbientMode) {
        Optional.ofNullable(provideFullScreenUiStateExecutor())
                .ifPresent(e -> e.handleAmbientMode(isAmbientMode));
    }

    @Override
    public void onBringToForeground(boolean showDialpad) {
        Logger.dbg(getTag(),"onBringToForeground: " + showDialpad);
        // The dialpad is shown only when asked for; with a false flag the screen comes forward and
        // the dialpad is left alone.
        if (showDialpad) {
            Optional.ofNullable(mViewModelsManager)
                    .map(m -> m.getCommonExecutors().provideDialpadExecutor())
                    .ifPresent(DialpadExecutor::executeShowDialpad);
        }
    }

    @Override
    public void onCheckAndFinishActivity() {
        // The delayed-finish executor decides whether the activity finishes; this method only
        // starts that check.
        Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getScreenControlExecutors().provideDelayedFinishExecutor())
                .ifPresent(DelayedFinishExecutor::executeFinishIfDisconnected);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the action-command helper.
        getActionCommandUi().onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each map step gives an empty result when a link is missing, for example when no manager
        // is injected, and the result is then false; otherwise the dialpad executor's answer is
        // returned, so true means the key was taken as a digit.
        final boolean isKeyEventHandled =
                Optional.ofNullable(mViewModelsManager)
                        .map(ViewModelsManager::getCommonExecutors)
                        .map(CommonExecutors::provideDialpadExecutor)
                        .map(exe -> exe.executeDigitsKeyEvent(keyCode, event))
                        .orElse(false);
        Logger.dbg(getTag(), "onKeyDown - isKeyEventHandled: " + isKeyEventHandled);
        return isKeyEventHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are never consumed here.
        return false;
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        Logger.d(getTag(), "onDispatchTouchEvent");
    }

    @Override
    public void closeViewModel() {
        // Finishing is requested only when a model exists and the activity is neither finishing
        // nor destroyed, so repeated calls during teardown do not request it again.
        Optional.ofNullable(mFullScreenModel)
                .filter(model -> !model.isActivityFinishing() && !model.isActivityDestroyed())
                .ifPresent(model -> {
                    Logger.dbg(getTag(), "closeViewModel - requestFinishActivity");
                    model.requestFinishActivity();
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The raw request code is mapped to the enum before it is logged and dispatched.
        final RequestCodeForActivityResult requestCodeForActivityResult =
                RequestCodeForActivityResult.findRequestCodeForActivityResult(requestCode);
        Logger.dbg(getTag(), "onActivityResult, " + requestCodeForActivityResult
                + "(" + requestCode + "), resultCode:" + resultCode);
        // Only results from the RTT input method go on to the RTT chat executor; any other request
        // code is just logged.
        if (requestCodeForActivityResult.fromRttIme()) {
            Optional.ofNullable(mViewModelsManager)
                    .map(m -> m.getCallCardExecutors().provideDisplayRttChatExecutor())
                    .ifPresent(e -> e.executeOnActivityResultForExtraInput(
                            requestCodeForActivityResult, resultCode, data));
        }
    }

    /**
     * Returns null when no manager is set, and callers wrap the result in Optional and skip their
     * step. The external subclass overrides this.
     */
    protected FullScreenUiStateExecutor provideFullScreenUiStateExecutor() {
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getScreenControlExecutors().provideFullScreenUiStateExecutor())
                .orElse(null);
    }

    /**
     * Private, so this class and its subclass both save configuration through the screen-control
     * executors.
     */
    private SaveConfigurationExecutor provideSaveConfigurationExecutor() {
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getScreenControlExecutors().provideSaveConfigurationExecutor())
                .orElse(null);
    }

    /**
     * By default the executor comes from the call-card executors; the external subclass overrides
     * this to use its own.
     */
    protected DisplayCallStateExecutor provideDisplayCallStateExecutor() {
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getCallCardExecutors().provideDisplayCallStateExecutor())
                .orElse(null);
    }

    /**
     * Each subclass overrides this so that logs name the concrete class.
     */
    protected String getTag() {
        return TAG;
    }
}
