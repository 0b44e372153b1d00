/*
 * Base class for capability callbacks: a binder stub whose one method subclasses implement to
 * receive a contact's capabilities.
 */
package com.garvivan.services.rcs.capability;

import com.garvivan.services.rcs.contact.ContactId;

public abstract class CapabilitiesListener extends ICapabilitiesListener.Stub {

    @Override
    public abstract void onCapabilitiesReceived(ContactId contact, Capabilities capabilities);
}
