/*
 * Drives the smart-call and spam-call parts of the call popup. init looks up the widgets from the
 * parent view and inflates three stubs, and it must run before any update, because every update
 * reads those fields. updatePrimaryDisplayInfo is the per-update entry point: it applies spam
 * tagging through setPrimarySpamInfo, then smart-call identity through updateSmartCallInfo, then
 * text color and alpha through updateTextColor, then the photo tint through
 * setSmartCallPhotoFilter. The last two compare the new call state with mPreviousState, which is
 * overwritten only after they run, so a change such as hold to active can be animated. Each path
 * hides the parent's own name, number or photo views when it shows its smart-call replacements,
 * and shows them again when it hides those replacements.
 */
package com.android.incallui.service.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.operator.chn.SpamCallInfo;
import com.android.incallui.service.SecCallPopupContainer;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.SpamCallUtils;

public class SmartCallPopupUI extends PopupUI {
    static final String LOG_TAG = "SmartCallPopupUI";

    boolean mIsSpamCallUpdated = false;
    private TextView mSmartCallName;
    private TextView mSmartCallNumber;
    /**
     * Photo that replaces the parent's photo when smart-call data supplies one;
     * setSmartCallPhotoFilter changes its alpha and color filter as the call state changes.
     */
    private ImageView mSmartCallPhoto;
    private TextView mSmartCallStatusText;
    /**
     * Badge shown beside the smart-call name; updateSmartCallInfo requires it to be non-null
     * before it shows any smart-call data.
     */
    private ImageView mSmartCallSmallIcon;
    /**
     * The only uses in the shown code hide, tint or fade this icon; nothing here makes it visible.
     */
    private ImageView mSmartCallSmallIconOnPicture;

    /**
     * A non-null value means init found and inflated the status stub; setPrimarySpamInfo and
     * updateSmartCallInfo use it as a gate before they touch the status text.
     */
    private ViewStub mSmartCallInfoStub;
    private ViewStub mSmartCallIconOnPicture;
    private ViewStub mSmartCallIcon;
    /**
     * Call state from the previous updatePrimaryDisplayInfo pass, starting at 2. It is compared
     * against ONHOLD and DISCONNECTED to detect transitions rather than steady states.
     */
    private int mPreviousState = 2;
    /**
     * Set to false once a photo decoded from smartCallInfo.imageUri is shown, and never set back
     * to true in this class. As a result, the end-call tint in setSmartCallPhotoFilter applies
     * only while the default photo is in place.
     */
    private boolean mIsDefaultPhoto = true;

    public SmartCallPopupUI(SecCallPopupContainer container) {
        super(container);
    }

    /**
     * Ignores a null view, so callers can pass widgets that init may not have found.
     */
    private void setDrawableToImageView(ImageView v, Drawable drawable) {
        if (v == null) {
            return;
        }
        v.setImageDrawable(drawable);
    }

    /**
     * Picks one of four treatments for the call state. For example, a state of ONHOLD dims the
     * photo to 0.4. An ACTIVE update that follows an ONHOLD update animates the photo back to full
     * alpha. DISCONNECTED with the default photo applies the end-call tint. Any other case,
     * including ACTIVE after ACTIVE, resets to full alpha with no filter. It must run before
     * mPreviousState is updated.
     */
    private void setSmartCallPhotoFilter(int callState) {
        Log.i(LOG_TAG, "setSmartCallPhotoFilter()", true);

        if (callState == Call.State.ONHOLD) {
            mSmartCallPhoto.setAlpha(0.4f);
        } else if (callState == Call.State.ACTIVE
                && mPreviousState == Call.State.ONHOLD) {
            // With a single target value, the animator starts from the current alpha, which is 0.4
            // after a hold, and rises to 1.0.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mSmartCallPhoto, View.ALPHA, 1.0f);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Pins the alpha at exactly 1.0 once the fade-in ends.
                    mSmartCallPhoto.setAlpha(1.0f);
                }
            });
            // Uses the same duration resource as the text fade-in in updateTextColor, so the photo
            // and the text brighten together.
            anim.setDuration(mSmartCallPhoto.getResources()
                    .getInteger(R.integer.enable_alpha_duration));
            anim.start();
        } else if (callState == Call.State.DISCONNECTED && mIsDefaultPhoto) {
            if (mSmartCallPhoto != null) {
                mSmartCallPhoto.setAlpha(1.0f);
                mSmartCallPhoto.setColorFilter(mContext.getResources().getColor(
                        R.color.smart_call_photo_background_color_endcall, null));
            }
        } else {
            mSmartCallPhoto.setAlpha(1.0f);
            mSmartCallPhoto.setColorFilter(null);
        }
    }

    /**
     * Returns true only when the global spam_call_enable setting is 1, neither emergency mode nor
     * ultra power saving mode is on, and the spam info is marked spam with a tag name. The caller
     * must also not be a contact, a yellow-page entry or voicemail. A missing setting reads as 0
     * and gives false. info itself must be non-null.
     */
    public boolean canShowSpamCallPhotoPre(ContactInfoCache.ContactCacheEntry info) {
        int isSpamCallSettingChecked = Settings.Global.getInt(InCallApp.getInstance()
                .getContentResolver(), "spam_call_enable", 0);
        boolean isEmergencyMode = false;
        // Ultra power saving mode is treated the same as emergency mode here.
        if (PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode()) {
            isEmergencyMode = true;
        }

        if (isSpamCallSettingChecked == 1 && !isEmergencyMode && info.spamCallInfo != null) {
            if (info.spamCallInfo.isSpam && (info.spamCallInfo.spamTagName != null)
                    && !info.contactExists && !info.isYellowPage && !info.isVoiceMail) {
                Log.d(LOG_TAG, "canShowSpamCallPhotoPre true ", true);
                return true;
            }
        }
        Log.d(LOG_TAG, "canShowSpamCallPhotoPre false", true);
        return false;
    }

    @Override
    public void init() {
        Log.i(LOG_TAG, "init()", true);
        mIsSpamCallUpdated = false;
        // When neither feature is present, every widget field stays null, and setPrimarySpamInfo
        // and updateSmartCallInfo return at their null checks.
        if (InCallUIFeature.hasFeature("support_smart_call")
                || InCallUIFeature.hasFeature("support_spam_call")) {
            mSmartCallName = (TextView) getParentView().findViewById(R.id.smart_call_name);
            mSmartCallNumber = (TextView) getParentView().findViewById(R.id.smart_call_number);
            mSmartCallPhoto = (ImageView) getParentView().findViewById(R.id.smart_call_photo);
            mSmartCallInfoStub = (ViewStub) getParentView()
                    .findViewById(R.id.smart_call_info_stub);
            if (mSmartCallInfoStub != null) {
                mSmartCallInfoStub.inflate();
                mSmartCallStatusText = (TextView) getParentView().findViewById(R.id.smart_call_status);
            }

            mSmartCallIcon = (ViewStub) getParentView().findViewById(R.id.smart_call_icon);
            if (mSmartCallIcon != null) {
                mSmartCallIcon.inflate();
                mSmartCallSmallIcon = (ImageView) getParentView()
                        .findViewById(R.id.smart_call_small_icon);
            }

            mSmartCallIconOnPicture = (ViewStub) getParentView()
                    .findViewById(R.id.smart_call_icon_on_picture);
            if (mSmartCallIconOnPicture != null) {
                mSmartCallIconOnPicture.inflate();
                mSmartCallSmallIconOnPicture = (ImageView) getParentView()
                        .findViewById(R.id.smart_call_small_icon_on_picture);
            }
        }
    }

    void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList, Call call) {
    }

    /**
     * The yellow-page photo and the hiding of both small icons happen before any early return, so
     * they take effect even when the smart-call widgets are missing or spamCallInfo is null.
     */
    public void setPrimarySpamInfo(SpamCallInfo spamCallInfo, boolean isContactExist,
            boolean isYellowPage, boolean isVoiceMail) {
        if (isYellowPage && getParentView().getPhoto() != null
                && getParentView().getPhotoContainer() != null) {
            Drawable photo = mContext.getResources().getDrawable(R.drawable.yellowpage_ic_01);
            getParentView().getPhoto().setImageDrawable(photo);

            getParentView().getPhotoContainer().setBackgroundResource(
                    SecOpenThemeUtils.setPopupYpBackgroundResource(InCallApp.getInstance()));
        }

        if (mSmartCallSmallIcon != null) {
            mSmartCallSmallIcon.setVisibility(View.GONE);
        }
        if (mSmartCallSmallIconOnPicture != null) {
            mSmartCallSmallIconOnPicture.setVisibility(View.GONE);
        }

        String tagName;
        String number;
        boolean isSpam;
        int count;
        int tagType;

        // Returns before any spam text is applied when init did not find the name, number or
        // status widgets.
        if (mSmartCallName == null || mSmartCallNumber == null || mSmartCallStatusText == null
                || mSmartCallInfoStub == null) {
            return;
        } else if (spamCallInfo == null) {
            Log.i(LOG_TAG, "setPrimarySpamInfo - spamCallInfo = null", true);
            mSmartCallName.setVisibility(View.GONE);
            mSmartCallNumber.setVisibility(View.GONE);
            mSmartCallStatusText.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);

            return;
        } else {
            tagName = spamCallInfo.spamTagName;
            number = spamCallInfo.spamNumber;
            isSpam = spamCallInfo.isSpam;
            count = spamCallInfo.spamCount;
            tagType = spamCallInfo.spamTagType;
        }

        Log.i(LOG_TAG, "setPrimarySpamInfo mTagName : " + tagName + " isSpam : " + isSpam
                + " mCount : " + count + " mTagType : " + tagType + " mNumber : " + number
                + " isContactExist : " + isContactExist
                + " isYellowPage : " + isYellowPage
                + " isVoiceMail :" + isVoiceMail, true);

        // Photo size in pixels from the dimension resource, truncated to an int for the image
        // helper.
        int dimension = (int) mContext.getResources().getDimension(
                R.dimen.sec_call_popup_photo_size);

        Drawable drawable = null;
        String spamText = null;
        // A tag type of 1 suppresses the spam display in the same way as an existing contact, a
        // yellow-page entry or voicemail.
        if (isContactExist || isYellowPage || (tagType == 1)
                || isVoiceMail) {
            mSmartCallName.setVisibility(View.GONE);
            mSmartCallNumber.setVisibility(View.GONE);
            mSmartCallStatusText.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            return;
        } else if (tagType > SpamCallUtils.getSpamReportOwn() && isSpam && tagName != null) {
            drawable = SmartCallUtil.getSmartCallRegisterImage(2, dimension);
            spamText = String.format(mContext.getResources().getString(
                    R.string.spam_call_resported_as_by_you),
                    SpamCallUtils.getSpamCallTagName(tagType));
        } else {
            // Without the spam flag or a tag name there is nothing to label, so the smart-call
            // views are hidden. For example, isSpam true, a non-null tag name, a tag type other
            // than 1 and not above the own-report value, and a count of 5 reach this branch and
            // format spam_call_type_and_count with the tag name and 5.
            if (!isSpam || tagName == null) {
                mSmartCallName.setVisibility(View.GONE);
                mSmartCallNumber.setVisibility(View.GONE);
                mSmartCallStatusText.setVisibility(View.GONE);
                mSmartCallPhoto.setVisibility(View.GONE);
                return;
            }
            drawable = SmartCallUtil.getSmartCallRegisterImage(2,
                    dimension);
            spamText = String.format(
                    mContext.getResources().getString(R.string.spam_call_type_and_count),
                    SpamCallUtils.getSpamCallTagName(tagType), count);
        }

        // The register image replaces the parent photo only when the parent exposes both its photo
        // container and its photo. The spam text below is applied either way.
        if (drawable != null && getParentView().getPhotoContainer() != null
                && getParentView().getPhoto() != null) {
            getParentView().getPhoto().setImageDrawable(drawable);
            getParentView().getPhotoContainer().setVisibility(View.VISIBLE);
            getParentView().getPhoto().setVisibility(View.VISIBLE);
        }

        // The spam label goes into the number line. The smart-call name view is not changed here.
        mSmartCallNumber.setText(spamText);

        // Hides the parent's plain number so that the label row carries the spam text instead.
        getParentView().getPhoneNumber().setVisibility(View.GONE);
        getParentView().getCallNumberAndLabel().setVisibility(View.VISIBLE);
        mSmartCallNumber.setVisibility(View.VISIBLE);
    }

    /**
     * call must be non-null, since its state is read on every branch.
     */
    public void updatePrimaryDisplayInfo(Call call, ContactInfoCache.ContactCacheEntry info) {
        Log.i(LOG_TAG, "updatePrimaryDisplayInfo()", true);
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            int isSpamCallSettingChecked = Settings.Global.getInt(InCallApp.getInstance()
                    .getContentResolver(), "spam_call_enable", 0);

            boolean isEmergencyMode = false;
            if (PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode()) {
                isEmergencyMode = true;
            }

            // Spam info is refreshed only while the call is not disconnecting or disconnected.
            // During disconnect, whatever spam text was last shown stays in place.
            if (isSpamCallSettingChecked == 1 && !isEmergencyMode
                    && call.getState() != Call.State.DISCONNECTING
                    && call.getState() != Call.State.DISCONNECTED && info != null) {
                setPrimarySpamInfo(info.spamCallInfo, info.contactExists, info.isYellowPage,
                        info.isVoiceMail);
            }
            // During disconnect, the label row is kept visible when the smart-call number is
            // showing, so that its text remains on screen.
            if ((call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED)
                    && mSmartCallNumber != null && mSmartCallNumber.getVisibility() == View.VISIBLE) {
                getParentView().getCallNumberAndLabel().setVisibility(View.VISIBLE);
            }
        }

        // Both the feature and SmartCallUtil.isSpamEnable() must hold before smart-call identity,
        // colors and the photo filter are refreshed.
        if (InCallUIFeature.hasFeature("support_smart_call")
                && SmartCallUtil.isSpamEnable()) {
            updateSmartCallInfo();
            updateTextColor(call.getState());
            setSmartCallPhotoFilter(call.getState());
        }

        // Recorded last, so updateTextColor and setSmartCallPhotoFilter above still saw the
        // previous state.
        mPreviousState = call.getState();
    }

    public void updateSmartCallInfo() {
        Log.i(LOG_TAG, "updateSmartCallInfo()", true);

        // Works on the call chosen by InCallUtils.getCallToDisplay from the call list, not on a
        // call passed in, and returns if there is none or it has no cache entry.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }

        ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(mContext).getInfo(call.getId());
        if (info == null) {
            return;
        }

        // Hidden up front, before the widget check, so the on-picture icon is cleared on every
        // pass that has a call and cache info.
        if (mSmartCallSmallIconOnPicture != null) {
            mSmartCallSmallIconOnPicture.setVisibility(View.GONE);
        }

        if (mSmartCallName == null || mSmartCallNumber == null || mSmartCallStatusText == null
                || mSmartCallInfoStub == null || mSmartCallSmallIcon == null) {
            return;
        }

        // Known contacts and voicemail always use the parent's own image, name and number, and all
        // smart-call views are hidden.
        if (info.contactExists || info.isVoiceMail) {
            getParentView().setPrimaryImage(info);
            getParentView().getPhoto().setVisibility(View.VISIBLE);
            getParentView().getName().setVisibility(View.VISIBLE);
            getParentView().getPhoneNumber().setVisibility(View.VISIBLE);
            mSmartCallPhoto.setVisibility(View.GONE);
            mSmartCallName.setVisibility(View.GONE);
            mSmartCallNumber.setVisibility(View.GONE);
            mSmartCallStatusText.setVisibility(View.GONE);

            return;
        }

        Log.i(LOG_TAG, "updateSmartCallInfo", true);

        int state = SmartCallUtil.getSmartCallState(call);
        // True during disconnect; later used to keep the searching message from showing for a call
        // that is ending.
        boolean visibleForDisconnectedMessage = (call.getState() == Call.State.DISCONNECTING
                || call.getState() == Call.State.DISCONNECTED);
        SmartCallInfo smartCallInfo = info.smartCallInfo;

        // Once smart data has arrived, the searching flag is cleared, so later passes do not show
        // the searching message.
        if(smartCallInfo != null) call.setSmartCallSearching(false);

        // The smart block is shown when there is smart data with either a name or a non-zero smart
        // state. With an empty name and state 0, the parent view is used.
        if (smartCallInfo != null
                && (!TextUtils.isEmpty(smartCallInfo.name) || state != 0)) {
            Drawable photo = null;
            boolean isSmartCallBackground = false;

            // A decoded image is used only when an image path exists and the smart state is at
            // most 1. A non-zero state without such an image falls to the register image, and
            // state 0 falls back to the parent photo.
            if (smartCallInfo.imageUri != null && state <= 1) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 1 decodes the file at full resolution before it is scaled
                // below.
                opts.inSampleSize = 1;
                int dimension = (int) mContext.getResources().getDimension(
                        R.dimen.sec_call_popup_photo_size);
                Bitmap bitmap = new BitmapDrawable(null, BitmapFactory.decodeFile(
                        smartCallInfo.imageUri, opts)).getBitmap();
                // If decoding fails, the bitmap is null, photo stays null, and the photo area
                // below is left unchanged.
                if (bitmap != null) {
                    // Scales the image to the square photo size, then crops it to that square, and
                    // wraps it with the theme's photo frame.
                    bitmap = GraphicResourceUtils.resizeBitmap(bitmap, dimension, dimension);
                    bitmap = GraphicResourceUtils.cropBitmap(bitmap, dimension, dimension);
                    photo = GraphicResourceUtils.getDrawableFromBitmap(bitmap);
                    photo = SecOpenThemeUtils.setFullScreenPhotoView(mContext, photo, dimension);
                    mIsDefaultPhoto = false;
                    isSmartCallBackground = false;
                }
            } else if (state != 0) {
                // The register image gets the smart-call background, unlike a decoded photo.
                photo = SmartCallUtil.getSmartCallRegisterImage(smartCallInfo);
                isSmartCallBackground = true;
            } else {
                // Hides the smart photo and shows the parent's image; photo stays null, so the
                // swap below is skipped.
                mSmartCallPhoto.setVisibility(View.GONE);
                getParentView().setPrimaryImage(info);
                getParentView().getPhoto().setVisibility(View.VISIBLE);
                photo = null;
            }

            // The swap needs the parent's photo container and the smart photo view. When it
            // happens, the parent photo is hidden, and the name layout is set to the max
            // primary-name width and aligned to the parent start.
            if (photo != null && getParentView().getPhotoContainer() != null
                    && mSmartCallPhoto != null) {
                getParentView().getPhotoContainer()
                        .setBackgroundResource(
                                SecOpenThemeUtils.setPopupSmartBackgroundResource(
                                        InCallApp.getInstance(), isSmartCallBackground));
                setDrawableToImageView(mSmartCallPhoto, photo);
                getParentView().getPhotoContainer().setVisibility(View.VISIBLE);
                mSmartCallPhoto.setVisibility(View.VISIBLE);
                getParentView().getPhoto().setVisibility(View.GONE);

                LinearLayout nameLayout = getParentView().getNameLayout();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
                lp.width = (int) mContext.getResources().getDimension(R.dimen.sec_call_popup_primary_name_max_width);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                nameLayout.setLayoutParams(lp);
            }

            SmartCallUtil.setSmartAppLogging(state, mContext);

            // The name comes from smartCallInfo only when it is non-empty and the state is at most
            // 2; otherwise SmartCallUtil builds it. In both cases the number text is replaced only
            // when a number is present, so an empty number keeps the previous text.
            if (!TextUtils.isEmpty(smartCallInfo.name) && state <= 2) {
                mSmartCallName.setText(smartCallInfo.name);
                if (!TextUtils.isEmpty(smartCallInfo.phoneNumber)) {
                    mSmartCallNumber.setText(smartCallInfo.phoneNumber);
                }
            } else {
                mSmartCallName.setText(SmartCallUtil.getSmartCallName(smartCallInfo));
                if (!TextUtils.isEmpty(smartCallInfo.phoneNumber)) {
                    mSmartCallNumber.setText(smartCallInfo.phoneNumber);
                }
            }

            if (mSmartCallInfoStub != null) {
                String smartCallStatusText = SmartCallUtil.getSmartCallStatusText(smartCallInfo);
                // An empty status text is cleared as well as hidden, so no stale text remains if
                // the view is shown again.
                if (TextUtils.isEmpty(smartCallStatusText)) {
                    mSmartCallStatusText.setText("");
                    mSmartCallStatusText.setVisibility(View.GONE);
                } else {
                    mSmartCallStatusText.setText(smartCallStatusText);
                    mSmartCallStatusText.setVisibility(View.VISIBLE);
                }
            }

            mSmartCallSmallIcon.setImageDrawable(SmartCallUtil
                    .getSmartCallIconImage(smartCallInfo));
            mSmartCallSmallIcon.setVisibility(View.VISIBLE);

            mSmartCallName.setVisibility(View.VISIBLE);
            mSmartCallNumber.setVisibility(View.VISIBLE);
            getParentView().getCallNumberAndLabel().setVisibility(View.VISIBLE);

            // The parent's name and number are hidden while the smart-call versions are shown in
            // their place.
            getParentView().getName().setVisibility(View.GONE);
            getParentView().getPhoneNumber().setVisibility(View.GONE);
        } else {
            mSmartCallStatusText.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            mSmartCallSmallIcon.setVisibility(View.GONE);
            getParentView().setPrimaryImage(info);
            getParentView().getPhoto().setVisibility(View.VISIBLE);

            // While the smart lookup is still pending and the call is not ending, the searching
            // message and the raw number are shown. Otherwise the parent's name and number are
            // restored.
            if (!visibleForDisconnectedMessage && call.getSmartCallSearching()) {
                mSmartCallName.setText(mContext.getResources().getString(
                        R.string.smart_call_searching_message));
                mSmartCallNumber.setText(call.getNumber());

                mSmartCallName.setVisibility(View.VISIBLE);
                mSmartCallNumber.setVisibility(View.VISIBLE);
                getParentView().getCallNumberAndLabel().setVisibility(View.VISIBLE);
                getParentView().getName().setVisibility(View.GONE);
                getParentView().getPhoneNumber().setVisibility(View.GONE);
            } else {
                mSmartCallName.setVisibility(View.GONE);
                mSmartCallNumber.setVisibility(View.GONE);
                getParentView().getName().setVisibility(View.VISIBLE);
                getParentView().getPhoneNumber().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets two things independently: text and icon colors by call state, then alpha by state and
     * transition. A state that matches neither color branch keeps the colors it already had.
     */
    public void updateTextColor(int state) {
        Log.i(LOG_TAG, "updateTextColor() state = " + Call.State.toString(state), true);

        final int nameTitleColor = mContext.getResources()
                .getColor(R.color.sec_popup_call_state_label_text_color, null);
        final int phoneColor = mContext.getResources()
                .getColor(R.color.sec_popup_call_label_and_number_text_color, null);
        final int nameEditEndColor = mContext.getResources().getColor(
                R.color.sec_incall_call_banner_end_text_color, null);
        final int phoneEndColor = mContext.getResources().getColor(
                R.color.sec_incall_call_banner_default_subtext_color, null);
        final int iconColor = mContext.getResources().getColor(
                R.color.call_popup_icon_tint_color, null);
        final int iconEndColor = mContext.getResources().getColor(
                R.color.sec_incall_call_banner_end_text_color, null);

        // Connecting, connected and disconnecting calls use the regular popup colors for the name,
        // number and both icons.
        if (Call.State.isConnectingOrConnected(state) || state == Call.State.DISCONNECTING) {
            if (mSmartCallName != null) {
                mSmartCallName.setTextColor(nameTitleColor);
            }
            if (mSmartCallNumber != null) {
                mSmartCallNumber.setTextColor(phoneColor);
            }
            if (mSmartCallSmallIcon != null) {
                mSmartCallSmallIcon.setColorFilter(iconColor);
            }
            if (mSmartCallSmallIconOnPicture != null) {
                mSmartCallSmallIconOnPicture.setColorFilter(iconColor);
            }
        } else if (state == Call.State.DISCONNECTED && mPreviousState != Call.State.DISCONNECTED) {
            if (mSmartCallName != null) {
                mSmartCallName.setTextColor(nameEditEndColor);
            }
            if (mSmartCallNumber != null) {
                mSmartCallNumber.setTextColor(phoneEndColor);
            }
            if (mSmartCallSmallIcon != null) {
                mSmartCallSmallIcon.setColorFilter(iconEndColor);
            }
            if (mSmartCallSmallIconOnPicture != null) {
                mSmartCallSmallIconOnPicture.setColorFilter(iconEndColor);
            }
        }

        // On hold, every smart-call text and icon is dimmed to 0.4, matching the photo dimming in
        // setSmartCallPhotoFilter.
        if (state == Call.State.ONHOLD) {
            if (mSmartCallName != null) {
                mSmartCallName.setAlpha(0.4f);
            }
            if (mSmartCallNumber != null) {
                mSmartCallNumber.setAlpha(0.4f);
            }
            if (mSmartCallSmallIcon != null) {
                mSmartCallSmallIcon.setAlpha(0.4f);
            }
            if (mSmartCallStatusText != null) {
                mSmartCallStatusText.setAlpha(0.4f);
            }
            if (mSmartCallSmallIconOnPicture != null) {
                mSmartCallSmallIconOnPicture.setAlpha(0.4f);
            }
        } else if (state == Call.State.ACTIVE && mPreviousState == Call.State.ONHOLD) {
            AnimatorSet set = new AnimatorSet();
            if (mSmartCallName != null) {
                set.play(ObjectAnimator.ofFloat(mSmartCallName, View.ALPHA, 1.0f));
            }
            if (mSmartCallNumber != null) {
                set.play(ObjectAnimator.ofFloat(mSmartCallNumber, View.ALPHA, 1.0f));
            }
            if (mSmartCallSmallIcon != null) {
                set.play(ObjectAnimator.ofFloat(mSmartCallSmallIcon, View.ALPHA, 1.0f));
            }
            if (mSmartCallStatusText != null) {
                set.play(ObjectAnimator.ofFloat(mSmartCallStatusText, View.ALPHA, 1.0f));
            }
            if (mSmartCallSmallIconOnPicture != null) {
                set.play(ObjectAnimator.ofFloat(mSmartCallSmallIconOnPicture, View.ALPHA, 1.0f));
            }
            set.setDuration(mContext.getResources().getInteger(R.integer.enable_alpha_duration));
            set.start();
        } else {
            if (mSmartCallName != null) {
                mSmartCallName.setAlpha(1.0f);
            }
            if (mSmartCallNumber != null) {
                mSmartCallNumber.setAlpha(1.0f);
            }
            if (mSmartCallSmallIcon != null) {
                mSmartCallSmallIcon.setAlpha(1.0f);
            }
            if (mSmartCallStatusText != null) {
                mSmartCallStatusText.setAlpha(1.0f);
            }
            if (mSmartCallSmallIconOnPicture != null) {
                mSmartCallSmallIconOnPicture.setAlpha(1.0f);
            }
        }
    }
}
