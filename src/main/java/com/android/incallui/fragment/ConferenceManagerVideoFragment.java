/*
 * Shows the participants of a video conference call as a fixed set of row views, sizes the panel
 * to fit between the call card and the button area, and shows or hides it. setVisible drives the
 * flow. Showing re-initialises the presenter, recomputes the panel margins from the activity's
 * VideoCallMetrics, then makes the root view visible. Hiding either removes the view directly when
 * no call is left to display, or goes through animateForHide, which also tells the call card
 * fragment to leave its manager state. The row setters index mConferenceCallList, which
 * onCreateView fills, and listeners registered there are unregistered in onDestroyView.
 */
package com.android.incallui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.ContactPhotoManager;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.vt.metrics.VideoCallMetrics;

public class ConferenceManagerVideoFragment extends ConferenceManagerFragment {

    /**
     * Panel whose size and margins updateConferencePanelLocation rewrites; if the layout has no
     * such view it stays null and that update is skipped.
     */
    private FrameLayout mConferencePanel;
    /**
     * Hidden every time the panel is shown through setVisible(true).
     */
    private ImageView mPhotoViewForAnim;

    /**
     * No animation runs here; it only makes the root view visible, and setVisible calls it only
     * when the view is not already visible.
     */
    private void animateForManager() {
        Log.d(this, "animateForManager...");

        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the panel under the call card and above the buttons: height = heightPixels -
     * callcardHeight - button.height_with_offset and topMargin = callcardHeight. For example, 2000
     * - 400 - 300 gives a 1300 px panel starting 400 px down. The isAdded check comes first
     * because getContext and the InCallActivity cast need an attached fragment.
     */
    private void updateConferencePanelLocation() {
        if (isAdded()) {
            Context context = getContext();
            VideoCallMetrics metrics = ((InCallActivity) getActivity()).getVideoCallMetrics();

            int navbarHeight = ScreenControlUtils.getNavigationBarHeight(context);
            int callcardHeight = metrics.callcard.getPrimaryCallCardHeight();

            // A multiparty call uses the multiparty card height in place of the primary one, which
            // moves the panel's top edge and changes its height.
            if (CallList.getInstance().isMultipartyCall()) {
                callcardHeight = metrics.callcard.getMultipartyCallCardHeight();
            }
            if (mConferencePanel != null) {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mConferencePanel
                        .getLayoutParams();

                // Both side margins are reset on every call so that a navigation bar offset set in
                // one landscape rotation does not remain after rotating to portrait or to the
                // other side.
                lParams.rightMargin = 0;
                lParams.leftMargin = 0;

                // In landscape with a navigation bar zone, the margin goes on the side where the
                // bar sits: right for a right-hand rotation, left otherwise. With a 120 px bar,
                // that gives rightMargin 120 or leftMargin 120.
                if (metrics.hasNavigationBarZone() && metrics.isLandscapeUX()) {
                    if (metrics.isRightHandRotation()) {
                        lParams.rightMargin = navbarHeight;
                        lParams.leftMargin = 0;
                    } else {
                        lParams.rightMargin = 0;
                        lParams.leftMargin = navbarHeight;
                    }
                }
                lParams.height = metrics.heightPixels
                        - callcardHeight
                        - (metrics.button.height_with_offset);
                lParams.topMargin = callcardHeight;

                // The edited params are applied again with setLayoutParams so the new size and
                // margins take effect.
                mConferencePanel.setLayoutParams(lParams);
            }
        }
    }

    /**
     * Hides at once with GONE, then asks the call card fragment, if any, to leave its manager
     * state. The end button, cover and keyboard changes, and setVisible(false) all reach this
     * method.
     */
    public void animateForHide() {
        Log.d(this, "animateForHide...");

        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }

        if (getActivity() != null) {
            InCallActivity incallActivity = (InCallActivity) getActivity();

            if (incallActivity.getCallCardFragment() != null) {
                incallActivity.getCallCardFragment().animateForHideManager(true);
            }
        }
    }

    /**
     * Fills one row. The photo is chosen in this order: a circled generated photo; else a letter
     * taken from the number; else the circled default contact image. The name view shows the
     * number argument, and the number view is always hidden. row must be within
     * mConferenceCallList, and the name and number-type views are used without a null check.
     */
    @Override
    public final void displayCallerInfoForConferenceRow(int row, String number, String displayName,
            String displayNumberType, String displayNumber, Uri photoUri, Drawable defaultPhoto,
            boolean isGeneratedPhoto, boolean isSendingVideo) {
        TextView nameView =
                (TextView) mConferenceCallList[row].findViewById(R.id.conferenceCallerName);
        TextView numberView =
                (TextView) mConferenceCallList[row].findViewById(R.id.conferenceCallerNumber);
        TextView numberTypeView =
                (TextView) mConferenceCallList[row].findViewById(R.id.conferenceCallerNumberType);
        ImageView photoView =
                (ImageView) mConferenceCallList[row].findViewById(R.id.callerPhoto);
        TextView photoTextView = (TextView) mConferenceCallList[row]
                .findViewById(R.id.callerPhotoText);
        if (photoView != null) {
            int viewSize = (int) getResources().getDimension(
                    R.dimen.sec_multiparty_video_call_photo_size);
            photoView.setBackground(getResources().getDrawable(
                    R.drawable.sec_photo_container_background_multiparty));

            if (defaultPhoto != null && isGeneratedPhoto) {
                photoView.setImageDrawable(GraphicResourceUtils.getCircledDrawable(defaultPhoto,
                        viewSize));
                if (photoTextView != null) {
                    photoTextView.setVisibility(View.GONE);
                }
            } else {
                // A letter is used only when the text view exists and the number's first character
                // is a letter: "alice" gives "A", while "5551234" gives none and falls back to the
                // default image.
                String nameForLetter = null;
                if (number != null && photoTextView != null && !TextUtils.isEmpty(number)
                        && Character.isLetter(number.charAt(0))) {
                    nameForLetter = number.substring(0, 1).toUpperCase();
                }

                // The default image is also used when displayName is null or is a voicemail number
                // according to PhoneNumberUtils, even if a letter was found.
                if (TextUtils.isEmpty(nameForLetter) || displayName == null
                        || PhoneNumberUtils.isVoiceMailNumber(displayName)) {
                    photoView.setImageDrawable(GraphicResourceUtils.getCircledDrawable(
                            getResources().getDrawable(R.drawable.contacts_default_img), viewSize));
                    if (photoTextView != null) {
                        photoTextView.setVisibility(View.GONE);
                    }
                } else {
                    // The image is cleared so that only the container background and the letter
                    // text remain.
                    photoView.setImageDrawable(null);
                    if (photoTextView != null) {
                        photoTextView.setText(nameForLetter);
                        photoTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        nameView.setText(number);

        // The number type is shown only when a display name exists; an empty or null name hides
        // it.
        if (TextUtils.isEmpty(displayName)) {
            numberTypeView.setVisibility(View.GONE);
        } else {
            numberTypeView.setVisibility(View.VISIBLE);
            numberTypeView.setText(displayNumberType);
        }
        numberView.setVisibility(View.GONE);
    }

    /**
     * Fragment.isVisible is true only while the fragment is added, not hidden, and its view is
     * attached and visible.
     */
    @Override
    public boolean isFragmentVisible() {
        return isVisible();
    }

    /**
     * Row views are looked up by id, so mConferenceCallList must be filled here before any row
     * setter runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
            Bundle savedInstanceState) {
        View parent =
                inflator.inflate(R.layout.conference_manager_video_fragment, container, false);

        mConferencePanel = (FrameLayout) parent.findViewById(R.id.manageConferencePanel);
        mPhotoViewForAnim = (ImageView) parent.findViewById(R.id.callerPhotoForAnim);

        // mConferenceCallList is sized by the presenter's maximum number of callers; this must
        // happen after the presenter exists.
        mConferenceCallList = new ViewGroup[getPresenter().getMaxCallersInConference()];

        int[] conferenceCallListId = new int[] {
                R.id.caller0, R.id.caller1,
                R.id.caller2, R.id.caller3, R.id.caller4
        };

        // Row i maps to the i-th id in conferenceCallListId, which holds five ids.
        for (int i = 0; i < getPresenter().getMaxCallersInConference()
                && parent != null; i++) {
            mConferenceCallList[i] = (ViewGroup) parent.findViewById(conferenceCallListId[i]);
        }

        mContactPhotoManager =
                ContactPhotoManager.getInstance(getActivity().getApplicationContext());

        mActionBarElevation = (int) getResources().
                getDimension(R.dimen.incall_action_bar_elevation);

        // Paired with unregisterListeners in onDestroyView.
        registerListeners();

        return parent;
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        super.onDestroyView();
    }

    /**
     * Returns without doing anything when detached, because both the presenter init and the layout
     * update need the activity.
     */
    @Override
    public void setVisible(boolean on) {
        CallList calllist = CallList.getInstance();
        if (getActivity() == null) {
            return;
        }
        if (on) {
            // The presenter is re-initialised with the current call list on each show, before the
            // panel is positioned.
            getPresenter().init(getActivity(), calllist);
            updateConferencePanelLocation();
            if (getView() != null && getView().getVisibility() != View.VISIBLE) {
                animateForManager();
            }
            if (mPhotoViewForAnim != null) {
                mPhotoViewForAnim.setVisibility(View.GONE);
            }
        } else {
            // Only a currently visible panel is hidden, so repeated hide requests do nothing.
            if (getView() != null && getView().getVisibility() == View.VISIBLE) {
                // When InCallUtils finds no call to display, the view is just removed and the call
                // card is not notified. Otherwise animateForHide also updates the call card.
                if (InCallUtils.getCallToDisplay(calllist, null, true) == null) {
                    getView().setVisibility(View.GONE);
                } else {
                    animateForHide();
                }
            }

        }
    }

    /**
     * When isNumberTag is set, a tap hides the panel, ends the connection at this row through the
     * presenter, and logs the drop. Otherwise the button is INVISIBLE, so it still keeps its space
     * in the row layout.
     */
    @Override
    public final void setupEndButtonForRow(final int row, boolean isNumberTag) {
        View endButton = mConferenceCallList[row].findViewById(R.id.conferenceCallerDisconnect);
        if (isNumberTag) {
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateForHide();
                    getPresenter().endConferenceConnection(row);

                    VideoCallAppLogging.multipartyCall_dropParticipant();
                }
            });
            endButton.setVisibility(View.VISIBLE);
        } else {
            endButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing; rows in this layout have no separate button.
     */
    @Override
    public final void setupSeparateButtonForRow(int row, boolean isSeparatableTag) {
    }

    /**
     * Hides the panel whether the cover closed or opened.
     */
    @Override
    public void updateForCover(boolean isClosed) {
        Log.d(this, "onCoverStateChanged() Hide ManageConferencePanel");
        animateForHide();
    }

    /**
     * Hides the panel on any mobile keyboard change.
     */
    @Override
    public void updateForMobileKeyboard() {
        Log.d(this, "onMobileKeyboardChanged() Hide ManageConferencePanel");
        animateForHide();
    }
}
