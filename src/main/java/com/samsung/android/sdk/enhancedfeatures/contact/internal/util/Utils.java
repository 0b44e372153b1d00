/*
 * Converts server ContactResponse objects into the ProfileDetails type used by the API. Also has
 * two image helpers: a check for photo MIME types and a JPEG downscaler for image bytes.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AddressDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AppSerivceIDDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EmailDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EventDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ImageDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.OrganizationDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.ssf.contact.io.AppListInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * response must be non-null. Scalar fields are copied one for one. A list section runs only
     * when the response's list is non-null: a null list leaves that ProfileDetails field unset,
     * and an empty list becomes an empty ArrayList. Images are the exception, because they also
     * need size > 0, so an empty image list stays unset.
     */
    public static ProfileDetails contactResponseToProfileDetails(ContactResponse response){
        ProfileDetails profileDetails = new ProfileDetails();
        profileDetails.setDeviceUniqueId(response.getDeviceuniqueId());
        profileDetails.setMsisdn(response.getMsisdn());
        profileDetails.setType(response.getType());
        profileDetails.setName(response.getName());
        profileDetails.setImage(response.getImage());
        profileDetails.setStatus(response.getStatus());
        profileDetails.setUrl(response.getUrl());
        profileDetails.setDeviceId(response.getDeviceId());
        profileDetails.setPrivacy(response.getPrivacy());
        profileDetails.setId(response.getId());
        profileDetails.setCountryCode(response.getCountryCode());
        profileDetails.setPhoneNumber(response.getPhoneNumber());
        profileDetails.setPresence(response.getPrsc());
        profileDetails.setOld(response.getOld());
        profileDetails.setServiceId(response.getServiceId());
        profileDetails.setTy(response.getTy());

        if(response.getEvents() != null){
            ArrayList<EventDetails> eventTempList = new ArrayList<>();

            // Each event keeps its type and date and carries its d14/d15 values over as
            // data14/data15, in response order.
            for(int i = 0; i < response.getEvents().size(); i++){
                EventDetails eventDetails = new EventDetails(response.getEvents().get(i).getType(),
                        response.getEvents().get(i).getDate());
                eventDetails.setData14(response.getEvents().get(i).getD14());
                eventDetails.setData15(response.getEvents().get(i).getD15());
                eventTempList.add(eventDetails);
            }

            profileDetails.setEventList(eventTempList);
        }

        if(response.getImgs() != null && response.getImgs().size()> 0){
            ArrayList<ImageDetails> detailsArrayList = new ArrayList<>();

            for(int i = 0; i < response.getImgs().size(); i++){
                ImageDetails detail = new ImageDetails();
                detail.setImage(response.getImgs().get(i).getImage());
                // The image number is stored as the detail's id.
                detail.setId(response.getImgs().get(i).getNo());
                detailsArrayList.add(detail);
            }

            profileDetails.setImageList(detailsArrayList);
        }

        if(response.getAddresses() != null){
            ArrayList<AddressDetails> addresses = new ArrayList<>();
            for(int i = 0; i < response.getAddresses().size(); i++){
                // Each address gets its type through the constructor and its other fields through
                // setters, with d1/d6 carried over as data1/data6.
                AddressDetails address = new AddressDetails(response.getAddresses().get(i).getType());
                address.setStreet(response.getAddresses().get(i).getStreet());
                address.setPobox(response.getAddresses().get(i).getPoBox());
                address.setCity(response.getAddresses().get(i).getCity());
                address.setRegion(response.getAddresses().get(i).getRegion());
                address.setPostCode(response.getAddresses().get(i).getPostCode());
                address.setCountry(response.getAddresses().get(i).getCountry());
                address.setLabel(response.getAddresses().get(i).getLabel());
                address.setData1(response.getAddresses().get(i).getD1());
                address.setData6(response.getAddresses().get(i).getD6());
                addresses.add(address);
            }
            profileDetails.setAddressList(addresses);
        }

        if(response.getMails() != null){
            ArrayList<EmailDetails> mails = new ArrayList<>();
            for(int i = 0; i < response.getMails().size(); i++){
                EmailDetails details = new EmailDetails();
                details.setType(response.getMails().get(i).getType());
                details.setAddress(response.getMails().get(i).getAddress());
                details.setLabel(response.getMails().get(i).getLabel());
                mails.add(details);
            }
            profileDetails.setMailList(mails);
        }

        // Organization is a single object, not a list, and is copied only when present.
        if(response.getOrganization() != null){
            OrganizationDetails organization = new OrganizationDetails();
            organization.setCompany(response.getOrganization().getCompany());
            organization.setDepartment(response.getOrganization().getDepartment());
            organization.setPosition(response.getOrganization().getPosition());
            profileDetails.setOrganization(organization);
        }

        if(response.getAppList() != null){
            ArrayList<AppSerivceIDDetails> appServiceIdDetailsArrayList = new ArrayList<>();
            // Each AppListInfo becomes one AppSerivceIDDetails holding its app id and service id.
            for (AppListInfo appListInfo : response.getAppList()){
                AppSerivceIDDetails appServiceIdDetails = new AppSerivceIDDetails();
                appServiceIdDetails.setAppId(appListInfo.getAppId());
                appServiceIdDetails.setServiceId(appListInfo.getSvcId());
                appServiceIdDetailsArrayList.add(appServiceIdDetails);
            }
            profileDetails.setAppServiceIdList(appServiceIdDetailsArrayList);
        }


        return profileDetails;
    }

    /**
     * Exact match against the two photo MIME strings. Calling equals on the constants means a null
     * mimeType returns false rather than throwing.
     */
    public static boolean isPhotoMimeType(String mimeType) {
        return "vnd.android.cursor.item/photo".equals(mimeType) || "vnd.android.cursor.item/photo_deleted".equals(mimeType);
    }

    /**
     * Scales only when the image is both taller and wider than the target, and then to exactly
     * width by height, without keeping the aspect ratio. For example, 800x600 with a 200x200
     * target becomes 200x200. An 800x150 image returns the same input array unchanged. Scaled
     * output is always a JPEG at quality 100.
     */
    public static byte[] resizeImage(byte[] data, int width, int height){
        byte[] resizedData = null;
        Bitmap resized = null;

        try{
            Bitmap original = BitmapFactory.decodeByteArray(data,0,data.length);
            if (original.getHeight() > height && original.getWidth() > width){
                resized = Bitmap.createScaledBitmap(original, width, height, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                resizedData = stream.toByteArray();
            }else{
                resizedData = data;
            }
        }catch (Exception e){
            CLog.e(e, TAG);
        }

        return resizedData;
    }

}
