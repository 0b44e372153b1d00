/*
 * Abstract base for conference-call manager screens. It creates the presenter, answers as its own
 * UI, and leaves most UI callbacks empty for subclasses to override. It also works out the layout
 * heights. getContainerHeight gives half the call-card area, and getManagerHeight and
 * getManagerTopMargin both build on that value. All three branch on desktop mode, multi-window
 * mode and the mobile keyboard. Mobile keyboard and cover events are passed on to abstract methods
 * that subclasses implement.
 */
package com.android.incallui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.contacts.common.ContactPhotoManager;
import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ConferenceManagerPresenter;
import com.android.incallui.ConferenceManagerUi;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;

import java.util.List;

public abstract class ConferenceManagerFragment extends BaseFragment<ConferenceManagerPresenter, ConferenceManagerUi>
        implements ConferenceManagerUi, InCallPresenter.MobileKeyboardListener,
        AccessoryEventHandler.AccessoryEventListener {
    /**
     * Conference rows indexed by child number in setRowVisible; while it is null, row visibility
     * calls do nothing.
     */
    protected ViewGroup[] mConferenceCallList;
    protected ContactPhotoManager mContactPhotoManager;
    protected int mActionBarElevation;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(this, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns no view of its own. The height helpers below call getView(), so they need a view
        // supplied by an overriding onCreateView.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public ConferenceManagerPresenter createPresenter() {
        return new ConferenceManagerPresenter();
    }

    @Override
    public ConferenceManagerUi getUi() {
        return this;
    }

    /**
     * The call-area weight is a percentage, scaled by the height for the current window mode,
     * minus the state rows. The result is halved, and half the minimum photo height is used when
     * the total falls below that minimum. Example: 2000 px, weight 40, HD state 100 and indicator
     * 60 give 800-160 = 640, which is at least a minimum of 300, so the result is 320.
     */
    private int getContainerHeight() {
        WindowManager manager = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int containerHeight = 0;
        int captionHeight = (int) getResources().getDimension(R.dimen.caption_height);
        int stateAreaHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
        int hdStateHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_state_layout_height);
        int minPhotoHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_minimum_height);
        double getCallAreaWeight = updateCallCardWeight() / (double) (100);

        if (DesktopModeManager.isDesktopMode() && !UiAdapter.getInstance().isInMultiWindowMode()) {
            containerHeight = (int) ((display.getHeight() * getCallAreaWeight) - hdStateHeight);
        } else if (UiAdapter.getInstance().isInMultiWindowMode() == true || InCallUtils.isMobileKeyboardCovered()) {
            if (UiAdapter.getInstance().isInMultiWindowMode()) {
                containerHeight = (int) (((getResources().getDisplayMetrics().heightPixels - captionHeight) * getCallAreaWeight) - hdStateHeight);
            } else if (InCallUtils.isMobileKeyboardCovered()) {
                containerHeight = (int) ((display.getHeight() * getCallAreaWeight) - hdStateHeight - stateAreaHeight);
            } else {
                containerHeight = (int) ((display.getHeight() * getCallAreaWeight) - hdStateHeight);
            }
        } else {
            containerHeight = (int) ((getResources().getDisplayMetrics().heightPixels * getCallAreaWeight) - hdStateHeight - stateAreaHeight);
        }

        if (containerHeight < minPhotoHeight) {
            // Below the minimum, half the minimum is used instead, which keeps each half at least
            // minPhotoHeight/2.
            containerHeight = minPhotoHeight / 2;
        } else {
            containerHeight /= 2;
        }
        return containerHeight;
    }

    /**
     * The manager gets 75% of the available height, minus the HD state row and the container.
     * Example: 2000 px, HD 100, container 320 and indicator 60 give 1500-480 = 1020. Desktop mode
     * first subtracts the collapsed caption height, while shown multi-window mode uses the full
     * height rather than 75%.
     */
    private int getManagerHeight() {
        WindowManager manager = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int managerHeight = 0;

        int stateAreaHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
        int hdStateHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_state_layout_height);
        int captionHeight = (int) getResources().getDimension(R.dimen.caption_height);
        int collapseDasboardHeight = (int) getContext().getResources().getDimension(R.dimen.dex_mode_decor_caption_view_temp_height);
        int containerHeight = getContainerHeight();
        if (DesktopModeManager.isDesktopMode() && !UiAdapter.getInstance().isInMultiWindowMode()) {
            managerHeight = (int) (((display.getHeight() - collapseDasboardHeight) * 0.75) - hdStateHeight - containerHeight);
        } else if (UiAdapter.getInstance().isInMultiWindowMode() == true || InCallUtils.isMobileKeyboardCovered()) {
            if (UiAdapter.getInstance().isInMultiWindowMode()) {
                if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                    // In shown multi-window mode the full resource height is used, with no 0.75
                    // factor and no caption.
                    managerHeight = getResources().getDisplayMetrics().heightPixels - hdStateHeight - containerHeight;
                } else {
                    managerHeight = (int) (((getResources().getDisplayMetrics().heightPixels - captionHeight) * 0.75)
                            - hdStateHeight - containerHeight);
                }
            } else if (InCallUtils.isMobileKeyboardCovered()) {
                managerHeight = display.getHeight() - hdStateHeight - containerHeight - stateAreaHeight;
            } else {
                managerHeight = (display.getHeight()) - hdStateHeight;
            }
        } else {
            managerHeight = (int) ((getResources().getDisplayMetrics().heightPixels * 0.75) - hdStateHeight - containerHeight
                    - stateAreaHeight);
        }

        return managerHeight;
    }

    /**
     * Starts from the multiparty weight. The landscape weight replaces it only when the shown
     * multi-window mode is off and the orientation is landscape.
     */
    private double updateCallCardWeight() {
        boolean isLandScape = false;
        double callAreaHeightWeight = getResources().getInteger(R.integer.multiparty_call_card_area_height_weight);

        if (!UiAdapter.getInstance().isShowMultiWindowMode()) {
            isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandScape) {
                callAreaHeightWeight = getResources().getInteger(R.integer.call_card_area_height_weight_land);
            }
        }
        return callAreaHeightWeight;
    }

    protected int getConferenceCallManagerHeight() {
        return getManagerHeight();
    }

    /**
     * Stacks what sits above the manager: the HD state row and the container, plus the indicator
     * area in the normal layout or with a covering keyboard. Here desktop mode takes precedence
     * whether or not multi-window mode is on, unlike the two height helpers.
     */
    protected int getManagerTopMargin() {
        WindowManager manager = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int topMargin = 0;

        int stateAreaHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
        int hdStateHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_state_layout_height);
        int containerHeight = getContainerHeight();
        if (DesktopModeManager.isDesktopMode()) {
            topMargin = hdStateHeight + containerHeight;
        } else if (UiAdapter.getInstance().isInMultiWindowMode() == true || InCallUtils.isMobileKeyboardCovered()) {
            if (UiAdapter.getInstance().isInMultiWindowMode()) {
                topMargin = hdStateHeight + containerHeight;
            } else if (InCallUtils.isMobileKeyboardCovered()) {
                topMargin = stateAreaHeight + hdStateHeight + containerHeight;
            } else {
                topMargin = hdStateHeight + containerHeight;
            }
        } else {
            topMargin = stateAreaHeight + hdStateHeight + containerHeight;
        }
        return topMargin;
    }

    @Override
    public void onHmtStateChanged(boolean isHmtSet) {
    }

    /**
     * Does nothing without an activity. When showing, it initialises the presenter with the call
     * list before making the view visible.
     */
    @Override
    public void setVisible(boolean on) {
        Log.d(this, "setVisible : " + on);
        if (getActivity() == null) {
            return;
        }
        if (on) {
            CallList callList = CallList.getInstance();
            getPresenter().init(getActivity(), callList);
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFragmentVisible() {
        return isVisible();
    }

    /**
     * The mobile keyboard listener is added only with the support_mobile_keyboard feature.
     * unregisterListeners mirrors the same check so that add and remove stay paired.
     */
    protected void registerListeners() {
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
        AccessoryEventHandler.getInstance().addListener(this);
    }

    protected void unregisterListeners() {
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
        AccessoryEventHandler.getInstance().removeListener(this);
    }

    @Override
    public void update(Context context, List<Call> conferenceCall, boolean hasActiveCall) {
    }

    @Override
    public void setPrimaryCallElapsedTime(int childNumber, String elapsedTime) {
    }

    /**
     * childNumber must be a valid index into mConferenceCallList; a null list makes this a no-op.
     */
    @Override
    public void setRowVisible(int childNumber, boolean show) {
        if (mConferenceCallList != null) {
            if (show) {
                mConferenceCallList[childNumber].setVisibility(View.VISIBLE);
            } else {
                mConferenceCallList[childNumber].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setupEndButtonForRow(int rowId, boolean isHeld) {
    }

    @Override
    public void setupSeparateButtonForRow(int rowId, boolean isHeld) {
    }

    @Override
    public void setConferenceListAlpha(int rowId, float alpha) {
    }

    @Override
    public void resetConferenceListAlpha() {

    }

    @Override
    public void displayConferenceDisconnectingAnimation(int pos) {
    }

    @Override
    public void displayCallerInfoForConferenceRow(int rowId, String contactName, String contactNumber, String label,
            String phoneNumberLabel, Uri personUri, Drawable photo, boolean isDisabled, boolean isSingleParty, int maxLine) {
    }

    @Override
    public void displayCallerInfoForConferenceRow(int rowId, String contactName, String contactNumber, String label,
            String phoneNumberLabel, Uri personUri, Drawable photo, boolean isDisabled, boolean isSingleParty) {
    }

    /**
     * Subclass hooks called from onMobileKeyboardChanged and onCoverStateChanged.
     */
    public abstract void updateForMobileKeyboard();

    public abstract void updateForCover(boolean on);

    @Override
    public void onMobileKeyboardChanged() {
        updateForMobileKeyboard();
    }

    @Override
    public void onCoverStateChanged(boolean coverOpen) {
        // Passes the cover-open flag straight to the subclass.
        updateForCover(coverOpen);
    }

    @Override
    public void refreshCall(Call call) {

    }

    @Override
    public void onSideSyncCallForwardStateChanged(boolean on) {

    }
}
