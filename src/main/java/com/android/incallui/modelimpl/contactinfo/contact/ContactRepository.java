/*
 * Looks up contacts for calls in the platform contacts provider and caches the results as lists of
 * ContactModel, with the phone number as the key. A lookup tries the call's original number, then
 * its current number if that differs, then the username part of a SIP address, and keeps the first
 * list a query yields. One model is then picked from that list, and the contact the user selected
 * is preferred. setUp registers a ContentObserver on the contacts table, and changes are coalesced
 * through a Handler. Two seconds after the first change the cache is cleared and each registered
 * ContactChangeListener is told. standBy drops a pending update, and tearDown clears the cache and
 * listeners and unregisters the observer.
 */
package com.android.incallui.modelimpl.contactinfo.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.RxUtils;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.model.contactinfo.contact.ContactModelFactory;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.modelimpl.common.CursorUtils;
import com.android.incallui.modelimpl.common.MainLooperContentObserver;
import com.android.incallui.modelimpl.common.PhoneNumberHelper;
import com.android.incallui.modelimpl.repository.CacheableRepository;
import com.android.incallui.modelimpl.rxutils.RxContentResolver;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * ContactRepository implements ContactDataSource.
 */

public class ContactRepository extends
        CacheableRepository<String, List<ContactModel>> implements ContactDataSource {

    private static final String TAG = ContactRepository.class.getSimpleName();

    /**
     * Message code for the delayed cache reset; at most one such message is pending at a time.
     */
    private static final int CONTACT_INFO_UPDATE = 101;

    /**
     * Milliseconds between the first contacts change and the cache reset; further changes inside
     * this window fold into the same update.
     */
    private static final int CONTACT_INFO_UPDATE_DELAY = 2000;

    /**
     * Copy-on-write, so the handler can iterate the listeners while others are added or removed;
     * each loop works on a snapshot.
     */
    private List<ContactChangeListener> mOnChangedListener =
            new CopyOnWriteArrayList<>();

    /**
     * Fires for any change under ContactsContract.Contacts.CONTENT_URI, descendants included, once
     * setUp has registered it.
     */
    private ContentObserver mContentObserver = new MainLooperContentObserver() {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.d(getTag(), "onChange: " + selfChange);
            // Only a change with no update pending schedules one. Example: changes at 0 ms and 500
            // ms give a single reset at 2000 ms, not two.
            if (!mHandler.hasMessages(CONTACT_INFO_UPDATE)) {
                mHandler.sendEmptyMessageDelayed(CONTACT_INFO_UPDATE, CONTACT_INFO_UPDATE_DELAY);
            }
        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the repository, so
     * resets and listener calls run on that thread.
     */
    Handler mHandler = new Handler(new ContactRepositoryHandler());

    /**
     * Appended with the value true as a query parameter on both kinds of phone lookup URI built
     * here.
     */
    protected static final String INCLUDE_PROFILE = "INCLUDE_PROFILE";

    /**
     * Contact-ID bases that split IDs into user ranges: [1000000000, 1500000000) is user type 1,
     * [1500000000, 1700000000) is type 2, and from 1700000000 up it is type 3. determineUserType
     * tests these ranges and getContactModelFromCursorInternal subtracts them.
     */
    private static final long ENTERPRISE_CONTACT_ID_BASE = 1000000000L;
    private static final long KNOX_CONTACT_ID_BASE = 1500000000L;
    private static final long KNOX_CONTACT_ID_OFFSET = 500000000L;
    private static final long SECURE_FOLDER_CONTACT_ID_BASE = 1700000000L;
    private static final long SECURE_FOLDER_CONTACT_ID_OFFSET = 700000000L;

    protected SystemDataSource mSystemRepository;

    /**
     * Columns asked for on each number lookup; built once in the constructor and reused by every
     * number query.
     */
    String[] mProjection;

    /**
     * Null until setContactModelFactory is called; createContactModel then falls back to
     * ContactModelImpl.
     */
    private ContactModelFactory mContactModelFactory;

    public ContactRepository(Context appContext, int maxCacheSize,
            ExecutorService cacheEvictExecutor) {
        super(appContext, maxCacheSize, cacheEvictExecutor, new ArrayList<>());

        List<String> projections = new ArrayList<>();
        projections.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        projections.add(ContactsContract.PhoneLookup.DATA_ID);
        projections.add(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
        projections.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        projections.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_SOURCE);
        projections.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE);
        projections.add(ContactsContract.PhoneLookup.NUMBER);
        projections.add(ContactsContract.PhoneLookup.NORMALIZED_NUMBER);
        projections.add(ContactsContract.PhoneLookup.LABEL);
        projections.add(ContactsContract.PhoneLookup.TYPE);
        projections.add(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE);
        projections.add(ContactsContract.CommonDataKinds.Phone.SEND_TO_VOICEMAIL);
        projections.add(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        projections.add(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
        projections.add(ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID);

        mProjection = projections.toArray(new String[0]);
    }

    @Override
    public void setUp() {
        Logger.d(getTag(), "setUp");
        try {
            // A null resolver skips registration instead of failing. A SecurityException from
            // registering is logged, and setUp goes on without change updates.
            Optional.ofNullable(mAppContext.getContentResolver())
                    .ifPresent(cr -> {
                        Logger.dbg(getTag(), "registerContentObserver: "
                                + mContentObserver.hashCode());
                        cr.registerContentObserver(
                                ContactsContract.Contacts.CONTENT_URI,
                                true, mContentObserver);
                    });
        } catch (SecurityException e) {
            Logger.warn(getTag(), "ignore for SecurityException");
        }
    }

    @Override
    public void standBy() {
        Logger.d(getTag(), "standBy");
        // Cancels a scheduled cache reset, so changes seen just before standBy trigger no listener
        // callback; the observer stays registered.
        if (mHandler.hasMessages(CONTACT_INFO_UPDATE)) {
            mHandler.removeMessages(CONTACT_INFO_UPDATE);
        }
    }

    @Override
    public void tearDown() {
        Logger.d(getTag(), "tearDown");
        // The cache and listeners are dropped before unregistering, so a SecurityException there
        // still leaves no cached entries or callbacks.
        super.clearCache();
        mOnChangedListener.clear();
        try {
            Optional.of(mAppContext.getContentResolver())
                    .ifPresent(cr -> {
                        Logger.d(getTag(), "unregisterContentObserver: "
                                + mContentObserver.hashCode());
                        cr.unregisterContentObserver(mContentObserver);
                    });
        } catch (SecurityException e) {
            Logger.warn(getTag(), "ignore for SecurityException");
        }
    }

    @Override
    public Maybe<ContactModel> getContactModelByCallModel(CallModel callModel) {
        String number = CallModelUtils.getPhoneNumber(callModel);
        if (callModel == null || number == null || TextUtils.isEmpty(number)) {
            Logger.w(getTag(), "number is empty");
            return Maybe.empty();
        }

        // The number is the key passed, with the lookup stream, to the base class's concatValue.
        // The list that comes back is reduced to one model, and a null pick goes through
        // RxUtils.ofNullable.
        return concatValue(
                number,
                getContactModelList(callModel))
                .flatMap(contactModels ->
                        RxUtils.ofNullable(
                                getProperContactModel(contactModels, callModel)));
    }

    private ContactModel getProperContactModel(List<ContactModel> contactModels, CallModel
            callModel) {
        // Example with models whose IDs are 12 and 40: a selected ID of 40 gives 40, 99 gives 12
        // (the first), and -1 skips the search and gives 12. An empty list yields null.
        long userSelectedContactId = callModel.getCallModelExtras().getUserSelectedContactId();
        ContactModel firstContactModel =
                contactModels
                .stream()
                .findFirst()
                .orElse(null);

     return userSelectedContactId > -1
     ?
     contactModels.stream()
        .filter(contactModel ->
            Objects.equals(contactModel.getContactId(), userSelectedContactId))
        .findFirst()
        .orElse(firstContactModel)
     : firstContactModel;
    }

    @Override
    public boolean isSavedPhoneNumberInContact(String number) {
        // True only when the lookup returns at least one row. A null or empty number, a null
        // cursor, no rows or any exception give false.
        boolean isSavedNumber = false;
        if (number != null && number.length() > 0) {
            long before = System.currentTimeMillis();
            // try-with-resources closes the cursor even when moveToFirst throws; the time taken is
            // logged either way.
            try(Cursor cursor = mAppContext.getContentResolver().query(getContactUri(number),
                    mProjection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    isSavedNumber = true;
                }
            } catch (Exception e) {
                Logger.warn(getTag(), "isSavedPhoneNumberInContact fail! " + e);
            }
            Logger.d(getTag(),
                    "isSavedPhoneNumberInContact query time : "
                            + (System.currentTimeMillis() - before));
        }
        return isSavedNumber;
    }

    @Override
    public Maybe<ContactModel> getContactModelByUri(Uri uri) {
        if (uri == null) {
            return Maybe.empty();
        }
        // Queries with a null projection, so every column the URI offers comes back. Only the
        // first row's model is emitted, and the chain is composed with RxUtils.asyncMaybe on the
        // available scheduler.
        return RxContentResolver.query(
                mAppContext.getContentResolver(), uri, null,
                null, null, null)
                .flatMap(this::getContactModelListFromCursor)
                .flatMap(contactModels -> RxUtils.ofNullable(contactModels.stream().findFirst()
                        .orElse(null)))
                .compose(RxUtils.asyncMaybe(getAvailableScheduler()));
    }

    @Override
    public Maybe<ContactModel> getContactModelByUserId(CallModel callModel, int userId) {
        // userId only appears in the log; the lookup itself is the same as
        // getContactModelByCallModel.
        Logger.d(getTag(), "getContactModelByUserId " + userId);
        return getContactModelByCallModel(callModel);
    }

    protected Maybe<List<ContactModel>> getContactModelList(CallModel callModel) {
        String number = callModel.getNumber();
        String originalNumber = callModel.getOriginalNumber();

        // Maybe.concat subscribes to the sources one after another, and firstElement stops at the
        // first one that emits, so a later query runs only when the earlier ones complete empty.
        // When number equals originalNumber, the second source is empty so the same query is not
        // repeated.
        return Maybe.concat(
                getContactModelListFromDB(originalNumber),
                Objects.equals(number, originalNumber)
                        ? Maybe.empty() :
                        getContactModelListFromDB(number),
                getContactModelListFromSIP(number)
        ).firstElement();
    }

    private Maybe<List<ContactModel>> getContactModelListFromDB(String number) {
        // Null or empty numbers complete empty, which lets getContactModelList move on to its next
        // source.
        if (number == null || TextUtils.isEmpty(number)) {
            return Maybe.empty();
        }

        return RxContentResolver.queryDebug(
                getTag(), mAppContext.getContentResolver(), getContactUri(number),
                mProjection, null, null, null)
                .flatMap(this::getContactModelListFromCursor);
    }

    protected Uri getContactUri(String number) {
        // The enterprise filter URI lets personal and work-profile contacts both match. The SIP
        // flag is true only when PhoneNumberHelper sees a URI-style number.
        return ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI.buildUpon()
            .appendPath(number)
            .appendQueryParameter(INCLUDE_PROFILE, "true")
            .appendQueryParameter(ContactsContract.PhoneLookup.QUERY_PARAMETER_SIP_ADDRESS,
                    String.valueOf(PhoneNumberHelper.isUriNumber(number)))
            .build();
    }

    Maybe<List<ContactModel>> getContactModelListFromSIP(String number) {
        if (TextUtils.isEmpty(number)) {
            Logger.w(getTag(), "getContactModelFromSIP: empty");
            return Maybe.empty();
        }

        // Only URI-style numbers reach the query, and only when their username part is a global
        // phone number. That username is then looked up as an ordinary number, without the SIP
        // flag.
        if (PhoneNumberHelper.isUriNumber(number)) {
            String username = PhoneNumberHelper.getUsernameFromUriNumber(number);
            if (PhoneNumberUtils.isGlobalPhoneNumber(username)) {
                final Uri contactUri = ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI
                        .buildUpon()
                        .appendPath(username)
                        .appendQueryParameter(INCLUDE_PROFILE, "true")
                        .build();

                return RxContentResolver.queryDebug(
                        getTag(), mAppContext.getContentResolver(), contactUri,
                        mProjection, null, null, null)
                        .flatMap(this::getContactModelListFromCursor);
            }
        }
        return Maybe.empty();
    }

    @Override
    public void addContactChangeListener(ContactChangeListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per update.
        if (!mOnChangedListener.contains(listener)) {
            mOnChangedListener.add(listener);
        }
    }

    @Override
    public boolean removeContactChangeListener(ContactChangeListener listener) {
        // Returns whether the listener was registered before this call.
        return mOnChangedListener.remove(listener);
    }

    @Override
    public void setContactModelFactory(ContactModelFactory contactModelFactory) {
        mContactModelFactory = contactModelFactory;
    }

    private class ContactRepositoryHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d(getTag(), "handleMessage: " + msg);
            // The cache is cleared before listeners are called, so lookups they start from
            // onContactChanged find no old entries. Returning true marks the message as handled;
            // any other code returns false.
            if (msg.what == CONTACT_INFO_UPDATE) {
                clearCache();
                for (ContactChangeListener listener : mOnChangedListener) {
                    listener.onContactChanged();
                }
                return true;
            }
            return false;
        }
    }

    protected Maybe<List<ContactModel>> getContactModelListFromCursor(Cursor cursor) {
        List<ContactModel> contactModels = new ArrayList<>();
        // Walks from the cursor's current position to the end, with one model per row. An empty
        // cursor still emits an empty list rather than completing empty.
        while (cursor.moveToNext()) {
            contactModels.add(getContactModelFromCursorInternal(cursor));
        }
        return Maybe.just(contactModels);
    }

    private ContactModel createContactModel() {
        // The injected factory wins when set; either path gets the context and the available
        // scheduler for photo caching.
        return (mContactModelFactory != null) ?
              mContactModelFactory.createContactModel(mAppContext, getAvailableScheduler()) :
              new ContactModelImpl(mAppContext, getAvailableScheduler());
    }

    private ContactModel getContactModelFromCursorInternal(Cursor cursor) {
        ContactModel contactModel = createContactModel();
        contactModel.setDisplayName(CursorUtils.getString(cursor,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        contactModel.setDisplayNameSource(CursorUtils.getInt(cursor,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_SOURCE));
        contactModel.setNumber(CursorUtils.getString(cursor,
                ContactsContract.PhoneLookup.NUMBER));
        contactModel.setNormalizedNumber(CursorUtils.getString(cursor,
                ContactsContract.PhoneLookup.NORMALIZED_NUMBER));
        contactModel.setType(CursorUtils.getInt(cursor,
                ContactsContract.PhoneLookup.TYPE));
        contactModel.setLabel(CursorUtils.getString(cursor,
                ContactsContract.PhoneLookup.LABEL));

        // Stays -1 when the row has no contact ID column; determineUserType then returns 0, and
        // the actual contact ID is also -1.
        long contactId = -1L;

        int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        if (columnIndex != -1) {
            contactId = cursor.getLong(columnIndex);
            contactModel.setContactId(contactId);

            String lookupKey = CursorUtils.getString(cursor,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            // A lookup URI needs both a non-negative ID and a non-empty lookup key; otherwise it
            // stays unset.
            if (contactId > -1 && !TextUtils.isEmpty(lookupKey)) {
                contactModel.setLookupUri(ContactsContract.Contacts.getLookupUri(contactId, lookupKey));
            }
        } else {
            Logger.warn(getTag(), "Couldn't find contactId from cursor");
        }

        // DATA_ID is read as an int and widened into the model's long field.
        contactModel.setContactDataId(
                CursorUtils.getInt(cursor, ContactsContract.PhoneLookup.DATA_ID));

        int userType = determineUserType(contactId);
        contactModel.setUserType(userType);
        // The alternative name is stored only for IDs the platform reports as work-profile
        // contacts.
        if (ContactsContract.Contacts.isEnterpriseContactId(contactId)) {
            contactModel.setNameAlternative(CursorUtils.getString(cursor,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
        }

        // User types: 1 = work profile, 2 = Knox, 3 = Secure Folder, 0 = current user
        if (userType == 2) {
            // Subtracting the matching base recovers the per-user ID: 1500000007 as type 2 gives
            // 7, and 1000000005 as type 1 gives 5.
            contactModel.setActualContactId(contactId - KNOX_CONTACT_ID_BASE);
        } else if (userType == 3) {
            // Subtract the Secure folder base to get the actual local ID of the contact
            contactModel.setActualContactId(contactId - SECURE_FOLDER_CONTACT_ID_BASE);
        } else if (userType == 1) {
            contactModel.setActualContactId(contactId - ENTERPRISE_CONTACT_ID_BASE);
        } else {
            // Type 0 keeps the ID unchanged, including -1.
            contactModel.setActualContactId(contactId);
        }

        final String photoUriString =
                CursorUtils.getString(cursor, ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        // Empty strings leave the URI null, so the model's photo getters complete empty.
        if (photoUriString != null && !TextUtils.isEmpty(photoUriString)) {
            contactModel.setPhotoUri(getPhotoUri(photoUriString));
        }
        final String thumbnailUriString =
                CursorUtils.getString(cursor, ContactsContract.CommonDataKinds.Phone
                        .PHOTO_THUMBNAIL_URI);
        if (thumbnailUriString != null && !TextUtils.isEmpty(thumbnailUriString)) {
            contactModel.setThumbnailPhotoUri(getPhotoUri(thumbnailUriString));
        }
        return contactModel;
    }

    /**
     * Profile IDs are first shifted down by a fixed base, and the result is then placed in a
     * range. For example, 1700000003 gives 3 and 42 gives 0. Any value below 1000000000, negatives
     * included, gives 0.
     */
    private int determineUserType(long contactId)  {
        long userId = -1L;
        if (ContactsContract.isProfileId(contactId)) {
            userId = contactId - 9223372034707292160L;
        } else {
            userId = contactId;
        }
        if (userId >= ENTERPRISE_CONTACT_ID_BASE && userId < KNOX_CONTACT_ID_BASE) {
            return 1;
        } else if (userId >= KNOX_CONTACT_ID_BASE && userId < SECURE_FOLDER_CONTACT_ID_BASE) {
            return 2;
        } else if (userId >= SECURE_FOLDER_CONTACT_ID_BASE &&
                    userId < 9223372034707292160L) {
            return 3;
        }
        return 0;
    }


    private Uri getPhotoUri(String photoUri) {
        return Uri.parse(photoUri);
    }

    public void setSystemDataSource(SystemDataSource systemDataSource) {
        mSystemRepository = systemDataSource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
