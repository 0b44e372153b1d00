package com.garvivan.services.rcs.capability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.provider.Settings;
import android.telecom.Call;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.sec.imsservice.ImsCapabilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;

/** RCS share: a call with a contact whose capabilities include sharing shows the share controls. */
@RunWith(RobolectricTestRunner.class)
public class RcsCapabilitiesTest {

    @Test
    public void shareCapableContactGetsTheShareControlsOnTheCallScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An operator with RCS and its enriched calling; the IMS service registered this phone
        // for RCS with shared map and sketch.
        ShadowSystemProperties.override("CscFeature_IMS_ConfigRcsFeatures", "RCS_CPR");
        ShadowSystemProperties.override("CscFeature_IMS_EnableRCSe", "true");
        InCallUIFeature.makeFeature(app);
        Settings.System.putLong(app.getContentResolver(), "ims_rcs_own_features",
                com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_MAP
                        | com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_SKETCH);
        // The user has RCS on in the IMS app's preferences.
        ShadowContentResolver.registerProviderInternal("com.sec.ims.android.rcs",
                mock(ContentProvider.class, call -> {
                    if (!call.getMethod().getName().equals("query")) {
                        return RETURNS_DEFAULTS.answer(call);
                    }
                    MatrixCursor rcsOn = new MatrixCursor(new String[] {"rcs_enabled"});
                    rcsOn.addRow(new Object[] {1});
                    return rcsOn;
                }));
        PackageInfo ims = new PackageInfo();
        ims.packageName = "com.sec.imsservice";
        ims.applicationInfo = new android.content.pm.ApplicationInfo();
        ims.applicationInfo.packageName = ims.packageName;
        ims.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(ims);
        ImsCapabilityService imsService = new ImsCapabilityService();
        imsService.setMyExtensions(Collections.singleton("gsma.sharedmap"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ICapabilityService.class.getName()).setPackage("com.sec.imsservice"),
                new ComponentName("com.sec.imsservice", "CapabilityService"), imsService);

        PhoneTelecom telecom = new PhoneTelecom();
        telecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee");
        telecom.showCallScreen();
        PhoneTelecom.idle();
        telecom.settle();
        // The call plus (share) button shows; it waits for the contact's capabilities.
        assertFalse(telecom.find("Call plus").isEnabled());
        imsService.publish("+14155550123", Arrays.asList("gsma.sharedmap", "gsma.sharedsketch"));
        telecom.settle();
        assertTrue(telecom.find("Call plus").isEnabled());
        telecom.shutDown();
    }
}
