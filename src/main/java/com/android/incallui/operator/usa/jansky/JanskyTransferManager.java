/*
 * Shows a dialog, hosted by an activity, for transferring the displayed call to a listed device,
 * to a typed or picked number, or to the party of the other call. onCreate records the call to
 * display, registers for in-call state changes and builds the dialog. The dialog's constructor
 * fills mDeviceEntry and mArrayList in step, so one list position indexes both the label and its
 * device id and MSISDN. Row clicks and the number field's radio button write the shared selection
 * fields, and the positive button reads them to choose an explicit or a requestJanskyTransfer call
 * before finishing. A state change that leaves no call, or a different call to display, closes the
 * dialog and finishes.
 */
package com.android.incallui.operator.usa.jansky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallCardPresenter;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.InCallPresenter.InCallStateListener;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

import java.util.ArrayList;

public class JanskyTransferManager extends Activity implements InCallStateListener {

    private static final String TAG = "JanskyTransferManager";

    /**
     * Numbers picked from contacts are cut to this many characters after their separators are
     * stripped.
     */
    private static final int MAX_NUMBER_LENGTH = 100;

    /**
     * Kept in step with mArrayList: entry i holds the device id and MSISDN for label i. It is
     * filled by TransferDialog, which appends the extra entries in the same order as their labels,
     * and hideDialog sets it to null.
     */
    private ArrayList<JanskyCallerInfo.JanskyDeviceEntryList> mDeviceEntry;
    private ArrayList<String> mArrayList;
    /**
     * Radio buttons of bound rows, each with its id set to its row position; the click and focus
     * handlers walk this list to check one row or clear them all.
     */
    private ArrayList<RadioButton> mRadioButtonList;

    /**
     * mSelectedDeviceId and mSelectedMsisdn are both null until a row backed by a device entry is
     * clicked, and a click on a row past the end of mDeviceEntry resets both to null.
     */
    private String mSelectedDeviceId;
    private String mSelectedMsisdn;
    /**
     * Holds the last valid clicked position; an invalid click leaves it unchanged, and it starts
     * at 0.
     */
    private int mSelectedIndex = 0;

    private ListView mListView;
    private AutoCompleteTextView mNumber;
    private RadioButton mNumberRadio;
    private ImageButton mSearchButton;

    private Context mContext;
    private Call mCall = null;
    private InputMethodManager imm;
    private listAdapter mListAdapter;

    private AlertDialog mDialog;

    /**
     * Request code passed to the contact picker and matched in onActivityResult.
     */
    public static final int PICK_CONTACT_NUMBER = 2;
    private static final String[] NUM_PROJECTION = { CommonDataKinds.Phone.DISPLAY_NAME,
            CommonDataKinds.Phone.NUMBER };
    /**
     * One shared picker intent; the static block sets its type to phone data, so the returned URI
     * points at a single phone row.
     */
    private static final Intent CONTACT_IMPORT_INTENT = new Intent(Intent.ACTION_PICK);

    private static JanskyTransferManager sInstance = null;

    static {
        CONTACT_IMPORT_INTENT.setType(CommonDataKinds.Phone.CONTENT_TYPE);
    }

    private void displayToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Besides dismissing any showing dialog, clears both lists so that a rebuilt dialog starts
     * from fresh data; when no dialog is showing, only the lists are cleared.
     */
    private void hideDialog() {
        if (mDialog != null) {
            Log.i(TAG, "hideDialog");
            mDialog.dismiss();
            mDialog = null;
        }
        mArrayList = null;
        mDeviceEntry = null;
    }

    /**
     * Dismisses when there are no calls, no call list or nothing to display. Otherwise it
     * dismisses only when both the recorded and the displayed call exist and their ids differ; for
     * example, recorded "A" and displayed "B" gives true, while a null mCall gives false.
     */
    private boolean shouldDismiss(InCallState state, CallList callList) {
        if (state == InCallState.NO_CALLS) {
            return true;
        }
        if (callList == null) {
            return true;
        }

        Call nullCall = null;
        Call call = InCallUtils.getCallToDisplay(callList, nullCall, false);
        if (call == null) {
            return true;
        }

        Call expectedCall = InCallUtils.getCallToDisplay(callList, null, false);
        boolean shouldDismiss = mCall != null && expectedCall != null
                && !TextUtils.equals(mCall.getId(), expectedCall.getId());
        if (shouldDismiss) {
            Log.i(TAG, "shouldDismiss: " + mCall.getId() + " " + expectedCall.getId());
        }

        return shouldDismiss;
    }

    /**
     * Any earlier dialog is dismissed first, so only one is referenced by mDialog. Cancelling, for
     * example with back, finishes the activity so it is not left open without its dialog.
     */
    private void showTransferDialog() {
        hideDialog();
        mDialog = new TransferDialog(mContext);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
    }

    /**
     * Renders each label as a radio button. The button itself is made neither focusable nor
     * clickable, so the row's click listener alone drives selection.
     */
    private class listAdapter extends ArrayAdapter<String> {
        private ArrayList<String> item;

        public listAdapter(Context c, int id, ArrayList<String> objects) {
            super(c, id, objects);
            item = objects;
        }

        private class ViewHolder {
            RadioButton radio;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.transfer_list, null);

                ViewHolder holder = new ViewHolder();
                holder.radio = (RadioButton) convertView.findViewById(R.id.transfer_list_item);
                convertView.setTag(holder);
            }
            // The holder is set only when the view is inflated; a recycled convertView brings its
            // existing holder.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            convertView.setClickable(true);
            // A new listener is set on every bind so that it captures this row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks only the button whose id equals this position; clicking row 2 checks
                    // the button with id 2 and unchecks the rest.
                    for (RadioButton button : mRadioButtonList) {
                        if (button.getId() == position) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    // A row with no matching device entry clears the selection, so the positive
                    // button sees both selection fields as null.
                    if (mDeviceEntry == null || position >= mDeviceEntry.size()) {
                        Log.d(TAG, "listAdapter onClick mDeviceEntry size check");
                        mSelectedDeviceId = null;
                        mSelectedMsisdn = null;
                    } else {
                        mSelectedDeviceId = mDeviceEntry.get(position).deviceId;
                        mSelectedMsisdn = mDeviceEntry.get(position).msisdn;
                        mSelectedIndex = position;
                    }

                    // Picking a row turns off the typed-number option and hides the keyboard, so
                    // the positive button takes the device branch instead of the number branch.
                    imm.hideSoftInputFromWindow(mNumber.getWindowToken(), 0);
                    mNumberRadio.setChecked(false);
                    mNumber.clearFocus();
                }
            });

            String o = item.get(position);
            if (o != null && holder.radio != null) {
                holder.radio.setText(o);
                holder.radio.setFocusable(false);
                holder.radio.setClickable(false);
                // The id is set to the row position, and the click handler matches buttons against
                // this id.
                holder.radio.setId(position);

                // Appended every time a row is bound.
                mRadioButtonList.add(holder.radio);
            }
            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT_NUMBER && resultCode == RESULT_OK) {
            Cursor cursor = mContext.getContentResolver().query(data.getData(),
                    NUM_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = PhoneNumberUtils.stripSeparators(cursor.getString(1));
                if (number != null) {
                    if (number.length() > MAX_NUMBER_LENGTH) {
                        number = number.substring(0, MAX_NUMBER_LENGTH);
                    }
                    mNumber.setText(number);
                }
            } else {
                Log.w(TAG, "onActivityResult: bad contact data, no results found.");
            }

            // The cursor is closed whether or not it had a row.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Log.i(TAG, "onActivityResult: cancelled.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        InCallPresenter.getInstance().addListener(this);

        mRadioButtonList = new ArrayList<RadioButton>();

        CallList callList = CallList.getInstance();
        Call nullCall = null;
        mCall = InCallUtils.getCallToDisplay(callList, nullCall, false);
        showTransferDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeListener(this);
        hideDialog();
    }

    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        if (shouldDismiss(newState, callList)) {
            hideDialog();
            finish();
        }
    }

    /**
     * All state lives in the enclosing activity's fields; the constructor builds the full view and
     * buttons, so the dialog is ready when show is called.
     */
    private class TransferDialog extends AlertDialog {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public TransferDialog(Context context) {
            super(context);
            Log.d(TAG, "Create Jansky TransferDialog", true);

            // Starts as an empty list and is replaced by the device list only when caller info
            // exists for the line MSISDN and has a non-empty line id.
            mDeviceEntry = new ArrayList<JanskyCallerInfo.JanskyDeviceEntryList>();
            String lineMsisdn = CallTypeUtils.getLineMSISDN();

            JanskyCallerInfo.JanskyCallerInfoEntry janskyCallerInfoEntry = JanskyCallerInfo.getInstance(getContext())
                    .getJanskyInfo(lineMsisdn);
            if (janskyCallerInfoEntry == null || TextUtils.isEmpty(janskyCallerInfoEntry.janskyLineId)) {
                Log.d(TAG, "mDeviceEntry is null or empty", true);
            } else {
                mDeviceEntry = JanskyCallerInfo.getJanskyDeviceList(mContext, janskyCallerInfoEntry.janskyLineId);
            }
            CallList callList = CallList.getInstance();
            Call foregroundCall = callList.getActiveCall();
            Call backgroundCall = callList.getBackgroundCall();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View contentView = inflater.inflate(R.layout.sec_jansky_transfer, null);

            if (mDeviceEntry == null || mDeviceEntry.isEmpty()) {
                Log.d(TAG, "entry is null", true);
            }

            // Labels are added in the same order as mDeviceEntry, so a list position also indexes
            // the matching device entry.
            mArrayList = new ArrayList<String>();
            if (mDeviceEntry != null) {
                for (int i = 0; i < mDeviceEntry.size(); i++) {
                    mArrayList.add(mDeviceEntry.get(i).deviceName);
                    Log.d(TAG, "mArrayList " + mArrayList.get(i) + " " + i);
                }
            }

            // An "other device" option is appended when the account is active and isNativeLine
            // reports that the call's number is not the native line. It carries a fixed device id
            // and the line MSISDN.
            if (JanskyCallerInfo.isActiveJanskyAccount()) {
                // Prefers the active call and falls back to the background call only when there is
                // no active one.
                Call call = foregroundCall == null && backgroundCall != null ? backgroundCall
                        : foregroundCall;

                if (call != null) {
                    String lineMSISDN = CallTypeUtils.getLineMSISDN(call);
                    String callMSISDN = call.getNumber();

                    if (!JanskyCallerInfo.isNativeLine(lineMSISDN, callMSISDN)) {
                        String title = mContext.getResources().getString(R.string.incall_transfer_other_device);
                        mArrayList.add(title);

                        JanskyCallerInfo.JanskyDeviceEntryList entryList = new JanskyCallerInfo.JanskyDeviceEntryList();
                        entryList.deviceName = title;
                        entryList.deviceId = "000000000000000";
                        entryList.msisdn = lineMSISDN;

                        Log.d(TAG, "other device option is added");
                        mDeviceEntry.add(entryList);
                    }
                }
            }

            // A consultative entry is added only when both an active and a background call exist,
            // the call list is multiparty but has no conference, and the presenter gives a
            // secondary name. Its device id is null and its MSISDN is the foreground call's
            // number, which the positive button uses to recognise it.
            String secondarySenderName = null;
            UiAdapter uiAdapter  = UiAdapter.getInstance();
            CallCardPresenter callCardPresenter = uiAdapter.getCallCardPresenter();
            if (callCardPresenter != null) {
                secondarySenderName = callCardPresenter.getSecondaryNameForCall();
            }
            if (foregroundCall != null && backgroundCall != null) {
                if (callList.isMultipartyCall() && !callList.hasConferenceCall()) {
                    if (secondarySenderName != null) {
                        mArrayList.add(secondarySenderName);
                        Log.d(TAG, "secondaryName " + secondarySenderName);

                        JanskyCallerInfo.JanskyDeviceEntryList entryList = new JanskyCallerInfo.JanskyDeviceEntryList();
                        entryList.deviceName = secondarySenderName;
                        entryList.deviceId = null;
                        entryList.msisdn = foregroundCall.getNumber();
                        mDeviceEntry.add(entryList);
                    }
                }
            }

            if (mArrayList != null) {
                mListView = (ListView) contentView.findViewById(R.id.device_list);
                mListAdapter = new listAdapter(mContext, R.layout.transfer_list, mArrayList);
                mListView.setAdapter(mListAdapter);
                mListView.setItemsCanFocus(false);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }

            mNumber = (AutoCompleteTextView) contentView.findViewById(R.id.transfer_number);
            if (mNumber != null) {
                // Focusing the number field selects the typed-number option and unchecks every
                // row; losing focus hides the keyboard.
                mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (imm != null) {
                            if (hasFocus) {
                                imm.showSoftInput(mNumber, InputMethodManager.SHOW_IMPLICIT);

                                if (mNumberRadio != null) {
                                    mNumberRadio.setChecked(true);
                                }

                                for (RadioButton button : mRadioButtonList) {
                                    button.setChecked(false);
                                }
                            } else {
                                imm.hideSoftInputFromWindow(mNumber.getWindowToken(), 0);
                            }
                        }
                    }
                });
            }

            mNumberRadio = (RadioButton) contentView.findViewById(R.id.input_radio);
            // Clicking this radio moves focus to the number field and makes typed-number the only
            // selected option.
            mNumberRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNumber.requestFocus();
                    mNumberRadio.setChecked(true);
                    for (RadioButton button : mRadioButtonList) {
                        button.setChecked(false);
                    }
                }
            });

            mSearchButton = (ImageButton) contentView.findViewById(R.id.search_button);
            if (mSearchButton != null) {
                // Selects the typed-number option before opening the contact picker, whose result
                // fills mNumber in onActivityResult; without a picker app the click does nothing
                // more.
                mSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick searchButton");
                        try {
                            mNumberRadio.setChecked(true);
                            ((Activity) mContext).startActivityForResult(CONTACT_IMPORT_INTENT,
                                    PICK_CONTACT_NUMBER);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }

            setView(contentView);
            setTitle(R.string.incall_transfer_to);
            // The transfer button decides between explicit transfer, consultative transfer,
            // transfer to a selected device and transfer to a typed number, then always hides the
            // keyboard and finishes, even when only the empty-number toast was shown.
            setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(
                    R.string.secOnscreenMenuCallTransfer),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The row branch is taken when the typed-number radio is missing or
                            // unchecked.
                            if (mNumberRadio == null || !mNumberRadio.isChecked()) {
                                boolean canExplicitTransfer = foregroundCall != null ? foregroundCall
                                        .can(1073741824) : false;
                                String secondarySenderName = null;
                                UiAdapter uiAdapter  = UiAdapter.getInstance();
                                CallCardPresenter callCardPresenter = uiAdapter.getCallCardPresenter();
                                if (callCardPresenter != null) {
                                    secondarySenderName = callCardPresenter.getSecondaryNameForCall();
                                }

                                // With no row selection, a secondary name, an active call and that
                                // capability check passing, the foreground call is handed to
                                // explicitCallTransfer by id.
                                if (mSelectedMsisdn == null && mSelectedDeviceId == null
                                        && secondarySenderName != null && foregroundCall != null
                                        && canExplicitTransfer) {
                                    TelecomAdapter.getInstance().explicitCallTransfer(
                                            foregroundCall.getId());
                                    Log.d(TAG, "onClick ECT");
                                } else if (mSelectedDeviceId == null && mDeviceEntry != null
                                        && mSelectedIndex < mDeviceEntry.size()
                                        && (secondarySenderName != null)
                                        && secondarySenderName.equals(
                                        mDeviceEntry.get(mSelectedIndex).deviceName)) {
                                    // Reached when the selected entry has a null device id and its
                                    // label equals the secondary name, that is the consultative
                                    // entry. The background call is transferred to the foreground
                                    // call's number.
                                    Log.d(TAG, "onClick Consultative jansky transfer");
                                    TelecomAdapter.getInstance().requestJanskyTransfer(
                                            backgroundCall, foregroundCall.getNumber(),
                                            mSelectedDeviceId);
                                } else {
                                    // Any other selection transfers the displayed call, active or
                                    // else background, to the selected MSISDN and device id.
                                    Call call = foregroundCall == null && backgroundCall != null ? backgroundCall
                                            : foregroundCall;
                                    TelecomAdapter.getInstance().requestJanskyTransfer(call,
                                            mSelectedMsisdn, mSelectedDeviceId);
                                    Log.d(TAG, "onClick jansky transfer");
                                }
                            } else {
                                // The typed-number branch uses the active call, or the background
                                // call when there is no active one.
                                Call nullCall = null;
                                Call call = foregroundCall != null ? foregroundCall : nullCall;
                                if (foregroundCall == null) {
                                    call = backgroundCall;
                                }
                                // A non-empty number is sent with an empty device id; an empty
                                // field only shows a toast.
                                if (!TextUtils.isEmpty(mNumber.getText().toString())) {
                                    TelecomAdapter.getInstance().requestJanskyTransfer(call, mNumber.getText().toString(), "");
                                } else {
                                    displayToast(getString(R.string.enter_number));
                                }
                            }

                            if (imm != null) {
                                Log.d(TAG, "onClick hide softKeyboard for Transfer button");
                                imm.hideSoftInputFromWindow(mNumber.getWindowToken(), 0);
                            }
                            // Records that a transfer was requested before finishing; the cancel
                            // button records false.
                            RTTUtil.setTransferClick(true);
                            finish();
                        }
                    });
            // Cancel hides the keyboard and finishes without requesting any transfer.
            setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(
                    R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (imm != null) {
                        Log.d(TAG, "onClick hide softKeyboard for Cancel button");
                        imm.hideSoftInputFromWindow(mNumber.getWindowToken(), 0);
                    }
                    RTTUtil.setTransferClick(false);
                    finish();
                }
            });
        }
    }
}
