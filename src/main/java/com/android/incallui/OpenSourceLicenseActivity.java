/*
 * Shows the open-source license notice. onCreate sets the layout and title, turns on the action
 * bar's up button, and fills the text view with the NOTICE asset read line by line; choosing the
 * home item finishes the activity.
 */
package com.android.incallui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.samsung.android.util.SemLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OpenSourceLicenseActivity extends Activity {

    private static final String TAG = "OpenSourceLicenseActivity";
    private static final String LICENSE_FILE = "file:///android_asset/NOTICE";
    private TextView mLiscenceContent;

    /**
     * Each line is prefixed with a newline, so the result starts with one extra line break. On an
     * IOException the error is logged and the text read so far is returned, which may be empty.
     */
    private String readTextFromAsset(String LICENSE_FILE) {

        StringBuilder sb = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext()
                .getAssets().open(LICENSE_FILE), "UTF-8"))) {

            String line = br.readLine();

            while (line != null) {
                sb.append('\n').append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            SemLog.e(TAG, e.toString());
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensource_licenses);
        setTitle(R.string.about_open_source_licenses);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // With the same value as the mask, only the home-as-up bit is set and the other
            // display options are left unchanged.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        mLiscenceContent = (TextView) findViewById(R.id.text_open_source_licenses);
        mLiscenceContent.setText(readTextFromAsset("NOTICE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button just finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
