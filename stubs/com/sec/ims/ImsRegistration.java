/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: one IMS registration: its network, services and the profile it used.
 */
package com.sec.ims;

public class ImsRegistration {
    private final ImsProfile mProfile = new ImsProfile();

    public ImsProfile getImsProfile() {
        return mProfile;
    }

    public int getNetworkType() {
        return 0;
    }

    public boolean getEcmpStatus() {
        return false;
    }

    public boolean getEpdgStatus() {
        return false;
    }

    public String getOwnNumber() {
        return null;
    }

    public boolean hasService(String service) {
        return false;
    }
}
