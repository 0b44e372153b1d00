/*
 * Holds the intent extra keys for the disconnect cause dialog and builds the intent that launches
 * its activity by an explicit component name.
 */
package com.android.incallui.viewmodel.flow.disconnectcause;

import android.content.ComponentName;
import android.content.Intent;

import com.android.incallui.model.system.SystemDataSource;

public class DisconnectCauseConstants {

    public static class IntentExtra {
        public static final String DISPLAY_TYPE = "display_type";
        public static final String MESSAGE = "message";

        private static final String PACKAGE_NAME = "com.samsung.android.incallui";
        private static final String DIALOG_ACTIVITY = "com.android.incallui.call.dialog.DisconnectCauseDialogActivity";
    }

    public static Intent getIntent(SystemDataSource systemDataSource) {
        // Starts from the intent that systemDataSource returns, then sets the component and flags
        // on that same object.
        final Intent disconnectCauseDialogIntent = systemDataSource.getIntent();
        disconnectCauseDialogIntent.setComponent(new ComponentName(
                IntentExtra.PACKAGE_NAME, IntentExtra.DIALOG_ACTIVITY));
        // setFlags replaces any flags already on the intent. NEW_TASK allows starting from a
        // non-activity context, and SINGLE_TOP reuses an instance already on top instead of
        // stacking another.
        disconnectCauseDialogIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return disconnectCauseDialogIntent;
    }

}
