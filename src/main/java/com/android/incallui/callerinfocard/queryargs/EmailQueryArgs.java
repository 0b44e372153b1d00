/*
 * Builds a query for the newest email, within the last 35 days and in mailbox type 0 or 5, whose
 * sender or recipient list contains any of the caller's email addresses.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.text.TextUtils;

import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;
import com.android.incallui.callerinfocard.CallerInfoCardConstants;

import java.util.ArrayList;

public class EmailQueryArgs extends CallerInfoCardQueryArgs {
    private static final String TAG = "EmailQueryArgs";

    public EmailQueryArgs(int token, Object cookie) {
        super(token, cookie);
        this.mUri = CallerInfoCardConstants.Email.CONTENT_URI;
        this.mProjection = new String[]{"subject", "snippet", "mailboxType", "timeStamp", "_id"};
        this.mSelection = getSelection(((CallerInfoCardAsyncQuery.CookieWrapper) cookie).emailAddresses);
        // LIMIT 1 is appended in the order clause so only the newest matching row comes back.
        this.mOrderBy = "timeStamp DESC LIMIT 1";
    }

    /**
     * A null or empty address list returns null, with no mailbox or time filter. For ["a_b@x"] the
     * result is "(fromList LIKE '%a\_b@x%' ESCAPE '\' OR toList LIKE '%a\_b@x%' ESCAPE '\') AND
     * (mailboxType = 0 OR mailboxType = 5) AND timeStamp >= " followed by the cutoff.
     */
    private String getSelection(ArrayList<String> emails) {
        String selection = null;
        if (emails != null) {
            int N = emails.size();
            if (N > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < N; i++) {
                    String email = emails.get(i);
                    if (email != null) {
                        // Escape LIKE wildcards and quotes so the address is matched literally
                        email = email.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''");
                    }
                    sb.append("fromList LIKE ");
                    sb.append("'%" + email + "%' ESCAPE '\\'");
                    sb.append(" OR ");
                    sb.append("toList LIKE ");
                    sb.append("'%" + email + "%' ESCAPE '\\'");
                    // " OR " goes between address groups but not after the last one.
                    if (i < N - 1) {
                        sb.append(" OR ");
                    }
                }
                selection = sb.toString();
                // The parentheses make the AND clauses below apply to the whole OR group instead
                // of only its last term.
                if (!TextUtils.isEmpty(selection)) {
                    selection = "(" + selection + ")";
                }
            }
        }
        if (selection != null) {
            selection = selection + " AND (mailboxType = 0 OR mailboxType = 5)";
            selection = selection + " AND timeStamp >= " + getPeriod(35);
        }
        return selection;
    }
}
