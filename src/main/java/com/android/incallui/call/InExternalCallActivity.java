/*
 * Variant of InCallActivity for calls shown on an external screen. It overrides the activity's
 * hooks to use the external full-screen model, the external full-screen view model, and the models
 * factory's external call and screen repositories. It also reports itself as an external screen.
 * Launching goes through a launch helper bound to this class.
 */
package com.android.incallui.call;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.android.incallui.call.launchhelper.InExternalCallActivityLaunchHelper;
import com.android.incallui.call.screenmodelimpl.ExternalFullScreenModelImpl;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.fullscreen.ExternalFullScreenViewModelImpl;

public class InExternalCallActivity extends InCallActivity {

    private static final String TAG = "InExternalCallActivity";

    @Override
    protected FullScreenModel createFullScreenModel() {
        return new ExternalFullScreenModelImpl(this);
    }

    @Override
    protected FullScreenViewModel getFullScreenViewModel() {
        // ViewModelProvider(this) uses the activity's ViewModelStore, so repeated calls return the
        // same instance for the life of the activity.
        return new ViewModelProvider(this).get(ExternalFullScreenViewModelImpl.class);
    }

    @Override
    protected CallDataSource provideCallRepository() {
        return getModelsFactory().provideExternalCallRepository();
    }

    @Override
    protected ScreenDataSource provideScreenRepository() {
        return getModelsFactory().provideExternalScreenRepository();
    }

    @Override
    public boolean isExternalScreen() {
        return true;
    }

    public static void startInExternalCallActivity(Context context, boolean byIntent) {
        // A new helper is created on every launch, bound to this activity class; byIntent is
        // passed through unchanged.
        InExternalCallActivityLaunchHelper instance =
                new InExternalCallActivityLaunchHelper(InExternalCallActivity.class);
        instance.startInCallActivity(context, byIntent);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
