/*
 * Builds and resolves caller details for in-call screens. buildCallerInfo copies a Call's number,
 * CNAP name, presentation and feature-gated extras into a fresh CallerInfo, and rewrites special
 * CNAP number strings through modifyForSpecialCnapCases. getCallerInfoForCall returns that object
 * at once and, when the number may be shown, starts CallerInfoAsyncQuery to fill it in later
 * through the listener. Other helpers copy a CallerInfo into a lookup-service cache entry, mask
 * numbers for logging, and fetch a geo description on a background task. That task then refreshes
 * the call card and call list on the UI thread.
 */
package com.android.incallui;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.android.contacts.common.model.Contact;
import com.android.contacts.common.model.ContactLoader;
import com.android.dialer.calllog.ContactInfo;
import com.android.dialer.service.CachedNumberLookupService;
import com.android.dialer.util.VoicemailHelper;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.feature.SemCscFeature;
import com.galvanor.nameid.NameIdHelper;

import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

public class CallerInfoUtils {
    /**
     * Token handed to CallerInfoAsyncQuery.startQuery by getCallerInfoForCall.
     */
    public static final int QUERY_TOKEN = -1;
    private static final int CNAP_SPECIAL_CASE_NO = -1;
    private static final String TAG = CallerInfoUtils.class.getSimpleName();

    /**
     * Copies the caller fields into a ContactInfo so the service can wrap them. The lookup key is
     * then set on the wrapped result, because it is not carried through ContactInfo here.
     */
    public static CachedNumberLookupService.CachedContactInfo buildCachedContactInfo(CachedNumberLookupService cachedNumberLookupService, CallerInfo callerInfo) {
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.name = callerInfo.name;
        contactInfo.type = callerInfo.numberType;
        contactInfo.label = callerInfo.phoneLabel;
        contactInfo.number = callerInfo.phoneNumber;
        contactInfo.normalizedNumber = callerInfo.normalizedNumber;
        contactInfo.photoUri = callerInfo.contactDisplayPhotoUri;
        contactInfo.userType = callerInfo.userType;

        CachedNumberLookupService.CachedContactInfo cachedContactInfo =
                cachedNumberLookupService.buildCachedContactInfo(contactInfo);
        cachedContactInfo.setLookupKey(callerInfo.lookupKeyOrNull);

        return cachedContactInfo;
    }

    /**
     * A null call yields an empty CallerInfo and is only logged. Callers always get a non-null
     * object.
     */
    public static CallerInfo buildCallerInfo(Context context, Call call) {
        CallerInfo info = new CallerInfo();
        // Set when the CNAP name was replaced by the lookup result. It stops that result from also
        // becoming the display name.
        boolean cnapEnabled = false;

        if (call == null) {
            android.util.Log.d(TAG, "buildCallerInfo: call is null");
        } else {
            info.cnapName = call.getCnapName();

            // When either feature is on and its check passes, the CNAP name is passed through
            // NameIdHelper.lookupCnapName.
            // The raw CNAP name is then not copied into name below.
            if ((SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor") &&
                    NameIdHelper.isGalvanorInstalled()) ||
                    (InCallUIFeature.hasFeature("callprotect_enable") &&
                    NameIdHelper.isAttCallProtectInstalled())) {
                info.cnapName = NameIdHelper.lookupCnapName(call.getCnapName());
                cnapEnabled = true;
            }
            // The CNAP name becomes the display name only if the CNAP supplementary-service
            // feature is off and no lookup replaced it.
            if (!InCallUIFeature.hasFeature("cnap_supplementary_service") && !cnapEnabled) {
                info.name = info.cnapName;
            }

            info.numberPresentation = call.getNumberPresentation();
            info.callSubject = call.getCallSubject();
            if (InCallUIFeature.hasFeature("ims_call_message")) {
                info.callMessage = call.getOutgoingCallMessage();
                // A call message equal to the photo-ring marker is dropped, so the marker is not
                // kept as message text.
                if (InCallUIFeature.hasFeature("ims_support_photo_ring")
                        && "<PhotoRing>".equals(info.callMessage)) {
                    info.callMessage = null;
                }
            }
            if (InCallUIFeature.hasFeature("roaming_auto_dial")) {
                info.radNumber = call.getRadNumber();
            }
            if (InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
                info.cdnipNumber = call.getSecCall().getCdnipNumber();
            }

            // In two-phone mode the contact details view is disabled for this caller.
            if (InCallUIFeature.hasFeature("support_twophone")
                    && InCallUtils.isActiveTwoPhone()
                    && InCallUISystemDB.isTwoPhoneRegistered()) {
                info.twophoneNumber = call.getTwoPhoneNumber();
                info.canViewContactDetails = false;
                android.util.Log.d(TAG, "info.twophoneNumber : " + info.twophoneNumber);
            }

            // The number is taken only up to the first '&'. For example, "123&456" is reduced to
            // "123" before the CNAP checks. A null or empty number leaves phoneNumber unset.
            String number = call.getNumber();
            if ((number != null) && !TextUtils.isEmpty(number)) {
                String[] split = number.split("&");
                number = modifyForSpecialCnapCases(context, info, split[0], info.numberPresentation);
                info.phoneNumber = number;
            }
            // This reads the presentation after modifyForSpecialCnapCases may have changed it. A
            // number rewritten to private or unknown is therefore never marked as voicemail. The
            // voicemail check accepts either a voicemail-scheme handle or a match from
            // VoicemailHelper.
            if (info.numberPresentation == TelecomManager.PRESENTATION_ALLOWED &&
                (call.getHandle() != null && "voicemail".equals(call.getHandle().getScheme())
                || isVoiceMailNumber(context, call))) {
                android.util.Log.d(TAG, "buildCallerInfo - markAsVoiceMail");
                info.markAsVoiceMail(context, number);
            }
        }
        return info;
    }

    /**
     * Returns before the query finishes, and the query fills the same object later. When the
     * number may not be shown, no query runs and queryCompleted is set at once, so callers do not
     * wait for a listener callback.
     */
    public static CallerInfo getCallerInfoForCall(Context context, Call call, CallerInfoAsyncQuery.OnQueryCompleteListener listener) {
        CallerInfo callerInfo = buildCallerInfo(context, call);
        if (callerInfo.numberPresentation == TelecomManager.PRESENTATION_ALLOWED) {
            android.util.Log.d(TAG, "==> Actually starting CallerInfoAsyncQuery.startQuery()...");
            CallerInfoAsyncQuery.startQuery(QUERY_TOKEN, context, callerInfo,
                    listener, call);
        } else {
            callerInfo.queryCompleted = true;
        }
        return callerInfo;
    }

    /**
     * Exact, case-sensitive matches. Any other spelling falls through unchanged.
     */
    private static boolean isCnapSpecialCaseRestricted(String number) {
        return number.equals("PRIVATE") || number.equals("P") || number.equals("RES");
    }

    private static boolean isCnapSpecialCaseUnknown(String number) {
        return number.equals("UNAVAILABLE") || number.equals("UNKNOWN") || number.equals("UNA") || number.equals("U");
    }

    /**
     * Returns false when context or call is null and does not consult VoicemailHelper.
     */
    public static boolean isVoiceMailNumber(Context context, Call call) {
        if (context != null && call != null) {
            return VoicemailHelper.isVoicemailNumber(context, call.getTelecomCall().getDetails().getAccountHandle(), call.getNumber());
        }
        return false;
    }

    /**
     * Returns the number unchanged if callerInfo or number is null. Otherwise context must be
     * non-null. Example: "PRIVATE" with PRESENTATION_ALLOWED becomes the localized private string,
     * and callerInfo.numberPresentation becomes PRESENTATION_RESTRICTED.
     */
    static String modifyForSpecialCnapCases(Context context, CallerInfo callerInfo, String number,
            int presentation) {

        if (callerInfo != null && number != null) {
            android.util.Log.d(TAG, "modifyForSpecialCnapCases: initially, number="
                    + toLogSafePhoneNumber(number)
                    + ", presentation=" + presentation + " ci " + callerInfo);

            final String[] absentNumberValues =
                    context.getResources().getStringArray(R.array.absent_num);

            // A number from the absent_num resource list is shown as "unknown" only when the
            // network said it was allowed.
            if (Arrays.asList(absentNumberValues).contains(number)
                    && presentation == TelecomManager.PRESENTATION_ALLOWED) {
                number = context.getString(StringManager.getInstance().getStringId(context, "unknown"));
                callerInfo.numberPresentation = TelecomManager.PRESENTATION_UNKNOWN;
            }

            // The special-case block runs when the presentation is still allowed. It also runs
            // when the caller passed ALLOWED but callerInfo now holds a different value, as
            // happens right after the absent-number step above.
            if (callerInfo.numberPresentation == TelecomManager.PRESENTATION_ALLOWED
                    || (callerInfo.numberPresentation != presentation
                    && presentation == TelecomManager.PRESENTATION_ALLOWED)) {

                if (isCnapSpecialCaseRestricted(number)) {
                    // Two feature flags choose a dedicated private-number string instead of the
                    // one from StringManager.
                    if (InCallUIFeature.hasFeature("feature_sbm") || InCallUIFeature.hasFeature("feature_dcm")) {
                        number = context.getString(R.string.private_num_sbm);
                    } else {
                        number = context.getString(
                                StringManager.getInstance().getStringId(context, "private_num"));
                    }
                    callerInfo.numberPresentation = TelecomManager.PRESENTATION_RESTRICTED;
                } else if (isCnapSpecialCaseUnknown(number)) {
                    number = context.getString(StringManager.getInstance().getStringId(context, "unknown"));
                    callerInfo.numberPresentation = TelecomManager.PRESENTATION_UNKNOWN;
                }
                android.util.Log.d(TAG, "SpecialCnap: number=" + toLogSafePhoneNumber(number) +
                        "; presentation now=" + callerInfo.numberPresentation);
            }
            android.util.Log.d(TAG, "modifyForSpecialCnapCases: returning number string="
                    + toLogSafePhoneNumber(number));
        }
        return number;
    }

    /**
     * Starts a contact load for the uri, passing true as the loader's third argument. The listener
     * only resets the loader once the load completes, and reset failures are logged rather than
     * thrown.
     */
    public static void sendViewNotification(Context context, Uri uri) {
        final ContactLoader loader = new ContactLoader(context, uri, true);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Contact>() {
            @Override
            public void onLoadComplete(Loader<Contact> loader, Contact data) {
                try {
                    loader.reset();
                } catch (RuntimeException e) {
                    android.util.Log.e(TAG, "Error resetting loader", e);
                }
            }
        });
        loader.startLoading();
    }

    static String toLogSafePhoneNumber(String number) {
        if (number == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                char c = number.charAt(i);
                if (c == '-' || c == '@' || c == '.' || c == '&') {
                    builder.append(c);
                } else {
                    builder.append('x');
                }
            }
            return builder.toString();
        }
    }

    /**
     * Skips the work, and never creates the task, when key or number is null. If the executor
     * rejects the task, the exception is logged and the update is lost.
     */
    public static void updateGeoDescriptionAsync(final Context context, final String key, final String number) {
        if ((key == null) || (number == null)) {
            android.util.Log.w(TAG, "updateGeoDescriptionAsync: return");
            return;
        }

        AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                android.util.Log.d(TAG, "updateGeoDescriptionAsync: start");

                // The values are read back from params in the order passed to execute: context,
                // key, number. They shadow the enclosing finals.
                final Context context = (Context) params[0];
                final String key = (String) params[1];
                final String number = (String) params[2];

                final String geoDescription = InCallUIExtension.getGeoDescription(context, number);
                // The cache is updated on the background thread whatever the
                // geo_description_disable flag says. That flag only gates the UI refresh.
                ContactInfoCache.getInstance(context).updateGeoDescription(key, geoDescription);

                Log.d(TAG, "updateGeoDescriptionAsync: " + geoDescription);
                android.util.Log.d(TAG, "updateGeoDescriptionAsync: end");

                return null;
            }


            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the UI thread. The primary display is refreshed only if a
                // CallCardPresenter exists, but the call-list event is sent in either case.
                if (!InCallUIFeature.hasFeature("geo_description_disable")) {
                    CallCardPresenter localGeo = UiAdapter.getInstance().getCallCardPresenter();
                    if (localGeo != null) {
                        localGeo.updatePrimaryDisplayInfo();
                    }

                    InCallPresenter.getInstance().sendCallListChangedEvent();
                }
            }
        };

        try {
            //noinspection Range
            task.execute(context, key, number);
        } catch (RejectedExecutionException e) {
            android.util.Log.d(TAG, "updateGeoDescriptionAsync: " + e);
        }
    }
}
