/*
 * Hosts the phone-account selection dialog for a call in the SELECT_PHONE_ACCOUNT state, and
 * finishes at once if no such call exists. onCreate connects a screen view model to a views
 * manager, sends it the current app and activity configuration, and asks it to show the dialog
 * screen. Dialogs come back through showDialog, because the activity is its own DialogLauncher.
 * The activity ends when its dialog is dismissed, on back press, or when it stops while another
 * activity is on top, and finish dismisses the tracked dialog. Configuration changes from both the
 * activity and the application are forwarded to the view model as ConfigurationData.
 */
package com.android.incallui.call.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.android.incallui.call.AppConfigurationListener;
import com.android.incallui.call.InCallApp;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.system.activitymanager.ActivityManagerModel;
import com.android.incallui.view.ViewsManager;
import com.android.incallui.view.dialog.DialogLauncher;
import com.android.incallui.view.lifecycle.ViewLifecycle;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.view.manager.SelectPhoneAccountViewsManagerImpl;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.screen.dialog.SelectPhoneAccountDialogScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.dialog.SelectPhoneAccountDialogScreenViewModelImpl;

import java.util.Objects;
import java.util.Optional;

public class SelectPhoneAccountDialogActivity extends FragmentActivity
        implements DialogLauncher, ViewOwnerInterface, AppConfigurationListener {

    private static final String TAG = "SelectPhoneAccountDialogActivity";
    /**
     * Stays null when onCreate exits early, which is why each later use goes through Optional.
     */
    private ViewsManager mViewsManager;
    /**
     * The dialog currently shown for this activity; each showDialog call replaces it.
     */
    private Dialog mSelectPhoneAccountDialog;

    @Override
    public DeviceFeatureDelegate getDeviceFeatureDelegate() {
        // The delegate looks up the models factory each time it is called instead of capturing it
        // once.
        return () -> InCallApp.getInstance().getModelsFactory();
    }

    @Override
    public View getOwnerRootView() {
        return getWindow().getDecorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.dbg(TAG, "onCreate, savedInstanceState: " + savedInstanceState);

        final CallModel calls = getSelectPhoneAccountCallModel();
        // Checked before any window flags or views are set up, so an activity started with no call
        // waiting for an account closes without drawing anything.
        if (calls == null) {
            Logger.info(TAG, "onCreate, Cannot initiate since any valid Call instance does not exist.");
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // ViewModelProvider hands back the same instance for this activity on every call, so the
        // model injected here is the one that later configuration and key events reach.
        final SelectPhoneAccountDialogScreenViewModel screenViewModel = getDialogScreenViewModel();
        screenViewModel.injectModelsFactory(getModelsFactory());
        mViewsManager = new SelectPhoneAccountViewsManagerImpl(this);
        mViewsManager.setUp(screenViewModel);

        // Sends the starting configuration before showDialogScreen, so the screen knows the state
        // it is shown in.
        checkAndForwardConfigurationDataChange();

        screenViewModel.showDialogScreen();
        Logger.dbg(TAG, "onCreate end");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.dbg(TAG, "onConfigurationChanged, newConfig: " + newConfig);
        forwardActivityConfigurationChanged(new ConfigurationData(newConfig));
    }

    @Override
    public void onAppConfigurationChanged(@NonNull Configuration config) {
        Logger.dbg(TAG, "onAppConfigurationChanged, newConfig: " + config);
        forwardAppConfigurationChanged(new ConfigurationData(config));
    }

    /**
     * Application configuration is forwarded first, then the activity's own.
     */
    private void checkAndForwardConfigurationDataChange() {
        forwardAppConfigurationChanged(new ConfigurationData(
                getApplicationContext().getResources().getConfiguration()));
        forwardActivityConfigurationChanged();
    }

    private void forwardActivityConfigurationChanged() {
        final Configuration newConfig = getResources().getConfiguration();
        if (newConfig != null) {
            final ConfigurationData config = new ConfigurationData(newConfig);
            config.setType(this);
            Logger.dbg(TAG, "onNewIntent, config: " + config);
            forwardActivityConfigurationChanged(config);
        }
    }

    private void forwardActivityConfigurationChanged(@NonNull ConfigurationData config) {
        // Activity data carries this activity as its type plus the display rotation and
        // orientation; app data below carries the application and rotation but no orientation.
        forwardConfigurationDataChanged(config.setType(this)
                .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setOrientation(getResources().getConfiguration().orientation));
    }

    private void forwardAppConfigurationChanged(@NonNull ConfigurationData config) {
        forwardConfigurationDataChanged(config.setType(getApplication())
                .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation()));
    }

    private void forwardConfigurationDataChanged(ConfigurationData config) {
        getDialogScreenViewModel().onConfigurationDataChanged(config);
    }

    private CallModel getSelectPhoneAccountCallModel() {
        // Returns the first matching call in repository order, or null when none is in the
        // selection state; any further calls in that state are ignored.
        return getModelsFactory().provideCallRepository()
                .getCallModels().stream()
                .filter(callModel -> callModel.getCallModelState() == CallModelState.SELECT_PHONE_ACCOUNT)
                .findFirst()
                .orElse(null);
    }

    public ModelsFactory getModelsFactory() {
        return InCallApp.getInstance().getModelsFactory();
    }

    @Override
    public void onBackPressed() {
        Logger.dbg(TAG, "onBackPressed...");

        // The views manager is told first, then the default handling finishes the activity.
        Optional.ofNullable(mViewsManager)
                .ifPresent(ViewsManager::onBackPressed);

        super.onBackPressed();
    }

    @Override
    public void finish() {
        Logger.dbg(TAG, "finish...");
        dismissSelectPhoneAccountDialog();
        super.finish();
    }

    private void dismissSelectPhoneAccountDialog() {
        if (mSelectPhoneAccountDialog != null && mSelectPhoneAccountDialog.isShowing()) {
            mSelectPhoneAccountDialog.dismiss();
            mSelectPhoneAccountDialog = null;
        }
    }

    private void finishIfNecessary() {
        // Guards against a second finish from the dismiss callback or onStop once the activity is
        // already closing.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Home or overview key presses are reported to the view model before the default handling
        // runs.
        getDialogScreenViewModel().onHomeOrOverviewKeyPressed();
        super.onUserLeaveHint();
    }

    public static void startDialogActivity(@NonNull Context context) {
        Logger.dbg(TAG, "startDialogActivity");

        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent(appContext, SelectPhoneAccountDialogActivity.class);
        // Started from the application context, which needs NEW_TASK; SINGLE_TOP delivers to an
        // instance already on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appContext.startActivity(intent);
    }

    @NonNull
    private SelectPhoneAccountDialogScreenViewModel getDialogScreenViewModel() {
        // Scoped to this activity's ViewModelStore, so the same instance survives configuration
        // changes.
        return new ViewModelProvider(this)
                .get(SelectPhoneAccountDialogScreenViewModelImpl.class);
    }

    @Override
    public void showDialog(Dialog dialog) {
        // Nothing is shown once the activity is ending, and the tracked dialog is left unchanged.
        if (isFinishing() || isDestroyed()) {
            Logger.warn(TAG, "showDialog: activity is not running");
            return;
        }

        Logger.dbg(TAG, "showDialog");
        // The previous dialog is dismissed and dropped before the new one is tracked.
        dismissSelectPhoneAccountDialog();
        mSelectPhoneAccountDialog = dialog;

        Optional.ofNullable(mSelectPhoneAccountDialog.getWindow())
                .ifPresent((window) -> {
                    // The window stays non-focusable until it is on screen and then becomes
                    // focusable; this show listener replaces any the caller had set.
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    mSelectPhoneAccountDialog.setOnShowListener(
                            (dialogInterface) -> window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
                    window.getDecorView()
                            .setSystemUiVisibility(getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                });

        mSelectPhoneAccountDialog.show();
    }

    private int getSystemUiVisibility() {
        // Falls back to the fixed value 8 when the activity has no window.
        return Optional.ofNullable(getWindow())
                .map(Window::getDecorView)
                .map(View::getSystemUiVisibility)
                .orElse(8);
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
        Logger.dbg(TAG, "onDialogDismiss");
        // A dismissal reported by the views ends the activity, unless it is already finishing or
        // destroyed.
        finishIfNecessary();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.dbg(TAG, "onStop");

        // getLocalClassName gives the class name relative to the package. The activity finishes
        // when the models report a different top activity, and also when no top name is available,
        // because null never equals this name.
        final String thisActivityName = getLocalClassName();
        final String topActivityName = getModelsFactory().provideSystemRepository()
                .getActivityManagerModel()
                .map(ActivityManagerModel::getTopActivityName)
                .orElse(null);

        if (!Objects.equals(thisActivityName, topActivityName)) {
            finishIfNecessary();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.dbg(TAG, "onDestroy");
        // Tears down only what onCreate set up; skipped when onCreate finished early and no views
        // manager exists.
        Optional.ofNullable(mViewsManager)
                .ifPresent(ViewLifecycle::tearDown);
    }

    @Override
    public DialogLauncher getDialogLauncher() {
        // The activity serves as its own launcher, lifecycle owner and context for the views it
        // hosts.
        return this;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public Context getOwnerContext() {
        return this;
    }
}
