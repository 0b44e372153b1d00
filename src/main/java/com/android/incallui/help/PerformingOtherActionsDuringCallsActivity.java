/*
 * Shows a help screen about using menus during a call. onCreate enables up navigation, inflates
 * the layout and, when the "feature_vzw" feature is present, swaps the image and fills two list
 * items with formatted button labels. applyLandscapeFullScreen ties full-screen mode to
 * orientation when the floating-feature config equals "LAND". It is called from onResume and
 * onConfigurationChanged so the flag follows rotation.
 */
package com.android.incallui.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.samsung.android.feature.SemFloatingFeature;

public class PerformingOtherActionsDuringCallsActivity extends Activity {

    /**
     * Unless the config value is exactly "LAND", the window flags are left untouched. Landscape
     * sets FLAG_FULLSCREEN and any other orientation clears it.
     */
    public static void applyLandscapeFullScreen(Context context, Window w) {
        int screenOrientation = context.getResources().getConfiguration().orientation;
        final String hideStatusBarConfig =
        SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_COMMON_CONFIG_HIDE_STATUS_BAR");
        if ("LAND".equals(hideStatusBarConfig)) {
            WindowManager.LayoutParams attr = w.getAttributes();
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            // Changes to the copied attributes take effect only once they are written back to the
            // window.
            w.setAttributes(attr);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the flag when a rotation reaches this activity through a configuration change.
        applyLandscapeFullScreen(this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar shows only the up arrow, without the home icon.
            actionBar.setDisplayShowHomeEnabled(false);
        }

        setContentView(R.layout.phone_using_menu_during_call);

        if (InCallUIFeature.hasFeature("feature_vzw")) {
            ((ImageView) findViewById(R.id.help_list_item_image))
                    .setImageResource(R.drawable.vzw_help);

            // Each string is expected to take one format argument, filled with upper-cased button
            // labels.
            String listItem1String = getString(R.string.call_menu_during_call_list7);
            listItem1String = String.format(
                    listItem1String,
                    getString(R.string.secOnscreenMenuAddCallText).toUpperCase());
            ((TextView) findViewById(R.id.help_list_item_1)).setText(listItem1String);

            String listItem2String = getString(R.string.call_menu_during_call_list6);
            listItem2String = String.format(
                    listItem2String,
                    getString(R.string.secOnscreenMoreButton).toUpperCase() + " > "
                            + getString(R.string.secOnscreenMenuEnableExtraVolume));
            ((TextView) findViewById(R.id.help_list_item_2)).setText(listItem2String);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Pressing up closes the screen and reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the flag each time the screen returns to the foreground.
        applyLandscapeFullScreen(this, getWindow());
    }
}
