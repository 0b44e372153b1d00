/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the profile of an IMS registration.
 */
package com.sec.ims;

public class ImsProfile {
    public boolean hasEmergencySupport() {
        return false;
    }
}
