package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import android.os.Bundle;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;

/** Listener; the callers implement it. */
public interface LocalContactSyncListener {
    String localContactSyncDone(Bundle arg0);

    void onDeleteContact(ProfileDetails arg0);

    void onError(ProfileErrorResponse arg0);

    ImageMetaList onInsertContact(LocalContactSyncResponse arg0);

    void onInsertContactForDuplicateNumber(ProfileDetails arg0);

}
