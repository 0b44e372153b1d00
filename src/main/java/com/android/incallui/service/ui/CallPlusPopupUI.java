/*
 * Shows call-plus details (an importance flag, a subject line, and map and image indicators)
 * inside the call popup when the ims_crane feature is on. init runs from the PopupUI constructor,
 * inflates the two view stubs and caches the views inside them. updateView then reads the first
 * cursor row and toggles those views, hiding all of them when there is no row.
 */
package com.android.incallui.service.ui;

import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.service.SecCallPopupContainer;

public class CallPlusPopupUI extends PopupUI {

    static final String LOG_TAG = CallPlusPopupUI.class.getSimpleName();

    private ImageView mCallPlusImportance;
    private TextView mCallPlusSubject;
    private ImageView mCallPlusMapIcon;
    private ImageView mCallPlusImageIcon;
    private ViewStub mCallPlusImportanceStub;
    private ViewStub mCallPlusSubjectStub;

    public CallPlusPopupUI(SecCallPopupContainer secCallPopupContainer) {
        super(secCallPopupContainer);
    }

    /**
     * Shows the icon only when a call exists and the value is exactly 1; 0, 2 or any other value
     * hides it with GONE. Does nothing if init never found the view.
     */
    private void setCallPlusImportance(boolean isCallExist, int value) {
        if (mCallPlusImportance != null) {
            mCallPlusImportance.setVisibility(
                    isCallExist && (value == 1) ?
                            View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text is set even when the view ends up hidden.
     */
    private void setCallPlusSubject(boolean isCallExist, String text) {
        if (mCallPlusSubject != null) {
            mCallPlusSubject.setText(text);
            mCallPlusSubject.setVisibility(
                    isCallExist ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void init() {
        // Views are looked up only under this feature; with it off, every view field stays null.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            mCallPlusImportanceStub = (ViewStub) getParentView().findViewById(R.id.callPlus_importance_layout);
            if (mCallPlusImportanceStub != null) {
                // Inflating replaces the stub with its layout, so the inner views can be found
                // only after this call.
                mCallPlusImportanceStub.inflate();
                mCallPlusImportanceStub.setVisibility(View.VISIBLE);

                mCallPlusImportance = (ImageView) getParentView().findViewById(R.id.callPlusImportance);
            }

            mCallPlusSubjectStub = (ViewStub) getParentView().findViewById(R.id.callPlus_subject_layout);
            if (mCallPlusSubjectStub != null) {
                mCallPlusSubjectStub.inflate();
                mCallPlusSubjectStub.setVisibility(View.VISIBLE);

                mCallPlusSubject = (TextView) getParentView().findViewById(R.id.callPlusSubject);
                mCallPlusMapIcon = (ImageView) getParentView().findViewById(R.id.callPlusMapIcon);
                mCallPlusImageIcon = (ImageView) getParentView().findViewById(R.id.callPlusImageIcon);
            }
        }
    }

    /**
     * Expects the cursor's first row to hold, in column order, importance (int), subject,
     * location, map location and background; location is only logged.
     */
    public void updateView(Cursor data) {
        Log.d(this, "updateView data :" + data, true);

        if (data != null && data.moveToFirst()) {
            int importance = data.getInt(0);
            String subject = data.getString(1);
            String location =  data.getString(2);
            String locationMap =  data.getString(3);
            String background =  data.getString(4);
            Log.d(this, "updateView mImportance :" + importance + "mSubject " + subject, true);
            Log.d(this, "updateView mLocation :" + location + "mLocation_map "
                    + locationMap + "mBackground " + background, true);

            setCallPlusImportance(true, importance);
            setCallPlusSubject(true, subject);

            // A null map location or background makes its icon INVISIBLE, which keeps its layout
            // space, whereas a null or empty cursor below removes all four views with GONE.
            if (locationMap != null) {
                mCallPlusMapIcon.setVisibility(View.VISIBLE);
            } else {
                mCallPlusMapIcon.setVisibility(View.INVISIBLE);
            }

            if (background != null) {
                mCallPlusImageIcon.setVisibility(View.VISIBLE);
            } else {
                mCallPlusImageIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            mCallPlusImportance.setVisibility(View.GONE);
            mCallPlusSubject.setVisibility(View.GONE);
            mCallPlusMapIcon.setVisibility(View.GONE);
            mCallPlusImageIcon.setVisibility(View.GONE);
        }
    }
}
