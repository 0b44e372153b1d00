package com.android.incallui.button;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.vt.config.VideoCallFeature;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {
    private int PAGE_COUNT = 2;
    private LinearLayout mapLayout;
    private LinearLayout imageLayout;

    private TextView mCallPlusSubject;
    private TextView mCallPlusImportanceText;
    private ImageView mCallPlusSubjectIcon;
    private Switch mCallPlusImportanceToggleButton;
    private ImageView mCallPlusImportance;
    private ImageView mCallPlusMap;
    private CardView mCallPlusMapCard;
    private ImageView mCallPlusImageMap;
    private CardView mCallPlusImageMapCard;
    private TextView mCallPlusAddress;
    private Button mCallPlus;

    private View mPagerIndicator;
    private ToggleButton mMuteButton;
    private ToggleButton mSpeakerButton;

    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocationLatLong = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private boolean isoutgoing = false;
    Bitmap rotated = null;
    private int orientation = 0;
    /**
     * Clears everything composed for a call. Importance 0 is the value the importance views treat
     * as not important.
     */
    private void resetComposerValues() {
        mImportance = 0;
        mSubject = null;
        mLocation = null;
        mLocationLatLong = null;
        mLocation_map = null;
        mBackground = null;
    }
    private ViewStub mCallPlusStub;
    private void setCallPlusAddress(boolean show, String address) {
        Log.d(this, "setCallPlusAddress : show" + show + "location "+ address, true);
        if (mCallPlusAddress != null) {
            mCallPlusAddress.setText(address);
            mCallPlusAddress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    private void setCallPlusImportance(boolean show, int importance) {
        if (mCallPlusImportance != null) {
            // Only importance 1 shows the marker. Any other value, including the reset value 0,
            // hides it.
            mCallPlusImportance.setVisibility(show && importance == 1
                    ? View.VISIBLE : View.GONE);

            mCallPlusImportanceText.setText(R.string.TS_IMPORTANT_CALL_BODY_VODA);
            mCallPlusImportanceText.setVisibility(show && importance == 1
                  ? View.VISIBLE : View.GONE);
            // With this feature on an outgoing call, the text shows even when show is false, and
            // the toggle mirrors importance.
            if (InCallUIFeature.hasFeature("ims_crane")) {
               if (isOutgoingCall()) {
                    mCallPlusImportance.setVisibility(importance == 1
                            ? View.VISIBLE : View.GONE);
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                    // The toggle is updated under the fragment's monitor, the same lock
                    // updateCallPlusButton holds.
                    synchronized (this) {
                      mCallPlusImportanceToggleButton.setChecked(importance == 1
                             ? true : false);
                     }
               }
         }
      }
    }
    private void setCallPlusMap(boolean show, String map_uri, boolean map_only) {
        Log.d(this, "setCallPlusMap show :" + show + "map_uri: " + map_uri + "map_only: " + map_only, true);
        if (mCallPlusMap != null) {
        if (show){
          // The click handler is attached only when the map is shown.
          mCallPlusMap.setOnClickListener(mClickListener);
        }
          if (map_only == true) {
             if (mapLayout != null) {
                 LinearLayout.LayoutParams mapLayoutParam = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
                 // Mirrors the image case: a map on its own gets weight 2 and is cropped to fill,
                 // while the image layout is hidden.
                 mapLayoutParam.weight = 2.0f;
                 mapLayout.setLayoutParams(mapLayoutParam);
                 mCallPlusMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
              }
             if (imageLayout != null)
                 imageLayout.setVisibility(View.GONE);
              } else {
		if (mapLayout != null) {
                     LinearLayout.LayoutParams mapLayoutParam = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
                     mapLayoutParam.weight = 1.0f;
                     mapLayout.setLayoutParams(mapLayoutParam);
                }
                if (imageLayout != null)
                   imageLayout.setVisibility(View.VISIBLE);
             }
                if (map_uri != null) {
                   mCallPlusMap.setImageURI(Uri.parse(map_uri));
                }
                // Visibility follows show even when map_uri is null. In that case the view keeps
                // whatever image it already had.
                mCallPlusMapCard.setVisibility(show ? View.VISIBLE : View.GONE);
                mCallPlusMap.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

    private void setCallPlusMapImage(boolean show, String img_uri, boolean image_only) {
            Log.d(this, "setCallPlusMapImage show :" + show + "img_uri: " + img_uri + "img_only :" + image_only, true);
            if (mCallPlusImageMap != null) {
            if (show) {
               // The click handler is attached only when the image is shown.
               mCallPlusImageMap.setOnClickListener(mClickListener);
            }
            InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
            if (inCallState == InCallPresenter.InCallState.OUTGOING) {
                // Latches true and stays true on this fragment, so rotation still applies after
                // the call has left the OUTGOING state.
                isoutgoing = true;
            }
            Cursor cursor = null;
                try {
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Uri uri = Uri.parse(img_uri);
                    cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = cursor.getString(columnIndex);
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    // A file without an orientation tag reads as ORIENTATION_NORMAL, which takes
                    // the non-rotating path.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                    Log.d(this, "columnIndex :" + columnIndex, true);
                    Log.d(this, "selectedImagePath :" + selectedImagePath, true);
                    Log.d(this, "orientation :" + orientation, true);
                    // Rotation applies only during an outgoing or active call, and only for EXIF
                    // 90, 180 or 270. Normal, mirrored or missing orientations fall through to the
                    // plain URI load below.
                    if ((isoutgoing == true || inCallState == InCallPresenter.InCallState.INCALL)
                        && ((orientation == ExifInterface.ORIENTATION_ROTATE_90 ) ||
                        (orientation == ExifInterface.ORIENTATION_ROTATE_270) ||
                        (orientation == ExifInterface.ORIENTATION_ROTATE_180))) {
                        Log.d(this, "try block isoutgoing: " + isoutgoing, true);
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                        Matrix matrix = new Matrix();
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                            matrix.postRotate(270);
                        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                            matrix.postRotate(180);
                        else
                            matrix.postRotate(90);

                        // The matrix maps to a new bounding box, so 90 and 270 swap the sides. For
                        // example, a 4000x3000 photo becomes 3000x4000. Filtering is on to smooth
                        // the resampled pixels.
                        rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        mCallPlusImageMap.setImageBitmap(rotated);
                     }
                }}catch (Exception e) {
                      Log.d(this, "exception :" + e, true);
                }
                finally {
                       if (cursor != null) {
                           cursor.close();
                       }
                }
            if (image_only == true) {
                 if (imageLayout != null) {
                     LinearLayout.LayoutParams imageLayoutParam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                     // With only an image, it takes weight 2 and the map is hidden. With both,
                     // each gets weight 1 and they split the space equally.
                     imageLayoutParam.weight = 2.0f;
                     imageLayout.setLayoutParams(imageLayoutParam);
                     mCallPlusImageMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  }
                 if (mapLayout != null)
                     mapLayout.setVisibility(View.GONE);
              } else {
                 if (imageLayout != null) {
                     LinearLayout.LayoutParams imageLayoutParam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                     imageLayoutParam.weight = 1.0f;
                     imageLayout.setLayoutParams(imageLayoutParam);
                 }
                 if (mapLayout != null)
                    mapLayout.setVisibility(View.VISIBLE);
                }
                   // Because && binds tighter than ||, this is exactly the negation of the
                   // rotation test above. The plain URI is loaded only when no rotated bitmap was
                   // applied, so a corrected bitmap is never replaced by the unrotated file.
                   if ((isoutgoing != true) && (inCallState != InCallPresenter.InCallState.INCALL) ||
                       ((orientation != ExifInterface.ORIENTATION_ROTATE_90)
                       && (orientation != ExifInterface.ORIENTATION_ROTATE_270)
                       && (orientation != ExifInterface.ORIENTATION_ROTATE_180))) {
                       Log.d(this, "isoutgoing: " + isoutgoing, true);
                       if (img_uri != null) {
                          mCallPlusImageMap.setImageURI(Uri.parse(img_uri));
                       }
                }
                mCallPlusImageMapCard.setVisibility(show ? View.VISIBLE : View.GONE);
                mCallPlusImageMap.setVisibility(show ? View.VISIBLE : View.GONE);
            }
   }

    private void setCallPlusSubject(boolean show, String sub) {
        if (mCallPlusSubject != null) {
            Log.d(this, "setCallPlusSubject : show" + show + "sub "+ sub, true);
            if (sub != null) {
                Log.d(this, "setCallPlusSubject : sub.isEmpty()" + sub.isEmpty(), true);
                mCallPlusSubject.setText(sub);
                Log.d(this, "RcsShareUI.mCallPlusSubject = sub", true);
                // Only a non-null subject is copied into RcsShareUI. An empty string is still
                // stored there even though the views below hide it.
                RcsShareUI.mCallPlusSubject = sub;
            }
            // The icon and text are hidden when show is false or the subject is null or empty.
            mCallPlusSubjectIcon.setVisibility(show && sub != null && !sub.isEmpty()
                        ? View.VISIBLE : View.GONE);
            mCallPlusSubject.setVisibility(!show || sub == null || sub.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private AlertDialog mModifyErrorDialog = null;
    private AlertDialog mVoLTESettingErrorDialog = null;

    private void showModifyErrorDialog() {
        String primaryCallerName = NameNumberUtils.getPrimaryCallerName();
        // Fallback so the %s placeholder is never replaced with null.
        if (primaryCallerName == null) primaryCallerName = "Other party";
        String message = getResources().getString(R.string.usa_vzw_reject_upgrade_request);
        // Uses a literal replace rather than format, so other percent signs in the string stay
        // untouched. For example, "%s declined" becomes "Other party declined".
        message = message.replace("%s", primaryCallerName);
        mModifyErrorDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The field is assigned before show(), so it refers to this dialog
                                // when the button is pressed.
                                mModifyErrorDialog.dismiss();
                            }
                        }
                ).create();
        mModifyErrorDialog.show();
    }

    private void showVoLTESettingErrorDialog(int message_type) {
        String message = null;
        // Types 1, 2 and 3 select the video, VoLTE and data setting messages. Any other value
        // leaves the message null and shows an empty dialog.
        switch (message_type) {
            case 1:
                message = getResources().getString(R.string.usa_vzw_reject_upgrade_request_video_setting_off);
                break;
            case 2:
                message = getResources().getString(R.string.usa_vzw_reject_upgrade_request_volte_setting_off);
                break;
            case 3:
                message = getResources().getString(R.string.usa_vzw_reject_upgrade_request_data_setting_off);
                break;
            default:
                break;
        }
        mVoLTESettingErrorDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVoLTESettingErrorDialog.dismiss();
                            }
                        }
                ).create();
        mVoLTESettingErrorDialog.show();
    }

    /**
     * Returns null for null. Otherwise it keeps only the characters isNonSeparator accepts, in
     * their original order. Empty input gives an empty string.
     */
    private static String stripSeparators(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        int len = phoneNumber.length();
        StringBuilder ret = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (isNonSeparator(c)) {
                ret.append(c);
            }
        }
        Log.d("InCall", "VoiceCallButtonCallPlusFragment striping done....");
        return ret.toString();
    }

    private void switchToViLTECallClicked() {
        Log.d(this, "switchToViLTECallClicked()", true);

       // The session modify request is sent only when an upgrade is allowed. Recording below stops
       // in either case.
       if (InCallUtils.canUpgradeToVideo()) {
            ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
            Log.d(this, "VideoProfile.STATE_BIDIRECTIONAL sendSessionModifyRequest sent", true);
        }
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            InCallPresenter.getInstance().stopRecord();
        }

        return;
    }

    private void switchToVideoCallClicked(Call call) {
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui") &&
            call != null) {
            // The upgrade is refused when the capability bit is absent, for a conference unless
            // att_volte_ui is on, or while the other party holds.
            if (!call.can(268435456)
                || (call.isConferenceCall() && !InCallUIFeature.hasFeature("att_volte_ui"))
                || call.isTheOtherPartyOnHold()) {
                // A conference gets the conference message whichever condition caused the refusal,
                // including when att_volte_ui allowed conferences.
                if (call.isConferenceCall()) {
                    InCallUtils.displayToast(
                            getResources().getString(
                                    R.string.usa_gsm_cannot_be_changed_during_conference), Toast.LENGTH_LONG);
                } else {
                    if (InCallUIFeature.hasFeature("tmo_volte_ui")) {
                        InCallUtils.displayToast(
                            getResources().getString(R.string.usa_volte_reject_upgrade_request_tmo),
                            Toast.LENGTH_LONG);
                    } else {
                        String name = NameNumberUtils.getPrimaryCallerName();
                        InCallUtils.displayToast(getResources().getString(
                            R.string.usa_volte_reject_upgrade_request).replace("%s", name), Toast.LENGTH_LONG);
                    }
                }
            } else{
                // Without the data-usage flow the request is marked at once. With it, the request
                // is marked only when checkAndNotifyDataUsageLimit returns true.
                if(! (VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM)) {
                call.setModifyRequestDummy();
                } else if (InCallUtils.checkAndNotifyDataUsageLimit()) {
                call.setModifyRequestDummy();
                }
            }
        } else {
            if (InCallUtils.canUpgradeToVideo()) {
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
            }
        }
        // Recording stops whether or not an upgrade request went out.
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            InCallPresenter.getInstance().stopRecord();
        }

        return;
    }

    private void updateAudioButtons(int audioState) {
        final boolean enabled = getPresenter().isAudio(CallAudioState.ROUTE_BLUETOOTH);
        final boolean speakerEnable = getPresenter().isAudio(CallAudioState.ROUTE_SPEAKER);
        Log.v(this, "bluetoothEnabled: " + enabled);
        Log.v(this, "speakerEnabled: " + speakerEnable);

        if (mSpeakerButton != null) {
            boolean speakerButtonState = mSpeakerButton.isChecked();
            Log.v(this, "speakerButtonState: " + speakerButtonState);
            // The button is updated and the broadcast sent only on a real change, so repeated
            // refreshes send nothing.
            if (speakerEnable != speakerButtonState) {
                mSpeakerButton.setChecked(speakerEnable);
                if (InCallUIFeature.hasFeature("ims_rcs")) {
                    Intent intent = new Intent("com.samsung.rcs.intent.action.SPEAKER_UPDATE");
                    intent.putExtra("is_speaker_on", speakerEnable);
                    getContext().sendBroadcast(intent);
                }
            }
        }

        // Bluetooth state is applied unconditionally, with no broadcast.
        if (mBluetoothButton != null) {
            mBluetoothButton.setChecked(enabled);
        }
        updateMuteButton();
    }

    private void updateCallPlusButton(Call call) {
            Log.d(this, "updateCallPlusButton :", true);
            // Holds the fragment's monitor while the static RcsShareUI flags and the views are
            // updated together.
            synchronized (this) {
                // Neither view was inflated, so the non-Call-Plus mapping applies.
                if ((mCallPlusStub == null) && (mCallPlus == null)) {
                    Log.d(this, "updateCallPlusButton callplus view value null :", true);
                    // Extra volume and Call Plus are kept mutually exclusive in every branch.
                    RcsShareUI.mIsExtraVolumeAvailable = true;
                    RcsShareUI.mIsCallPlusAvailable = false;
                    RcsShareUI.applyNonCallPlus();
                } else if (!RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered &&
                     ((PhoneModeUtils.isEmergencyMode() == false)) ){
                     RcsShareUI.mIsExtraVolumeAvailable = false;
                     RcsShareUI.mIsCallPlusAvailable = true;
                     RcsShareUI.getInstance();
                     RcsShareUI.applyCallPlus();
                     if(mCallPlusStub != null){
                         mCallPlusStub.setVisibility(View.VISIBLE);
                     }
                     if (mCallPlus != null) {
                         mCallPlus.setVisibility(View.VISIBLE);
                         mCallPlus.setOnClickListener(mClickListener);
                     }
                } else {
                // Default mapping
                     RcsShareUI.mIsExtraVolumeAvailable = true;
                     RcsShareUI.mIsCallPlusAvailable = false;
                     if (mCallPlus != null) {
                         mCallPlus.setVisibility(View.GONE);
                     }
                     if(mCallPlusStub != null) {
                         mCallPlusStub.setVisibility(View.GONE);
                     }
                     RcsShareUI.applyNonCallPlus();
                 }
            }
        }

   private Button mDialpadButton;
    private void updateDiapadButton() {
        boolean visible = isDialpadVisible();
        Log.d(this, "updateDiapadButton..." + visible);
        Button button = mDialpadButton;

        try {
            if (button != null) {
                if (visible) {
                    // While the dialpad is open the upper buttons hide, but they keep their space
                    // (INVISIBLE). End call hides only in multi-window mode.
                    if (mInCallButtonsUpper != null) {
                          mInCallButtonsUpper.setVisibility(View.INVISIBLE);
                    }
                    if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                        mEndCallButton.setVisibility(View.INVISIBLE);
                    }
                    mDialpadButton.setText(R.string.secOnscreenKeypadHideText);
                    mDialpadButton.setContentDescription(getResources().getString(
                                R.string.description_hidedial_button));
                } else {
                    if (mInCallButtonsUpper != null) {
                          mInCallButtonsUpper.setVisibility(View.VISIBLE);
                    }
                    if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                        mEndCallButton.setVisibility(View.VISIBLE);
                    }
                    mDialpadButton.setText(R.string.secOnscreenKeypadText);
                    mDialpadButton.setContentDescription(getResources().getString(
                                R.string.secOnscreenKeypadText));
                }
            }
        } catch (Exception e) {
            Log.e(this, "updateDiapadButton: " + e);
        }
    }

    private ToggleButton mExtraVolumeButton;

    private void updateExtraVolumeButton() {
        Log.v(this, "updateExtraVolumeButton()...");

        final boolean isExtraVolOn = SoundEffect.isExtraVolOn();

        Log.v(this, "- isExtraVolOn: " + isExtraVolOn);

        if (mExtraVolumeButton != null) {
            mExtraVolumeButton.setChecked(isExtraVolOn);
        }
    }

    private void updateMuteButton() {
        Log.v(this, "updateMuteButton()...");

        // recalculate mute ui state
        final boolean isMuted = AudioModeProvider.getInstance().getMute();

        Log.v(this, "- isMuted: " + isMuted);

        if (mMuteButton != null) {
            boolean muteButtonState = mMuteButton.isChecked();
            Log.v(this, "- muteButtonState: " + muteButtonState);

            // Update the button state, then send event to RCS Service
            if (isMuted != muteButtonState) {
                mMuteButton.setChecked(isMuted);
                if (InCallUIFeature.hasFeature("ims_rcs")) {
                    Intent intent = new Intent("com.samsung.rcs.intent.action.MUTE_UPDATE");
                    intent.putExtra("is_mute_on", isMuted);
                    getContext().sendBroadcast(intent);
                }
            }
        }
    }

    private void updatePagerDescription(int pageIndex) {
        // pageIndex is zero-based. With two pages, index 0 reads as page 1 of 2.
        String pagerDescription = String.format(
                InCallApp.getInstance().getApplicationContext().getResources()
                        .getString(R.string.tts_pager),
                pageIndex + 1, PAGE_COUNT);
        if (mPagerIndicator != null) {
            mPagerIndicator.setContentDescription(pagerDescription);
        }
    }
}
