/*
 * Shows the line name and line icon on a voice call card when the feature "jansky_info_for_tmo" is
 * on. onViewCreated inflates the multiline stub, keeps the name and icon views, and registers an
 * animation element with the activity's animation center; onDestroyView removes the element under
 * key 64. updateJanskyInfo reads the cached entry for the current line's MSISDN, fills or hides
 * both views, and starts an async query whose completion calls it again when no entry is cached
 * yet. isMultiLineVisible reports whether either view is shown.
 */
package com.android.incallui.fragment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.CallCardJanskyViewElement;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.operator.usa.jansky.JanskyInfoAsyncQuery;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;

/**
 * Class CallCardJanskyView regarding about TMO multiline.
 */
public class CallCardJanskyView implements ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardJanskyView";

    /**
     * Owning fragment; only a VoiceCallCardFragment gets its views set up or its call state
     * forwarded.
     */
    private final CallCardFragment mFragment;

    /**
     * The stub and both views stay null until onViewCreated runs for a voice fragment with the
     * feature on, so every later use checks for null.
     */
    private ViewStub mMultiLineStub;
    private TextView mMultiLineName;
    private ImageView mMultiLineIcon;

    public CallCardJanskyView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCache) {
    }

    @Override
    public void setCallState(int state) {
        // Other fragment types ignore the state; the private overload does nothing.
        if (mFragment instanceof VoiceCallCardFragment) {
            setCallState((VoiceCallCardFragment) mFragment, state);
        }
    }

    @Override
    public void animateForSwap() {
    }

    @Override
    public void arrangePrimaryLayout() {
    }

    @Override
    public void onViewCreated(View view) {
        // For any other fragment the views stay null, so updateJanskyInfo changes nothing on
        // screen and isMultiLineVisible returns false.
        if (mFragment instanceof VoiceCallCardFragment) {
            onViewCreated((VoiceCallCardFragment) mFragment, view);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs even when onViewCreated returned early and added no element.
        removeAnimationElement();
    }

    @Override
    public void onResume() {
    }

    private void onViewCreated(VoiceCallCardFragment fragment, View view) {
        if (!InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            return;
        }

        mMultiLineStub = (ViewStub) view.findViewById(R.id.multi_line_info_stub);

        // Once inflated, the stub leaves the hierarchy, so a later lookup on the same view returns
        // null and the inflate call is skipped.
        if (mMultiLineStub != null) {
            mMultiLineStub.inflate();
        }

        // The name and icon are looked up after inflation because they live in the inflated
        // layout.
        mMultiLineName = (TextView) view.findViewById(R.id.line_name);
        mMultiLineIcon = (ImageView) view.findViewById(R.id.line_icon);
        addAnimationElement();
    }

    private void addAnimationElement() {
        CallCardJanskyViewElement element = new CallCardJanskyViewElement();
        element.putViews(mMultiLineIcon, mMultiLineName);
        // Both callbacks are empty, so the element is only a holder for the two views.
        element.putListener(new AnimationListenerAdapter() {
            @Override
            public void onRevert(int style) {
            }

            @Override
            public void onAnimationStart(int style) {
            }
        });
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        // Registration is skipped when there is no activity or animation center;
        // removeAnimationElement checks the same way.
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(element);
        }
    }

    private void setCallState(VoiceCallCardFragment fragment, int callState) {
    }

    public void updateJanskyInfo() {
        Log.d(LOG_TAG, "updateJanskyInfo start", true);

        // Any one of the three conditions hides both views: no fragment, the feature off, or no
        // active account.
        if (mFragment == null || !InCallUIFeature.hasFeature("jansky_info_for_tmo")
                || !JanskyCallerInfo.isActiveJanskyAccount()) {
            if (mMultiLineIcon != null) {
                mMultiLineIcon.setVisibility(View.GONE);
            }
            if (mMultiLineName != null) {
                mMultiLineName.setVisibility(View.GONE);
            }
        } else {
            Context context = mFragment.getContext();

            Drawable drawable = null;
            String icon = null;
            String color = null;

            String msisdn = CallTypeUtils.getLineMSISDN();
            Log.d(LOG_TAG, "updateJanskyInfo msisdn:" + msisdn, true);

            // A null context returns before any view changes, so the views keep their previous
            // state and the end log is not written.
            if (context == null) {
                Log.d(LOG_TAG, "updateJanskyInfo context is null", true);
                return;
            }

            JanskyCallerInfo.JanskyCallerInfoEntry janskyCallerInfoEntry = JanskyCallerInfo.getInstance(
                    context).getJanskyInfo(msisdn);

            // The cache lookup and the re-query only run when the name view exists; otherwise icon
            // and color stay null.
            if (mMultiLineName != null) {
                if (janskyCallerInfoEntry == null) {
                    Log.d(LOG_TAG, "updateJanskyInfo: query JanskyInfo again", true);
                    // While the query is pending the name view keeps its previous visibility, and
                    // the callback re-enters this method to read the cache again.
                    JanskyInfoAsyncQuery.getInstance(context).janskyMultiLinestartQuery(msisdn,
                            new JanskyInfoAsyncQuery.OnQueryCompleteListenerMultiLine() {
                        @Override
                        public void onQueryCompleteMultiLine() {
                            updateJanskyInfo();
                        }
                    });
                } else {
                    // Icon and color are taken only with a non-empty name, so an entry with an
                    // empty name leaves both null for the icon lookup below.
                    if (!TextUtils.isEmpty(janskyCallerInfoEntry.janskyMultiLineName)) {
                        Log.d(LOG_TAG, "setJanskyMultiLineInfo "
                                + janskyCallerInfoEntry.janskyMultiLineName,
                                true);
                        mMultiLineName.setText(janskyCallerInfoEntry.janskyMultiLineName);
                        mMultiLineName.setVisibility(View.VISIBLE);
                        icon = janskyCallerInfoEntry.janskyMultiLineIcon;
                        color = janskyCallerInfoEntry.janskyMultiLineColor;
                        Log.d(LOG_TAG, "setJanskyMultiLineInfo icon " + icon
                                + " multiLineColor:" + color,
                                true);
                    } else {
                        Log.d(LOG_TAG, "setJanskyMultiLineInfo no info", true);
                        mMultiLineName.setVisibility(View.GONE);
                    }
                }
            }

            drawable = GraphicResourceUtils.getJanskyLineIcon(mFragment.getContext(), icon, color);

            // A null drawable hides the icon, so the icon can disappear while the name is shown.
            if (mMultiLineIcon != null) {
                if (drawable != null) {
                    mMultiLineIcon.setImageDrawable(drawable);
                    mMultiLineIcon.setVisibility(View.VISIBLE);
                } else {
                    mMultiLineIcon.setVisibility(View.GONE);
                }
            }
        }

        Log.d(LOG_TAG, "updateJanskyInfo end", true);
    }

    private void removeAnimationElement() {
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().remove(64);
        }
    }

    /**
     * True when either view is visible, false before onViewCreated has looked them up.
     */
    public boolean isMultiLineVisible() {
        return (mMultiLineName != null && mMultiLineName.getVisibility() == View.VISIBLE)
                || (mMultiLineIcon != null && mMultiLineIcon.getVisibility() == View.VISIBLE);
    }
}
