/*
 * Delivers broadcasts straight to two receivers through onReceive, with no broadcast dispatch. The
 * logging receiver passes if it does not throw. The contact-agent receiver must leave a contact in
 * CoreAppsContactManager, keyed by the number in plain form.
 */
package com.android.incallui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.android.incallui.coreapps.CoreAppsContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The receivers of logging and contact-agent broadcasts handle their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

    @Test
    public void saLoggingAndContactAgentReceiversHandleTheirActions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No assertion follows, so this step only checks that a missed-call logging action with a
        // feature id is handled without throwing.
        new SALoggingReceiver().onReceive(context,
                new Intent("com.samsung.android.incallui.ACTION_MISSED_CALL_LOGGING")
                        .putExtra("extraFeatureId", "Call back"));

        // The number arrives formatted with spaces and a dash, but the lookup below uses the plain
        // form, so the receiver must store the contact under the normalized number.
        new ContactAgentUtils.ContactAgentReceiver().onReceive(context,
                new Intent(ContactAgentUtils.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT)
                        .putExtra("PHONENUMBER", "+1 415-555-0123")
                        .putExtra("extra_contact_name", "Ann Lee"));
        assertNotNull(CoreAppsContactManager.getInstance().getCoreAppsContact("+14155550123"));
        assertEquals("Ann Lee",
                CoreAppsContactManager.getInstance().getCoreAppsContact("+14155550123").name);
    }
}
