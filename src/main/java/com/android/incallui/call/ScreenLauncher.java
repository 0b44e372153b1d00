/*
 * Chooses how the in-call UI appears for a call: a select-phone-account dialog, a full-screen
 * activity, or a notification component, for both the regular and the external call repositories.
 * startUi goes through launch, which checks for account selection first, then asks
 * needToLaunchScreen, and otherwise only makes sure the matching notification component is
 * running. setUp installs ScreenController callbacks in the two screen repositories so the model
 * layer can call back into this singleton, and tearDown clears them. finishUi stops each
 * notification component once its own repository has no live call. The notification components and
 * handlers are created on first use and then reused.
 */
package com.android.incallui.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

import com.android.incallui.call.dialog.SelectPhoneAccountDialogActivity;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.ScreenModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.EndingCallState;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.SettingRepositoryUtils;
import com.android.incallui.model.common.SystemRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Optional;

public class ScreenLauncher {
  private static final String TAG = "ScreenLauncher";

  /**
   * Created lazily by the getters below and never reset, so isNotificationRunning, startComponent
   * and finishComponent always act on the same component object.
   */
  private InCallNotificationLifeComponent mInCallNotificationLifeComponent;
  private InExternalCallNotificationLifeComponent mInExternalCallNotificationLifeComponent;
  private NotificationHandler mNotificationHandler;
  private NotificationHandler mExternalNotificationHandler;

  public static ScreenLauncher getInstance() {
    return SingleTonHolder.INSTANCE;
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, and
   * class initialization makes that creation thread-safe.
   */
  private static class SingleTonHolder {
    private static final ScreenLauncher INSTANCE = new ScreenLauncher();
  }

  /**
   * Builds the component on first call with the application context and the shared handler from
   * getNotificationHandler, then returns the cached one.
   */
  private LifeComponent getInCallNotificationLifeComponent() {
    if (mInCallNotificationLifeComponent == null) {
      Context context = InCallApp.getInstance().getApplicationContext();
      mInCallNotificationLifeComponent =
              new InCallNotificationLifeComponent(
                      context, getNotificationHandler());
    }
    return mInCallNotificationLifeComponent;
  }

  /**
   * Same caching as the regular component, but wired to the external handler so the two
   * notifications are managed separately.
   */
  private LifeComponent getInExternalCallNotificationLifeComponent() {
    if (mInExternalCallNotificationLifeComponent == null) {
      Context context = InCallApp.getInstance().getApplicationContext();
      mInExternalCallNotificationLifeComponent =
              new InExternalCallNotificationLifeComponent(
                      context, getExternalNotificationHandler());
    }
    return mInExternalCallNotificationLifeComponent;
  }

  private NotificationHandler getNotificationHandler() {
    if (mNotificationHandler == null) {
      mNotificationHandler = new NotificationHandler();
    }
    return mNotificationHandler;
  }

  private NotificationHandler getExternalNotificationHandler() {
    if (mExternalNotificationHandler == null) {
      // Stored in a NotificationHandler field but built as ExternalNotificationHandler, so the
      // external component gets that handler's behaviour.
      mExternalNotificationHandler = new ExternalNotificationHandler();
    }
    return mExternalNotificationHandler;
  }

  /**
   * Each call installs fresh controller instances, replacing any registered before; tearDown sets
   * both back to null.
   */
  public void setUp() {
    Logger.info(TAG, "setUp");
    ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();
    modelsFactory.provideScreenRepository().setScreenController(new ScreenController());
    modelsFactory.provideExternalScreenRepository().setScreenController(new ExternalScreenController());
  }

  public void tearDown() {
    Logger.info(TAG, "tearDown");
    ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();
    modelsFactory.provideScreenRepository().setScreenController(null);
    modelsFactory.provideExternalScreenRepository().setScreenController(null);
  }

  public void startUi(CallModel callModel) {
    Logger.info(TAG, "CallUIPerf: startUi");
    launch(callModel);
  }

  /**
   * Callback the screen repository uses to request the full screen; it opens it only if the call
   * repository holds at least one call model, counting calls that hasCalls would skip, such as
   * disconnected or account-selecting ones.
   */
  private static class ScreenController implements ScreenDataSource.ScreenController {

    @Override
    public void startFullScreen() {
      boolean hasCalls = !InCallApp.getInstance().getModelsFactory()
              .provideCallRepository()
              .getCallModels()
              .isEmpty();
      Logger.info(TAG,"@FullScreen: startFullScreen, hasCalls:" + hasCalls);
      if (hasCalls) {
        ScreenLauncher.getInstance().launchFullScreen();
      }
    }
  }

  /**
   * Overrides the only inherited method, so nothing of ScreenController's behaviour is kept; it
   * checks the external repository and opens the external activity instead.
   */
  private static class ExternalScreenController extends ScreenController {

    @Override
    public void startFullScreen() {
      boolean hasCalls = InCallApp.getInstance().getModelsFactory()
              .provideExternalCallRepository()
              .getCallModels()
              .isEmpty() == false;
      Logger.info(TAG,"@FullScreen: startExternalFullScreen hasCalls:" + hasCalls);
      if (hasCalls) {
        ScreenLauncher.getInstance().launchExternalFullScreen();
      }
    }
  }

  /**
   * Brings the notification components up before starting the activity; the second argument is the
   * slot onBringToForeground fills with its showDialpad flag, here false.
   */
  private void launchFullScreen() {
    Logger.info(TAG, "CallUIPerf: @FullScreen: ", "launchFullScreen, turnScreenOn : true");
    checkAndLaunchNotificationScreen();
    Context context = InCallApp.getInstance().getApplicationContext();
    InCallActivity.startInCallActivity(context, false);
  }

  /**
   * Asks the regular full-screen activity to finish unless it is already destroyed or finishing,
   * so no second finish request is sent; if the repository or model is null the Optional becomes
   * empty and nothing happens.
   */
  private void checkAndFinishFullscreen() {
    Optional.of(InCallApp.getInstance().getModelsFactory())
        .map(ScreenModelsFactory::provideScreenRepository)
        .map(FullScreenDataSource::getFullScreenModel)
        .filter(model -> !(model.isActivityDestroyed() || model.isActivityFinishing()))
        .ifPresent(FullScreenModel::requestFinishActivity);
  }

  /**
   * Unlike launchFullScreen, this starts the activity first and checks the notification components
   * afterwards.
   */
  private void launchExternalFullScreen() {
    Logger.info(TAG, "CallUIPerf: @FullScreen: launchExternalFullScreen");
    Context context = InCallApp.getInstance().getApplicationContext();
    InExternalCallActivity.startInExternalCallActivity(context, false);
    checkAndLaunchNotificationScreen();
  }

  private void checkAndFinishExternalFullscreen() {
    Optional.of(InCallApp.getInstance().getModelsFactory())
            .map(ScreenModelsFactory::provideExternalScreenRepository)
            .map(FullScreenDataSource::getFullScreenModel)
            .filter(model -> !(model.isActivityDestroyed() || model.isActivityFinishing()))
            .ifPresent(FullScreenModel::requestFinishActivity);
  }

  /**
   * Checks both kinds on every call, so launching one kind of full screen can also restart the
   * other kind's notification when that repository has a live call.
   */
  private void checkAndLaunchNotificationScreen() {
    if (!isNotificationRunning() && hasCalls()) {
      launchNotificationScreen();
    }

    if (!isExternalNotificationRunning() && hasExternalCalls()) {
      launchExternalNotificationScreen();
    }
  }

  private void launchNotificationScreen() {
    Logger.info(TAG, "CallUIPerf: @Notification: launchNotificationScreen");
    getInCallNotificationLifeComponent().startComponent();
  }

  private void launchExternalNotificationScreen() {
    Logger.info(TAG, "CallUIPerf: @Notification: launchExternalNotificationScreen");
    getInExternalCallNotificationLifeComponent().startComponent();
  }

  /**
   * Posts a notification with fixed id 1 from RxJava's single scheduler thread, so the caller does
   * not wait; a later post with the same id replaces the earlier one, and a failing notify is only
   * logged.
   */
  private void startQuickNotification(CallModelState callModelState) {
    Maybe.fromAction(
            () -> {
                Logger.info(TAG, "CallUIPerf: startQuickNotification");
              Context context = InCallApp.getInstance().getApplicationContext();
              Notification notification =
                  NotificationHandler.QuickNotificationBuilder.Builder(context)
                      .setCallModelState(callModelState)
                      .build();
              try {
                InCallApp.getInstance()
                    .getSystemService(NotificationManager.class)
                    .notify(1, notification);
              } catch (Exception exception) {
                Logger.error(TAG, "startQuickNotification, failed to notify", exception);
              }
            })
        .subscribeOn(Schedulers.single())
        .subscribe();
  }

  private void launchSelectPhoneAccountDialogScreen() {
    Context context = InCallApp.getInstance().getApplicationContext();
    SelectPhoneAccountDialogActivity.startDialogActivity(context);
  }

  /**
   * Each notification is finished on its own: with a live external call and no live regular call,
   * only the regular notification is stopped.
   */
  public void finishUi() {
    if (!hasCalls()) {
      finishNotificationScreen();
    }

    if (!hasExternalCalls()) {
      finishExternalNotificationScreen();
    }
  }

  private void finishNotificationScreen() {
    Logger.info(TAG, "@Notification: finishNotificationScreen");
    getInCallNotificationLifeComponent().finishComponent();
  }

  private void finishExternalNotificationScreen() {
    Logger.info(TAG, "@Notification: finishExternalNotificationScreen");
    getInExternalCallNotificationLifeComponent().finishComponent();
  }

  /**
   * True only when neither repository holds a live call in the sense of hasCalls and
   * hasExternalCalls.
   */
  private boolean isNoCalls() {
    return !hasCalls() && !hasExternalCalls();
  }

  /**
   * A call counts as live unless it is selecting a phone account or is disconnecting or
   * disconnected; the loop returns on the first live one. Example: one account-selecting call plus
   * one disconnected call gives false, as does an empty repository.
   */
  private boolean hasCalls() {
    Collection<CallModel> callModels =
            InCallApp.getInstance().getModelsFactory().provideCallRepository().getCallModels();

    for (CallModel model : callModels) {
      if (model.getCallModelState().isSelectPhoneAccount()) {
        continue;
      }

      if (model.getCallModelState().isDisconnectingOrDisconnected()) {
        continue;
      }

      return true;
    }
    return false;
  }

  /**
   * Only disconnecting or disconnected calls are skipped here; account-selecting calls still
   * count, unlike in hasCalls.
   */
  private boolean hasExternalCalls() {
    Collection<CallModel> callModels =
            InCallApp.getInstance().getModelsFactory().provideExternalCallRepository().getCallModels();

    for (CallModel model : callModels) {

      if (!model.getCallModelState().isDisconnectingOrDisconnected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Forwards to both components, creating either one if it was not created yet.
   */
  public void dispatchConfigurationChanged(Configuration newConfig) {
    Logger.info(TAG, "dispatchConfigurationChanged");
    getInCallNotificationLifeComponent().dispatchConfigurationChanged(newConfig);
    getInExternalCallNotificationLifeComponent().dispatchConfigurationChanged(newConfig);
  }

  /**
   * Regular calls take priority; with no live call in either repository no activity is started.
   */
  public void onBringToForeground(boolean showDialpad) {
    Context context = InCallApp.getInstance().getApplicationContext();

    Logger.info(TAG, "@FullScreen: startInCallActivity, reason : onBringToForeground, " + showDialpad);
    if (hasCalls()) {
      InCallActivity.startInCallActivity(context, showDialpad);
    } else if (hasExternalCalls()) {
      InExternalCallActivity.startInExternalCallActivity(context, showDialpad);
    }
  }

  /**
   * Order matters: account selection is handled first and returns early, then the full-screen
   * decision, and only if both decline is the matching notification started.
   */
  private void launch(CallModel callModel) {
    boolean needToLaunchSelectAccountDialogScreen =
        needToLaunchSelectAccountDialogScreen(callModel);
    Logger.info(
            TAG,"CallFlow: launch, needToLaunchSelectAccountDialogScreen: "
            + needToLaunchSelectAccountDialogScreen);
    if (needToLaunchSelectAccountDialogScreen) {
      // The new call is itself account-selecting, so hasCalls skips it; with no other live call,
      // any leftover full-screen activities are closed before the dialog is shown.
      if (isNoCalls()) {
        checkAndFinishFullscreen();
        checkAndFinishExternalFullscreen();
      }
      Logger.info(TAG, "CallFlow: Launch SelectPhoneAccount");
      // The shared listener later opens the full screen once the call moves to connecting or
      // dialing, and removes itself.
      callModel.addCallEventListener(mCallEventListenerForSelectAccount);
      launchSelectPhoneAccountDialogScreen();
      return;
    }

    boolean needToLaunchScreen = needToLaunchScreen(callModel);
    Logger.info(TAG, "@FullScreen: launch, needToLaunchScreen: " + needToLaunchScreen);
    if (needToLaunchScreen) {
      launchFullScreen(callModel);
      return;
    }

    // Reached when the full screen is not wanted, for example a ringing call in do-not-disturb
    // mode or an activity that is already resumed; only the notification is started, and only if
    // it is not already resumed.
    if (callModel.isExternalCall()) {
      boolean isExternalNotificationRunning = isExternalNotificationRunning();
      Logger.info(
              TAG,"@Notification: launch, isExternalNotificationRunning: "
              + isExternalNotificationRunning);
      if (!isExternalNotificationRunning) {
        launchExternalNotificationScreen();
      }
    } else {
      boolean isNotificationRunning = isNotificationRunning();
      Logger.info(TAG, "@Notification: launch, isNotificationRunning: " + isNotificationRunning);
      if (!isNotificationRunning) {
        launchNotificationScreen();
      }
    }
  }

  /**
   * Before the activity is launched, the notification side is prepared if its component is not
   * resumed: with no live activity a quick notification is posted, otherwise the component is
   * started. The matching launchFullScreen variant then runs checkAndLaunchNotificationScreen
   * again.
   */
  private void launchFullScreen(CallModel callModel) {
    if (callModel.isExternalCall()) {
      boolean isExternalNotificationRunning = isExternalNotificationRunning();
      Logger.info(
              TAG,"@FullScreen: launchFullOrPopupScreen, isExternalNotificationRunning: "
              + isExternalNotificationRunning);
      if (!isExternalNotificationRunning) {
        boolean isExternalActivityAlive = isExternalActivityAlive();
        Logger.info(
                TAG,"@FullScreen: launchFullOrPopupScreen, isExternalActivityAlive: "
                + isExternalActivityAlive);
        if (isExternalActivityAlive) {
          launchExternalNotificationScreen();
        }
      }
    } else {
      boolean isNotificationRunning = isNotificationRunning();
      Logger.info(
              TAG, "@FullScreen: launchFullOrPopupScreen, isNotificationRunning: " + isNotificationRunning);
      if (!isNotificationRunning) {
        boolean isActivityAlive = isActivityAlive();
        Logger.info(TAG, "@FullScreen: launchFullOrPopupScreen, isActivityAlive: " + isActivityAlive);
        // With the activity not yet created or destroyed, the quick notification gives immediate
        // feedback while the activity starts.
        if (!isActivityAlive) {
          startQuickNotification(callModel.getCallModelState());
        }

        if (isActivityAlive) {
          launchNotificationScreen();
        }
      }
    }

    if (callModel.isExternalCall()) {
      launchExternalFullScreen();
    } else {
      launchFullScreen();
    }
  }

  private boolean needToLaunchSelectAccountDialogScreen(CallModel callModel) {
    return isSelectPhoneAccount(callModel);
  }

  /**
   * Rules in order: a call whose ending state is NO_ENDING_SCREEN, an external call, an outgoing
   * or in-call call while the wearable client state reports it is connected to the phone, and a
   * ringing call under do-not-disturb or theater mode all give false. Otherwise the result is true
   * only if the activity is not already resumed. Example: a ringing call with both modes off and
   * no resumed activity gives true.
   */
  private boolean needToLaunchScreen(CallModel callModel) {
    if (CallModelUtils.findEndingCallState(callModel) == EndingCallState.NO_ENDING_SCREEN) {
      Logger.dbg(TAG, "Unavailable disconnected call case: disconnected call screen should not be visible");
      return false;
    }

    if (callModel.isExternalCall()) {
      Logger.dbg(TAG, "External call case: Incoming call screen should not be visible");
      return false;
    }

    WearableClientState wearableClientState = callModel.getWearableClientState();
    Logger.dbg(TAG, "WearableClientState - " + wearableClientState);

    if (CallModelUtils.getCallModelState(callModel).isOutgoingOrIncall()
        && wearableClientState.isConnectedToPhone()) {
      Logger.dbg(TAG, "BluetoothClient is connected to phone.");
      return false;
    }

    // Do-not-disturb and theater mode suppress only a ringing call; an outgoing call in those
    // modes passes on to the resumed check.
    if (CallModelUtils.getCallModelState(callModel).isRinging()) {
      if (isDoNotDisturbMode()) {
        Logger.dbg(
            TAG, "isDoNotDisturbMode case : Incoming call screen should not be visible");
        return false;
      }

      if (isTheaterModeOn()) {
        Logger.dbg(TAG, "isTheaterModeOn case : Incoming call screen should not be visible");
        return false;
      }
    }

    return !(callModel.isExternalCall() ? isExternalActivityResumed() : isActivityResumed());
  }

  private boolean isSelectPhoneAccount(CallModel callModel) {
    return callModel.getCallModelState().isSelectPhoneAccount();
  }

  /**
   * Gives false when the repository or its full-screen model is null, because map then yields an
   * empty Optional.
   */
  private boolean isActivityResumed() {
    Optional<Boolean> resumed =
        Optional.of(InCallApp.getInstance().getModelsFactory())
            .map(ScreenModelsFactory::provideScreenRepository)
            .map(FullScreenDataSource::getFullScreenModel)
            .map(FullScreenModel::isActivityResumed);

    return resumed.orElse(false);
  }

  private boolean isExternalActivityResumed() {
    Optional<Boolean> resumed =
            Optional.of(InCallApp.getInstance().getModelsFactory())
                    .map(ScreenModelsFactory::provideExternalScreenRepository)
                    .map(FullScreenDataSource::getFullScreenModel)
                    .map(FullScreenModel::isActivityResumed);

    return resumed.orElse(false);
  }

  /**
   * Running means the component reports resumed; calling this creates the component if needed.
   */
  private boolean isNotificationRunning() {
    return getInCallNotificationLifeComponent().isResumed();
  }

  private boolean isExternalNotificationRunning() {
    return getInExternalCallNotificationLifeComponent().isResumed();
  }

  private boolean isDoNotDisturbMode() {
    return SystemRepositoryUtils.isDoNotDisturbMode(
        InCallApp.getInstance().getModelsFactory().provideSystemRepository());
  }

  private boolean isTheaterModeOn() {
    return SettingRepositoryUtils.isTheaterModeOn(
        InCallApp.getInstance().getModelsFactory().provideSystemGlobalSettingRepository());
  }

  /**
   * Alive only means the model exists and is not destroyed, so an activity that is finishing still
   * counts as alive here.
   */
  private boolean isActivityAlive() {
    Optional<Boolean> active =
        Optional.of(InCallApp.getInstance().getModelsFactory())
            .map(ScreenModelsFactory::provideScreenRepository)
            .map(FullScreenDataSource::getFullScreenModel)
            .map(model -> !model.isActivityDestroyed());

    boolean isActivityAlive = active.orElse(false);
    Logger.dbg(TAG, "isActivityAlive - " + isActivityAlive);

    return isActivityAlive;
  }

  private boolean isExternalActivityAlive() {
    Optional<Boolean> active =
            Optional.of(InCallApp.getInstance().getModelsFactory())
                    .map(ScreenModelsFactory::provideExternalScreenRepository)
                    .map(FullScreenDataSource::getFullScreenModel)
                    .map(model -> !model.isActivityDestroyed());

    boolean isActivityAlive = active.orElse(false);
    Logger.dbg(TAG, "isExternalActivityAlive - " + isActivityAlive);

    return isActivityAlive;
  }

  /**
   * Single listener shared by every account-selecting call: it stays while the call is still
   * selecting; on connecting or dialing it opens the full screen and removes itself; any other
   * state removes it without showing UI.
   */
  private final CallEventListenerAdapter mCallEventListenerForSelectAccount =
      new CallEventListenerAdapter() {
        @Override
        public void onStateChanged(CallModel callModel) {
          super.onStateChanged(callModel);
          if (callModel.getCallModelState().isSelectPhoneAccount()) {
            Logger.dbg(TAG, "keep CallEventListenerForSelectAccount");
          } else if (callModel.getCallModelState().isConnectingOrDialing()) {
            // Uses the no-argument launchFullScreen, which also runs
            // checkAndLaunchNotificationScreen before starting the activity.
            launchFullScreen();
            callModel.removeCallEventListener(this);
          } else {
            Logger.dbg(TAG, "remove CallEventListenerForSelectAccount");
            callModel.removeCallEventListener(this);
          }
        }
      };
}
