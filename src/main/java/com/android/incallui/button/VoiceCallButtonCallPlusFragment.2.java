package com.android.incallui.button;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.VoiceCallAppLogging;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    // for IncallUI POPUP view
    Dialog popupWindow = null;

    /**
     * Boxed Doubles starting at 0.0, so the map opens at 0,0 if no location was set.
     */
    private  Double latitude = 0.0, longitude = 0.0;

    Bitmap rotated = null;
    /**
     * The default 0 is not one of the orientations that select the rotated bitmap.
     */
    private int orientation = 0;
    private boolean isoutgoing = false;
    private String mBackground = null;

    private String mAction = null;
    private String mUri = null;

    private AlertDialog mModifyErrorDialog = null;
    private AlertDialog mVoLTESettingErrorDialog = null;


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
            final int id = view.getId();
            Log.d(this, "onClick(View " + view + ", id " + id + ")...");

            // Cancel any pending automatic page change
            if (mHandler.hasMessages(101)) {
                mHandler.removeMessages(101);
            }

            if (mHandler.hasMessages(102)) {
                mHandler.removeMessages(102);
            }


            switch (id) {
                case R.id.addCallButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "ADDC");
                    getPresenter().addCallClicked();
                    break;

                case R.id.bluetoothButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "BLTH");
                    getPresenter().bluetoothClicked();
                    break;

                case R.id.dialpadButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "VOKP");
                    getPresenter().dialpadClicked();
                    // The dialpad button is refreshed after the presenter has handled the click,
                    // so it shows the new dialpad state.
                    updateDiapadButton();
                    break;

                case R.id.switchToVTButton:
                    final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    VoiceCallAppLogging.fullScreen_upgradeVT(call);
                    switchToVideoCallClicked(call);
                    break;

                case R.id.endCallButton:
                    getPresenter().endCallClicked();
                    break;

                case R.id.recordButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "RECG");
                    recordClicked();
                    break;

                case R.id.rcsCallPlus:
                    if(InCallUIFeature.hasFeature("ims_crane")) {
                        Log.d(this,"Launch share screen");

                        Context rcsApplicationContext = InCallApp.getInstance().getApplicationContext();
                        final Call rcsCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // getDefaultSmsPackage can return null, and setPackage(null) removes the
                        // package restriction, so any app handling the sms: URI may answer.
                        intent.setPackage(Telephony.Sms.getDefaultSmsPackage(rcsApplicationContext));
                        intent.putExtra("isFromCall+", true);
                        intent.putExtra("phone_number",getPhoneNumber(rcsApplicationContext,rcsCall));
                        // NEW_TASK with CLEAR_TOP brings an existing instance forward and clears
                        // activities above it, rather than stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromParts("sms", getPhoneNumber(rcsApplicationContext,rcsCall), null));
                        startActivity(intent);

                        // The overlay service starts after the messaging activity, with the same
                        // phone number.
                        Intent launchTaskIntent = new Intent();
                        launchTaskIntent.setClassName("com.samsung.crane", "com.samsung.crane.contentshare.ShareOverlayService");
                        launchTaskIntent.putExtra("phone_number",getPhoneNumber(rcsApplicationContext,rcsCall));
                        launchTaskIntent.putExtra("speaker_default_value",true);
                        getActivity().startService(launchTaskIntent);
                    } else {
                        getPresenter().callPlusClicked(mAction, mUri);
                    }
                    break;

                case R.id.muteButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "MUTE");
                    // Passes the inverse of the current mute state, so each click toggles mute.
                    getPresenter().muteClicked(!AudioModeProvider.getInstance().getMute());
                    break;

                case R.id.speakerButton:
                    // In desktop mode the speaker cannot be turned off. The ToggleButton has
                    // already flipped itself before onClick runs, so it is set back to checked to
                    // match the real route.
                    if (DesktopModeManager.isDesktopStationConnected() && getPresenter().isAudio(CallAudioState.ROUTE_SPEAKER)) {
                        Log.d(this, "speakerClicked: can not turn off speaker in desktop mode", true);
                        if (mSpeakerButton != null) {
                            mSpeakerButton.setChecked(true);
                        }
                        InCallUtils.displayToast(getResources().getString(R.string.can_not_use_receiver));
                    } else {
                        AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "SPKR");
                        getPresenter().speakerClicked();
                    }
                    break;

                // The left indicator selects page 0 and the right indicator selects page 1.
                case R.id.pagerIndicatorLeft_wrapper:
                    if (mPager != null) {
                        mPager.setCurrentItem(0);
                    }
                    break;

                case R.id.pagerIndicatorRight_wrapper:
                    if (mPager != null) {
                        mPager.setCurrentItem(1);
                    }
                    break;

                // Both camera buttons share one path; checkThenModify picks the requested video
                // state from the button id.
                case R.id.cameraButton:     // FALL THROUGH
                case R.id.oneWayCameraButton:
                    checkThenModify(id);
                    break;

                case R.id.extraVolumeButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "EXVL");
                    extraVolumeClicked();
                    break;

                case R.id.callPlusMap_incall:
                    // for launching respective map for china and non-china.
                    Log.d(this, "Maps with co-ordinates : " + String.valueOf(latitude)+ " : " + String.valueOf(longitude));
                    Log.d(this, "IsChinaFeature: " + InCallUIFeature.hasFeature("feature_chn"));
                    if(InCallUIFeature.hasFeature("feature_chn"))
                    {
                        // String.valueOf on a Double does not depend on locale, so no Locale is
                        // needed here.
                        String uri = "androidamap://myLocation?sourceApplication=samsung&lat="+String.valueOf(latitude)+"&lon="+String.valueOf(longitude)+"&dev=1&style=2";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(uri));
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        Log.d(this, "Map URI..." + uri);
                        PackageManager PM = (getActivity()).getPackageManager();
                        // The new ResolveInfo only marks that some activity matched; its fields
                        // are never read.
                        ResolveInfo info = i.resolveActivity(PM) != null ? new ResolveInfo() : null;
                        if (info != null) {
                            startActivity(i);
                        } else {
                            Log.d(this, "Can't resolve given pkg name...");
                            Toast.makeText(getContext(),
                                    "请安装高德地图查看",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Locale.ENGLISH keeps '.' as the decimal separator that a geo URI needs.
                        // %f gives six decimals, e.g. latitude 37.5 becomes "37.500000" rather
                        // than "37,500000" under a comma locale.
                        String uri = String.format(java.util.Locale.ENGLISH, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setPackage("com.google.android.apps.maps");
                        // If the fixed maps package cannot handle the intent, the click does
                        // nothing.
                        if ((intent.resolveActivity(getActivity().getPackageManager()) != null)) {
                            startActivity(intent);
                        }
                    }
                    break;

                // show popup view of callplus image on current call screens
                case R.id.callPlusImageMap_incall:
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View layout = inflater.inflate(R.layout.sec_voice_call_callplus_image_popup,
                            null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.callPlusImageMap_incall_popup);

                    layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (popupWindow != null) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                popupWindow = null;
                                if(mPager != null)
                                    mPager.setScrollable(true);
                                if(mPager_out != null)
                                    mPager_out.setScrollable(true);
                            }
                        }
                    });

                    // The rotated bitmap is used only for an outgoing or in-call state with one of
                    // the listed orientation values. Otherwise the image comes from mBackground,
                    // which must be non-null here because Uri.parse rejects null.
                    if(((isoutgoing) || (inCallState == InCallPresenter.InCallState.INCALL)) &&
                            ((orientation == 8) || (orientation == 6) || (orientation == 3))) {
                        imageView.setImageBitmap(rotated);
                    } else {
                        imageView.setImageURI(Uri.parse(mBackground));
                    }
                    // The dialog is built once and reused while popupWindow is set. Every show
                    // disables paging on both pagers, and only the layout click listener turns it
                    // back on and clears the field.
                    if (popupWindow == null) {

                        popupWindow = new Dialog(getContext());
                        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popupWindow.setContentView(layout);
                        // Touches outside do not close the popup; tapping its content does, which
                        // also restores paging.
                        popupWindow.setCanceledOnTouchOutside(false);
                        popupWindow.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        popupWindow.getWindow().setDimAmount(0.3f);
                        Log.d(this, "Show popup view");
                        popupWindow.show();
                        if(mPager != null)
                            mPager.setScrollable(false);
                        if(mPager_out != null)
                            mPager_out.setScrollable(false);
                    } else {
                        popupWindow.show();
                        if(mPager != null)
                            mPager.setScrollable(false);
                        if(mPager_out != null)
                            mPager_out.setScrollable(false);
                    }
                    break;

                case R.id.extraEmailButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Email");
                    emailClicked();
                    break;

                case R.id.extraMessageButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Message");
                    PackageHelpers.launchMessage();
                    break;

                case R.id.extraInternetButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Internet");
                    PackageHelpers.launchInternet();
                    break;

                case R.id.extraContactButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Contact");
                    PackageHelpers.launchContacts();
                    break;

                case R.id.extraPlannerButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Planner");
                    PackageHelpers.launchPlanner();
                    break;

                case R.id.extraMemoButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "BTNX", "Memo");
                    PackageHelpers.launchMemo();
                    break;

                default:
                    Log.w(this, "onClick: unexpected");
            }
        }
    };


    /**
     * Speaker and Bluetooth flags come from the same audio mode, so at most one of them is true.
     * BLUETOOTH_AVAILABLE is always sent as true.
     */
    private void addRcsExtras(Call call, Intent intent, Context context) {
        boolean isSpeakerOn = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_SPEAKER;
        boolean isBluetoothOn = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH;
        intent.putExtra("contactNumber", getPhoneNumber(context, call));
        intent.putExtra("contactName", getCallerName(context, call));
        intent.putExtra("contactLabel", getCallerLabel(context, call));
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.CALL_START_TIME",
                getCallStartTime(context, call));
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.PHONE_MUTE",
                AudioModeProvider.getInstance().getMute());
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.PHONE_SPEAKER", isSpeakerOn);
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_CONNECTED", isBluetoothOn);
        intent.putExtra("com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_AVAILABLE", true);
    }

    /**
     * Requests a switch to video for the displayed call. The VoLTE setting check comes before the
     * capability check, so a disabled setting shows only its own dialog. With no call to display,
     * nothing happens, and an id other than the two camera buttons sends no request.
     */
    private void checkThenModify(final int id) {
        int reason = -1;
        reason = ImsCommonUtils.isVoLTESettingsEnabled();
        boolean bModifyPossible = true;
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if(call != null) {
            bModifyPossible = call.can(268435456);
            Log.d(this, "checkThenModify, enabled: " + reason + ", modifyPossible: " + bModifyPossible, true);
            if(reason != 0) {
                // The never-again flag is read from system settings and defaults to 0 when unset,
                // so the dialog shows until something stores a nonzero value.
                int nShowNeverAgain = Settings.System.getInt(getContext().getContentResolver(), "volteSettingErrorShowNeverAgain", 0);
                if(nShowNeverAgain == 0) {
                    showVoLTESettingErrorDialog(reason);
                }
            } else if(!bModifyPossible) {
                showModifyErrorDialog();
            } else {
                // cameraButton asks for two-way video; oneWayCameraButton asks for transmit-only
                // video.
                if(id == R.id.cameraButton) {
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
                } else if(id == R.id.oneWayCameraButton) {
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_TX_ENABLED);
                }
            }
        }
    }

    /**
     * Dismisses and clears both dialogs so a later error builds a fresh one. A second call does
     * nothing because both fields are then null.
     */
    private void dismissUSAVoLTEDialogs() {
        if (mModifyErrorDialog != null) {
            mModifyErrorDialog.dismiss();
            mModifyErrorDialog = null;
        }
        if (mVoLTESettingErrorDialog != null) {
            mVoLTESettingErrorDialog.dismiss();
            mVoLTESettingErrorDialog = null;
        }
    }

    /**
     * Opens email for the displayed call. With no contact, or no email rows, launchEmail still
     * runs with null. With no call to display, nothing is launched.
     */
    private void emailClicked() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            final ContactInfoCache.ContactCacheEntry cacheEntry =
                    ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
            String email = null;
            // personId is put straight into the selection text, and the MIME type is quoted as a
            // string literal.
            if (cacheEntry != null && cacheEntry.contactExists) {
                final Cursor cursor = getContext().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ ContactsContract.CommonDataKinds.Email.DATA1 },
                        ContactsContract.Data.CONTACT_ID + " = " + cacheEntry.personId
                                + " AND " + ContactsContract.Data.MIMETYPE + " = '"
                                + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                + "'", null, null);
                // The cursor is closed on both the empty and non-empty paths.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        try {
                            // With several addresses, the loop keeps the last row that has the
                            // column, so the last address wins.
                            while (cursor.moveToNext()) {
                                int nCount = cursor.getColumnIndex(ContactsContract.Data.DATA1);
                                // getColumnIndex returns -1 when the column is absent; such rows
                                // are skipped.
                                if (nCount != -1) {
                                    email = cursor.getString(nCount);
                                    Log.d(this, "emailClicked: " + email);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    } else {
                        cursor.close();
                    }
                }
            }
            PackageHelpers.launchEmail(email);
        }
    }

    private ToggleButton mSpeakerButton;

    private InCallViewPager mPager;
    private InCallViewPager mPager_out;
    /**
     * Static, so the last scroll state is shared by every instance of this fragment.
     */
    private static int mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            mCurrentPageScrollState = state;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Do nothing
        }

        @Override
        public void onPageSelected(int index) {
            Log.d(this, "onPageSelected: " + index);

            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            updatePagerState(call);
        }
    };

    /**
     * Restarts the 5000 ms timer for message 102. Calling this again before it fires pushes the
     * page change back instead of queuing a second message, so at most one 102 is pending.
     */
    private void changePageCallPlusToInCall() {
        Log.d(this, "changePageCallPlusToInCall");

        if (mHandler.hasMessages(102)) {
            mHandler.removeMessages(102);
            mHandler.sendEmptyMessageDelayed(102, 5000);
        } else {
            mHandler.sendEmptyMessageDelayed(102, 5000);
        }
    }

    /**
     * Same restart rule as changePageCallPlusToInCall, for message 101.
     */
    private void changePageExtraToInCall() {
        Log.d(this, "changePageExtraToInCall");

        if (mHandler.hasMessages(101)) {
            mHandler.removeMessages(101);
            mHandler.sendEmptyMessageDelayed(101, 5000);
        } else {
            mHandler.sendEmptyMessageDelayed(101, 5000);
        }
    }
}
