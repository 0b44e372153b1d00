/*
 * Decides whether an in-call screen must be launched or an already resumed one only needs to be
 * brought forward, and builds the launch Intent and PendingIntent. Subclasses fix the activity
 * class through the constructor and supply the full-screen model, the call repository and the log
 * tag. startInCallActivity and getInCallIntent fetch these through the app's ModelsFactory on
 * every call.
 */
package com.android.incallui.call.launchhelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.incallui.call.InCallApp;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;

import java.util.Objects;
import java.util.Optional;

/** The base Helper class for launching some type of InCallActivity. */
public abstract class BaseInCallActivityLaunchHelper {
  /**
   * Set to true only when the caller asks for the dialpad; otherwise the extra is left out.
   */
  public static final String SHOW_DIALPAD_EXTRA = "InCallActivity.show_dialpad";
  protected static final String IS_VIDEO_CALL_EXTRA = "InCallActivity.is_video_call_extra";
  private final Class<?> mInCallActivityClass;

  public BaseInCallActivityLaunchHelper(Class<?> inCallActivityClass) {
    // Fails fast on a null class, because every intent created later targets this class.
    mInCallActivityClass = Objects.requireNonNull(inCallActivityClass);
  }

  public void startInCallActivity(Context context, boolean showDialpad) {
    FullScreenModel fullScreenModel =
        provideFullScreenModel(InCallApp.getInstance().getModelsFactory());
    // A null model counts as not resumed. For example, a screen that exists but is only STARTED
    // still gets a new intent, and only a RESUMED screen takes the onBringToForeground path.
    boolean isResumedActivityExist = fullScreenModel != null && fullScreenModel.isActivityResumed();
    boolean isStartActivityNeeded = !isResumedActivityExist;
    Logger.dbg(
        getLogTag(),
        "@FullScreen: startInCallActivity, isStartActivityNeeded :"
            + isStartActivityNeeded
            + ", isResumedActivityExist :"
            + isResumedActivityExist
            + ", showDialpad :"
            + showDialpad);
    if (isStartActivityNeeded) {
      context.startActivity(getInCallIntent(context, showDialpad));
    } else {
      fullScreenModel.onBringToForeground(showDialpad);
    }
  }

  private Intent createIntent(Context context) {
    return new Intent(context.getApplicationContext(), mInCallActivityClass);
  }

  protected Intent getInCallIntent(Context context, boolean showDialpad) {
    ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();
    final Intent intent = createIntent(context);

    // Launch in a new task, reuse the top instance and don't count as a user action.
    intent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

    // Check to show dialpad if requested.
    if (showDialpad) {
      intent.putExtra(SHOW_DIALPAD_EXTRA, true);
    }

    // A missing foreground call maps to false, so the video extra is added only when a foreground
    // call exists and reports its video state as enabled.
    if (Optional.ofNullable(
            CallRepositoryUtils.getForegroundCallModel(provideCallRepository(modelsFactory)))
        .map(CallModel::isVideoStateEnabled)
        .orElse(false)) {
      intent.putExtra(IS_VIDEO_CALL_EXTRA, true);
    }

    return intent;
  }

  /**
   * Returns null if PendingIntent creation throws a NullPointerException. With request code 0, an
   * existing matching PendingIntent has its extras replaced by the current ones. Extras are not
   * part of that match.
   */
  public PendingIntent getPendingInCallIntent(Context context, boolean showDialpad) {
    final Intent intent = getInCallIntent(context, showDialpad);

    PendingIntent inCallPendingIntent;
    try {
      inCallPendingIntent =
          PendingIntent.getActivity(
              context,
              0,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } catch (NullPointerException e) {
      inCallPendingIntent = null;
    }
    return inCallPendingIntent;
  }

  /**
   * May return null, and startInCallActivity then starts the activity.
   */
  protected abstract FullScreenModel provideFullScreenModel(ModelsFactory modelsFactory);

  /**
   * Source from which getInCallIntent reads the foreground call.
   */
  protected abstract CallDataSource provideCallRepository(ModelsFactory modelsFactory);

  protected abstract String getLogTag();
}
