/*
 * Base for managers that build a screen's views once and keep view lifecycles keyed by class. The
 * constructor reads context, lifecycle owner, root view, dialog launcher and the external flag
 * from the owner interface, then asks the subclass for its log tag. setUp stores the
 * ControlUiManager and, on the first call only, runs the subclass's injectViews between
 * onViewInject and onViewInjected. tearDown tears down every registered lifecycle, empties the map
 * and clears the ready flag, so a later setUp injects again. Configuration changes are passed on
 * to every registered lifecycle.
 */
package com.android.incallui.view.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.StringUtil;
import com.android.incallui.view.ViewsManager;
import com.android.incallui.view.dialog.DialogLauncher;
import com.android.incallui.view.lifecycle.ViewLifecycle;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseViewsManager implements ViewsManager{

    protected final String TAG;
    /**
     * Set by the first setUp and cleared by tearDown, so views are injected at most once per setUp
     * and tearDown cycle.
     */
    private boolean mIsReady = false;

    @Nullable
    protected final DialogLauncher mDialogLauncher;
    @NonNull
    protected final Context mContext;
    @NonNull
    protected final LifecycleOwner mLifecycleOwner;
    @Nullable
    protected final View mRootView;

    final ViewsFactory mViewsFactory;
    private final ViewOwnerInterface mViewOwnerInterface;
    private ControlUiManager mControlUiManager;
    /**
     * Keyed by each lifecycle's canonical class name, so at most one instance per class is held at
     * a time.
     */
    private final ConcurrentHashMap<String, ViewLifecycle> mViewLifecycleMap =
            new ConcurrentHashMap<>();
    final boolean mIsExternalScreen;

    public BaseViewsManager(ViewOwnerInterface viewOwnerInterface) {
        this.mViewOwnerInterface = viewOwnerInterface;
        this.mContext = viewOwnerInterface.getOwnerContext();
        this.mLifecycleOwner = viewOwnerInterface.getLifecycleOwner();
        this.mRootView = viewOwnerInterface.getOwnerRootView();
        this.mViewsFactory = new ViewsFactory(viewOwnerInterface);
        this.mDialogLauncher = viewOwnerInterface.getDialogLauncher();
        this.mIsExternalScreen = viewOwnerInterface.isExternalScreen();

        // The tag is built only after mIsExternalScreen is assigned, because a subclass's
        // provideTag may read isExternal(). Subclass fields are still unassigned while this super
        // constructor runs.
        this.TAG = provideTag();
        Logger.dbg(TAG, "Constructor, isExternalScreen : " + mIsExternalScreen, this);
    }

    /**
     * Called from the base constructor, before any subclass field initialisers have run.
     */
    abstract public String provideTag();
    /**
     * Called by setUp once per ready cycle, after onViewInject and before onViewInjected.
     */
    abstract public void injectViews(@NonNull ControlUiManager controlUiManager);

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        mViewLifecycleMap.values().forEach(
                viewLifecycle -> viewLifecycle.onConfigurationChanged(configuration)
        );
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isExternal() {
        return mIsExternalScreen;
    }

    @Override
    public void preSetUp(@NonNull ControlUiManager controlUiManager) {
        // Only stores the manager; no views are injected until setUp.
        mControlUiManager = controlUiManager;
    }

    @Override
    public void setUp(@NonNull ControlUiManager controlUiManager) {
        // The manager is replaced even when this call is then skipped as a duplicate, so
        // getControlUiManager always returns the latest one passed in.
        mControlUiManager = controlUiManager;
        if (mIsReady) {
            Logger.dbg(TAG, "setUp:skip - duplicated, ", this);
            return;
        }
        mIsReady = true;
        mControlUiManager.onViewInject();
        Logger.dbg(TAG, "setUp", this);
        injectViews(controlUiManager);
        mControlUiManager.onViewInjected();
    }

    @Override
    public void tearDown() {
        Logger.dbg(TAG, "tearDown", this);
        // Each value goes through unregisterViewLifecycle, which tears down and removes the entry
        // under its class key. The clear that follows drops anything still left, such as entries
        // whose key is empty.
        mViewLifecycleMap.values().forEach(this::unregisterViewLifecycle);
        mViewLifecycleMap.clear();
        // Clearing the flag lets the next setUp run injectViews again.
        mIsReady = false;
    }

    @Override
    public void onBackPressed() {
        // Does nothing when no ControlUiManager has been supplied yet or it returns no
        // ActionCommandUi.
        Optional.ofNullable(mControlUiManager)
                .map(ControlUiManager::getActionCommandUi)
                .ifPresent(
                        ActionCommandUi::onBackPressed
                );
    }

    protected ViewOwnerInterface getViewOwnerInterface() {
        return mViewOwnerInterface;
    }

    protected ControlUiManager getControlUiManager() {
        return mControlUiManager;
    }

    <T extends ViewLifecycle> void registerViewLifecycle(T viewLifecycle) {
        // The canonical class name is the key. When it is empty, the lifecycle is logged as an
        // error and is neither set up nor stored.
        final String key = viewLifecycle.getClass().getCanonicalName();
        if (StringUtil.isEmpty(key)) {
            Logger.error(TAG, "registerViewLifecycle, key is empty string");
            return;
        }
        // An already registered lifecycle of the same class is torn down and replaced.
        Optional.ofNullable(mViewLifecycleMap.get(key))
                .ifPresent(oldViewLifecycle -> {
                    Logger.dbg(TAG, "registerViewLifecycle, duplicated:" + key);
                    oldViewLifecycle.tearDown();
                    mViewLifecycleMap.remove(key);
                });
        Logger.dbg(TAG, "registerViewLifecycle: " + key);
        // The new lifecycle is set up before it is stored, using the stored ControlUiManager
        // passed through checkNotNull. That manager is null until preSetUp or setUp has run.
        viewLifecycle.setUp(ViewUtils.checkNotNull(getControlUiManager()));
        mViewLifecycleMap.put(key, viewLifecycle);
    }

    /**
     * Tears down whichever instance is stored under the same class key, which may differ from the
     * object passed in, and then removes the key.
     */
    private <T extends ViewLifecycle> void unregisterViewLifecycle(T viewLifecycle) {
        final String key = viewLifecycle.getClass().getCanonicalName();
        if (StringUtil.isEmpty(key)) {
            Logger.error(TAG, "unregisterViewLifecycle, key is empty string");
            return;
        }
        Logger.dbg(TAG, "unregisterViewLifecycle: " + key);
        Optional.ofNullable(mViewLifecycleMap.get(key))
                .ifPresent(ViewLifecycle::tearDown);
        mViewLifecycleMap.remove(key);
    }
}
