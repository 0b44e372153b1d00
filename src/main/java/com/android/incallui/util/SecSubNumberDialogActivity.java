/*
 * Shows a chooser for the main number or a sub number to use for a call to the given number, or a
 * notice when no number was supplied. onCreate reads the number, SIM id, items and main-number
 * flag from the launching intent and splits each sub-number item into an id and display text.
 * Picking an entry starts a CALL_PRIVILEGED intent carrying the chosen sub-number id. Every dialog
 * exit ends in finish. The activity registers itself with InCallPresenter in onCreate, and finish
 * clears that registration.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;

public class SecSubNumberDialogActivity extends Activity {

    public static final String NUMBER = "number";
    public static final String SIM_ID = "sim_id";
    public static final String ITEMS = "items";
    public static final String HAS_MAIN = "has_main";
    public static final int MAINNUMBER = 0;
    public static final int SUBNUMNER1 = 1;
    public static final int SUBNUMNER2 = 2;
    public static final int SUBNUMNER3 = 3;
    private static final String TAG =
            SecSubNumberDialogActivity.class.getSimpleName();
    private String mNumber;
    private int mSimId = 0;
    private String[] mItems;
    /**
     * Parallel to mItems: holds each entry's sub-number id as a string, with "0" for the main
     * entry.
     */
    private String[] mPosition;
    private boolean hasMainNumber;
    private AlertDialog itemDialog;
    private AlertDialog emptyDialog;

    /**
     * Shown when the intent has no number; both the OK button and a cancel end the activity.
     */
    private void showEmptyDialog() {
        emptyDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.notification_of_sub_number_empty_body)
                .setTitle(R.string.notification_of_sub_number_empty_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        })
                .create();
        emptyDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        emptyDialog.show();
    }

    private void showItemDialog() {
        SubNumberAdapter adapter = new SubNumberAdapter();
        // Each entry's position holds its sub number id; 0 means the main number.
        DialogInterface.OnClickListener callBackListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "mInCallActivity is "
                        + InCallPresenter.getInstance().isShowingInCallUi());
                // which is the row index, so mPosition[which] gives that row's id. An id of 2 adds
                // MultiSubCall=true and subNumberId=2, while the main entry's 0 adds neither
                // extra.
                int subNumberId = Integer.parseInt(mPosition[which]);
                Intent intentCall = new Intent("android.intent.action.CALL_PRIVILEGED",
                        Uri.fromParts("tel", mNumber, null));
                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (subNumberId > 0) {
                    intentCall.putExtra("MultiSubCall", true);
                    intentCall.putExtra("subNumberId", subNumberId);
                }
                // simSlot is attached only when the multisim feature is present.
                if (InCallUIFeature.hasFeature("feature_multisim")) {
                    intentCall.putExtra("simSlot", mSimId);
                }
                startActivity(intentCall);
                finish();
            }
        };

        // Emergency mode changes only the dialog style; the title, items and listener are the
        // same.
        if (PhoneModeUtils.isEmergencyMode()) {
            itemDialog = new AlertDialog.Builder(this,
                    R.style.EmergencyModeDialogTheme)
                    .setTitle(R.string.endncall_select_sub_number)
                    .setSingleChoiceItems(adapter, -1, callBackListener).create();
        } else {
            itemDialog = new AlertDialog.Builder(this,
                    R.style.TtyDialogTextStyle)
                .setTitle(R.string.endncall_select_sub_number)
                .setSingleChoiceItems(adapter, -1, callBackListener).create();
        }
        itemDialog.setCanceledOnTouchOutside(true);
        itemDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Any dismissal, including a touch outside, ends the activity.
        itemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        itemDialog.show();
    }

    /**
     * Dismisses whichever dialogs exist and nulls them so a repeated call skips them. It then
     * clears the presenter's reference and finishes with no exit animation.
     */
    @Override
    public void finish() {
        if (itemDialog != null) {
            itemDialog.dismiss();
            itemDialog = null;
        }
        if (emptyDialog != null) {
            emptyDialog.dismiss();
            emptyDialog = null;
        }
        InCallPresenter.getInstance().setSubNumberDialog(null);
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * When HAS_MAIN is true, item 0 is the main number's text and is kept as is, and only the
     * items after it are split. Without a NUMBER extra, the other extras are never read and the
     * empty notice appears instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumber = getIntent().getStringExtra(NUMBER);
        if (mNumber != null) {
            mSimId = getIntent().getIntExtra(SIM_ID, 0);
            mItems = getIntent().getStringArrayExtra(ITEMS);
            hasMainNumber = getIntent().getBooleanExtra(HAS_MAIN, false);
            mPosition = new String[mItems.length];
            int from = 0;
            if (hasMainNumber) {
                mPosition[0] = "0";
                from = 1;
            }
            // Each sub number item carries its id as the first character.
            for(int i = from; i < mItems.length; i++) {
                // For an item "2010-1234" this stores id "2" and leaves "010-1234" as the text
                // shown.
                mPosition[i] = mItems[i].substring(0, 1);
                mItems[i] = mItems[i].substring(1);
            }
            showItemDialog();
        } else {
            showEmptyDialog();
        }
        // Registration happens on both paths, so finish always has a reference to clear.
        InCallPresenter.getInstance().setSubNumberDialog(this);
    }

    /**
     * Feeds mItems to the single-choice list, using positions as both items and ids.
     */
    private class SubNumberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SubNumberAdapter() {
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.sub_number_item, null);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.sub_number_icon);
            TextView number = (TextView) view.findViewById(R.id.sub_number_no);
            view.setId(position);
            // The main row uses getSimImage; every other row uses getDialogSimImage with its
            // parsed sub-number id.
            if (hasMainNumber) {
                if (position == 0) {
                    icon.setImageResource(InCallUtilsMultiSIM.getSimImage(mSimId, 23));
                    number.setText(mItems[0]);
                } else {
                    icon.setImageResource(InCallUtilsMultiSIM.getDialogSimImage(mSimId,
                            Integer.parseInt(mPosition[position])));
                    number.setText(mItems[position]);
                }
            } else {
                icon.setImageResource(InCallUtilsMultiSIM.getDialogSimImage(mSimId,
                        Integer.parseInt(mPosition[position])));
                number.setText(mItems[position]);
            }
            return view;
        }
    }
}
