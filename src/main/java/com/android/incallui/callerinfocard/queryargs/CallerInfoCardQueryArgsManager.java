/*
 * Maps a query token to the matching query-args subclass. Tokens are single-bit values 1 through
 * 128, and any other value, including combinations of bits, yields null, which callers must check.
 */
package com.android.incallui.callerinfocard.queryargs;

public class CallerInfoCardQueryArgsManager {
    public static CallerInfoCardQueryArgs create(int token, Object cookie) {
        CallerInfoCardQueryArgs item = null;
        switch (token) {
            case 1:
                return new ProfileQueryArgs(token, cookie);
            case 2:
                return new BirthdayQueryArgs(token, cookie);
            case 4:
                return new AnniversaryQueryArgs(token, cookie);
            case 8:
                return new LastCallLogQueryArgs(token, cookie);
            case 16:
                return new MemoQueryArgs(token, cookie);
            case 32:
                return new MessageQueryArgs(token, cookie);
            case 64:
                return new EmailQueryArgs(token, cookie);
            case 128:
                return new SocialNetworkServiceGooglePlusQueryArgs(token, cookie);
            // An unknown token returns the null item.
            default:
                return item;
        }
    }
}
