/*
 * Carries the profiles that a local contact sync inserted to
 * LocalContactSyncListener.onInsertContact.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

/** The profiles that a local contact sync inserted. */
public class LocalContactSyncResponse {
    private final ArrayList<ProfileDetails> profiles;

    public LocalContactSyncResponse(ArrayList<ProfileDetails> profiles) {
        // Keeps the caller's list itself, so later changes to that list show through getProfiles.
        this.profiles = profiles;
    }

    public ArrayList<ProfileDetails> getProfiles() {
        return profiles;
    }
}
