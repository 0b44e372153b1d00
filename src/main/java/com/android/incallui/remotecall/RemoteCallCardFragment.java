/*
 * Shows the card for the primary remote call: caller name, number, label, circled photo, a state
 * title, state-dependent colors, an add-call entry and a contact button after the call ends. The
 * fragment registers with the RemoteCallPresenter singleton between onCreate and onDestroy, but
 * its listener callbacks do nothing, so refreshes come from onResume. onResume posts a message to
 * mHandler, which reads the primary call from the RemoteCallList singleton. updateUI(list) then
 * fills caller info, applies the state layout through arrangeLayout, and finally decides on the
 * end-call contact button. Views are cached in onViewCreated, and several setters use them without
 * null checks, so they must not run before it.
 */
package com.android.incallui.remotecall;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;

public class RemoteCallCardFragment extends Fragment implements View.OnClickListener, RemoteCallPresenter.RemoteCallListener {
    
    // Primary caller info
    private boolean mIsActivityCreated;
    /**
     * Set from the call in setCallerInfo; when false the name line shows the number and the
     * separate number line is cleared.
     */
    protected boolean mContactExist;
    protected ImageView mPhoto;
    protected View mPhotoContainer;
    protected TextView mPrimaryName;
    protected TextView mNumberLabel;
    protected TextView mPhoneNumber;
    protected View mCallNumberAndLabel;
    protected CharSequence mLastestCallStateLabel;
    protected TextView mCallStateLabel;
    protected TextView mElapsedTime;
    protected String mLastestCallTime;
    protected TextView mEriInfoText;
    protected View mPrimaryCallCardContainer;

    protected View mCallInfoContainer;

    private ViewStub mAddCallMenuStub;
    private TextView mAddCallMenuText;
    
    protected View mBelowButtonLayout;
    protected Button mEndCallContactBtn;
    
    private int mEndCallRepeatCount;
    
    private AnimatorSet mColorAnimatorSet;

    protected AnimatorSet mCallTimeAnimatorSet;

    protected ViewGroup mIndicatorArea;
    
    
    /**
     * State of the primary call as of the last updateUI(list) that found one; starts at ACTIVE and
     * is only recorded here.
     */
    private int oldState = RemoteCall.State.ACTIVE;

    public RemoteCallCardFragment() {
        this.mIsActivityCreated = false;
        this.oldState = RemoteCall.State.ACTIVE;
    }

    /**
     * Holds no reference of its own; each call returns the shared presenter singleton.
     */
    public RemoteCallPresenter getPresenter() {
        return RemoteCallPresenter.getInstance();
    }

    /**
     * The presenter callbacks below are empty, so presenter events do not redraw this card;
     * content changes only through updateUI.
     */
    @Override
    public void onRemoteCallAdded() {
    }

    @Override
    public void onRemoteCallStateChanged(RemoteCallList callList) {
    }

    @Override
    public void onRemoteCallRemoved() {
    }

    @Override
    public void onRemoteCallEnded() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(this, "onActivityCreated");
        // Only set to true, never reset, so isActivityCreated stays true for the rest of this
        // instance's life.
        this.mIsActivityCreated = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with removeListener in onDestroy, so the presenter does not
        // keep a destroyed fragment in its listener set.
        RemoteCallPresenter.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        RemoteCallPresenter.getInstance().removeListener(this);
        super.onDestroy();
        Log.d(this, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.remotecall_card_fragment, container,
                false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // getActivity is null when the fragment is detached; mIndicatorArea is already set because
        // onViewCreated runs before onResume.
        if (this.getActivity() != null) {
            updateIndicatorArea(this.getActivity().isInMultiWindowMode());
        }

        // This only posts a message, so the card is filled after onResume has returned, on the
        // handler's thread.
        updateUI();

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mIndicatorArea = (ViewGroup) view.findViewById(R.id.indicator_area);
        
        this.mPhoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        this.mPrimaryName = (TextView) view.findViewById(R.id.name);
        this.mNumberLabel = (TextView) view.findViewById(R.id.label);
        this.mPhotoContainer = view.findViewById(R.id.photoContainer);
        this.mPhoto = (ImageView) view.findViewById(R.id.photo);
        this.mCallStateLabel = (TextView) view.findViewById(R.id.callStateLabel);
        this.mCallNumberAndLabel = view.findViewById(R.id.labelAndNumber);
        this.mElapsedTime = (TextView) view.findViewById(R.id.elapsedTime);

        this.mPrimaryCallCardContainer = view.findViewById(R.id.primary_call_info_container);

        this.mCallInfoContainer = view.findViewById(R.id.callInfoContainer);
        this.mEriInfoText = (TextView) view.findViewById(R.id.eriInfoText);

        // Inflating the stub replaces it in the hierarchy, so the add-call text can only be looked
        // up after inflate().
        this.mAddCallMenuStub = (ViewStub) view.findViewById(R.id.volte_addcall_stub);
        if (mAddCallMenuStub != null) {
            mAddCallMenuStub.inflate();
            this.mAddCallMenuText = (TextView) view.findViewById(R.id.addCallMenuText);
            this.mAddCallMenuText.setOnClickListener(this);
        }

        mCallStateLabel.setElegantTextHeight(false);

        this.mBelowButtonLayout = view.findViewById(R.id.below_btn_layout);
        this.mEndCallContactBtn = (Button) view.findViewById(R.id.endcall_contact_btn);
        if (this.mEndCallContactBtn != null) {
            this.mEndCallContactBtn.setOnClickListener(this);
        }

        setVisible(true);
        // A null call is treated as ACTIVE, so the card starts with the active title, colors and a
        // visible add-call entry before any call data arrives.
        arrangeLayout(null);
    }

    /**
     * Returns true only when the view exists and the drawable is a different object; passing the
     * same instance again skips the redraw.
     */
    private boolean setDrawableToImageView(ImageView view, Drawable image) {
        if (view != null && view.getDrawable() != image) {
            view.setImageDrawable(image);
            return true;
        }
        return false;
    }
    
    /**
     * The photo is shown only when the call has one, the activity is attached and it is not in
     * multi-window mode; it is then circled to the dimension size. Otherwise the image is cleared
     * and its container hidden. If the call or either view is null, nothing changes.
     */
    public void setPrimaryImage(RemoteCall call) {
        if (call != null && mPhotoContainer != null && mPhoto != null) {
            Drawable photoDrawable =  call.getPhoto();
            if (photoDrawable != null && getActivity() != null && !this.getActivity().isInMultiWindowMode()) {
                int photoSize = (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size);

                photoDrawable = GraphicResourceUtils.getCircledDrawable(photoDrawable, photoSize);

                setDrawableToImageView(this.mPhoto, photoDrawable);
                mPhotoContainer.setVisibility(View.VISIBLE);
            } else {
                mPhoto.setImageDrawable(null);
                mPhotoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null label hides the view but leaves its old text in place.
     */
    public void setPrimaryLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            mNumberLabel.setText(label);
            mNumberLabel.setVisibility(View.VISIBLE);
        } else {
            mNumberLabel.setVisibility(View.GONE);
        }
    }

    /**
     * An empty name shows the unknown-caller string and returns early, so the previous content
     * description and text direction stay. A name that is a number is forced left-to-right, so
     * digits keep their order in right-to-left locales, and it also shows the number-and-label
     * row. For example, "01012345678" gets the spoken TTS form as its description. "010-1234-5678"
     * contains a hyphen, so it keeps whatever description was set before.
     */
    public void setPrimaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            mPrimaryName.setText(getResources().getString(R.string.unknown));
            return;
        }

        mPrimaryName.setText(name);
        int nameDirection = View.TEXT_DIRECTION_INHERIT;

        if (nameIsNumber) {
            mCallNumberAndLabel.setVisibility(View.VISIBLE);
            nameDirection = View.TEXT_DIRECTION_LTR;
            if (!name.contains("-")) {
                String ttsPhoneNumber = NameNumberUtils.getTtsPhoneNumber(name);
                mPrimaryName.setContentDescription(ttsPhoneNumber);
            }
        } else {
            mPrimaryName.setContentDescription(name);
        }

        mPrimaryName.setTextDirection(nameDirection);
    }

    /**
     * Unlike setPrimaryName, a hyphenated number here gets the raw string as its content
     * description, so the description is always replaced when a number is given.
     */
    public void setPrimaryPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            mPhoneNumber.setText(null);
            mPhoneNumber.setVisibility(View.GONE);
        } else {
            mPhoneNumber.setText(number);
            mPhoneNumber.setVisibility(View.VISIBLE);
            mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
            if (!number.contains("-")) {
              String ttsPhoneNumber = NameNumberUtils.getTtsPhoneNumber(number);
              mPhoneNumber.setContentDescription(ttsPhoneNumber);
            }else{
              mPhoneNumber.setContentDescription(number);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout space; before the view exists this does
     * nothing.
     */
    public void setVisible(boolean lIsVisible) {
        if (this.getView() != null) {
            if (lIsVisible) {
                this.getView().setVisibility(View.VISIBLE);
            } else {
                this.getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any state other than ACTIVE, ONHOLD or DISCONNECTED sets an empty title.
     */
    public void updateCallStateSubInfo(int state) {
        String subStateText = "";
        if (state == RemoteCall.State.ACTIVE) {
            subStateText = getResources().getString(
                    R.string.remotecall_title);
        } else if (state == RemoteCall.State.ONHOLD) {
            subStateText = getResources().getString(
                    R.string.remotecall_title_hold);
        } else if (state == RemoteCall.State.DISCONNECTED) {
            subStateText = getResources().getString(
                    R.string.remotecall_title_ended);
        }
        mCallStateLabel.setText(subStateText);
    }

    /**
     * The add-call entry is hidden only for DISCONNECTED; every other state shows it.
     */
    private void updateMenuBtn(int state) {
        if (state == RemoteCall.State.DISCONNECTED) {
            mAddCallMenuText.setVisibility(View.GONE);
        } else {
            mAddCallMenuText.setVisibility(View.VISIBLE);
        }
    }

   /**
    * The name text size depends on mContactExist. Margin parameters come from name_layout when it
    * exists, otherwise from the name view. They are written back to the same view they came from,
    * and both casts assume MarginLayoutParams.
    */
   private void arrangePrimaryLayout() {
       mPrimaryName.setElegantTextHeight(false);

       float primaryNameTextSize = 0.0f;

       int padding = (int) getResources().getDimension(R.dimen.sec_call_banner_side_padding);

       if(!mContactExist)
           primaryNameTextSize = getResources().getDimension(R.dimen.call_name_text_size);
       else
           primaryNameTextSize = getResources().getDimension(R.dimen.sec_call_photo_contact_name_text_size);

       mPrimaryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryNameTextSize);

       ViewGroup nameLayout = (ViewGroup) getView().findViewById(R.id.name_layout);
       ViewGroup.MarginLayoutParams nameParams = (ViewGroup.MarginLayoutParams) mPrimaryName.getLayoutParams();

       if(nameLayout != null){
           nameParams = (ViewGroup.MarginLayoutParams) nameLayout.getLayoutParams();
       }

       nameParams.topMargin = 0;
       nameParams.rightMargin = padding;
       nameParams.leftMargin = padding;

       if(nameLayout != null){
           nameLayout.setLayoutParams(nameParams);
       }else{
           mPrimaryName.setLayoutParams(nameParams);
       }
   }

    /**
     * A null call counts as ACTIVE; the INVALID start value is always overwritten. The order is
     * menu, then title, then colors.
     */
    public void arrangeLayout(RemoteCall call) {
        int state = RemoteCall.State.INVALID;
        if (call != null) {
            state = call.getState();
        } else {
            state = RemoteCall.State.ACTIVE;
        }

        updateMenuBtn(state);
        updateCallStateSubInfo(state);
        updateTextColor(state);
    }

    /**
     * ACTIVE and ONHOLD share the banner palette, and every other state uses the default palette.
     * ONHOLD also tints the photo and dims the name, number and label to 40% opacity. Every other
     * state clears the tint and restores full opacity, so leaving hold undoes the dimming.
     */
    protected void updateTextColor(int state) {
        int activityNumberColor = getResources().getColor(R.color.sec_incall_call_banner_text_color);
        int activityNumberSubColor = getResources().getColor(R.color.sec_incall_call_banner_subtext_color);
        int defaultStateLabelColor = getResources().getColor(R.color.sec_endcall_state_label_color);
        int defaultColor = getResources().getColor(R.color.sec_incall_call_banner_default_text_color);
        int defaultSubColor = getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color);

        if (state == RemoteCall.State.ACTIVE ||
                state == RemoteCall.State.ONHOLD) {
            if (mCallStateLabel != null) mCallStateLabel.setTextColor(activityNumberColor);
            if (mElapsedTime != null) mElapsedTime.setTextColor(activityNumberColor);
            if (mEriInfoText != null) mEriInfoText.setTextColor(activityNumberSubColor);
            if (mPrimaryName != null) mPrimaryName.setTextColor(activityNumberColor);
            if (mPhoneNumber != null) mPhoneNumber.setTextColor(activityNumberSubColor);
            if (mNumberLabel != null) mNumberLabel.setTextColor(activityNumberSubColor);
        } else {
            if (mCallStateLabel != null) mCallStateLabel.setTextColor(defaultStateLabelColor);
            if (mElapsedTime != null) mElapsedTime.setTextColor(defaultStateLabelColor);
            if (mEriInfoText != null) mEriInfoText.setTextColor(defaultSubColor);
            if (mPrimaryName != null) mPrimaryName.setTextColor(defaultColor);
            if (mPhoneNumber != null) mPhoneNumber.setTextColor(defaultSubColor);
            if (mNumberLabel != null) mNumberLabel.setTextColor(defaultSubColor);
        }

        if (state == RemoteCall.State.ONHOLD) {
            if (mPhoto != null) mPhoto.setColorFilter(getResources().getColor(
                    R.color.incall_call_onhold_photo_bg));
            if (mPrimaryName != null) mPrimaryName.setAlpha(0.4f);
            if (mPhoneNumber != null) mPhoneNumber.setAlpha(0.4f);
            if (mNumberLabel != null) mNumberLabel.setAlpha(0.4f);
        } else {
            if (mPhoto != null) mPhoto.setColorFilter(null);
            if (mPrimaryName != null) mPrimaryName.setAlpha(1.0f);
            if (mPhoneNumber != null) mPhoneNumber.setAlpha(1.0f);
            if (mNumberLabel != null) mNumberLabel.setAlpha(1.0f);
        }
    }

    /**
     * For a conference call the title string replaces the name and the number is kept. For an
     * unknown caller the number becomes the name and the number line is cleared, so it is not
     * shown twice. The name is treated as a number whenever no contact exists. ERI visibility is
     * rechecked on every caller-info update.
     */
    private void setCallerInfo(RemoteCall call) {
        if (call != null) {
            mContactExist = call.isContactExist();
            String name = call.getName();
            String number = call.getNumber();

            if (call.isConferenceCall()) {
                name = getResources().getString(R.string.card_title_conf_call);
            } else if (!mContactExist) {
                name = call.getNumber();
                number = null;
            }

            setPrimaryName(name, !mContactExist);
            setPrimaryPhoneNumber(number);
            setPrimaryLabel(call.getPhoneLabel());
            setPrimaryImage(call);

            updateEriInfoText();
        }
    }

    /**
     * The button appears only after this call is disconnected and the list has no other live call
     * to display. Without a matching contact its text switches to add-to-contacts; otherwise it
     * keeps its current text. Nothing here hides it again.
     */
    private void showEndCallContactBtn(RemoteCall call) {

        if (mBelowButtonLayout != null && mEndCallContactBtn != null && call != null) {
            if (call.getState() == RemoteCall.State.DISCONNECTED
                    && !RemoteCallList.getInstance().hasLiveCallToDisplay()) {

                    if (!call.isContactExist()) {
                        mEndCallContactBtn.setText(getResources()
                                .getString(R.string.secOnscreenAddToContactsText));
                    }

                    mBelowButtonLayout.setVisibility(View.VISIBLE);
                    this.mEndCallContactBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The primary call is read at click time, so it may be null if the list has already dropped
     * it.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Log.d(this, "onClick(View " + view + ", id " + viewId + ")...");
        
        RemoteCall primaryCall = RemoteCallList.getInstance().getPrimaryCall();

        switch (viewId) {
        case R.id.endcall_contact_btn:

            // The action is chosen by comparing the button's text with the view-contact string;
            // any other text is handled as add-to-contact. In either branch a disabled contacts
            // app shows a toast, and the logging event is recorded even when nothing is launched.
            if (mEndCallContactBtn.getText().toString().equals(getResources().getString(R.string.secOnscreenViewContactText))) {
                if (!PackageHelpers.isContactsApplicationEnabled()) {
                    Toast.makeText(InCallApp.getInstance(),
                            R.string.application_not_found, Toast.LENGTH_SHORT).show();
                } else if (primaryCall != null) {
                    PackageHelpers.viewContactClicked(primaryCall.getPersonId());
                }
                CommonAppLogging.mep_viewContact(false);
            } else {
                if (!PackageHelpers.isContactsApplicationEnabled()) {
                    Toast.makeText(InCallApp.getInstance(),
                            R.string.application_not_found, Toast.LENGTH_SHORT).show();
                } else if (primaryCall != null) {
                    PackageHelpers.createContactClicked(primaryCall.getNumber());
                }
                CommonAppLogging.mep_addToContact(false);
            }

            break;
        case R.id.addCallMenuText:
            this.getPresenter().launchDialer();
            CommonAppLogging.mep_addCall(false);
            break;
        default:
            Log.w(this, "onClick: call super onClick");
            break;
        }
    }
    
    final private int EVENT_UPDATE_UI = 0;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment; each
     * updateUI() call posts one separate message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_UPDATE_UI:
                updateUI(RemoteCallList.getInstance());
                break;
            }
        }
    };    
    public void updateUI() {
        mHandler.sendEmptyMessage(EVENT_UPDATE_UI);
    } 
    /**
     * Returns without changes when the list has no primary call or the fragment is no longer
     * added, for example when it is detached before a posted message is handled.
     */
    public void updateUI(RemoteCallList list) {
        if (list.getPrimaryCall() != null) {

            // update UI only when fragment is added
            if (!isAdded()) {
                Log.d(this, "update UI Fail: not isAdded");
                return;
            }

            RemoteCall call = list.getPrimaryCall();
            if (call == null) {
                Log.d(this, "update UI Fail: call is null");
                return;
            }
            
            Log.d(this, "update UI from call: " + call.toString());
            
            setCallerInfo(call);
            arrangeLayout(call);
            showEndCallContactBtn(call);
            
            // The stored state is updated only when it differs, so oldState tracks the latest
            // primary-call state seen.
            if ( 
                    ( list.getPrimaryCall()!= null && oldState != list.getPrimaryCall().getState() ) ){
                oldState = list.getPrimaryCall().getState();                
            } 
               
        }
    }

    public boolean isActivityCreated() {
        return this.mIsActivityCreated;
    }

    /**
     * Requires onViewCreated to have run, since mIndicatorArea is used without a null check.
     */
    public void updateIndicatorArea(boolean isMultiWindow) {
        this.mIndicatorArea.setVisibility(isMultiWindow ? View.GONE : View.VISIBLE);
    }

    
    /**
     * ERI text is hidden only in multi-window mode when the display height is below the minimum
     * dimension. For example, a 400 px height against a 500 px minimum hides it. Outside
     * multi-window it is always shown, and with no activity nothing changes.
     */
    public void updateEriInfoText() {
        Activity parentActivity = getActivity();

        if (parentActivity != null) {
            Display display = parentActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int minHeightForEriText = (int) getResources().getDimension(R.dimen.mw_min_height_for_eri);

            boolean hideEri = false;
            if (parentActivity.isInMultiWindowMode()) {
                if (size.y < minHeightForEriText) {
                    hideEri = true;
                }
            }

            if (!hideEri) {
                mEriInfoText.setVisibility(View.VISIBLE);
            } else {
                mEriInfoText.setVisibility(View.GONE);
            }
        }
    }
}
