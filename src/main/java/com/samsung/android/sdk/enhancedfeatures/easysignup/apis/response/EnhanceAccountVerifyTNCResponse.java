/*
 * Carries the result of a terms check as public fields: an int token plus three strings for the
 * required terms, privacy and marketing acceptances, set by either constructor.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhanceAccountVerifyTNCResponse {
    public int mToken;
    public String mRequiredTNCAccepted;
    public String mRequiredPrivacyAccepted;
    public String mRequiredMarketingAgreementAccepted;

    public EnhanceAccountVerifyTNCResponse(int token, String requiredTNCAccepted, String requiredPrivacyAccepted, String requiredMarketingAgreementAccepted) {
        mToken = token;
        mRequiredTNCAccepted = requiredTNCAccepted;
        mRequiredPrivacyAccepted = requiredPrivacyAccepted;
        mRequiredMarketingAgreementAccepted = requiredMarketingAgreementAccepted;
    }

    /**
     * This token-only form leaves all three acceptance strings null, so readers must check them
     * before use.
     */
    public EnhanceAccountVerifyTNCResponse(int token) {
        mToken = token;

    }
}
