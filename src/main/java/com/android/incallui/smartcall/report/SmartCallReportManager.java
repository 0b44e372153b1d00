/*
 * Drives a spam-report screen for one phone number. It reads the number, name, provider URL and
 * codes from the launching Intent, builds a list of report category rows, and keeps one row
 * selected. The list is built once from fixed rows at init, then rebuilt on the UI thread when
 * CategoryAsyncTask returns the provider's category map. Dialogs built on the activity context let
 * the user change the selection, which is pushed to the registered ISmartCallReportUIListener, and
 * reportSmartCall sends the selected key and a message through SmartCallController. Separate
 * helpers block the number in the platform blocked-numbers provider and open the provider's web
 * page.
 */
package com.android.incallui.smartcall.report;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.smartcall.SmartCallServiceMgr;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;

import java.util.ArrayList;
import java.util.Map;

public class SmartCallReportManager {
    private static final String LOG_TAG = "SmartCallReportManager";
    /**
     * Null until init reads the extras; the validity check, reporting and blocking all use it.
     */
    private String mReportNumber = null;
    private String mReportCpUrl = null;

    private String mReportName;
    /**
     * Stays -1 when the extra is missing, blank or not an integer, since only a successful parse
     * assigns it.
     */
    private int mReportCategoryCode = -1;
    /**
     * Stays 0 when the extra is missing or unparsable, because only a successful parse assigns it.
     */
    private int mReportTypeCode;
    /**
     * Rows shown in the category dialog; makeCategoryInfoList clears and refills this list, and
     * the adapter is built over it.
     */
    ArrayList<ReportCategoryInfo> mReportCategoryList;
    ReportListAdapter mReportListAdapter;
    AlertDialog mCategorySelectDialog = null;
    /**
     * Category that reportSmartCall sends; null until a row is selected, and reportSmartCall
     * returns early while it is null.
     */
    ReportCategoryInfo mSelectedCategoryInfo;
    ISmartCallReportUIListener mSmartCallReportUIListener;
    private SmartCallServiceMgr mSmartService;
    public static final int CP_HIYA = 0;
    public static final int CP_WHOWHO = 1;
    /**
     * Set from an extra; when true, isNeedtoShowReportActivity skips the feature and number
     * checks.
     */
    private boolean mIsTest = false;
    /**
     * Activity context used only for building dialogs, which need an activity window; other paths
     * use the application context instead.
     */
    private Context mActivityContext = null;

    public SmartCallReportManager(Context context, Intent intent) {
        mActivityContext = context;
        init(intent);
    }

    /**
     * init - contain the useful data
     */
    public void init(Intent intent) {
        // A fresh list is created on every call, so calling init again with a new Intent drops the
        // rows from the previous call.
        mReportCategoryList = new ArrayList<ReportCategoryInfo>();
        final Intent argIntent = intent;

        mReportNumber = argIntent.getStringExtra(
                "smart_call_report_number");
        mReportCpUrl = argIntent.getStringExtra(
                "smart_call_report_provider_url");
        mReportName = argIntent.getStringExtra(
                "smart_call_report_name");
        mIsTest = argIntent.getBooleanExtra(
                "smart_call_report_is_test", false);

        String categoryCode = argIntent.getStringExtra(
                "smart_call_report_category_code");
        // Blank or unparsable codes are only logged, leaving the field at its default.
        if (!TextUtils.isEmpty(categoryCode)) {
            try {
                mReportCategoryCode = Integer.parseInt(categoryCode);
            } catch (NumberFormatException nfe) {
                Log.i(LOG_TAG, "number format exception occured for reportCategoryCode");
            }
        }

        String typeCode = argIntent.getStringExtra(
                "smart_call_report_type_code");
        if (!TextUtils.isEmpty(typeCode)) {
            try {
                mReportTypeCode = Integer.parseInt(typeCode);
            } catch (NumberFormatException nfe) {
                Log.i(LOG_TAG, "number format exception occured for reportTypeCode");
            }
        }

        Log.d(LOG_TAG, "onCreate extra : category = " + mReportCategoryCode + ", cpUrl = "
                + mReportCpUrl + ", name : " + mReportName + ", typeCode : " + mReportTypeCode,
                true);

        mSmartService = SmartCallServiceMgr.getInstance();
        // Builds the initial list with no provider map, so it holds only the fixed rows for the
        // whowho provider (none otherwise) until excuteCategoryAsyncTask finishes; passing false
        // keeps the dialog from opening here.
        makeCategoryInfoList(null, false);
    }

    /**
     * A test intent always opens the screen; otherwise the smart-call feature, the spam setting
     * and a non-empty, known number must all hold.
     */
    public boolean isNeedtoShowReportActivity() {
        if (mIsTest) {
            return true;
        } else if (InCallUIFeature.hasFeature("support_smart_call")
                && SmartCallUtil.isSpamEnable()) {
            if (!isValidNumber()) {
                return false;
            } else {
                return true;
            }
        } else {
            Log.i(LOG_TAG, "isNeedtoShowReportActivity - SmartCallUtil.isSpamEnable() : "
                    + SmartCallUtil.isSpamEnable(), true);
            return false;
        }
    }

    /**
     * Returns false when the report number is empty or unknown.
     */
    private boolean isValidNumber() {
        boolean isValid = false;

        // Empty and unknown numbers both count as invalid; unknown detection is left to
        // NameNumberUtils.
        if (TextUtils.isEmpty(mReportNumber) || NameNumberUtils.isUnknownNumber(mReportNumber)) {

            Log.i(LOG_TAG, "SmartCallReportActivity : number is null.", true);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public String getNumber() {
        return mReportNumber;
    }

    public String getReportName() {
        return mReportName;
    }

    public int getReportTypeCode() {
        return mReportTypeCode;
    }

    /**
     * Returns 1, the value of CP_WHOWHO, when the whowho feature is present, and 0, the value of
     * CP_HIYA, otherwise.
     */
    public static int getCurrentCP() {
        return InCallUIFeature.hasFeature("support_smart_call_whowho") ? 1 : 0;
    }

    public static boolean isWhoWhoProvider() {
        return InCallUIFeature.hasFeature("support_smart_call_whowho");
    }

    public static boolean isHiyaProvider() {
        return InCallUIFeature.hasFeature("support_smart_call_whitepage");
    }

    public void launchCPHomepage() {
        Log.i(LOG_TAG, "launchCPHomepage", true);
        // When the extra was absent, a fixed default URL is written into the field, so later calls
        // reuse it.
        if (mReportCpUrl == null) {
            Log.i(LOG_TAG, "ReportCpUrl = null", true);
            mReportCpUrl = "https://hiya.com/oemredirect/samsung"; // default
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(mReportCpUrl));
        try {
            // A missing handler for the URL is only logged.
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(LOG_TAG, "startActivity() failed: " + anfe, true);
        }
    }

    /**
     * Sends the report for mReportNumber with the selected category key, a fixed value of 1 and
     * the message, then shows a confirmation toast; reportName may be null, as the detail dialog
     * passes it.
     */
    public void reportSmartCall(String message, String reportName) {
        if (mSelectedCategoryInfo == null) {
            Log.d(LOG_TAG, "there is no selected category info" + message, true);
            return;
        }

        Log.d(LOG_TAG,
                "reportSmartCall : mSmartCallCategory = "
                        + mSelectedCategoryInfo.getKey()
                        + ", mSmartCallMessage = " + message
                        + ", currentCP : " + getCurrentCP(), true);

        SmartCallController.getInstance().getSmartCallManager().report(mReportNumber,
                reportName, mSelectedCategoryInfo.getKey(), 1, message);
        InCallUtils.displayToast(R.string.smart_call_report_sent);
    }

    /**
     * Delegates to a static teardown on SmartCallServiceMgr; the fields of this object are left as
     * they are.
     */
    public void clear() {
        SmartCallServiceMgr.destorySmartCallManager();
    }

    public void blockNumber() {
        addAutoRejectNumber();
    }

    private void addAutoRejectNumber() {
        Log.i(LOG_TAG, "addAutoRejectNumber ", true);
        // Separators are removed before both the check and the insert, so "555-0100" is handled as
        // "5550100".
        String number = PhoneNumberUtils.stripSeparators(mReportNumber);
        boolean isAlreadyBlock
                = SmartCallUtil.checkAlreadyCallBlocked(getContext(), number);
        // An already blocked number skips both the insert and the block event, so repeated calls
        // add no duplicate row.
        if (isAlreadyBlock) {
            Log.d(LOG_TAG, "addAutoRejectNumber - this call is already Blocked", true);
        } else {
            ContentResolver contentResolver = getContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
            // Inserts into the platform blocked-numbers provider, then reports the block to the
            // smart-call manager with the same stripped number.
            contentResolver.insert(BlockedNumbers.CONTENT_URI, contentValues);
            SmartCallController.getInstance().getSmartCallManager()
                    .sendBlockEvent("call", number, true);
        }
    }

    private Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    /**
     * Also pushes the row's text to the listener so the screen shows the current category; info
     * must not be null, since its text is read whenever a listener is set.
     */
    private void changeSelectedCategory(ReportCategoryInfo info) {
        mSelectedCategoryInfo = info;
        if (mSmartCallReportUIListener != null) {
            mSmartCallReportUIListener.onUpdateReportCategoryText(info.getText());
        }
    }

    /**
     * Fetches provider categories off the UI thread; isDialogShow reaches makeCategoryInfoList,
     * which opens the category dialog only if the fetched map is non-empty.
     */
    public void excuteCategoryAsyncTask(boolean isDialogShow) {
        Log.i(LOG_TAG, "excuteCategoryAsyncTask - isFirstCreate" + isDialogShow, true);
        CategoryAsyncTask categoryAsyncTask = new CategoryAsyncTask(isDialogShow);
        categoryAsyncTask.execute((Void[]) null);
    }

    private void makeCategoryInfoList(Map<Integer, String> map, boolean isDialogShow) {
        Log.i(LOG_TAG, "makeCategoryInfoList - needShowPopup : " + isDialogShow, true);
        // Every call rebuilds the whole list from scratch, so rows from an earlier map never
        // linger.
        mReportCategoryList.clear();

        // type 0 is a title row, type 1 is a selectable category row
        if (SmartCallReportManager.isWhoWhoProvider()) {
            // For the whowho provider, two fixed rows keyed 1000 and 1001 sit between two title
            // rows keyed -1; the second title heads the provider's rows appended below.
            ReportCategoryInfo reportCategoryInfo = new ReportCategoryInfo(
                    0, -1, "안심/공유");
            mReportCategoryList.add(reportCategoryInfo);
            reportCategoryInfo = new ReportCategoryInfo(1, 1000,
                    "안심 정보");
            mReportCategoryList.add(reportCategoryInfo);
            reportCategoryInfo = new ReportCategoryInfo(1, 1001,
                    "공유 정보");
            mReportCategoryList.add(reportCategoryInfo);
            reportCategoryInfo = new ReportCategoryInfo(0, -1,
                    "스팸 전화");
            mReportCategoryList.add(reportCategoryInfo);
        }

        // Provider entries become selectable rows in the map's iteration order; a null map, as
        // from init or a failed fetch, adds nothing.
        if (map != null) {
            for (Map.Entry<Integer, String> eachKey : map.entrySet()) {
                ReportCategoryInfo reportCategoryInfo = new ReportCategoryInfo(
                        1, eachKey.getKey(), eachKey.getValue());
                mReportCategoryList.add(reportCategoryInfo);
            }
        }
        // The adapter is recreated on each rebuild, and showNumberEvaluateDialog uses whichever
        // adapter is current when it is called.
        mReportListAdapter = new ReportListAdapter(mReportCategoryList);

        if (isDialogShow && (map != null) && (!map.isEmpty())) {
            showNumberEvaluateDialog();
        }

        // Selection runs after the rebuild, so each rebuild resets the selected category to the
        // first content row.
        setFirstCategoryPosition();
    }

    public void setSmartCallReportUIListener(ISmartCallReportUIListener listener) {
        // May stay null; every use in this class checks it first.
        mSmartCallReportUIListener = listener;
    }

    public void showReportCategoryDialog() {
        showNumberEvaluateDialog();
    }

    /**
     * Asks for a free-text message for the key 1001 category; OK sends it through reportSmartCall
     * and then asks the listener to finish the activity, while Cancel only closes the dialog.
     */
    public void showNumberEvaluateDetailDialog() {
        if (mActivityContext == null) {
            Log.i(LOG_TAG, "showNumberEvaluateDialog - mActivityContext is null", true);
            return;
        }

        Context context = mActivityContext;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.whowho_evaluate_dialog_detail, null);
        final EditText editText = (EditText) layout
                .findViewById(R.id.et_whowho_number_evaluate_detail);
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reportSmartCall(editText.getText().toString(), null);
                        if (mSmartCallReportUIListener != null) {
                            mSmartCallReportUIListener.finishActivity();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setView(layout).setCancelable(false).create();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The positive button exists only after show(), so it is disabled here, and the watcher
        // below enables it only while the text is non-empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dialog != null) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Shows the rows as a single-choice dialog; returns without showing when there is no activity
     * context or the adapter has no rows.
     */
    public void showNumberEvaluateDialog() {
        if (mActivityContext == null) {
            Log.i(LOG_TAG, "showNumberEvaluateDialog - mActivityContext is null", true);
            return;
        }

        Context context = mActivityContext;

        int count = mReportListAdapter.getCount();
        if (count <= 0) {
            Log.i(LOG_TAG, "showNumberEvaluateDialog - mReportListAdapter item count is 0 ", true);
            return;
        }

        mCategorySelectDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                context, R.style.AlertDialogCustom))
                .setTitle(R.string.smartcall_report_caller_select_dialog_title)
                .setCancelable(false)
                .setSingleChoiceItems(mReportListAdapter, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectReportCategoryItemAndUpdateText(which);
                                ReportCategoryInfo info = mReportListAdapter.getSelectedItem();
                                Log.i(LOG_TAG, "showNumberEvaluateDialog - key : "
                                        + info.getKey()
                                                + ", text : " + info.getText(), true);
                                // Every choice first enables the message view; key 1001 then opens
                                // the detail dialog, and key 1000 disables the message view again.
                                if (mSmartCallReportUIListener != null) {
                                    mSmartCallReportUIListener
                                            .setEnableReportMessageView(true);
                                }
                                if (info.getKey() == 1001) { // when click
                                                             // public number
                                                             // evaluate
                                    showNumberEvaluateDetailDialog();
                                } else if (info.getKey() == 1000 &&
                                        mSmartCallReportUIListener != null) { // when click
                                                                              // safe number
                                                                              // evaluate
                                    mSmartCallReportUIListener
                                            .setEnableReportMessageView(false);
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    /**
                     * Listener for category dialog cancel
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        mCategorySelectDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mCategorySelectDialog.setCanceledOnTouchOutside(true);
        mCategorySelectDialog.show();
    }

    /**
     * Picks the first content row that follows a title row, falling back to row 0. For the whowho
     * list [title, 1000, 1001, title, ...] index 1, key 1000, is chosen; a list of only provider
     * rows has no title, so index 0 is used; an empty list selects nothing and keeps the previous
     * selection.
     */
    private void setFirstCategoryPosition() {
        ReportCategoryInfo firstPositionInfo = null;
        int count = mReportCategoryList.size();
        if (count > 0) {
            firstPositionInfo = mReportCategoryList.get(0);
        }

        // pick the first content row that directly follows a title row
        for (int i = 1; i < count; i++) {
            ReportCategoryInfo infoBefore = mReportCategoryList.get(i - 1);
            ReportCategoryInfo infoCurrent = mReportCategoryList.get(i);
            if (infoBefore.getType() == 0
                    && infoCurrent.getType() == 1) {
                firstPositionInfo = mReportCategoryList.get(i);
                break;
            }
        }

        if (firstPositionInfo != null) {
            // indexOf turns the chosen row back into the adapter position.
            selectReportCategoryItemAndUpdateText(mReportCategoryList.indexOf(firstPositionInfo));
        }
    }

    private void selectReportCategoryItemAndUpdateText(int position) {
        // Positions at or past the row count are logged and ignored, leaving the previous
        // selection.
        if (mReportListAdapter.getCount() <= position) {
            Log.i(LOG_TAG, "selectReportCategoryItemAndUpdateText size error", true);
        } else {
            mReportListAdapter.selectItem(position);
            changeSelectedCategory(mReportListAdapter.getSelectedItem());
        }
    }

    // use to get information from cp, so this should be backgroud thread.
    private class CategoryAsyncTask extends AsyncTask<Void, Void, Map<Integer, String>> {
        /**
         * Overwritten by the constructor and passed on as isDialogShow.
         */
        boolean mIsFirstCreate = true;

        @Override
        protected Map<Integer, String> doInBackground(Void... arg0) {
            Map<Integer, String> map = null;
            try {
                map = SmartCallController.getInstance().getSmartCallManager()
                        .getSpamCategory();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception = " + e, true);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<Integer, String> map) {
            // Runs on the UI thread, so the list, the adapter and any dialog are changed there.
            makeCategoryInfoList(map, mIsFirstCreate);
        }

        public CategoryAsyncTask(boolean isFirstCreate) {
            mIsFirstCreate = isFirstCreate;
        }
    }

    /**
     * Opens the report activity with a fixed test number and the test flag set, so
     * isNeedtoShowReportActivity returns true whatever the features and settings.
     */
    public static void callTestReportScreen(Context context) {
        Intent intent = new Intent();
        intent.setClass(InCallApp.getInstance().getApplicationContext(),
                SmartCallReportActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("smart_call_report_number", "01012345678");
        intent.putExtra("smart_call_report_is_test", true);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(LOG_TAG, "startActivity() failed: " + anfe);
        }
    }
}
