/*
 * Compares the device's own profile data rows with a stored copy kept through CAgentProvider, and
 * turns the differences into a profile update for the server. A comparator calls onInserted,
 * onChanged and onDeleted for each differing row. Each callback queues a CustomCPO into agentCPO,
 * may upload or delete a photo file through ProfileManager, and sets a changed flag for that data
 * kind. getResult then re-reads the profile, builds a ProfileInfo from the flagged kinds only,
 * sends the image metadata list, and blanks kinds switched off with addOffEntry. The instance
 * keeps state between these calls, so the row callbacks must run before getResult, and applyBatch
 * writes everything that both of them queued.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.AddressInfo;
import com.samsung.android.sdk.ssf.contact.io.EmailInfo;
import com.samsung.android.sdk.ssf.contact.io.EventInfo;
import com.samsung.android.sdk.ssf.contact.io.ImageMetaInfoList;
import com.samsung.android.sdk.ssf.contact.io.ImageReqInfo;
import com.samsung.android.sdk.ssf.contact.io.OrganizationInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ActionProfileChanged implements ProfileComparator.ProfileChangeAction {
    private static final String TAG = ActionProfileChanged.class.getSimpleName();

    /**
     * Shared preferences file and key holding the highest image number sent last time.
     * makeImageInfoList uses this value to clear image slots that are no longer filled.
     */
    private static final String PREF_FILE = "contact_pref";
    private static final String PREF_MAX_PROFILE_IMAGE_COUNT = "max_profile_image_count";

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String PHOTO_DELETED_ITEM_TYPE = "vnd.android.cursor.item/photo_deleted";

    /**
     * Sets the size of insertprofileUrl and caps the sub image numbering in addImageInfoToList.
     */
    private static final int MAX_PROFILE_IMAGE_COUNT = 10;
    /**
     * Passed as the content id to every uploadProfileImage call in this class.
     */
    private static final int CONTENT_ID = 2;
    /**
     * Timeout for both upload paths. The delete helpers build a default ConnectTimeout instead.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 1, 1.0F);
    /**
     * Operations on the agent "profile" table, queued by the row callbacks and by
     * getProfileImgeUrl. Nothing reaches the database until applyBatch runs.
     */
    private ArrayList<CustomCPO> agentCPO = new ArrayList<CustomCPO>();
    private Context mContext = CommonApplication.getContext();
    /**
     * Maps a mime type to the flag given to addOffEntry. checkExcludingItemList skips a row
     * whenever its mime type is a key, whatever the value. applyIndividualItems blanks a field
     * only when the value is true.
     */
    private Map<String, Boolean> excludingItemsList = new HashMap<String, Boolean>();

    // To check changed items at content provider.
    private boolean mPhotoChanged = false;
    /**
     * Like mPhotoChanged, each of these flags is set by detectChanged and read by getResult to
     * decide which kinds to send.
     */
    private boolean mAddressChanged = false;
    private boolean mOrganizationChanged = false;
    private boolean mEventChanged = false;
    private boolean mEmailChanged = false;
    private boolean mNameChanged = false;
    /**
     * Set by onChanged when a photo row no longer holds a file id or bytes. makeImageInfoList then
     * builds no list.
     */
    private boolean mPhotoDeleted = false;

    /**
     * Status text read by checkStatusMessage. applyBatch saves it to CPref whenever it is
     * non-null.
     */
    private String mStatusMessage;
    /**
     * Public URLs of photos uploaded by the row callbacks, in upload order. insertprofileno is the
     * count stored so far and the next free index. addImageInfoToList reads the URLs back starting
     * from the last one.
     */
    private String[] insertprofileUrl = new String[MAX_PROFILE_IMAGE_COUNT];
    private int insertprofileno = 0;
    private String profilepath = null;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * Next number for a non-primary image. It starts at 2 because number 1 is kept for the primary
     * photo.
     */
    private int mSubImageCount = 2;
    /**
     * Image entries built in getResult and sent in one call by uploadProfileImageList.
     */
    private ArrayList<ImageReqInfo> imageInfoList = new ArrayList<ImageReqInfo>();

    /**
     * When the deleted-photo mime type is present, onDeleted keeps a removed photo's server URL
     * and path here instead of deleting the file. onInserted then reuses them for the next
     * photo_deleted row.
     */
    private boolean mHavePhotoDeletedMimeType = false;
    private String mDeletedPhotoUrl = null;
    private String mDeletedPhotoPath = null;

    /**
     * Set by the caller before the row callbacks run. It changes how onDeleted treats a removed
     * photo row.
     */
    @Override
    public void setHavePhotoDeletedMimeType(boolean isExist) {
        mHavePhotoDeletedMimeType = isExist;
    }

    /**
     * Keeps only the last two dash-separated parts and prefixes them with "--". For example,
     * "1990-05-17" splits into three parts; the loop starts at index 1, giving "-" then "--05"
     * then "--05-17". A null date is returned unchanged. getResult calls this only for the SER
     * CSC.
     */
    private String changeEventInfo(String date) {
        String ret = date;

        if (date != null) {
            String[] values = date.split("-");

            ret = "-";
            for (int i = values.length-2; i < values.length; i++) {
                ret = ret + "-" + values[i];
            }
        }

        return ret;
    }

    /**
     * Returns true when the row's mime type was registered through addOffEntry, whether its flag
     * is true or false. Any exception while reading the cursor is logged and gives false, so the
     * row is still processed.
     */
    private boolean checkExcludingItemList(Cursor cursor) {
        boolean ret = false;

        try {
            if (excludingItemsList != null
                    && excludingItemsList.containsKey(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE)))) {
                CLog.i(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE)) + " is excluded", TAG);

                ret = true;
            }
        } catch (Exception e) {
            CLog.e("CursorIndexOutOfBoundsException is occured, but discard this", TAG);
            ret = false;
        }

        return ret;
    }

    /**
     * Sets the changed flag for the row's mime type. Event rows count only when their type is
     * birthday. If that type cannot be read, the flag is set anyway so the event data is still
     * uploaded. Mime types not listed here, such as phone numbers, set no flag.
     */
    private void detectChanged(Cursor cursor) {
        String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));

        if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
            mEmailChanged = true;
        } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
            mAddressChanged = true;
        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
            try {
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))
                        == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    mEventChanged = true;
                }
            } catch (IllegalStateException e) {
                CLog.e("detectChanged - IllegalStateException is occured", TAG);
                mEventChanged = true; // To upload
            }
        } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            mNameChanged = true;
        } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
            mOrganizationChanged = true;
        } else if (Utils.isPhotoMimeType(mimeType)) {
            mPhotoChanged = true;
        }
    }

    /**
     * Handles a row that exists in the profile but not in the stored copy. A photo_deleted row
     * reuses the URL and path saved by onDeleted without uploading. Any other photo row is
     * uploaded first, by display photo file id if present or else by its blob. A failed upload
     * returns before anything is queued or flagged, so the row stays missing from the stored copy.
     * Every other row is queued without a URL.
     */
    @Override
    public void onInserted(Cursor centralCursor, Cursor remoteCursor) {
        if (checkExcludingItemList(centralCursor)) {
            return;
        }

        String[] imageUrl = null;

        if (!TextUtils.isEmpty(mDeletedPhotoUrl) && PHOTO_DELETED_ITEM_TYPE.equals(
                centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE)))) {
            agentCPO.add(AgentQueryHelper.insertProfileData(centralCursor, mDeletedPhotoUrl, mDeletedPhotoPath));
        } else if (Utils.isPhotoMimeType(centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE)))) {
            if (!TextUtils.isEmpty(centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)))) {
                imageUrl = uploadProfileImageUsingUrl(centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)));
            } else {
                imageUrl = uploadProfileImageUsingByte(centralCursor.getBlob(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
            }
            if (imageUrl == null) {
                CLog.i("uploadProfileImage result is NULL!!!!", TAG);
                return;
            }
            // The URL goes into the next free slot. The post-increment in the next call advances
            // the slot only after the URL is used.
            insertprofileUrl[insertprofileno] = imageUrl[0];
            profilepath = imageUrl[1];

            agentCPO.add(AgentQueryHelper.insertProfileData(centralCursor, insertprofileUrl[insertprofileno++], profilepath));
        } else {
            agentCPO.add(AgentQueryHelper.insertProfileData(centralCursor, null, null));
        }

        detectChanged(centralCursor);
    }

    /**
     * Handles a row present on both sides with different content. The photo test reads the mime
     * type from remoteCursor, the stored row, and the data is compared from centralCursor.
     * Unchanged photo data only refreshes the stored row.
     */
    @Override
    public void onChanged(Cursor centralCursor, Cursor remoteCursor) {
        String[] imageUrl;

        if (checkExcludingItemList(centralCursor)) {
            return;
        }

        if (Utils.isPhotoMimeType(remoteCursor.getString(remoteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE)))) {
            // The photo was cleared on the device. The row is updated and both photo flags are
            // set. No server file is deleted on this path.
            if (photoNotExist(centralCursor)) {
                CLog.d("onChanged : profile image not exist ", TAG);

                agentCPO.add(AgentQueryHelper.updateProfileData(centralCursor));
                mPhotoChanged = true;
                mPhotoDeleted = true;
                return;
            }

            if (!TextUtils.isEmpty(centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)))) {
                if (equalsPhotoFileId(centralCursor, remoteCursor)) {
                    CLog.d("onChanged : Same Photo ID ~~~", TAG);

                    agentCPO.add(AgentQueryHelper.updateProfileData(centralCursor));
                    return;
                } else {
                    // The old server file is deleted only after the replacement is uploaded. If the
                    // upload fails, the row is not updated and the old file is kept.
                    imageUrl = uploadProfileImageUsingUrl(centralCursor.getString(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)));
                    // A null result is caught by the check below, which returns before the row is
                    // queued.
                    if (imageUrl != null) {
                        deletePhotoFileUsingUrlIfExist(remoteCursor);
                    }
                }
            } else {
                if (equalsPhotoByte(centralCursor, remoteCursor)) {
                    CLog.d("onChanged : Same Photo ~~~", TAG);

                    agentCPO.add(AgentQueryHelper.updateProfileData(centralCursor));
                    return;
                } else {
                    imageUrl = uploadProfileImageUsingByte(centralCursor.getBlob(centralCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
                    if (imageUrl != null) {
                        deletePhotoFileUsingByteIfExist(remoteCursor);
                    }
                }
            }
            if (imageUrl == null) {
                CLog.i("uploadProfileImage result is NULL!!!!", TAG);
                return;
            }
            insertprofileUrl[insertprofileno] = imageUrl[0];
            profilepath = imageUrl[1];

            agentCPO.add(AgentQueryHelper.updateProfileDataWithImageUrl(centralCursor, insertprofileUrl[insertprofileno++], profilepath));
        } else {
            agentCPO.add(AgentQueryHelper.updateProfileData(centralCursor));
        }

        detectChanged(centralCursor);
        // detectChanged looks only at the new row and counts birthdays only. This extra check on
        // the stored row's mime type flags events for any changed event row, including one that is
        // no longer a birthday.
        String mime = remoteCursor.getString(remoteCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
        if (!mEventChanged && mime.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
            mEventChanged = true;
        }
    }

    /**
     * Handles a row that now exists only in the stored copy, so every read here uses remoteCursor.
     * The delete is always queued and flagged unless the mime type is excluded.
     */
    @Override
    public void onDeleted(Cursor centralCursor, Cursor remoteCursor) {
        if (checkExcludingItemList(remoteCursor)) {
            return;
        }

        if (Utils.isPhotoMimeType(remoteCursor.getString(remoteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE)))) {
            // With the deleted-photo mime type present, an ordinary photo row keeps its server
            // file. DATA13 holds the public URL and DATA12 the server path, the same columns
            // getProfileImgeUrl writes. Any other photo row has its server file deleted now.
            if (mHavePhotoDeletedMimeType
                    && ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(remoteCursor.getString(
                            remoteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE)))) {
                mDeletedPhotoUrl = remoteCursor.getString(remoteCursor.getColumnIndex(Data.DATA13));
                mDeletedPhotoPath = remoteCursor.getString(remoteCursor.getColumnIndex(Data.DATA12));
            } else {
                deleteProfileImageFromOrsServer(remoteCursor);
            }
        }
        agentCPO.add(AgentQueryHelper.deleteProfileData(remoteCursor));
        detectChanged(remoteCursor);
    }

    /**
     * Records a mime type the user switched on or off. A later call for the same key replaces the
     * flag.
     */
    @Override
    public void addOffEntry(String remoteItem, boolean offOrOn) {
        excludingItemsList.put(remoteItem, offOrOn);
    }

    /**
     * DATA12 holds the server path. An empty path means the row was never uploaded, so nothing is
     * deleted.
     */
    private static void deletePhotoFileUsingByteIfExist(Cursor cursor) {
        String filePath = cursor.getString(cursor.getColumnIndex(Data.DATA12));

        if (!TextUtils.isEmpty(filePath)) {
            // Delete Image
            deleteProfileImageUsingByte(cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)), filePath);
        }
    }

    /**
     * Same rule as the byte variant, but the image is identified by its display photo file id.
     */
    private static void deletePhotoFileUsingUrlIfExist(Cursor cursor) {
        String filePath = cursor.getString(cursor.getColumnIndex(Data.DATA12));

        if (!TextUtils.isEmpty(filePath)) {
            // Delete Image
            deleteProfileImageUsingUrl(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)), filePath);
        }
    }

    /**
     * Picks the delete path the same way uploads are chosen: by file id when one is present,
     * otherwise by the photo bytes.
     */
    private static void deleteProfileImageFromOrsServer(Cursor cursor) {
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)))) {
            deletePhotoFileUsingUrlIfExist(cursor);
        } else {
            deletePhotoFileUsingByteIfExist(cursor);
        }
    }

    /**
     * Blocking server delete. Returns true only on HTTP 200. Exceptions are printed and give
     * false. The callers in this file ignore the result.
     */
    public static boolean deleteProfileImageUsingByte(byte[] imageByte, String filePath) {
        DeleteFileResponse result = null;
        boolean rtn = false;

        CLog.d("deleteProfileImageUsingByte" + " filePath =" + filePath, TAG);

        try {
            result = ProfileManager.deleteProfileImageByByteBlocking(CommonApplication.getSsfClient(null), null, APP_ID, imageByte, filePath, new ConnectTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.httpStatusCode == 200) {
            rtn = true;
        } else {
            CLog.e("fail to deleteProfileImageUsingByte" + " result code =" + ((result != null) ? result.httpStatusCode : ""), TAG);
        }

        return rtn;
    }

    /**
     * getImagUri returns null for an empty, non-numeric or non-positive id. That null is passed to
     * the server call as it is, and any exception there yields false.
     */
    public static boolean deleteProfileImageUsingUrl(String photoId, String filePath) {
        DeleteFileResponse result = null;
        boolean rtn = false;
        Uri imageUri = getImagUri(photoId);

        CLog.d("deleteProfileImageUsingUrl = " + imageUri + "path" + filePath, TAG);

        try {
            result = ProfileManager.deleteProfileImageToORSBlocking(CommonApplication.getSsfClient(null), null, APP_ID, imageUri, filePath, new ConnectTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.httpStatusCode == 200) {
            rtn = true;
        } else {
            CLog.e("fail to deleteProfileImageUsingUrl" + " image result code =" + ((result != null) ? result.httpStatusCode : ""), TAG);
        }

        return rtn;
    }

    /**
     * Returns null on any failure, including a null image or a status other than 200. Index 0 is
     * the public URL and index 1 is the server path.
     */
    private String[] uploadProfileImageUsingByte(byte[] image) {
        // The array is dropped and null returned unless the upload answers 200. Any exception is
        // swallowed and leaves result null.
        String[] rtn = new String[2];

        InputStream dataStream = null;
        UploadFileResponse result = null;

        CLog.d("uploadProfileImageUsingByte" + " = ", TAG);
        try {
            dataStream = new ByteArrayInputStream(image);
            result = ProfileManager.uploadProfileImage(CommonApplication.getSsfClient(null), CONTENT_ID, APP_ID, dataStream, image.length, true, mConnectionTimeout);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (Exception e) {
            }
        }

        if (result != null && result.httpStatusCode == 200) {
            rtn[0] = result.getPublicUrl();
            rtn[1] = result.getPath();
        } else {
            CLog.e("fail to upload me profile image result code =" + ((result != null) ? result.httpStatusCode : ""), TAG);
            rtn = null;
        }

        return rtn;
    }

    /**
     * Reads the whole display photo through the content resolver, then uploads it like the byte
     * variant and returns the same two-element result. If the bytes cannot be read, no request is
     * sent and null is returned.
     */
    private String[] uploadProfileImageUsingUrl(String photoId) {
        String[] rtn = new String[2];

        InputStream dataStream = null;
        UploadFileResponse result = null;

        CLog.e("uploadProfileImageUsingUrl" + " = " + photoId, TAG);
        try {
            Uri imageUri = getImagUri(photoId);
            byte[] imageBytes = readUriData(imageUri);

            if (imageBytes != null) {
                int imageBytesLength = imageBytes.length;
                dataStream = new ByteArrayInputStream(imageBytes);
                CLog.e("uploadProfileImageUsingUrl" + " imageBytesLength = " + imageBytesLength + "dataStream.available= " + dataStream.available(), TAG);
                result = ProfileManager.uploadProfileImage(CommonApplication.getSsfClient(null), CONTENT_ID, APP_ID, dataStream, imageBytesLength, true, mConnectionTimeout);
            }
        } catch (InterruptedException e) {
            result = null;
        } catch (ExecutionException e) {
            result = null;
        } catch (Exception e) {
            result = null;
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (Exception e) {
            }
        }

        if (result != null && result.httpStatusCode == 200) {
            rtn[0] = result.getPublicUrl();
            rtn[1] = result.getPath();
        } else {
            CLog.e("fail to upload me profile image result code =" + ((result != null) ? result.httpStatusCode : ""), TAG);
            rtn = null;
        }
        return rtn;
    }

    /**
     * Parses the id and appends it to DisplayPhoto.CONTENT_URI, so "42" becomes
     * .../display_photo/42. A non-numeric id keeps the value 0, and 0 or less gives null.
     */
    private static Uri getImagUri(String photoId) {
        Uri imageUri = null;
        Long PhotoID = 0L;

        if (!TextUtils.isEmpty(photoId)) {
            try {
                PhotoID = Long.valueOf(photoId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            CLog.e("PhotoID =" + PhotoID, TAG);

            if (PhotoID > 0) {
                imageUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, PhotoID);
            }
        }

        return imageUri;
    }

    /**
     * Copies the stream in 16 KB chunks. data is set only after the whole stream is read, so an
     * IOException returns null rather than partial bytes. The finally block closes the stream and
     * the descriptor on both success and error.
     */
    private byte[] readUriData(Uri uri) {
        byte[] data = null;
        try {
            AssetFileDescriptor fd = CommonApplication.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                byte[] buffer = new byte[16384];
                FileInputStream is = fd.createInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    for (int len; (len = is.read(buffer)) != -1; ) {
                        baos.write(buffer, 0, len);
                    }
                    data = baos.toByteArray();
                } finally {
                    is.close();
                    fd.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so two rows without a file id count as the same
     * photo here.
     */
    private boolean equalsPhotoFileId(Cursor photoLocalCursor, Cursor PhotoServerCursor) {
        String photoFileId = photoLocalCursor.getString(photoLocalCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID));
        String jsonTag = PhotoServerCursor.getString(PhotoServerCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID));

        return TextUtils.equals(photoFileId, jsonTag);
    }

    /**
     * Arrays.equals is true for two null blobs as well as for identical contents.
     */
    private boolean equalsPhotoByte(Cursor photoLocalCursor, Cursor PhotoServerCursor) {
        byte[] photoByte = photoLocalCursor.getBlob(photoLocalCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        byte[] jsonTag = PhotoServerCursor.getBlob(PhotoServerCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

        return Arrays.equals(photoByte, jsonTag);
    }

    /**
     * A photo row counts as empty only when it has no file id and its blob is null or zero-length.
     */
    private boolean photoNotExist(Cursor cursor) {
        byte[] photoByte = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

        return (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)))
                && (photoByte == null || photoByte.length == 0));
    }

    /**
     * Always stores the current status in mStatusMessage for applyBatch. The status is put into
     * the profile only when it differs from the saved one, creating a ProfileInfo if none exists
     * yet.
     */
    private ProfileInfo checkStatusMessage(ProfileInfo profile) {
        ProfileInfo profileInfo = profile;
        final String statusString = CPref.getStatusMessage();
        mStatusMessage = ContactQueryHelper.getProfileStatusMessage(mContext);

        if (!TextUtils.equals(statusString, mStatusMessage)) {
            if (profileInfo == null) {
                profileInfo = new ProfileInfo();
            }

            profileInfo.setStatus(mStatusMessage);
        }

        return profileInfo;
    }

    /**
     * Numbers the images, then clears slots left over from the last upload. Example: the saved max
     * is 4, and this sync has a primary photo and one other image. The other image takes number 2
     * and mSubImageCount becomes 3. The pre-decrement sets it back to 2 and tmpImageCount to 2.
     * The loop then adds empty entries 3 and 4, and 2 is saved as the new max.
     */
    private void makeImageInfoList(Cursor cursor, ProfileInfo profileInfo) {
        if (!mPhotoDeleted) {
            addImageInfoToList(cursor, profileInfo);

            int tmpImageCount = --mSubImageCount;
            int maxImageCount = getMaxImageNo();

            CLog.d("tmpImageCount = " + tmpImageCount + "   maxImageCount = " + maxImageCount, TAG);

            while (mSubImageCount < maxImageCount) {
                ImageReqInfo imgInfo = new ImageReqInfo();
                imgInfo.setNum(++mSubImageCount);
                imgInfo.setImage("");
                imageInfoList.add(imgInfo);
            }
            setMaxImageNo(tmpImageCount);
        }
    }

    /**
     * Walks the photo rows from the cursor's current position. Each row is matched against the
     * stored profile images, by file id when it has one or else by bytes. A match takes its URL
     * from the stored row, uploading it if it has none. An unmatched row takes the next upload
     * URL, counting down from the last. When no upload URL is left, the index goes below zero; the
     * catch logs it and the row adds no entry.
     */
    private void addImageInfoToList(Cursor cursor, ProfileInfo profileInfo) {
        int IMAGE_NUM = this.insertprofileno - 1;

        String imageUrl = null;

        Cursor myImageCursor = AgentQueryHelper.getMyProifleImage(mContext);

        while (cursor.moveToNext()) {
            ImageReqInfo imgInfo = new ImageReqInfo();
            boolean isDiffImage = true;

            try {
                if (myImageCursor != null && myImageCursor.moveToFirst()) {
                    do {
                        String photoId = cursor.getString(cursor.getColumnIndex(Photo.PHOTO_FILE_ID));

                        if (!TextUtils.isEmpty(photoId)) {
                            String myPhotoId = myImageCursor.getString(myImageCursor.getColumnIndex(Photo.PHOTO_FILE_ID));
                            if (TextUtils.equals(photoId, myPhotoId)) {
                                isDiffImage = false;
                                imageUrl = getProfileImgeUrl(myImageCursor, true);
                                break;
                            }
                        } else {
                            byte[] photoByteTmp = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
                            byte[] myPhotoByte = myImageCursor.getBlob(
                                    myImageCursor.getColumnIndex(Photo.PHOTO));

                            if (Arrays.equals(photoByteTmp, myPhotoByte)) {
                                isDiffImage = false;
                                imageUrl = getProfileImgeUrl(myImageCursor, false);
                                break;
                            }
                        }
                    } while (myImageCursor.moveToNext());
                }

                // Images not found in the stored profile take the URLs uploaded in this sync, last one first.
                if (isDiffImage) {
                    imageUrl = insertprofileUrl[IMAGE_NUM--];
                    CLog.d("insertUrl: " + imageUrl, TAG);
                }

                // Only a primary row with the plain photo mime type becomes image 1 and sets the
                // profile's main URL. Every other row takes the next sub number.
                if (1 == cursor.getInt(cursor.getColumnIndex(Photo.IS_PRIMARY))
                        && Photo.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndex(Photo.MIMETYPE)))) {
                    imgInfo.setNum(1);
                    profileInfo.setImageUrl(imageUrl);
                } else {
                    imgInfo.setNum(mSubImageCount++);
                }

                imgInfo.setImage(imageUrl);
                imageInfoList.add(imgInfo);
            } catch (Exception e) {
                CLog.e(e, TAG);
            }

            // Stops once the sub number passes MAX_PROFILE_IMAGE_COUNT. Rows not yet read get no
            // entry.
            if (mSubImageCount > MAX_PROFILE_IMAGE_COUNT) {
                CLog.d("image Count MAX ~~ = " + mSubImageCount, TAG);
                break;
            }
        }

        if (myImageCursor != null) {
            myImageCursor.close();
        }
    }

    /**
     * Returns the stored public URL from DATA13 when there is one. Otherwise the image is
     * uploaded, and an update is queued that writes the new path and URL into that stored row by
     * _ID, so the next sync reuses them. A failed upload returns null.
     */
    private String getProfileImgeUrl(Cursor cursor, boolean usePhotoUrl) {
        String imageUrl = null;
        String[] imageUrls = null;

        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(Data.DATA13)))) {
            if (usePhotoUrl) {
                imageUrls = uploadProfileImageUsingUrl(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID)));
            } else {
                imageUrls = uploadProfileImageUsingByte(cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
            }

            if (imageUrls != null) {
                final CustomCPO.Builder cpoBuilder = CustomCPO.newUpdate("profile");
                cpoBuilder.withSelection(Phone._ID + "=?", new String[]{ cursor.getString(cursor.getColumnIndex(Phone._ID)) });
                cpoBuilder.withValue(Data.DATA12, imageUrls[1]);
                cpoBuilder.withValue(Data.DATA13, imageUrls[0]);
                agentCPO.add(cpoBuilder.build());

                imageUrl = imageUrls[0];

                CLog.d("no existing imageurl : " + imageUrl, TAG);
            }
        } else {
            imageUrl = cursor.getString(cursor.getColumnIndex(Data.DATA13));

            CLog.d("existing imageurl : " + imageUrl, TAG);
        }

        return imageUrl;
    }

    /**
     * apply() writes in the background, so a read right after may see the old value only in
     * another process; getMaxImageNo in this process sees the new one.
     */
    private void setMaxImageNo(int img_no) {
        settings = mContext.getSharedPreferences(PREF_FILE, 0);
        editor = settings.edit();
        editor.putInt(PREF_MAX_PROFILE_IMAGE_COUNT, img_no); // Set maximum count of images
        CLog.d("set max image count = " + img_no, TAG);
        editor.apply();
    }

    /**
     * Defaults to 0 when nothing was saved, so the first sync adds no empty clearing entries.
     */
    private int getMaxImageNo() {
        settings = mContext.getSharedPreferences(PREF_FILE, 0);
        int MaximageNo = settings.getInt(PREF_MAX_PROFILE_IMAGE_COUNT, 0);
        CLog.d("get max image count = " + MaximageNo, TAG);
        return MaximageNo;
    }

    /**
     * Always returns true. The status is saved before the batch. The batch runs only when
     * operations were queued, and agentCPO is not cleared afterwards.
     */
    public boolean applyBatch() {
        if (mStatusMessage != null) {
            CPref.setStatusMessage(mStatusMessage);
        }

        if (agentCPO.size() > 0) {
            CAgentProvider contProv = new CAgentProvider(mContext);
            contProv.applyBatch(agentCPO);
        }

        return true;
    }

    /**
     * mPhotoDeleted is not checked here because onChanged sets mPhotoChanged together with it.
     */
    private boolean isChanged() {
        if (mOrganizationChanged || mNameChanged || mEmailChanged || mEventChanged || mAddressChanged || mPhotoChanged) {
            return true;
        }

        return false;
    }

    /**
     * Sends every collected image entry in one metadata request. Exceptions are logged and leave
     * result false, and the outcome is only logged.
     */
    private void uploadProfileImageList(ArrayList<ImageReqInfo> imgList) {
        ImageMetaInfoList imgMetaInfo = new ImageMetaInfoList();
        Boolean result = false;
        imgMetaInfo.setImgs(imgList);

        CLog.d("uploadProfileImageList = " + imgList.size(), TAG);

        try {
            result = ProfileManager.updateProfileImageMeta(CommonApplication.getSsfClient(null), imgMetaInfo, null);
        } catch (ContactException e) {
            CLog.i("ContactException " + e.toString(), TAG);
        } catch (InterruptedException e) {
            CLog.i("InterruptedException " + e.toString(), TAG);
        } catch (ExecutionException e) {
            CLog.i("ExecutionException " + e.toString(), TAG);
        }

        if (result) {
            CLog.i("uploadProfileImageList - SUCCESS", TAG);
        } else {
            CLog.i("uploadProfileImageList - FAILED", TAG);
        }
    }

    /**
     * Builds the server profile from the device profile. On Samsung devices the query is limited
     * to the profile account. Only flagged kinds are read. With the SER CSC, addresses carry only
     * type, city, region and country, birthdays are shortened, the name is the given name, and
     * organization is left out.
     */
    @Override
    public ProfileInfo getResult() {
        Uri profile_uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
        profile_uri = profile_uri.buildUpon().build();

        if (CommonFeature.getIsSamsungDevice()) {
            profile_uri = profile_uri.buildUpon()
                    .appendQueryParameter(RawContacts.ACCOUNT_NAME, CommonFeature.getProfileAccountName())
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, CommonFeature.getProfileAccountType())
                    .build();
        }

        Cursor cursor = mContext.getContentResolver().query(
                profile_uri, null, null, null, Contacts._ID + " ASC");

        String cscName = CscUtil.getCSC();
        boolean isSer = "SER".equalsIgnoreCase(cscName);
        ProfileInfo profile = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mimetype = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
                    if (mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
                        if (mEmailChanged) {
                            String type = cursor.getString(cursor.getColumnIndex(Email.TYPE));
                            String data = cursor.getString(cursor.getColumnIndex(Email.DATA));
                            String label = cursor.getString(cursor.getColumnIndex(Email.LABEL));
                            final EmailInfo email = new EmailInfo(type, data);
                            email.setLabel(label);
                            if (profile == null) {
                                profile = new ProfileInfo();
                            }
                            profile.addEmail(email);
                        }
                    } else if (mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        if (mAddressChanged) {
                            final String type = cursor.getString(cursor.getColumnIndex(StructuredPostal.TYPE));
                            final String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                            final String region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                            final String COUNTRY = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));

                            final AddressInfo address = new AddressInfo(type);

                            if (!isSer) {
                                final String address1 = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                                final String label = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
                                final String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                                final String pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                                final String address6 = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                                final String postCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));

                                address.setD1(address1);
                                address.setLabel(label);
                                address.setStreet(street);
                                address.setPobox(pobox);
                                address.setD6(address6);
                                address.setPostcode(postCode);
                            }

                            address.setcity(city);
                            address.setRegion(region);
                            address.setCountry(COUNTRY);

                            if (profile == null) {
                                profile = new ProfileInfo();
                            }
                            profile.addAddress(address);
                        }
                    } else if (mimetype.equals(Event.CONTENT_ITEM_TYPE)) {
                        if (mEventChanged && cursor.getInt(cursor.getColumnIndex(Event.TYPE))
                                == Event.TYPE_BIRTHDAY) {
                            final String type = cursor.getString(cursor.getColumnIndex(Event.TYPE));
                            String startDate = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
                            final String EventD14 = cursor.getString(cursor.getColumnIndex(Data.DATA14));
                            final String EventD15 = cursor.getString(cursor.getColumnIndex(Data.DATA15));

                            if (isSer) {
                                startDate = changeEventInfo(startDate);
                            }

                            final EventInfo event = new EventInfo(type, startDate);
                            event.setD14(EventD14);
                            event.setD15(EventD15);
                            if (profile == null) {
                                profile = new ProfileInfo();
                            }
                            profile.addEvent(event);
                        }
                    } else if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        if (mNameChanged) {
                            final String name = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                            String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));

                            if (profile == null) {
                                profile = new ProfileInfo();
                            }

                            if (!isSer) {
                                profile.setName(name);
                            } else {
                                profile.setName(givenName);
                            }
                        }
                    } else if (mimetype.equals(Organization.CONTENT_ITEM_TYPE)) {
                        if (mOrganizationChanged && !isSer) {
                            final OrganizationInfo orgItem = new OrganizationInfo(
                                    cursor.getString(cursor.getColumnIndex(Organization.COMPANY)),
                                    cursor.getString(cursor.getColumnIndex(Organization.TITLE)),
                                    cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT)));
                            if (profile == null) {
                                profile = new ProfileInfo();
                            }
                            profile.setOrganization(orgItem);
                        }
                    } else if (Utils.isPhotoMimeType(mimetype)) {
                        // The first photo row triggers a separate query of all photo and
                        // photo_deleted rows, newest _ID first, to build the image list. Clearing
                        // mPhotoChanged afterwards makes later photo rows in the outer loop do
                        // nothing.
                        if (mPhotoChanged) {
                            if (profile == null) {
                                profile = new ProfileInfo();
                            }
                            try {
                                Cursor profileImageCursor = mContext.getContentResolver().query(
                                        profile_uri, null,
                                        Data.MIMETYPE + " = ? OR " + Data.MIMETYPE + " = ? ", new String[]{Photo.CONTENT_ITEM_TYPE, PHOTO_DELETED_ITEM_TYPE}, Contacts._ID + " DESC");

                                try {
                                    if (profileImageCursor != null) {
                                        CLog.i("Contact Photo Count :  " + profileImageCursor.getCount(), TAG);
                                        makeImageInfoList(profileImageCursor, profile);
                                    }
                                } finally {
                                    if (profileImageCursor != null) {
                                        profileImageCursor.close();
                                    }
                                }
                            } catch (Exception e) {
                                CLog.e(e, TAG);
                            }

                            mPhotoChanged = false;

                            // An empty string rather than null is sent when no primary photo set
                            // the URL.
                            if (profile.getImageUrl() == null) {
                                profile.setImageUrl("");
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                CLog.i("getResult() - cursor size is " + cursor.getCount(), TAG);
            }

            // No image exists in MyProfile database.
            if (mPhotoChanged && imageInfoList.isEmpty()
                    && (profile == null || TextUtils.isEmpty(profile.getImageUrl()))) {
                CLog.i("all profile image is deleted", TAG);
                ImageReqInfo imgInfo = new ImageReqInfo();
                imgInfo.setNum(0);
                imgInfo.setImage("");
                imageInfoList.add(imgInfo);
                setMaxImageNo(0);
            }
            // Upload profile images in Android phone to server.
            if (!imageInfoList.isEmpty()) {
                CLog.e("imageInfoList Count = " + imageInfoList.size(), TAG);
                uploadProfileImageList(imageInfoList); // upload image list
            }

            // If the profile query returned no rows, all six kinds are marked. Otherwise only the
            // flagged kinds are, and the photo flag is usually false by now after the photo step
            // above.
            if (isChanged()) {
                if (profile == null) {
                    profile = new ProfileInfo();
                }

                if (cursor != null && cursor.getCount() == 0) {
                    profile.initMultiField(true, true, true, true, true, true);
                } else {
                    profile.initMultiField(mEmailChanged, mAddressChanged, mEventChanged, mOrganizationChanged, mNameChanged, mPhotoChanged);
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Any exception above is only logged, so the profile built so far still goes through the
        // status check and the exclusions.
        return applyIndividualItems(checkStatusMessage(profile));
    }

    /**
     * For email, address, event and organization kinds switched off with a true flag, sends an
     * empty list or a blank organization, creating a ProfileInfo if needed. Name and photo are not
     * handled here. Keys with a false flag are not blanked, although their rows are still skipped
     * by checkExcludingItemList.
     */
    private ProfileInfo applyIndividualItems(ProfileInfo profile) {
        if (!excludingItemsList.isEmpty()) {
            if (excludingItemsList.containsKey(Email.CONTENT_ITEM_TYPE)
                    && excludingItemsList.get(Email.CONTENT_ITEM_TYPE) == true) {
                if (profile == null) {
                    profile = new ProfileInfo();
                }
                final ArrayList<EmailInfo> email = new ArrayList<EmailInfo>();
                profile.setEmail(email);
            }
            if (excludingItemsList.containsKey(StructuredPostal.CONTENT_ITEM_TYPE)
                    && excludingItemsList.get(StructuredPostal.CONTENT_ITEM_TYPE) == true) {
                if (profile == null) {
                    profile = new ProfileInfo();
                }
                final ArrayList<AddressInfo> address = new ArrayList<AddressInfo>();
                profile.setAddress(address);
            }
            if (excludingItemsList.containsKey(Event.CONTENT_ITEM_TYPE)
                    && excludingItemsList.get(Event.CONTENT_ITEM_TYPE) == true) {
                if (profile == null) {
                    profile = new ProfileInfo();
                }
                final ArrayList<EventInfo> event = new ArrayList<EventInfo>();
                profile.setEvent(event);
            }
            if (excludingItemsList.containsKey(Organization.CONTENT_ITEM_TYPE)
                    && excludingItemsList.get(Organization.CONTENT_ITEM_TYPE) == true) {
                if (profile == null) {
                    profile = new ProfileInfo();
                }
                final OrganizationInfo org = new OrganizationInfo("", "", "");
                profile.setOrganization(org);
            }
        }

        return profile;
    }
}
