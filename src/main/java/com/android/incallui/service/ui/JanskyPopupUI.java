/*
 * Adds per-line MSISDN handling to the call popup, all of it gated on the jansky_info_for_tmo
 * feature. Static helpers decide whether two calls may be merged and attach the current line's
 * MSISDN to intents or bundles. For the popup itself, init caches the line icon views and
 * updateJanskyinfo starts an asynchronous query for the current line. Its callback then calls
 * updateJanskyIcon, which draws that line's icon and color.
 */
package com.android.incallui.service.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.incallui.Call;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.operator.usa.jansky.JanskyInfoAsyncQuery;
import com.android.incallui.service.SecCallPopupContainer;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;

public class JanskyPopupUI extends PopupUI {

    static final String LOG_TAG = JanskyPopupUI.class.getSimpleName();

    private View mMultiLineIconContainer;
    private ImageView mMultiLineIcon;

    public JanskyPopupUI(SecCallPopupContainer secCallPopupContainer) {
        super(secCallPopupContainer);
    }

    /**
     * Returns true (merge allowed) when the feature is off or either call is null. Otherwise,
     * exactly one native line gives false and two native lines give true. Two non-native lines
     * compare MSISDNs: the same MSISDN on both gives true and different ones give false. If either
     * MSISDN is null, the result stays true.
     */
    public static boolean checkIsShowMergeforJansky(Call c1, Call c2) {
        boolean isMerge = true;
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo") &&
                c1 != null && c2 != null) {
            String msisdn1 = CallTypeUtils.getLineMSISDN(c1);
            String msisdn2 = CallTypeUtils.getLineMSISDN(c2);
            boolean isC1NativeLine = JanskyCallerInfo.isNativeLine(msisdn1, c1.getNumber());
            boolean isC2NativeLine = JanskyCallerInfo.isNativeLine(msisdn2, c2.getNumber());

            if ((isC1NativeLine && !isC2NativeLine) ||
                    (!isC1NativeLine && isC2NativeLine)) {
                isMerge = false;
            } else if (isC1NativeLine || isC2NativeLine) {
                isMerge = true;
            } else if (msisdn1 != null && msisdn2 != null) {
                isMerge = msisdn1.equals(msisdn2);
            }

            Log.d(LOG_TAG, "checkIsShowMergeforJansky : " + isMerge);
        }
        return isMerge;
    }

    /**
     * With the feature on, the caller argument is ignored and the current line's MSISDN is
     * returned instead.
     */
    public static String getLineMSISDN(String caller) {
        return InCallUIFeature.hasFeature("jansky_info_for_tmo")
                ? CallTypeUtils.getLineMSISDN() : caller;
    }

    public static void putJanskyExtra(Intent intent, String msisdn){
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            // A null or empty MSISDN leaves the intent without the extra.
            if (!TextUtils.isEmpty(msisdn)) {
                Log.d(LOG_TAG, "messageClicked: " + msisdn);
                intent.putExtra("jansky_msisdn", msisdn);
            }
        }
    }

    /**
     * Unlike the Intent overload, this puts the value without checking it for empty.
     */
    public static void putJanskyExtra(Bundle bundle){
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            bundle.putString("jansky_msisdn", CallTypeUtils.getLineMSISDN());
            Log.d(LOG_TAG, "jansky_msisdn: " + CallTypeUtils.getLineMSISDN());
        }
    }

    @Override
    public void init() {
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            mMultiLineIcon = (ImageView) getParentView().findViewById(R.id.jansky_line_icon);
            mMultiLineIconContainer = getParentView().findViewById(R.id.jansky_line_icon_container);
        }
    }

    public void updateJanskyIcon(){
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo") && JanskyCallerInfo.isActiveJanskyAccount()) {
            JanskyCallerInfo.JanskyCallerInfoEntry janskyInfo = JanskyCallerInfo.getInstance(mContext).getJanskyInfo(CallTypeUtils.getLineMSISDN());

            // Returns early if there is no info for the line or init did not find the views; the
            // container is not hidden in that case.
            if (janskyInfo == null || mMultiLineIcon == null || mMultiLineIconContainer == null) return;


            if (janskyInfo != null) {
                Drawable drawable = GraphicResourceUtils.getJanskyLineIcon(mContext,
                        janskyInfo.janskyMultiLineIcon, janskyInfo.janskyMultiLineColor);

                // A null drawable leaves the icon and container as they were.
                if (drawable != null) {
                    mMultiLineIcon.setImageDrawable(drawable);
                    mMultiLineIconContainer.setVisibility(View.VISIBLE);
                }
            }
        } else if (mMultiLineIconContainer != null) {
            // With the feature off or no active account, the container is hidden.
            mMultiLineIconContainer.setVisibility(View.GONE);
        }
    }

    public void updateJanskyinfo(){
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo") && JanskyCallerInfo.isActiveJanskyAccount()) {

            JanskyInfoAsyncQuery.getInstance(mContext)
                                .janskyMultiLinestartQuery(CallTypeUtils.getLineMSISDN(), new JanskyCallback());
        }
    }

    /**
     * Bridges the async query back to this instance; each completed query redraws the icon.
     */
    private class JanskyCallback implements JanskyInfoAsyncQuery.OnQueryCompleteListenerMultiLine {
        @Override
        public void onQueryCompleteMultiLine() {
            updateJanskyIcon();
        }
    }
}
