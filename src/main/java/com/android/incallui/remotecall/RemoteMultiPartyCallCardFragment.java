/*
 * Shows a remote multi-party call as a two-slot card: a primary call banner on top and a secondary
 * call below, each with a name, an optional number and label, and a circular photo or letter
 * initial. Call data comes from the RemoteCallList singleton through updateUI. updateUI first runs
 * arrangeLayout, which sets the add-call menu, the title, the text colors and the container
 * heights, and then fills in the caller info for the primary and secondary calls. The fragment
 * registers with the RemoteCallPresenter singleton in onCreate and unregisters in onDestroy. The
 * isActivated flag, together with isAdded, decides whether updateUI touches the views at all.
 * Container heights come from display metrics and resource dimensions, and they are recomputed
 * after a configuration change once the next layout pass has finished.
 */
package com.android.incallui.remotecall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.InCallMenu;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.remotecall.utils.RemoteCallUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;

import java.util.List;

/**
 * Handles clicks on the add-call menu text. The remote-call listener callbacks have empty bodies
 * here, so the fragment's own refreshes come from onViewCreated and onResume calling updateUI.
 */
public class RemoteMultiPartyCallCardFragment extends Fragment implements View.OnClickListener,
        RemoteCallPresenter.RemoteCallListener {
    
    /**
     * True from onViewCreated or onResume until onPause. While it is false, updateUI returns
     * without touching any view.
     */
    private boolean isActivated;
    protected Button mOnScreenMenuBtn;
    protected InCallMenu mInCallMenu;
    protected boolean mIsSwapProcessing;
    protected View mSecondaryCallInfoContainer;
    protected ImageView mSecondaryPhoto;
    protected View mSecondaryPhotoContainer;
    protected View mSecondaryPanel;
    protected AnimatorSet mPhotoContainerAnimatorSet;
    protected TextView mSecondaryPhotoText;
    
    protected TextView mPrimaryName;
    protected TextView mPhoneNumber;
    protected TextView mCallStateLabel;
    protected View mCallNumberAndLabel;
    protected ImageView mPhoto;
    protected TextView mPrimaryPhotoText;
    protected View mPhotoContainer;
    protected TextView mNumberLabel;

    protected ViewGroup mPrimaryCallInfo;
    protected View mPrimaryContainer;
    protected View mSecondaryContainer;
    protected TextView mElapsedTime;
    protected TextView mEriInfoText;
    protected TextView mSecondaryCallName;
    protected ViewGroup mIndicatorArea;
    protected View mDivideLine;

    /**
     * Hold the last name, number and label that setPrimary and setSecondary were given. For the
     * secondary call, the number and label are taken from the call object, not from parameters.
     */
    protected String mCurrentPrimaryCallName;
    protected String mCurrentPrimaryCallNumber;
    protected String mCurrentPrimaryCallNumberLabel;
    protected String mCurrentSecondaryCallName;
    protected String mCurrentSecondaryCallNumber;
    protected String mCurrentSecondaryCallNumberLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sec_remote_multiparty_call_card_fragment, container, false);
    }
    
    /**
     * The stub is optional in the layout. When it is absent, mAddCallMenuText stays null.
     */
    private ViewStub mAddCallMenuStub;
    private TextView mAddCallMenuText;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every lookup is made against the freshly inflated view, so these fields point at the
        // current view hierarchy after each onCreateView. Most setters below null-check the fields
        // they use, because a layout variant may lack some ids.
        mPrimaryContainer = view.findViewById(R.id.secMultipartyPrimary);
        mPhoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        mPrimaryName = (TextView) view.findViewById(R.id.name);
        mNumberLabel = (TextView) view.findViewById(R.id.label);
        mPhotoContainer = view.findViewById(R.id.photoContainer);
        mPhoto = (ImageView) view.findViewById(R.id.photo);
        mPrimaryPhotoText = (TextView) view.findViewById(R.id.photoText);
        mCallNumberAndLabel = view.findViewById(R.id.labelAndNumber);
        mElapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
        mEriInfoText = (TextView) view.findViewById(R.id.eriInfoText);
        mPrimaryCallInfo = (ViewGroup) view.findViewById(R.id.primary_call_banner);
        mCallStateLabel = (TextView) view.findViewById(R.id.callStateLabel);

        mSecondaryContainer = view.findViewById(R.id.secMultipartySecondary);
        mSecondaryCallInfoContainer = view.findViewById(R.id.multipartySecondaryCallInfo);
        mSecondaryCallName = (TextView) view.findViewById(R.id.secondaryName);
        mSecondaryPhotoContainer = view.findViewById(R.id.secondaryPhotoContainer);
        mSecondaryPhoto = (ImageView) view.findViewById(R.id.secondaryPhoto);
        mSecondaryPhotoText = (TextView) view.findViewById(R.id.secondaryPhotoText);
        
        // Turns off elegant text height for the primary name, so the view uses the font's normal
        // line metrics.
        mPrimaryName.setElegantTextHeight(false);

        mOnScreenMenuBtn = (Button) view.findViewById(R.id.onScreenMenuBtn);

        mIndicatorArea = (ViewGroup) view.findViewById(R.id.indicator_area);
        mDivideLine = view.findViewById(R.id.divideLine);

        mAddCallMenuStub = (ViewStub) view.findViewById(R.id.volte_addcall_stub);
        // inflate() replaces the stub in the hierarchy with its layout, so the stub is found, and
        // inflated, only once for each newly created view. The click listener is attached only
        // after the menu text exists.
        if (mAddCallMenuStub != null) {
            mAddCallMenuStub.inflate();
            mAddCallMenuText = (TextView) view.findViewById(R.id.addCallMenuText);
            mAddCallMenuText.setOnClickListener(this);
        }
        // The flag must be set before updateUI, otherwise this first refresh would be rejected by
        // the isActivated check.
        isActivated = true;
        getContainerHeight();
        updateUI(getRemoteCallList());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This registration is paired with removeListener in onDestroy, so the presenter holds
        // this fragment only between those two lifecycle calls.
        if (isAdded()) {
            RemoteCallPresenter.getInstance().addListener(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        com.android.incallui.Log.d(this, "onConfigurationChanged");
        super.onConfigurationChanged(config);
        // Views have not been measured for the new configuration yet, so the container sizes are
        // recomputed on the next global layout instead of here.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The view can be destroyed before the layout pass runs. The listener
                        // removes itself on its first live callback, so updateContainerLayout runs
                        // once for each configuration change.
                        if (getView() != null) {
                            final ViewTreeObserver observer = getView().getViewTreeObserver();
                            if (observer.isAlive()) {
                                observer.removeOnGlobalLayoutListener(this);
                                updateContainerLayout();
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        com.android.incallui.remotecall.utils.Log.i(this, "Set isActivated as true");
        // The flag is set before updateUI so the refresh on resume is not skipped. The indicator
        // area is hidden while the activity is in multi-window mode.
        isActivated = true;
        if (getActivity() != null) {
            updateIndicatorArea(getActivity().isInMultiWindowMode());
        }
        updateUI(getRemoteCallList());
        super.onResume();
        Log.d(this, "onResume..");
    }

    @Override
    public void onPause() {
        com.android.incallui.remotecall.utils.Log.i(this, "Set isActivated as false");
        // Clearing the flag makes any updateUI call between pause and the next resume a no-op.
        isActivated = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(this, "onDestroy..");
        RemoteCallPresenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        com.android.incallui.Log.i(this, "onDestroyView...");
        super.onDestroyView();
    }

    /**
     * Handle clicks from the child views in this fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d(this, "onClick(View " + v + ", id " + id + ")..");

        // Only the add-call menu text is handled here. Clicks from any other id fall through
        // without action.
        switch (id) {
            case R.id.addCallMenuText:
                Log.d(this, "onClick add call menu");
                // Asks the presenter to open the dialer, then records the add-call event with
                // false as its argument.
                RemoteCallPresenter.getInstance().launchDialer();
                CommonAppLogging.mep_addCall(false);
                break;
            default:
                break;
        }
    }

    public RemoteCallPresenter getRemotePresenter() {
        return RemoteCallPresenter.getInstance();
    }

    /**
     * Creates the menu lazily on first use, with the fragment view's context, so it needs the view
     * to exist at that moment. Later calls return the same instance.
     */
    public InCallMenu getInCallMenu(){
        if (mInCallMenu == null) {
            mInCallMenu = new InCallMenu(getView().getContext());
        }
        return mInCallMenu;
    }
    
    /**
     * INVISIBLE is used rather than GONE, so the card keeps its layout space while hidden. Before
     * onCreateView or after the view is destroyed, the call only logs.
     */
    public void setVisible(boolean visible) {
        if (getView() == null){
            Log.d(this, "setVisible - - getView() == null");
            return;
        }

        if (visible) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a contact, the name, number and label are filled in. Otherwise the name slot shows the
     * conference title or the raw number, forced to left-to-right, and the number and label views
     * keep whatever they showed before. A null call changes nothing.
     */
    public void setPrimaryCallerInfo(RemoteCall call) {
        if (call != null) {
            boolean nameIsNumber = true;
            if (call.isContactExist()) {
                nameIsNumber = false;
                setPrimaryName(call.getName(), nameIsNumber);
                setPrimaryPhoneNumber(call.getNumber());
                setPrimaryLabel(call.getPhoneLabel());
            } else {
                if (call.isConferenceCall()) {
                  // Display conference call string
                  setPrimaryName(getResources().getString(R.string.card_title_conf_call),
                          nameIsNumber);
                } else {
                  // Display number as call name
                  setPrimaryName(call.getNumber(), nameIsNumber);
                }
             }
            setPrimaryImage(call);
        }
    }

    /**
     * A null call hides the whole secondary area, including the divider. Otherwise the area is
     * shown first and then filled using the same contact, conference and number rules as the
     * primary call, but only the name and image are set.
     */
    public void setSecondaryCallerInfo(RemoteCall call){
        if (call == null){
            Log.d(this, "Remote secondary call is null");
            showSecondaryContainer(false);
        } else {
            showSecondaryContainer(true);
            boolean nameIsNumber = true;
            if (call.isContactExist()) {
                nameIsNumber = false;
                setSecondaryName(call.getName(), nameIsNumber);
            } else {
                if (call.isConferenceCall()) {
                    // Display conference call string
                    setSecondaryName(getResources().getString(R.string.card_title_conf_call),
                            nameIsNumber);
                } else {
                    // Display number as call name
                    setSecondaryName(call.getNumber(), nameIsNumber);
                }
            }
            setSecondaryImage(call);
        }
    }

    /**
     * An empty or null label hides the view with GONE and keeps its old text, which stays
     * invisible.
     */
    public void setPrimaryLabel(String label) {
        if (mNumberLabel != null) {
            if (!TextUtils.isEmpty(label)) {
                mNumberLabel.setText(label);
                mNumberLabel.setVisibility(View.VISIBLE);
            } else {
                mNumberLabel.setVisibility(View.GONE);
            }
        }
    }
    
    public void setPrimaryPhoneNumberLocator(String locator){
        
    }

    /**
     * An empty name shows the "unknown" string and leaves the text direction unchanged. A number
     * is forced to left-to-right, so in a right-to-left locale "+1 555" is not reordered. Real
     * names inherit the direction of their parent.
     */
    public void setPrimaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            mPrimaryName.setText(getResources().getString(R.string.unknown));
        } else {
            mPrimaryName.setText(name);
            int nameDirection = View.TEXT_DIRECTION_INHERIT;
            if (nameIsNumber) {
                nameDirection = View.TEXT_DIRECTION_LTR;
            }
            mPrimaryName.setTextDirection(nameDirection);
        }
    }

    /**
     * An empty number clears the text and removes the view from layout. A non-empty number is
     * always laid out left-to-right.
     */
    public void setPrimaryPhoneNumber(String number) {
        if (mPhoneNumber != null) {

            // Set the number
            if (TextUtils.isEmpty(number)) {
                mPhoneNumber.setText(null);
                mPhoneNumber.setVisibility(View.GONE);
            } else {
                mPhoneNumber.setText(number);
                mPhoneNumber.setVisibility(View.VISIBLE);
                mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
    }

    /**
     * Synchronized on the fragment, so it cannot interleave with setSecondaryImage. A real photo
     * is preferred and cropped to a circle of the photo-size dimension. Without a photo, a contact
     * whose name starts with a letter gets that letter as text, and every other case gets the
     * circled default image.
     */
    public synchronized void setPrimaryImage(RemoteCall call) {
        if (call == null || mPhoto == null || mPrimaryPhotoText == null) {
            return;
        }

        Drawable photo = call.getPhoto();
        // The initial text is cleared and hidden first, so a letter left from an earlier call
        // never overlays a new photo.
        mPrimaryPhotoText.setText(null);
        mPrimaryPhotoText.setVisibility(View.GONE);
        if (photo != null) {
            Log.d(this, "set primary image : " + photo.toString());
            photo = GraphicResourceUtils.getCircledDrawable(photo,
                    (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
            setDrawableToImageView(mPhoto, photo);

        } else {
            Log.d(this, "primary image is null");
            if (call.isContactExist()) {
                // The initial is used only when the name starts with a letter. For example, "Anna"
                // gives "A", while "1 Office" gives null. In the null case the circled default
                // image is shown.
                String char1 = (TextUtils.isEmpty(call.getName())) ? null : (Character
                        .isLetter(call.getName().charAt(0)) ? call.getName().substring(0, 1) : null);
                if (!TextUtils.isEmpty(char1)) {
                    // The image is cleared so that only the initial letter is visible in the photo
                    // slot.
                    mPhoto.setImageDrawable(null);
                    mPrimaryPhotoText.setText(char1);
                    mPrimaryPhotoText.setVisibility(View.VISIBLE);
                } else {
                    photo = getResources().getDrawable(R.drawable.voicecall_multiparty_single_img);
                    photo = GraphicResourceUtils.getCircledDrawable(photo,
                            (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
                    setDrawableToImageView(mPhoto, photo);
                }
            } else {
                Log.d(this, "set primaryImage as Default image");
                photo = getResources().getDrawable(R.drawable.voicecall_multiparty_single_img);
                photo = GraphicResourceUtils.getCircledDrawable(photo,
                        (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
                setDrawableToImageView(mPhoto, photo);
            }
        }
    }

    /**
     * Does nothing for a null view, so callers can pass image fields that the layout may lack.
     */
    private void setDrawableToImageView(ImageView view, Drawable drawable) {
        if (view == null) {
            com.android.incallui.remotecall.utils.Log.v(this, "view is null");
            return;
        }
           view.setImageDrawable(drawable);
    }

    public void setSecondaryLabel(String label) {
        if (mNumberLabel != null) {
            if (!TextUtils.isEmpty(label)) {
                mNumberLabel.setText(label);
                mNumberLabel.setVisibility(View.VISIBLE);
            } else {
                mNumberLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as setPrimaryName: an empty name shows "unknown", a number is forced
     * left-to-right, and a real name inherits its direction.
     */
    public void setSecondaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            mSecondaryCallName.setText(getResources().getString(R.string.unknown));
        } else {
            mSecondaryCallName.setText(name);
            int nameDirection = View.TEXT_DIRECTION_INHERIT;
            if (nameIsNumber) {
                nameDirection = View.TEXT_DIRECTION_LTR;
            }
            mSecondaryCallName.setTextDirection(nameDirection);
        }
    }

    /**
     * Does nothing unless the multi-party display is needed. The label comes from the call's phone
     * label, not from a parameter. The number-and-label row is shown for a contact only when
     * either the number or that label is non-empty; for non-contacts its visibility is left as it
     * was.
     */
    public void setPrimary(String number, String name, boolean nameIsNumber, boolean showInCallScreenMmi,
            boolean isConference, RemoteCall call) {
        mIsSwapProcessing = false;
        if (!RemoteCallUtils.needToShowMultiparty()) {
            com.android.incallui.remotecall.utils.Log.v(this, "setPrimary: current state is not multi-party");
        } else {
            String nameForCall = null;
            if (call != null) {
                nameForCall = call.getPhoneLabel();
                call.getPhoto();
            }

            // Each displayed value is also stored in its mCurrent field, so the fields mirror what
            // the primary banner shows.
            setPrimaryName(name, nameIsNumber);
            this.mCurrentPrimaryCallName = name;

            if (mCallNumberAndLabel != null && call != null && call.isContactExist()) {
                if (!TextUtils.isEmpty(number) || !TextUtils.isEmpty(nameForCall)) {
                    mCallNumberAndLabel.setVisibility(View.VISIBLE);
                } else {
                    mCallNumberAndLabel.setVisibility(View.GONE);
                }
            }

            setPrimaryPhoneNumber(number);
            this.mCurrentPrimaryCallNumber = number;
            
            setPrimaryLabel(nameForCall);
            this.mCurrentPrimaryCallNumberLabel = nameForCall;
        }
    }

    public void setSecondary(boolean showInCallScreenMmi, String name, boolean nameIsNumber,
            String label, Drawable providerInfo, boolean isConference, boolean animate, RemoteCall call) {
        Log.d(this, "Setting secondary call");

        // For a contact, the stored secondary number and label come from the call. For a
        // non-contact they are cleared. A null call leaves them unchanged, and setSecondaryImage
        // then returns early.
        if (call != null) {
            if (call.isContactExist()) {
                this.mCurrentSecondaryCallNumber = call.getNumber();
                this.mCurrentSecondaryCallNumberLabel = call.getPhoneLabel();
            } else {
                this.mCurrentSecondaryCallNumber = null;
                this.mCurrentSecondaryCallNumberLabel = null;
            }
        }
        
        setSecondaryName(name, nameIsNumber);
        this.mCurrentSecondaryCallName = name;

        setSecondaryImage(call);
    }

    /**
     * Works like setPrimaryImage, but first dims the secondary photo container to 0.4 alpha on
     * every call, so the secondary caller always looks inactive.
     */
    public synchronized void setSecondaryImage(RemoteCall call) {
        if (call == null || mSecondaryPhoto == null || mSecondaryPhotoText == null) {
            return;
        }

        if (mSecondaryPhotoContainer != null) {
            mSecondaryPhotoContainer.setAlpha(0.4f);
        }

        Drawable photo = call.getPhoto();

        mSecondaryPhotoText.setText(null);
        mSecondaryPhotoText.setVisibility(View.GONE);
        if (photo != null) {
            photo = GraphicResourceUtils.getCircledDrawable(photo,
                    (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
            setDrawableToImageView(mSecondaryPhoto, photo);
        } else {
            if (call.isContactExist()) {
                Log.d(this, "secondary caller exists in contact");
                // Same initial rule as the primary image. If the name does not start with a
                // letter, the circled default image is shown.
                String char1 = (TextUtils.isEmpty(call.getName())) ? null : (Character.isLetter(call
                                .getName().charAt(0)) ? call.getName().substring(0, 1) : null);
                if (!TextUtils.isEmpty(char1)) {
                    mSecondaryPhoto.setImageDrawable(null);
                    mSecondaryPhotoText.setText(char1);
                    mSecondaryPhotoText.setVisibility(View.VISIBLE);
                } else {
                    photo = getResources().getDrawable(R.drawable.voicecall_multiparty_single_img);
                    photo = GraphicResourceUtils.getCircledDrawable(photo,
                            (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
                    setDrawableToImageView(mSecondaryPhoto, photo);
                }
            } else {
                Log.d(this, "set secondaryImage as Default image");
                photo = getResources().getDrawable(R.drawable.voicecall_multiparty_single_img);
                photo = GraphicResourceUtils.getCircledDrawable(photo,
                        (int) getResources().getDimension(R.dimen.sec_remote_multiparty_call_photo_size));
                setDrawableToImageView(mSecondaryPhoto, photo);
            }
        }
    }

    /**
     * Resets the state label to the remote call title each time arrangeLayout runs.
     */
    public void initCallStateSubInfo() {
        mCallStateLabel.setText(R.string.remotecall_title);
    }

    /**
     * A window-state-changed event carries only the primary name and number. Other event types
     * also carry the secondary name. The method always reports the event as handled.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            dispatchPopulateAccessibilityEvent(event, mPrimaryName);
            dispatchPopulateAccessibilityEvent(event, mPhoneNumber);
        } else {
            dispatchPopulateAccessibilityEvent(event, mPrimaryName);
            dispatchPopulateAccessibilityEvent(event, mPhoneNumber);
            dispatchPopulateAccessibilityEvent(event, mSecondaryCallName);
        }
        return true;
    }

    /**
     * Counts the event's text entries before dispatch. If the view added none, a null entry is
     * appended so that each view keeps a fixed index. For example, if the name adds "Anna" and the
     * number adds nothing, the list becomes ["Anna", null], and the secondary name lands at index
     * 2.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent event, View view) {
        if (view == null) {
            return;
        }
        final List<CharSequence> eventText = event.getText();
        int size = eventText.size();
        view.dispatchPopulateAccessibilityEvent(event);
        // if no text added write null to keep relative position
        if (size == eventText.size()) {
            eventText.add(null);
        }
    }

    private RemoteCallList getRemoteCallList(){
        return RemoteCallList.getInstance();
    }

    /**
     * Get the top position of photo container.
     */
    private int getPhotoMargin(int containerHeight){
        // Centers the photo vertically in its container. For example, a 400px container with a
        // 200px photo gives a top margin of (400 - 200) / 2 = 100px. The result goes negative when
        // the container is shorter than the photo.
        return (containerHeight - (int) getResources().getDimension(
                R.dimen.sec_multiparty_call_photo_size)) / 2 ;
    }

    /**
     * Get the height of each of the primary and secondary containers.
     */
    private int getContainerHeight(){
        // Needs the fragment view to exist, because the window manager is reached through its
        // context.
        Display display = ((WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Compares the density from the app's resources with the real display density. A mismatch
        // selects the status-bar branch below.
        float fontScale = getResources().getDisplayMetrics().density;
        float realFontScale = metrics.density;

        int indicatorHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
        int headerHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_state_layout_height);
        int statusBarHeight = (int) getResources().getDimension(R.dimen.caption_height);
        int navigationBarHeight = (int) getResources().getDimension(R.dimen.navigation_bar_area_height);
        int minHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_minimum_height);

        int containerHeight = 0;
        // The branches are checked in order. In full screen with no keyboard cover, 60% of the
        // screen height minus the indicator and navigation bars is used, then the header is
        // subtracted. For example, with heightPixels 2000, indicator 100, nav 100 and header 120:
        // (2000 - 200) * 0.6 - 120 = 960.
        if (!UiAdapter.getInstance().isShowMultiWindowMode() && !InCallUtils.isMobileKeyboardCovered()) {
            containerHeight = (int) ((getResources().getDisplayMetrics().heightPixels
                    - indicatorHeight
                    - navigationBarHeight) * 0.6 - headerHeight);
        } else if (fontScale != realFontScale) {
            // The other branches use different bases: the status-bar-reduced height when the
            // densities differ, the display height minus the indicator when the keyboard covers,
            // and the raw display height otherwise. The header is always subtracted after the 60%
            // scaling.
            containerHeight = (int) ((getResources().getDisplayMetrics().heightPixels - statusBarHeight) * 0.6 - headerHeight);
        } else if (InCallUtils.isMobileKeyboardCovered()) {
            containerHeight = (int) ((display.getHeight() - indicatorHeight) * 0.6 - headerHeight);
        } else {
            containerHeight = (int) (display.getHeight() * 0.6 - headerHeight);
        }

        // The total is split between the primary and secondary containers. Below the minimum, half
        // of the minimum is used instead. For example, with a 400px minimum, a computed 300 gives
        // 200, while 960 gives 480.
        if (containerHeight < minHeight) {
            containerHeight = minHeight / 2;
        } else {
            containerHeight = containerHeight / 2; // Calculate each container (primary and secondary)
        }
        return containerHeight;
    }

    /**
     * Returns without touching any view when there is no primary call. Otherwise it updates the
     * menu, the title, the number row, the colors and finally the container sizes, using the
     * primary call's state.
     */
    public void arrangeLayout(RemoteCallList callList) {
        final RemoteCall call = callList.getPrimaryCall();
        if (call == null) {
            com.android.incallui.remotecall.utils.Log.d(this, "update UI Fail: call is null");
            return;
        }
        com.android.incallui.remotecall.utils.Log.d(this, "update UI from call: " + call.toString());

        int state = RemoteCall.State.ACTIVE;
        if (call != null) {
            state = call.getState();
        }
        updateMenuBtn(state);
        initCallStateSubInfo();
        arrangePrimaryLayout();
        updateTextColor(state);
        updateContainerLayout();
    }

    /**
     * Hides the number-and-label row when there is no primary call or the caller is not a contact.
     * For contacts, the row's visibility is left for setPrimary to decide.
     */
    private void arrangePrimaryLayout() {
        if (getRemoteCallList().getPrimaryCall() == null) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        } else if (!getRemoteCallList().getPrimaryCall().isContactExist()) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Active and on-hold calls use the banner colors, and every other state uses the duration and
     * default colors. On hold, the photo is also tinted and the text faded to 0.4. Any other state
     * clears the tint and restores full alpha, so hold styling does not linger after the call is
     * resumed.
     */
    protected void updateTextColor(int state) {
        final int labelTextColor = getResources().getColor(R.color.sec_incall_call_banner_text_color);
        final int numberTextColor = getResources().getColor(R.color.sec_incall_call_banner_subtext_color);
        final int durationTextColor = getResources().getColor(R.color.sec_endcall_state_label_color);
        final int defaultLabelTextColor = getResources().getColor(R.color.sec_incall_call_banner_default_text_color);
        final int defaultNumberTextColor = getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color);

        if (state == RemoteCall.State.ACTIVE || state == RemoteCall.State.ONHOLD) {
            if (mCallStateLabel != null) {
                mCallStateLabel.setTextColor(labelTextColor);
            }
            if (mElapsedTime != null) {
                mElapsedTime.setTextColor(labelTextColor);
            }
            if (mEriInfoText != null) {
                mEriInfoText.setTextColor(numberTextColor);
            }
            if (mPrimaryName != null) {
                mPrimaryName.setTextColor(labelTextColor);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setTextColor(numberTextColor);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setTextColor(numberTextColor);
            }
        } else {
            if (mCallStateLabel != null) {
                mCallStateLabel.setTextColor(durationTextColor);
            }
            if (mElapsedTime != null) {
                mElapsedTime.setTextColor(durationTextColor);
            }
            if (mEriInfoText != null) {
                mEriInfoText.setTextColor(defaultNumberTextColor);
            }
            if (mPrimaryName != null) {
                mPrimaryName.setTextColor(defaultLabelTextColor);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setTextColor(defaultNumberTextColor);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setTextColor(defaultNumberTextColor);
            }
        }

        if (state == RemoteCall.State.ONHOLD) {
            if (mPhoto != null) {
                mPhoto.setColorFilter(getResources().getColor(R.color.incall_call_onhold_photo_bg));
            }
            if (mPrimaryName != null) {
                mPrimaryName.setAlpha(0.4f);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setAlpha(0.4f);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setAlpha(0.4f);
            }
        } else {
            if (mPhoto != null) {
                mPhoto.setColorFilter(null);
            }
            if (mPrimaryName != null) {
                mPrimaryName.setAlpha(1.0f);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setAlpha(1.0f);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setAlpha(1.0f);
            }
        }
    }

    /**
     * Gives both containers the same height and both photos the same top margin. setLayoutParams
     * is called again after changing the params so that a new layout is requested. The casts
     * assume both containers and both photo containers sit inside LinearLayouts.
     */
    private void updateContainerLayout() {
        int containerHeight = getContainerHeight();

        LinearLayout.LayoutParams primaryLayoutParams = (LinearLayout.LayoutParams) mPrimaryContainer.getLayoutParams();
        LinearLayout.LayoutParams secondaryLayoutParams = (LinearLayout.LayoutParams) mSecondaryContainer.getLayoutParams();
        primaryLayoutParams.height = containerHeight;
        secondaryLayoutParams.height = containerHeight;
        mPrimaryContainer.setLayoutParams(primaryLayoutParams);
        mSecondaryContainer.setLayoutParams(secondaryLayoutParams);

        int photoMargin = getPhotoMargin(containerHeight);
        LinearLayout.LayoutParams primaryPhotoLayoutParams =  (LinearLayout.LayoutParams) mPhotoContainer.getLayoutParams();
        LinearLayout.LayoutParams secondaryPhotoLayoutParams =  (LinearLayout.LayoutParams) mSecondaryPhotoContainer.getLayoutParams();
        primaryPhotoLayoutParams.topMargin = photoMargin;
        secondaryPhotoLayoutParams.topMargin = photoMargin;
        mPhotoContainer.setLayoutParams(primaryPhotoLayoutParams);
        mSecondaryPhotoContainer.setLayoutParams(secondaryPhotoLayoutParams);
    }

    /**
     * The add-call menu is hidden only for a disconnected call and shown for every other state.
     */
    private void updateMenuBtn(int state){
        if (state == RemoteCall.State.DISCONNECTED) {
            mAddCallMenuText.setVisibility(View.GONE);
        } else {
            mAddCallMenuText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the work while paused or detached. The primary and secondary calls are read from the
     * singleton, and the passed list is used only by arrangeLayout. Layout and colors are set
     * before the caller info is filled in.
     */
    public void updateUI(RemoteCallList callList) {
        if (!isActivated || !isAdded()) {
            com.android.incallui.remotecall.utils.Log.d(this, "update UI Fail: not isActivated or not isAdded");
            return;
        } else {
            final RemoteCall primaryCall = RemoteCallList.getInstance().getPrimaryCall();
            final RemoteCall secondaryCall = RemoteCallList.getInstance().getSecondaryCall();

            arrangeLayout(callList);
            updateEriInfoText();
            setPrimaryCallerInfo(primaryCall);
            setSecondaryCallerInfo(secondaryCall);

        }
    }

    @Override
    public void onRemoteCallAdded() {
    }

    @Override
    public void onRemoteCallRemoved() {
    }

    @Override
    public void onRemoteCallStateChanged(RemoteCallList callList) {
    }

    @Override
    public void onRemoteCallEnded() {
    }

    private void updatePhotoContainer(boolean isVideoCall, boolean animate){
        if (mPhotoContainer != null){
            mPhotoContainerAnimatorSet = new AnimatorSet();
        } else {

            //To make photo to default pos
            ObjectAnimator photoAnimation =
                    ObjectAnimator.ofFloat(mPhotoContainer, View.ALPHA, 1.0f);
            mPhotoContainerAnimatorSet.play(photoAnimation);
            mPhotoContainerAnimatorSet.setDuration(0);
            mPhotoContainerAnimatorSet.start();
        }
    }
    
    /**
     * The indicator area is removed from layout in multi-window mode and shown otherwise.
     */
    public void updateIndicatorArea(boolean isInMultiWindowMode) {
        mIndicatorArea.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The ERI text is hidden only in multi-window mode when the window is shorter than the minimum
     * dimension. For example, with a 500px minimum, a 400px multi-window window hides it, while
     * full screen always shows it. Without an activity, the visibility is left unchanged.
     */
    public void updateEriInfoText() {
        if (mEriInfoText == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity != null) {

            final Display display = activity.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);

            final int minHeight = (int) getResources().getDimension(R.dimen.mw_min_height_for_eri);
            boolean isVisible = !(activity.isInMultiWindowMode() && size.y < minHeight);
            if (isVisible) {
                mEriInfoText.setVisibility(View.VISIBLE);
            } else {
                mEriInfoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the secondary info, photo, panel and divider together. While the mobile
     * keyboard covers the screen, the photo container's visibility is left as it was.
     */
    protected void showSecondaryContainer(boolean show) {
        if (mSecondaryCallInfoContainer != null) {
            mSecondaryCallInfoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mSecondaryPhotoContainer != null && !InCallUtils.isMobileKeyboardCovered()) {
            mSecondaryPhotoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mSecondaryPanel != null) {
            mSecondaryPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mDivideLine != null) {
            mDivideLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
