/*
 * Holds the parts of one content query: token, cookie, URI, projection, selection, selection
 * arguments and order. Subclass constructors fill these fields and callers read them through the
 * getters. toString formats every part for logging, and getPeriod turns a day count into a cutoff
 * timestamp string for selections.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.net.Uri;

import com.google.common.base.MoreObjects;

public abstract class CallerInfoCardQueryArgs {
    /**
     * Message code and one-second delay that LastCallLogQueryArgs uses to collapse bursts of
     * call-log changes into one delayed message.
     */
    protected static final int EVENT_MESSAGE_UPDATED = 0;
    protected static final long EVENT_MESSAGE_UPDATED_DELAY = 1000;
    private static final String TAG = "CallerInfoCardQueryArgs";
    protected Object mCookie;
    protected String mOrderBy;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected int mToken;
    protected Uri mUri;

    public CallerInfoCardQueryArgs(int token, Object cookie) {
        this.mToken = token;
        this.mCookie = cookie;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("token", this.mToken).add("cookie", this.mCookie).add("uri", this.mUri).add("projection", this.mProjection).add("selection", this.mSelection).add("selectionArgs", this.mSelectionArgs).add("orderBy", this.mOrderBy).toString();
    }

    /**
     * Returns now minus days times 86,400,000 ms as a decimal string. For 35 days that is
     * 24*35*60*60*1000 = 3,024,000,000 ms, computed in long so it does not overflow.
     */
    protected String getPeriod(long days) {
        return Long.toString(System.currentTimeMillis() - ((((24 * days) * 60) * 60) * 1000));
    }

    public Object getCookie() {
        return this.mCookie;
    }

    public String getOrderBy() {
        return this.mOrderBy;
    }

    public String[] getProjection() {
        return this.mProjection;
    }

    public String getSelection() {
        return this.mSelection;
    }

    public String[] getSelectionArgs() {
        return this.mSelectionArgs;
    }

    public int getToken() {
        return this.mToken;
    }

    public Uri getUri() {
        return this.mUri;
    }
}
