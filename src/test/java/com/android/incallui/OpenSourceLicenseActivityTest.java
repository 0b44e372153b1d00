/*
 * Builds the license activity through its full lifecycle with Robolectric and checks that its text
 * view holds the Apache License, Version 2.0 notice.
 */
package com.android.incallui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicenseActivityTest {
    @Test
    public void showsTheLicenceNotice() {
        OpenSourceLicenseActivity activity =
                Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.text_open_source_licenses);
        assertTrue(text.getText().toString().contains("Apache License, Version 2.0"));
    }
}
