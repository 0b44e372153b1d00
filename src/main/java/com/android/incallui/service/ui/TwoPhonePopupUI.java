/*
 * Shows one of two badge images on the call popup for a two-phone setup. init inflates the stub
 * holding both images only when the support_twophone feature is present. onStateChange then picks
 * a badge from the current user id and from whether two-phone is active. User 0 with two-phone
 * active gets the business badge. Any other user gets the personal badge when two-phone is
 * inactive and the business badge when it is active. User 0 with two-phone inactive leaves both
 * badges as they were.
 */
package com.android.incallui.service.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.service.SecCallPopupContainer;
import com.android.incallui.util.InCallUtils;

public class TwoPhonePopupUI extends PopupUI {
    static final String LOG_TAG = TwoPhonePopupUI.class.getSimpleName();

    private ViewStub mKTtwophoneStub;
    private ImageView mKTBusiness;
    private ImageView mKTPersonal;

    public TwoPhonePopupUI(SecCallPopupContainer container) {
        super(container);
    }

    @Override
    public void init() {
        if (InCallUIFeature.hasFeature("support_twophone")) {
            mKTtwophoneStub = (ViewStub) getParentView().findViewById(R.id.kt_two_phone_stub);
            if (mKTtwophoneStub != null) {
                mKTtwophoneStub.inflate();
                mKTBusiness = (ImageView) getParentView().findViewById(R.id.kt_business);
                mKTPersonal = (ImageView) getParentView().findViewById(R.id.kt_personal);
            }
        }
    }

    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList, Call call) {
        if (InCallUIFeature.hasFeature("support_twophone")) {
            // Nothing changes unless two-phone is registered for calls and init found both images,
            // so a missing stub makes this method do nothing.
            if (InCallUISystemDB.isTwoPhoneRegisteredForCall() && mKTBusiness != null && mKTPersonal != null) {
                if (InCallUtils.getCurrentUserId(mContext) == 0 && InCallUtils.isActiveTwoPhone()) {
                    mKTBusiness.setVisibility(View.VISIBLE);
                    mKTPersonal.setVisibility(View.GONE);
                } else if (InCallUtils.getCurrentUserId(mContext) != 0) {
                    if (!InCallUtils.isActiveTwoPhone()) {
                        mKTBusiness.setVisibility(View.GONE);
                        mKTPersonal.setVisibility(View.VISIBLE);
                    } else {
                        mKTBusiness.setVisibility(View.VISIBLE);
                        mKTPersonal.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
