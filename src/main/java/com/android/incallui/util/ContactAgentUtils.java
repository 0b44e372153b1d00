/*
 * Connects the in-call UI to an external contact service. It maps presence codes to drawable ids,
 * reads a contact's presence and a per-number flag from the contacts provider, and asks the
 * service for contact images. startContactAgentAsync does its checks on an AsyncTask thread. For
 * saved contacts it goes on only when isBizringByMsisdn finds a true flag, and then
 * startContactAgent sends an explicit service intent. The reply comes back as a broadcast to
 * ContactAgentReceiver, which builds a CoreAppsContact from the extras, stores it in
 * CoreAppsContactManager and refreshes the call notification.
 */
package com.android.incallui.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.StatusUpdates;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;

import java.util.concurrent.RejectedExecutionException;

public class ContactAgentUtils {
    /**
     * The request action used by startContactAgent; ContactAgentReceiver only acts on broadcasts
     * carrying the _RESULT action below.
     */
    public static String ACTION_CONTACT_ORIGINAL_IMAGE = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE";
    public static String ACTION_CONTACT_ORIGINAL_IMAGE_RESULT = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT";
    private static final String LOG_TAG = "ContactAgentUtils";

    /**
     * Presence codes outside the provider's StatusUpdates range. getPresenceIcon maps only some of
     * them: LOW_BATTERY, WORKOUT_MODE, HAPPY through TIRED and the START/END values fall to its
     * default and yield -1.
     */
    public interface SamsungEasySignUpPresence {
        // Auto status
        final int AUTO_START = 1000;
        final int AVAILABLE = 1001;
        final int NOT_AVAILABLE = 1002;
        final int EMERGENCY_MODE = 1003;
        final int CAR_MODE = 1004;
        final int ROAMING = 1005;
        final int BLOCKING_MODE = 1006;
        final int SUPER_SAVE_MODE = 1007;
        final int LOW_BATTERY = 1008;
        final int WORKOUT_MODE = 1009;
        final int AUTO_END = 1010;

        // Manual status
        final int MANUAL_START = 2000;
        final int AVAILABLE_MANUAL = 2001;
        final int BUSY = 2002;
        final int ON_JOURNEY = 2003;
        final int IN_CONFERENCE = 2004;
        final int IN_CLASS = 2005;
        final int AT_CINEMA = 2006;
        final int IN_DRIVING = 2007;
        final int HAPPY = 2008;
        final int SAD = 2009;
        final int ANGRY = 2010;
        final int SICK = 2011;
        final int TIRED = 2012;
        final int MANUAL_END = 2013;
    }

    /**
     * Returns a drawable resource id for a presence mode, or -1 when no icon applies. Standard
     * provider codes go through StatusUpdates.getPresenceIconResourceId, and both custom available
     * codes reuse the provider's AVAILABLE icon. For example, mode 2001 gives the same id as
     * StatusUpdates.AVAILABLE.
     */
    public static int getPresenceIcon(Context context, int mode) {
        int iconId = -1;
        switch(mode) {
        case StatusUpdates.INVISIBLE:
        case StatusUpdates.AWAY:
        case StatusUpdates.IDLE:
        case StatusUpdates.DO_NOT_DISTURB:
        case StatusUpdates.AVAILABLE:
            iconId = StatusUpdates.getPresenceIconResourceId(mode);
            break;

        case SamsungEasySignUpPresence.AVAILABLE:
            iconId = StatusUpdates.getPresenceIconResourceId(StatusUpdates.AVAILABLE);
            break;
        case SamsungEasySignUpPresence.NOT_AVAILABLE:
            iconId = R.drawable.contacts_profile_list_ic_not_available;
            break;
        case SamsungEasySignUpPresence.EMERGENCY_MODE:
            iconId = R.drawable.contacts_profile_list_ic_emergency;
            break;
        case SamsungEasySignUpPresence.CAR_MODE:
            iconId = R.drawable.contacts_profile_list_ic_car;
            break;
        case SamsungEasySignUpPresence.ROAMING:
            iconId = R.drawable.contacts_profile_list_ic_roaming;
            break;
        case SamsungEasySignUpPresence.BLOCKING_MODE:
            iconId = R.drawable.contacts_profile_list_ic_blocking;
            break;
        case SamsungEasySignUpPresence.SUPER_SAVE_MODE:
            iconId = R.drawable.contacts_profile_list_ic_power_saving;
            break;

        case SamsungEasySignUpPresence.AVAILABLE_MANUAL:
            iconId = StatusUpdates.getPresenceIconResourceId(StatusUpdates.AVAILABLE);
            break;
        case SamsungEasySignUpPresence.BUSY:
            iconId = R.drawable.profile_emotion_icon_busy;
            break;
        case SamsungEasySignUpPresence.ON_JOURNEY:
            iconId = R.drawable.profile_emotion_icon_on_journey;
            break;
        case SamsungEasySignUpPresence.IN_CONFERENCE:
            iconId = R.drawable.profile_emotion_icon_in_conference;
            break;
        case SamsungEasySignUpPresence.IN_CLASS:
            iconId = R.drawable.profile_emotion_icon_in_class;
            break;
        case SamsungEasySignUpPresence.AT_CINEMA:
            iconId = R.drawable.profile_emotion_icon_cinema;
            break;
        case SamsungEasySignUpPresence.IN_DRIVING:
            iconId = R.drawable.profile_emotion_icon_driving;
            break;
        // Unlisted codes leave iconId at -1, so callers must check for it before using the value
        // as a resource. These include StatusUpdates.OFFLINE, the -1 that getPresenceMode returns
        // on failure, and the unmapped custom statuses.
        default:
            break;
        }
        return iconId;
    }

    /**
     * Returns the CONTACT_PRESENCE value of the contact whose _ID is id. Returns -1 when the
     * cursor is null or the query or read throws.
     */
    public static int getPresenceMode(Context context, long id) {
        int mode = -1;
        Cursor cursor = null;
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        try {
            cursor = context.getContentResolver().query(uri, new String[]{
                   Contacts.CONTACT_PRESENCE }, null, null, null);
            if (cursor != null) {
                // The result of moveToNext is not checked. When no row matches, getInt on the
                // empty cursor throws and the catch below turns the result into -1.
                cursor.moveToNext();
                mode = cursor.getInt(0);
            }
        } catch (Exception e) {
            mode = -1;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        Log.d(LOG_TAG, "getPresenceMode for contactId " + id + " is " + mode);
        return mode;
    }

    /**
     * Finds the data row whose MIMETYPE is the easy-signup item type and whose DATA1 equals
     * msisdn, then parses its DATA5 as a boolean. The result is false when the feature flag is
     * off, no row matches, the value is empty or the query throws. Boolean.parseBoolean is true
     * only for "true" in any letter case, so any other text also gives false.
     */
    public static boolean isBizringByMsisdn(Context context, String msisdn) {
        boolean isBizring = false;
        if (!InCallUIFeature.hasFeature("support_bizring")) {
            Log.d(LOG_TAG, "isBizringByMsisdn() Bizring is not supported ");
            return false;
        }
        String[] projection = new String[] { Data.DATA5 };
        // The number is compared as an exact string, so an msisdn written in a different format
        // finds no row.
        String selection = Data.MIMETYPE + " = ? AND " + Data.DATA1 + " = ?";
        String[] selectionArgs = new String[] {
                        "vnd.sec.cursor.item/samsung_easysignup", msisdn };
        String isBizringNumber = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Data.CONTENT_URI, projection,
                    selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(LOG_TAG, "isBizringByMsisdn() - found " + cursor.getCount() + " on " + msisdn);
                    // When several rows match, only the first row's flag is used.
                    cursor.moveToFirst();
                    isBizringNumber = cursor.getString(0);
                    if (!TextUtils.isEmpty(isBizringNumber)) {
                        isBizring = Boolean.parseBoolean(isBizringNumber);
                    }
                } else {
                    Log.d(LOG_TAG, "isBizringByMsisdn() - can't find " + msisdn);
                }
            } else {
                Log.d(LOG_TAG, "isBizringByMsisdn() - can't find " + msisdn + ", cusor is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        Log.d(LOG_TAG, "isBizringByMsisdn() isBizring " + isBizring);
        return isBizring;
    }

    /**
     * True only when getSupportedFeatures does not report -1 and isAuth returns true. A
     * NullPointerException from isAuth is logged and counted as not supported.
     */
    public static boolean isSupportContactAgent() {
        boolean isSupport = false;
        Context context = InCallApp.getInstance().getApplicationContext();
        // -1 means the contact service is off
        if (EasySignUpManager.getSupportedFeatures(context, 0) == -1) {
            Log.d(LOG_TAG, "isSupportContactAgent returns false because of CONTACT_SERVICE_OFF");
        } else {
            try {
                isSupport = EasySignUpManager.isAuth(context);
            } catch (NullPointerException nullException) {
                Log.e(LOG_TAG, "isSupportContactAgent: " + nullException, true);
                return isSupport;
            }
            Log.d(LOG_TAG, "isSupportContactAgent returns " + isSupport);
        }
        return isSupport;
    }

    /**
     * Sends an explicit intent to the named service component. The extras carry the number, "In"
     * or "Out" for the call direction, the SDK level and whether the number is saved. Any
     * exception from startService is logged and swallowed, so the caller gets no sign of failure.
     */
    public static void startContactAgent(Context context, String phoneNumber, boolean incoming, boolean contactExists) {
        Log.i(LOG_TAG, "startContactAgent", true);
        try {
            Intent intent = new Intent(ACTION_CONTACT_ORIGINAL_IMAGE);
            ComponentName requestComponent = new ComponentName("com.samsung.android.coreapps",
                                                   "com.samsung.android.coreapps.contact.transaction.ContactService");
            intent.setComponent(requestComponent);
            intent.putExtra("PHONENUMBER", phoneNumber);
            intent.putExtra("CALLTYPE", incoming ? "In" : "Out");
            intent.putExtra("OSVERSION", Build.VERSION.SDK_INT);
            intent.putExtra("SAVEDCONTACT", contactExists);
            context.startService(intent);
        } catch (Exception ex) {
            Log.i(LOG_TAG, "startContactAgent - exception occured", true);
        }
    }

    /**
     * Runs the checks off the main thread because isBizringByMsisdn queries a content provider.
     * Arguments travel through execute as Object varargs and are read back by index, so the order
     * in execute must match indexes 0, 1 and 2 in doInBackground.
     */
    public static void startContactAgentAsync(String phoneNumber, boolean incoming, boolean contactExists) {
        AsyncTask<Object, Void, Void> async = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... values) {
                Log.d(LOG_TAG, "startContactAgentAsync: start", true);
                final Context context = InCallApp.getInstance().getApplicationContext();
                if (EasySignUpManager.isJoined(context)) {
                    String phoneNumber = (String) values[0];
                    boolean isIncoming = (Boolean) values[1];
                    boolean isContactExists = (Boolean) values[2];
                    Log.d(LOG_TAG, "startContactAgentAsync: isIncoming - " + isIncoming + ", isContactExists - " + isContactExists, true);
                    // Saved contacts are forwarded only when isBizringByMsisdn flags their number;
                    // unsaved numbers are always forwarded. For example, a saved contact whose
                    // DATA5 is "false" sends nothing, while an unknown caller gets a request with
                    // SAVEDCONTACT false.
                    if (isContactExists) {
                        if (isBizringByMsisdn(context, phoneNumber)) {
                            startContactAgent(context, phoneNumber, isIncoming, isContactExists);
                        }
                    } else {
                        startContactAgent(context, phoneNumber, isIncoming, isContactExists);
                    }
                } else {
                    Log.d(LOG_TAG, "startContactAgentAsync: do not support", true);
                }
                Log.d(LOG_TAG, "startContactAgentAsync: end", true);
                return null;
            }
        };

        try {
            // execute queues the task on AsyncTask's default serial executor. If it is rejected,
            // the request is only logged and dropped.
            async.execute(phoneNumber, incoming, contactExists);
        } catch (RejectedExecutionException rejectException) {
            Log.d(LOG_TAG, "startContactAgentAsync: " + rejectException, true);
        }
    }

    /**
     * Receives contact details and images sent back by CoreApps
     */
    public static class ContactAgentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts with any other action are ignored. equals is called on the action, so a
            // broadcast with no action is not handled here.
            if (action.equals(ACTION_CONTACT_ORIGINAL_IMAGE_RESULT)) {
                Log.i(this, "ContactAgentReceiver", true);
                String number = intent
                                .getStringExtra("PHONENUMBER");
                Log.d(this, "ContactAgentReceiver number "
                                + number);

                if (TextUtils.isEmpty(number)) {
                    Log.d(this, "ContactAgentReceiver number is empty ");
                } else {
                    // normalizeNumber keeps digits and a leading plus and turns letters into
                    // keypad digits. For example, "+1 (555) 010-0000" becomes "+15550100000"
                    // before it keys the stored contact.
                    number = PhoneNumberUtils.normalizeNumber(number);
                    CoreAppsContact coreContact = new CoreAppsContact(number);
                    coreContact.name = intent.getStringExtra("extra_contact_name");
                    coreContact.status = intent.getStringExtra("extra_contact_status");
                    // -1 is the same value getPresenceIcon returns for "no icon" and
                    // getPresenceMode returns on failure.
                    coreContact.presenceMode = -1;
                    byte[] contact_image = intent.getByteArrayExtra("extra_contact_image");
                    if (contact_image != null) {
                        Log.d(this, "ContactAgentReceiver extra_contact_image exists");
                        // decodeByteArray returns null for bytes it cannot decode. The
                        // BitmapDrawable is still created in that case, just without a bitmap.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(contact_image, 0, contact_image.length);
                        coreContact.drawable = new BitmapDrawable(bitmap);
                    }
                    byte[] biz_image = intent.getByteArrayExtra("extra_contact_biz_image");
                    if (biz_image != null) {
                        Log.d(this, "ContactAgentReceiver extra_contact_biz_image exists");
                        Bitmap bitmap = BitmapFactory.decodeByteArray(biz_image, 0, biz_image.length);
                        coreContact.bizImage = new BitmapDrawable(bitmap);
                    }
                    // The contact is stored first and the call notification is refreshed after, so
                    // the refresh runs with this contact already in the manager.
                    CoreAppsContactManager.getInstance().addCoreAppsContact(coreContact);
                    InCallPresenter.getInstance().updateNotification();
                }
            }
        }
    }
}
