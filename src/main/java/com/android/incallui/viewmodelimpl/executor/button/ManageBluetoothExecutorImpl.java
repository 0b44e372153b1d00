/*
 * Drives the Bluetooth audio button. checkAndUpdate reads the foreground call and the audio
 * controller, builds a ManageBluetoothParams snapshot, classifies it into a ManageState, and
 * pushes availability, a command and the params to a BluetoothButtonSupplier whose LiveData is
 * registered under BLUETOOTH_AUDIO. The command reads mManageState when it is pressed, not when it
 * is built, so a press acts on the state from the latest update. Pressing moves the audio route
 * onto or off Bluetooth, or opens a settings activity when no supported device is listed. The
 * button is cleared when there is no call, no audio controller, or a wearable client state other
 * than NOT_DEFINED.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.ManageBluetoothExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.params.ManageBluetoothParams;
import com.android.incallui.viewmodel.supplier.BluetoothButtonSupplier;
import com.android.incallui.viewmodelimpl.params.ManageBluetoothParamsBuilder;
import com.android.incallui.viewmodelimpl.supplier.BluetoothButtonSupplierImpl;

import java.util.Objects;
import java.util.Optional;

public class ManageBluetoothExecutorImpl implements ManageBluetoothExecutor {
    private static final String TAG = "ManageBluetoothExecutor";

    private final ViewModelContext mViewModelContext;
    private final SystemDataSource mSystemRepository;
    private final ModelDelegate mModelDelegate;
    /**
     * INVALID before the first update and after clear; the command ignores presses in INVALID and
     * WAITING.
     */
    private ManageState mManageState = ManageState.INVALID;
    /**
     * Last params pushed; used only to decide whether the next update is logged.
     */
    private ManageBluetoothParams mManageBluetoothParams;
    private BluetoothButtonSupplier mButtonSupplier = new BluetoothButtonSupplierImpl();

    public ManageBluetoothExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
        mModelDelegate = mViewModelContext.getModelDelegate();
        mSystemRepository = mModelDelegate.getSystemRepository();
    }

    @Override
    public void setUp() {
        // Registers the supplier's LiveData rather than one owned here. tearDown unregisters it
        // without clearing, while standBy clears it without unregistering.
        mViewModelContext.getLiveDataDepot().register(
                LiveDataItemId.BLUETOOTH_AUDIO,
                getButtonLiveData());
    }

    @Override
    public void bringUp() {
        checkAndUpdate();
    }

    @Override
    public void standBy() {
        clear();
    }

    @Override
    public void tearDown() {
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.BLUETOOTH_AUDIO);
    }

    private void clear() {
        mManageState = ManageState.INVALID;
        mManageBluetoothParams = null;
        mButtonSupplier.clear();
    }

    @Override
    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonSupplier.getButtonLiveData();
    }

    @Override
    public void checkAndUpdate() {
        CallModel call = CallRepositoryUtils.getForegroundCallModel(mModelDelegate.getCallRepository());
        CallDataSource.CallAudioController cac = CallRepositoryUtils.getCallAudioController(mModelDelegate.getCallRepository());
        // It clears only when a button is currently held, so repeated updates without a usable
        // call leave the state untouched after the first clear.
        if (call == null || cac == null || !canVisibleBluetooth(call)) {
            if (mButtonSupplier.getButtonData() != null) {
                Logger.dbg(TAG, "checkAndUpdate, bluetooth disable - "
                                + (call == null ? "callModel is null" : "ClientMode isn't DEFAULT"));
                clear();
            }
            return;
        }
        checkAndUpdateInternal(createManageBluetoothParams(call, cac));
    }

    private boolean canVisibleBluetooth(CallModel callModel) {
        // Only a call whose wearable client state is NOT_DEFINED shows the button.
        return callModel.getWearableClientState() == WearableClientState.NOT_DEFINED;
    }

    void checkAndUpdateInternal(ManageBluetoothParams manageBluetoothParams) {
        // Only changes are logged, but the supplier receives every update, including identical
        // ones.
        if (!Objects.equals(mManageBluetoothParams, manageBluetoothParams)) {
            Logger.dbg(TAG, "checkAndUpdateInternal, " + manageBluetoothParams);
        }

        // Computed first because setAvailableState uses it; the command created next reads the
        // field only when it is pressed.
        mManageState = findManageState(manageBluetoothParams);
        mButtonSupplier
                .setAvailableState(mManageState.canManageBluetooth())
                .setCommand(createCommand())
                .dispatchButton(manageBluetoothParams);
        mManageBluetoothParams = manageBluetoothParams;
    }

    private ManageBluetoothParams createManageBluetoothParams(CallModel call,
            CallDataSource.CallAudioController callAudioController) {

        // Route 2 is the bluetooth audio route.
        BluetoothDevice activeDevice =
                callAudioController.hasAudioRoute(2)
                        ? callAudioController.getActiveBluetoothDevice() : null;

        return new ManageBluetoothParamsBuilder()
                .setCallModelState(CallModelUtils.getCallModelState(call))
                .setActiveBluetoothDevice(activeDevice)
                .setSupportedBluetoothDevice(callAudioController.getSupportedBluetoothDevices())
                .build();
    }

    private ManageState findManageState(ManageBluetoothParams params) {
        // Example: with the setup wizard complete and an outgoing or in-call state, two supported
        // devices and none active give READY, and one active gives ACTIVE. No supported devices
        // give READY_EMPTY. A call that is neither outgoing nor in-call gives WAITING, whatever
        // devices exist.
        if (!canUseBluetooth(params)) {
            return ManageState.WAITING;
        }

        if (!params.getSupportedBluetoothDevice().isEmpty()) {
            return params.getActiveBluetoothDevice() != null ? ManageState.ACTIVE : ManageState.READY;
        } else {
            return ManageState.READY_EMPTY;
        }
    }

    private boolean canUseBluetooth(ManageBluetoothParams manageBluetoothParams) {
        return isSetupWizardCompleted()
                && manageBluetoothParams.getCallModelState().isOutgoingOrIncall();
    }

    private boolean isSetupWizardCompleted() {
        return mModelDelegate.getSystemGlobalSettingRepository().getIsSetupWizardComplete().isEnabled();
    }

    private Command createCommand() {
        return new Command() {
            @Override
            public void execute() {
                // ACTIVE routes audio away from Bluetooth and READY routes it to Bluetooth, while
                // READY_EMPTY opens the settings activity. WAITING and INVALID fall through and do
                // nothing.
                if (mManageState == ManageState.ACTIVE) {
                    controlSingleBluetoothDevice(false);
                } else if(mManageState == ManageState.READY) {
                    controlSingleBluetoothDevice(true);
                } else if (mManageState == ManageState.READY_EMPTY) {
                    startBluetoothPicker();
                }
            }
        };
    }

    private void startBluetoothPicker() {
        mSystemRepository.startActivity(createBluetoothPickerIntent());
    }

    private Intent createBluetoothPickerIntent() {
        Intent intent = new Intent("com.samsung.android.clockwork.settings.connection"
                + ".bluetooth.MAIN_SETTING");
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void controlSingleBluetoothDevice(boolean enabledBt) {
        // Route 2 selects bluetooth, 21 routes audio away from it.
        int route = enabledBt ? 2 : 21;
        // The controller is looked up again at press time; if none is present, the press does
        // nothing.
        Optional.ofNullable(mModelDelegate.getCallRepository().getCallAudioController())
                .ifPresent(controller -> controller.setAudioRoute(route));
    }

    /**
     * Returns the state that the next press of the command will act on.
     */
    public ManageState getState() {
        return mManageState;
    }
}
