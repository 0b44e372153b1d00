/*
 * Promotes in-call stickers by counting outgoing and rejected calls in the default shared
 * preferences. At set counts it posts one of three custom-layout notifications, or schedules them
 * by alarm for later days. Every notification path returns early once CoreAppsManager reports
 * registration. Alarms and the decline-notification tap reach the nested AgifInduceAlarmReceiver,
 * which routes each action back to the singleton. Static helpers separately decide whether to
 * suggest a random sticker for the current call, then pick one and push it to the call card.
 */
package com.android.incallui.agif.induceservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.incallui.Call;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.VoiceCallAppLogging;

import java.util.Calendar;
import java.util.Random;

public class AgifInduceServiceManager {
    /**
     * Shared by all three notifications, so posting any one of them replaces whichever induce
     * notification is still showing.
     */
    private static final int AGIF_INDUCE_NOTIFICATION_ID = 1121;
    private static final String CONTACT_PACKAGE_NAME = "com.samsung.android.contacts";
    private static final int INDUCE_NOTIFICATION_OUT_GOING_CALL_COUNT_CONDITION_TO_SHOW = 10;
    private static final String NOTIFY_BRIGHTEN_UP_YOUR_CALL_WITH_A_STICKER = "com.samsung.android.incallui.Action.NOTIFY_BRIGHTEN_UP_YOUR_CALL_WITH_A_STICKER";
    private static final String NOTIFY_SAY_MORE_WITH_ASTICKER = "com.samsung.android.incallui.Action.NOTIFY_SAY_MORE_WITH_ASTICKER";
    private static final String NOTIFY_WANT_TO_SEND_MORE_STICKERS = "com.samsung.android.incallui.Action.NOTIFY_WANT_TO_SEND_MORE_STICKERS";
    private static final String ON_NOTIFY_WANT_TO_SEND_MORE_STICKERS = "com.samsung.android.incallui.Action.ON_NOTIFY_WANT_TO_SEND_MORE_STICKERS";
    private static final String OUT_GOING_CALL_COUNT = "outGoingCallCount";
    private static final String PROFILE_SHARING_ACTIVITY = "com.samsung.contacts.detail.ShowMyProfileActivity";
    /**
     * File names resolved through AgifLoader by showRandomAgif; the array length fixes how many
     * random draws land on a suggestion rather than a recent sticker.
     */
    public static final String[] RANDOM_SUGGEST_AGIF_LIST = new String[]{"calling_artist_bready_03.gif", "calling_hio_cat_03.gif", "calling_hio_cat_06.gif", "calling_hio_cat_07.gif", "calling_hio_cat_11.gif", "calling_studio_fatcat_02.gif", "calling_studio_fatcat_07.gif", "calling_studio_fatcat_13.gif"};
    private static final String REJECT_CALL_COUNT_WITH_STICKER = "rejectCallCountWithSticker";
    private static final String TAG = "AgifInduceServiceManager";
    private static AgifInduceServiceManager sInstance = null;
    /**
     * Reject counts at which the decline notification is posted; the check is for equality, so
     * counts 2 to 4, 6 to 9 and anything past 10 post nothing.
     */
    private static final int[] INDUCE_NOTIFICATION_REJECT_CALL_COUNT_LIST = new int[]{1, 5, 10};
    private Context mContext;

    /**
     * Private so that getInstance is the only way to create the manager; the application instance
     * serves as the context for preferences, alarms and notifications.
     */
    private AgifInduceServiceManager() {
        this.mContext = InCallApp.getInstance();
    }

    /**
     * The counter is bumped only while not registered, so rejections made while registered do not
     * count toward the thresholds; the first, fifth and tenth counted rejection each post the
     * notification.
     */
    private void checkInduceIncomingNotification() {
        if (!isCoreAppsRegistered()) {
            int increaseRejectCallCount = increaseRejectCallCount();
            for (int i : INDUCE_NOTIFICATION_REJECT_CALL_COUNT_LIST) {
                if (increaseRejectCallCount == i) {
                    notifyWantToSendMoreStickers(this.mContext);
                }
            }
        }
    }

    /**
     * The && short-circuits, so the outgoing counter only grows while not registered. Equality
     * with 10 makes this fire once: the tenth counted call posts the brighten-up notification at
     * once and schedules the say-more one 7 days later and the brighten-up one again 30 days
     * later.
     */
    private void checkInduceOutgoingNotification() {
        if (!isCoreAppsRegistered() && increaseOutgoingCallCount() == 10) {
            InCallUILog.i(TAG, "checkInduceOutgoingNotification: register Alarm for Induce");
            notifyBrightenUpYourCallWithASticker(this.mContext);
            registerAlarmNotification(NOTIFY_SAY_MORE_WITH_ASTICKER, 7);
            registerAlarmNotification(NOTIFY_BRIGHTEN_UP_YOUR_CALL_WITH_A_STICKER, 30);
        }
    }

    /**
     * Builds the custom layout used by all three notifications: callers choose the title, body and
     * image, while the app label and icon are always the phone app's.
     */
    private RemoteViews getAgifInduceNotification(Context context, String title, String content, int imageResId) {
        RemoteViews remoteViews = new RemoteViews(this.mContext.getPackageName(), R.layout.agif_induce_notification_view);
        remoteViews.setImageViewResource(R.id.agif_induce_notification_image_view, imageResId);
        remoteViews.setTextViewText(R.id.agif_induce_notification_title, title);
        remoteViews.setTextViewText(R.id.agif_induce_notification_content, content);
        remoteViews.setTextViewText(R.id.agif_induce_notification_app_name_text, context.getString(R.string.phoneAppLabel));
        remoteViews.setImageViewResource(R.id.agif_induce_notification_app_icon, R.mipmap.ic_phone);
        return remoteViews;
    }

    /**
     * Every alarm uses request code 0, but the action is part of intent matching, so the two
     * scheduled actions get separate PendingIntents and both alarms can be pending at once;
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same action first.
     */
    private PendingIntent getAlarmPendingIntent(Context context, String action) {
        Intent intent = new Intent();
        intent.setClass(context, AgifInduceAlarmReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Adds whole days to the current time while keeping the clock time, so 7 from a Monday
     * afternoon lands on the next Monday at the same time; Calendar rolls over month and year
     * ends.
     */
    private Calendar getCalenderAfterDay(int days) {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, days);
        return instance;
    }

    /**
     * Lazily creates the single instance under a class lock; the second null check stops two
     * threads that both passed the first one from building two managers.
     */
    public static AgifInduceServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (AgifInduceServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new AgifInduceServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Tapping the decline notification sends this broadcast to AgifInduceAlarmReceiver, which
     * launches the profile screen and logs the tap; the other two notifications open that screen
     * directly through getProfileSharingActivityIntent.
     */
    private PendingIntent getOnWantToMoreStickersBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AgifInduceAlarmReceiver.class);
        intent.setAction(ON_NOTIFY_WANT_TO_SEND_MORE_STICKERS);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getProfileSharingActivityIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(CONTACT_PACKAGE_NAME, PROFILE_SHARING_ACTIVITY);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Read-add-write of the persisted counter; the first call ever returns 1. apply updates the
     * in-memory preferences at once and writes to disk in the background, so the next call already
     * sees the new value.
     */
    private int increaseOutgoingCallCount() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        int i = defaultSharedPreferences.getInt(OUT_GOING_CALL_COUNT, 0) + 1;
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt(OUT_GOING_CALL_COUNT, i);
        edit.apply();
        Log.d(TAG, "increaseOutgoingCallCount: " + i);
        return i;
    }

    /**
     * Same read-add-write as increaseOutgoingCallCount, under its own key so reject and outgoing
     * counts grow independently.
     */
    private int increaseRejectCallCount() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        int i = defaultSharedPreferences.getInt(REJECT_CALL_COUNT_WITH_STICKER, 0) + 1;
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt(REJECT_CALL_COUNT_WITH_STICKER, i);
        edit.apply();
        Log.d(TAG, "increaseRejectCallCount: " + i);
        return i;
    }

    private boolean isCoreAppsRegistered() {
        return CoreAppsManager.getInstance().isRegistered();
    }

    private void launchProfileSharingActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClassName(CONTACT_PACKAGE_NAME, PROFILE_SHARING_ACTIVITY);
            // The context here comes from a broadcast receiver, not an activity, so NEW_TASK is
            // needed to start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            VoiceCallAppLogging.agifScreen_tapNotificationAfterDecline();
        }
    }

    /**
     * True for counts 0 through 3, so the toast keeps showing until the count passes 3.
     */
    public static boolean needToShowIncomingAgifToast() {
        return AgifCallServiceUtils.getIncomingAgifCount() <= 3;
    }

    /**
     * Same cutoff as the toast, applied to the outgoing count.
     */
    public static boolean needToShowOutgoingAgifCallBubbleTip() {
        return AgifCallServiceUtils.getOutgoingAgifCallCount() <= 3;
    }

    public static boolean needToShowRandomAgif() {
        // Stays false when the induce-service feature is off, skipping the lookup entirely.
        boolean needToShow = false;
        if (AgifFeature.Function.INDUCE_SERVICE) {
            Context applicationContext = InCallApp.getInstance().getApplicationContext();
            String number = PhoneNumberUtils.stripSeparators(NameNumberUtils.getPhoneNumber());
            ContentResolver contentResolver = applicationContext.getContentResolver();
            Cursor cursor = null;
            int sentCount = 0;
            long lastDate = 0;
            try {
                String[] selectionArgs = new String[]{number};
                // Only the first matching row is read; no row, a null cursor or a failed query all
                // leave sentCount at 0, which makes the result false.
                cursor = contentResolver.query(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, null, "(number=?)", selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        sentCount = cursor.getInt(cursor.getColumnIndex("sent_count"));
                        lastDate = cursor.getLong(cursor.getColumnIndex("last_date"));
                        Log.d(TAG, "needToShowRandomAgif, sentCount = " + sentCount + ", lastDate = " + lastDate);
                    } else {
                        sentCount = 0;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "needToShowRandomAgif, query error." + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Suggest a random sticker once more than one was sent to this number and the last one is over a week old
            needToShow = sentCount > 1 && AgifCallServiceUtils.getCalculatedDate(lastDate) > 7L;
        }
        return needToShow;
    }

    /**
     * Registration is checked again here because this also runs from an alarm days after
     * scheduling; if registration happened meanwhile, nothing is posted.
     */
    private void notifyBrightenUpYourCallWithASticker(Context context) {
        if (!isCoreAppsRegistered()) {
            InCallUILog.i(TAG, "notifyBrightenUpYourCallWithASticker");
            PendingIntent profileSharingActivityIntent = getProfileSharingActivityIntent(context);
            String title = context.getString(R.string.agif_induce_notification_brighten_up_your_call_with_a_sticker_title);
            String content = context.getString(R.string.agif_induce_notification_brighten_up_your_call_with_a_sticker_content);
            RemoteViews agifInduceNotification = getAgifInduceNotification(context, title, content, R.drawable.voicecall_notification_image_agif);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_phone).setOngoing(false).setContentTitle((CharSequence) title).setContentText(content).setContent(agifInduceNotification).setAutoCancel(true).setContentIntent(profileSharingActivityIntent);
            NotificationManagerCompat.from(context).notify(AGIF_INDUCE_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Same flow as notifyBrightenUpYourCallWithASticker with the say-more texts; reached only from
     * the 7-day alarm through the receiver.
     */
    private void notifySayMoreWithASticker(Context context) {
        if (!isCoreAppsRegistered()) {
            InCallUILog.i(TAG, "notifySayMoreWithASticker");
            PendingIntent profileSharingActivityIntent = getProfileSharingActivityIntent(context);
            String title = context.getString(R.string.agif_induce_notification_say_more_with_a_sticker_title);
            String content = context.getString(R.string.agif_induce_notification_say_more_with_a_sticker_content);
            RemoteViews agifInduceNotification = getAgifInduceNotification(context, title, content, R.drawable.voicecall_notification_image_agif);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_phone).setOngoing(false).setContentTitle((CharSequence) title).setContentText(content).setContent(agifInduceNotification).setAutoCancel(true).setContentIntent(profileSharingActivityIntent);
            NotificationManagerCompat.from(context).notify(AGIF_INDUCE_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Posted at the reject thresholds; uses the decline image and a broadcast content intent
     * instead of the direct activity one, and logs that the notification was received.
     */
    private void notifyWantToSendMoreStickers(Context context) {
        if (!isCoreAppsRegistered()) {
            InCallUILog.i(TAG, "notifyWantToSendMoreStickers");
            PendingIntent onWantToMoreStickersBroadcast = getOnWantToMoreStickersBroadcast(context);
            String title = context.getString(R.string.agif_induce_notification_get_more_stickers_title);
            String content = context.getString(R.string.agif_induce_notification_get_more_stickers_content);
            RemoteViews agifInduceNotification = getAgifInduceNotification(context, title, content, R.drawable.voicecall_notification_image_decline);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_phone).setOngoing(false).setContentTitle((CharSequence) title).setContentText(content).setContent(agifInduceNotification).setAutoCancel(true).setContentIntent(onWantToMoreStickersBroadcast);
            NotificationManagerCompat.from(context).notify(AGIF_INDUCE_NOTIFICATION_ID, builder.build());
            VoiceCallAppLogging.agifScreen_receiveNotificationAfterDecline();
        }
    }

    /**
     * Uses RTC rather than RTC_WAKEUP, so a sleeping device does not wake for it and the broadcast
     * arrives once the device is next awake after the target time.
     */
    private void registerAlarmNotification(String action, int days) {
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(this.mContext, action);
        ((AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, getCalenderAfterDay(days).getTimeInMillis(), alarmPendingIntent);
    }

    /**
     * Acts only when a call to display and a call card UI both exist and that call has no sticker
     * yet; otherwise the random pick is discarded.
     */
    public static void showRandomAgif() {
        Context applicationContext = InCallApp.getInstance().getApplicationContext();
        Random random = new Random();
        int length = RANDOM_SUGGEST_AGIF_LIST.length;
        int agifStickerRecentInfoSize = RecentStickerManager.getInstance().getAgifStickerRecentInfoSize("calling");
        // Pick from the suggested stickers first, then from the recently used ones
        int randNum = (int) Math.abs(random.nextLong() % (length + agifStickerRecentInfoSize));
        Log.d(TAG, "showRandomAgif, randNum = " + randNum + " recommendedCount = " + length);
        Uri contentUri;
        if (randNum < length) {
            contentUri = AgifLoader.getInstance().getAgifContentUri(RANDOM_SUGGEST_AGIF_LIST[randNum], true, null);
        } else {
            // A null recent entry leaves contentUri null, which makes the display step below do
            // nothing.
            AgifContentInfo agifContentInfo = RecentStickerManager.getInstance().getAgifStickerRecentInfo("calling").get(randNum - length);
            if (agifContentInfo != null) {
                contentUri = agifContentInfo.getContentUri();
            } else {
                contentUri = null;
            }
        }
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
        // Requiring getAgifUri() == null means a sticker already set on the call is never replaced
        // by a random one.
        if (callToDisplay != null && callCardUi != null && contentUri != null && callToDisplay.getAgifUri() == null) {
            Log.d(TAG, "showRandomAgif, call.getAgifUri() = " + callToDisplay.getAgifUri());
            if (AgifCallServiceUtils.needToShowAgifFragment(applicationContext, callToDisplay)) {
                Log.d(TAG, "showRandomAgif, display random agif on screen");
                // The URI is stored on the call before the call card is told to show it, which
                // also blocks a second random pick for the same call.
                callToDisplay.setAgifUri(contentUri);
                callCardUi.onSelectAgifContents(contentUri, null, true);
                callCardUi.updateAgifRandomContainer();
                VoiceCallAppLogging.agifScreen_randomStickerAvailable();
            }
        }
    }

    /**
     * Entry point for each outgoing call; each one advances the persisted counter while not
     * registered.
     */
    public void onOutgoingCall() {
        checkInduceOutgoingNotification();
    }

    public void onRejectCall() {
        checkInduceIncomingNotification();
    }

    /**
     * A null URI does nothing; otherwise RecentStickerManager picks a recent calling sticker given
     * that URI, and it is sent only when the pick and its name are both non-null.
     */
    public void sendRandomSticker(Uri uri) {
        if (uri != null) {
            AgifContentInfo randomAgifOnRecent = RecentStickerManager.getInstance().getRandomAgifOnRecent(this.mContext, "calling", uri);
            Log.d(TAG, "sendRandomSticker, agifContentInfo: " + randomAgifOnRecent);
            if (randomAgifOnRecent != null && randomAgifOnRecent.getAgifName() != null) {
                AgifManager.getInstance().sendAgifImage(randomAgifOnRecent);
                VoiceCallAppLogging.agifScreen_randomSticker(randomAgifOnRecent.getAgifName());
            }
        }
    }

    /**
     * Public and static so the system can instantiate it from the explicit class set in the alarm
     * and notification intents; it keeps no state and forwards each action to the singleton.
     */
    public static class AgifInduceAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            InCallUILog.i(TAG, "AgifInduceAlarmReceiver, onReceive-" + action);
            // Actions other than the four known ones fall to the default branch and are ignored.
            switch (action) {
                case NOTIFY_BRIGHTEN_UP_YOUR_CALL_WITH_A_STICKER:
                    AgifInduceServiceManager.getInstance().notifyBrightenUpYourCallWithASticker(context);
                    break;
                case NOTIFY_SAY_MORE_WITH_ASTICKER:
                    AgifInduceServiceManager.getInstance().notifySayMoreWithASticker(context);
                    break;
                case NOTIFY_WANT_TO_SEND_MORE_STICKERS:
                    AgifInduceServiceManager.getInstance().notifyWantToSendMoreStickers(context);
                    break;
                case ON_NOTIFY_WANT_TO_SEND_MORE_STICKERS:
                    AgifInduceServiceManager.getInstance().launchProfileSharingActivity(context);
                    break;
                default:
                    break;
            }
        }
    }
}
