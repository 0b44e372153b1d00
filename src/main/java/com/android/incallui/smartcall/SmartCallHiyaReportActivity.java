/*
 * Shows a form for reporting the phone number passed in the launching intent, with a category
 * picker and a free-text message capped at 160 characters. onCreate checks two feature flags and
 * the number, and finishes at once if any check fails; otherwise it starts a background task that
 * loads the category code-to-name map and wires up the buttons and views. The category dialog
 * stores the picked list position in mCheckedItemId, and getSmartCallCategory later maps that
 * position back to a code through mCategoryMap. Pressing done sends the report and may open the
 * block screen; cancel and done then both hide the keyboard and finish.
 */
package com.android.incallui.smartcall;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;

import java.util.ArrayList;
import java.util.Map;

public class SmartCallHiyaReportActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SmartCallHiyaReportActivity.class.getSimpleName();

    /**
     * Longest message CustomLengthFilter lets through; the same value is also formatted into the
     * error text it shows.
     */
    private static final int MAX_LENGTH = 160;

    /**
     * Fetched in onCreate, but the rest of the class reaches the manager through
     * SmartCallController instead of this field.
     */
    private SmartCallServiceMgr mSmartService;
    private SemStatusBarManager mStatusBarManager;

    private ActionBar mActionBar;
    private Button mCancelButton;
    private Button mReportButton;

    private AlertDialog mCategoryDialog = null;

    /**
     * Number from the intent's "number" extra; empty or unknown numbers make onCreate finish
     * before any view is set up.
     */
    private String mReportNumber = null;
    /**
     * Category code from the "categoryCode" extra, -1 when absent; it is used only to preselect an
     * entry through mCategoryMap.
     */
    private int mReportCategoryCode = -1;
    /**
     * Web address from the "cpUrl" extra; when it is null the logo gets no click listener, so
     * launchCPHomepage is never reached with a null URL.
     */
    private String mReportCpUrl = null;

    private TextView mReportCategoryText;
    private TextView mReportCategorySubText;
    private TextView mReportMessageError;
    private EditText mReportMessage;
    private ImageView mReportMessageLogo;
    private LinearLayout mReportCategoryView;

    private ViewStub mReportMessageStub;

    /**
     * Rebuilt by updateCategoryList on every task result and set to null in onDestroy, so the
     * dialog uses whichever adapter was built last.
     */
    private ArrayAdapter mCategoryAdapter;
    private ArrayList<String> mCategoryList;
    /**
     * Category code to display name, as returned by the background task; null until the task
     * finishes or when it fails.
     */
    private Map<Integer, String> mCategoryMap;

    /**
     * Cleared by reportSmartCall when category code 1 is sent, which stops onClick from opening
     * the block screen afterwards.
     */
    private boolean showBlockNumber = true;

    /**
     * List position picked in the category dialog; stays -1 until the user picks, so the dialog
     * falls back to the intent's code and getSmartCallCategory returns 0.
     */
    private int mCheckedItemId = -1;

    /**
     * Only a keyguard that is locked but not secure is asked to go away; a secure lock stays up
     * for the user to unlock.
     */
    private void dismissKeyguard() {
        KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyGuardManager.isKeyguardLocked() && !keyGuardManager.isKeyguardSecure()) {
            keyGuardManager.requestDismissKeyguard(this, null);
            Log.d(TAG, "dismissKeyguard");
        }
    }

    /**
     * Returns the name at a list position, or "" when the list is missing or empty; any index of
     * zero or below maps to the first entry.
     */
    private String getCategoryName(int index) {
        if (mCategoryList == null || mCategoryList.size() == 0) {
            return "";
        }

        return (index > 0) ? mCategoryList.get(index) : mCategoryList.get(0);
    }

    /**
     * Finds the list position of the name that the intent's code maps to. A code missing from the
     * map gives a null name, getPosition returns -1, and the result becomes 0; for example, code 5
     * naming the entry at position 2 gives 2. Without a map or adapter the result is also 0.
     */
    private int getPrevCheckedId() {
        int id = 0;

        if (mCategoryMap != null && mCategoryAdapter != null) {
            String category = mCategoryMap.get(mReportCategoryCode);
            id = mCategoryAdapter.getPosition(category);

            if (id < 0) {
                id = 0;
            }
        }

        return id;
    }

    /**
     * Turns the picked list position back into a code by scanning mCategoryMap for an entry whose
     * name equals the picked name; with duplicate names the last match in iteration order wins.
     * The result is 0 when nothing was picked, the list is empty, or no name matches.
     */
    private int getSmartCallCategory() {
        int key = 0;

        if (this.mCheckedItemId >= 0) {
            if (mCategoryList == null || mCategoryList.size() == 0) {
                Log.i(TAG, "getSmartCallCategory List error ");
                return key;
            } else {
                String category = mCategoryList.get(this.mCheckedItemId);

                for (Map.Entry<Integer, String> entry : mCategoryMap.entrySet()) {
                    if (entry.getValue().equals(category)) {
                        key = entry.getKey();
                    }
                }

                Log.d(TAG, "getSmartCallCategory mKey " + key);
            }
        }
        return key;
    }

    /**
     * Loads the code-to-name map off the UI thread; any exception is logged and turned into a null
     * result.
     */
    private class CategoryAsyncTask extends AsyncTask<Void, Void, Map<Integer, String>> {

        @Override
        protected Map<Integer, String> doInBackground(Void... params) {

            Map<Integer, String> result = null;

            try {
                result = SmartCallController.getInstance().getSmartCallManager().getSpamCategory();
            } catch (Exception e) {
                Log.e(TAG, "Exception = " + e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<Integer, String> result) {
            // Runs on the UI thread after onCreate has returned, so mReportCategorySubText is
            // already assigned. A null result leaves mCategoryList and the adapter empty.
            mCategoryMap = result;
            updateCategoryList();

            // Shows the name preselected from the intent's code, or the first name when that code
            // is not found.
            mReportCategorySubText.setText(getCategoryName(getPrevCheckedId()));
        }
    }

    /**
     * Builds the list from the map's values in the map's iteration order, so list positions follow
     * that order. With a null map an existing list is kept and only a missing one is replaced by
     * an empty list; a new adapter is then made over the current list either way.
     */
    private void updateCategoryList() {
        if (mCategoryMap != null) {
            mCategoryList = new ArrayList<String>(mCategoryMap.values());
        } else if (mCategoryList == null) {
            mCategoryList = new ArrayList<String>();
        }

        mCategoryAdapter = new ArrayAdapter(this,
                R.layout.tw_simple_list_item_single_choice, mCategoryList);
    }

    /**
     * Opens the block screen for the same number, marked as coming from a report; a missing
     * activity is only logged.
     */
    private void launchBlockSmartCall() {
        Log.d(TAG, "launchBlockSmartCall");

        final Intent intent = new Intent(this, SmartCallBlockActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("number", mReportNumber);
        intent.putExtra("isReport", true);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed: " + e);
        }
    }

    /**
     * Opens mReportCpUrl in a browsable app; a missing handler is only logged.
     */
    private void launchCPHomepage() {
        Log.d(TAG, "launchCPHomepage");

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(mReportCpUrl));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed: " + e);
        }
    }

    /**
     * Reads the code and message at send time, so the values sent are whatever the dialog and text
     * box hold when done is pressed.
     */
    private void reportSmartCall() {
        int smartCallCategory = getSmartCallCategory();
        String smartCallMessage = mReportMessage.getText().toString();

        Log.d(TAG, "reportSmartCall : mSmartCallCategory = " + smartCallCategory
                + ", mSmartCallMessage = " + smartCallMessage);

        SmartCallController.getInstance().getSmartCallManager()
                .report(mReportNumber, null, smartCallCategory, 1, smartCallMessage);

        InCallUtils.displayToast(R.string.smart_call_report_sent);

        // Category 1 skips the block screen
        if (smartCallCategory == 1) {
            showBlockNumber = false;
        }
    }

    /**
     * Preselects the user's last pick, otherwise the entry for the intent's code. Picking an item
     * records its position, updates the subtitle and closes the dialog; Cancel closes it without
     * changes, and setCancelable(false) keeps back presses and outside taps from closing it.
     */
    private void showReportCategoryDialog() {
        int checkedId = (mCheckedItemId < 0) ? getPrevCheckedId() : mCheckedItemId;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.smart_call_report_category_dialog_title)
                .setCancelable(false)
                .setSingleChoiceItems(mCategoryAdapter, checkedId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCheckedItemId = which;
                        mReportCategorySubText.setText(getCategoryName(mCheckedItemId));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        mCategoryDialog = builder.create();
        mCategoryDialog.show();
        // The dialog's buttons exist only after show(), so the recolouring has to follow it.
        Button button = mCategoryDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        int color = getResources().getColor(R.color.sec_incall_color_primary_dark);
        button.setTextColor(color);
    }

    /**
     * Kept separate from the activity's onClick so that tapping the category row opens the dialog
     * instead of finishing the activity.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int resId = v.getId();
            Log.d(TAG, "onClick(View " + v + ", id " + resId + ")...");
            switch (resId) {
            case R.id.smart_call_report_category_view:
                showReportCategoryDialog();
                break;
            }
        }
    };

    /**
     * Done sends the report and, unless category 1 was sent, opens the block screen; cancel and
     * any other id skip straight to the shared tail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_done:
                reportSmartCall();

                if (showBlockNumber) {
                    launchBlockSmartCall();
                }
                break;

            default:
                break;
        }
        // Hides the keyboard before finishing so it does not stay on screen over the next window.
        InputMethodManager inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mReportMessage.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the feature flag and the spam setting must hold; otherwise the activity finishes
        // without ever setting a layout.
        if (InCallUIFeature.hasFeature("support_smart_call") && SmartCallUtil.isSpamEnable()) {
            setContentView(R.layout.smart_call_report_layout_hiya);

            mReportNumber = getIntent().getStringExtra("number");
            mReportCategoryCode = getIntent().getIntExtra("categoryCode", -1);
            mReportCpUrl = getIntent().getStringExtra("cpUrl");

            Log.d(TAG, "onCreate extra : category = " + mReportCategoryCode + ", cpUrl = " + mReportCpUrl);

            if (!TextUtils.isEmpty(mReportNumber) && !NameNumberUtils.isUnknownNumber(mReportNumber)) {
                // Dismiss keyguard when activity is running in lockscreen
                dismissKeyguard();

                mSmartService = SmartCallServiceMgr.getInstance();

                // onPostExecute runs on the UI thread only after onCreate returns, which is why
                // the views it touches can still be looked up below.
                CategoryAsyncTask categoryTask = new CategoryAsyncTask();
                categoryTask.execute((Void[]) null);

                // Collapses the notification shade so the form is not hidden behind it.
                mStatusBarManager = (SemStatusBarManager) this.getSystemService("sem_statusbar");
                if (mStatusBarManager != null) {
                    mStatusBarManager.collapsePanels();
                }

                mCancelButton = (Button) findViewById(R.id.menu_cancel);
                if (mCancelButton != null) {
                    mCancelButton.setOnClickListener(this);
                }

                mReportButton = (Button) findViewById(R.id.menu_done);
                if (mReportButton != null) {
                    mReportButton.setOnClickListener(this);
                }

                // The custom background is applied only when both buttons exist and the system
                // setting asks for button shapes.
                if (mCancelButton != null && mReportButton != null
                        && InCallUISystemDB.isEnabledShowButtonBackground()) {
                    mCancelButton.setBackground(getApplicationContext().getResources()
                            .getDrawable(R.drawable.showbutton_custom_action_bar_background));

                    mReportButton.setBackground(getApplicationContext().getResources()
                            .getDrawable(R.drawable.showbutton_custom_action_bar_background));
                }

                mReportCategoryView = (LinearLayout) findViewById(R.id.smart_call_report_category_view);
                if (mReportCategoryView != null) {
                    mReportCategoryView.setOnClickListener(mClickListener);
                }

                mReportCategoryText = (TextView) findViewById(R.id.smart_call_report_category_text);
                mReportCategorySubText = (TextView) findViewById(R.id.smart_call_report_category_subtext);

                mReportMessageStub = (ViewStub) findViewById(R.id.smart_call_report_bottom_view_stub);
                if (mReportMessageStub != null) {
                    // The message box and its error label live in the stub's layout, so they can
                    // be found only after inflating it.
                    mReportMessageStub.inflate();

                    mReportMessage = (EditText) findViewById(R.id.smart_call_report_write_message_edittext);
                    mReportMessageError = (TextView) findViewById(R.id.smart_call_report_write_message_error);
                }

                // For Hiya
                mReportMessageLogo = (ImageView) findViewById(R.id.smart_call_report_logo_hiya);

                if (mReportMessage != null) {
                    // setFilters replaces any filters from the layout with the single length
                    // filter.
                    mReportMessage.setFilters(new InputFilter[] { new CustomLengthFilter(MAX_LENGTH) });
                    mReportMessage.setPrivateImeOptions("disableSticker=true;disableGifKeyboard=true;disableImage=true");
                }

                if (mReportMessageError != null) {
                    mReportMessageError.setVisibility(View.GONE);
                }

                if (mReportMessageLogo != null && mReportCpUrl != null) {
                    mReportMessageLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchCPHomepage();
                        }
                    });
                }
            } else {
                Log.d(TAG, "SmartCallHiyaReportActivity : number is null.");
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed is dismissed here so its window
        // does not outlive the activity.
        if (mCategoryDialog != null && mCategoryDialog.isShowing()) {
            mCategoryDialog.dismiss();
        }

        // Clearing the list also empties the adapter built over it before the reference is
        // dropped.
        if (mCategoryList != null) {
            mCategoryList.clear();
        }
        mCategoryAdapter = null;

        // Runs on every destroy, including the early-finish paths where onCreate skipped all
        // setup.
        SmartCallServiceMgr.destorySmartCallManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * A length filter that also shows or hides the error label: super.filter returns null when the
     * edit fits and non-null when it trims or rejects it. Example: with 158 characters present, a
     * 5-character paste keeps 2 and returns them, so the error text and error tint appear; the
     * next edit that fits hides the label and restores the normal tint.
     */
    class CustomLengthFilter extends InputFilter.LengthFilter {
        private int mMaxLength;

        public CustomLengthFilter(int max) {
            super(max);
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);

            String errorText = null;
            ColorStateList colors = null;
            if (mReportMessageError != null) {
                colors = getResources().getColorStateList(R.color.tw_edit_text_material_light);

                if (result != null) {
                    errorText = getString(R.string.smart_call_report_comment_max_count, mMaxLength);
                    mReportMessageError.setVisibility(View.VISIBLE);
                    mReportMessageError.setText(errorText);
                    colors = getResources().getColorStateList(R.color.tw_edit_text_material_light_error);
                } else {
                    mReportMessageError.setVisibility(View.GONE);
                }

                if (colors != null) {
                    // mReportMessage is non-null here because this filter is only ever installed
                    // on it.
                    mReportMessage.setBackgroundTintList(colors);
                }
            }
            return result;
        }
    }
}
