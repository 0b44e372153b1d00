/*
 * Builds a one-line log description of the form TAG{a, b, c} by appending labelled values in call
 * order. Each append adds a ", " separator only when the text so far is non-empty. Four of the six
 * append overloads skip a null, empty or false input entirely, so absent values leave no trace.
 * Finally, build wraps the text with the tag and braces.
 */
package com.android.incallui.common.builder;

import android.text.TextUtils;

public class LogStringBuilder implements Buildable<String> {

    private final String mTAG;
    private String mLogString;

    public LogStringBuilder(String TAG) {
        mLogString = "";
        mTAG = TAG;
    }

    /**
     * A null object adds nothing, not even a separator.
     */
    public LogStringBuilder append(Object object) {
        if (object == null) {
            return this;
        }

        // The separator test looks at the accumulated text, so if earlier appends added only an
        // empty string, the next item gets no comma before it.
        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += object.toString();
        return this;
    }

    public LogStringBuilder append(Object object, String field) {
        if (object == null) {
            return this;
        }

        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += (field + ": " + object);
        return this;
    }

    /**
     * A String argument resolves to this overload rather than append(Object, String), so an empty
     * string is skipped here instead of printed as "field: ".
     */
    public LogStringBuilder append(String object, String field) {
        if (TextUtils.isEmpty(object)) {
            return this;
        }

        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += (field + ": " + object);
        return this;
    }

    public LogStringBuilder append(boolean isTrue, String trueString) {
        if (isTrue == false) {
            return this;
        }

        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += (trueString);
        return this;
    }

    /**
     * Always appends one of the two strings, e.g. append(false, "on", "off") adds "off".
     */
    public LogStringBuilder append(boolean isTrue, String trueString, String falseString) {
        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += (isTrue ? trueString : falseString);
        return this;
    }

    /**
     * Always appends, including zero and negative values.
     */
    public LogStringBuilder append(int object, String field) {
        if (TextUtils.isEmpty(mLogString) == false) {
            mLogString += ", ";
        }
        mLogString += (field + ": " + object);
        return this;
    }

    /**
     * E.g. new LogStringBuilder("Call").append(3, "id").append(true, "muted").build() gives
     * "Call{id: 3, muted}", and with no appends it gives "Call{}".
     */
    @Override
    public String build() {
        return mTAG + "{" + mLogString + "}";
    }
}
