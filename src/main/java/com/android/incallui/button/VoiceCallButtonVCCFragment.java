/*
 * Shows the in-call button panel as a two-page swipeable pager: page 0 lists the IVR menu entries
 * for the called number and page 1 holds six call buttons. onCreateView builds the pager and can
 * show an agreement dialog for outgoing calls. The adapter inflates each page when the pager asks
 * for it. updateCallButtons, the page listener and updatePagerState decide when swiping is allowed
 * and when to jump between pages. Choosing a dialable entry turns the returned key path into a
 * background thread, which posts start and stop tone messages to a handler that forwards them to
 * the presenter. Scroll state and several display flags live in static fields and in
 * VisualCallCenter, so they are shared beyond one fragment instance.
 */
package com.android.incallui.button;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.button.widget.CheckableLabeledButton;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VisualCallCenter;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.LowerMenuAdapter;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.widget.SemHoverPopupWindow;

/**
 * Fills in fields it inherits from VoiceCallButtonFragment, such as buttons, the row views,
 * delegate, chooser and isUiReady, and adds the IVR page around them.
 */
public class VoiceCallButtonVCCFragment extends VoiceCallButtonFragment {

    private static final String LOG_TAG = "VoiceCallButtonVCCFragment";
    /**
     * Message code for mHandler that moves the pager from the button page to the IVR page; it is
     * posted with the delay below, in milliseconds.
     */
    private static final int CHANGE_PAGE_INCALL_TO_IVR = 1001;
    private static final int CHANGE_PAGE_INCALL_TO_IVR_DELAY = 1000;

    /**
     * Page indices used by the adapter and listeners: 0 is the IVR list and 1 the call buttons,
     * and the pager opens on 1.
     */
    private static final int PAGE_IVR_CHN = 0;
    private static final int PAGE_INCALL_CHN = 1;
    private static final int PAGE_COUNT = 1;
    /**
     * Page total reported by the adapter's getCount and used in the spoken page description.
     */
    private static final int PAGE_COUNT_IVR = 2;
    private static final int PAGE_INCALL = 0;

    /**
     * Message code for mHandler that opens the dialpad for an IVR with no menu once the call is
     * active.
     */
    private static final int IVR_PAGE_DIALPAD = 16;

    /**
     * Message codes sent from the tone thread to mDtmfHandler: SEND_DTMF starts the tone for the
     * char under dtmf_char, and SEND_COMPLETED stops the current tone.
     */
    public static final int SEND_DTMF = 0;
    public static final int SEND_COMPLETED = 1;

    /**
     * Preference file and key for the agreement flag: 1, which is also the default when unset,
     * shows the dialog on the next outgoing call, while 0 and 2 suppress it.
     */
    private static final String SHOW_USER_AGREEMENT_SHARED = "show_user_agreement_shared";
    private static final String SHOW_USER_AGREEMENT = "show_user_agreement";
    /**
     * System setting written as 0 when the user declines the agreement dialog or backs out of it.
     */
    private static final String VISUAL_CALL_STATUS_SETTING = "visual_call_status";

    /**
     * Number of buttons slots walked by updateButtonBackground; it matches the six button ids
     * looked up in inflateInCallButtons.
     */
    private static final int BUTTON_COUNT = 6;

    private View mPagerIndicator = null;
    private View mPagerIndicatorLeft = null;
    private View mPagerIndicatorRight = null;

    private ListView mListView = null;
    private VisualCallPagerAdapter VCCPagerAdapter;

    private LowerMenuAdapter adapter = null;

    /**
     * Index into callPath of the character the tone thread is working on; it is reset to 0 before
     * each new thread starts.
     */
    private int mSendNumber = 0;

    /**
     * Loop flag of the tone thread, cleared by the thread itself when the path is done and by
     * stopDtmfThread to end it early.
     */
    private boolean mRunning = false;

    private Thread mDtmfThread = null;

    /**
     * Last character started by the tone thread; a space means no tone is pending, so the next
     * loop turn starts one instead of stopping one.
     */
    private char lastChar = ' ';

    /**
     * Key path for the chosen entry, read by the tone thread; when it is null the thread ends at
     * once.
     */
    private String callPath = "";

    /**
     * Data format passed to VCC_obtainIVR in getIvrList.
     */
    private String format = "xml";

    private TextView mPowerByBreeze;
    /**
     * Static copy of the last key path, set only when the smart_ivr_callerid_info feature is
     * present.
     */
    public static String publicCallPath = null;

    /**
     * Raised once an entry has been dialed with the smart_ivr_callerid_info feature present;
     * nothing in this class clears it.
     */
    public static boolean wasIvrCall = false;

    public static boolean SMART_IVR_first = true;

    /**
     * Static so the nested static InCallViewPager can read it. The page listener writes it, and it
     * is reset to idle when a page is instantiated or the fragment is destroyed.
     */
    private static int mVCCCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;

    private InCallViewPager mViewPager;

    private AlertDialog mLegalAgreementDialog;

    /**
     * Limits the automatic switch to the IVR page to once per fragment instance; it stays true
     * until an update finds the screen on and the dialpad hidden.
     */
    private boolean mFirstDisplayIvr = true;

    /**
     * A Handler made with no looper binds to the thread that creates the fragment, so both
     * messages run there rather than on a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(this, "mHandler : " + msg.what);
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            switch (msg.what) {
                case CHANGE_PAGE_INCALL_TO_IVR:
                    // The switch is skipped if the dialpad came up during the delay, so the user
                    // is not moved away from it. The animated move is followed by an IvrTask run
                    // with -1.
                    if (mViewPager != null && !getPresenter().isDialpadVisible()) {
                        mViewPager.setCurrentItem(0, true);
                        new VisualCallCenter.IvrTask().execute(-1);
                    }
                    break;
                case IVR_PAGE_DIALPAD:
                    Log.d(this, "IVR_PAGE_DIALPAD");
                    // Opens the dialpad only while the call is active, the screen is on, the
                    // number is not voicemail, the cover is open and the dialpad is hidden.
                    // VCC_setDisplayDailpad(true) then stops updateCallButtons from posting this
                    // message again.
                    if (call.getState() == Call.State.ACTIVE) {
                        Log.d(this, "IVR_PAGE_DIALPAD,call.getState():" + call.getState());
                        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                        if (pm != null && pm.isScreenOn() &&
                                !PhoneNumberUtils.isVoiceMailNumber(call.getNumber()) &&
                                !AccessoryEventHandler.getInstance().isCoverClosed() &&
                                !getPresenter().isDialpadVisible()) {
                            getPresenter().dialpadClicked();
                            VisualCallCenter.VCC_setDisplayDailpad(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When VCC_menu_getAction accepts the tapped entry, the key path is fetched and played as
     * tones on a new thread. Otherwise an IvrTask runs with the tapped position and the list
     * scrolls back to the top.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            Log.d(this, "onItemClick" + position);
            VoiceCallAppLogging.fullScreen_ivrSelectMenu(String.valueOf(position));

            if (VisualCallCenter.VCC_menu_getAction(parent, position)) {

                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                VisualCallCenter.VCC_obtainIVRHierarchy(call.getNumber(), position);
                // The old tone thread is stopped and joined before the shared fields are reset,
                // because it reads mSendNumber, mRunning and lastChar. Resetting first could let
                // it carry on with the new values.
                stopDtmfThread();
                mSendNumber = 0;
                mRunning = true;
                lastChar = ' ';

                // Milliseconds since the call connected, passed to VCC_getCallPath; for a call
                // connected 5000 ms ago it is 5000.
                long callTime = System.currentTimeMillis() - call.getConnectTimeMillis();
                Log.d(this, "callTime" + callTime);
                callPath = VisualCallCenter.VCC_getCallPath(callTime);

                // With the smart_ivr_callerid_info feature, the path is also kept in the static
                // publicCallPath and wasIvrCall is raised.
                if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
                    publicCallPath = callPath;
                    if (!wasIvrCall) {
                        wasIvrCall = true;
                        Log.d(this, "Devon wasIvrCall set to true wasIvrCall:  " + wasIvrCall);
                    }
                }

                if (callPath != null) {
                    Log.d(this, "api.getCallPath()" + callPath);
                    Log.d(this, "callPath.length(): " + callPath.length());
                    for (int index = 0; index < callPath.length(); index++) {
                        Log.d(this, "callPath char: " + callPath.charAt(index));
                    }
                }

                AppLogging.insertLog(getContext(), "com.android.incallui", "VCCC");
                VoiceCallAppLogging.fullScreen_ivrSelectFinal();
                // Choosing a dialable entry turns the IVR page display flag off.
                VisualCallCenter.setDisplayIVRPager(false);

                // Each character takes two loop turns. The first posts SEND_DTMF and sleeps 200
                // ms, skipped for the final character. The second posts SEND_COMPLETED, advances
                // mSendNumber and sleeps 200 ms, or 2000 ms after a comma. For the path 1,2 the
                // order is: start 1, stop 1, start comma, stop comma, 2 s pause, start 2, stop 2.
                Thread dtmfThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null path the length stays -1, so the first check fails and the
                        // loop ends without sending anything.
                        int callPathLength = -1;
                        if (callPath != null) {
                            callPathLength = callPath.length();
                        }

                        while (mRunning) {
                             try{
                                Bundle data = new Bundle();
                                Message msg = new Message();

                                Log.d(this,"send dtmf:");
                                Log.d(this, "mSendNumber: " + mSendNumber);
                                if (mSendNumber < callPathLength) {
                                    // lastChar is reset to ' ' after every stop, so each character
                                    // is started, even one equal to the one just finished.
                                    if (lastChar != callPath.charAt(mSendNumber)) {
                                        lastChar = callPath.charAt(mSendNumber);

                                        msg.what = SEND_DTMF;
                                        data.putChar("dtmf_char", callPath.charAt(mSendNumber));
                                        Log.d(this, "send dtmf_char: " + callPath.charAt(mSendNumber));
                                        msg.setData(data);
                                        mDtmfHandler.sendMessage(msg);

                                        // No pause follows the start of the last character, so its
                                        // stop comes right after.
                                        if (mSendNumber + 1 < callPath.length()) {
                                            Thread.sleep(200);
                                        }
                                    } else {
                                        // Inform to stop DTMF tone
                                        msg.what = SEND_COMPLETED;
                                        msg.setData(data);
                                        mDtmfHandler.sendMessage(msg);

                                        mSendNumber++;

                                        // A comma gets a 2000 ms gap after its stop instead of the
                                        // 200 ms used for other characters.
                                        if (lastChar == ',') {
                                            Log.d(this, "has a ',':");
                                            lastChar = ' ';
                                            Thread.sleep(2000);
                                        }else{
                                            lastChar = ' ';
                                            Thread.sleep(200);
                                        }
                                    }
                                } else { // to end thread
                                    // Reached once every character has been started and stopped.
                                    mRunning = false;
                                }
                            } catch (InterruptedException ex) {
                                // An interrupt from stopDtmfThread lands here. Because
                                // stopDtmfThread clears mRunning before interrupting, the next
                                // loop check ends the thread.
                                Log.e(this, "VCC_menu_getAction: " + ex);
                            }
                        }
                    }
                });

                // Kept so the next tap, or stopDtmfThread, can interrupt and join this thread.
                mDtmfThread = dtmfThread;
                dtmfThread.start();

            } else {
                new VisualCallCenter.IvrTask().execute(position);
                if (mListView != null) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment, so the presenter's tone calls
     * run there and not on the tone thread. SEND_COMPLETED carries an empty bundle, so getChar
     * returns 0 for it and the value goes unused.
     */
    Handler mDtmfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            char inChar = data.getChar("dtmf_char");
            switch (msg.what) {
                // Send DTMF
                case SEND_DTMF:

                    Log.d(this, "receive dtmf_char: " + inChar);
                    getPresenter().processVCCDtmf(inChar);
                    break;

                //Release last DTMF tone
                case SEND_COMPLETED:
                    Log.d(this, "SEND_COMPLETED ");
                    getPresenter().stopVCCDtmf();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Detaches mDtmfThread first, then clears mRunning and interrupts, so a sleeping thread wakes
     * up and leaves its loop, and waits for it with join. With no thread it does nothing.
     */
    private void stopDtmfThread() {
        Thread thread = mDtmfThread;
        mDtmfThread = null;
        if (thread != null) {
            mRunning = false;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(this, "stopDtmfThread: " + e);
            }
        }
    }

    /**
     * Removing any pending copy keeps at most one switch queued, and the 1000 ms delay restarts
     * from this call.
     */
    private void changePageIncallToIVR() {
        Log.d(this, "changePageIncallToIVR");
        if (mHandler.hasMessages(CHANGE_PAGE_INCALL_TO_IVR)) {
            mHandler.removeMessages(CHANGE_PAGE_INCALL_TO_IVR);
        }
        mHandler.sendEmptyMessageDelayed(CHANGE_PAGE_INCALL_TO_IVR, CHANGE_PAGE_INCALL_TO_IVR_DELAY);
    }

    /**
     * Locks the pager on the button page. updatePagerState runs first to refresh indicator and
     * state, then the page is forced to PAGE_INCALL_CHN and swiping is turned off, whatever that
     * method decided.
     */
    private void freezeViewPager() {
        updatePagerState(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
        mViewPager.setCurrentItem(PAGE_INCALL_CHN, false);
        mViewPager.setScrollable(false);
        if (mPagerIndicator != null) {
            if (VisualCallCenter.VCC_isNoMenuIVR()) { // for a IVR-type only has DONE button
                // With the indicator gone, the pager is aligned to the parent top to take its
                // space; INVISIBLE in the other branch keeps the space reserved.
                mPagerIndicator.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mViewPager.setLayoutParams(layoutParams);
            } else {
                mPagerIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns 1 when nothing has been saved yet, so the agreement dialog shows on first use.
     */
    private int getAgreementFlag() {
        return getContext().getSharedPreferences(
                SHOW_USER_AGREEMENT_SHARED,
                Context.MODE_MULTI_PROCESS).getInt(
                SHOW_USER_AGREEMENT, 1);

    }

    /**
     * Called by the adapter when the IVR page is built. The list id depends on the
     * smart_ivr_callerid_info feature, and getIvrList starts the background fetch before the
     * adapter is attached.
     */
    private synchronized void inflateIVRList(View rootView) {
        if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
            mListView = (ListView) rootView.findViewById(R.id.srin_ivr_mListView);
        } else {
            mListView = (ListView) rootView.findViewById(R.id.velroto_ivr_mListView);
        }
        adapter = VisualCallCenter.VCC_getAdapter(getContext());
        getIvrList();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Only a refusal has an effect: it turns off the IVR page display flag.
     */
    private void process(boolean isAgree) {
        if (!isAgree) {
            VisualCallCenter.setDisplayIVRPager(false);
        }
    }

    /**
     * Detaches adapter and listener and drops the reference, so the next onCreateView builds a new
     * pager.
     */
    private void removePagerInstance() {
        if (mViewPager != null) {
            Log.d(this, "removePagerInstance mViewPager");
            mViewPager.setVisibility(View.GONE);
            mViewPager.setAdapter(null);
            mViewPager.setOnPageChangeListener(null);
            mViewPager = null;
        }
    }

    /**
     * apply writes the flag asynchronously; onCreateView reads it back through getAgreementFlag.
     */
    private void saveAgreementFlag(int flag) {
        Context context = getContext();
        context.getSharedPreferences(SHOW_USER_AGREEMENT_SHARED,
                Context.MODE_MULTI_PROCESS).edit()
                .putInt(SHOW_USER_AGREEMENT, flag).apply();
    }

    /**
     * Does nothing until the mPowerByBreeze view has been found.
     */
    private void showPowerByBreeze(boolean value) {
        if (mPowerByBreeze != null) {
            if (value == true) {
                mPowerByBreeze.setVisibility(View.VISIBLE);
            } else {
                mPowerByBreeze.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the agreement dialog, using the emergency-mode theme and layout when the
     * support_safetycare feature is present and emergency mode is on. Each choice is saved through
     * saveAgreementFlag and system settings, and process(false) runs on decline or back.
     */
    private void showUserAgreementDialog() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view;
        AlertDialog.Builder alertDialogBuilder;
        if (InCallUIFeature.hasFeature("support_safetycare")
                && PhoneModeUtils.isEmergencyMode()) {
            alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.EmergencyModeDialogTheme);
            view = li.inflate(R.layout.vcc_user_agreement_dialog_emergencymode, null);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getContext());
            view = li.inflate(R.layout.vcc_user_agreement_dialog, null);
        }
        final TextView contentView = (TextView) view.findViewById(R.id.content);
        String content = null;
        if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
            content = getString(R.string.legal_popup_content_smart_ivr);
        } else {
            content = getString(R.string.legal_popup_content);
        }
        // Format placeholders are stripped so that the plain text can be searched for the terms
        // phrase.
        content = content.replace("%1$s","");
        content = content.replace("%2$s","");
        final String sub = getString(R.string.legal_popup_terms_conditions);
        // Case-insensitive search for the terms phrase. For the text "Read the Terms and
        // conditions" and the phrase "terms and conditions", index is 9, so the link covers
        // characters 9 to 29. When the phrase is not found, the link starts at 0 and spans the
        // phrase's length.
        int index = content.toLowerCase().indexOf(sub.toLowerCase());
        if (index < 0) {
            index = 0;
        }
        SpannableString s = new SpannableString(content);
        if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
            s.setSpan(new URLSpan("http://www.breezeivr.com/"), index,
                index + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(new URLSpan("http://m.dianhua.cn/ivr_termofservice"), index,
                index + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(s);
        // LinkMovementMethod makes the URLSpan tappable inside the TextView.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        final CheckBox checkboxupdate = (CheckBox) view.findViewById(R.id.checkboxupdate);
        // Both boxes start checked, and each row view toggles its box, so a tap anywhere on the
        // row works.
        checkboxupdate.setChecked(true);
        view.findViewById(R.id.auto_update_database_via_wlan).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxupdate.toggle();
                    }
                });

        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(true);
        view.findViewById(R.id.do_not_show_again_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox.toggle();
                    }
                });

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.legal_pupup_title);
        alertDialogBuilder.setPositiveButton(R.string.agree,
                new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against a click that arrives after the fragment is detached, when
                        // getContext may return null.
                        if (!isAdded()) {
                            // Do nothing if we are no longer added
                            return;
                        }
                        VoiceCallAppLogging.ivrDialog_agree();
                        VoiceCallAppLogging.ivrDialog_autoUpdate(checkboxupdate.isChecked() ? 1L : 0L);
                        // Stores the update choice that onCreateView reads back: 1 when the box is
                        // checked, 0 otherwise.
                        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                               "visual_call_update_type", checkboxupdate.isChecked() ? 1 : 0);
                        // Agreeing with do-not-show-again checked saves 0; unchecked saves 1, so
                        // the dialog returns on the next outgoing call.
                        int flag = checkbox.isChecked() ? 0 : 1;
                        VoiceCallAppLogging.ivrDialog_show(checkbox.isChecked() ? 1L : 0L);
                        saveAgreementFlag(flag);
                        process(true);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.disagree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isAdded()) {
                            // Do nothing if we are no longer added
                            return;
                        }
                        VoiceCallAppLogging.ivrDialog_disagree();
                        VoiceCallAppLogging.ivrDialog_show(checkbox.isChecked() ? 1L : 0L);
                        // Declining saves 2 when do-not-show-again is checked, else 1, and turns
                        // the visual_call_status setting off.
                        int flag = checkbox.isChecked() ? 2 : 1;
                        saveAgreementFlag(flag);
                        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                                VISUAL_CALL_STATUS_SETTING, 0);
                        process(false);
                    }
                });
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!isAdded()) {
                    // Do nothing if we are no longer added
                    return false;
                }
                // Back is handled like declining. Returning false leaves the key to the dialog's
                // own handling, which cancels it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    int flag = checkbox.isChecked() ? 2 : 1;
                    saveAgreementFlag(flag);
                    android.provider.Settings.System.putInt(getContext().getContentResolver(),
                            VISUAL_CALL_STATUS_SETTING, 0);
                    process(false);
                }
                return false;
            }
        });
        // Kept so that onDestroy can dismiss it.
        mLegalAgreementDialog = alertDialogBuilder.create();
        mLegalAgreementDialog.show();
    }

    /**
     * Formats tts_pager with a 1-based page number and the page total; position 0 gives 1 and 2.
     */
    private void updatePagerDescriptionIVR(int position) {
        String desc = String.format(InCallApp.getInstance().getApplicationContext()
                .getResources().getString(R.string.tts_pager),
                position + 1, PAGE_COUNT_IVR);
        if (null != mPagerIndicator) {
            mPagerIndicator.setContentDescription(desc);
        }
    }

    /**
     * Lights the left dot on the IVR page and the right dot on the button page; any other position
     * changes nothing.
     */
    private void updatePagerIndicatorIVR(int position) {
        if (position == PAGE_IVR_CHN) {
            if (null != mPagerIndicatorLeft) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_on);
            }
            if (null != mPagerIndicatorRight) {
                mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
        } else if (position == PAGE_INCALL_CHN) {
            if (null != mPagerIndicatorLeft) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
            if (null != mPagerIndicatorRight) {
                mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_on);
            }
        }
    }

    /**
     * Allows swiping only for an active or held call while the IVR page is displayed. It never
     * allows it for a find-service session, a lost-phone lock, a mirror link, a conference call,
     * the not_support_extra_view_page feature, kiosk mode or the DISABLE_MENU_FOR_KNOX
     * restriction. A null call changes nothing.
     */
    private void updatePagerState(Call call) {
        if (call != null) {
            int state = call.getState();
            boolean needToUsePager = (state == Call.State.ACTIVE || state == Call.State.ONHOLD)
                    && VisualCallCenter.isDisplayIVRPager();
            if (InCallUIFeature.hasFeature("emergency_find_lost_phone") &&
                            InCallUtils.isFindService()) {
                needToUsePager = false;
            }
            if (InCallUISystemDB.isLostPhoneLock()) {
                needToUsePager = false;
            }

            if (InCallUISystemDB.isConnectedMirrorLink()) {
                needToUsePager = false;
            }

            if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                needToUsePager = false;
            }
            if (InCallUIFeature.hasFeature("not_support_extra_view_page")) {
                needToUsePager = false;
            }
            if (PhoneModeUtils.isKioskMode()||InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MENU_FOR_KNOX)) {
                needToUsePager = false;
            }
            Log.d(this,"needToUsePager" + needToUsePager);
            if (null != mPagerIndicator) {
                mPagerIndicator.setVisibility(needToUsePager ? View.VISIBLE :
                    View.INVISIBLE);
            }
            if (null != mViewPager) {
                // While the call is disconnecting or disconnected the page is left alone;
                // otherwise a call that may not swipe is sent to the button page without
                // animation.
                boolean isMyCall = (state == Call.State.DISCONNECTING ||
                    state == Call.State.DISCONNECTED);
                if (!isMyCall && !needToUsePager) {
                    mViewPager.setCurrentItem(PAGE_INCALL_CHN, false);
                }
                mViewPager.setScrollable(needToUsePager);
                int nCurrentItem = mViewPager.getCurrentItem();
                // Dots and the spoken description follow the current page only while the IVR page
                // is displayed.
                if (VisualCallCenter.isDisplayIVRPager()) {
                    updatePagerIndicatorIVR(nCurrentItem);
                    updatePagerDescriptionIVR(nCurrentItem);
                }
            }
        }
    }

    /**
     * Fetches the IVR list for the outgoing call, or for the active call when none is outgoing.
     * With neither call, or an empty number, it returns after showing the right dot and starts no
     * fetch.
     */
    protected void getIvrList() {
        if (mPagerIndicatorRight != null) {
            mPagerIndicatorRight.setVisibility(View.VISIBLE);
        }
        Log.d(this, "getIvrList()");
        Call call = CallList.getInstance().getOutgoingCall();
        if (call == null) {
            call = CallList.getInstance().getActiveCall();
        }

        if (call == null || TextUtils.isEmpty(call.getNumber())) {
            return;
        }

        // The fetch runs on a new thread. On success an IvrTask runs with -100 when getMenuPressed
        // is true and with -1 otherwise; on failure only a log line is written.
        Thread ivrThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(this, "run() getIvrList()");
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                Boolean isOk = VisualCallCenter.VCC_obtainIVR(call.getNumber(), format);
                if (isOk) {
                    if (VisualCallCenter.getMenuPressed()) {
                        new VisualCallCenter.IvrTask().execute(-100);
                    } else {
                        new VisualCallCenter.IvrTask().execute(-1);
                    }
                } else {
                    Log.d(this, "getIvrList() no data");
                }
            }
        });
        ivrThread.start();
    }

    /**
     * Called by the adapter when the button page is instantiated. isUiReady is set last, so
     * updateCallButtons does nothing until every view here has been looked up.
     */
    protected synchronized void inflateInCallButtons(View rootView) {
        buttons[0] = (CheckableLabeledButton) rootView.findViewById(R.id.first_button);
        buttons[1] = (CheckableLabeledButton) rootView.findViewById(R.id.second_button);
        buttons[2] = (CheckableLabeledButton) rootView.findViewById(R.id.third_button);
        buttons[3] = (CheckableLabeledButton) rootView.findViewById(R.id.fourth_button);
        buttons[4] = (CheckableLabeledButton) rootView.findViewById(R.id.fifth_button);
        buttons[5] = (CheckableLabeledButton) rootView.findViewById(R.id.sixth_button);
        updateButtonBackground();

        firstRowButtons = rootView.findViewById(R.id.first_row_buttons);
        secondRowButtons = rootView.findViewById(R.id.second_row_buttons);
        centerOfButtons = rootView.findViewById(R.id.center_of_buttons);
        firstRowStaticArea = rootView.findViewById(R.id.first_row_static_area);
        updateFirstRowStaticArea();

        InCallActivity inCallActivity = delegate.getActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            addAnimationElement(inCallActivity.getAnimationCenter());
        }

        addButtonControllers();

        isUiReady = true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(LOG_TAG, "onConfigurationChanged", true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // delegate is set here, before onCreateView reads isRttVisible and the end-call listener
        // uses it.
        delegate = getPresenter();
        chooser = CallButtonChooserFactory.newButtonChooser();


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView", true);

        // Vertical by default; a covering keyboard or multi-window mode switches to the
        // multi-window layout unless RTT is visible.
        layoutType = CallButtonFragment.LayoutType.NORMAL_VERTICAL;

        boolean isKeyboardCovered = InCallUtils.isMobileKeyboardCovered(true);
        if (isKeyboardCovered || UiAdapter.getInstance().isShowMultiWindowMode()) {
            if (delegate.isRttVisible()) {
                layoutType = CallButtonFragment.LayoutType.NORMAL_VERTICAL;
            } else {
                layoutType = CallButtonFragment.LayoutType.MULTI_WINDOW;
            }
        }

        final View parent = inflater.inflate(R.layout.sec_voice_call_button_vcc_fragment,
                container, false);

        // A pager is built only when none is held; removePagerInstance in onDestroy clears it, so
        // a new fragment builds its own.
        if (mViewPager == null) {
            Log.d(this, "mViewPager == null: ");
            mViewPager = (InCallViewPager) parent.findViewById(R.id.inCallButtonsPager);
            if (mViewPager != null) {
                mViewPager.setVisibility(View.VISIBLE);
                VCCPagerAdapter = new VisualCallPagerAdapter(getContext());
                mViewPager.setAdapter(VCCPagerAdapter);
                mViewPager.setCurrentItem(PAGE_INCALL_CHN, false);
                mViewPager.setOnPageChangeListener(mPageChangeListener);
            }
        }

        // Starts locked on the button page; updateCallButtons later allows swiping during a call.
        freezeViewPager();

        endCallButton = (ImageButton) parent.findViewById(R.id.end_call_button);
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceCallAppLogging.fullScreen_endCall(InCallUtils.getCallToDisplay());
                delegate.endCallClicked();
            }
        });
        updateEndCallButton();

        // Gets the end button's hover popup through reflection and sets its gravity only when a
        // popup comes back.
        SemHoverPopupWindow hoverPopupWindow = (SemHoverPopupWindow) ReflectUtil.invoke(endCallButton,
                ReflectUtil.getMethod(View.class, "semGetHoverPopup", boolean.class), true);
        if (hoverPopupWindow != null) {
            hoverPopupWindow.setGravity(20561);
        }

        // Navigation bar area
        mNavigationBarArea = parent.findViewById(R.id.navigation_bar_area);
        if (mNavigationBarArea != null) {
            updateNavigationBar();
        }

        // An IVR with no menu hides the IVR page; any other IVR enables it.
        VisualCallCenter.setIVRMode(true);
        if (VisualCallCenter.VCC_isNoMenuIVR()) { // for a IVR-type only has DONE button
            VisualCallCenter.setDisplayIVRPager(false);
            Log.d(this, "VCC_isNoMenuIVR: true");
        } else {
            VisualCallCenter.setDisplayIVRPager(true);
            Log.d(this, "VCC_isNoMenuIVR:false");
        }

        // Setting written by the agreement dialog, default 1: 0 sets an update limit of 5, 1 sets
        // 2, and any other value leaves the limit unchanged.
        int updateIVRFlag = android.provider.Settings.System.getInt(
                        getContext().getContentResolver(),
                        "visual_call_update_type", 1);
        Log.d(this, "IVR update network select:" + updateIVRFlag);

        if (updateIVRFlag == 0) {
            VisualCallCenter.VCC_setUpdateIVRLimit(5);
        } else if (updateIVRFlag == 1) {
            VisualCallCenter.VCC_setUpdateIVRLimit(2);
        }

        mPagerIndicator = parent.findViewById(R.id.pagerIndicatorContainer);
        mPagerIndicatorLeft = parent.findViewById(R.id.pagerIndicatorLeft);
        mPagerIndicatorRight = parent.findViewById(R.id.pagerIndicatorRight);

        // When the IVR screen is removed, the pager is locked back on the button page.
        VisualCallCenter.getInstance().setOnIVRScreenRemovedListener(
                new VisualCallCenter.OnIVRScreenRemovedListener() {
                    @Override
                    public void ivrScreenRemoved() {
                        freezeViewPager();
                    }
                });

        InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
        // The agreement dialog is offered only while the call is outgoing or pending outgoing, and
        // only when the saved flag is 1.
        if (inCallState == InCallPresenter.InCallState.OUTGOING
                || inCallState == InCallPresenter.InCallState.PENDING_OUTGOING) {
            if (getAgreementFlag() == 1) {
                showUserAgreementDialog();
            }
        }
        return parent;
    }

    @Override
    public void onDestroy() {
        Log.d(this, "onDestroy");
        super.onDestroy();
        // Pending switch and dialpad messages are removed so they cannot run against a released
        // pager. The static scroll state is reset because it outlives this instance, and the
        // dialog is dismissed so it does not stay up after the fragment.
        if (mHandler.hasMessages(CHANGE_PAGE_INCALL_TO_IVR)) {
            mHandler.removeMessages(CHANGE_PAGE_INCALL_TO_IVR);
        }
        if (mHandler.hasMessages(IVR_PAGE_DIALPAD)) {
            mHandler.removeMessages(IVR_PAGE_DIALPAD);
        }
        removePagerInstance();
        mVCCCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
        VisualCallCenter.releaseDisplayIVRPager();
        mListView = null;
        if (mLegalAgreementDialog != null) {
            mLegalAgreementDialog.dismiss();
            mLegalAgreementDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        Log.v(LOG_TAG, "onDestroyView", true);
        super.onDestroyView();

        // Remove the element
        InCallActivity inCallActivity = delegate.getActivity();
        // Skipped when the activity or its animation center is gone.
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().remove(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.refreshMuteState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onViewCreated", true);
        super.onViewCreated(view, savedInstanceState);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(this, "onPageSelected: " + position);
             // With the smart_ivr_callerid_info feature, mPowerByBreeze shows only on the IVR
             // page.
             if(InCallUIFeature.hasFeature("smart_ivr_callerid_info")){
                 if (position == PAGE_IVR_CHN) {
                     Log.d(this, "onPageSelected: Show Power By Breeze " + position);
                     showPowerByBreeze(true);
                 } else {
                     Log.d(this, "onPageSelected: Not IVR Page: Hide Power By Breeze " + position);
                     showPowerByBreeze(false);
                 }
             }
            // Button backgrounds are refreshed on reaching the IVR page; then swipe rules and dots
            // are recomputed for the call to display.
            if (VisualCallCenter.isDisplayIVRPager()) {
                if (position == PAGE_IVR_CHN) {
                    updateButtonBackground();
                    VoiceCallAppLogging.fullScreen_ivrListPage();
                } else {
                    VoiceCallAppLogging.fullScreen_ivrButtonPage();
                }
            } else {
                VoiceCallAppLogging.fullScreen_ivrButtonPage();
            }
            updatePagerState(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored in the static field that InCallViewPager.onInterceptTouchEvent reads;
            // reaching idle refreshes the backgrounds for the page where the swipe ended.
            mVCCCurrentPageScrollState = state;
            if (mVCCCurrentPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                updateButtonBackground();
            }
        }
    };

    @Override
    protected void updateButtonBackground() {
        Log.d(this, "updateButtonBackground");
        super.updateButtonBackground();
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            if (mViewPager.getCurrentItem() == PAGE_IVR_CHN) {
                int length = BUTTON_COUNT;
                for (int index = 0; index < length; index++) {
                    buttons[index].setButtonBackground(0);
                }
            } else {
                int length = BUTTON_COUNT;
                for (int index = 0; index < length; index++) {
                    buttons[index].setButtonBackground(R.drawable.accessibility_button_background);
                }
            }
        }
    }

    @Override
    public void updateCallButtons(Call call) {
        // Skips the whole update until inflateInCallButtons has set isUiReady, or while the
        // presenter says updates must wait for an animation.
        if (!isUiReady || InCallPresenter.getInstance().needToSkipUpdateForAnim()) {
            return;
        }
        showFirstRowButtons();
        showEndCallButton();

        if (InCallUIFeature.hasFeature("automatic_answering_machine")
                && AnswerMemoUtils.isAutoAnswered()) {
            setCallButtonContainerVisibility(false);
        }
        updateEndCallButton();

        boolean isDialpadVisible = delegate.isDialpadVisible();
        Log.d(this, "isDialpadVisible:" + isDialpadVisible);
        InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
        // During a call with the IVR page displayed, except a call with phone type 2 and line
        // control event 0, swiping follows the dialpad: allowed while it is hidden and locked
        // while it is shown.
        if (inCallState == InCallPresenter.InCallState.INCALL
                && VisualCallCenter.isDisplayIVRPager()
                && !(call != null && call.getPhoneType() == 2
                && InCallUtils.getLineCtrlEvent(call) == 0)){
            if (mViewPager != null) {
                if (isDialpadVisible) {
                    mViewPager.setScrollable(false);
                } else {
                    mViewPager.setScrollable(true);
                }
            }

            // The first time the screen is on and the dialpad hidden, a delayed switch to the IVR
            // page is queued and the flag is cleared, so later updates never switch again.
            if (mFirstDisplayIvr && mViewPager != null) {
                PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && powerManager.isScreenOn() && !isDialpadVisible) {
                    changePageIncallToIVR();
                    mFirstDisplayIvr = false;
                }
            }
            if (null != mPagerIndicator) {
                mPagerIndicator.setVisibility(isDialpadVisible ? View.INVISIBLE : View.VISIBLE);
            }
        }
        // Once the dialpad has been seen, this flag stays set and stops the automatic dialpad
        // request below.
        if (isDialpadVisible) {
            VisualCallCenter.VCC_setDisplayDailpad(true);
        }

        // For an IVR with no menu on an active call, asks mHandler to open the dialpad until the
        // display flag is set.
        if (VisualCallCenter.VCC_isNoMenuIVR() && !VisualCallCenter.VCC_getDisplayDailpad()
                && call != null && call.getState() == Call.State.ACTIVE) {
            mHandler.sendEmptyMessage(IVR_PAGE_DIALPAD);
        }

        updateButtonStates();
    }

    /**
     * Supplies the two pages and inflates each only when the pager instantiates it, so the buttons
     * and the list exist only after that.
     */
    class VisualCallPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;
        private int mChildCount = 0;

        public VisualCallPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Removes the page view added by instantiateItem; the page object is the view itself.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return PAGE_COUNT_IVR;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View layout = null;

            Log.d(this, "instantiateItem visualcall position:" + position);
            final ViewPager pager = (ViewPager) container;
            // Building a page resets the shared scroll state to idle, so InCallViewPager stops
            // claiming touches.
            mVCCCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
            if (position == PAGE_IVR_CHN) {
                if(InCallUIFeature.hasFeature("smart_ivr_callerid_info")){
                    layout = mInflater.inflate(R.layout.ivr_listview_swa, null);
                } else {
                    layout = mInflater.inflate(R.layout.ivr_listview, null);
                }
                if (!VisualCallCenter.VCC_isNoMenuIVR()) {// for a IVR-type only has DONE button
                    // An IVR with no menu gets the list layout with no list set up and no fetch
                    // started.
                    inflateIVRList(layout);
                }
            } else if (position == PAGE_INCALL_CHN) {
                // Building the button page looks up the buttons, which sets isUiReady, then
                // updates them for the call to display.
                layout = mInflater.inflate(R.layout.voice_call_button_view_page, null);
                inflateInCallButtons(layout);
                Call call = InCallUtils.getCallToDisplay();
                updateCallButtons(call);
            }
            pager.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the inflated view.
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the page count at each data change before the base class notifies the pager.
            mChildCount = getCount();
            Log.d(this, "notifyDataSetChanged:mChildCount:" + mChildCount);
            super.notifyDataSetChanged();
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * ViewPager whose swiping can be turned off. The flag is a static field, so setScrollable
     * changes it for every instance.
     */
    public static class InCallViewPager extends ViewPager {
        private static boolean mScrollable = true;

        public InCallViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When scrollable, each intercepted event is also fed to onTouchEvent, so a drag that
            // starts on a child still moves the pager. Children keep taps while idle, because the
            // gesture is taken only while the IVR page is displayed and a scroll is under way.
            if (mScrollable) {
                onTouchEvent(ev);
            }
            boolean result = false;
            if (VisualCallCenter.isDisplayIVRPager() &&
                mVCCCurrentPageScrollState != ViewPager.SCROLL_STATE_IDLE) {
                result = true;
            }
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When not scrollable the event is refused. An exception from the base handling is
            // dropped and the event is reported as unhandled.
            if (mScrollable) {
               try {
                  return super.onTouchEvent(ev);
               } catch (Exception e) {
               }
            }
            return false;
        }

        public void setScrollable(boolean on) {
            mScrollable = on;
        }
    }
}
