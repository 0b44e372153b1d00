package com.android.incallui.service;

import android.graphics.Bitmap;

/**
 * Looks up a phone number that is not in the local contacts with a remote number service.
 */
public interface PhoneNumberService {

    /**
     * Starts a lookup. The number listener gets the result; the image listener gets the photo
     * when the result has one.
     */
    void getPhoneNumberInfo(String phoneNumber, NumberLookupListener listener,
            ImageLookupListener imageListener, boolean isIncoming);

    interface NumberLookupListener {
        void onPhoneNumberInfoComplete(PhoneNumberInfo info);
    }

    interface ImageLookupListener {
        void onImageFetchComplete(Bitmap bitmap);
    }

    interface PhoneNumberInfo {
        String getDisplayName();

        String getNumber();

        int getPhoneType();

        String getPhoneLabel();

        String getImageUrl();

        String getLookupKey();

        boolean isBusiness();

        int getLookupSource();
    }
}
