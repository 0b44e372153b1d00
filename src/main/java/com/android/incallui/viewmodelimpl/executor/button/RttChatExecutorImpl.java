/*
 * Keeps the real-time-text (RTT) chat screen and its three controls (chat button, start menu, stop
 * menu) in step with the foreground call, and publishes each as LiveData for the UI. setUp
 * registers the listeners and the depot entries, bringUp refreshes the controls and may open the
 * chat, standBy clears the error and the chat button, and tearDown undoes setUp. The showing flag
 * in mIsRttChatShowingLiveData is the shared state most methods read through isShowing(), so every
 * path that changes it ends with checkAndUpdate to rebuild the controls. Operator checks add
 * per-call "hidden by user" flags for VZW and unmute and speaker handling for ATT. One-time hint
 * and welcome dialogs are launched as activities and recorded in shared preferences.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import static com.android.incallui.model.common.CallRepositoryUtils.getForegroundCallModel;
import static java.util.Optional.ofNullable;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.settings.secure.SystemSecureSettingDataSource;
import com.android.incallui.model.settings.secure.value.RttAlwaysVisibleOnSettingValue;
import com.android.incallui.model.settings.secure.value.RttPreferredModeSettingValue;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.tty.TtyModeModel;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.R;
import com.android.incallui.viewmodelimpl.executor.shared.SharedViewModelDataUtils;

import java.util.Objects;

public class RttChatExecutorImpl implements RttChatExecutor,
        TtyModeDataSource.TtyModeChangeListener, FullScreenDataSource.FullScreenModelListener {

    private static final String TAG = "RttFlow: RttChatExecutor";

    private final ViewModelContext mViewModelContext;
    private final CallDataSource mCallRepository;
    private final SystemDataSource mSystemRepository;
    private final TtyModeDataSource mTtyModeRepository;
    private final ScreenDataSource mScreenRepository;
    private final VendorConfiguration mVendorConfiguration;
    private final RttPreferredModeSettingValue mRttPreferredModeSettingValue;
    private final RttAlwaysVisibleOnSettingValue mRttAlwaysVisibleOnSettingValue;
    /**
     * Not final because it arrives through injectSharedViewModelDataObserver after construction;
     * it is read only when building the caller label for toasts and the welcome dialog.
     */
    private SharedViewModelDataObserver mSharedViewModelDataObserver;
    /**
     * Keyed by the call id from getCallModelId, so a missing foreground call uses key 0. True
     * means the user hid the chat for that call under VZW, false means the user reopened it, and a
     * missing key reads as false. Only VZW branches write it, which is why tearDown clears it only
     * for VZW.
     */
    private final SparseBooleanArray mIsRttChatHiddenByUser = new SparseBooleanArray();
    /**
     * Id of the call the chat was last opened or checked for; updateRttChatIfNecessary compares it
     * with the current foreground call to notice that the call changed while the chat was showing.
     */
    private int mCurrentCallId;

    /**
     * Published under LiveDataItemId.RTT_CHAT in setUp; standBy sets it to null.
     */
    private final MutableLiveData<ButtonData> mRttChatButtonLiveData =
            new NonRedundantMutableLiveData<>();

    private final MutableLiveData<ButtonData> mStartRttMenuLiveData =
            new NonRedundantMutableLiveData<>();

    private final MutableLiveData<ButtonData> mStopRttMenuLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * The single showing flag. It is null until first set, and isShowing() reads null as false.
     */
    private final MutableLiveData<Boolean> mIsRttChatShowingLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * Rewritten on every executeManageRttChat from the foreground call's holding-or-on-hold state.
     */
    private final MutableLiveData<Boolean> mIsRttHoldStateLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * Set only in showRttChat, to true when the foreground call's RTT request direction is false
     * or there is no call.
     */
    private final MutableLiveData<Boolean> mIsRttChatByOtherPartyLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * Message for the RTT error dialog; null means no dialog, which standBy and
     * executeDismissRttErrorMessage both restore.
     */
    private final MutableLiveData<String> mRttErrorMessageLiveData =
            new NonRedundantMutableLiveData<>();

    private static final String PACKAGE_NAME =  "com.samsung.android.incallui";
    private static final String RTT_HINT_DIALOG_CLASS =
            "com.android.incallui.call.dialog.RttHintDialogActivity";
    private static final String RTT_WELCOME_DIALOG_CLASS =
            "com.android.incallui.call.dialog.RttWelcomeDialogActivity";
    /**
     * Preferences file holding the two one-time flags below; each flag is written true just before
     * its dialog activity is started, so each dialog is launched at most once per preferences
     * store.
     */
    private static final String SHOW_RTT_DIALOG_SHARED = "show_rtt_dialog_shared";
    private static final String SHOW_RTT_HINT_DIALOG_CONSUMED = "show_rtt_hint_dialog_consumed";
    private static final String SHOW_RTT_WELCOME_DIALOG_CONSUMED =
            "show_rtt_welcome_dialog_consumed";

    /**
     * Event codes matched by executeShowRttErrorNotification and executeShowRttAlertNotification;
     * any other value is only logged.
     */
    private static final int EVENT_RTT_AUTO_DOWNGRADED = 0;
    private static final int EVENT_RTT_AUTO_DOWNGRADED_BY_HANDOVER = 1;
    private static final int EVENT_RTT_UPGRADE_FAILURE = 2;
    private static final int EVENT_RTT_AUTO_DOWNGRADED_BY_NOT_AVAILABLE = 3;

    /**
     * Only looks up the repositories and the two RTT setting values; no listener or LiveData is
     * registered until setUp.
     */
    public RttChatExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
        ModelsFactory modelsFactory = viewModelContext.getModelsFactory();
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mTtyModeRepository = modelsFactory.provideTtyModeRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
        mVendorConfiguration = modelsFactory.provideFeatureRepository().getVendorConfiguration();
        SystemSecureSettingDataSource systemSecureSettingRepository =
                modelsFactory.provideSystemSecureSettingRepository();
        mRttPreferredModeSettingValue =
                systemSecureSettingRepository.getRttPreferredModeSettingValue();
        mRttAlwaysVisibleOnSettingValue =
                systemSecureSettingRepository.getRttAlwaysVisibleOnSettingValue();
    }

    @Override
    public void injectSharedViewModelDataObserver(
            SharedViewModelDataObserver sharedViewModelDataObserver) {
        mSharedViewModelDataObserver = sharedViewModelDataObserver;
    }

    @Override
    public void setUp() {
        // Listener and depot registrations here must be matched one for one in tearDown.
        mTtyModeRepository.addTtyModeChangeListener(this);
        mScreenRepository.addFullScreenModelListener(this);
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.RTT_CHAT,
                mRttChatButtonLiveData);
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.START_RTT,
                mStartRttMenuLiveData);
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.STOP_RTT,
                mStopRttMenuLiveData);
    }

    @Override
    public void bringUp() {
        // Controls are refreshed first, then the chat opens if the call already has RTT active;
        // opening calls checkAndUpdate again so the controls reflect the new showing state.
        checkAndUpdate();
        executeShowRttChatIfNecessary();
    }

    @Override
    public void standBy() {
        // Only the error message and the chat button are cleared; the start and stop menu data
        // keep their last values.
        mRttErrorMessageLiveData.setValue(null);
        updateRttChatButtonData(null);
    }

    @Override
    public void tearDown() {
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.RTT_CHAT);
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.START_RTT);
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.STOP_RTT);
        mTtyModeRepository.removeTtyModeChangeListener(this);
        mScreenRepository.removeFullScreenModelEventListener(this);
        // Hidden-by-user flags are kept across standBy and dropped only here, and only for VZW.
        if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)) {
            mIsRttChatHiddenByUser.clear();
        }
    }

    @Override
    public LiveData<Boolean> isRttChatShowingLiveData() {
        return mIsRttChatShowingLiveData;
    }

    @Override
    public LiveData<Boolean> isRttHoldStateLiveData() {
        return mIsRttHoldStateLiveData;
    }

    @Override
    public LiveData<Boolean> isRttChatByOtherPartyLiveData() {
        return mIsRttChatByOtherPartyLiveData;
    }

    @Override
    public LiveData<String> getRttErrorMessageLiveData() {
        return mRttErrorMessageLiveData;
    }

    @Override
    public LiveData<ButtonData> getButtonLiveData() {
        return mRttChatButtonLiveData;
    }

    /**
     * Each update helper compares with the current value first, so an unchanged ButtonData is
     * neither logged nor set again; this relies on ButtonData equality.
     */
    private void updateRttChatButtonData(ButtonData buttonData) {
        if (!Objects.equals(buttonData, mRttChatButtonLiveData.getValue())) {
            Logger.info(TAG, "updateRttChatButtonData, " + buttonData);
            mRttChatButtonLiveData.setValue(buttonData);
        }
    }

    private void updateStartRttMenuData(ButtonData startRttMenuData) {
        if (!Objects.equals(startRttMenuData, mStartRttMenuLiveData.getValue())) {
            Logger.info(TAG, "updateStartRttMenuData, " + startRttMenuData);
            mStartRttMenuLiveData.setValue(startRttMenuData);
        }
    }

    private void updateStopRttMenuData(ButtonData stopRttMenuData) {
        if (!Objects.equals(stopRttMenuData, mStopRttMenuLiveData.getValue())) {
            Logger.info(TAG, "updateStopRttMenuData, " + stopRttMenuData);
            mStopRttMenuLiveData.setValue(stopRttMenuData);
        }
    }

    /**
     * Rebuilds all three controls from the current call, settings, TTY mode and showing flag; call
     * it after any of those change.
     */
    @Override
    public void checkAndUpdate() {
        updateRttChatButtonData(buildRttChatButtonData());
        updateStartRttMenuData(buildStartRttMenuData());
        updateStopRttMenuData(buildStopRttMenuData());
    }

    /**
     * Visible only while the chat is hidden, both RTT settings are on, and the foreground call is
     * standalone and not external. Enabled state is computed on its own by canRttChatEnable, so
     * the button can be visible yet disabled. Because the start menu needs the always-visible
     * setting off, at most one of this button and the start menu is visible at a time.
     */
    private ButtonData buildRttChatButtonData() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        boolean isRttChatButtonVisible =
                mRttPreferredModeSettingValue.isEnabled()
                && mRttAlwaysVisibleOnSettingValue.isEnabled()
                && !isShowing()
                && CallModelUtils.isStandaloneConnection(callModel)
                && !CallModelUtils.isExternalCall(callModel);
        return IconResIds.RTT_CHAT.getButtonData()
                .setVisibility(isRttChatButtonVisible ? View.VISIBLE : View.GONE)
                .setEnabled(canRttChatEnable())
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeShowRttChatByUser();
                    }
                });
    }

    /**
     * VZW gets the keyboard-style label; the command is the same user show action as the chat
     * button. Visible only when RTT preferred mode is on, always-visible is off, the chat is
     * hidden, and the call is standalone and not external.
     */
    private ButtonData buildStartRttMenuData() {
        ButtonData menuData = mVendorConfiguration
                .isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)
                ? IconResIds.SHOW_RTT_KEYBOARD.getButtonData()
                : IconResIds.START_RTT.getButtonData();
        CallModel callModel = getForegroundCallModel(mCallRepository);
        boolean isDisplayed =
                mRttPreferredModeSettingValue.isEnabled()
                && !mRttAlwaysVisibleOnSettingValue.isEnabled()
                && !isShowing()
                && CallModelUtils.isStandaloneConnection(callModel)
                && !CallModelUtils.isExternalCall(callModel);
        return menuData
                .setVisibility(isDisplayed ? View.VISIBLE : View.GONE)
                .setEnabled(canRttChatEnable())
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeShowRttChatByUser();
                    }
                });
    }

    /**
     * Visible only while the chat is showing, so it never appears together with the start menu or
     * chat button. For TMO a call to "911" also hides it. Enabled only for an active
     * non-conference call, and its command is the downgrade path.
     */
    private ButtonData buildStopRttMenuData() {
        ButtonData menuData = mVendorConfiguration
                .isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)
                ? IconResIds.HIDE_RTT_KEYBOARD.getButtonData()
                : IconResIds.STOP_RTT.getButtonData();
        CallModel callModel = getForegroundCallModel(mCallRepository);
        boolean isDisplayed = isShowing()
                && CallModelUtils.isStandaloneConnection(callModel)
                && !CallModelUtils.isExternalCall(callModel)
                && !isTmoE911Number(callModel);
        return menuData
                .setVisibility(isDisplayed ? View.VISIBLE : View.GONE)
                .setEnabled(canStopRttMenu(callModel))
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeDowngradeToVoice();
                    }
                });
    }

    private boolean isTmoE911Number(CallModel callModel) {
        return mVendorConfiguration
                .isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.TMO)
                && CallModelUtils.isE911Number(callModel);
    }

    /**
     * Null-safe; returns false with no call, otherwise requires an active call that is not a
     * conference.
     */
    public static boolean canStopRttMenu(CallModel callModel) {
        if (callModel == null) {
            return false;
        }
        return CallModelUtils.isActive(callModel)
                && !CallModelUtils.isConferenceCall(callModel);
    }

    /**
     * Base rule: the call is active, not active-on-hold, not a conference or participant call, TTY
     * mode is off, and the call is not circuit-switched unless its number is "911". Example: a CS
     * call to "911" passes the CS clause, while a CS call to any other number fails it. VZW
     * additionally rejects calls that have been video calls or whose extras mark RTT disabled.
     */
    private boolean canRttChatEnable() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        boolean canEnable =
                isActive(callModel)
                && !isActiveOnHold(callModel)
                && (!isCsType(callModel) || isE911Number(callModel))
                && !isConferenceCall(callModel)
                && !isTtyMode()
                && !isParticipant(callModel);
        if (!mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)) {
            return canEnable;
        }
        return canEnable
                && !hasBeenVideoCall(callModel)
                && !isRttDisabled(callModel);
    }

    /**
     * The toast is shown whenever the chat is showing afterwards, including when it was already
     * showing before this call and executeShowRttChat skipped.
     */
    @Override
    public void executeShowRttChatByOtherParty() {
        executeShowRttChat();
        if (isShowing()) {
            onRttUpgradedByOtherParty();
        }
    }

    /**
     * If the chat is already open nothing happens, not even a refresh. Otherwise a CS "911" call
     * first raises the domain-selection error dialog. An in-call foreground call with RTT active
     * opens the chat, while one without RTT active is only sent an RTT request and the chat stays
     * closed on this path. The controls are rebuilt at the end in every non-skipped case.
     */
    @Override
    public void executeShowRttChat() {
        if (isShowing()) {
            Logger.dbg(TAG, "executeShowRttChat: skip");
            return;
        }

        CallModel callModel = getForegroundCallModel(mCallRepository);
        showRttErrorDialogIfNecessary(callModel);
        if (canShowRttChat(callModel)) {
            if (isRttActive(callModel)) {
                Logger.dbg(TAG, "executeShowRttChat...");
                showRttChat();
                unMuteIfNecessary();
            } else {
                Logger.dbg(TAG, "executeShowRttChat: try to upgrade");
                ofNullable(callModel).ifPresent(CallModel::sendRttRequest);
            }
        }
        checkAndUpdate();
    }

    /**
     * For VZW, opening the chat here clears the call's hidden-by-user flag so automatic showing
     * works again for that call.
     */
    @Override
    public void executeShowRttChatByUser() {
        executeShowRttChat();
        if (isShowing()) {
            onRttUpgradedByUser();
        }
    }

    /**
     * Runs only for an in-call foreground call with RTT already active and the chat closed, so the
     * executeShowRttChat it reaches always opens the chat and never sends an upgrade request.
     * Under VZW a call the user hid is left closed.
     */
    @Override
    public void executeShowRttChatIfNecessary() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        if (canShowRttChat(callModel)
                && !isShowing()
                && isRttActive(callModel)) {

            if (isRttChatHiddenByUserForVzw(callModel)) {
                Logger.dbg(TAG, "executeShowRttChatIfNecessary: skip");
                return;
            }

            Logger.dbg(TAG, "executeShowRttChatIfNecessary...");
            executeShowRttChat();
        }
    }

    /**
     * No-op while closed. Otherwise it clears the flag, unmutes under ATT and rebuilds the
     * controls.
     */
    @Override
    public void executeHideRttChat() {
        if (isShowing()) {
            Logger.dbg(TAG, "executeHideRttChat...");
            mIsRttChatShowingLiveData.setValue(false);
            unMuteIfNecessary();
            checkAndUpdate();
        }
    }

    /**
     * Acts only when RTT is active. VZW records the call as hidden by the user and closes the chat
     * locally without calling stopRtt; other operators call stopRtt and leave closing the chat to
     * whatever reacts to the call change.
     */
    @Override
    public void executeDowngradeToVoice() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        if (isRttActive(callModel)) {
            Logger.dbg(TAG, "executeDowngradeToVoice...");
            if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)) {
                hideRttChatByUser(callModel);
                executeHideRttChat();
            } else {
                ofNullable(callModel).ifPresent(CallModel::stopRtt);
            }
        } else {
            Logger.dbg(TAG, "executeDowngradeToVoice: skip");
        }
    }

    /**
     * Opens the chat when the call has just gone from outgoing or ringing to active with RTT
     * active, unless VZW shows the user hid it; the ATT speaker check runs in that case whether or
     * not the chat opens. Closes it when the call is no longer in call. Afterwards the hold state
     * is published and a change of foreground call id is handled.
     */
    @Override
    public void executeManageRttChat() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        if (needToShowAutomatically(callModel)) {
            if (!isRttChatHiddenByUserForVzw(callModel)) {
                executeShowRttChat();
            }
            turnOffSpeakerIfNecessary(callModel);
        } else if (needToHideAutomatically(callModel)) {
            executeHideRttChat();
        }
        mIsRttHoldStateLiveData.setValue(isHoldingOrOnHold(callModel));
        updateRttChatIfNecessary();
    }

    /**
     * Only EVENT_RTT_UPGRADE_FAILURE is handled, and branch order matters: RTT still active gives
     * a toast, then a "911" call gets a dialog, then a connecting or dialing call gets a toast,
     * and any other call gets the generic rejection dialog.
     */
    @Override
    public void executeShowRttErrorNotification(int event) {
        if (event == EVENT_RTT_UPGRADE_FAILURE) {
            Logger.dbg(TAG, "executeShowRttErrorNotification: SESSION_MODIFY_REQUEST_FAIL");
            CallModel callModel = getForegroundCallModel(mCallRepository);
            if (isRttActive(callModel)) {
                showToast(getString(R.string.rtt_noti_downgrade_reject_by_network));
            } else if (isE911Number(callModel)) {
                showRttErrorDialog(getString(R.string.rtt_noti_emc_upgrade_reject_by_network));
            } else if (isOutgoing(callModel)) {
                showToast(getString(R.string.rtt_noti_downgraded_before_call_started));
            } else {
                showRttErrorDialog(getString(R.string.rtt_noti_upgrade_reject_by_network));
            }
        } else {
            Logger.dbg(TAG, "executeShowRttErrorNotification: skip(" + event + ")");
        }
    }

    /**
     * For each of the three downgrade events a "911" call gets the emergency dialog; otherwise
     * auto-downgrade shows the other-party toast with the caller label, handover shows the
     * rejection toast and not-available shows the before-call-started toast.
     */
    @Override
    public void executeShowRttAlertNotification(int event) {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        if (event == EVENT_RTT_AUTO_DOWNGRADED) {
            Logger.dbg(TAG, "executeShowRttAlertNotification: EVENT_RTT_AUTO_DOWNGRADED");
            if (isE911Number(callModel)) {
                showRttErrorDialog(getString(R.string.rtt_noti_emc_downgrade_by_network));
            } else {
                onRttDowngradedByOtherParty();
            }
        } else if (event == EVENT_RTT_AUTO_DOWNGRADED_BY_HANDOVER) {
            Logger.dbg(TAG, "executeShowRttAlertNotification: "
                    + "EVENT_RTT_AUTO_DOWNGRADED_BY_HANDOVER");
            if (isE911Number(callModel)) {
                showRttErrorDialog(getString(R.string.rtt_noti_emc_downgrade_by_network));
            } else {
                showToast(getString(R.string.rtt_noti_upgrade_reject_by_network));
            }
        } else if (event == EVENT_RTT_AUTO_DOWNGRADED_BY_NOT_AVAILABLE) {
            Logger.dbg(TAG, "executeShowRttAlertNotification: "
                    + "EVENT_RTT_AUTO_DOWNGRADED_BY_NOT_AVAILABLE");
            if (isE911Number(callModel)) {
                showRttErrorDialog(getString(R.string.rtt_noti_emc_downgrade_by_network));
            } else {
                showToast(getString(R.string.rtt_noti_downgraded_before_call_started));
            }
        } else {
            Logger.dbg(TAG, "executeShowRttAlertNotification: skip(" + event + ")");
        }
    }

    @Override
    public void executeDismissRttErrorMessage() {
        Logger.dbg(TAG, "executeDismissRttErrorMessage");
        mRttErrorMessageLiveData.setValue(null);
    }

    @Override
    public void onTtyModeChanged(TtyModeModel ttyModeModel) {
        Logger.dbg(TAG, "onTtyModeChanged: " + ttyModeModel);
        checkAndUpdate();
    }

    @Override
    public void onFullScreenModelChanged(FullScreenModel fullScreenModel) {
        Logger.dbg(TAG, "onFullScreenModelChanged");
        // A null full-screen model is the only trigger for the hint dialog check.
        if (fullScreenModel == null) {
            executeShowRttHintDialog();
        }
    }

    /**
     * Null-safe read of the showing flag, false before it is first set.
     */
    private boolean isShowing() {
        return ofNullable(mIsRttChatShowingLiveData.getValue())
                .orElse(false);
    }

    private void showToast(String message) {
        Logger.dbg(TAG, "showToast: " + message);
        mSystemRepository.showToast(message, Toast.LENGTH_SHORT);
    }

    private String getString(int resId) {
        return mSystemRepository.getString(resId);
    }

    /**
     * Only a circuit-switched call whose number is exactly "911" gets this dialog.
     */
    private void showRttErrorDialogIfNecessary(CallModel callModel) {
        if (isE911Number(callModel) && isCsType(callModel)) {
            showRttErrorDialog(getString(
                    R.string.rtt_noti_emc_change_due_emergency_domain_selection));
        }
    }

    private void showRttErrorDialog(String message) {
        Logger.dbg(TAG, "showRttErrorNotification: " + message);
        mRttErrorMessageLiveData.setValue(message);
    }

    /**
     * The only condition is that the call is in call, so a null call gives false.
     */
    private boolean canShowRttChat(CallModel callModel) {
        return isInCall(callModel);
    }

    private boolean isInCall(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isInCall)
                .orElse(false);
    }

    private boolean isRttActive(CallModel callModel) {
        return ofNullable(callModel).map(CallModel::isRttActive).orElse(false);
    }

    private void showRttChat() {
        CallModel callModel = getForegroundCallModel(mCallRepository);
        // The id is recorded before the flag is set so that updateRttChatIfNecessary, which
        // compares against it, sees the call the chat was opened for.
        mCurrentCallId = getCallModelId(callModel);
        Logger.dbg(TAG, "showRttChat: " + mCurrentCallId);
        mIsRttChatShowingLiveData.setValue(true);
        mIsRttChatByOtherPartyLiveData.setValue(!isRttRequestDirection(callModel));
        // The welcome dialog is checked on every open but launched only the first time under its
        // preferences flag.
        showRttWelcomeDialog();
    }

    private boolean isRttRequestDirection(CallModel callModel) {
        return ofNullable(callModel).map(CallModel::isRttRequestDirection).orElse(false);
    }

    /**
     * True only on the transition into a connected call, so a call that was already active does
     * not reopen a chat the user closed.
     */
    private boolean needToShowAutomatically(CallModel callModel) {
        return !isShowing() && isCallConnected(callModel) && isRttActive(callModel);
    }

    /**
     * Example: previous state outgoing or ringing and current state active gives true; previous
     * state on hold and current active gives false; a non-active call gives false without reading
     * the previous state.
     */
    private boolean isCallConnected(CallModel callModel) {
        return ofNullable(callModel)
                .filter(this::isActive)
                .map(CallModel::getPreviousCallModelState)
                .map(state -> state.isOutgoing() || state.isRinging())
                .orElse(false);
    }

    private boolean needToHideAutomatically(CallModel callModel) {
        return isShowing() && !isInCall(callModel);
    }

    private boolean isHoldingOrOnHold(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(state -> state.isHoldingOrOnHold())
                .orElse(false);
    }

    /**
     * When the foreground call changes while the chat is open, the new id is stored, the chat is
     * closed, and it is reopened only if the new call is in call with RTT active and, under VZW,
     * not hidden by the user; showRttChat then stores the same id again.
     */
    private void updateRttChatIfNecessary() {
        if (isShowing()) {
            int callId = getCallModelId(getForegroundCallModel(mCallRepository));
            if (callId != mCurrentCallId) {
                Logger.dbg(TAG, "updateRttChatIfNecessary: call id is changed");
                mCurrentCallId = callId;
                executeHideRttChat();
                executeShowRttChatIfNecessary();
            }
        }
    }

    /**
     * The caller label fills the format placeholder in the downgrade message.
     */
    private void onRttDowngradedByOtherParty() {
        Logger.dbg(TAG, "onRttDowngradedByOtherParty");
        showToast(String.format(getString(R.string.rtt_downgrade_on_other_party_message),
                        getPrimaryCallerLabel()));
    }

    /**
     * Prefers the shared caller label and falls back to the foreground call's number when that
     * label is empty; with neither available it returns null.
     */
    private String getPrimaryCallerLabel() {
        String primaryCallerLabel =
                SharedViewModelDataUtils.getPrimaryCallerLabel(mSharedViewModelDataObserver);

        if (!TextUtils.isEmpty(primaryCallerLabel)) {
            return primaryCallerLabel;
        }

        return ofNullable(getForegroundCallModel(mCallRepository))
                .map(CallModel::getNumber)
                .orElse(null);
    }

    /**
     * Launched only after a call that has been an RTT call, when the hint has not yet been
     * consumed and the always-visible setting is off.
     */
    private void executeShowRttHintDialog() {
        if (hasBeenRttCall()
                && !isRttHintDialogConsumed()
                && !mRttAlwaysVisibleOnSettingValue.isEnabled()) {
            showRttHintDialog();
        } else {
            Logger.dbg(TAG, "executeShowRttHintDialog: skip");
        }
    }

    private boolean hasBeenRttCall() {
        return ofNullable(getForegroundCallModel(mCallRepository))
                .map(CallModel::hasBeenRttCall)
                .orElse(false);
    }

    /**
     * ATT only; unmutes only when an audio controller exists and reports muted.
     */
    private void unMuteIfNecessary() {
        if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT)) {
            ofNullable(mCallRepository.getCallAudioController())
                    .filter(CallDataSource.CallAudioController::isMuted)
                    .ifPresent(controller -> {
                        Logger.info(TAG, "unMuteIfNecessary");
                        controller.setMuted(false);
                    });
        }
    }

    /**
     * ATT only, for an incoming call whose previous state was ringing and which is now active,
     * that is, a just-answered call. Audio is moved from the speaker to the wired or earpiece
     * route only when the controller reports the speaker route.
     */
    private void turnOffSpeakerIfNecessary(CallModel callModel) {
        if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT)
                && callModel != null
                && callModel.isIncomingDirection()
                && callModel.getPreviousCallModelState().isRinging()
                && callModel.getCallModelState().isActive()) {
            ofNullable(mCallRepository.getCallAudioController())
                    .filter(controller -> controller.hasAudioRoute(CallAudioState.ROUTE_SPEAKER))
                    .ifPresent(controller -> {
                        Logger.info(TAG, "turnOffSpeakerIfNecessary");
                        controller.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                    });
        }
    }

    /**
     * A missing preferences store reads as not consumed.
     */
    private boolean isRttHintDialogConsumed() {
        return ofNullable(mSystemRepository.getSharedPreferences(SHOW_RTT_DIALOG_SHARED))
                .map(sharedPreferences ->
                        sharedPreferences.getBoolean(SHOW_RTT_HINT_DIALOG_CONSUMED, false))
                .orElse(false);
    }

    private void showRttHintDialog() {
        Logger.dbg(TAG, "showRttHintDialog...");
        // The flag is written before the activity is started.
        consumeRttHintDialog();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_NAME, RTT_HINT_DIALOG_CLASS));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context, and
        // SINGLE_TOP reuses an instance already at the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mSystemRepository.startActivity(intent);
    }

    private void consumeRttHintDialog() {
        ofNullable(mSystemRepository.getSharedPreferences(SHOW_RTT_DIALOG_SHARED))
                .map(SharedPreferences::edit)
                .ifPresent(editor -> {
                    editor.putBoolean(SHOW_RTT_HINT_DIALOG_CONSUMED, true);
                    editor.apply();
                });
    }

    /**
     * Launched only when the foreground call has RTT active and the welcome flag is unset. The
     * extras tell the dialog whether the other party started RTT and carry the caller label.
     */
    private void showRttWelcomeDialog() {
        Logger.dbg(TAG, "showRttWelcomeDialog...");
        CallModel callModel = getForegroundCallModel(mCallRepository);
        if (isRttActive(callModel) && !isRttWelcomeDialogConsumed()) {
            consumeRttWelcomeDialog();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PACKAGE_NAME, RTT_WELCOME_DIALOG_CLASS));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isChatByOtherParty", !isRttRequestDirection(callModel));
            intent.putExtra("otherPartyName", getPrimaryCallerLabel());
            mSystemRepository.startActivity(intent);
        }
    }

    private boolean isRttWelcomeDialogConsumed() {
        return ofNullable(mSystemRepository.getSharedPreferences(SHOW_RTT_DIALOG_SHARED))
                .map(sharedPreferences ->
                        sharedPreferences.getBoolean(SHOW_RTT_WELCOME_DIALOG_CONSUMED, false))
                .orElse(false);
    }

    private void consumeRttWelcomeDialog() {
        ofNullable(mSystemRepository.getSharedPreferences(SHOW_RTT_DIALOG_SHARED))
                .map(SharedPreferences::edit)
                .ifPresent(editor -> {
                    editor.putBoolean(SHOW_RTT_WELCOME_DIALOG_CONSUMED, true);
                    editor.apply();
                });
    }

    private boolean hasBeenVideoCall(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::hasBeenVideoCall)
                .orElse(false);
    }

    /**
     * Null call or null extras reads as not disabled.
     */
    private boolean isRttDisabled(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelExtras)
                .map(CallModelExtras::isRttDisabled)
                .orElse(false);
    }

    /**
     * Used only under VZW; an explicit false overrides an earlier hidden mark for the same call
     * id.
     */
    private void showRttChatByUser(CallModel callModel) {
        mIsRttChatHiddenByUser.put(getCallModelId(callModel), false);
    }

    private void hideRttChatByUser(CallModel callModel) {
        mIsRttChatHiddenByUser.put(getCallModelId(callModel), true);
    }

    private boolean isRttChatHiddenByUser(CallModel callModel) {
        return mIsRttChatHiddenByUser.get(getCallModelId(callModel), false);
    }

    /**
     * Outside VZW this is always false, so the hidden flags never block automatic showing there.
     */
    private boolean isRttChatHiddenByUserForVzw(CallModel callModel) {
        return mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)
                && isRttChatHiddenByUser(callModel);
    }

    /**
     * Counts connecting or dialing states as outgoing; other states and a null call give false.
     */
    private boolean isOutgoing(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isConnectingOrDialing)
                .orElse(false);
    }

    private boolean isActive(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isActive)
                .orElse(false);
    }

    private boolean isActiveOnHold(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isActiveOnHold)
                .orElse(false);
    }

    private boolean isCsType(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getCallTechnologyType)
                .map(CallTechnologyType::isCsType)
                .orElse(false);
    }

    /**
     * Exact string match: "911" gives true, while any other form of the number, or a null number
     * or call, gives false.
     */
    private boolean isE911Number(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::getNumber)
                .map("911"::equals)
                .orElse(false);
    }

    private boolean isTtyMode() {
        return ofNullable(mTtyModeRepository.getTtyModeModel())
                .map(TtyModeModel::isTtyMode)
                .orElse(false);
    }

    private boolean isConferenceCall(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::isConferenceCall)
                .orElse(false);
    }

    private boolean isParticipant(CallModel callModel) {
        return ofNullable(callModel)
                .map(CallModel::isParticipantCall)
                .orElse(false);
    }

    private void onRttUpgradedByUser() {
        Logger.dbg(TAG, "onRttUpgradedByUser");
        if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)) {
            showRttChatByUser(getForegroundCallModel(mCallRepository));
        }
    }

    /**
     * A null call maps to id 0, which is also the key used for the hidden flags and the compared
     * current id in that case.
     */
    private int getCallModelId(CallModel callModel) {
        return ofNullable(callModel).map(CallModel::getId).orElse(0);
    }

    /**
     * The caller label fills the format placeholder in the upgrade message.
     */
    private void onRttUpgradedByOtherParty() {
        Logger.dbg(TAG, "onRttUpgradedByOtherParty");
        showToast(String.format(getString(R.string.rtt_upgrade_on_other_party_message),
                getPrimaryCallerLabel()));
    }
}
