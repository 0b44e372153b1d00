/*
 * Declares the contract for the call card view: the primary and secondary caller details and
 * images, call state and elapsed time, banners, menus, recording and animated-image content, and
 * accessibility hooks. Several members are overloaded with different argument sets, so an
 * implementation must supply each overload. Members marked deprecated are still abstract and must
 * be implemented too.
 */
package com.android.incallui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telecom.DisconnectCause;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListAdapter;

import com.android.incallui.gif.GifDrawable;
import com.android.incallui.util.PhotoringUtil;

import java.io.File;

/**
 * Contains the UI elements of the call card.
 */
public interface CallCardUi extends Ui {
    void clearAMView();
    void setViewStatePostSplit();
    void setVisible(boolean visible);
    boolean isVisible();
    /**
     * This overload takes the secondary caller's ringtone Drawable and the cached contact entry.
     */
    void setSecondary(boolean visible, String primaryDisplayName, boolean nameIsNumber,
            String label, Drawable ringtone, boolean isConference, boolean isSpam,
            ContactInfoCache.ContactCacheEntry contactInfo);
    /**
     * This overload takes the secondary caller's number as a String and a landingForEdsp flag
     * instead of a Drawable and a contact entry.
     */
    void setSecondary(boolean visible, String primaryDisplayName, boolean nameIsNumber,
            String label, String number, boolean isConference, boolean isSpam,
            boolean landingForEdsp);
    /**
     * One overload takes a long start value for the secondary call, the other a String call state;
     * both carry the same visibility flag.
     */
    void setSecondaryCallElapsedTime(boolean visible, long callStart);
    void setSecondaryCallElapsedTime(boolean visible, String callState);
    void setSecondaryImage(Drawable image, boolean isConference);
    void setSecondaryInfoVisible(boolean visible);
    /**
     * This overload passes the label and image directly; the next one takes a cached contact entry
     * instead.
     */
    void setPrimary(String number, String name, boolean nameIsNumber, String label, Drawable image,
            boolean isConference, boolean isSpam, boolean isEmergency);
    void setPrimary(String number, String primaryDisplayName, boolean nameIsNumber,
            boolean isConference, boolean isSpam, ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isEmergency);
    /**
     * The shorter overload takes only a Drawable and an emergency flag; the longer one also
     * receives the Call and its contact entry and takes a spam flag instead.
     */
    void setPrimaryImage(Drawable image, boolean isEmergency);
    void setPrimaryImage(Call call, ContactInfoCache.ContactCacheEntry contactInfo, Drawable image,
            boolean isSpam);
    void setPrimaryCityId(String number);
    void setPrimaryLabel(String label);
    void setPrimaryName(String name, boolean nameIsNumber);
    float getSpaceBesideCallCard();
    void showHdAudioIndicator(boolean value);
    void showForwardIndicator(boolean value);
    void manageMultiTouchStub(boolean visible);
    void setPrimaryPhoneNumber(String number);
    /**
     * Returns a pivot as an int array, without a given length.
     */
    int[] getPivot();
    void setPrimaryPhoneNumberLocator(String number);
    void updateRecordTime(boolean showAll);
    boolean isDisplayingAgif();
    void updateAgifImage();
    void updateAgifContainer(boolean needToShow);
    void clearAgifRandomContainer();
    void updateAgifRandomContainer();
    void showRecordingInfo(boolean value);
    @Deprecated
    void animateForMoveDialpad(boolean show);
    void animateForHideManager(boolean show);
    void updateAgifFragmentStateChange();
    @Deprecated
    void changeViewForMoveDialpad(boolean moved);
    void updateCameraEffectLayout();
    void showCameraEffectLayout(boolean show);
    boolean isShowingCameraEffectUi();
    void showNoteSentToast();
    void setPrimaryGifImage(GifDrawable drawable);
    void setPrimaryVisible(boolean visible);
    void onDialpadVisibilityChange(boolean show);
    void setPrimaryVisibleByDialpad(boolean show);
    InCallMenu getInCallMenu();
    void enableMenu(boolean show);
    void setupInCallMenuAfterRTT(boolean isRtt);
    void showConferenceStateInfoBanner(boolean show, String text);
    void showModifyStateInfoBanner(boolean show, String text, int color);
    void showManageConferenceCallButton(boolean visible);
    void updateNavigationBar();
    void updatePeerDimension(int width, int height);
    void showVideoStateMessageUi(String message);
    void updateCallCard(Call call);
    void updateFullscreenMode(boolean isFullScreen);
    void updateCallButtons();
    void enableSwapButton(boolean value);
    void setSwapProcessing(boolean processing);
    boolean isSwapProcessing();
    void setCallCardVisible(boolean visible);
    void changeCallCardForAM(int mode);
    void setCallSubject(String callSubject);
    void setCallbackNumber(String number, boolean isEmergency);
    void showModifySwitchButtonAM();
    /**
     * Receives the content's Uri, its File and a flag telling whether the selected content is
     * valid.
     */
    void onSelectAgifContents(Uri uri, File file, boolean isValidContents);
    void updateSpamCallInfo(Call call);
    void updateEri();
    /**
     * The later overload of this method adds a forceUpdate flag.
     */
    void updateSmartCallInfo(Call call);
    void updateDisplayChildCallChanged();
    void manageRecordInfo(boolean showAll, boolean isRecording);
    void manageAnswerMemoRecord(boolean isRecording);
    boolean isManageConferenceVisible();
    /**
     * One overload takes a long duration, the other a ready-made String; both take an animate
     * flag.
     */
    void setPrimaryCallElapsedTime(boolean animate, long duration);
    void setPrimaryCallElapsedTime(boolean animate, String theString);
    void showMenu(boolean show);
    boolean needToShowMenu();
    void updateCallerInfoOrgView(String text);
    void updateInviteGroupVideoButtonLayout();
    /**
     * Pushes the whole call state in one call: the state, video and session-modification codes,
     * the disconnect cause, the connection and gateway labels, the connection icon, and Wi-Fi,
     * HD-audio and assisted-dialing flags.
     */
    void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause disconnectCause, String connectionLabel, Drawable connectionIcon,
            String gatewayLabel, boolean isWifi, boolean isHdAudio, boolean isAssistedDialed);
    void updateVideoSessionEvent(int state, Call call);
    void setContactContextTitle(View headerView);
    void setContactContextContent(ListAdapter listAdapter);
    void showContactContext(boolean visible);
    String getCurrentSecondaryCallName();
    void showCallCardIndicatorArea(boolean visible);
    void updateVolteView(int volTeState);
    boolean needToShowVolumeButton();
    void showVolumeButton(boolean show);
    /**
     * Receives the key code together with the original KeyEvent and returns a boolean to its
     * caller.
     */
    boolean onVolumeKeyDown(int keyCode, KeyEvent event);
    void updateSmartCallImageInfo();
    void updateSmartCallProviderImageInfo();
    void updateCrbtLayout();
    void updateCrbtView(int type);
    void animateForShow();
    boolean isActivityCreated();
    void updateJanskyInfo();
    boolean isAvailableFullScreenMode();
    void updatePhotoringState(PhotoringUtil.PhotoringMTState photoringState, int phaseType);
    void setProfileContent(String text);
    void setProfileForwardingContent(String text);
    /**
     * Has the same signature as the platform's View method of this name, taking an
     * AccessibilityEvent and returning a boolean.
     */
    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);
    void setAMView(boolean show);
    void sendAccessibilityAnnouncement();
    boolean isCallSubjectVisible();
    void setCallCardPriority();
    /**
     * Takes a pair of int coordinates and answers with a boolean.
     */
    boolean isInExceptionArea(int x, int y);
    boolean isShowVZWInfoBanner();
    void onCoverStateChanged(boolean visible);
    void setProgressSpinnerVisible(boolean visible);
    boolean isMenuShowing();
    /**
     * The forceUpdate flag is the only thing that separates this overload from the one-argument
     * version.
     */
    void updateSmartCallInfo(Call call, boolean forceUpdate);
    /**
     * Takes an animate flag along with the enabled state.
     */
    void setEndCallButtonEnabled(boolean enabled, boolean animate);
    View getPrimaryPhotoView();
    boolean isPrimaryVisible();
}
