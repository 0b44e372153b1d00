/*
 * Reads spam information for the call on screen and maps spam tag codes to labels. The two
 * getIsSpam overloads and isSpamButNotTexiAndDeliveries share one path. It picks the call to
 * display from the CallList, skips it when it is absent or a video call, looks up its
 * ContactInfoCache entry by call id, then reads spamCallInfo. Any missing step yields false. Most
 * tag codes come in pairs where the OWN code is the base code plus 10, and getSpamCallTagName maps
 * both codes of a pair to the same string resource.
 */
package com.android.incallui.util;

import android.content.Context;
import android.content.res.Resources;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.R;

public class SpamCallUtils {
    private static final int TAG_TYPE_ADVERTISEMENTS = 53;
    private static final int TAG_TYPE_ADVERTISEMENTS_OWN = 63;
    private static final int TAG_TYPE_DELIVERIES = 55;
    private static final int TAG_TYPE_DELIVERIES_OWN = 65;
    private static final int TAG_TYPE_ESTATE_AGENTS = 51;
    private static final int TAG_TYPE_ESTATE_AGENT_OWN = 61;
    private static final int TAG_TYPE_INSURANCE = 52;
    private static final int TAG_TYPE_INSURANCE_OWN = 62;
    private static final int TAG_TYPE_REPORT_OWN = 59;
    private static final int TAG_TYPE_SCAMS = 54;
    private static final int TAG_TYPE_SCAMS_OWN = 64;
    private static final int TAG_TYPE_SPAM = 50;
    private static final int TAG_TYPE_SPAM_OWN = 60;
    private static final int TAG_TYPE_TAXI = 56;
    private static final int TAG_TYPE_TAXI_OWN = 66;

    /**
     * Uses the application instance as the cache context, and otherwise matches the Context
     * overload.
     */
    public static boolean getIsSpam() {
        boolean isSpam = false;
        InCallApp instance = InCallApp.getInstance();
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (callToDisplay != null && !CallTypeUtils.isVideoCall(callToDisplay)) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(instance).getInfo(callToDisplay.getId());
            if (!(info == null || info.spamCallInfo == null)) {
                isSpam = info.spamCallInfo.isSpam;
            }
        }
        return isSpam;
    }

    /**
     * Same lookup as getIsSpam(), but ContactInfoCache.getInstance receives the caller's context.
     */
    public static boolean getIsSpam(Context context) {
        boolean isSpam = false;
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (callToDisplay != null && !CallTypeUtils.isVideoCall(callToDisplay)) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(context).getInfo(callToDisplay.getId());
            if (!(info == null || info.spamCallInfo == null)) {
                isSpam = info.spamCallInfo.isSpam;
            }
        }
        return isSpam;
    }

    /**
     * For example, 54 and 64 both give the scam label.
     */
    public static String getSpamCallTagName(int tagType) {
        Resources resources = InCallApp.getInstance().getApplicationContext().getResources();
        switch (tagType) {
            case TAG_TYPE_SPAM /*50*/:
            case TAG_TYPE_SPAM_OWN /*60*/:
                return resources.getString(R.string.spam_call_report_dialog_spam);
            case TAG_TYPE_ESTATE_AGENTS /*51*/:
            case TAG_TYPE_ESTATE_AGENT_OWN /*61*/:
                return resources.getString(R.string.spam_call_report_dialog_real_estate);
            case TAG_TYPE_INSURANCE /*52*/:
            case TAG_TYPE_INSURANCE_OWN /*62*/:
                return resources.getString(R.string.spam_call_report_dialog_insurance);
            case TAG_TYPE_ADVERTISEMENTS /*53*/:
            case TAG_TYPE_ADVERTISEMENTS_OWN /*63*/:
                return resources.getString(R.string.spam_call_report_dialog_advertisement);
            case TAG_TYPE_SCAMS /*54*/:
            case TAG_TYPE_SCAMS_OWN /*64*/:
                return resources.getString(R.string.spam_call_report_dialog_scam);
            case TAG_TYPE_DELIVERIES /*55*/:
            case TAG_TYPE_DELIVERIES_OWN /*65*/:
                return resources.getString(R.string.spam_call_report_dialog_delivery);
            case TAG_TYPE_TAXI /*56*/:
            case TAG_TYPE_TAXI_OWN /*66*/:
                return resources.getString(R.string.spam_call_report_dialog_taxis);
            default:
                // Any code outside 50 to 56 and 60 to 66 lands here, and so does 59.
                return resources.getString(R.string.spam_call_report_dialog_not_spam);
        }
    }

    public static int getSpamReportOwn() {
        // Returns 59, a code that getSpamCallTagName has no case for and so maps to the not-spam
        // label.
        return TAG_TYPE_REPORT_OWN;
    }

    public static boolean isSpamButNotTexiAndDeliveries() {
        boolean spamButNotTaxiOrDelivery = false;
        InCallApp instance = InCallApp.getInstance();
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (callToDisplay != null && !CallTypeUtils.isVideoCall(callToDisplay)) {
            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(instance).getInfo(callToDisplay.getId());
            if (!(info == null || info.spamCallInfo == null)) {
                // True only when isSpam is set and the tag is none of 56, 66, 55 or 65. For
                // example, isSpam with tag 54 gives true, tag 65 fails the last comparison and
                // gives false, and isSpam false gives false at once.
                spamButNotTaxiOrDelivery = (info.spamCallInfo.isSpam && info.spamCallInfo.spamTagType != TAG_TYPE_TAXI && info.spamCallInfo.spamTagType != TAG_TYPE_TAXI_OWN && info.spamCallInfo.spamTagType != TAG_TYPE_DELIVERIES) ? info.spamCallInfo.spamTagType != TAG_TYPE_DELIVERIES_OWN : false;
            }
        }
        return spamButNotTaxiOrDelivery;
    }
}
