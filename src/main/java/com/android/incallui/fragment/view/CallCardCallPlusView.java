/*
 * Fetches enriched call content (importance, subject, location, map and background image) for the
 * current incoming call and shows it on the voice call card. onResume picks a query by feature
 * flag and starts or clears one cursor loader keyed by the caller's number. onLoadFinished and
 * onLoaderReset both feed updateCallerInfoCardView, which copies the cursor's first row into
 * fields and then drives the fragment's caller info card. Those fields stay between loads and are
 * read later by needToShowIncomingPhoto and isCrane. All view work is done only when the owning
 * fragment is a VoiceCallCardFragment.
 */
package com.android.incallui.fragment.view;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.callerinfocard.CallerInfoCardView;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.util.InCallUtils;

public class CallCardCallPlusView implements LoaderManager.LoaderCallbacks<Cursor>, ICallCardViewAdapter {

    /**
     * The single loader id, used both when starting the loader and when matching callbacks in
     * onLoadFinished and onLoaderReset.
     */
    private static final int CALLCONTENT_LOADER = 1;
    private final CallCardFragment mFragment;
    /**
     * Bundle keys that carry the caller's number and the column projection from the query methods
     * into onCreateLoader.
     */
    private static final String ARG_MSISDN = "ARG_MSISDN";
    private static final String ARG_COLUMNS = "ARG_COLUMNS";
    /**
     * Set to true when a load returns at least one row and back to false when a load is empty or
     * reset; it is passed to the card setters as their show flag.
     */
    private boolean mIsCallPlus = false;
    /**
     * Zero means no importance; with mSubject it decides needToShowIncomingPhoto.
     */
    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    /**
     * Only filled under the ims_crane feature, so in the other mode it keeps whatever value it
     * already held.
     */
    private String mLocationLatLong = null;
    private String mLocation_map = null;
    private String mBackground = null;

    private static final String LOG_TAG = "CallCardCallPlusView";

    public CallCardCallPlusView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void animateForSwap() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void arrangePrimaryLayout() {
        // Each interface call is forwarded only for voice call cards; for any other fragment type
        // it does nothing.
        if (mFragment instanceof VoiceCallCardFragment) {
            arrangePrimaryLayout((VoiceCallCardFragment) mFragment);
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setPrimary((VoiceCallCardFragment) mFragment, contactCacheEntry);
        }
    }

    @Override
    public void setCallState(int state) {
    }

    @Override
    public void onViewCreated(View view) {
        if (mFragment instanceof VoiceCallCardFragment) {
            onViewCreated((VoiceCallCardFragment) mFragment, view);
        }
    }

    private void arrangePrimaryLayout(VoiceCallCardFragment fragment) {

    }

    /**
     * With ims_callplus on, returns false once a load has set a non-zero importance or a subject,
     * so enriched content takes the photo's place. Example: mImportance 2 and mSubject null gives
     * false. Without the feature it always returns true.
     */
    public boolean needToShowIncomingPhoto() {
        boolean result = true;
        if (InCallUIFeature.hasFeature("ims_callplus")) {
            Log.d(LOG_TAG, "setIncomingPrimaryImage: mImportance:  " + mImportance, true);
            Log.d(LOG_TAG, "setIncomingPrimaryImage: mSubject:  " + mSubject, true);

            if (mImportance != 0 || mSubject != null) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reports whether the last load found enriched content; it does not check the ims_crane
     * feature.
     */
    public boolean isCrane() {
        Log.d(LOG_TAG, "isCrane :" + mIsCallPlus, true);
        return mIsCallPlus;
    }

    private void onViewCreated(VoiceCallCardFragment fragment, View view) {

    }

    private void setPrimary(VoiceCallCardFragment fragment,
                           ContactInfoCache.ContactCacheEntry contactCacheEntry) {

    }

    @Override
    public void onResume() {
        // ims_crane is tested first, so when both features are on, only the crane query runs.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            queryForCrane();
        } else if (InCallUIFeature.hasFeature("ims_callplus")) {
            queryForCallPlus();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> results = null;

        // Column positions read later in updateCallerInfoCardView are positions in this
        // projection, not in the provider's table.
        final String msisdn = args.getString(ARG_MSISDN);
        final String[] projection = args.getStringArray(ARG_COLUMNS);

        switch (id) {
            case CALLCONTENT_LOADER:
                Log.d(LOG_TAG, "onCreateLoader CALLCONTENT_LOADER :", true);
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    // The number is URI-encoded and appended as a path segment, so a character
                    // such as '+' survives in the content URI.
                    final Uri uri = Uri.withAppendedPath(CallContentContractCrane.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));

                    results = new android.content.CursorLoader(
                            mFragment.getActivity().getApplicationContext(),
                            uri, projection, null, null, null);
                } else {
                    final Uri uri = Uri.withAppendedPath(CallContentContract.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));

                    // Unlike the crane query, this one restricts rows with the selection
                    // "direction= 1".
                    results = new android.content.CursorLoader(
                            mFragment.getActivity().getApplicationContext(),
                            uri, projection, "direction= 1", null, null);
                }
                break;
        }

        // Stays null for any id other than CALLCONTENT_LOADER.
        return results;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case CALLCONTENT_LOADER:
                updateCallerInfoCardView(data);
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case CALLCONTENT_LOADER:
                // A null cursor sends updateCallerInfoCardView down its not-available branch,
                // which clears importance and subject.
                updateCallerInfoCardView(null);
                break;

        }
    }

    /**
     * Returns false when the system setting easy_mode_switch reads 1, and true otherwise,
     * including when it is unset and the default 0 applies.
     */
    private boolean isEasyMode(){
		if (Settings.System.getInt(mFragment.getActivity().getApplicationContext().getContentResolver(), "easy_mode_switch", 0) == 1){
            return false;
        }else{
            return true;
        }
	}

    private void updateCallerInfoCardView(Cursor data) {

        Log.d(LOG_TAG, "updateView data :" + data, true);
        if (data != null) {
            Log.d(LOG_TAG, "updateView data count  :" + data.getCount(), true);
        }

        VoiceCallCardFragment voiceCallCardFragment = null;
        if (mFragment instanceof VoiceCallCardFragment) {
            voiceCallCardFragment = (VoiceCallCardFragment) mFragment;
        }

        if (voiceCallCardFragment != null) {
            // The card is inflated before it is fetched, so the getter below can return the view
            // on the first load.
            voiceCallCardFragment.inflateCallerInfoCardView();
            final CallerInfoCardView callerInfoCardView = voiceCallCardFragment
                    .getCallerInfoCardView();
            // moveToFirst also returns false for an empty cursor, so zero rows is handled the same
            // as no cursor; only the first row is ever read.
            if (data != null && data.moveToFirst()) {

                Log.d(LOG_TAG, "CallPlus available ,incoming call", true);
                mIsCallPlus = true;
                //update info for Voiceplus parameters like location,importance etc
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    // Crane projection order: importance, subject, location, map, background, then
                    // lat/long at position 5.
                    mImportance = data.getInt(0);
                    mSubject = data.getString(1);
                    mLocation = data.getString(2);
                    mLocationLatLong = data.getString(5);
                    mLocation_map = data.getString(3);
                    mBackground = data.getString(4);

                } else {
                    // The other projection puts importance at 3, location 4, map 5, background 6
                    // and subject 7; positions 0 to 2 are not read.
                    mImportance = data.getInt(3);
                    mSubject = data.getString(7);
                    mLocation = data.getString(4);
                    mLocation_map = data.getString(5);
                    mBackground = data.getString(6);
                }

                Log.d(LOG_TAG, "updateView mImportance :" + mImportance + "mSubject " + mSubject,
                        true);
                Log.d(LOG_TAG, "updateView mLocation :" + mLocation + "mLocation_map " + mLocation_map + "mBackground " + mBackground,
                        true);
                // Content is only pushed to the card when there is a call to display and a cached
                // contact for it; otherwise the fields are updated but the card is left as it was.
                Call call = InCallUtils
                        .getCallToDisplay(CallList.getInstance(), null, false);

                if (call != null) {
                    ContactInfoCache contactInfoCache = ContactInfoCache
                            .getInstance(voiceCallCardFragment.getView().getContext());
                    ContactInfoCache.ContactCacheEntry contact = contactInfoCache
                            .getInfo(call.getId());
                    if (contact != null) {
                        // The primary image is refreshed first; its visibility can depend on
                        // needToShowIncomingPhoto, which now sees the new importance and subject.
                        voiceCallCardFragment.setPrimaryImage(contact.photo,
                                contact.isPersonalPhotoAvailable);

                        //Set the layout height, and the top margin according to easy mode.
                        if(callerInfoCardView!=null){
                            android.view.ViewGroup.LayoutParams lp=callerInfoCardView.getLayoutParams();
                            android.view.ViewGroup.MarginLayoutParams mlp=(android.view.ViewGroup.MarginLayoutParams)callerInfoCardView.getLayoutParams();
                            // The dimension is cast to int, dropping any fractional pixels.
                            lp.height=(int)mFragment.getActivity().getResources().getDimension(R.dimen.enriched_call_content_height);
                            if(isEasyMode()){
                                mlp.topMargin=(int)mFragment.getActivity().getResources()
                                .getDimension(R.dimen.enriched_call_content_topmargin_easy);
                            }else{
                                mlp.topMargin=(int)mFragment.getActivity().getResources()
                                .getDimension(R.dimen.enriched_call_content_topmargin);
                            }
                            callerInfoCardView.setLayoutParams(lp);
                            callerInfoCardView.setLayoutParams(mlp);
                        }
                        //Set the importance,Subject,location,images
                        if (callerInfoCardView != null) {
                            // Old entries are removed before the setters below, so values from a
                            // previous call do not remain.
                            callerInfoCardView.removeInfo(mIsCallPlus);

                            // Four cases pick which location parts to show from whether mLocation
                            // and mBackground are null. Importance and subject are always shown
                            // with mIsCallPlus. Example: mLocation set and mBackground null
                            // reaches the third case, which shows the address and map with a true
                            // third argument and hides the map image.
                            if (mLocation == null && mBackground == null) {
                                callerInfoCardView.setCallPlusImportance(mIsCallPlus, mImportance);
                                callerInfoCardView.setCallPlusSubject(mIsCallPlus, mSubject);
                                callerInfoCardView
                                        .setCallPlusAddress(false, mLocation, mLocationLatLong);
                                callerInfoCardView.setCallPlusMap(false, mLocation_map, false);
                                callerInfoCardView
                                        .setCallPlusMapImage(false, mBackground, false);

                            } else if (mLocation == null) {
                                callerInfoCardView.setCallPlusImportance(mIsCallPlus, mImportance);
                                callerInfoCardView.setCallPlusSubject(mIsCallPlus, mSubject);
                                callerInfoCardView
                                        .setCallPlusAddress(false, mLocation, mLocationLatLong);
                                callerInfoCardView.setCallPlusMap(false, mLocation_map, false);
                                callerInfoCardView
                                        .setCallPlusMapImage(mIsCallPlus, mBackground, true);

                            } else if (mBackground == null) {
                                callerInfoCardView.setCallPlusImportance(mIsCallPlus, mImportance);
                                callerInfoCardView.setCallPlusSubject(mIsCallPlus, mSubject);
                                callerInfoCardView.setCallPlusAddress(mIsCallPlus, mLocation, mLocationLatLong);
                                callerInfoCardView.setCallPlusMapImage(false, mBackground, false);
                                callerInfoCardView.setCallPlusMap(mIsCallPlus, mLocation_map, true);

                            } else {
                                callerInfoCardView.setCallPlusImportance(mIsCallPlus, mImportance);
                                callerInfoCardView.setCallPlusSubject(mIsCallPlus, mSubject);
                                callerInfoCardView
                                        .setCallPlusAddress(mIsCallPlus, mLocation, mLocationLatLong);
                                callerInfoCardView
                                        .setCallPlusMapImage(mIsCallPlus, mBackground, false);
                                callerInfoCardView.setCallPlusMap(mIsCallPlus, mLocation_map, false);
                            }
                        }
                    }
                }
            } else {
                // Importance and subject are cleared. The other fields keep their values from the
                // last successful load. They are passed again here with the flag false.
                Log.d(LOG_TAG, "CallPlus not available ,incoming call", true);
                mIsCallPlus = false;
                mImportance = 0;
                mSubject = null;
                callerInfoCardView.setCallPlusImportance(mIsCallPlus, mImportance);
                callerInfoCardView.setCallPlusSubject(mIsCallPlus, mSubject);
                callerInfoCardView.setCallPlusAddress(mIsCallPlus, mLocation, mLocationLatLong);
                callerInfoCardView.setCallPlusMapImage(mIsCallPlus, mBackground, false);
                callerInfoCardView.setCallPlusMap(mIsCallPlus, mLocation_map, false);
            }
        }
    }

    private void queryForCrane() {
        Call call = null;
        String number = null;
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else {
            call = null;
        }
        if (call != null) {
            number = call.getNumber();
        }

        if (number != null && number.length() > 0) {
            final Bundle args = new Bundle();
            args.putString(ARG_MSISDN, number);
            args.putStringArray(ARG_COLUMNS, CallContentContractCrane.COMPOSER_DATA);

            // restartLoader drops any earlier load for this id, so the callbacks receive rows for
            // the current number only.
            mFragment.getLoaderManager().restartLoader(CALLCONTENT_LOADER, args, this);
        } else {
            // With no incoming call or an empty number, the loader is destroyed instead of
            // queried, so no load runs for it.
            mFragment.getLoaderManager().destroyLoader(CALLCONTENT_LOADER);
        }
    }

    /**
     * Same flow as queryForCrane, but with the CallContentContract projection, which
     * onCreateLoader pairs with the non-crane URI.
     */
    private void queryForCallPlus() {
        Call call = null;
        String number = null;
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else {
            call = null;
        }
        if (call != null) {
            number = call.getNumber();
        }

        if (number != null && number.length() > 0) {
            final Bundle args = new Bundle();
            args.putString(ARG_MSISDN, number);
            args.putStringArray(ARG_COLUMNS, CallContentContract.COMPOSER_DATA);

            mFragment.getLoaderManager().restartLoader(CALLCONTENT_LOADER, args, this);
        } else {
            mFragment.getLoaderManager().destroyLoader(CALLCONTENT_LOADER);
        }
    }
}
