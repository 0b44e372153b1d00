/*
 * Decides whether a "call again" primary button appears for the foreground call and, if so,
 * whether it redials normally or with RTT. checkAndUpdate reads the foreground call, and no call
 * clears all cached state and the button. Otherwise the call is cached, the presentation rule and
 * RTT support pick a ButtonUx, and that ButtonUx is turned into ButtonData with a command. The
 * button commands and executeSendVoiceCallAgain both place the call through the telecom manager
 * model, using the cached call, so they act on the call seen at the last update.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.CheckableBoolean;
import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.FeatureRepositoryUtils;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.button.SendVoiceCallAgainExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;

import java.util.Objects;

public class SendVoiceCallAgainExecutorImpl implements SendVoiceCallAgainExecutor {
    private static final String TAG = "SendVoiceCallAgainExecutor";

    /**
     * A null value means no call-again button is shown.
     */
    private final MutableLiveData<ButtonData> mPrimaryButtonLiveData =
            new NonRedundantMutableLiveData<>();

    private final SystemDataSource mSystemRepository;
    private final CallDataSource mCallRepository;
    private final FeatureDataSource mFeatureRepository;
    /**
     * Read later by the send methods when the button is pressed, and reset to null by clear.
     */
    private CallModel mForegroundCall;
    /**
     * The ButtonUx chosen at the last update, which stays NOT_SET until a foreground call is seen.
     */
    private ButtonUx mPrimaryButtonUx = ButtonUx.NOT_SET;
    /**
     * Compared only to limit the presentation log to changes.
     */
    private CheckableBoolean mButtonPresentation = CheckableBoolean.NOT_SET;

    public SendVoiceCallAgainExecutorImpl(ModelsFactory modelsFactory) {
        this.mSystemRepository = modelsFactory.provideSystemRepository();
        this.mCallRepository = modelsFactory.provideCallRepository();
        this.mFeatureRepository = modelsFactory.provideFeatureRepository();
    }

    @Override
    public void bringUp() {
        checkAndUpdate();
    }

    @Override
    public void standBy() {
        // Passing null takes the clear path, so standBy removes the button and resets all cached
        // state.
        checkAndUpdateInternal(null);
    }

    private void clear() {
        mForegroundCall = null;
        mPrimaryButtonUx = ButtonUx.NOT_SET;
        mButtonPresentation = CheckableBoolean.NOT_SET;

        setPrimaryButtonLiveData(null);
    }

    @Override
    public LiveData<ButtonData> getPrimaryButtonLiveData() {
        return mPrimaryButtonLiveData;
    }

    public void setPrimaryButtonLiveData(ButtonData buttonData) {
        // Only the log depends on the comparison, and the value is set every time.
        if (!Objects.equals(buttonData, mPrimaryButtonLiveData.getValue())) {
            Logger.info(TAG, "setPrimaryButtonLiveData, ButtonUx: "
                    + mPrimaryButtonUx + ", " + buttonData);
        }
        mPrimaryButtonLiveData.setValue(buttonData);
    }

    @Override
    public void checkAndUpdate() {
        checkAndUpdateInternal(mCallRepository.getCallFlow().getForegroundCallModel());
    }

    private void checkAndUpdateInternal(CallModel foregroundCall) {
        if (foregroundCall == null) {
            clear();
            return;
        }

        if (!Objects.equals(mForegroundCall, foregroundCall)) {
            mForegroundCall = foregroundCall;
        }

        checkAndSetButtonData(foregroundCall);
    }

    private void checkAndSetButtonData(CallModel foregroundCall) {
        mButtonPresentation = getButtonPresentation(foregroundCall);

        // The default NONE makes buildButtonData return null, so no button is shown.
        ButtonUx primaryButtonUx = ButtonUx.NONE;
        if (mButtonPresentation.isTrue()) {
            primaryButtonUx = ButtonUx.OS_DEFAULT;
            // RTT needs both feature support and RTT active on the call. For example, if the
            // button would show and RTT is supported but inactive, the result is OS_DEFAULT and
            // the VOICE_CALL_AGAIN button.
            if (FeatureRepositoryUtils.isSupportRttFeature(mFeatureRepository)
                    && CallModelUtils.isRttActive(foregroundCall)) {
                primaryButtonUx = ButtonUx.OS_RTT;
            }
        }

        if (mPrimaryButtonUx != primaryButtonUx) {
            Logger.dbg(TAG, "checkAndSetButtonData, Primary: " + primaryButtonUx);
            mPrimaryButtonUx = primaryButtonUx;
        }

        setPrimaryButtonLiveData(buildButtonData(mPrimaryButtonUx));
    }

    private CheckableBoolean getButtonPresentation(CallModel foregroundCall) {
        boolean isDisconnected = foregroundCall.getCallModelState().isDisconnectingOrDisconnected();
        boolean isAllowedPhoneNumber = CallModelUtils.isAllowedPhoneNumber(foregroundCall);
        boolean isEmergencyNumber = CallModelUtils.isEmergencyNumber(foregroundCall);
        boolean isCmcConferenceEndCall = CallModelUtils.isCmcConferenceEndCall(foregroundCall);
        boolean isConferenceCall = CallModelUtils.isConferenceCall(foregroundCall);
        boolean isGroupCall = CallModelUtils.isGroupCall(foregroundCall);
        // The button shows only when all six conditions hold. For example, a disconnected
        // emergency call gives false, so the UX is NONE and no button appears.
        CheckableBoolean buttonPresentation = CheckableBoolean.map(isDisconnected
                && isAllowedPhoneNumber && !isEmergencyNumber
                && !isCmcConferenceEndCall && !isConferenceCall && !isGroupCall);
        // This runs before checkAndSetButtonData assigns the new result, so the field still holds
        // the previous presentation and the details are logged only when it changes.
        if (mButtonPresentation != buttonPresentation) {
            Logger.dbg(TAG, "getButtonPresentation, isDisconnected:" + isDisconnected
                    + ", isAllowedPhoneNumber" + isAllowedPhoneNumber
                    + ", isEmergencyNumber:" + isEmergencyNumber
                    + ", isCmcConferenceEndCall:" + isCmcConferenceEndCall
                    + ", isConferenceCall:" + isConferenceCall
                    + ", isGroupCall:" + isGroupCall);
        }
        return buttonPresentation;
    }

    private ButtonData buildButtonData(ButtonUx buttonUx) {
        // NONE and NOT_SET both mean no button.
        if (ButtonUx.NONE.equals(buttonUx)
                || ButtonUx.NOT_SET.equals(buttonUx)) {
            return null;
        }
        if (ButtonUx.OS_RTT.equals(buttonUx)) {
            return IconResIds.RTT_CALL_AGAIN
                    .getButtonData()
                    .setCommand(new Command() {
                        public void execute() {
                            sendVoiceCallAgainWithRtt();
                        }
                    });
        }
        return IconResIds.VOICE_CALL_AGAIN
                .getButtonData()
                .setCommand(new Command() {
                    public void execute()  {
                        sendVoiceCallAgain();
                    }
                });
    }

    @Override
    public void executeSendVoiceCallAgain(ButtonIds buttonIds) {
        // Any other button id is ignored.
        switch (buttonIds) {
            case VOICE_CALL_AGAIN:
                sendVoiceCallAgain();
                break;
            case RTT_CALL_AGAIN:
                sendVoiceCallAgainWithRtt();
                break;
            default:
                break;
        }
    }

    private void sendVoiceCallAgain() {
        // Uses the call cached at the last update, not a fresh read from the repository.
        String phoneNum = CallModelUtils.getPhoneNumber(mForegroundCall);
        PhoneAccountHandle handle = CallModelUtils.getPhoneAccountHandle(mForegroundCall);
        // Both a phone account handle and a non-empty number are required. Otherwise nothing is
        // dialed and only the failure is logged.
        if (handle != null && !TextUtils.isEmpty(phoneNum)) {
            Logger.info(TAG, "sendVoiceCallAgain - success, "
                    + Logger.makePrivateString(handle.getId()));
            // The handle and the user-selected contact id go into a nested bundle, which is stored
            // under the outgoing-call-extras key of the outer bundle.
            Bundle intentExtras = new Bundle();
            Bundle b = new Bundle();
            b.putParcelable("com.samsung.telecom.extra.CALL_BACK_PHONE_ACCOUNT_HANDLE", handle);
            b.putLong("com.samsung.android.contact.extra.USER_SELECTED_CONTACT_ID",
                    CallModelUtils.getUserSelectedContactId(mForegroundCall));
            intentExtras.putBundle("android.telecom.extra.OUTGOING_CALL_EXTRAS", b);
            placeCall(intentExtras, phoneNum);
        } else {
            Logger.dbg(TAG, "sendVoiceCallAgain - failure");
        }
    }

    private void sendVoiceCallAgainWithRtt() {
        String phoneNum = CallModelUtils.getPhoneNumber(mForegroundCall);
        PhoneAccountHandle handle = CallModelUtils.getPhoneAccountHandle(mForegroundCall);
        if (handle != null && !TextUtils.isEmpty(phoneNum)) {
            Logger.info(TAG, "sendVoiceCallAgainWithRtt - success, "
                    + Logger.makePrivateString(handle.getId()));
            Bundle intentExtras = new Bundle();
            Bundle b = new Bundle();
            // Unlike the plain redial, this variant sets the start-with-RTT flag and does not put
            // the phone account handle in the extras.
            b.putBoolean("android.telecom.extra.START_CALL_WITH_RTT", true);
            b.putLong("com.samsung.android.contact.extra.USER_SELECTED_CONTACT_ID",
                    CallModelUtils.getUserSelectedContactId(mForegroundCall));
            intentExtras.putBundle("android.telecom.extra.OUTGOING_CALL_EXTRAS", b);
            placeCall(intentExtras, phoneNum);
        } else {
            Logger.dbg(TAG, "sendVoiceCallAgainWithRtt - failure");
        }
    }

    private void placeCall(Bundle intentExtras, String phoneNum) {
        // A non-empty RAD number takes precedence over the phone number. For example, an empty RAD
        // number makes the URI use phoneNum.
        String radNumber = CallModelUtils.getRadNumber(mForegroundCall);
        Uri callAgainUri = Uri.fromParts("tel", !TextUtils.isEmpty(radNumber)
                ? radNumber : phoneNum, null);
        // The call is placed only when the telecom manager model is present, and nothing happens
        // otherwise.
        mSystemRepository.getTelecomManagerModel()
                .ifPresent(telecomManagerModel -> telecomManagerModel.placeCall(
                        callAgainUri, intentExtras));
    }
}
