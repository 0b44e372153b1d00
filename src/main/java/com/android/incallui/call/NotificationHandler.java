/*
 * Builds and posts the persistent ongoing-call notification. It wraps the notification in a Wear
 * ongoing activity with an animated icon chosen from the call state and a tap intent that opens
 * the in-call screen. Instances post and cancel under the channel and notification id returned by
 * getChannelId and getNotificationId, which subclasses can override. create and destroy toggle a
 * destroyed flag, and while it is set buildAndSendNotification drops requests; destroy also
 * cancels the posted notification. Static helpers set up the channels and cancel both known ids,
 * and QuickNotificationBuilder builds the same notification with fixed ids without posting it.
 */
package com.android.incallui.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.util.ArraySet;

import androidx.core.app.NotificationCompat;
import androidx.core.content.LocusIdCompat;
import androidx.wear.ongoing.OngoingActivity;

import com.android.incallui.R;
import com.android.incallui.call.launchhelper.InCallActivityLaunchHelper;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModelState;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class manage Notification to Indicate in-call.
 */
public class NotificationHandler {
  private static final String TAG = "NotificationHandler";

  /**
   * Icons are content URIs formed from this prefix, an icon name and the color query, e.g. prefix
   * + "ongoing_icon_call_incoming" + LOTTIE_COLOR_CODE for a ringing call.
   */
  private static final String LOTTIE_URI =
      "lottie://com.samsung.android.incallui/";
  private static final String LOTTIE_COLOR_CODE = "?color=00D377";

  private static final String ONGOING_ICON_CALL_OUTGOING = "ongoing_icon_call_outgoing";
  private static final String ONGOING_ICON_CALL_INCOMING = "ongoing_icon_call_incoming";
  private static final String ONGOING_ICON_CALL_DURING = "ongoing_icon_call_during";

  private CompositeDisposable mDisposables;
  private final NotificationManager mNotificationManager;

  /** Notification channel ids. */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ChannelId {
    /**
     * These strings are the channel ids themselves; only ONGOING_CALL is in the desired set that
     * initChannels keeps.
     */
    String ONGOING_CALL = "Ongoing call";
    String ONGOING_EXTERNAL_CALL = "Ongoing remote call";
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface NotificationId {
    /**
     * Ids passed to NotificationManager.notify and cancel; a notification's ongoing activity takes
     * this id plus one.
     */
    int ONGOING_CALL = 1;
    int ONGOING_EXTERNAL_CALL = 2;
  }

  /**
   * Read and written inside the synchronized methods below, under the instance lock.
   */
  private AtomicBoolean mIsDestroyed = new AtomicBoolean(false);

  NotificationHandler() {
    mDisposables = new CompositeDisposable();
    // Taken from the application context once, so posting and cancelling do not depend on the
    // caller's context.
    mNotificationManager =
        (NotificationManager)
            InCallApp.getInstance()
                .getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Clears the ongoing call and ongoing external call notifications.
   */
  public static void clearAllCallNotifications() {
    Logger.dbg(TAG, "clearAllCallNotifications");
    final NotificationManager notMgr = InCallApp.getInstance().getSystemService(
        NotificationManager.class);
    // Static, so it cancels both ids for the app regardless of which handler posted them or
    // whether that handler was destroyed.
    notMgr.cancel(NotificationHandler.NotificationId.ONGOING_CALL);
    notMgr.cancel(NotificationHandler.NotificationId.ONGOING_EXTERNAL_CALL);
  }

  /**
   * Create a notification channel and delete the unnecessary channels in the initialization.
   */
  static void initChannels(final Context context) {
    final NotificationManager notMgr = context.getSystemService(NotificationManager.class);
    final Set<String> expectedIds = getAllDesiredChannelIds();
    final Set<String> currentIds = getAllExistingChannelIds(context);
    // Set equality skips the delete and create work when the channels already match, e.g. existing
    // {"Ongoing call"}.
    if (expectedIds.equals(currentIds)) {
      return;
    }

    Logger.dbg(TAG, "initChannels, doing an expensive initialization of all notification channels");
    Logger.dbg(TAG, "initChannels, desired channel IDs: " + expectedIds);
    Logger.dbg(TAG, "initChannels, existing channel IDs: " + currentIds);

    // Delete the unnecessary ids
    for (final String id : currentIds) {
      // Example: existing {"Ongoing call", "Ongoing remote call"} deletes only "Ongoing remote
      // call", after which createNotificationChannel runs for the ongoing call channel.
      if (!expectedIds.contains(id)) {
        notMgr.deleteNotificationChannel(id);
      }
    }
    createNotificationChannel(context);
  }

  private static Set<String> getAllDesiredChannelIds() {
    final Set<String> desiredIds = new ArraySet<>();
    desiredIds.add(ChannelId.ONGOING_CALL);
    return desiredIds;
  }

  private static Set<String> getAllExistingChannelIds(Context context) {
    // Get the existing Ids
    final Set<String> existingIds = new ArraySet<>();
    final NotificationManager notMgr = context.getSystemService(NotificationManager.class);
    final List<NotificationChannel> channels = notMgr.getNotificationChannels();
    for (final NotificationChannel chan : channels) {
      existingIds.add(chan.getId());
    }
    return existingIds;
  }

  public static void createNotificationChannel(Context context) {
    Logger.dbg(TAG, "createNotificationChannel");
    final String ongoingCallFriendlyName =
      context.getString(R.string.notification_channel_ongoing_call);
    // Only the ONGOING_CALL id is created here; its visible name comes from a string resource.
    final NotificationChannel chan = new NotificationChannel(ChannelId.ONGOING_CALL,
        ongoingCallFriendlyName, NotificationManager.IMPORTANCE_DEFAULT);
    final NotificationManager notMgr = context.getSystemService(NotificationManager.class);
    notMgr.createNotificationChannel(chan);
  }

  public PendingIntent getPendingIntent(final Context context) {
    return new InCallActivityLaunchHelper(InCallActivity.class).getPendingInCallIntent(context,
        false);
  }

  /**
   * Builds the ongoing call notification on the current channel and sends it.
   */
  synchronized void buildAndSendNotification(
      Context context, String personUri, CallModelState callModelState) {
    // Checked under the same lock as destroy, so a request cannot post after destroy has cancelled
    // the notification; requests are ignored until create runs again.
    if (mIsDestroyed.get()) {
      Logger.dbg(TAG, "buildAndSendNotification, destroyed");
      return;
    }
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
            getChannelId())
        .setCategory(Notification.CATEGORY_CALL)
        .setSmallIcon(R.drawable.ic_ongoing_icon_call)
        .setOngoing(true);

    notificationBuilder.setChannelId(getChannelId());

    // Null or empty person URIs are skipped, leaving the notification without a person.
    if (!TextUtils.isEmpty(personUri)) {
      Logger.dbg(
          TAG, "buildAndSendNotification, addPerson: " + Logger.makePrivateString(personUri));
      notificationBuilder.addPerson(personUri);
    }

    Icon ongoingIcon =
        Icon.createWithContentUri(LOTTIE_URI
            + getOngoingIcon(callModelState)
            + LOTTIE_COLOR_CODE);
    OngoingActivity ongoingActivity =
        new OngoingActivity.Builder(context, getNotificationId(), notificationBuilder)
            .setOngoingActivityId(getNotificationId() + 1)
            .setStaticIcon(ongoingIcon)
            .setLocusId(new LocusIdCompat("call_action"))
            .setTouchIntent(getPendingIntent(context))
            .build();
    // apply runs on the builder before build, so the notification built below includes what the
    // ongoing activity adds to it.
    ongoingActivity.apply(context);
    sendNotification(notificationBuilder.build());
    Logger.dbg(TAG, "buildAndSendNotification, done.");
  }

  static String getOngoingIcon(CallModelState callModelState) {
    // Ringing is checked before outgoing; any state for which both checks are false gets the
    // during-call icon.
    if (callModelState.isRinging()) {
      return ONGOING_ICON_CALL_INCOMING;
    } else if (callModelState.isOutgoing()) {
      return ONGOING_ICON_CALL_OUTGOING;
    } else {
      return ONGOING_ICON_CALL_DURING;
    }
  }

  void sendNotification(Notification notification) {
    try {
      // Any exception from notify is logged and swallowed, so a failed post never reaches the
      // caller.
      mNotificationManager.notify(getNotificationId(), notification);
    } catch (Exception e) {
      Logger.error(TAG, "buildAndSendNotification, failed to buildAndSendNotification", e);
    }
  }

  void clearNotification() {
    // Cancels only this handler's id; clearAllCallNotifications cancels both.
    mNotificationManager.cancel(getNotificationId());
  }

  synchronized void create() {
    Logger.dbg(TAG, "create");
    mIsDestroyed.set(false);
    // A disposed CompositeDisposable stays disposed, so a fresh one is needed after destroy.
    mDisposables = new CompositeDisposable();
  }

  synchronized void destroy() {
    Logger.dbg(TAG, "destroy");
    mIsDestroyed.set(true);
    if (!mDisposables.isDisposed()) {
      mDisposables.dispose();
    }
    // The cancel runs after the flag is set and while the lock is held, so no new post can follow
    // it.
    clearNotification();
  }

  String getChannelId() {
    // Overriding this and getNotificationId moves the build, post and cancel paths to another
    // channel and id. initChannels and QuickNotificationBuilder still use the fixed ONGOING_CALL
    // values.
    return ChannelId.ONGOING_CALL;
  }

  int getNotificationId() {
    return NotificationId.ONGOING_CALL;
  }

  static class QuickNotificationBuilder {
    private final Context mContext;
    /**
     * Defaults to NEW, so calling build without setCallModelState picks the icon from
     * getOngoingIcon(NEW).
     */
    private CallModelState mCallModelState = CallModelState.NEW;

    private QuickNotificationBuilder(Context context) {
      this.mContext = context;
    }

    QuickNotificationBuilder setCallModelState(CallModelState callModelState) {
      mCallModelState = callModelState;
      return this;
    }

    /**
     * Named like a type, but it is the factory method; the constructor is private, so this is the
     * only way to create an instance.
     */
    static QuickNotificationBuilder Builder(Context context) {
      return new QuickNotificationBuilder(context);
    }

    /**
     * Builds the same notification as buildAndSendNotification, but with fixed ONGOING_CALL ids,
     * no person and no destroyed check. The caller must post the result.
     */
    Notification build() {
      final NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(mContext, ChannelId.ONGOING_CALL)
              .setCategory(Notification.CATEGORY_CALL)
              .setSmallIcon(R.drawable.ic_ongoing_icon_call)
              .setOngoing(true);

      notificationBuilder.setChannelId(ChannelId.ONGOING_CALL);

      Icon ongoingIcon =
          Icon.createWithContentUri(LOTTIE_URI
              + getOngoingIcon(mCallModelState)
              + LOTTIE_COLOR_CODE);
      OngoingActivity ongoingActivity =
          new OngoingActivity.Builder(mContext, NotificationId.ONGOING_CALL, notificationBuilder)
              .setOngoingActivityId(NotificationId.ONGOING_CALL + 1)
              .setStaticIcon(ongoingIcon)
              .setLocusId(new LocusIdCompat("call_action"))
              .setTouchIntent(getPendingIntent(mContext))
              .build();
      ongoingActivity.apply(mContext);

      return notificationBuilder.build();
    }

    public PendingIntent getPendingIntent(final Context context) {
      // A static nested class cannot call the outer instance method, so the same intent is built
      // here.
      return new InCallActivityLaunchHelper(InCallActivity.class)
          .getPendingInCallIntent(context, false);
    }
  }
  
}
