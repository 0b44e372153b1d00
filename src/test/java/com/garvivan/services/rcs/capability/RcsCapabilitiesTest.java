package com.garvivan.services.rcs.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garvivan.services.rcs.RcsServiceListener;
import com.garvivan.services.rcs.RcsServiceNotAvailableException;
import com.garvivan.services.rcs.contact.ContactId;
import com.sec.imsservice.ImsCapabilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Capabilities of the share features come from the IMS service once the capability API binds. */
@RunWith(RobolectricTestRunner.class)
public class RcsCapabilitiesTest {

    @Test
    public void capabilitiesReceivedAfterConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CapabilitiesService api = new CapabilitiesService(app, new RcsServiceListener() {
            public void onServiceConnected() {}
            public void onServiceDisconnected(ReasonCode code) {}
        });
        try {
            api.getMyCapabilities();
            throw new AssertionError("unbound API answered");
        } catch (RcsServiceNotAvailableException expected) {
        }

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

        api.connect();
        ShadowLooper.idleMainLooper();
        assertTrue(api.getMyCapabilities().getSupportedExtensions().contains("gsma.sharedmap"));

        AtomicReference<Capabilities> received = new AtomicReference<>();
        api.addCapabilitiesListener(new CapabilitiesListener() {
            @Override
            public void onCapabilitiesReceived(ContactId contact, Capabilities capabilities) {
                received.set(capabilities);
            }
        });
        imsService.publish("+14155550123", Arrays.asList("gsma.sharedmap", "gsma.sharedsketch"));
        assertEquals(2, received.get().getSupportedExtensions().size());
    }
}
