/*
 * Shows an account picker dialog above the lock screen so a pending call can be placed on a chosen
 * phone account, and passes the choice to InCallPresenter. onCreate stores the activity in the
 * static instance field, lets its window show when locked and registers a screen-off receiver;
 * onResume collects call-capable accounts that support tel URIs and then builds the static
 * alertDialog or shows it again. A tap on a row sets mIsSelected and calls handleAccountSelection.
 * Screen-off, the home key and dismissing the dialog all reach finish, which runs dismissDialog
 * while instance is set; dismissDialog cancels the selection unless an account was chosen. The
 * static fields are shared by all instances, so the static helpers work without a reference to the
 * activity.
 */
package com.android.incallui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;

import java.util.ArrayList;
import java.util.List;

public class SelectSimAccountLockedActivity extends Activity {
    private final static String TAG = SelectSimAccountLockedActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared by dismissDialog or finish; while it is non-null, dismissDialog
     * treats the picker as live, cancels an unmade selection and finishes the activity.
     */
    public static SelectSimAccountLockedActivity instance = null;
    /**
     * Static so that a later onResume shows the existing dialog again instead of building another,
     * and so the static dismissDialog can reach it.
     */
    static AlertDialog alertDialog = null;

    private boolean isVideoCall = false;
    private TelecomManager mTelecomManager;
    private List<PhoneAccountHandle> mAccountHandles;
    private String number = "";
    /**
     * True once the user has picked an account since the last onResume; dismissDialog reads it to
     * decide whether to cancel the selection, then resets it.
     */
    private static boolean mIsSelected;
    /**
     * Registered in onCreate and unregistered in onDestroy; turning the screen off closes the
     * picker, and through finish an unmade selection is cancelled.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.d(TAG, "ACTION_SCREEN_OFF...");
                SelectSimAccountLockedActivity.this.finish();
            }
        }
    };
    /**
     * When true, the adapter labels the preferred and recently used rows and the dialog uses the
     * callback layout; it is only set when the adaptive callback feature is on.
     */
    private static boolean mIsDisplayCallbackDialog = false;
    /**
     * Zero-based list positions that getView compares against each row position.
     */
    private static int mPreferredSim;
    private static int mRecentlyUsedSim;

    /**
     * Cancels the pending selection only when no account was chosen and a picker exists, then
     * tears down the dialog and the activity.
     */
    public static void dismissDialog() {

        Log.d(TAG, "  dismissDialog()...");

        if (!mIsSelected && instance != null) {
            InCallPresenter.getInstance().cancelAccountSelection();
        }
        mIsSelected = false;

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.setOnDismissListener(null);
            alertDialog = null;
        }

        if (instance != null) {
            // instance is cleared before finish, so the overridden finish sees null and does not
            // call dismissDialog a second time.
            SelectSimAccountLockedActivity dialog = instance;
            instance = null;
            dialog.finish();
        }
    }

    /**
     * With a live activity this goes through finish, which runs dismissDialog; otherwise it runs
     * dismissDialog directly to drop a leftover dialog and reset mIsSelected.
     */
    public static void dismissDialogFromOutside() {
        Log.d(TAG, "  dismissDialogFromOutside()...");
        if (instance != null) {
            instance.finish();
        } else {
            dismissDialog();
        }
    }

    /**
     * super.finish runs first; dismissDialog then runs only while instance is still set, which
     * stops the recursion started from dismissDialog itself.
     */
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish");
        if (instance != null) {
            dismissDialog();
        }
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate...");
        // Published before anything else so the static helpers can reach this activity.
        instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        WindowManager.LayoutParams winParams = null;
        winParams = window.getAttributes();
        // Lets the activity appear above the keyguard.
        winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(winParams);

        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // A newer instance may already hold the static dialog; it is left to that one.
        if (alertDialog != null && (instance == null || instance == this)) {
            // The listener is cleared before dismiss so that dismissing here does not call finish
            // on an activity that is already being destroyed.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
            alertDialog = null;
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "  onPause()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        // Reset on each resume so that a choice made during an earlier showing does not stop the
        // cancellation.
        mIsSelected = false;

        mTelecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        // Rebuilt on each resume. Accounts that getPhoneAccount cannot resolve, or that lack tel
        // support, are left out, so list positions count only tel-capable accounts.
        mAccountHandles = new ArrayList<PhoneAccountHandle>();

        for (PhoneAccountHandle handle: mTelecomManager.getCallCapablePhoneAccounts()) {
            PhoneAccount account = mTelecomManager.getPhoneAccount(handle);
            if (account != null) {
                if (account.supportsUriScheme(PhoneAccount.SCHEME_TEL)) {
                    mAccountHandles.add(handle);
                }
            }
        }
        // Used by the plain list dialog, where the clicked index is the row position.
        final DialogInterface.OnClickListener onSelectedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mIsSelected = true;
                // The clicked index is looked up in the list the dialog's adapter was built on.
                PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) ((AlertDialog) dialog)
                        .getListView().getItemAtPosition(id);
                InCallPresenter.getInstance()
                        .handleAccountSelection(phoneAccountHandle, false);
            }
        };

        // An existing dialog is only shown again; it keeps the adapter and accounts it was built
        // with, not the list built just above.
        if (alertDialog != null) {
            alertDialog.show();
        } else {

            mIsDisplayCallbackDialog = false;
            int preferredVoiceCall;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            SelectAccountListAdapter adapter = new SelectAccountListAdapter(builder.getContext(),
                    R.layout.select_sim_account_list_item, mAccountHandles);
            if (InCallUIFeature.hasFeature("feature_multisim_adaptive_callback")) {
                // A stored value of 0 means no preferred SIM. A value n of 1 or more selects
                // position n-1 and the callback dialog; for example, 2 gives mPreferredSim 1. The
                // default of 1 gives position 0.
                preferredVoiceCall = Settings.System.getInt(InCallApp.getInstance()
                        .getContentResolver(), "prefered_voice_call", 1);

                if (preferredVoiceCall != 0) {
                    mIsDisplayCallbackDialog = true;
                    mPreferredSim = preferredVoiceCall - 1;
                }
                mRecentlyUsedSim = InCallUtils.getSimReceiveId();
                // -1 falls back to the other of the first two positions: a preferred position of 1
                // gives 0, and any other value gives 1. When the setting is 0, mPreferredSim keeps
                // its earlier static value.
                if (mRecentlyUsedSim == -1) {
                    mRecentlyUsedSim = (mPreferredSim == 1) ? 0 : 1;
                }
                if (!mIsDisplayCallbackDialog) {
                    alertDialog = builder.setTitle(R.string.select_sim)
                            .setAdapter(adapter, onSelectedListener).create();
                } else {
                    // This variant uses a custom list view set with setView, so it needs its own
                    // item click listener in place of the builder's adapter listener.
                    final View dialogContent = LayoutInflater.from(this).inflate(
                            R.layout.select_sim_account_list, null);
                    final ListView listView = (ListView) dialogContent.findViewById(R.id.list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            mIsSelected = true;
                            PhoneAccountHandle phoneAccountHandle =
                                    (PhoneAccountHandle) parent.getItemAtPosition(position);
                            InCallPresenter.getInstance().handleAccountSelection(
                                    phoneAccountHandle, false);
                        }
                    });

                    alertDialog = builder.setTitle(R.string.select_callback_sim_card).setView(
                            dialogContent).create();
                }
            } else {
                alertDialog = builder.setTitle(R.string.select_sim).setAdapter(adapter,
                        onSelectedListener).create();
            }

            // The dialog window also gets show-when-locked and a status-bar panel type, so it can
            // appear above the keyguard as well as the activity.
            final WindowManager.LayoutParams winParamsForDialog = alertDialog.getWindow()
                    .getAttributes();
            winParamsForDialog.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            alertDialog.getWindow().setAttributes(winParamsForDialog);
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL);

            // Any dismissal of the dialog, including after a pick in the plain list, finishes the
            // activity and so runs dismissDialog.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    SelectSimAccountLockedActivity.this.finish();
                }

            });

            alertDialog.show();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The isFinishing check keeps finish from running a second time when the activity is
        // already closing.
        if (!isFinishing()) {
            Log.d(TAG, "home button pressed");
            finish();
        }
    }

    /**
     * Draws each row with a SIM image and SIM name chosen by position, and a second line holding
     * either a callback hint or the account label mapped to a localized operator name.
     */
    private class SelectAccountListAdapter extends ArrayAdapter<PhoneAccountHandle> {
        private Context mContext;
        private int mResId;

        public SelectAccountListAdapter(
                Context context, int resource, List<PhoneAccountHandle> objects) {
            super(context, resource, objects);
            mContext = context;
            mResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(mResId, null);
                holder = new ViewHolder();
                holder.simcardName = (TextView) convertView.findViewById(R.id.simcard_name);
                holder.networkName = (TextView) convertView.findViewById(R.id.network_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhoneAccountHandle accountHandle = getItem(position);
            PhoneAccount account = mTelecomManager.getPhoneAccount(accountHandle);
            int iconId = 23;
            // The image and the name are looked up by row position rather than by account handle,
            // so row n shows the entries for index n.
            int resourceId = InCallUtilsMultiSIM.getSimImage(position, iconId);
            holder.imageView.setImageDrawable(getResources().getDrawable(resourceId));
            String simCardName = InCallUtilsMultiSIM.getSimName(position);
            String networkName = "";
            // The recently used check comes first, so when both indexes point at the same row (for
            // example, both 0) that row shows the recently used text.
            if (mIsDisplayCallbackDialog && position == mRecentlyUsedSim) {
                networkName = mContext.getResources().getString(
                        R.string.recently_use_sim_for_callback);
            } else if (mIsDisplayCallbackDialog && position == mPreferredSim) {
                networkName = mContext.getResources().getString(
                        R.string.preferred_sim_for_callback);
            } else {
                networkName = (account != null && account.getLabel() != null)? account.getLabel().toString() : "";
                // Under the listed region features, a few known carrier labels are swapped for
                // localized resource strings; any other label is shown as it is.
                if (InCallUIFeature.hasFeature("feature_chn") || InCallUIFeature.hasFeature("feature_hktw")) {
                    if ("CHINA MOBILE".equals(networkName) || "CHINA  MOBILE".equals(networkName)) {
                        networkName = mContext.getResources().getString(R.string.cmcc_operator_name);
                    } else if ("CHN-UNICOM".equals(networkName) || "CHN-CUGSM".equals(networkName)) {
                        networkName = mContext.getResources().getString(R.string.cu_operator_name);
                    } else if ("China Telecom".equals(networkName)) {
                        networkName = mContext.getResources().getString(
                                R.string.ctc_full_operator_name);
                    } else if ("Chunghwa Telecom".equals(networkName)) {
                        networkName = mContext.getResources().getString(
                                R.string.chunghwa_operator_name);
                    } else if ("Far EasTone".equals(networkName)) {
                        networkName = mContext.getResources().getString(
                                R.string.fareastone_operator_name);
                    } else if ("VIBO".equals(networkName)) {
                        networkName = mContext.getResources().getString(
                                R.string.vibo_operator_name);
                    } else if ("TW Mobile".equals(networkName)) {
                        networkName = mContext.getResources().getString(
                                R.string.twmobile_operator_name);
                    }
                }
            }
            if (holder.simcardName != null) {
                holder.simcardName.setText(simCardName);
            }
            // The network line is written for every row, empty when there is no label.
            if (holder.networkName != null) {
                holder.networkName.setText(networkName);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView simcardName;
            TextView networkName;
            ImageView imageView;
        }
    }
}
