/*
 * Looks up a remote call's number in the contacts and copies the matching contact's id, name,
 * number type and label, photo and ringtone onto the call. startQuery sends an asynchronous phone
 * lookup with the call itself as the cookie. onQueryComplete reads the first row, loads the photo,
 * closes the cursor and then reports the call to RemoteCallList. The one shared instance holds
 * only the application context.
 */
package com.android.incallui.remotecall.contact;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;

import java.io.InputStream;

/**
 * Looks up the contact of a remote call's number and fills the call's name, label, photo and
 * ringtone, then tells RemoteCallList that the call changed.
 */
public class RemoteContactInfoCache {
    private static final String TAG = "RemoteContactInfoCache";

    /**
     * Order matters here, because onQueryComplete reads these columns by index 0 to 5 in exactly
     * this order.
     */
    private static final String[] PROJECTION = new String[] {
            PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL,
            PhoneLookup.PHOTO_URI, PhoneLookup.CUSTOM_RINGTONE
    };

    private static RemoteContactInfoCache sInstance;

    private final Context mContext;
    private final QueryHandler mHandler;

    private RemoteContactInfoCache(Context context) {
        mContext = context;
        mHandler = new QueryHandler(context);
    }

    public static synchronized RemoteContactInfoCache getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, because the instance stays
            // in a static field for the life of the process.
            sInstance = new RemoteContactInfoCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public void startQuery(RemoteCall call) {
        // A call with no number is not queried, so RemoteCallList gets no update for it.
        if (call == null || TextUtils.isEmpty(call.getNumber())) {
            return;
        }
        // The number is URI-encoded so that characters such as '#' or '+' don't break the filter
        // path.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(call.getNumber()));
        mHandler.startQuery(0, call, uri, PROJECTION, null, null, null);
    }

    private final class QueryHandler extends AsyncQueryHandler {
        QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RemoteCall call = (RemoteCall) cookie;
            try {
                // When several contacts share the number, only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    long personId = cursor.getLong(0);
                    call.setContactExist(true);
                    call.setPersonId(personId);
                    call.setName(cursor.getString(1));
                    call.setNumberType(cursor.getInt(2));
                    call.setNumberLabel(cursor.getString(3));
                    // The label text comes from the type and the custom label. For a custom type
                    // the stored label is used; otherwise the type's standard name is used.
                    call.setPhoneLabel(ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            mContext.getResources(), cursor.getInt(2), cursor.getString(3))
                            .toString());
                    String photoUri = cursor.getString(4);
                    if (photoUri != null) {
                        call.setPhotoUri(Uri.parse(photoUri));
                        call.setPhoto(loadPhoto(Uri.parse(photoUri)));
                    }
                    String ringtone = cursor.getString(5);
                    if (ringtone != null) {
                        call.setRingtoneUri(Uri.parse(ringtone));
                    }
                    Log.d(TAG, "contact found for " + call.getDialogID());
                } else {
                    call.setContactExist(false);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs whether or not a contact was found, and after the cursor is closed, so
            // listeners also learn when contactExist was set to false.
            RemoteCallList.getInstance().onCallUpdated(call);
        }
    }

    /**
     * Any failure to open or decode the photo gives null, and try-with-resources closes the stream
     * either way.
     */
    private Drawable loadPhoto(Uri photoUri) {
        try (InputStream in = mContext.getContentResolver().openInputStream(photoUri)) {
            return in == null ? null : Drawable.createFromStream(in, photoUri.toString());
        } catch (Exception e) {
            Log.d(TAG, "loadPhoto: " + e);
            return null;
        }
    }
}
