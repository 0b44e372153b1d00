/*
 * Handles two system broadcasts for stickers and hands them to AgifCallService. A full uninstall
 * of a package clears that package's entry in the default shared preferences. The service is
 * started only if such an entry existed. The sticker center's completion broadcast is always
 * forwarded. Both forwarded intents keep the action and data URI of the broadcast, so the service
 * sees the same event the receiver got.
 */
package com.samsung.android.provider.agifcallprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.incallui.log.InCallUILog;

public class AgifCallIntentReceiver extends BroadcastReceiver {

    /**
     * Drops the stored entry of an uninstalled sticker package and forwards the broadcast to the service.
     */
    private void removePackage(Context context, Intent intent) {
        if (intent.getData() == null) {
            InCallUILog.e("AgifCallIntentReceiver", "removePackage-data is null");
            return;
        }

        // For a "package:name" data URI the scheme-specific part is the bare package name, and
        // that name is also the preference key.
        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Packages that never stored an entry are only logged, so the service is not started for
        // unrelated uninstalls.
        if (preferences.contains(packageName)) {
            InCallUILog.i("AgifCallIntentReceiver", "Unnstalled agif call stickers(" + packageName + ")");

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(packageName);
            editor.apply();

            Intent i = new Intent(context, AgifCallService.class);
            i.setAction(intent.getAction());
            // FILL_IN_DATA copies the broadcast's data URI into the new intent, which has none of
            // its own, so the service can tell which package was removed.
            i.fillIn(intent, Intent.FILL_IN_DATA);
            context.startService(i);
        } else {
            InCallUILog.i("AgifCallIntentReceiver", "removePackage : does not have information of this package-" + packageName);
        }
    }

    /**
     * Forwards the sticker center's completion broadcast to the service.
     */
    private void processComplete(Context context, Intent intent) {
        Intent i = new Intent(context, AgifCallService.class);
        i.setAction(intent.getAction());
        i.fillIn(intent, Intent.FILL_IN_DATA);
        context.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        InCallUILog.d("AgifCallIntentReceiver", "onReceive-action:" + action);

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // A removal that is part of an update carries EXTRA_REPLACING=true and is ignored, so
            // reinstalling a new version keeps the stored entry.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                removePackage(context, intent);
            }
        } else if ("samsung.stickercenter.intent.PROCESS_COMPLETE".equals(action)) {
            processComplete(context, intent);
        }
    }
}
