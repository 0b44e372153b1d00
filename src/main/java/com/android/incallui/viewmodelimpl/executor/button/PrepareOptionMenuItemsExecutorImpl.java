/*
 * Keeps the option-menu button, its menu list and the menu state in step with the foreground call
 * and the items from an OptionMenuItemSupplier. setUp registers the button and state LiveData in
 * the depot, sets up the supplier and observes its items. Each item change rebuilds the menu
 * control data, keeping the previous selection, and the button is rebuilt from that result. The
 * state comes from the foreground call alone, through checkAndUpdate. The show and dismiss
 * commands only change which menu ids are selected in the current control data, and tearDown
 * undoes setUp.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.constants.OptionMenuState;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.data.builder.OptionMenuControlDataBuilder;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.valueset.OptionMenuItemDepot;
import com.android.incallui.viewmodel.executor.button.PrepareOptionMenuItemsExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.OptionMenuIds;
import com.android.incallui.viewmodelimpl.depot.supplier.OptionMenuItemSupplier;

import java.util.List;
import java.util.Objects;

public class PrepareOptionMenuItemsExecutorImpl
        implements PrepareOptionMenuItemsExecutor, Observer<OptionMenuItemDepot> {
    private static final String TAG = "PrepareOptionMenuItemsExecutor";
    /**
     * Registered in the depot under OPTION_MENU and rebuilt after every control-data change, so
     * its enabled flag always follows the current menu list.
     */
    private final MutableLiveData<ButtonData> mOptionMenuButtonLiveData =
            new MutableLiveData<>();
    /**
     * Current menu list and selection, where null means there is no menu to show. Unlike the other
     * two, it is not registered in the depot and is only exposed through its getter.
     */
    private final MutableLiveData<OptionMenuControlData> mOptionMenuControlLiveData =
            new MutableLiveData<>();
    /**
     * Registered under OPTION_MENU_STATE and derived only from the foreground call, never from the
     * item depot.
     */
    private final MutableLiveData<OptionMenuState> mOptionMenuStateLiveData =
            new MutableLiveData<>();
    private final ViewModelContext mViewModelContext;
    /**
     * Created lazily by getOptionMenuItemSupplier, or replaced through mockOptionMenuItemSupplier.
     */
    private OptionMenuItemSupplier mOptionMenuItemSupplier;
    /**
     * Set as the command of both the button and the control data, so pressing the button selects
     * the active menu.
     */
    private final Command mShowCommand = new Command() {
        @Override
        public void execute() {
            showOptionMenuList();
        }
    };

    private final Command mDismissCommand = new Command() {
        @Override
        public void execute() {
            dismissOptionMenuList();
        }
    };

    public PrepareOptionMenuItemsExecutorImpl(ViewModelContext viewModelContext) {
        this.mViewModelContext = viewModelContext;
    }

    // Observer<OptionMenuItemDepot>
    @Override
    public void onChanged(OptionMenuItemDepot optionMenuItemDepot) {
        Logger.info(TAG, "onChanged, " + optionMenuItemDepot);
        // Every item change rebuilds the control data from the new items, keeping only the
        // previously selected ids.
        prepareOptionMenuItems(optionMenuItemDepot);
    }

    @Override
    public void setUp() {
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.OPTION_MENU,
                mOptionMenuButtonLiveData);
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.OPTION_MENU_STATE,
                mOptionMenuStateLiveData);
        // The supplier is set up before it is observed. Because observeForever is not bound to a
        // lifecycle, the observer stays attached until tearDown removes it, and if the items
        // LiveData already holds a value, onChanged runs during this call.
        getOptionMenuItemSupplier().setUp();
        getOptionMenuItemSupplier().getValueSetLiveData()
                .observeForever(PrepareOptionMenuItemsExecutorImpl.this);
    }

    @Override
    public void bringUp() {
        checkAndUpdate();
    }

    @Override
    public void standBy() {
        // Clearing the control data also rebuilds the button, which becomes disabled because there
        // is no control data.
        setOptionMenuControlLiveData(null);
        setOptionMenuStateLiveData(OptionMenuState.INVALID);
    }

    @Override
    public void tearDown() {
        // The null check lets tearDown run without setUp without creating a supplier just to tear
        // it down.
        if (mOptionMenuItemSupplier != null) {
            mOptionMenuItemSupplier.getValueSetLiveData().removeObserver(
                    PrepareOptionMenuItemsExecutorImpl.this);
            mOptionMenuItemSupplier.tearDown();
        }
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.OPTION_MENU);
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.OPTION_MENU_STATE);
    }

    @Override
    public LiveData<OptionMenuControlData> getOptionMenuControlLiveData() {
        return mOptionMenuControlLiveData;
    }

    private void setOptionMenuControlLiveData(OptionMenuControlData optionMenuControlData) {
        if (!Objects.equals(optionMenuControlData, mOptionMenuControlLiveData.getValue())) {
            Logger.info(TAG, "setOptionMenuControlLiveData, " + optionMenuControlData);
            mOptionMenuControlLiveData.setValue(optionMenuControlData);
        }
        // Runs even when the control data did not change. It comes after the setValue above, so
        // canOptionMenuEnable reads the new value, and the button setter skips equal values.
        setOptionMenuButtonLiveData(buildOptionMenuButtonData());
    }

    private void setOptionMenuButtonLiveData(ButtonData buttonData) {
        if (!Objects.equals(buttonData, mOptionMenuButtonLiveData.getValue())) {
            Logger.info(TAG, "setOptionMenuButtonLiveData, " + buttonData);
            mOptionMenuButtonLiveData.setValue(buttonData);
        }
    }

    private ButtonData buildOptionMenuButtonData() {
        // Enabled only when control data exists with a non-empty list. The command is always the
        // show command.
        return IconResIds.OPTION_MENU.getButtonData()
                .setEnabled(canOptionMenuEnable())
                .setCommand(mShowCommand);
    }

    private void setOptionMenuStateLiveData(OptionMenuState state) {
        if (!Objects.equals(state, mOptionMenuStateLiveData.getValue())) {
            Logger.info(TAG, "setOptionMenuStateLiveData, " + state);
            mOptionMenuStateLiveData.setValue(state);
        }
    }

    @Override
    public void checkAndUpdate() {
        setOptionMenuStateLiveData(
                findOptionMenuState(CallRepositoryUtils.getForegroundCallModel(
                        mViewModelContext.getModelDelegate().getCallRepository())));
    }

    private void prepareOptionMenuItems(OptionMenuItemDepot currItems) {
        setOptionMenuControlLiveData(createOptionMenuControlData(currItems));
    }

    private OptionMenuState findOptionMenuState(CallModel foregroundCall) {
        // Checks run in order, so a ringing call while a wearable is connected to the phone yields
        // INVALID, not INCOMING. A live call that is neither ringing nor outgoing is INCALL.
        if (foregroundCall == null || !foregroundCall.getCallModelState().isAlive()) {
            return OptionMenuState.INVALID;
        }
        // No option menu while the wearable is connected to the phone
        if (foregroundCall.getWearableClientState().isConnectedToPhone()) {
            return OptionMenuState.INVALID;
        }
        if (foregroundCall.getCallModelState().isRinging()) {
            return OptionMenuState.INCOMING;
        }
        if (foregroundCall.getCallModelState().isOutgoing()) {
            return OptionMenuState.OUTGOING;
        }
        return OptionMenuState.INCALL;
    }

    private OptionMenuControlData createOptionMenuControlData(OptionMenuItemDepot data) {
        // Returns null, hiding the menu, when the depot's state disallows the menu or its item
        // list is empty.
        if (data == null || !data.getOptionMenuState().canUseOptionMenu()) {
            return null;
        }
        OptionMenuIds activeOptionMenuIds = OptionMenuIds.VOICE;
        List<ButtonData> menuItemList = data.getOptionMenuItems();
        if (menuItemList.isEmpty()) {
            return null;
        }

        // The selection is carried over, so if the menu is open with VOICE selected, an item
        // update keeps VOICE selected.
        OptionMenuControlData oldData = getOptionMenuControlData();
        OptionMenuIds prevSelectedOptionMenuIds =
                oldData != null ? oldData.getSelectedOptionMenuIds() : OptionMenuIds.INVALID;

        // The builder starts from the current control data, and only these four fields are
        // overridden.
        return getOptionMenuControlDataBuilder()
                .setActiveOptionMenuIds(activeOptionMenuIds)
                .setSelectedOptionMenuIds(prevSelectedOptionMenuIds)
                .setMenuItemList(menuItemList)
                .setCommand(mShowCommand, mDismissCommand)
                .build();
    }

    private boolean canOptionMenuEnable() {
        return getOptionMenuControlData() != null
                && !getOptionMenuControlData().getMenuItemList().isEmpty();
    }

    private void showOptionMenuList() {
        OptionMenuControlData oldData = getOptionMenuControlData();
        // Does nothing when there is no control data, for example after standBy.
        if (oldData != null) {
            // With active VOICE and selected INVALID, this produces selected VOICE while the item
            // list and commands are kept.
            setOptionMenuControlLiveData(getOptionMenuControlDataBuilder()
                    .setSelectedOptionMenuIds(oldData.getActiveOptionMenuIds())
                    .build());
        }
    }

    private void dismissOptionMenuList() {
        OptionMenuControlData oldData = getOptionMenuControlData();
        if (oldData != null) {
            setOptionMenuControlLiveData(getOptionMenuControlDataBuilder()
                    .setSelectedOptionMenuIds(OptionMenuIds.INVALID)
                    .build());
        }
    }

    private OptionMenuControlDataBuilder getOptionMenuControlDataBuilder() {
        // Seeds the builder with the current value so unchanged fields carry over. This value is
        // null before the first menu is built.
        return new OptionMenuControlDataBuilder(getOptionMenuControlData());
    }

    public OptionMenuItemSupplier getOptionMenuItemSupplier() {
        if (mOptionMenuItemSupplier == null) {
            mOptionMenuItemSupplier = new OptionMenuItemSupplier(
                    mViewModelContext.getLiveDataDepot());
        }
        return mOptionMenuItemSupplier;
    }

    public LiveData<OptionMenuState> getOptionMenuStateLiveData() {
        return mOptionMenuStateLiveData;
    }

    public LiveData<ButtonData> getOptionMenuButtonLiveData() {
        return mOptionMenuButtonLiveData;
    }

    /**
     * Must be called before setUp so that setUp prepares and observes the replacement supplier.
     */
    public void mockOptionMenuItemSupplier(OptionMenuItemSupplier optionMenuItemSupplier) {
        mOptionMenuItemSupplier = optionMenuItemSupplier;
    }
}
