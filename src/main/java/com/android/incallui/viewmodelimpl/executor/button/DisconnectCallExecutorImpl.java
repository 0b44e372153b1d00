/*
 * Publishes two end-call buttons as LiveData in the view-model's depot and ends or rejects the
 * foreground call when either is pressed. checkAndUpdate rebuilds both buttons from the current
 * foreground call and publishes null for both when there is none. It runs on bringUp and whenever
 * the shared RTT_CHAT_SHOWING value changes, which also decides whether the menu button is
 * visible. The shared-data observer has to be injected before setUp; otherwise setUp attaches no
 * listener, and RTT changes reach the buttons only on the next explicit checkAndUpdate. Pressing
 * either button calls executeDisconnect, which rejects a ringing call and otherwise disconnects it
 * and may show a toast.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.DisconnectCallExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.executor.shared.FilteredSharedViewModelDataListener;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.R;
import com.android.incallui.viewmodelimpl.executor.shared.SharedViewModelDataUtils;

import java.util.Objects;
import java.util.Optional;

public class DisconnectCallExecutorImpl implements DisconnectCallExecutor {
    private static final String TAG = "DisconnectCallExecutor";

    /**
     * Main end-call button, registered under END_CALL in setUp; it holds null while there is no
     * foreground call and after tearDown.
     */
    private final MutableLiveData<ButtonData> mButtonLiveData = new MutableLiveData<>();
    /**
     * RTT menu variant of the button, registered under END_CALL_RTT_MENU and handled the same way
     * as the main button.
     */
    private final MutableLiveData<ButtonData> mMenuButtonLiveData = new MutableLiveData<>();

    private final ViewModelContext mViewModelContext;
    /**
     * Set only through injectSharedViewModelDataObserver; while it is null, setUp and tearDown
     * skip the listener.
     */
    private SharedViewModelDataObserver mSharedViewModelDataObserver;

    private FilteredSharedViewModelDataListener mFilteredSharedViewModelDataListener =
            new FilteredSharedViewModelDataListener(ViewModelDataIds.RTT_CHAT_SHOWING) {
                @Override
                public void onFilteredDataChanged(ViewModelDataIds viewModelDataIds) {
                    // This repeats the filter given to the constructor, so only changes in RTT
                    // chat visibility rebuild the buttons.
                    if (viewModelDataIds != ViewModelDataIds.RTT_CHAT_SHOWING) {
                        return;
                    }

                    checkAndUpdate();
                }
            };

    public DisconnectCallExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
    }

    @Override
    public void setUp() {
        // Only an observer injected before this call gets the listener; injecting one later leaves
        // RTT changes unheard until tearDown and setUp run again.
        Optional.ofNullable(mSharedViewModelDataObserver).ifPresent(
                (sharedViewModelDataObserver) -> sharedViewModelDataObserver
                        .addListener(mFilteredSharedViewModelDataListener));

        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.END_CALL, mButtonLiveData);
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.END_CALL_RTT_MENU,
                mMenuButtonLiveData);
    }

    @Override
    public void bringUp() {
        checkAndUpdate();
    }

    @Override
    public void tearDown() {
        Optional.ofNullable(mSharedViewModelDataObserver).ifPresent(
                (sharedViewModelDataObserver) -> sharedViewModelDataObserver
                .removeListener(mFilteredSharedViewModelDataListener));

        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.END_CALL);
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.END_CALL_RTT_MENU);

        // Clearing after unregistering resets both held values, so any observer still attached to
        // these LiveData sees the buttons removed.
        dispatchButton(null);
        dispatchMenuButton(null);
    }

    @Override
    public void injectSharedViewModelDataObserver(
            SharedViewModelDataObserver sharedViewModelDataObserver) {

        mSharedViewModelDataObserver = sharedViewModelDataObserver;
    }

    @Override
    public void checkAndUpdate() {
        // Both buttons are built fresh on every call; the dispatch methods then drop a value that
        // ButtonData.equals reports as equal to the one already held.
        CallModel call = getForegroundCallModel();

        ButtonData button = null;
        ButtonData menuButton = null;
        if (call != null) {
            button = buildButton();
            menuButton = buildMenuButton();
        }

        dispatchButton(button);
        dispatchMenuButton(menuButton);
    }

    private void dispatchButton(ButtonData button) {
        // Skips setValue for an equal value, including null when null is already held.
        // LiveData.setValue must run on the main thread, so checkAndUpdate and tearDown must run
        // there too.
        if (Objects.equals(button, mButtonLiveData.getValue())) {
            return;
        }

        Logger.dbg(TAG, "dispatchButton, " + button);
        mButtonLiveData.setValue(button);
    }

    private void dispatchMenuButton(ButtonData menuButton) {
        if (Objects.equals(menuButton, mMenuButtonLiveData.getValue())) {
            return;
        }

        Logger.dbg(TAG, "dispatchMenuButton, " + menuButton);
        mMenuButtonLiveData.setValue(menuButton);
    }

    private ButtonData buildButton() {
        return IconResIds.END_CALL
                .getButtonData()
                .setTintColor(R.color.during_disconnect_icon_tint_theme_54_2_5)
                .setBackgroundColor(R.color.during_disconnect_circle_theme_54_2_7_2)
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeDisconnect();
                    }
                });
    }

    private ButtonData buildMenuButton() {
        // The menu button is built whenever there is a call, but it is VISIBLE only while RTT chat
        // is showing and GONE otherwise.
        final boolean visible = isRttChatShowing();

        return IconResIds.END_CALL
                .getButtonData()
                .setVisibility(visible ? View.VISIBLE : View.GONE)
                .setTintColor(R.color.end_call_menu_icon)
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeDisconnect();
                    }
                });
    }

    @Override
    public void executeDisconnect() {
        // With no foreground call, the press does nothing.
        Optional.ofNullable(getForegroundCallModel()).ifPresent(
                (call) -> disconnect(call)
        );
    }

    private void disconnect(CallModel call) {
        // A ringing call is rejected with reject(false, null), the same call
        // executeRejectWithMessage makes with true and a text, and no toast is shown. Any other
        // state disconnects and may show the toast.
        if (call.getCallModelState().isRinging()) {
            call.reject(false, null);
        } else {
            call.disconnect();
            showDisconnectToast();
        }
    }

    @Override
    public void executeRejectWithMessage(String msg) {
        // Unlike executeDisconnect, this makes no ringing check; it rejects the foreground call
        // whatever its state.
        Optional.ofNullable(getForegroundCallModel()).ifPresent(
                (call) -> call.reject(true, msg)
        );
    }

    private void showDisconnectToast() {
        // The toast is only shown while the in-call activity isn't resumed.
        if (isActivityResumed()) {
            return;
        }

        SystemDataSource systemDataSource = mViewModelContext.getModelDelegate()
                .getSystemRepository();

        // The toast appears only when the string lookup returns non-null.
        Optional.ofNullable(systemDataSource
                .getString(R.string.call_ended_toast))
                .ifPresent((message) -> systemDataSource.showToast(message,
                        Toast.LENGTH_SHORT));
    }

    private boolean isActivityResumed() {
        // A null full-screen model maps to false, so showDisconnectToast treats the activity as
        // not resumed and shows the toast.
        return Optional
                .of(mViewModelContext.getModelDelegate().getScreenRepository())
                .map(FullScreenDataSource::getFullScreenModel)
                .map(FullScreenModel::isActivityResumed)
                .orElse(false);
    }

    private CallModel getForegroundCallModel() {
        return mViewModelContext.getModelDelegate().getCallRepository().getCallFlow().getForegroundCallModel();
    }

    private boolean isRttChatShowing() {
        return SharedViewModelDataUtils.isRttChatShowing(mSharedViewModelDataObserver);
    }

    /**
     * Only the main button is exposed here; the menu button is reached through its depot
     * registration.
     */
    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonLiveData;
    }
}
