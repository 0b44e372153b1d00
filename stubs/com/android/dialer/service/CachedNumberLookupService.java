/*
 * Stand-in for the dialer's cached number lookup service (AOSP app code that no registry
 * serves): a cache of numbers found by a remote lookup, which this host does not have.
 */
package com.android.dialer.service;

import com.android.dialer.calllog.ContactInfo;

public interface CachedNumberLookupService {
    interface CachedContactInfo {
        void setLookupKey(String lookupKey);
    }

    CachedContactInfo buildCachedContactInfo(ContactInfo info);
}
