/*
 * Screen for reporting a caller's number. onCreate builds a SmartCallReportManager from the launch
 * intent and registers itself as its UI listener, and it finishes at once if the manager says no
 * report is needed. Otherwise it dismisses a non-secure keyguard, collapses the status bar panels,
 * binds the views and starts the category task. The manager calls back to set the category text,
 * to enable or clear the message field, or to finish. Done hands the message, an optional name and
 * a block request to the manager before closing, and both text fields use a 160-character filter
 * that shows an error line.
 */
package com.android.incallui.smartcall.report;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.SemStatusBarManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.smartcall.SmartCallUtil;

public class SmartCallReportActivity extends Activity implements
        ISmartCallReportUIListener {
    /**
     * Assigned only in onCreate, before initLayout reads the report type code and number from it;
     * the click handler and onDestroy test it for null.
     */
    SmartCallReportManager mSmartCallReportManager;

    private final static String LOG_TAG = "SmartCallReportActivity";

    private LinearLayout mReportCategoryView;
    private TextView mReportCategorySubText;

    /**
     * SmartCall report view UI items.
     */
    private ImageView mDetailLevelImage;
    private TextView mNumber;
    private Button mReportButton;
    private Button mCancelButton;
    private EditText mReportMessage;
    private EditText mReportNameEditText;
    private TextView mReportNameEditTextError;
    CheckBox mCbBlockNumber;
    private ImageView mLogoforHiya;
    /**
     * Holds the message field and its error text, which can be found only after initLayout
     * inflates it.
     */
    private ViewStub mReportMessageStub;
    private TextView mReportMessageError;

    public SmartCallReportActivity() {
    }

    /**
     * Dismiss the keyguard if it is locked but not secure.
     */
    private void dismissKeyguard() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard is left in place; the null callback means no result of the dismiss
        // request is observed.
        if (km.isKeyguardLocked() && !km.isKeyguardSecure()) {
            km.requestDismissKeyguard(this, null);
            Log.d(LOG_TAG, "dismissKeyguard");
        }
    }

    private void finishActivityWithHideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden through the message field's window token so it closes
        // together with the activity.
        imm.hideSoftInputFromWindow(mReportMessage.getWindowToken(), 0);
        finish();
    }

    /**
     * Must run after setContentView and after mSmartCallReportManager is set, because it looks up
     * views and reads the manager.
     */
    private void initLayout() {
        mCancelButton = (Button) findViewById(R.id.menu_cancel);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(mClickListener);
        }

        mReportButton = (Button) findViewById(R.id.menu_done);
        if (mReportButton != null) {
            mReportButton.setOnClickListener(mClickListener);
        }

        mDetailLevelImage = (ImageView) findViewById(R.id.smart_call_report_detail_level);

        // Set the image according to report by hiya provider or whowho provider.
        Drawable reportIcon;
        // The icon is chosen by provider and sized to the detail-level height dimension; this
        // provider branch also relabels the report button.
        if (SmartCallReportManager.isWhoWhoProvider()) {
            reportIcon = SmartCallUtil.getSmartCallRegisterImageWhowho(
                     mSmartCallReportManager.getReportTypeCode(),
                    getResources().getDimensionPixelSize(R.dimen.smartcall_report_ui_detail_level_height));
            // Set report button text for whowho
            mReportButton.setText(getResources().getString(R.string.smart_call_report_button_whowho));
        } else {
            reportIcon = SmartCallUtil.getSmartCallReportIcon(
                    mSmartCallReportManager.getReportTypeCode(),
                    getResources().getDimensionPixelSize(R.dimen.smartcall_report_ui_detail_level_height));
         }
        mDetailLevelImage.setImageDrawable(reportIcon);

        mNumber = (TextView) findViewById(R.id.smart_call_report_number);
        mNumber.setText(mSmartCallReportManager.getNumber());

        LinearLayout callerNameLayout = (LinearLayout)findViewById(R.id.smart_call_report_caller_name_container);

        // CallerName desc and edittext view are only shown for Hiya provider.
        if (SmartCallReportManager.isHiyaProvider()) {
            mReportNameEditText = (EditText)findViewById(R.id.smart_call_report_caller_name_input);
            mReportNameEditTextError = (TextView) findViewById(R.id.smart_call_report_caller_name_input_error);
            if (mReportNameEditTextError != null) {
                mReportNameEditTextError.setVisibility(View.GONE);
            }
            if (mReportNameEditText != null) {
                // Case key 0 routes this filter's over-length error to the name error text.
                final InputFilter lengthFilter = new CustomLengthFilter(MAX_LENGTH,0);
                mReportNameEditText.setFilters(new InputFilter[] {lengthFilter});
                mReportNameEditText.setPrivateImeOptions("disableSticker=true;disableGifKeyboard=true");
            }
        } else {
            // whowho hide the caller name layout
            callerNameLayout.setVisibility(View.GONE);
        }

        if (mCancelButton != null && mReportButton != null) {
            // Both buttons get the outlined background only when the system setting for showing
            // button backgrounds is on.
            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                mCancelButton
                        .setBackground(getApplicationContext().getResources().getDrawable(
                                R.drawable.showbutton_custom_action_bar_background));
                mReportButton
                        .setBackground(getApplicationContext().getResources().getDrawable(
                                R.drawable.showbutton_custom_action_bar_background));
            }
        }

        mCbBlockNumber = (CheckBox) findViewById(R.id.smart_call_report_block_checkbox);
        mCbBlockNumber.setText(R.string.smartcall_report_activity_block_number_discription);
        // The block box starts unchecked on every creation, so Done requests a block only if the
        // user ticks it.
        mCbBlockNumber.setChecked(false);

        mReportCategoryView = (LinearLayout) findViewById(R.id.smart_call_report_category_view);
        if (mReportCategoryView != null) {
            mReportCategoryView.setOnClickListener(mClickListener);
        }

        mReportCategorySubText = (TextView) findViewById(R.id.smart_call_report_category_subtext);
        mReportMessageStub = (ViewStub) findViewById(R.id.smart_call_report_bottom_view_stub);

        if (mReportMessageStub != null) {
            // Inflating replaces the stub with its layout; the message field and its error view
            // can be found only after this call.
            mReportMessageStub.inflate();
            mReportMessage = (EditText) findViewById(R.id.smart_call_report_write_message_edittext);
            mReportMessageError = (TextView) findViewById(R.id.smart_call_report_write_message_error);
        }

        if (mReportMessage != null) {
            // Case key 1 routes this filter's over-length error to mReportMessageError.
            final InputFilter lengthFilter = new CustomLengthFilter(MAX_LENGTH, 1);
            mReportMessage.setFilters(new InputFilter[] {lengthFilter});
            mReportMessage.setPrivateImeOptions("disableSticker=true;disableGifKeyboard=true");
        }

        if (mReportMessageError != null) {
            mReportMessageError.setVisibility(View.GONE);
        }

        // Logo section for Hiya provider
        if (SmartCallReportManager.isHiyaProvider()) {
            mLogoforHiya = (ImageView) findViewById(R.id.smart_call_report_logo_hiya);
            mLogoforHiya.setVisibility(View.VISIBLE);
            mLogoforHiya.setOnClickListener(mClickListener);

            TextView discription;
            discription = (TextView) findViewById(R.id.smart_call_report_main_discription);
            discription.setText(R.string.smartcall_report_activity_discription);
        }
    }

    @Override
    public void finishActivity() {
        // Listener callback from the manager; it closes the screen the same way Cancel does.
        finishActivityWithHideInputWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(LOG_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        setContentView(R.layout.smart_call_report_layout);

        mSmartCallReportManager = new SmartCallReportManager(this, getIntent());
        mSmartCallReportManager.setSmartCallReportUIListener(this);

        // The early return skips keyguard, status bar and layout setup. onDestroy still clears the
        // manager, because the manager was created before this check.
        if (!mSmartCallReportManager.isNeedtoShowReportActivity()) {
            finish();
            return;
        }

        dismissKeyguard();

        SemStatusBarManager statusBarManager =
                (SemStatusBarManager)getSystemService("sem_statusbar");
        if (statusBarManager != null) {
            statusBarManager.collapsePanels();
        }

        // Views are bound before the category task starts, so mReportCategorySubText is set if the
        // task reports a category; the task gets true only when there is no saved state.
        initLayout();
        // Tell whether the activity is created for the first time.
        mSmartCallReportManager.excuteCategoryAsyncTask(savedInstanceState == null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSmartCallReportManager != null) {
            // Releases the manager; this also runs after an early finish in onCreate.
            mSmartCallReportManager.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateReportCategoryText(String caegoryText) {
        // The null check covers a callback arriving when the layout was never bound.
        if (mReportCategorySubText != null) {
            mReportCategorySubText.setText(caegoryText);
        }
    }

    /**
     * A single listener serves all four clickable views and dispatches by view id; other ids are
     * ignored.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Log.d(LOG_TAG, "onClick(View " + view + ", id " + id + ")...");
            switch (view.getId()) {
                case R.id.menu_done:
                    if (mSmartCallReportManager != null) {
                        // The name stays null when the field is absent or empty, so the manager
                        // never receives an empty string.
                        String reportName = null;
                        if (mReportNameEditText != null && !TextUtils.isEmpty(mReportNameEditText.getText())) {
                            reportName = mReportNameEditText.getText().toString();
                        }
                        mSmartCallReportManager.reportSmartCall(mReportMessage.getText()
                                .toString(), reportName);

                        // The block is requested after the report is sent, and only when the box
                        // is checked.
                        if (mCbBlockNumber != null && mCbBlockNumber.isChecked()) {
                            mSmartCallReportManager.blockNumber();
                        }
                    }
                    // The screen closes whether or not a report was sent.
                    finishActivityWithHideInputWindow();
                    break;

                case R.id.menu_cancel:
                    finishActivityWithHideInputWindow();
                    break;

                case R.id.smart_call_report_category_view:
                    if (mSmartCallReportManager != null) {
                        mSmartCallReportManager.showReportCategoryDialog();
                    }
                    break;

                case R.id.smart_call_report_logo_hiya:
                    if (mSmartCallReportManager != null) {
                        mSmartCallReportManager.launchCPHomepage();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Control editText state
     *
     * @param enable
     *            True to enable editText view, false to disable.
     */
    @Override
    public void setEnableReportMessageView(boolean enable) {
        // Acts only when the state actually changes. Disabling also empties the field, so enabling
        // it again starts from blank text.
        if (mReportMessage.isEnabled() != enable) {
            if (!enable) {
                mReportMessage.setText("");
            }
            mReportMessage.setEnabled(enable);
        }
    }
    /**
     * Limit counted in UTF-16 chars, shared by the name and message fields.
     */
    private final int MAX_LENGTH = 160;
    /**
     * LengthFilter that also updates its field's error line and tint, and rejects characters from
     * one code point block; mCase 0 is the name field and 1 is the message field.
     */
    class CustomLengthFilter extends InputFilter.LengthFilter{
        private int mMaxLength;
        private int mCase;
    public CustomLengthFilter(int max, int key) {
        super(max);
        mMaxLength = max;
        mCase = key;
    }
    private boolean isEnclosedAlphaNumSupplement(int codePoint) {
        // Range U+1F100 to U+1F1FF, the Unicode Enclosed Alphanumeric Supplement block.
        return (0x1f100 <= codePoint) && (codePoint <= 0x1f1ff);
    }
    /**
     * Here source is the filter result. Non-null means the input was cut, which shows the error
     * text and the error tint; null hides the error and restores the normal tint.
     */
    private void showErrorText(CharSequence source, String errorText, EditText view, TextView error) {
        ColorStateList textColoList = getResources().getColorStateList(R.color.tw_edit_text_material_light);
        if (source != null ) {
            error.setVisibility(View.VISIBLE);
            error.setText(errorText);
            textColoList = getResources().getColorStateList(R.color.tw_edit_text_material_light_error);
        } else {
            error.setVisibility(View.GONE);
        }
        if (textColoList != null) {
            view.setBackgroundTintList(textColoList);
        }
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // LengthFilter returns null when the edit fits and a shortened sequence otherwise. For
        // example, with 158 chars in the field, pasting 5 at the end leaves room for 160 - 158 =
        // 2, so 2 are kept and the error shows; typing 1 char into 100 returns null and hides it.
        CharSequence filteredSource = super.filter(source, start, end, dest, dstart, dend);

        // case 0 report name ; case 1 report comment
        if (mCase == 1 && mReportMessageError != null && mReportMessage != null) {
            showErrorText(filteredSource,
                    getString(R.string.smart_call_report_comment_max_count, mMaxLength), mReportMessage,
                    mReportMessageError);
        }
        if (mCase == 0 && mReportNameEditTextError != null && mReportNameEditText != null) {
            showErrorText(filteredSource, getString(R.string.settings_glance_reply_reached_maximum_text,
                    mMaxLength), mReportNameEditText, mReportNameEditTextError);
        }
        // Skipped when the edit fit (null result). Otherwise, any character in that block rejects
        // the whole insertion with an empty result.
        if (filteredSource != null && source != null) {
            for (int i = 0; i < filteredSource.length(); i++) {
                int codePoint = source.toString().codePointAt(i);
                if(isEnclosedAlphaNumSupplement(codePoint)) {
                    return "";
                }
            }
        }
        // Null keeps the edit as typed; otherwise the shortened text is inserted.
        return filteredSource;
    }
}
}
