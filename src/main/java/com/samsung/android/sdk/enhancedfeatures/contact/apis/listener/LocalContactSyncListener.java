/*
 * Callbacks that a local contact sync reports to. onInsertContact receives the inserted profiles
 * and returns an ImageMetaList. localContactSyncDone takes a Bundle and returns a String. The
 * other three methods return nothing.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import android.os.Bundle;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;

/** Listener; the callers implement it. */
public interface LocalContactSyncListener {
    String localContactSyncDone(Bundle data);

    void onDeleteContact(ProfileDetails profile);

    void onError(ProfileErrorResponse error);

    /**
     * This is the only callback apart from localContactSyncDone that hands a value back to the
     * sync.
     */
    ImageMetaList onInsertContact(LocalContactSyncResponse response);

    void onInsertContactForDuplicateNumber(ProfileDetails profile);

}
