/*
 * Shows a static help layout for answering and rejecting calls, with an up arrow that closes the
 * screen as cancelled. In landscape it makes the window fullscreen when a device floating feature
 * string requests it.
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

import com.android.incallui.R;
import com.samsung.android.feature.SemFloatingFeature;

public class AnsweringAndRejectingCallsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        setContentView(R.layout.call_accept_reject);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation sets RESULT_CANCELED for the caller and closes the screen.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume and on every configuration change, so the fullscreen flag follows
        // the current orientation.
        applyLandscapeFullScreen(this, getWindow());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLandscapeFullScreen(this, getWindow());
    }

    /**
     * Only when the feature string equals LAND does this set FLAG_FULLSCREEN in landscape and
     * clear it otherwise. Any other value, including null, leaves the window flags untouched.
     */
    public static void applyLandscapeFullScreen(Context ctx, Window window) {
        final int orientation = ctx.getResources().getConfiguration().orientation;
        final String status = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_COMMON_CONFIG_HIDE_STATUS_BAR");
        if ("LAND".equals(status)) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            window.setAttributes(attrs);
        }
    }
}
