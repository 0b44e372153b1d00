/*
 * Holds one RTT shortcut message string as a small value object. The setter returns the same
 * instance so calls can be chained. Equality and hash code depend only on that string, so two
 * instances holding equal messages, or both holding null, compare equal and hash alike.
 */
package com.android.incallui.viewmodel.watch.data;

import java.util.Objects;

public class RttShortcutMessageData {

    private String mShortcutMessage;

    public RttShortcutMessageData setRttShortcutMessage(String shortcutMessage) {
        mShortcutMessage = shortcutMessage;
        return this;
    }

    public String getRttShortcutMessage() {
        return mShortcutMessage;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RttShortcutMessageData) {
            return equals((RttShortcutMessageData) object);
        }
        // Any object that is not an RttShortcutMessageData falls through to Object's identity
        // check, which is false for such an object.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mShortcutMessage);
    }

    private boolean equals(RttShortcutMessageData object) {
        return Objects.equals(mShortcutMessage, object.getRttShortcutMessage());
    }

    @Override
    public String toString() {
        return super.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())
                + ", mShortcutMessage: " + mShortcutMessage;
    }
}
