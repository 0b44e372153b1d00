/*
 * Sets up Bixby voice actions for placing, accepting and rejecting calls. The Bixby SDK is
 * initialized first, then one handler per action is built from the app's ModelsFactory. The accept
 * and reject handlers are also stored in the Bixby action handler repository, and all three are
 * registered with the SDK under fixed action names.
 */
package com.android.incallui.call;

import android.content.Context;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.modelimpl.bixby2.AcceptCallBixbyActionHandlerImpl;
import com.android.incallui.modelimpl.bixby2.MakeCallBixbyActionHandlerImpl;
import com.android.incallui.modelimpl.bixby2.RejectCallBixbyActionHandlerImpl;
import com.samsung.android.sdk.bixby2.Sbixby;

/**
 * This is the main class for handling Bixby Voice requests
 */
public class BixbyHandler {

    private static final String TAG = "BixbyHandler";

    /**
     * Only the static entry point is used; instances are never created.
     */
    private BixbyHandler() {
    }

    /**
     * Initialize the Bixby SDK and register Bixby action handlers
     *
     * @param context the context
     */
    public static void startBixby2(Context context) {
        Logger.eng(TAG, "startBixby2 - start");

        // The application context is passed so the SDK is not tied to the caller's context, such
        // as an activity.
        Sbixby.initialize(context.getApplicationContext());

        // Requires InCallApp to be initialized already, since its factory supplies every handler's
        // dependencies.
        ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();

        MakeCallBixbyActionHandlerImpl makeCallHandler =
                new MakeCallBixbyActionHandlerImpl(modelsFactory);
        AcceptCallBixbyActionHandlerImpl acceptCallBixbyActionHandler =
                new AcceptCallBixbyActionHandlerImpl(modelsFactory);
        RejectCallBixbyActionHandlerImpl rejectCallBixbyActionHandler =
                new RejectCallBixbyActionHandlerImpl(modelsFactory);
        BixbyActionHandlerDataSource dataSource =
                modelsFactory.provideBixbyActionHandlerRepository();

        // The repository gets the same accept and reject instances that are registered with Sbixby
        // below, so both paths share their state. The make-call handler is not stored there.
        dataSource.setAcceptCallBixbyActionHandler(acceptCallBixbyActionHandler);
        dataSource.setRejectCallBixbyActionHandler(rejectCallBixbyActionHandler);

        Sbixby sbixbyInstance = Sbixby.getInstance();
        // Each name is removed before it is added, so calling this again registers the newly built
        // handler in place of an earlier one.
        sbixbyInstance.removeActionHandler("MakeCall");
        sbixbyInstance.addActionHandler("MakeCall", makeCallHandler);
        sbixbyInstance.removeActionHandler("AcceptCall");
        sbixbyInstance
                .addActionHandler("AcceptCall",
                        acceptCallBixbyActionHandler);
        sbixbyInstance.removeActionHandler("RejectCall");
        sbixbyInstance
                .addActionHandler("RejectCall",
                        rejectCallBixbyActionHandler);

        Logger.eng(TAG, "startBixby2 - end");
    }
}
