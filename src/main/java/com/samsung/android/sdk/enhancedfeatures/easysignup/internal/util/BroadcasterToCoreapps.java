/*
 * Sends easy-signup status broadcasts for deregistration, an unauthenticated device, service on
 * and service off to one fixed receiver package, each carrying the current service id. Every
 * method runs the same checks in order: an optional feature gate, then the EnhancedFeatures
 * instance, then its service id. Only after that does it build an explicit intent guarded by a
 * receiver permission. A failed check logs at info level and returns without sending, so callers
 * get no signal of whether a broadcast went out.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;

public class BroadcasterToCoreapps {
    private static final String TAG = BroadcasterToCoreapps.class.getSimpleName();

    /**
     * Reports a finished deregistration; unlike the service on/off methods it does not consult
     * supportCoreAppsJoinAuth first.
     */
    public static void sendBroadcastDeregisterResult(Context context) {
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);
        if (enhancedFeatures == null) {
            ELog.i("sendBroadcastDeregisterResult. EnhancedFeatures null.", TAG);
            return;
        }
        int serviceId = enhancedFeatures.getServiceId();
        // A negative service id means none is available, so nothing is sent; zero passes the check
        // and is broadcast.
        if (serviceId < 0) {
            ELog.i("sendBroadcastDeregisterResult. sid not available.", TAG);
            return;
        }
        ELog.i("broadcast deregister " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target package even while it
        // is in the stopped state, which the platform would otherwise skip.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // setPackage makes the intent explicit, so only receivers in that one package can get it.
        intent.setPackage("com.samsung.android.coreapps");
        intent.putExtra("service_id", serviceId);
        // Delivery also requires the receiver to hold the named permission; the "service_id" extra
        // key must match what the receiver reads.
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * Same sequence and checks as the deregister broadcast, differing only in the action string.
     */
    public static void sendBroadcastDeviceNotAuthenticated(Context context) {
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);
        if (enhancedFeatures == null) {
            ELog.i("sendBroadcastDeviceNotAuthenticated. EnhancedFeatures null.", TAG);
            return;
        }
        int serviceId = enhancedFeatures.getServiceId();
        if (serviceId < 0) {
            ELog.i("sendBroadcastDeviceNotAuthenticated. sid not available.", TAG);
            return;
        }
        ELog.i("broadcast device not authenticated " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SDK_DEVICE_NOT_AUTHENTICATED");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.samsung.android.coreapps");
        intent.putExtra("service_id", serviceId);
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * Sends nothing unless supportCoreAppsJoinAuth allows it; the outcome travels as the boolean
     * extra "extra_result" next to service_id.
     */
    public static void sendBroadcastServiceOffResult(Context context, boolean result) {
        if (!CommonFeature.supportCoreAppsJoinAuth(context)) {
            ELog.i("can't send broadcast", TAG);
            return;
        }
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);
        if (enhancedFeatures == null) {
            ELog.i("sendBroadcastServiceOffResult. EnhancedFeatures null.", TAG);
            return;
        }
        int serviceId = enhancedFeatures.getServiceId();
        if (serviceId < 0) {
            ELog.i("sendBroadcastServiceOffResult. sid not available.", TAG);
            return;
        }
        ELog.i("broadcast service off " + result + " " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.samsung.android.coreapps");
        intent.putExtra("extra_result", result);
        intent.putExtra("service_id", serviceId);
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    public static void sendBroadcastServiceOnResult(Context context, boolean result) {
        if (!CommonFeature.supportCoreAppsJoinAuth(context)) {
            ELog.i("can't send broadcast", TAG);
            return;
        }
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);
        if (enhancedFeatures == null) {
            ELog.i("sendBroadcastServiceOnResult. EnhancedFeatures null.", TAG);
            return;
        }
        int serviceId = enhancedFeatures.getServiceId();
        if (serviceId < 0) {
            ELog.i("sendBroadcastServiceOnResult. sid not available.", TAG);
            return;
        }
        ELog.i("broadcast service on " + result + " " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON");
        // setPackage and setFlags touch independent fields of the intent, so their order here
        // differs from the other methods without changing the result.
        intent.setPackage("com.samsung.android.coreapps");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("extra_result", result);
        intent.putExtra("service_id", serviceId);
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }
}
