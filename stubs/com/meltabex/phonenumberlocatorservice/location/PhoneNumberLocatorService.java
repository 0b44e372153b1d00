/*
 * Stands in for the number locator app com.meltabex.phonenumberlocatorservice (service
 * location.PhoneNumberLocatorService) that operator/chn/PhoneNumberLocatorServerMgr binds: a small
 * working replacement that keeps the places given to number prefixes (put) and answers a lookup
 * with the place of the longest prefix that the number (without +86) starts with, else "".
 */
package com.meltabex.phonenumberlocatorservice.location;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberLocatorService extends IPhoneNumberLocatorService.Stub {
    private final Map<String, String> places = new HashMap<>();

    public void put(String prefix, String place) {
        places.put(prefix, place);
    }

    @Override
    public String getPhoneNumberLocator(String phoneNumber) {
        String number = phoneNumber.replaceAll("[^0-9+]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        for (int i = number.length(); i > 0; i--) {
            String place = places.get(number.substring(0, i));
            if (place != null) {
                return place;
            }
        }
        return "";
    }
}
