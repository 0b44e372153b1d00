/*
 * Static helpers that start other apps and in-call screens from the in-call UI: memo, messaging,
 * browser, email, calendar, contacts, gallery, the emergency dialer, store pages, and the spam and
 * smart call report and block screens. They also answer questions about installed, enabled and
 * foreground packages. Most launchers first fetch the current InCallActivity from InCallPresenter
 * and do nothing when it is null. They then build an Intent, start it, and on
 * ActivityNotFoundException log the error and often show a long toast. Before naming a specific
 * package, several launchers call isApplicationEnabled and, when it fails, show a dialog that
 * leads to that app's settings page. Numbers and names come from NameNumberUtils, CallList and
 * ContactInfoCache, InCallUIFeature flags choose the carrier- and region-specific branches, and
 * the class holds no state beyond its static final constants.
 */
package com.android.incallui.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AppUpdateDialog;
import com.android.incallui.agif.stickersetting.view.StickerSettingActivity;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.report.SmartCallReportActivity;
import com.samsung.android.feature.SemCscFeature;

import java.util.List;

public class PackageHelpers {
    private static final String LOG_TAG = "PackageHelpers";

    /**
     * Extra key and value added by both store-launch methods, so the store intent always carries
     * source=CALL as its entry point.
     */
    private static final String EXTRA_KEY_ENTRY_POINT = "source";
    private static final String ENTRY_POINT_VALUE_CALL = "CALL";

    /**
     * Starts a floating memo service prefilled with the current call's number, trying three
     * targets in order: the SNOTE service, then the DIOTEK_PENMEMO service, then a
     * QUICKMEMO_LAUNCH broadcast. Context.startService returns null when no matching service
     * exists, and that null is what moves the chain on to the next target. Without an
     * InCallActivity nothing happens, and a disabled SNOTE package stops at the settings dialog.
     */
    private static void launchDuringCallSnote() {
        String phoneNumber = NameNumberUtils.getPrimaryPhoneNumber();
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            // The enabled check runs before any number work, so a disabled app costs only the
            // dialog; isApplicationEnabled also returns false when the package is not installed at
            // all.
            if (!isApplicationEnabled(SNOTE_PACKAGENAME)) {
                showDisabledAppDialog(inCallActivity, SNOTE_PACKAGENAME);
                return;
            }

            // The primary number is stripped of separators, so "+1 (555) 010-0000" becomes
            // "+15550100000". When the result is null or empty, the original number is used
            // instead and stripped the same way. PhoneNumberUtils.stripSeparators returns null for
            // null input, so phoneNumber can still be null when both sources are empty.
            if (phoneNumber != null) {
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber); // remove separators
            }

            if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = NameNumberUtils.getPrimaryOriginalPhoneNumber();
                Log.d(LOG_TAG, "launchDuringCallSnote getPrimaryOriginalPhoneNumber", true);
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber); // remove separators
            }

            try {
                final Context context = InCallApp.getInstance().getApplicationContext();

                // Both intents share the action and the "phonenumbers" extra and differ only in
                // their explicit class, so whichever fallback runs receives the same number.
                Intent startMminiIntent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
                startMminiIntent.setClassName(SNOTE_PACKAGENAME, SNOTE_CLASSNAME);
                startMminiIntent.putExtra("phonenumbers", phoneNumber);

                Intent diotekintent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
                diotekintent.setClassName(DIOTEK_PENMEMO_PACKAGENAME, DIOTEK_PENMEMO_CLASSNAME);
                diotekintent.putExtra("phonenumbers", phoneNumber);

                // The broadcast is sent only when neither service resolves. It names no target
                // package, so any receiver registered for that action may handle it.
                if (context.startService(startMminiIntent) == null) {
                    Log.d(LOG_TAG, "SNote action memo StartService failed.");
                    if (context.startService(diotekintent) == null) {
                        Log.d(LOG_TAG, "Diotek action memo StartService failed.");
                        Intent callquickmemo = new Intent("android.intent.action.QUICKMEMO_LAUNCH");
                        callquickmemo.putExtra("phonenumbers", phoneNumber);
                        context.sendBroadcast(callquickmemo);
                    }
                }
            } catch (Exception e) {
                // If fail to launch Memo, display toast
                InCallUtils.displayToastLong(R.string.device_info_not_available);
                // Exceptions thrown by startService itself, and not just a missing service, are
                // caught here, so the user sees the same unavailable toast that launchMemo shows
                // when no memo app exists.
                Log.d(LOG_TAG, "QuickMemo StartService catch exception");
                Log.e(LOG_TAG, "launchDuringCallSnote: " + e, true);
            }
        }
    }

    /**
     * Opens the memo app's main activity with ACTION_SEND, passing the call's number and a title,
     * after the same enabled check and number cleanup as launchDuringCallSnote. The title is the
     * primary caller name and falls back to the number only when the name is null; an empty name
     * is kept as it is.
     */
    private static void launchDuringCallMemo() {
        String phoneNumber = NameNumberUtils.getPrimaryPhoneNumber();
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            if (!isApplicationEnabled(MEMO_PACKAGENAME)) {
                showDisabledAppDialog(inCallActivity, MEMO_PACKAGENAME);
                return;
            }

            if (phoneNumber != null) {
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber); // remove separators
            }

            if (phoneNumber == null || TextUtils.isEmpty(phoneNumber) ) {
                phoneNumber = NameNumberUtils.getPrimaryOriginalPhoneNumber();
                Log.d(LOG_TAG, "launchDuringCallMemo getPrimaryOriginalPhoneNumber", true);
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber); // remove separators
            }

            String name = NameNumberUtils.getPrimaryCallerName();
            if (name == null) {
                name = phoneNumber;
            }

            Intent intent = new Intent();
            // FLAG_ACTIVITY_SINGLE_TOP lets a memo activity already on top receive this intent
            // instead of stacking a second copy. The component is explicit, so only the memo
            // package can match it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("_fromCallApp", true);
            intent.putExtra("_phoneNum", phoneNumber);
            intent.putExtra(Intent.EXTRA_TITLE, name);
            intent.setComponent(new ComponentName(MEMO_PACKAGENAME, MEMO_CLASSNAME));
            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                InCallUtils.displayToastLong(R.string.device_info_not_available);
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    // this launches during call memo action.
    public static void launchMemo() {
        // Chooses the memo target by install state, in priority order: SNOTE_PACKAGENAME, then
        // MEMO_PACKAGENAME, then a download prompt when the store package exists, else a toast. A
        // package that is installed but disabled still takes its branch and is handled there by
        // the disabled-app dialog.
        Log.d(LOG_TAG, "launchMemo", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            if (isPackageInstalled(SNOTE_PACKAGENAME)) {
                launchDuringCallSnote();
            } else if (isPackageInstalled(MEMO_PACKAGENAME)) {
                launchDuringCallMemo();
            } else if (isSamsungAppsPackageInstalled()) { // if samsung apps is installed
                // The dialog's download button always opens the store page for MEMO_PACKAGENAME.
                // The memo label string only fills the placeholder in the dialog text.
                showDownloadAppDialog(inCallActivity,
                        inCallActivity.getString(R.string.secOnscreenMemoText));
            } else {
                // If fail to launch Memo, display toast
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * Opens the emergency dialer by its action string, in a new task that is excluded from
     * recents. On failure it only logs; unlike most other launchers here, it shows no toast.
     */
    public static void launchEmergencyCall() {
        Log.d(LOG_TAG, "launchEmergencyCall", true);

        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
            final Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Opens the browser through ACTION_MAIN with CATEGORY_APP_BROWSER, so any app declaring that
     * category can handle it. On tablet_device builds the keyguard step runs first, ahead of
     * startActivity.
     */
    public static void launchInternet() {
        Log.d(LOG_TAG, "launchInternet", true);

        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
            if (InCallUIFeature.hasFeature("tablet_device")) {
                //check keyguard exist
                InCallUtilsWrapper.keyguardWaitingForActivityDrawn();
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_APP_BROWSER);
            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * A non-empty address is viewed as a mailto: URI made by concatenation and passed to Uri.parse
     * as given. A null or empty address instead opens the email app's main screen via
     * CATEGORY_APP_EMAIL. Both paths use the same tablet keyguard step and show the unavailable
     * toast when no activity matches.
     */
    public static void launchEmail(String emailAddress) {
        Log.d(LOG_TAG, "launchEmail: " + emailAddress);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
            if (InCallUIFeature.hasFeature("tablet_device")) {
                //check keyguard exist
                InCallUtilsWrapper.keyguardWaitingForActivityDrawn();
            }
            if (!TextUtils.isEmpty(emailAddress)) {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mailto:" + emailAddress));
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    inCallActivity.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "startActivity() failed: " + e);
                    InCallUtils.displayToastLong(R.string.device_info_not_available);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    inCallActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "startActivity() failed: " + e);
                    InCallUtils.displayToastLong(R.string.device_info_not_available);
                }
            }
        }
    }

    /**
     * Opens the messaging composer for the current call. pkgName is the configured messaging
     * package, replaced by KDDI_MESSAGE_PACKAGENAME on feature_kdi builds, and is used only for
     * the enabled check on the no-number path. defaultSmsApplication is read up front because it
     * steers both the recipient choice and the carrier-specific enabled check below.
     */
    public static void launchMessage() {
        String pkgName = InCallUIFeature.getMessagePackageName();
        String defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(InCallApp.getInstance()
                            .getApplicationContext());
        if (InCallUIFeature.hasFeature("feature_kdi")) {
            pkgName = KDDI_MESSAGE_PACKAGENAME;
        }

        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
            String phoneNumber = null;
            // Recipient selection: for an IMS conference, the alive participant number of the
            // displayed call. Otherwise the single call's number is used when there is no
            // conference, or when the default SMS app is KDDI_MESSAGE_PACKAGENAME. In every other
            // case the conference children's numbers come from NameNumberUtils.
            if (ImsCommonUtils.isIMSConferenceCall()) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                phoneNumber = SecCallExtraUtils.getGetAliveParticipantNumber(call);
            } else {
                if (!CallList.getInstance().isConferenceCall()
                        || (defaultSmsApplication != null && defaultSmsApplication.equals(
                                KDDI_MESSAGE_PACKAGENAME))) {
                    phoneNumber = NameNumberUtils.getPhoneNumber();
                } else {
                    phoneNumber = NameNumberUtils.getConferenceChildCallNumbers();
                }
            }

            // Filled only on jansky_info_for_tmo builds. Both branches attach it as an extra only
            // when it is non-empty, so an empty line number adds no extra.
            String jansky_msisdn = null;
            if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
                jansky_msisdn = CallTypeUtils.getLineMSISDN();
            }
            Log.d(LOG_TAG, "launchMessage, phoneNumber : " + phoneNumber + ", defaultSmsApplication : " + defaultSmsApplication);
            // A null number opens an empty composer through a bare smsto: URI. Before that, the
            // enabled check targets VZW_MESSAGE_PACKAGENAME when feature_vzw is on and that
            // package is the default SMS app, and pkgName in every other case. A disabled or
            // missing package ends the call at the settings dialog.
            if (phoneNumber == null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                if (InCallUIFeature.hasFeature("feature_vzw") && defaultSmsApplication != null &&
                        defaultSmsApplication.equals(VZW_MESSAGE_PACKAGENAME)) {
                    if (!isApplicationEnabled(VZW_MESSAGE_PACKAGENAME)) {
                        showDisabledAppDialog(inCallActivity, VZW_MESSAGE_PACKAGENAME);
                        return;
                    }
                } else {
                    if (!isApplicationEnabled(pkgName)) {
                        showDisabledAppDialog(inCallActivity, pkgName);
                        return;
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (InCallUIFeature.hasFeature("jansky_info_for_tmo") &&
                        !TextUtils.isEmpty(jansky_msisdn)) {
                    Log.d(LOG_TAG, "launchMessage: " + jansky_msisdn);
                    intent.putExtra("jansky_msisdn", jansky_msisdn);
                }

                if (InCallUIFeature.hasFeature("support_twophone")) {
                    // SendTo is 2 when InCallUtils.isActiveTwoPhone() is true and 1 otherwise. The
                    // numbered branch below computes the same value the same way.
                    int sendTo = InCallUtils.isActiveTwoPhone() ? 2 : 1;
                    Log.d(LOG_TAG, "launchMessage: sendTo=" + sendTo);
                    intent.putExtra("SendTo", sendTo);
                }

                try {
                    inCallActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "startActivity() failed: " + e);
                    InCallUtils.displayToastLong(R.string.device_info_not_available);
                }
            } else {
                // Uri.fromParts encodes the number as the scheme-specific part, so 5550100 becomes
                // sms:5550100, and a character such as # is escaped rather than read as a
                // fragment. This branch runs no enabled check, so a missing handler shows up as
                // the ActivityNotFoundException below.
                Uri messageUri = Uri.fromParts("sms",phoneNumber,null);
                Intent intent = new Intent(Intent.ACTION_SENDTO, messageUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (InCallUIFeature.hasFeature("jansky_info_for_tmo")
                        && !TextUtils.isEmpty(jansky_msisdn)) {
                    Log.d(LOG_TAG, "launchMessage: " + jansky_msisdn);
                    intent.putExtra("jansky_msisdn", jansky_msisdn);
                }

                if (InCallUIFeature.hasFeature("support_twophone")) {
                    int sendTo = InCallUtils.isActiveTwoPhone() ? 2 : 1;
                    Log.d(LOG_TAG, "launchMessage: sendTo=" + sendTo);
                     intent.putExtra("SendTo", sendTo);
                }

                try {
                    inCallActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "startActivity() failed: " + e);
                    InCallUtils.displayToastLong(R.string.device_info_not_available);
                }
            }
        }
    }

    /**
     * Opens the calendar app through CATEGORY_APP_CALENDAR. SINGLE_TOP reuses a calendar activity
     * that is already on top instead of adding another.
     */
    public static void launchPlanner() {
        Log.d(LOG_TAG, "launchPlanner", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_APP_CALENDAR);

            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * Opens the store's product page for packageName. Uri.withAppendedPath encodes the package and
     * appends it as a new path segment of AgifConstant.SAMSUNGAPPS_URI_PRODUCTDETAIL. The intent
     * has data but no action or component, so resolution relies on the URI alone.
     */
    public static void launchGalaxyAppsSotreToPackage(String packageName) {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.withAppendedPath(AgifConstant.SAMSUNGAPPS_URI_PRODUCTDETAIL, packageName));
        intent.putExtra("hideSearchBtn", true);
        intent.putExtra(EXTRA_KEY_ENTRY_POINT, ENTRY_POINT_VALUE_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Failure here only logs, with no toast, so a missing store app leaves the in-call screen
        // unchanged.
        try {
            inCallActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "startActivity() failed: " + e);
        }
    }

    /**
     * Same launch pattern and failure handling as launchGalaxyAppsSotreToPackage, but it opens the
     * category URI with type=sticker instead of a single product page.
     */
    public static void launchGalaxyAppsSotreToCallCategory() {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(AgifConstant.SAMSUNGAPPS_URI_CATEGORYCTYPEA);
        intent.putExtra("type", "sticker");
        intent.putExtra(EXTRA_KEY_ENTRY_POINT, ENTRY_POINT_VALUE_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            inCallActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "startActivity() failed: " + e);
        }
    }

    /**
     * Opens the contacts list. The package checked is the CSC override read through SemCscFeature
     * when that is non-empty, else the default package from InCallUIFeature. A disabled or missing
     * package stops at the settings dialog.
     */
    public static void launchContacts() {
        Log.d(LOG_TAG, "launchContacts", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            String packageName = SemCscFeature.getInstance().getString(
                    "CscFeature_Contact_ReplacePackageAs");

            if (TextUtils.isEmpty(packageName)) {
                packageName = InCallUIFeature.getContactsPackageName();
            }

            if (!isApplicationEnabled(packageName)) {
                showDisabledAppDialog(inCallActivity, packageName);
                return;
            }

            final Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                // If fail to launch Contacts, display toast
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * Opens the gallery through an explicit component, so the enabled check and the launch always
     * refer to the same package.
     */
    public static void launchGallery() {
        Log.d(LOG_TAG, "launchGallery", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        if (inCallActivity != null) {
            if (!isApplicationEnabled(GALLERY_PACKAGENAME)) {
                showDisabledAppDialog(inCallActivity, GALLERY_PACKAGENAME);
                return;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(GALLERY_PACKAGENAME, GALLERY_CLASSNAME));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                inCallActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                // If fail to launch Gallery, display toast
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * True only when the package exists and is enabled. getAppInfo returns null for an unknown
     * package, and that null maps to false, so callers cannot tell a missing package from a
     * disabled one.
     */
    private static boolean isApplicationEnabled(String packageName) {
        PackageManager packageManager =
                InCallApp.getInstance().getApplicationContext().getPackageManager();
        ApplicationInfo appInfo = getAppInfo(packageManager, packageName);

        return appInfo != null ? appInfo.enabled : false;
    }

    /**
     * Shows an alert that names the app and offers to open its system app details page. The label
     * stays the empty string when the package manager or app info is unavailable, so the message
     * is still built, just with an empty name.
     */
    private static void showDisabledAppDialog(final InCallActivity inCallActivity, final String packageName) {
        if (inCallActivity != null) {
            String label = "";
            PackageManager pm = inCallActivity.getPackageManager();
            ApplicationInfo appInfo =
                    (pm == null) ? null : getAppInfo(pm, packageName);

            if (pm != null && appInfo != null) {
                label = pm.getApplicationLabel(getAppInfo(pm, packageName)).toString();
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(inCallActivity);
            dialog.setMessage(inCallActivity.getString(R.string.disable_app_dialog_message, label))
                    .setCancelable(true)
                    .setPositiveButton(R.string.disable_app_dialog_settings,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // launch app settings
                            Intent intent = new Intent();
                            // The data is a package: URI from Uri.fromParts, which is the form
                            // ACTION_APPLICATION_DETAILS_SETTINGS takes to pick the app. It is
                            // started from the activity context, so no new-task flag is needed.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", packageName, null));
                            inCallActivity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            dialog.create().show();
        }
    }

    /**
     * Builds and shows a cancelable download prompt on the given context, with message filling the
     * placeholder of download_application_description. The download button always targets
     * MEMO_PACKAGENAME, whatever message says, and AlertDialog buttons dismiss the dialog after
     * either is pressed.
     */
    public static void showDownloadAppDialog(final Context context, final String message ){
        android.content.DialogInterface.OnClickListener positiveClickListener =
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PackageHelpers.connectSamsungApps(MEMO_PACKAGENAME);
                    }
                };
        android.content.DialogInterface.OnClickListener negativeClickListener =
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context).setCancelable(true);
        alertDialog.setPositiveButton(R.string.download, positiveClickListener);
        alertDialog.setNegativeButton(R.string.cancel, negativeClickListener);
        alertDialog.setTitle(R.string.download_application);
        alertDialog.setMessage(
                context.getString(R.string.download_application_description, message));

        final AlertDialog alert = alertDialog.create();

        // On tablet_device builds the window type becomes a status bar panel. This is done after
        // create() and before show(), because the type is applied when show() adds the window.
        if (InCallUIFeature.hasFeature("tablet_device")) {
            alert.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL);
        }

        alert.show();
    }

    /**
     * Opens the store's product page for packageName from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed. The URL is built by string concatenation without encoding,
     * so a null packageName gives a path ending in /null. NOACCOUNT=Y is passed as an extra, and
     * failure only logs.
     */
    public static void connectSamsungApps(String packageName) {

        final Context context =  InCallApp.getInstance().getApplicationContext();

        String url= "samsungapps://ProductDetail";
        final Intent intent = new Intent();
        url += "/"+ packageName;

        intent.setData(Uri.parse(url));
        intent.putExtra("NOACCOUNT", "Y");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "startActivity() failed: " + e);
        }
    }

    /**
     * Looks up ApplicationInfo with no extra flags. When the package is not installed it logs and
     * returns null, and that null is what isApplicationEnabled and showDisabledAppDialog test.
     */
    public static ApplicationInfo getAppInfo(
            PackageManager packageManager, String packageName) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "can't find package");
        }
        return appInfo;
    }

    /**
     * Treats a package as a system package when its first signing signature equals the first
     * signature of the android platform package. packageInfo must have been fetched with
     * PackageManager.GET_SIGNATURES, or its signatures are null, getFirstSignature returns null
     * and the result is false. Only the first signature on each side is compared.
     */
    public static boolean isSystemPackage(PackageManager packageManager, PackageInfo packageInfo) {
        try {
            PackageInfo systemPackageInfo = packageManager.getPackageInfo("android",
                    PackageManager.GET_SIGNATURES);
            Signature systemSignature = getFirstSignature(systemPackageInfo);

            Signature signature = getFirstSignature(packageInfo);
            return systemSignature != null && systemSignature.equals(signature);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "isSystemPackage: Couldn't get system signature", e);
            return false;
        }
    }

    /**
     * Returns the first signature, or null for a null PackageInfo, a null array or an empty array.
     */
    private static Signature getFirstSignature(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.signatures != null
                && packageInfo.signatures.length > 0) {
            return packageInfo.signatures[0];
        }
        return null;
    }

    /**
     * Opens the in-app smart call block screen for number. The context is picked in order: the
     * InCallActivity's base context, else the popup service's base context, else the application
     * context. That context may not be an activity, so FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void launchBlockSmartCall(String number) {
        Context context = InCallApp.getInstance().getApplicationContext();
        if (InCallPresenter.getInstance().getActivity() != null) {
            context = InCallPresenter.getInstance().getActivity().getBaseContext();
        } else if (InCallPresenter.getInstance().getCallPopupService() != null) {
            context = InCallPresenter.getInstance().getCallPopupService().getBaseContext();
        }

        if (context == null) {
            Log.d(LOG_TAG, "launchBlockSmartCall: context is null", true);
        } else {
            Log.d(LOG_TAG, "launchBlockSmartCall", true);

            final Intent intent = new Intent();

            // setClassName with the application context resolves SMARTCALL_BLOCK_CLASSNAME inside
            // this app's own package, whichever context ends up starting it.
            intent.setClassName(InCallApp.getInstance().getApplicationContext(),
                    SMARTCALL_BLOCK_CLASSNAME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("number", number);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Opens SmartCallReportActivity for number, but only when an activity or the popup service
     * exists and support_smart_call is on. The category code extra is added only when non-empty.
     * The provider URL, name and type code are copied whenever smartCallInfo is non-null, even
     * when those fields are null.
     */
    public static void launchReportSmartCall(String number, SmartCallInfo smartCallInfo) {
        Log.d(LOG_TAG, "launchReportSmartCall", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        final SecCallPopupService callPopupService =
                InCallPresenter.getInstance().getCallPopupService();

        if ((inCallActivity != null || callPopupService != null) &&
                InCallUIFeature.hasFeature("support_smart_call")) {
            final Intent intent = new Intent();

            intent.setClass(InCallApp.getInstance().getApplicationContext(),
                    SmartCallReportActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("smart_call_report_number", number);
            if (smartCallInfo != null) {
                if (!TextUtils.isEmpty(smartCallInfo.reputationCategoryCode)) {
                    intent.putExtra("smart_call_report_category_code",
                            smartCallInfo.reputationCategoryCode);
                }
                intent.putExtra("smart_call_report_provider_url",
                        smartCallInfo.contentProviderUrl);
                intent.putExtra("smart_call_report_name", smartCallInfo.name);
                intent.putExtra("smart_call_report_type_code",
                        smartCallInfo.reputationTypeCode);
            }

            try {
                // The activity is preferred as the starter. The popup service starts the screen
                // only when no activity exists, and the outer check guarantees that one of the two
                // is non-null.
                if (inCallActivity != null) {
                    inCallActivity.startActivity(intent);
                } else {
                    callPopupService.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Opens the telecom spam report dialog, SPAMCALL_REPORT_CLASSNAME in TELECOM_PACKAGENAME, with
     * the number under the "Number" key. It uses the same gating and starter choice as
     * launchReportSmartCall, keyed on support_spam_call_report instead.
     */
    public static void launchReportSpamCall(String number) {
        Log.d(LOG_TAG, "launchReportSpamCall", true);
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        final SecCallPopupService callPopupService =
                InCallPresenter.getInstance().getCallPopupService();

        if ((inCallActivity != null || callPopupService != null) &&
                InCallUIFeature.hasFeature("support_spam_call_report")) {
            //start telecom SpamCallReportDialogActivity
            final Intent intent = new Intent();

            intent.setClassName(TELECOM_PACKAGENAME, SPAMCALL_REPORT_CLASSNAME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("Number", number);

            try {
                if (inCallActivity != null) {
                    inCallActivity.startActivity(intent);
                } else {
                    callPopupService.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Handles a spam report tap for the displayed call, and support_spam_call_report wins when
     * both flags are on. The smart call path looks up the call's cache entry to attach its
     * SmartCallInfo, but it reports the number from NameNumberUtils.getPhoneNumber() rather than
     * call.getNumber(). Any RuntimeException from the lookup or the launch is logged and dropped.
     */
    public static void spamReportClicked(Context context) {
        SmartCallInfo smartCallInfo = null;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (InCallUIFeature.hasFeature("support_spam_call_report")) {
            if (call != null) {
                PackageHelpers.launchReportSpamCall(call.getNumber());
            }
        } else if (InCallUIFeature.hasFeature("support_smart_call") &&
                call != null) {
            try {
                ContactInfoCache.ContactCacheEntry cacheEntry =
                        ContactInfoCache.getInstance(context).getInfo(call.getId());
                if (cacheEntry != null) {
                    smartCallInfo = cacheEntry.smartCallInfo;
                }
                PackageHelpers.launchReportSmartCall(
                        NameNumberUtils.getPhoneNumber(), smartCallInfo);
            } catch (RuntimeException re) {
                Log.d(LOG_TAG, "RuntimeException is  " + re, true );
            }
        }
    }

    /**
     * Same decision as spamReportClicked(Context), but applied to the call passed in instead of
     * the displayed call. A null call does nothing on either path.
     */
    public static void spamReportClicked(Context context, Call call) {
        if (InCallUIFeature.hasFeature("support_spam_call_report")) {
            if (call != null) {
                PackageHelpers.launchReportSpamCall(call.getNumber());
            }
        } else if (InCallUIFeature.hasFeature("support_smart_call") && call != null) {
            try {
                ContactInfoCache.ContactCacheEntry cacheEntry =
                        ContactInfoCache.getInstance(context).getInfo(call.getId());
                SmartCallInfo smartCallInfo = null;
                if (cacheEntry != null) {
                    smartCallInfo = cacheEntry.smartCallInfo;
                }
                PackageHelpers.launchReportSmartCall(
                        NameNumberUtils.getPhoneNumber(), smartCallInfo);
            } catch (RuntimeException re) {
                Log.d(LOG_TAG, "RuntimeException is  " + re, true);
            }
        }
    }

    /**
     * Handles a block tap for the displayed call. support_spam_call_report adds the number through
     * NameNumberUtils.configBlacklistNumber, while support_smart_call opens the block screen
     * instead. With neither flag, or with no call, nothing happens.
     */
    public static void spamBlockClicked(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            if (InCallUIFeature.hasFeature("support_spam_call_report")) {
                NameNumberUtils.configBlacklistNumber(context, call.getNumber());
            } else if (InCallUIFeature.hasFeature("support_smart_call")) {
                launchBlockSmartCall(call.getNumber());
            }
        }
    }

    /**
     * Overload for a given call. Unlike spamBlockClicked(Context), the block screen opens whenever
     * support_spam_call_report is off, without checking support_smart_call.
     */
    public static void spamBlockClicked(Context context, Call call) {
        if (InCallUIFeature.hasFeature("support_spam_call_report")) {
            if (call != null) {
                NameNumberUtils.configBlacklistNumber(context, call.getNumber());
            }
        } else if (call != null) {
            launchBlockSmartCall(call.getNumber());
        }
    }

    /**
     * Opens the show-or-create contact flow for the displayed call's number. On roaming_auto_dial
     * builds in a roaming area, a number that was converted is swapped back to the original. A
     * null number returns before any intent is built.
     */
    public static void addToContactClicked() {
        Context context = InCallApp.getInstance().getApplicationContext();
        CallList calllist = CallList.getInstance();
        final Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        String phoneNumber = InCallUtils.getNumber(context);

        // Roaming auto dial: display original number instead of converted number
        if (InCallUIFeature.hasFeature("roaming_auto_dial") && InCallUtils.isRoamingArea()) {
            if (SecCallExtraUtils.getIsRadNumberConverted(call)) {
                phoneNumber =  SecCallExtraUtils.getRadOriginalNumber(call);
            }
        }

        if (phoneNumber == null) {
            return;
        }

        // Uri.fromParts builds the tel: URI and keeps characters such as # encoded. from_call is
        // always added on this path.
        final Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
            Uri.fromParts("tel", phoneNumber, null));
        intent.putExtra("from_call", true);

        if (InCallUIFeature.hasFeature("feature_usa") ||
                InCallUIFeature.hasFeature("feature_can")) {

            String cnapName = null;

            if (call != null) {
                cnapName = call.getCnapName();
            }

            // The CNAP name is split at its first space into data2 and data3, the StructuredName
            // given-name and family-name columns. "Alpha Beta Gamma" gives "Alpha" and "Beta
            // Gamma", "Alpha" alone gives "Alpha" and a single space, and a leading space gives an
            // empty first name. The full name also goes under "name".
            if (cnapName != null) {
                String firstName;
                String lastName;
                int firstLetterIndex = cnapName.indexOf(' ');
                if (firstLetterIndex == -1) {
                    firstName = cnapName;
                    lastName = " ";
                } else {
                    firstName = cnapName.substring(0, cnapName.indexOf(' '));
                    lastName = cnapName.substring(cnapName.indexOf(' ') + 1);
                }

                intent.putExtra("name", cnapName);
                intent.putExtra("data2", firstName);
                intent.putExtra("data3", lastName);
            }
        }
        // The intent carries no new-task flag, so it is sent only from the activity. Without an
        // activity nothing opens, but the finish check below still runs.
        if (InCallPresenter.getInstance() != null) {
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

            try {
                if (inCallActivity != null) {
                    inCallActivity.startActivity(intent);
                }

                // After the contact screen starts, the in-call activity is asked to finish when no
                // live calls remain and the displayed call is disconnecting or disconnected. If
                // startActivity throws, this check is skipped.
                if ((calllist.getLiveCallCounts() < 1) &&
                        calllist.isCallDisconnectingOrDisconnected(call)) {
                    InCallPresenter.getInstance().attemptFinishActivity();
                }
            } catch (android.content.ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Opens the editor for a new raw contact. The number is read only when a call is displayed,
     * and without a number the editor receives no name or number extras, only
     * finishActivityOnSaveCompleted.
     */
    public static void createContactClicked() {
        Context context = InCallApp.getInstance().getApplicationContext();
        CallList calllist = CallList.getInstance();
        final Call call = InCallUtils.getCallToDisplay(calllist, null, false);

        String phoneNumber = null;
        if (call != null) {
            phoneNumber = InCallUtils.getNumber(context);
        }

        Intent intent;
        intent = new Intent(Intent.ACTION_INSERT, ContactsContract.RawContacts.CONTENT_URI);

        if (phoneNumber != null) {
            if (InCallUIFeature.hasFeature("feature_usa") ||
                    InCallUIFeature.hasFeature("feature_can")) {

                String cnapName = null;
                if (call != null) {
                    cnapName = call.getCnapName();
                }

                // Same first-space name split as in addToContactClicked. Here from_call is added
                // only inside this CNAP branch, so without a CNAP name the editor gets no
                // from_call extra.
                if (cnapName != null) {
                    String firstName;
                    String lastName;
                    int firstLetterIndex = cnapName.indexOf(' ');
                    if (firstLetterIndex == -1) {
                        firstName = cnapName;
                        lastName = " ";
                    } else {
                        firstName = cnapName.substring(0, cnapName.indexOf(' '));
                        lastName = cnapName.substring(cnapName.indexOf(' ') + 1);
                    }

                    intent.putExtra("name", cnapName);
                    intent.putExtra("data2", firstName);
                    intent.putExtra("data3", lastName);
                    intent.putExtra("from_call", true);
                }
            }

            // A number that NameNumberUtils.isUriNumber accepts is stored under "sip"; any other
            // number goes into the phone field through Insert.PHONE.
            if (NameNumberUtils.isUriNumber(phoneNumber)) {
                intent.putExtra("sip", phoneNumber);
            } else {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            }
        }
        intent.putExtra("finishActivityOnSaveCompleted", true);

        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

        // Started only from the activity and without the new-task flag, so with no activity
        // nothing happens.
        if (inCallActivity != null) {
            try {
                inCallActivity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Variant for an explicit number, started from the application context, so
     * FLAG_ACTIVITY_NEW_TASK is added and from_call is always set. A null number opens an empty
     * editor.
     */
    public static void createContactClicked(String number) {
       Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.RawContacts.CONTENT_URI);

       if (number != null) {
           if (NameNumberUtils.isUriNumber(number)) {
               intent.putExtra("sip", number);
           } else {
               intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
           }
       }
       intent.putExtra("finishActivityOnSaveCompleted", true);
       intent.putExtra("from_call", true);
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

       Context context = InCallApp.getInstance().getApplicationContext();

       if (context != null) {
            try {
               context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Returns the class name of the activity that resolves ACTION_MAIN with CATEGORY_HOME, or null
     * when none resolves. resolveActivity runs twice, once for the null test and once to read the
     * name.
     */
    public static String getHomeActivity() {
        PackageManager packageManager = InCallApp.getInstance().getApplicationContext()
                .getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        String retval = null;

        intent.addCategory(Intent.CATEGORY_HOME);
        if (intent.resolveActivity(packageManager) != null) {
            retval = intent.resolveActivity(packageManager).getClassName();
        }
        Log.d(LOG_TAG, "getHomeActivity: " + retval);
        return retval;
    }

    /**
     * Uses the application object as the context for the two-argument overload.
     */
    public static boolean isTopActivityRunning(String classname) {
        return isTopActivityRunning(InCallApp.getInstance(), classname);
    }

    /**
     * Compares the exact class name of the top activity in the most recent running task with
     * classname. getRunningTasks(1) yields at most one task, and an empty list gives false.
     */
    public static boolean isTopActivityRunning(Context context, String classname) {
        ActivityManager systemServiceActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList =
                systemServiceActivityManager.getRunningTasks(1);

        return (!taskList.isEmpty() && taskList.get(0).topActivity.getClassName().
                equals(classname));
    }

    /**
     * Like isTopActivityRunning, but it tests containment, so a fragment such as "InCall" matches
     * "com.android.incallui.InCallActivity".
     */
    public static boolean isTopActivityRunningEx(Context context, String activityName) {
        ActivityManager systemServiceActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = systemServiceActivityManager.
                getRunningTasks(1);

        return (!taskList.isEmpty() &&
                taskList.get(0).topActivity.getClassName().
                contains(activityName));
    }

    /**
     * Tests whether the top activity's package name contains packageName: "incallui" matches
     * com.android.incallui, and an empty string matches any package.
     */
    public static boolean isTopActivityRunningPackage(Context context, String packageName) {
        ActivityManager systemServiceActivityManager =
                (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList =
                systemServiceActivityManager.getRunningTasks(1);

        return (!taskList.isEmpty() && taskList.get(0).topActivity.getPackageName().
                contains(packageName));
    }

    /**
     * Class name of the root activity of the most recent task, or null when the task list is
     * empty.
     */
    public static String getBaseActivity() {
        Context context = InCallApp.getInstance();
        String baseactivity = null;

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> ar = activityManager.getRunningTasks(1);
        baseactivity = ar.isEmpty() ? null : ar.get(0).baseActivity.getClassName();

        return baseactivity;
    }

    /**
     * Class name of the top activity of the most recent task, logged when found, or null when
     * there is no task.
     */
    public static String getTopActivity() {
        Context context = InCallApp.getInstance();
        String topactivity = null;

        ActivityManager activityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> ar = activityManager.getRunningTasks(1);
        if (ar.isEmpty()) {
            topactivity = null;
        } else {
            topactivity = ar.get(0).topActivity.getClassName();
            Log.d(LOG_TAG, "getTopActivity: " + topactivity);
        }
        return topactivity;
    }

    /**
     * True only when use_action_memo_duringcall is on and the SNOTE package is installed. A
     * disabled SNOTE package still counts as installed here.
     */
    public static boolean supportActionMemo() {
        return InCallUIFeature.hasFeature("use_action_memo_duringcall") &&
                isPackageInstalled(SNOTE_PACKAGENAME);
    }

    /**
     * Returns the contact id cached for the displayed call, or 0 when there is no call, no
     * activity to reach the cache, or no cache entry. Callers treat any value above 0 as a real
     * contact.
     */
    private static long getPersonId() {
        long personId = 0L;
        CallList calllist = CallList.getInstance();
        final Call call = InCallUtils.getCallToDisplay(calllist, null, false);

        if (call != null) {
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            if (inCallActivity != null) {
                final ContactInfoCache.ContactCacheEntry entry =
                        ContactInfoCache.getInstance(inCallActivity).getInfo(call.getId());
                if (entry != null) {
                    personId = entry.personId;
                }
            }
        }
        return personId;
    }

    public static void viewContactClicked() {
        CallList calllist = CallList.getInstance();
        final Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        final long personId = getPersonId();

        if (personId > 0) {
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            StringBuffer buffer = new StringBuffer(ContactsContract.Contacts.CONTENT_URI.toString())
                    .append("/").append(String.valueOf(personId));

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buffer.toString()));
            intent.putExtra("from_call", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                if (inCallActivity != null) {
                    inCallActivity.startActivity(intent);
                }

                // Same finish rule as in addToContactClicked: with no live calls left and the
                // displayed call going away, the in-call activity is asked to finish after the
                // contact card starts.
                if ((calllist.getLiveCallCounts() < 1) &&
                        calllist.isCallDisconnectingOrDisconnected(call)) {
                    InCallPresenter.getInstance().attemptFinishActivity();
                }
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Variant for a given contact id, started from the application context, which the intent's
     * new-task flag allows. The finish check still uses the displayed call taken from CallList.
     */
    public static void viewContactClicked(long personId) {
        CallList calllist = CallList.getInstance();
        final Call call = InCallUtils.getCallToDisplay(calllist, null, false);

        if (personId > 0) {
            Context context = InCallApp.getInstance().getApplicationContext();
            StringBuffer buffer = new StringBuffer(ContactsContract.Contacts.CONTENT_URI.toString())
                    .append("/").append(String.valueOf(personId));

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buffer.toString()));
            intent.putExtra("from_call", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                if (context != null) {
                    context.startActivity(intent);
                }

                if ((calllist.getLiveCallCounts() < 1) &&
                        calllist.isCallDisconnectingOrDisconnected(call)) {
                    InCallPresenter.getInstance().attemptFinishActivity();
                }
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * Package and class names that the launchers above use to build explicit intents and to check
     * install or enabled state.
     */
    public static final String GALLERY_PACKAGENAME = "com.sec.android.gallery3d";
    public static final String GALLERY_CLASSNAME =
            "com.sec.android.gallery3d.app.GalleryOpaqueActivity";

    public static final String SNOTE_PACKAGENAME = "com.samsung.android.snote";
    public static final String SNOTE_CLASSNAME =
            "com.samsung.android.snote.control.ui.quickmemo.service.QuickMemo_Service";

    public static final String MEMO_PACKAGENAME = "com.samsung.android.app.memo";
    public static final String MEMO_CLASSNAME = "com.samsung.android.app.memo.Main";

    public static final String INITIALSETTING_DCM_PACKAGENAME = "com.nttdocomo.android.initialization";
    public static final String KIDMODE_DCM_PACKAGENAME = "com.nttdocomo.android.kidsmode";
    public static final String KIDMODE_CONTENTS_DCM_PACKAGENAME = "com.nttdocomo.android.kids";
    public static final String MEDIAPLAYER_DCM_PACKAGENAME = "com.nttdocomo.android.mediaplayer";
    public static final String LAUNCHER_DCM_DHOME_PACKAGENAME = "com.nttdocomo.android.dhome.HomeActivity";

    public static final String CAMERA_PACKAGENAME = "com.sec.android.app.camera";
    public static final String GROUPCAMCORDER_PACKAGENAME = "com.sec.android.app.ma.recorder";
    public static final String MAGNIFIER_PACKAGENAME = "com.sec.android.app.magnifier";
    public static final String CYMERA_PACKAGENAME = "com.cyworld.camera";

    public static final String INCALLUI_APP_PACKAGENAME = "com.android.incallui";
    public static final String TELECOM_PACKAGENAME = "com.android.server.telecom";

    /**
     * SMARTCALL_BLOCK_CLASSNAME and SPAMCALL_REPORT_CLASSNAME are started by name through
     * setClassName; the first resolves inside this app, the second inside TELECOM_PACKAGENAME.
     */
    public static final String SMARTCALL_BLOCK_CLASSNAME =
            "com.android.incallui.smartcall.SmartCallBlockActivity";
    public static final String SMARTCALL_REPORT_CLASSNAME =
            "com.android.incallui.smartcall.SmartCallHiyaReportActivity";
    public static final String SPAMCALL_REPORT_CLASSNAME =
            "com.android.server.telecom.operator.chn.SpamCallReportDialogActivity";

    public static final String KDDI_MESSAGE_PACKAGENAME = "com.kddi.android.cmail";

    public static final String DIOTEK_PENMEMO_PACKAGENAME = "com.diotek.mini_penmemo";
    public static final String DIOTEK_PENMEMO_CLASSNAME =
            "com.diotek.mini_penmemo.Mini_PenMemo_Service";

    public static final String VZW_MESSAGE_PACKAGENAME = "com.verizon.messaging.vzmsgs";
    public static final String VZW_MESSAGE_CLASSNAME = "com.verizon.mms.ui.ComposeMessageActivity";

    public static final String SBIKE_APP_PACKAGENAME = "com.samsung.android.app.bikemode";

    /**
     * Reports whether packagename is installed, enabled or not, by asking for its PackageInfo with
     * no flags. NameNotFoundException means not installed and is logged, and a null PackageManager
     * also gives false.
     */
    public static boolean isPackageInstalled(String packagename) {
        boolean installedPackage = false;
        Context context = InCallApp.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(packagename, 0);
                installedPackage = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "isPackageInstalled: " + e, true);
            }
        }
        return installedPackage;
    }

    /**
     * Checks the default contacts package from InCallUIFeature, not the CSC override that
     * launchContacts checks.
     */
    public static boolean isContactsApplicationEnabled() {
        return isApplicationEnabled(InCallUIFeature.getContactsPackageName());
    }

    /**
     * Same install test as isPackageInstalled, applied to the fixed store package, but a missing
     * package is not logged.
     */
    public static boolean isSamsungAppsPackageInstalled() {
        boolean installedPackage = false;
        Context context = InCallApp.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
                installedPackage = true;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
        return installedPackage;
    }

    /**
     * Starts AppUpdateDialog from the application context, hence FLAG_ACTIVITY_NEW_TASK, and
     * SINGLE_TOP avoids a second copy when one is already on top. There is no catch here, so an
     * ActivityNotFoundException reaches the caller.
     */
    public static void showAppUpdateDialogActivity() {
        final Context context = InCallApp.getInstance().getApplicationContext();
        final Intent intent = new Intent();

        intent.setClass(context, AppUpdateDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens StickerSettingActivity, where FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * instance to the front of its task instead of creating a new one. As in
     * showAppUpdateDialogActivity, launch errors are not caught here.
     */
    public static void showStickerSettingActivity() {
        final Context context = InCallApp.getInstance().getApplicationContext();
        final Intent intent = new Intent();

        intent.setClass(context, StickerSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
