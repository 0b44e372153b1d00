/*
 * Holds the caller details shown for one call: display name and number, lookup priority, contact
 * status and photo. It notifies registered listeners when `setCallerInfo` changes any of them. The
 * raw number is copied from the call model once, at construction. `setCallerInfo` marks the model
 * ready, and a listener added after that gets an immediate callback so it never misses earlier
 * data. `destroy` only drops the listeners.
 */
package com.android.incallui.modelimpl.callerinfo;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.common.classdef.Status;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.callerinfo.CallerInfoModel;
import com.android.incallui.model.callerinfo.CallerInfoPriority;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallerInfoModelImpl implements CallerInfoModel {
    /**
     * A copy-on-write list lets a listener add or remove listeners while the notification loop
     * runs, because iteration walks a snapshot.
     */
    private final List<CallerInfoModelChangeListener> mListener = new CopyOnWriteArrayList<>();

    private final String mNumber;
    private String mDisplayName;
    private String mDisplayNumber;
    private CallerInfoPriority mCallerInfoPriority = CallerInfoPriority.UNKNOWN;
    private Status mContactStatus = Status.UNSPECIFIED;

    private Drawable mPhotoDrawable;
    private Uri mPhotoUri;
    private boolean mInitialized = false;
    private int mPhotoTypeId;

    /**
     * The number is fixed here and never reassigned; if the call's number differs, the model has
     * to be replaced rather than updated.
     */
    CallerInfoModelImpl(final CallModel callModel) {
        mNumber = callModel.getNumber();
    }

    @Override
    public void destroy() {
        mListener.clear();
    }

    @Override
    public void setCallerInfo(
            final String displayNumber,
            final String displayName,
            final CallerInfoPriority callerInfoPriority,
            final boolean isContact,
            final int photoTypeId,
            final Drawable drawable,
            final Uri photoUri) {
        // Contact status is left out of this comparison, so a call that only flips `isContact`
        // stores the new status without notifying anyone. Drawables and URIs are compared with
        // `equals`, not identity.
        final boolean changed =
                !(Objects.equals(mDisplayNumber, displayNumber)
                        && Objects.equals(mDisplayName, displayName)
                        && mCallerInfoPriority == callerInfoPriority
                        && mPhotoTypeId == photoTypeId
                        && Objects.equals(mPhotoDrawable, drawable)
                        && Objects.equals(mPhotoUri, photoUri));
        mDisplayNumber = displayNumber;
        mDisplayName = displayName;
        mCallerInfoPriority = callerInfoPriority;
        mPhotoTypeId = photoTypeId;
        mPhotoDrawable = drawable;
        mPhotoUri = photoUri;

        // A true `isContact` always wins, even over an earlier FALSE. Otherwise the status only
        // moves from UNSPECIFIED to FALSE, and only when the priority's ordinal is at or after
        // CONTACT's. An already known TRUE or FALSE is kept.
        if (isContact) {
            mContactStatus = Status.TRUE;
        } else {
            if (mContactStatus.isUnspecified()
                    && mCallerInfoPriority.ordinal() >= CallerInfoPriority.CONTACT.ordinal()) {
                mContactStatus = Status.FALSE;
            }
        }

        // Ready is set even when nothing changed. A first call whose values all equal the defaults
        // (null strings, UNKNOWN priority, photo type 0) makes the model ready but sends no
        // callback.
        mInitialized = true;
        if (changed) {
            mListener.forEach(listener -> listener.onCallerInfoModelChanged(this));
        }
    }

    @Override
    public boolean isReady() {
        return mInitialized;
    }

    @Override
    public void setContactStatus(final Status contactStatus) {
        // Overwrites the status directly, with no listener callback.
        mContactStatus = contactStatus;
    }

    @Override
    public Status getContactStatus() {
        return mContactStatus;
    }

    @Override
    public String getNumber() {
        return mNumber;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getDisplayNumber() {
        return mDisplayNumber;
    }

    @Override
    public int getPhotoTypeId() {
        return mPhotoTypeId;
    }

    @Override
    public Drawable getPhotoDrawable() {
        return mPhotoDrawable;
    }

    @Override
    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    @Override
    public void addCallerInfoModelChangeListener(final CallerInfoModelChangeListener listener) {
        // A duplicate registration is ignored, so no listener is called twice per change.
        if (!mListener.contains(listener)) {
            mListener.add(listener);
            if (isReady()) {
                listener.onCallerInfoModelChanged(this);
            }
        }
    }

    @Override
    public void removeCallerInfoModelChangeListener(final CallerInfoModelChangeListener listener) {
        mListener.remove(listener);
    }

    @Override
    public String toString() {
        // The number, names and photo fields go through `Logger.makePrivateString`; priority,
        // status and photo type are printed as they are.
        return "CallerInfoModel{"
                + (isReady() ? "Ready" : "Waiting")
                + ", "
                + Logger.makePrivateString(mNumber)
                + ", "
                + Logger.makePrivateString(mDisplayNumber)
                + ", "
                + Logger.makePrivateString(mDisplayName)
                + ", callerInfoType:"
                + mCallerInfoPriority
                + ", contactStatus:"
                + mContactStatus
                + ", photoTypeId:"
                + mPhotoTypeId
                + ", "
                + Logger.makePrivateString(mPhotoDrawable)
                + ", "
                + Logger.makePrivateString(mPhotoUri)
                + "}";
    }
}
