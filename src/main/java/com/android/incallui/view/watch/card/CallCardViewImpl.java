/*
 * Drives the caller card of a watch in-call screen by turning updates from several LiveData
 * streams into text, visibility, sizing and layout changes on views under the root view. Each
 * observer stores its part of the state in fields: the session, caller info, hold, multiparty,
 * conference, connected-to-phone and external flags, verification, and component info. It then
 * calls shared update methods that read all of those fields together, so what is shown depends on
 * the latest value of every stream and not on the order they arrive in. Nothing updates until
 * bindLiveData is called. Observers are bound to the lifecycle owner, and onOwnerDestroyed removes
 * this object from the owner's lifecycle.
 */
package com.android.incallui.view.watch.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.palette.graphics.Palette;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.StringUtil;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.widget.CallTextView;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Optional;

/**
 * Holds the card's derived state as fields so that each update method can be re-run from any
 * observer and gives the same result for the same combined state.
 */
public class CallCardViewImpl
        implements ViewInterface, CallViewOwnerLifecycleObserver {

    private static final String TAG = "CallCardViewImpl";

    /**
     * Fractions given to the card-top guideline's guidePercent. updateCardViewGuideline picks
     * ringing first, then remote companion, then a visible second status line, and otherwise this
     * default.
     */
    private static final float CARD_TOP_GUIDE_LINE_OTHERS = 0.2F;
    private static final float CARD_TOP_GUIDE_LINE_SECOND_LINE_VISIBLE = 0.17F;
    private static final float CARD_TOP_GUIDE_LINE_RINGING = 0.222F;
    private static final float CARD_TOP_GUIDE_LINE_REMOTE_COMPANION = 0.273F;

    private final Context mContext;
    private View mRootView;
    private DeviceFeatureDelegate mDeviceFeatureDelegate;
    private LifecycleOwner mLifecycleOwner;
    private CallTextView mName;
    private CallTextView mNumber;
    private CallTextView mConferenceCallLabel;
    private CallTextView mMultipartyHoldLabel;
    private CallTextView mStirShakenText;
    private CallTextView mAnsweringEndCallText;
    private ImageView mStirShakenIcon;
    private ImageView mStirShakenIconAfterNumber;
    private CallTextView mExternalCallStateLabel;

    private CallTextView mConnectedToPhoneText;
    private CallTextView mRemoteCompanionHoldText;
    private CallTextView mCallComponentText;
    private ImageView mCallComponentIcon;

    /**
     * Starts as an empty built session so that observers reading call state before the first
     * session update have an object to query; a null session update resets it to this same kind of
     * empty value.
     */
    private CallSessionData mCurrentCallSessionData = new CallSessionDataBuilder().build();
    private CallerInfoData mCallerInfoData;
    private CallComponentInfoData mCallComponentInfoData;
    /**
     * Id from the last caller info received; setCallSessionLiveData compares it with the session
     * id to decide whether the shown name and number belong to a different call.
     */
    private String mCallerId;
    private boolean mIsHoldingCall = false;
    private boolean mIsMultiPartyCall = false;
    private boolean mIsConferenceCall = false;
    private boolean mIsConnectedToPhone = false;
    /**
     * Presence flags for name, number, answer/end text, verification and component label; they are
     * set by the observers and combined in the update methods.
     */
    private boolean mIsNameExist = false;
    private boolean mIsNumberExist = false;
    private boolean mIsAnsweringEndCallTextExist = false;
    private boolean mIsStirShaken = false;
    private boolean mIsExternalCallStatus = false;
    private boolean mIsCallComponentInfoExist = false;

    /**
     * Both the root view and the lifecycle owner go through ViewUtils.checkNotNull, and every
     * child view is looked up through the same check, so the layout must contain all of these ids.
     */
    public CallCardViewImpl(View rootView, LifecycleOwner lifecycleOwner,
            DeviceFeatureDelegate deviceFeatureDelegate) {
        mRootView = ViewUtils.checkNotNull(rootView);
        mContext = mRootView.getContext();
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
        mDeviceFeatureDelegate = deviceFeatureDelegate;
        mName = findViewById(R.id.name);
        mNumber = findViewById(R.id.phone_number);
        mStirShakenText = findViewById(R.id.stir_shaken_text);
        mStirShakenIcon = findViewById(R.id.stir_shaken_icon);
        mStirShakenIconAfterNumber = findViewById(R.id.stir_shaken_icon_after_number);
        mExternalCallStateLabel = findViewById(R.id.external_call_state_text);
        mConnectedToPhoneText = findViewById(R.id.connected_to_phone_text);
        mRemoteCompanionHoldText = findViewById(R.id.remote_companion_hold_text);
        mMultipartyHoldLabel = findViewById(R.id.multiparty_call_on_hold_text);
        mConferenceCallLabel = findViewById(R.id.conference_call_label);
        mCallComponentText = findViewById(R.id.call_component_info_text);
        mCallComponentIcon = findViewById(R.id.call_component_info_icon);
        mAnsweringEndCallText = findViewById(R.id.answering_end_call_text);
        // Selecting these text views is what lets a TextView marquee scroll when its layout uses
        // marquee ellipsizing; the views are selected once here and never unselected.
        mName.setSelected(true);
        mCallComponentText.setSelected(true);
        mAnsweringEndCallText.setSelected(true);
    }

    @Override
    public void onOwnerDestroyed() {
        Logger.dbg(TAG, "onOwnerDestroyed");
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    @Override
    public void bindLiveData(ControlUiManager uiController) {
        // Each stream is optional; an absent one is skipped, and the fields it would set keep
        // their initial values, for example false for the flags.
        uiController.getLiveDataUi().getCallCardStateDataLiveData()
                .ifPresent(this::setCallCardStateLiveData);
        uiController.getLiveDataUi().getCallSessionLiveData()
                .ifPresent(this::setCallSessionLiveData);
        uiController.getLiveDataUi().getPrimaryCallerInfoLiveData()
                .ifPresent(this::setPrimaryCallerInfoLiveData);
        uiController.getLiveDataUi().getDisplayAnsweringEndCallTextLiveData()
                .ifPresent(this::setDisplayAnsweringEndCallTextLiveData);
        uiController.getLiveDataUi().getShowConnectedToPhoneLiveData()
                .ifPresent(this::setShowConnectedToPhoneLiveData);
        uiController.getLiveDataUi().getVerificationStatusTextLiveData()
                .ifPresent(this::setVerificationStatusLiveData);
        uiController.getLiveDataUi().getOtherExternalCallStateLiveData()
                .ifPresent(this::setOtherExternalCallStateLabelLiveData);
        uiController.getLiveDataUi().getCallComponentInfoLiveData()
                .ifPresent(this::setCallComponentInfoLiveData);
    }

    private void setCallCardStateLiveData(LiveData<CallCardStateData> callCardStateLiveData) {
        // A null card state is ignored, so the previous multiparty and conference flags stay in
        // force.
        callCardStateLiveData.observe(mLifecycleOwner, callCardStateData -> {
            if (callCardStateData != null) {
                // Multiparty is forced to false whenever the CDMA call feature is enabled,
                // whatever the card state reports.
                mIsMultiPartyCall = !mDeviceFeatureDelegate.isChnCDMACallFeatureEnabled() ?
                        callCardStateData.isMultiparty() : false;
                // Uses the session known at the moment this value arrives; a later disconnect does
                // not clear mIsConferenceCall until the next card state update.
                mIsConferenceCall = callCardStateData.isConference()
                        && !mCurrentCallSessionData.getCallStateIds().isDisconnectingOrDisconnected();
                updateSubViewVisibility();
                updateHoldViewVisibility();
                updateCardViewGuideline();
                updateRemoteCallStateViews();
            }
        });
    }

    private void setCallSessionLiveData(LiveData<CallSessionData> callSessionLiveData) {
        // Every session update refreshes nearly all views, because ringing, hold and external
        // state feed text size, name height, guideline, hold labels and component visibility.
        callSessionLiveData.observe(mLifecycleOwner, callSessionData -> {
            if (callSessionData != null) {
                mCurrentCallSessionData = callSessionData;
                mIsHoldingCall = mCurrentCallSessionData.getCallStateIds().isHolding();
                mIsExternalCallStatus = mCurrentCallSessionData.isExternal()
                        && !mCurrentCallSessionData.getCallStateIds().isDisconnectingOrDisconnected();
                // For a ringing call whose id differs from the last caller info, name and number
                // are blanked so the previous caller is not shown. For example, with caller info
                // id "A" and a ringing session "B", the fields are cleared until caller info with
                // id "B" arrives and fills them.
                if (mCurrentCallSessionData.getCallStateIds().isRinging()
                        && !StringUtil.equals(mCallerId, mCurrentCallSessionData.getId())) {
                    initCallerInfoData();
                } else {
                    updateCallerInfoData();
                }
                updateCallerInfoView();
                updateHoldViewVisibility();
                updateCardViewGuideline();
                updateNameTextViewHeight();
                updateRemoteCallStateViews();
                updateConnectedToPhoneViews();
                updateCallComponentViews();
            } else {
                // A null session only resets the stored data; views keep whatever the last
                // non-null session produced.
                mCurrentCallSessionData = new CallSessionDataBuilder().build();
            }
        });
    }

    private void setPrimaryCallerInfoLiveData(LiveData<CallerInfoData> callerInfoLiveData) {
        // Storing the id here lets the next ringing session recognise this caller info as its own;
        // the name and number flags set by updateCallerInfoData also drive stir-shaken placement,
        // so that is recomputed too.
        callerInfoLiveData.observe(mLifecycleOwner, callerInfoData -> {
            if (callerInfoData != null) {
                Logger.dbg(TAG, "setPrimaryCallerInfoLiveData()"
                        + " - callerInfoData: " + callerInfoData);
                mCallerInfoData = callerInfoData;
                mCallerId = mCallerInfoData.getId();
                updateCallerInfoData();
                updateCallerInfoView();
                updateStirShakenViewVisibility();
            }
        });
    }

    private void setOtherExternalCallStateLabelLiveData(LiveData<String> state) {
        // No null check here: the text and content description are assigned without touching
        // visibility, which updateRemoteCallStateViews controls through mIsExternalCallStatus.
        state.observe(mLifecycleOwner, externalCallStateData -> {
            Logger.dbg(TAG, "setOtherExternalCallStateLabelLiveData()"
                    + " - state: " + externalCallStateData);
            ViewUtils.assignTextWithoutVisibility(mExternalCallStateLabel, externalCallStateData);
            ViewUtils.assignContentDescription(mExternalCallStateLabel, externalCallStateData);
            updateRemoteCallStateViews();
        });
    }

    private void setDisplayAnsweringEndCallTextLiveData(LiveData<String> answeringEndCallText) {
        answeringEndCallText.observe(mLifecycleOwner, answeringEndCallTextData -> {
            if (answeringEndCallTextData != null) {
                Logger.dbg(TAG, "setDisplayAnsweringEndCallTextLiveData()"
                        + " - answeringEndCallTextData: "
                        + Logger.makePrivateString(answeringEndCallTextData));
                // Empty text counts as absent but is still assigned; stir-shaken placement is
                // recomputed here as well.
                mIsAnsweringEndCallTextExist = !TextUtils.isEmpty(answeringEndCallTextData);
                ViewUtils.assignText(mAnsweringEndCallText, answeringEndCallTextData);
                ViewUtils.assignContentDescription(mAnsweringEndCallText,
                        answeringEndCallTextData);
                updateStirShakenViewVisibility();
            }
        });
    }

    private void setShowConnectedToPhoneLiveData(LiveData<Boolean> showConnectedToPhone) {
        // Connection to the phone changes the guideline, both hold labels, the sub labels and the
        // remote styling, so all of their update methods run.
        showConnectedToPhone.observe(mLifecycleOwner, connectedToPhone -> {
            Logger.dbg(TAG, "setShowConnectedToPhoneLiveData() - showConnectedToPhone: "
                    + connectedToPhone);
            mIsConnectedToPhone = Optional.of(connectedToPhone).orElse(false);
            updateCardViewGuideline();
            updateHoldViewVisibility();
            updateSubViewVisibility();
            updateRemoteCallStateViews();
            updateConnectedToPhoneViews();
        });
    }

    private void setVerificationStatusLiveData(LiveData<VerificationStatusData>
            verificationStatusLiveData) {
        // The text is assigned with visibility handled by ViewUtils, then overridden by
        // updateStirShakenViewVisibility from the flag and the name, number and answer/end text
        // presence.
        verificationStatusLiveData.observe(mLifecycleOwner, verificationStatusData -> {
            Logger.dbg(TAG, "setVerificationStatusLiveData() "
                    + "- verificationStatusLiveData: " + verificationStatusData);
            mIsStirShaken = verificationStatusData.getIsStirShaken();
            ViewUtils.assignText(mStirShakenText, verificationStatusData.getVerStatData());
            updateStirShakenViewVisibility();
        });
    }

    private void setCallComponentInfoLiveData(LiveData<CallComponentInfoData> callComponentInfo) {
        callComponentInfo.observe(mLifecycleOwner, callComponentInfoData -> {
            if (callComponentInfoData != null) {
                Logger.dbg(TAG, "setCallComponentInfoLiveData()"
                        + " - callComponentInfoLiveData: " + callComponentInfoData);
                mCallComponentInfoData = callComponentInfoData;
                // An empty or null label counts as no component info; this hides the number line
                // in updateCallerInfoView and the component text while ringing.
                mIsCallComponentInfoExist = !TextUtils.isEmpty(mCallComponentInfoData.getLabel());
                updateCallerInfoView();
                updateCallComponentViews();
            }
        });
    }

    /**
     * Does nothing until caller info has arrived, so a session update before then leaves the name
     * and number views as they were.
     */
    private void updateCallerInfoData() {
        if (mCallerInfoData != null) {
            String name = mCallerInfoData.getDisplayName();
            String phoneNumber = mCallerInfoData.getDisplayNumber();
            mIsNameExist = !TextUtils.isEmpty(mCallerInfoData.getDisplayName());
            mIsNumberExist = !TextUtils.isEmpty(mCallerInfoData.getDisplayNumber());
            Logger.dbg(TAG, "updateCallerInfoData()"
                    + " - name: " + Logger.makePrivateString(name)
                    + ", phoneNumber: " + Logger.makePrivateString(phoneNumber));
            // The name view falls back to the number when there is no name, and the number view is
            // filled only when both exist, so a number is never shown twice. For example, name ""
            // and number "123" put "123" in the name view and null in the number view.
            ViewUtils.assignText(mName, !mIsNameExist ? phoneNumber : name);
            ViewUtils.assignText(mNumber, mIsNameExist && mIsNumberExist ? phoneNumber : null);
            // The conference label view always receives the display number, through a lookup on
            // the root view.
            ViewUtils.assignTextWithoutVisibility(mRootView, R.id.conference_call_label,
                    phoneNumber);
        }
    }

    private void initCallerInfoData() {
        // Clears only the text; visibility is left to updateCallerInfoView and ViewUtils.
        ViewUtils.assignTextWithoutVisibility(mName, "");
        ViewUtils.assignTextWithoutVisibility(mNumber, "");
    }

    private void updateCallerInfoView() {
        if (mName == null || mNumber == null) {
            return;
        }
        Resources res = mRootView.getResources();
        float scaledDensity = res.getDisplayMetrics().scaledDensity;
        float fontScale = res.getConfiguration().fontScale;
        // The pixel dimension is cut to int and then converted to a DIP size by dividing by
        // scaledDensity and multiplying by fontScale. For example, 48 px with scaledDensity 3.0
        // and fontScale 1.5 gives 48 / 3.0 * 1.5 = 24 dip.
        int textSize = (int) (mCurrentCallSessionData.getCallStateIds().isRinging()
                ? res.getDimension(R.dimen.call_card_caller_info_main_text_size_incoming)
                : res.getDimension(R.dimen.call_card_caller_info_main_text_size_others));
        mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / scaledDensity * fontScale);
        // The number line is shown only while ringing, when a name or a number exists, and when no
        // component label is present.
        mNumber.setVisibility(((!mIsNameExist && !mIsNumberExist)
                || mIsCallComponentInfoExist
                || !mCurrentCallSessionData.getCallStateIds().isRinging()) ? View.GONE : View.VISIBLE);
    }

    private void updateHoldViewVisibility() {
        // The generic hold text is shown for a plain held call only; a held call connected to the
        // phone uses the remote companion hold text instead (see updateConnectedToPhoneViews).
        boolean visibility = mIsHoldingCall && !mIsConferenceCall
                && !(mIsMultiPartyCall) && !mIsConnectedToPhone;
        findViewById(R.id.on_hold_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void updateCardViewGuideline() {
        // The guideline is looked up in the root view's parent, not the root, so the root must
        // already be attached to a parent View when this runs.
        Guideline guideLineView =
                (Guideline) ((View) mRootView.getParent()).findViewById(R.id.guide_line_card_top);
        ConstraintLayout.LayoutParams cardGuidePercentParam =
                (ConstraintLayout.LayoutParams) guideLineView.getLayoutParams();
        // The checks are ordered by precedence. For example, a ringing call that is also connected
        // to the phone gets 0.222, not 0.273.
        if (mCurrentCallSessionData.getCallStateIds().isRinging()) {
            cardGuidePercentParam.guidePercent = CARD_TOP_GUIDE_LINE_RINGING;
        } else if (mIsConnectedToPhone || mIsExternalCallStatus) {
            cardGuidePercentParam.guidePercent = CARD_TOP_GUIDE_LINE_REMOTE_COMPANION;
        } else if (mIsHoldingCall || mIsMultiPartyCall || mIsConferenceCall) {
            cardGuidePercentParam.guidePercent = CARD_TOP_GUIDE_LINE_SECOND_LINE_VISIBLE;
        } else {
            cardGuidePercentParam.guidePercent = CARD_TOP_GUIDE_LINE_OTHERS;
        }
        // Setting the layout params back is what makes the changed guidePercent take effect in
        // layout.
        guideLineView.setLayoutParams(cardGuidePercentParam);
    }

    private void updateNameTextViewHeight() {
        if (mName == null) {
            return;
        }
        Resources res = mRootView.getResources();
        // Ringing uses the incoming name-area height and every other state uses the others height;
        // the dimension is cut to whole pixels.
        int heightPx = (int) (mCurrentCallSessionData.getCallStateIds().isRinging()
                ? res.getDimension(R.dimen.call_card_name_area_height_incoming)
                : res.getDimension(R.dimen.call_card_name_area_height_others));
        mName.setHeight(heightPx);
    }

    private void updateSubViewVisibility() {
        if (mMultipartyHoldLabel == null || mConferenceCallLabel == null) {
            return;
        }
        // The multiparty hold label gives way to the conference label and to the
        // connected-to-phone state, while the conference label depends only on its own flag.
        mMultipartyHoldLabel.setVisibility((mIsMultiPartyCall && !mIsConferenceCall
                && !mIsConnectedToPhone) ? View.VISIBLE : View.GONE);
        mConferenceCallLabel.setVisibility(mIsConferenceCall ? View.VISIBLE : View.GONE);
    }

    private void updateStirShakenViewVisibility() {
        if (mStirShakenText == null || mStirShakenIcon == null
                || mStirShakenIconAfterNumber == null) {
            return;
        }
        if (mIsStirShaken) {
            // When answer/end text, name and number are all present, the inline text and icon are
            // hidden and only the icon after the number is shown; otherwise the reverse.
            boolean showStirShakenAfter = mIsAnsweringEndCallTextExist && mIsNameExist
                    && mIsNumberExist;
            mStirShakenText.setVisibility(showStirShakenAfter ? View.GONE : View.VISIBLE);
            mStirShakenIcon.setVisibility(showStirShakenAfter ? View.GONE : View.VISIBLE);
            mStirShakenIconAfterNumber.setVisibility(showStirShakenAfter
                    ? View.VISIBLE : View.GONE);
        } else {
            mStirShakenText.setVisibility(View.GONE);
            mStirShakenIcon.setVisibility(View.GONE);
            mStirShakenIconAfterNumber.setVisibility(View.GONE);
        }
    }

    private void updateRemoteCallStateViews() {
        if (mExternalCallStateLabel == null || mConferenceCallLabel == null) {
            return;
        }
        // Remote companion styling applies to external calls, and to conference calls while
        // connected to the phone; it switches the conference label's text appearance and adds a
        // top padding in pixels.
        boolean isRemoteCompanion = mIsExternalCallStatus
                || (mIsConnectedToPhone && mIsConferenceCall);
        int margin = isRemoteCompanion
                ? getDimension(R.dimen.call_card_remote_conference_label_padding_top) : 0;
        // The external state label becomes visible only through mIsExternalCallStatus, which
        // excludes disconnecting or disconnected sessions.
        mExternalCallStateLabel.setVisibility(mIsExternalCallStatus ? View.VISIBLE : View.GONE);
        mConferenceCallLabel.setTextAppearance(isRemoteCompanion
                ? R.style.SecCallTextRemoteCompanionCallText
                : R.style.SecCallTextCallerInfoMultipartyText);
        mConferenceCallLabel.setPadding(0, margin, 0, 0);
    }

    private void updateConnectedToPhoneViews() {
        if (mConnectedToPhoneText == null || mRemoteCompanionHoldText == null) {
            return;
        }
        // The two labels are mutually exclusive while connected to the phone: the hold variant
        // when holding, the connected text otherwise; both are hidden when not connected.
        mConnectedToPhoneText.setVisibility((mIsConnectedToPhone && !mIsHoldingCall)
                ? View.VISIBLE : View.GONE);
        mRemoteCompanionHoldText.setVisibility((mIsConnectedToPhone && mIsHoldingCall)
                ? View.VISIBLE : View.GONE);
    }

    private void updateCallComponentViews() {
        if (mCallComponentText == null || mCallComponentIcon == null) {
            return;
        }
        // Before any component info arrives, both views are hidden no matter the session state.
        if (mCallComponentInfoData == null) {
            mCallComponentText.setVisibility(View.GONE);
            mCallComponentIcon.setVisibility(View.GONE);
            return;
        }
        Bitmap icon = mCallComponentInfoData.getIcon();
        int textColor = getCallComponentTextColor(icon);
        // The text shows only while ringing with a non-empty label, and the icon additionally
        // needs a bitmap, so the icon never shows without the text.
        boolean showText = mIsCallComponentInfoExist
                && mCurrentCallSessionData.getCallStateIds().isRinging();
        boolean showIcon = showText && icon != null;
        // A null icon leaves the previous bitmap in the ImageView, but showIcon is then false, so
        // it stays hidden.
        if (icon != null) {
            mCallComponentIcon.setImageBitmap(icon);
        }
        ViewUtils.assignText(mCallComponentText, mCallComponentInfoData.getLabel());
        mCallComponentText.setTextColor(textColor);
        mCallComponentText.setVisibility(showText ? View.VISIBLE : View.GONE);
        mCallComponentIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the RGB of the icon's dominant Palette swatch, or the default color when there is no
     * bitmap or no dominant swatch. Palette.generate runs synchronously on the calling thread.
     */
    private int getCallComponentTextColor(Bitmap bitmap) {
        int color = mContext.getResources()
                .getColor(R.color.call_component_text_default_color, null);
        if (bitmap == null) {
            return color;
        }
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch != null) {
            color = swatch.getRgb();
        } else {
            Logger.dbg(TAG, "palette.getDominantSwatch() returns null");
        }
        return color;
    }

    /**
     * The return type is inferred from the assignment target, so an id bound to a view of a
     * different type fails with a ClassCastException at the caller's assignment.
     */
    private <T extends View> T findViewById(int id) {
        return ViewUtils.checkNotNull(mRootView.findViewById(id));
    }

    /**
     * Returns a whole pixel size, as used for the conference label's top padding.
     */
    private int getDimension(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }
}
