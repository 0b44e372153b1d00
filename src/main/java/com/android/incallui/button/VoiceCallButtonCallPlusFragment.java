/*
 * Drives the button area of a voice call screen: one swipeable pager shows a composer page, the
 * main call buttons and a page of shortcut apps, and the pages shown depend on call state and on
 * composer content. inflatePagerContainer sets the page index fields and binds either the outgoing
 * adapter or the in-call adapter to the same pager view. Each adapter builds its pages on demand
 * and then refreshes every button through updateVoiceCallButtons. Two CursorLoaders keyed on the
 * separator-stripped number feed updateView, which stores composer fields and rebuilds the pager,
 * and updateUiEntryPoint, which picks the call-plus or extra volume button. Handler timers send
 * the pager back to the in-call page five seconds after it leaves it.
 */
package com.android.incallui.button;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.incallui.Log;
import com.android.incallui.button.widget.SecVoiceButton;
import com.android.incallui.util.VoWifiStateTracker;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.VoiceCallAppLogging;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import android.os.Bundle;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.UIEntryPointsContract;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.PhoneModeUtils;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.vt.config.VideoCallFeature;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.util.CallAnimationUtils;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Point;
import android.widget.ImageButton;
import android.content.IntentFilter;
import android.hardware.SensorEvent;
import android.support.v4.view.PagerAdapter;

// Voice call button fragment holding the view pager, call-plus page state, sensor and
// dialog fields, and the handler and listeners used by this fragment.
public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    /**
     * These are Bundle keys for loader arguments. The query methods and onCreateLoader write and
     * read the literal strings "ARG_MSISDN" and "ARG_COLUMNS" directly, so renaming these
     * constants alone does not change the keys in use.
     */
    private static final String ARG_COLUMNS = "ARG_COLUMNS";
    private static final String ARG_MSISDN = "ARG_MSISDN";

    /**
     * Loader ids. queryForCallPlusContent, queryForCallPlusEntrypoint and queryForSwappedCall pass
     * the literals 1 and 2, which equal these values. onCreateLoader, onLoadFinished and
     * onLoaderReset dispatch on the same numbers.
     */
    private static final int CALLCONTENT_LOADER = 1;
    private static final int UI_ENTRY_POINTS_LOADER = 2;
    /**
     * onCreateView writes the literal weight 50.0f in desktop mode, which is the same value as
     * this constant.
     */
    private static final int CALLPLUS_LAYOUT_WEIGHT_DEXMODE = 50;
    public static final String CAPABILITY_CRANE = "gsma.callcomposer";

    /**
     * These characters are the same ',' ';' and 'N' that isNonSeparator keeps as literals, so
     * stripSeparators keeps pause, wait and wildcard markers in a number.
     */
    private static final char PAUSE = ',';
    private static final char WAIT = ';';
    private static final char WILD = 'N';

    /**
     * Both locks are static, so every instance of this fragment shares them.
     * lockForInflateInCallButtons wraps the RcsShareUI availability setters.
     * lockForInflatePagerContainer wraps every write of the page index fields and
     * OutgoingPagerAdapter.getCount's read of PAGE_COUNT_OUT.
     */
    private static Object lockForInflateInCallButtons = new Object();
    private static Object lockForInflatePagerContainer = new Object();
    /**
     * Each value is a single distinct bit, so the four can be OR'd into one long mask and tested
     * with &. Together they form 0x000000F000000000L.
     */
    public static long FEATURE_ENRICHED_CALL_COMPOSER = 0x0000001000000000L; // b36 2^36
    public static long FEATURE_ENRICHED_SHARED_MAP = 0x0000002000000000L; // b37 2^37
    public static long FEATURE_ENRICHED_SHARED_SKETCH = 0x0000004000000000L; // b38 2^38
    public static long FEATURE_ENRICHED_POST_CALL = 0x0000008000000000L; // b39 2^39
    /**
     * The scroll state is static, so all instances and both pagers share it. mPageChangeListener
     * writes it, both adapters' instantiateItem reset it to idle, and onDestroy writes 0, the
     * library's idle value. InCallViewPager.onInterceptTouchEvent reads it to decide whether to
     * steal touches.
     */
    private static int mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private AnimatorSet mMoveButtonsAnimatorSet;
    /**
     * animateForManager rebuilds this set on every call and keeps it so the next call can see
     * whether the previous animation is still running.
     */
    protected AnimatorSet mMoveButtonsAnimatorSetForManager;
    private View mInCallButtons;
    private ViewGroup mInCallButtonLayout;
    private View mCenterOfButtons;
    private SecVoiceButton mSwitchCallButton;
    private ToggleButton mMuteButton;
    private ToggleButton mSpeakerButton;
    private ToggleButton mExtraVolumeButton;
    private Button mDialpadButton;
    private Button mShareButton;
    private Button mMemoButton;
    private Button mPlannerButton;
    private Button mInternetButton;
    private Button mMessageButton;
    private Button mCameraButton;
    private Button mContactButton;
    private Button mEmailButton;

    private Button mAddCallButton; // decide it will be visible
    private Button mCallPlus; // decide it will be visible
    private Button mOneWayCameraButton; // decide it will be visible
    private Button mPromotedButton; // decide it will be visible
    protected View mVoiceCallButtonContainer;
    private LinearLayout imageLayout;
    private LinearLayout mapimageLayout;
    private ImageView mCallPlusImportance;
    private TextView mCallPlusImportanceText;
    private ImageView mCallPlusImageMap;
    private ImageView mCallPlusMap;
    private TextView mCallPlusSubject;
    private TextView mCallPlusAddress;
    private CardView mCallPlusMapCard;
    private CardView mCallPlusImageMapCard;
    private RelativeLayout importanceLayout;
    private LinearLayout mapLayout;
    private Switch mCallPlusImportanceToggleButton;
    private ImageView mCallPlusSubjectIcon;

    private View mParentView;
    private InCallViewPager mPager;
    private InCallPagerAdapter mPagerAdapter;
    private InCallViewPager mPager_out;
    private OutgoingPagerAdapter mPagerAdapter_out;
    private View mPagerIndicator;
    private View mPagerIndicatorLeft;
    protected View mPagerIndicatorLeftWrapper;
    private View mPagerIndicatorRight;
    protected View mPagerIndicatorRightWrapper;

    private ViewStub mCallPlusStub;

    private ViewStub mOneWayCameraButtonStub;
    private ViewStub mPromotedButtonStub;
    private ViewStub mShareButtonStub;
    private ViewStub mSwitchCallButtonStub;

    /**
     * These are page positions, not fixed constants. PAGE_CALLPLUS of -1 means there is no
     * composer page; inflatePagerContainer switches PAGE_CALLPLUS/PAGE_INCALL between (-1, 0) and
     * (0, 1). PAGE_EXTRA stays 1. PAGE_COUNT is the in-call adapter's page count.
     */
    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;
    private int PAGE_COUNT = 2;

    /**
     * PAGE_COUNT_OUT is the page count of OutgoingPagerAdapter. It is 2 only when the composer
     * page is offered during an outgoing call.
     */
    private int PAGE_COUNT_OUT = 1;

    /**
     * While true it blocks enabling of call-plus and the two-page outgoing layout. It starts
     * false.
     */
    private boolean is2G = false;

    /**
     * popupWindow holds the full-size composer image dialog so onBackPress and onDestroy can
     * dismiss it. popupWindow_map is dismissed in the same places but is not nulled afterwards.
     */
    Dialog popupWindow = null;
    PopupWindow popupWindow_map = null;

    private static final int NETWORK_2G = 0;
    private static final int NETWORK_3G = 1;
    private static final int NETWORK_4G = 2;
    private static final int NETWORK_UNKNOWN = 3;

    /**
     * The two zeros mean no coordinates have been parsed yet. updateView parses the location
     * string only while both are 0.0, and onDestroy resets them.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private boolean isBB = false;
    /**
     * setCallPlusMapImage builds this bitmap when the image's EXIF orientation needs a turn. The
     * image popup reuses it instead of loading the URI again.
     */
    Bitmap rotated = null;
    /**
     * orientation holds the last EXIF orientation read by setCallPlusMapImage. It keeps its old
     * value if a later read fails.
     */
    private int orientation = 0;
    private boolean isoutgoing = false;
    /**
     * updateView sets isCallPlus to true when the composer query returns a row. inflateCallPlus
     * then chooses the populated or the empty composer layout from it.
     */
    private boolean isCallPlus = false;
    /**
     * updateUiEntryPoint sets isUiEntery. When the ims_crane feature is off, inflateInCallButtons
     * only offers call-plus while it is true.
     */
    private boolean isUiEntery = false;
    /**
     * These are composer values filled by updateView from the loader row. When mImportance is 0
     * and all the strings are null, inflatePagerContainer treats composer content as absent and
     * gives an in-call pager a single page.
     */
    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocationLatLong = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private String mAction = null;
    private String mUri = null;
    /**
     * msisdn is the last separator-stripped number used for loader arguments and capability
     * queries. The query methods, onCreateLoader and queryForSwappedCall overwrite it. When they
     * find no call, it keeps the previous value.
     */
    private String msisdn = null;

    /**
     * inflatePagerContainer refreshes this flag from the system setting "ultra_powersaving_mode"
     * being 1. While true it forces the single-page layout and keeps call-plus disabled.
     */
    private boolean ultraPowerMode;

    /**
     * onSensorChanged keeps mIsProximityCloseDistance current. onPause copies it into
     * mWasProximityCovered, so the next onResume skips its content queries once when the screen
     * was covered.
     */
    private boolean mIsProximityCloseDistance = false;
    private boolean mWasProximityCovered = false;

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    /**
     * This is the last audio route passed to onAudioChanged. It starts as MODE_NORMAL so the first
     * real change always refreshes the buttons.
     */
    private int mPrevAudioMode = AudioManager.MODE_NORMAL;

    /**
     * This threshold is the same value as the literal 5.0f that onSensorChanged compares the
     * distance against.
     */
    private static final float PROXIMITY_THRESHOLD = 5.0f;

    /**
     * mLastestPagePosition is the page to restore. onPause saves it and new pagers open on it.
     * onCreateView resets it to PAGE_INCALL, and it is initialised from PAGE_INCALL's starting
     * value of 0.
     */
    private int mLastestPagePosition = PAGE_INCALL;

    /**
     * These are mHandler message ids. The extra-page delay is in milliseconds, the unit of
     * sendEmptyMessageDelayed, and matches the literal 5000 used for the composer-page message.
     */
    private static final int CHANGE_PAGE_EXTRA_TO_INCALL = 101;
    private static final int CHANGE_PAGE_CALLPLUS_TO_INCALL = 102;
    private static final int CHANGE_PAGE_EXTRA_TO_INCALL_DELAY = 5000;
    /**
     * The dialogs are kept in fields so dismissUSAVoLTEDialogs can close them when the fragment is
     * destroyed.
     */
    private AlertDialog mModifyErrorDialog = null;
    private AlertDialog mVoLTESettingErrorDialog = null;

    public String INCALL_PATH = "incall";
    public Uri INCALL_SERVICE_PRVIDER_URI = Uri.withAppendedPath(Uri.parse("content://"
            + "com.samsung.rcs.serviceprovider"), INCALL_PATH);
    /**
     * The projection's column order is fixed here. inflateInCallButtons looks up the "feature_tag"
     * column by name.
     */
    public String[] INCALL_SERVICE_PROJECTION = new String[] {
        "_id", "feature_tag", "is_enabled", "icon_id", "package_name", "int_name", "int_category",
        "service_name"
    };

    /**
     * This value is only copied into the locals btnUseMode and crane_btn.
     */
    private int CRANE_BTN_CONSTANT = 1;

    /**
     * A ViewPager whose swiping can be switched off. mScrollable is static, so setScrollable on
     * either the outgoing or the in-call pager changes it for every instance.
     */
    public static class InCallViewPager extends ViewPager {
        private static boolean mScrollable = true;

        public InCallViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * While scrolling is allowed, every intercepted event is also fed to this pager's own
         * onTouchEvent, so drags that start on a child button are tracked. The gesture is taken
         * from the children only while the shared page scroll state is not idle.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (mScrollable) {
                onTouchEvent(ev);
            }
            return (mCurrentPageScrollState != ViewPager.SCROLL_STATE_IDLE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mScrollable) {
                // Any exception from the base touch handling is swallowed without logging, and the
                // event is then reported as not handled.
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception e) {
                }
            }
            return false;
        }

        public void setScrollable(boolean scrollable) {
            mScrollable = scrollable;
        }
    }

    /**
     * onResume registers this receiver for the "QUERYCALLPLUS" action and onPause unregisters it.
     * Each broadcast restarts the entry-point loader for the current call.
     */
    private BroadcastReceiver mCallPlusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(this, "onReceive" + " mCallPlusReceiver", true);

            queryForCallPlusEntrypoint();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * changePageCallPlusToInCall and changePageExtraToInCall post its messages; onClick and
     * onDestroy cancel them. PAGE_INCALL is read when a message is handled, so the pager goes to
     * whatever index it holds at that time.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(this, "PAGE_COUNT_OUT : " + PAGE_COUNT_OUT, true);
            Log.d(this, "PAGE_INCALL : " + PAGE_INCALL, true);
            Log.d(this, "mLastestPagePosition : " + mLastestPagePosition, true);

            Log.d(this, "mHandler : " + msg.what, true);
            switch (msg.what) {
                case CHANGE_PAGE_EXTRA_TO_INCALL:
                    if (mPager != null) {
                        mPager.setCurrentItem(PAGE_INCALL, true);
                    }
                    break;
                // The composer-page timer moves both pagers, because the composer page can exist
                // on either. The extra-page timer only moves the in-call pager.
                case CHANGE_PAGE_CALLPLUS_TO_INCALL:
                    if (mPager != null) {
                        mPager.setCurrentItem(PAGE_INCALL, true);
                    }
                    if (mPager_out != null) {
                        mPager_out.setCurrentItem(PAGE_INCALL, true);
                    }
                    break;
            }
        }
    };

    /**
     * This flag mirrors the last registration state reported by the VoWifi tracker. While it is
     * true, enableVoiceCallButtons keeps the extra volume button disabled.
     */
    private boolean mIsSprWFCRegistered = false;

    /**
     * onResume registers this listener only when the tracker's existence check passes. The end
     * call icon and extra volume state are updated before the flag is stored.
     */
    protected VoWifiStateTracker.VoWifiStateListener mVoWifiStateListener = new VoWifiStateTracker.VoWifiStateListener() {
        @Override
        public void onVoWifiStateChanged(boolean isEnable) {
            updateEndCallButton(isEnable);
            mIsSprWFCRegistered = isEnable;
        }
    };


    /**
     * One listener is shared by most buttons and the pager indicators, and it dispatches on the
     * view id. Every click first cancels both automatic page returns, so a user tapping a button
     * is not moved off the page.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The call state is captured once per click. Only the image popup case uses it.
            final InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
            final int id = view.getId();
            Log.d(this, "onClick(View " + view + ", id " + id + ")...");

            // Cancel any pending automatic page change
            if (mHandler.hasMessages(CHANGE_PAGE_EXTRA_TO_INCALL)) {
                mHandler.removeMessages(CHANGE_PAGE_EXTRA_TO_INCALL);
            }

            if (mHandler.hasMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL)) {
                mHandler.removeMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL);
            }


            switch (id) {
                case R.id.addCallButton:
                    // Each insertLog call records a usage event tagged with short codes before the
                    // action runs. The remaining cases follow the same pattern.
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "ADDC");
                    getPresenter().addCallClicked();
                    break;

                case R.id.bluetoothButton:
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "BLTH");
                    getPresenter().bluetoothClicked();
                    break;

                case R.id.dialpadButton:
                    // updateDiapadButton runs after the presenter has toggled the dialpad, so the
                    // button text and the upper row reflect the new visibility.
                    AppLogging.insertLog(getContext(), "com.android.incallui", "VOCB", "VOKP");
                    getPresenter().dialpadClicked();
                    updateDiapadButton();
                    break;

                case R.id.switchToVTButton:
                    // The call may be null. switchToVideoCallClicked then skips the
                    // feature-specific checks and relies on InCallUtils.canUpgradeToVideo.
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
                    // With the ims_crane feature, this opens the default messaging app on an sms:
                    // URI for the number and then starts a share overlay service in a separate
                    // package, passing the number and a speaker flag. The number comes from the
                    // contact cache through getPhoneNumber, so it is null when the cache has no
                    // entry.
                    if(InCallUIFeature.hasFeature("ims_crane")) {
                        Log.d(this,"Launch share screen");

                        Context rcsApplicationContext = InCallApp.getInstance().getApplicationContext();
                        final Call rcsCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(Telephony.Sms.getDefaultSmsPackage(rcsApplicationContext));
                        intent.putExtra("isFromCall+", true);
                        intent.putExtra("phone_number",getPhoneNumber(rcsApplicationContext,rcsCall));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromParts("sms", getPhoneNumber(rcsApplicationContext,rcsCall), null));
                        startActivity(intent);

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
                    // The new state is derived from the provider's current mute value rather than
                    // from the button's checked state, so a button that is out of sync still flips
                    // the real state.
                    getPresenter().muteClicked(!AudioModeProvider.getInstance().getMute());
                    break;

                case R.id.speakerButton:
                    // When a desktop station is connected and audio is already on the speaker, the
                    // speaker cannot be turned off. The ToggleButton has already flipped itself
                    // before onClick runs, so it is set back to checked here.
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

                // The indicator wrappers jump to the absolute positions 0 and 1, whichever page
                // indices are currently assigned to those positions.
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

                // Both camera buttons go through checkThenModify, which chooses the bidirectional
                // or the transmit-only video request from the id.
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
                    // When the feature_chn flag is set, the coordinates go into an app-specific
                    // URI scheme. The activity is started only if some activity resolves it;
                    // otherwise a long toast is shown.
                    if(InCallUIFeature.hasFeature("feature_chn"))
                    {
                        // String.valueOf uses the default double text, so a latitude of 12.5
                        // appears as "12.5".
                        String uri = "androidamap://myLocation?sourceApplication=samsung&lat="+String.valueOf(latitude)+"&lon="+String.valueOf(longitude)+"&dev=1&style=2";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(uri));
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        Log.d(this, "Map URI..." + uri);
                        PackageManager PM = (getActivity()).getPackageManager();
                        // The new ResolveInfo object only serves as a non-null marker meaning that
                        // the intent resolved.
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
                        // Locale.ENGLISH makes %f always write a '.' separator with six decimals.
                        // For example, 12.5 and 77.25 give
                        // "geo:12.500000,77.250000?q=12.500000,77.250000".
                        String uri = String.format(java.util.Locale.ENGLISH, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setPackage("com.google.android.apps.maps");
                        // The intent is pinned to one maps package. If that package cannot handle
                        // it, nothing is started and no message appears.
                        if ((intent.resolveActivity(getActivity().getPackageManager()) != null)) {
                            startActivity(intent);
                        }
                    }
                    break;

                // show popup view of callplus image on current call screens
                case R.id.callPlusImageMap_incall:
                    // The composer image is opened in a dialog. Pager swiping is frozen while the
                    // dialog is up so a swipe cannot change pages behind it.
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View layout = inflater.inflate(R.layout.sec_voice_call_callplus_image_popup,
                            null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.callPlusImageMap_incall_popup);

                    // A tap anywhere on the popup content dismisses it, drops the stored dialog
                    // and re-enables swiping on both pagers.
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

                    // For three specific orientation values, during an outgoing call or while in a
                    // call, the bitmap pre-rotated by setCallPlusMapImage is shown. In every other
                    // case the image is loaded straight from mBackground.
                    if(((isoutgoing) || (inCallState == InCallPresenter.InCallState.INCALL)) &&
                            ((orientation == 8) || (orientation == 6) || (orientation == 3))) {
                        imageView.setImageBitmap(rotated);
                    } else {
                        imageView.setImageURI(Uri.parse(mBackground));
                    }
                    // The first open builds a title-less dialog that an outside touch does not
                    // cancel, with the window behind dimmed to 0.3. Later opens show the stored
                    // dialog again.
                    if (popupWindow == null) {

                        popupWindow = new Dialog(getContext());
                        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popupWindow.setContentView(layout);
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

                // Each shortcut button on the extra page logs a usage event and hands the launch
                // to PackageHelpers. The email button also looks up an address first.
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
     * addRcsExtras copies call details into RCS extras. The speaker and Bluetooth flags compare
     * the single current audio route, so at most one of them is true. BLUETOOTH_AVAILABLE is
     * always sent as true.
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
     * Nothing happens when there is no call to display. A non-zero settings reason shows the
     * settings dialog unless "never show again" is set. Otherwise, a call that cannot be modified
     * gets the modify error dialog, and a call that can be modified gets a video session request
     * chosen by the button id.
     */
    private void checkThenModify(final int id) {
        int reason = -1;
        reason = ImsCommonUtils.isVoLTESettingsEnabled();
        boolean bModifyPossible = true;
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if(call != null) {
            // bModifyPossible is taken from a capability bit on the call. It starts true, but it
            // is only consulted when a call exists.
            bModifyPossible = call.can(268435456);
            Log.d(this, "checkThenModify, enabled: " + reason + ", modifyPossible: " + bModifyPossible, true);
            if(reason != 0) {
                // The settings dialog is suppressed whenever the system setting
                // "volteSettingErrorShowNeverAgain" is non-zero. The setting defaults to 0 when
                // absent.
                int nShowNeverAgain = Settings.System.getInt(getContext().getContentResolver(), "volteSettingErrorShowNeverAgain", 0);
                if(nShowNeverAgain == 0) {
                    showVoLTESettingErrorDialog(reason);
                }
            } else if(!bModifyPossible) {
                showModifyErrorDialog();
            } else {
                if(id == R.id.cameraButton) {
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
                } else if(id == R.id.oneWayCameraButton) {
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_TX_ENABLED);
                }
            }
        }
    }

    /**
     * Both dialogs are dismissed and their fields nulled, so repeated calls do nothing.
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
     * emailClicked collects an email address for the displayed call's contact and opens the email
     * app. If there is no call, nothing launches. If the contact is unknown or has no email rows,
     * the app is launched with a null address.
     */
    private void emailClicked() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            final ContactInfoCache.ContactCacheEntry cacheEntry =
                    ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
            String email = null;
            if (cacheEntry != null && cacheEntry.contactExists) {
                // The selection selects email data rows of the cached contact by concatenating the
                // numeric personId.
                final Cursor cursor = getContext().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ ContactsContract.CommonDataKinds.Email.DATA1 },
                        ContactsContract.Data.CONTACT_ID + " = " + cacheEntry.personId
                                + " AND " + ContactsContract.Data.MIMETYPE + " = '"
                                + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                + "'", null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        try {
                            // Every row overwrites email, so with several addresses the last row
                            // returned is the one used.
                            while (cursor.moveToNext()) {
                                int nCount = cursor.getColumnIndex(ContactsContract.Data.DATA1);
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

    /**
     * mPageChangeListener keeps the shared scroll state current and refreshes indicators and
     * timers whenever a page is selected.
     */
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

            // Selecting a page re-runs updatePagerState, which redraws the indicators. Through
            // updatePagerIndicator it also restarts the five-second return timer when the composer
            // or extra page is chosen.
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            updatePagerState(call);
        }
    };

    /**
     * Restarts the 5000 ms timer for message 102. Calling this again before it fires pushes the
     * page change back instead of queuing a second message, so at most one CHANGE_PAGE_CALLPLUS_TO_INCALL is pending.
     */
    private void changePageCallPlusToInCall() {
        Log.d(this, "changePageCallPlusToInCall");

        if (mHandler.hasMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL)) {
            mHandler.removeMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL);
            mHandler.sendEmptyMessageDelayed(CHANGE_PAGE_CALLPLUS_TO_INCALL, 5000);
        } else {
            mHandler.sendEmptyMessageDelayed(CHANGE_PAGE_CALLPLUS_TO_INCALL, 5000);
        }
    }

    /**
     * Same restart rule as changePageCallPlusToInCall, for CHANGE_PAGE_EXTRA_TO_INCALL.
     */
    private void changePageExtraToInCall() {
        Log.d(this, "changePageExtraToInCall");

        if (mHandler.hasMessages(CHANGE_PAGE_EXTRA_TO_INCALL)) {
            mHandler.removeMessages(CHANGE_PAGE_EXTRA_TO_INCALL);
            mHandler.sendEmptyMessageDelayed(CHANGE_PAGE_EXTRA_TO_INCALL, CHANGE_PAGE_EXTRA_TO_INCALL_DELAY);
        } else {
            mHandler.sendEmptyMessageDelayed(CHANGE_PAGE_EXTRA_TO_INCALL, CHANGE_PAGE_EXTRA_TO_INCALL_DELAY);
        }
    }

    /**
     * enableVoiceCallButtons sets the enabled state of each button from the call state, policy
     * checks and RCS flags. Buttons that have not been inflated are skipped. A null call changes
     * nothing.
     */
    private void enableVoiceCallButtons(Call call) {
        Log.d((Object) this, "enableVoiceCallButtons :", true);
        if (call != null) {
            boolean isEnabled = call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED;
            // If the call's id is in the conference list checked here, every button tied to
            // isEnabled is disabled, including end call.
            if (call != null && CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                Log.d((Object) this,
                        "enableVoiceCallButtons - disable buttons becauase conference call is under disconnecting",
                        true);
                isEnabled = false;
            }
            // isDisconnecting is true while the call is CONNECTING or DIALING. It blocks add call,
            // call-plus sharing, mute and extra volume.
            boolean isDisconnecting = call.getState() == Call.State.CONNECTING || call.getState() == Call.State.DIALING;
            boolean isHolding = call.getState() == Call.State.ONHOLD;
            boolean notVideoCall = !CallTypeUtils.getHasBeenVideoCall();
            // Adding a call also requires that the call has never been a video call and that
            // telecom allows another call.
            boolean canAdd = TelecomAdapter.getInstance().canAddCall() && !isDisconnecting && notVideoCall;
            boolean canShare = !isDisconnecting;
            // The policy checks in InCallUtils can each force a single button off, whatever the
            // call state is.
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ADD_CALL_FOR_KNOX)) {
                canAdd = false;
            }
            boolean mute = call.can(android.telecom.Call.Details.CAPABILITY_MUTE) && !isDisconnecting && !isHolding;
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)) {
                mute = false;
            }
            boolean extraVolEnabled = !isDisconnecting;
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_EXTRA_VOLUME_FOR_KNOX)) {
                extraVolEnabled = false;
            }
            boolean speakerEnabled;
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_SPEAKER_FOR_KNOX)) {
                speakerEnabled = false;
            } else {
                speakerEnabled = true;
            }
            boolean bluetoothEnabled;
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_BLUETOOTH_FOR_KNOX)) {
                bluetoothEnabled = false;
            } else {
                bluetoothEnabled = true;
            }
            // While call forwarding audio is active, Bluetooth, speaker and extra volume are all
            // disabled.
            if (AudioUtils.isCallForwardingState()) {
                bluetoothEnabled = false;
                speakerEnabled = false;
                extraVolEnabled = false;
            }
            boolean dialpadEnabled = !isHolding;
            Log.d((Object) this,
                    "isEnabled: " + isEnabled + " canShare: " + canShare + " isUiEntery: " + this.isUiEntery
                            + " isHolding: " + isHolding + " canAdd: " + canAdd,
                    true);
            Log.d((Object) this,
                    "speakerEnabled: " + speakerEnabled + " dialpadEnabled: " + dialpadEnabled + " canMute: " + mute
                            + " bluetoothEnabled: " + bluetoothEnabled + " canExtraVol: " + extraVolEnabled
                            + " mIsSprWFCRegistered: " + this.mIsSprWFCRegistered,
                    true);
            // Call-plus is enabled only when every listed condition holds. For example, a held
            // call or a 2G flag keeps it disabled even if all RCS flags are true.
            if (this.mCallPlus != null) {
                this.mCallPlus.setEnabled(isEnabled && canShare && this.isUiEntery && !RcsShareUI.mIsConference
                        && !this.is2G && !isHolding && RcsShareUI.isCrane && RcsShareUI.isCraneRemote
                        && RcsShareUI.mIsActiveCall);
            }
            if (this.mAddCallButton != null) {
                this.mAddCallButton.setEnabled(isEnabled && canAdd);
            }
            if (this.mExtraVolumeButton != null) {
                this.mExtraVolumeButton.setEnabled(isEnabled && extraVolEnabled && !this.mIsSprWFCRegistered);
            }
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setEnabled(isEnabled && bluetoothEnabled);
            }
            if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setEnabled(isEnabled && speakerEnabled);
            }
            if (this.mDialpadButton != null) {
                this.mDialpadButton.setEnabled(isEnabled && dialpadEnabled);
            }
            if (this.mMuteButton != null) {
                this.mMuteButton.setEnabled(isEnabled && mute);
            }
            if (this.mEndCallButton != null) {
                this.mEndCallButton.setEnabled(isEnabled);
            }
            if (this.mSwitchCallButton != null) {
                this.mSwitchCallButton.setEnabled(isEnabled);
            }
        }
    }

    /**
     * getLatLongfromLocation expects a string with a comma, and a colon inside the first
     * comma-separated part. The text after the first colon becomes the latitude and the second
     * part becomes the longitude. For example, "x:12.5,77.25" gives 12.5 and 77.25. Input without
     * these separators throws from the split or the parse.
     */
    private void getLatLongfromLocation(String mLocation) {
        String[] tokens = mLocation.split(",");
        this.latitude = Double.valueOf(Double.parseDouble(tokens[0].split(":")[1]));
        this.longitude = Double.valueOf(Double.parseDouble(tokens[1]));
        Log.d((Object) this, "latitude :" + this.latitude + "longitude :" + this.longitude, true);
    }

    // Maps the network type to a class: 0 = 2G, 1 = 3G, 2 = 4G, 3 = unknown.
    private int getNetworkClass(Context context) {
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 0;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 1;
            case 13:
                return 2;
            // Codes not listed here, such as 0 or anything above 15, fall into the last class.
            default:
                return 3;
        }
    }

    /**
     * inflateCallPlus binds the composer page views and fills them from the stored composer
     * fields. It is synchronized on the fragment, the same monitor as the synchronized(this)
     * blocks elsewhere, so layout changes from updateView and setCallPlusImportance do not
     * interleave with it.
     */
    private synchronized void inflateCallPlus(View view) {
        Log.d((Object) this, "inflateCallPlus isCallPlus " + this.isCallPlus, true);
        InCallPresenter.InCallState mInCallState = InCallPresenter.getInstance().getInCallState();
        if (mInCallState == InCallPresenter.InCallState.PENDING_OUTGOING
                || mInCallState == InCallPresenter.InCallState.OUTGOING) {
            Log.d((Object) this, "isoutgoing true", true);
            this.isoutgoing = true;
        } else {
            Log.d((Object) this, "isoutgoing false", true);
            this.isoutgoing = false;
        }
        this.mapLayout = (LinearLayout) view.findViewById(R.id.map_layout);
        this.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
        this.importanceLayout = (RelativeLayout) view.findViewById(R.id.callPlusImportance_layout_incall);
        this.mapimageLayout = (LinearLayout) view.findViewById(R.id.callPlusMap_layout_incall);
        // isEasyMode selects this path, which replaces the map/image row height with a dedicated
        // dimension.
        if (isEasyMode() && this.mapimageLayout != null) {
            RelativeLayout.LayoutParams mapimageLayoutParams = (RelativeLayout.LayoutParams) this.mapimageLayout.getLayoutParams();
            mapimageLayoutParams.height = (int) getResources().getDimension(R.dimen.enriched_call_map_image_layout_height_easy_mode);
            Log.d((Object) this, "Tomas Easy Mode params.height:" + mapimageLayoutParams.height, true);
            this.mapimageLayout.setLayoutParams(mapimageLayoutParams);
        }
        this.mCallPlusImportance = (ImageView) view.findViewById(R.id.callPlusImportance_incall);
        this.mCallPlusSubject = (TextView) view.findViewById(R.id.callPlusSubject_incall);
        this.mCallPlusImportanceText = (TextView) view.findViewById(R.id.callPlusImportanceText);
        if (this.mCallPlusImportanceText != null) {
            // Margins are fractions of the application height: 1% under the importance text and
            // 1.5% under the subject row. For example, a height of 2000 gives 20 and 30 pixels.
            int importanceTextMargin = (int) (UiAdapter.getInstance().getApplicationHeight() * 0.01f);
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) this.mCallPlusImportanceText.getLayoutParams();
            mParams.bottomMargin = importanceTextMargin;
            this.mCallPlusImportanceText.setLayoutParams(mParams);
        }
        LinearLayout subjectLayout = (LinearLayout) view.findViewById(R.id.subject_layout_incall);
        if (subjectLayout != null) {
            int subjectLayoutMargin = (int) (UiAdapter.getInstance().getApplicationHeight() * 0.015f);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) subjectLayout.getLayoutParams();
            marginParams.bottomMargin = subjectLayoutMargin;
            subjectLayout.setLayoutParams(marginParams);
        }
        this.mCallPlusSubjectIcon = (ImageView) view.findViewById(R.id.callPlusSubjectIcon);
        this.mCallPlusAddress = (TextView) view.findViewById(R.id.call_plus_address_incall);
        this.mCallPlusImageMap = (ImageView) view.findViewById(R.id.callPlusImageMap_incall);
        this.mCallPlusMap = (ImageView) view.findViewById(R.id.callPlusMap_incall);
        this.mCallPlusImportanceToggleButton = (Switch) view.findViewById(R.id.importance_call_toggle);
        this.mCallPlusMapCard = (CardView) view.findViewById(R.id.callPlusMapCard_incall);
        this.mCallPlusImageMapCard = (CardView) view.findViewById(R.id.callPlusImageMapCard_incall);
        // setCallPlusImportance calls setChecked, which also fires this listener. Because
        // mImportance already holds the same value in that case, no broadcast goes out; only a
        // real user change sends one.
        this.mCallPlusImportanceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d((Object) this, "onClick: toggle :" + isChecked);
                int importance = isChecked ? 1 : 0;
                if (VoiceCallButtonCallPlusFragment.this.mImportance != importance) {
                    VoiceCallButtonCallPlusFragment.this.mImportance = importance;
                    Intent intent = new Intent();
                    intent.putExtra("STATE", isChecked);
                    intent.putExtra("callerNumber", VoiceCallButtonCallPlusFragment.this.msisdn);
                    intent.setAction("com.samsung.crane.callcomposer.IMPORTANCETOGGLE");
                    VoiceCallButtonCallPlusFragment.this.getContext().sendBroadcast(intent);
                    Log.d((Object) this, "onClick: toggle :" + isChecked);
                }
            }
        });
        // The importance toggle is shown only when the ims_crane feature is on and the call is
        // outgoing.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            if (this.isoutgoing) {
                this.mCallPlusImportanceToggleButton.setVisibility(View.VISIBLE);
            } else {
                this.mCallPlusImportanceToggleButton.setVisibility(View.GONE);
            }
        } else {
            this.mCallPlusImportanceToggleButton.setVisibility(View.GONE);
        }
        // With composer content, importance and subject are shown first. Then the layout is
        // adjusted: an outgoing call resizes the pager indicator; otherwise, when importance or
        // subject is showing, the importance block gets a top margin; if neither is showing, the
        // block is hidden and the map row moves up.
        if (this.isCallPlus) {
            Log.d((Object) this, "mCallPlusImportanceToggleButtonmImportance :" + this.mImportance);
            setCallPlusImportance(true, this.mImportance);
            setCallPlusSubject(true, this.mSubject);
            if (this.isoutgoing) {
                updatePagerIndicatorHeightForImportantCall();
            } else if (this.mCallPlusImportance == null || this.mCallPlusImportance.getVisibility() != View.GONE
                    || this.mCallPlusSubject == null
                    || this.mCallPlusSubject.getVisibility() != View.GONE) {
                RelativeLayout.LayoutParams mImportanceLayoutParams = (RelativeLayout.LayoutParams) this.importanceLayout.getLayoutParams();
                mImportanceLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.enriched_call_layout_top_margin);
                this.importanceLayout.setLayoutParams(mImportanceLayoutParams);
            } else {
                this.importanceLayout.setVisibility(View.GONE);
                if (this.mapimageLayout != null) {
                    RelativeLayout.LayoutParams mapimageLayoutParams1 = (RelativeLayout.LayoutParams) this.mapimageLayout.getLayoutParams();
                    mapimageLayoutParams1.topMargin = (int) getResources().getDimension(R.dimen.enriched_call_map_image_layout_topmargin);
                    this.mapimageLayout.setLayoutParams(mapimageLayoutParams1);
                }
            }
            // The importance text stays visible unless the subject is visible on an incoming or
            // active call.
            if (this.mCallPlusSubject == null || this.mCallPlusSubject.getVisibility() != View.VISIBLE || this.isoutgoing) {
                if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(View.VISIBLE);
                }
            } else {
                this.mCallPlusImportanceText.setVisibility(View.GONE);
            }
            // On a non-outgoing call with the importance icon showing, the subject icon is hidden
            // so only one icon leads the block.
            if (this.mCallPlusImportance != null && this.mCallPlusImportance.getVisibility() == View.VISIBLE && !this.isoutgoing) {
                this.mCallPlusSubjectIcon.setVisibility(View.GONE);
            }
            // mLocation and mBackground choose one of four cases. Neither set hides the address,
            // map and image. No location shows the image alone at full width. No background shows
            // the address and the map alone. Both set shows all three side by side. The map shows
            // mLocation_map, but whether it is shown depends on mLocation.
            if (this.mLocation == null && this.mBackground == null) {
                setCallPlusAddress(false, this.mLocation);
                setCallPlusMap(false, this.mLocation_map, false);
                setCallPlusMapImage(false, this.mBackground, false);
            } else if (this.mLocation == null) {
                setCallPlusAddress(false, this.mLocation);
                setCallPlusMap(false, this.mLocation_map, false);
                setCallPlusMapImage(true, this.mBackground, true);
            } else if (this.mBackground == null) {
                setCallPlusAddress(this.isCallPlus, this.mLocation);
                setCallPlusMapImage(false, this.mBackground, false);
                setCallPlusMap(this.isCallPlus, this.mLocation_map, true);
            } else {
                setCallPlusAddress(this.isCallPlus, this.mLocation);
                setCallPlusMapImage(this.isCallPlus, this.mBackground, false);
                setCallPlusMap(this.isCallPlus, this.mLocation_map, false);
            }
        } else {
            // Without composer content, every composer view is hidden. With the ims_crane feature
            // during an outgoing call, the importance text is kept visible.
            if (this.mCallPlusImportance != null) {
                this.mCallPlusImportance.setVisibility(View.GONE);
            }
            if (InCallUIFeature.hasFeature("ims_crane") && isOutgoingCall()) {
                if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(View.VISIBLE);
                } else if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(View.GONE);
                }
            }
            setCallPlusImportance(true, this.mImportance);
            if (this.mCallPlusSubjectIcon != null) {
                this.mCallPlusSubjectIcon.setVisibility(View.GONE);
            }
            if (this.mCallPlusSubject != null) {
                this.mCallPlusSubject.setVisibility(View.GONE);
            }
            if (this.mCallPlusAddress != null) {
                this.mCallPlusAddress.setVisibility(View.GONE);
            }
            if (this.mCallPlusMap != null) {
                this.mCallPlusMap.setVisibility(View.GONE);
            }
            if (this.mCallPlusImageMap != null) {
                this.mCallPlusImageMap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * inflateExtraButtons binds the shortcut buttons of the extra page to the shared click
     * listener. It assumes that page layout contains all six buttons, because none of the lookups
     * is null-checked.
     */
    private void inflateExtraButtons(View parent) {
        this.mEmailButton = (Button) parent.findViewById(R.id.extraEmailButton);
        this.mEmailButton.setOnClickListener(this.mClickListener);
        this.mMessageButton = (Button) parent.findViewById(R.id.extraMessageButton);
        this.mMessageButton.setOnClickListener(this.mClickListener);
        this.mInternetButton = (Button) parent.findViewById(R.id.extraInternetButton);
        this.mInternetButton.setOnClickListener(this.mClickListener);
        // The Internet label and its accessibility text both come from StringManager under the
        // same key.
        this.mInternetButton.setText(StringManager.getInstance().getString(getContext(), "secOnscreenInternetText"));
        this.mInternetButton.setContentDescription(StringManager.getInstance().getString(getContext(), "secOnscreenInternetText"));
        this.mContactButton = (Button) parent.findViewById(R.id.extraContactButton);
        this.mContactButton.setOnClickListener(this.mClickListener);
        this.mPlannerButton = (Button) parent.findViewById(R.id.extraPlannerButton);
        // When the feature_usa flag is set, the planner button is relabelled with the calendar
        // string.
        if (InCallUIFeature.hasFeature("feature_usa")) {
            this.mPlannerButton.setText(R.string.secOnscreenCalendarText);
        }
        this.mPlannerButton.setOnClickListener(this.mClickListener);
        this.mMemoButton = (Button) parent.findViewById(R.id.extraMemoButton);
        this.mMemoButton.setOnClickListener(this.mClickListener);
        // If the pager is still on the in-call page but the saved position was the extra page, the
        // pager jumps there without animation and the five-second return timer is started.
        if (this.mPager != null && this.mPager.getCurrentItem() == this.PAGE_INCALL && this.mLastestPagePosition == this.PAGE_EXTRA) {
            this.mPager.setCurrentItem(this.PAGE_EXTRA, false);
            this.changePageExtraToInCall();
        }
    }

    /**
     * inflateInCallButtons binds the main button page for the pager position being built. It runs
     * again every time an adapter instantiates that page, so the fields always point at the newest
     * page's views. It then decides between the call-plus and the extra volume button.
     */
    private synchronized void inflateInCallButtons(View in) {
        // Controls Access to inCall Buttons
        Log.d(this, "inflateInCallButtons present", true);

        mInCallButtons = in.findViewById(R.id.pagerCallButtons);
        mInCallButtonsUpper = (ViewGroup) in.findViewById(R.id.inCallButtonsUpper);
        mInCallButtonsUnder = (ViewGroup) in.findViewById(R.id.inCallButtonsUnder);
        mCenterOfButtons = in.findViewById(R.id.center_of_buttons);

        // Add call starts hidden. Visibility is decided later by RcsShareUI and the presenter.
        mAddCallButton = (Button) in.findViewById(R.id.addCallButton);
        if (mAddCallButton != null) {
            mAddCallButton.setVisibility(View.GONE);
            mAddCallButton.setOnClickListener(mClickListener);
        }

        // The call-plus stub is inflated once per page instance. After inflation, visibility set
        // on the stub is applied to the inflated view, which is why later code still toggles
        // mCallPlusStub.
        mCallPlusStub = (ViewStub) in.findViewById(R.id.rcsCallPlus_stub);
        if (mCallPlusStub != null) {
            mCallPlusStub.inflate();
            mCallPlus = (Button) in.findViewById(R.id.rcsCallPlus);
            // Call-plus is offered only when the call is not a conference, the RCS service is
            // registered and emergency mode is off. In that case the shared availability flags are
            // switched from extra volume to call-plus.
            if (mCallPlus != null && !RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                    && !PhoneModeUtils.isEmergencyMode()) {
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;
                RcsShareUI.getInstance().applyCallPlus();
                mCallPlus.setVisibility(View.VISIBLE);
                mCallPlus.setOnClickListener(mClickListener);
            } else {
                if (mCallPlus != null) {
                    mCallPlus.setVisibility(View.GONE);
                }
                if (mCallPlusStub != null) {
                    mCallPlusStub.setVisibility(View.GONE);
                }
                RcsShareUI.applyNonCallPlus();
            }
        }

        // The extra volume button starts hidden. The branches below decide whether it comes back.
        mExtraVolumeButton = (ToggleButton) in.findViewById(R.id.extraVolumeButton);
        if (mExtraVolumeButton != null) {
            synchronized (lockForInflateInCallButtons) {
                RcsShareUI.getInstance().setExtraVolumeAvailable(false);
            }
            mExtraVolumeButton.setVisibility(View.GONE);
            mExtraVolumeButton.setOnClickListener(mClickListener);
            mExtraVolumeButton.setSoundEffectsEnabled(false);
        }
        mBluetoothButton = (ToggleButton) in.findViewById(R.id.bluetoothButton);
        if (mBluetoothButton != null) {
            mBluetoothButton.setOnClickListener(mClickListener);
            mBluetoothButton.setSoundEffectsEnabled(false);
        }
        // The video-switch availability depends on feature flags: one checks a named IMS service,
        // common_volte_in always gives false, and the rest ask ImsCommonUtils.
        boolean availablePSVT;
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            availablePSVT = ImsCommonUtils.isServiceAvailable("mmtel-video");
        } else if (InCallUIFeature.hasFeature("common_volte_in")) {
            availablePSVT = false;
        } else {
            availablePSVT = ImsCommonUtils.isAvailablePSVT();
        }
        Log.d(this, "inflateInCallButtons availablePSVT = " + availablePSVT, true);

        // The switch-to-video button is inflated only when the feature flag and video availability
        // are both present and the local side is not RCS-capable.
        if (InCallUIFeature.hasFeature("show_switch_icon_in_button")
                && availablePSVT && !RcsShareUI.getInstance().mIsSelfCapable) {
            mSwitchCallButtonStub = (ViewStub) in.findViewById(R.id.switchToVideoButtonStub);
            if (mSwitchCallButtonStub != null) {
                mSwitchCallButtonStub.inflate();
                mSwitchCallButton = (SecVoiceButton) in.findViewById(R.id.switchToVTButton);
                mSwitchCallButton.setOnClickListener(mClickListener);
            }
            showSwitchCallButton(true);
        }
        // When the vzw_volte_ui flag is set, both camera buttons are shown and Bluetooth and extra
        // volume are hidden.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            mCameraButton = (Button) in.findViewById(R.id.cameraButton);
            mCameraButton.setOnClickListener(mClickListener);
            mCameraButton.setVisibility(View.VISIBLE);
            mOneWayCameraButtonStub = (ViewStub) in.findViewById(R.id.oneWayCameraButtonStub);
            if (mBluetoothButton != null) {
                mBluetoothButton.setVisibility(View.GONE);
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.GONE);
            }
            if (mOneWayCameraButtonStub != null) {
                mOneWayCameraButtonStub.inflate();
                mOneWayCameraButtonStub.setVisibility(View.VISIBLE);
                mOneWayCameraButton = (Button) in.findViewById(R.id.oneWayCameraButton);
                mOneWayCameraButton.setOnClickListener(mClickListener);
                mOneWayCameraButton.setVisibility(View.VISIBLE);
            }
        }
        // When the ims_rcs flag is set, the promoted video button is inflated visible. The share
        // button is inflated but starts hidden.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "RCS present", true);

            mPromotedButtonStub = (ViewStub) in.findViewById(R.id.rcsVideoButton_stub);
            if (mPromotedButtonStub != null) {
                mPromotedButtonStub.inflate();
                mPromotedButton = (Button) in.findViewById(R.id.rcsVideoButton);
                if (mPromotedButton != null) {
                    mPromotedButton.setVisibility(View.VISIBLE);
                    mPromotedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(this, "mPromotedButton onClick", true);
                            // When the common_volte_in flag is set, the promoted button sends the
                            // upgrade directly; otherwise the presenter handles it.
                            if (InCallUIFeature
                                    .hasFeature("common_volte_in")) {
                                Log.d(this,
                                        "hasFeature(InCallUIFeature.VOLTE.COMMON_VOLTE_IN): true",
                                        true);
                                switchToViLTECallClicked();
                            } else {
                                getPresenter().promotedClicked();
                            }
                        }
                    });
                }
            }

            mShareButtonStub = (ViewStub) in.findViewById(R.id.rcsShareButton_stub);
            if (mShareButtonStub != null) {
                mShareButtonStub.inflate();
                mShareButtonStub.setVisibility(View.GONE);
                mShareButton = (Button) in.findViewById(R.id.rcsShareButton);
                if (mShareButton != null) {
                    mShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().shareClicked();
                        }
                    });
                }
            }
        }
        // The presenter refreshes RCS state after the RCS buttons exist, so it can set their
        // visibility.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "onUiResume called", true);
            CallButtonPresenter presenter = UiAdapter.getInstance().getCallButtonPresenter();
            if (presenter != null) {
                presenter.updateRcsState();
            }
        }

        mSpeakerButton = (ToggleButton) in.findViewById(R.id.speakerButton);
        if (mSpeakerButton != null) {
            mSpeakerButton.setOnClickListener(mClickListener);
            // In desktop dock mode, every check change re-reads the real audio routes, so the
            // button follows the route that is actually in use.
            mSpeakerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton speakerCheckBox, boolean isChecked) {
                    if (DesktopModeManager.isDesktopDockConnected()) {
                        updateAudioButtons(getPresenter().getSupportedAudio());
                    }
                }
            });
            mSpeakerButton.setSoundEffectsEnabled(false);
        }

        // Dialpad and mute are assumed to exist in every in-call page layout, because they are
        // used without null checks.
        mDialpadButton = (Button) in.findViewById(R.id.dialpadButton);
        mDialpadButton.setOnClickListener(mClickListener);

        mMuteButton = (ToggleButton) in.findViewById(R.id.muteButton);
        mMuteButton.setOnClickListener(mClickListener);

        // The current dialpad offset is applied at once, so a freshly built page does not jump
        // when the dialpad is already open.
        returnButtonsForDialpad(isDialpadVisible());
        Log.d(this, "enableVoiceCallButtons isUiEntery " + isUiEntery, true);
        final InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
        Cursor c = null;
        int btnUseMode = 0;

        // With the ims_crane feature, call-plus is offered only when the listed RCS flags allow it
        // and the call is neither a conference nor 2G. The provider query is checked only for
        // rows, and the cursor is closed right after.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            if (!RcsShareUI.isBB && RcsShareUI.isRcsSwtich && !RcsShareUI.mIsConference && !is2G
                    && RcsShareUI.isCrane) {
                Log.d(this, "enableVoiceCallButtons isUiEntery my " + isUiEntery, true);
                c = queryInCallServiceProvider();
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        int pos = c.getColumnIndex("feature_tag");
                        btnUseMode = CRANE_BTN_CONSTANT;
                    }
                }
                if (c != null) {
                    c.close();
                }
                // Enabling requires an active call and a capable remote side. Otherwise the button
                // stays visible but disabled.
                if (RcsShareUI.mIsActiveCall && RcsShareUI.isCraneRemote && mCallPlus != null) {
                    mCallPlus.setEnabled(true);
                } else {
                    mCallPlus.setEnabled(false);
                }
                synchronized (lockForInflateInCallButtons) {
                    RcsShareUI.getInstance().setExtraVolumeAvailable(false);
                    RcsShareUI.getInstance().setCallPlusAvailable(true);
                }
                // Visibility follows the same three checks used when the stub was inflated: no
                // conference, service registered, no emergency mode.
                if (!RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                        && !PhoneModeUtils.isEmergencyMode()) {
                    RcsShareUI.mIsExtraVolumeAvailable = false;
                    RcsShareUI.mIsCallPlusAvailable = true;

                    if (mExtraVolumeButton != null) {
                        mExtraVolumeButton.setVisibility(View.GONE);
                    }
                    if (mCallPlusStub != null) {
                        mCallPlusStub.setVisibility(View.VISIBLE);
                        if (mCallPlus != null) {
                            RcsShareUI.applyCallPlus();
                            mCallPlus.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mExtraVolumeButton != null) {
                        mExtraVolumeButton.setVisibility(View.VISIBLE);
                    }
                    if (mCallPlusStub != null) {
                        if (mCallPlus != null) {
                            mCallPlus.setVisibility(View.GONE);
                        }
                        mCallPlusStub.setVisibility(View.GONE);
                        RcsShareUI.applyNonCallPlus();
                    }
                }
            } else {
                // When call-plus is not allowed, it is disabled and hidden, and extra volume takes
                // its slot.
                Log.d(this, "enableVoiceCallButtons isUiEntery false " + isUiEntery, true);

                Log.d(this, "callplus button disable 7", true);
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(false);
                }
                RcsShareUI.getInstance().setExtraVolumeAvailable(true);
                RcsShareUI.getInstance().setCallPlusAvailable(false);
                if (mCallPlusStub != null) {
                    if (mCallPlus != null) {
                        mCallPlus.setVisibility(View.GONE);
                    }
                    mCallPlusStub.setVisibility(View.GONE);
                    RcsShareUI.applyNonCallPlus();
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
            }

        } else if (!InCallUIFeature.hasFeature("ims_crane") && isUiEntery
                && !RcsShareUI.getInstance().mIsConference
                && RcsShareUI.getInstance().mIsSelfCapable) {
            // Without ims_crane, call-plus is shown when the entry point allowed it and the local
            // side is RCS-capable. It is enabled only outside outgoing states, ultra power saving,
            // conferences and 2G, and only with an active call and a capable remote side.
            Log.d(this, "enableVoiceCallButtons isUiEntery true " + isUiEntery, true);
            if (state != InCallPresenter.InCallState.PENDING_OUTGOING
                    && state != InCallPresenter.InCallState.OUTGOING
                    && !ultraPowerMode && !RcsShareUI.mIsConference && !is2G
                    && RcsShareUI.mIsActiveCall && RcsShareUI.isCrane
                    && RcsShareUI.isCraneRemote && RcsShareUI.mIsActiveCall) {
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(true);
                }
            } else {
                Log.d(this, "callplus button disable 6", true);
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(false);
                }
            }
            synchronized (lockForInflateInCallButtons) {
                RcsShareUI.getInstance().setExtraVolumeAvailable(false);
                RcsShareUI.getInstance().setCallPlusAvailable(true);
            }

            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.GONE);
            }
            if (mCallPlusStub != null && !RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                    && !PhoneModeUtils.isEmergencyMode()) {
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;

                mCallPlusStub.setVisibility(View.VISIBLE);
                if (mCallPlus != null) {
                    RcsShareUI.getInstance().applyCallPlus();
                    mCallPlus.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In every remaining case extra volume replaces call-plus.
            Log.d(this, "enableVoiceCallButtons isUiEntery false " + isUiEntery, true);
            Log.d(this, "callplus button disable 7", true);
            if (mCallPlus != null) {
                mCallPlus.setEnabled(false);
            }
            RcsShareUI.getInstance().setExtraVolumeAvailable(true);
            RcsShareUI.getInstance().setCallPlusAvailable(false);
            if (mCallPlusStub != null) {
                if (mCallPlus != null) {
                    mCallPlus.setVisibility(View.GONE);
                }
                mCallPlusStub.setVisibility(View.GONE);
                RcsShareUI.applyNonCallPlus();
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.VISIBLE);
            }
        }

        // During INCALL the pager is left where it is. Otherwise, if the pager sits on
        // PAGE_CALLPLUS, it returns to the saved page; the extra page also starts the return
        // timer.
        if (state == InCallPresenter.InCallState.INCALL && mPager != null) {
            Log.d(this, "State Incall; show Page Incall", true);
        } else if (mPager != null && mPager.getCurrentItem() == PAGE_CALLPLUS) {

            Log.d(this, "State dialing; show latest page", true);
            if (mLastestPagePosition == PAGE_INCALL) {
                mPager.setCurrentItem(PAGE_INCALL, false);
            } else if (mLastestPagePosition == PAGE_EXTRA) {
                mPager.setCurrentItem(PAGE_EXTRA, false);
                changePageExtraToInCall();
            }
        }
        // In multi-window or keyboard-covered layouts only the container and end call margins are
        // recalculated, and the lower button row keeps its layout.
        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                    mInCallButtonsUnder, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        }
    }

    private boolean isEasyMode() {
        return Settings.System.getInt(getContext()
                .getContentResolver(), "easy_mode_switch", 0) != 1;

    }

    /**
     * Whether the character is kept in a dialable number (digits, *, #, +, N, ; and the pause ,).
     *
     * @param c {char}
     * @return {boolean}
     */
    private static final boolean isNonSeparator(char c) {
        return (c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+' || c == 'N'
                || c == ';' || c == ',';
    }

    /**
     * isOutgoingCall reports whether the presenter is in PENDING_OUTGOING or OUTGOING.
     */
    private boolean isOutgoingCall() {
        boolean isOutgoing = false;
        InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();

        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isOutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
        }
        return isOutgoing;
    }

    /**
     * queryForCallPlusContent starts or stops the composer loader for the call that matters most
     * now. It keeps the result of neither itself: onLoadFinished hands the rows to updateView.
     */
    private void queryForCallPlusContent() {
        final Call activeCall = CallList.getInstance().getActiveCall();
        final boolean hasActiveCall = activeCall != null;
        Call call;
        // The call is chosen by priority: an incoming call first, then the active call, then the
        // outgoing call, then the pending outgoing call.
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else if (hasActiveCall) {
            call = CallList.getInstance().getActiveCall();
        } else {
            call = CallList.getInstance().getOutgoingCall();
            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }
        }

        String number = null;
        if (call != null) {
            number = call.getNumber();
            msisdn = stripSeparators(number);
            Log.d(this, "queryForCallPlusContent number : " + msisdn, true);
        }

        // restartLoader drops any running loader with the same id and starts a new one for these
        // arguments. An empty number destroys the loader instead, which triggers onLoaderReset and
        // clears the composer views.
        if (msisdn != null && msisdn.length() > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("ARG_MSISDN", msisdn);

            // The projection depends on the feature, and updateView reads the row by column index,
            // so the column order of each COMPOSER_DATA array must match the indices used there.
            if (InCallUIFeature.hasFeature("ims_crane")) {
                bundle.putStringArray("ARG_COLUMNS",
                        CallContentContractCrane.COMPOSER_DATA);
            } else {
                bundle.putStringArray("ARG_COLUMNS",
                        CallContentContract.COMPOSER_DATA);
            }

            getLoaderManager().restartLoader(1, bundle, this);
        } else {
            getLoaderManager().destroyLoader(1);
        }
    }

    /**
     * queryForCallPlusEntrypoint picks the call with the same priority as queryForCallPlusContent
     * and restarts the entry-point loader, whose results go to updateUiEntryPoint.
     */
    private void queryForCallPlusEntrypoint() {
        final Call activeCall = CallList.getInstance().getActiveCall();
        final boolean hasActiveCall = activeCall != null;
        Call call;
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else if (hasActiveCall) {
            call = CallList.getInstance().getActiveCall();
        } else {
            call = CallList.getInstance().getOutgoingCall();
            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }
        }

        String number = null;
        if (call != null) {
            number = call.getNumber();
            msisdn = stripSeparators(number);
            // The two capability requests are sent only when there is no active call.
            // updateUiEntryPoint repeats them under the same condition.
            if (!hasActiveCall) {
                RcsShareUI.getInstance().getCraneCap(103, 100, msisdn);
                RcsShareUI.getInstance().getCraneCap(104, 100, msisdn);
            }
            Log.d(this, "queryForCallPlusEntrypoint number : " + msisdn, true);
        }

        if (msisdn != null && msisdn.length() > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("ARG_MSISDN", msisdn);

            bundle.putStringArray("ARG_COLUMNS",
                    UIEntryPointsContract.UI_ENTRY_POINTS_SHARING_COLUMNS);
            getLoaderManager().restartLoader(2, bundle, this);
            Log.d(this, "restartLoader UI_ENTRY_POINTS_LOADER : ", true);
        } else {
            getLoaderManager().destroyLoader(2);
            Log.d(this, "destroyLoader UI_ENTRY_POINTS_LOADER : ", true);
        }
    }

    /**
     * queryInCallServiceProvider returns a cursor that has rows, a cursor with zero rows, or null
     * when there is no number or the query throws.
     */
    private Cursor queryInCallServiceProvider() {
        Cursor cursor = null;
        Call call = CallList.getInstance().getActiveCall();
        String number = getPhoneNumber(getContext(), call);
        // The number is null when there is no active call or the contact cache has no entry for
        // it, and the provider is then not queried.
        if (number != null) {
            Uri uri = Uri.withAppendedPath(INCALL_SERVICE_PRVIDER_URI, number);
            Log.d(this, "uri is " + uri.toString());
            try {
                cursor = getContext().getContentResolver().query(uri,
                        INCALL_SERVICE_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        return cursor;
                    }
                }
                Log.d(this, "No go for RCS");
            } catch (Exception e) {
                Log.d(this, "Bad RCS query, No go for RCS");
            }
        }
        // The caller closes the returned cursor.
        return cursor;
    }

    /**
     * recordClicked toggles recording. While recording, a toggle is ignored until getRecordTime
     * reaches 1000, so a quick double tap cannot stop a recording that has just started.
     */
    private void recordClicked() {
        PhoneVoiceRecorderManager recorderMgr;
        recorderMgr = InCallPresenter.getInstance().getRecorderMgr();
        if (recorderMgr != null) {
            if (recorderMgr.isRecording()) {
                if (recorderMgr.getRecordTime() < 1000) {
                    Log.d(this, "record Duration < 1000, toggleRecord Ignored.");
                } else {
                    recorderMgr.toggleRecord();
                }
            } else {
                recorderMgr.toggleRecord();
            }
        }
    }

    /**
     * The adapter and listener are cleared before the reference is dropped, so the old pager stops
     * rebuilding pages and stops reporting page changes into this fragment.
     */
    private void removePagerInstance() {
        if (mPager != null) {
            Log.d(this, "removePagerInstance");
            mPager.setAdapter(null);
            mPager.setOnPageChangeListener(null);
            mPager = null;
        }
    }

    private void removePagerInstance_out() {
        if (mPager_out != null) {
            Log.d(this, "removePagerInstance_out");
            mPager_out.setAdapter(null);
            mPager_out.setOnPageChangeListener(null);
            mPager_out = null;
        }
    }
    /**
     * Clearing these values makes inflatePagerContainer treat composer content as absent the next
     * time it runs. The parsed latitude and longitude are left untouched.
     */
    private void resetComposerValues() {
        mImportance = 0;
        mSubject = null;
        mLocation = null;
        mLocationLatLong = null;
        mLocation_map = null;
        mBackground = null;
    }
    /**
     * The text is set even when the view is hidden, so a later call with show true displays the
     * latest address.
     */
    private void setCallPlusAddress(boolean show, String address) {
        Log.d(this, "setCallPlusAddress : show" + show + "location "+ address, true);
        if (mCallPlusAddress != null) {
            mCallPlusAddress.setText(address);
            mCallPlusAddress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The icon and the text appear only when show is true and importance is 1. With the ims_crane
     * feature on an outgoing call, the text always shows and the toggle follows importance. This
     * code assumes the text view exists whenever the icon does.
     */
    private void setCallPlusImportance(boolean show, int importance) {
        if (mCallPlusImportance != null) {
            mCallPlusImportance.setVisibility(show && importance == 1
                    ? View.VISIBLE : View.GONE);

            mCallPlusImportanceText.setText(R.string.TS_IMPORTANT_CALL_BODY_VODA);
            mCallPlusImportanceText.setVisibility(show && importance == 1
                  ? View.VISIBLE : View.GONE);
            if (InCallUIFeature.hasFeature("ims_crane")) {
               if (isOutgoingCall()) {
                    mCallPlusImportance.setVisibility(importance == 1
                            ? View.VISIBLE : View.GONE);
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                    // synchronized(this) uses the same monitor as inflateCallPlus. setChecked
                    // fires the toggle listener, which stays silent because mImportance already
                    // matches.
                    synchronized (this) {
                      mCallPlusImportanceToggleButton.setChecked(importance == 1
                             ? true : false);
                     }
               }
         }
      }
    }
    /**
     * setCallPlusMap shows or hides the map card. With map_only, the map cell takes weight 2 and
     * the image cell is hidden. Otherwise, both cells get equal weight and the image cell is
     * shown.
     */
    private void setCallPlusMap(boolean show, String map_uri, boolean map_only) {
        Log.d(this, "setCallPlusMap show :" + show + "map_uri: " + map_uri + "map_only: " + map_only, true);
        if (mCallPlusMap != null) {
        if (show){
          // The click listener is attached only when the map is shown. It is not removed when the
          // map is hidden later.
          mCallPlusMap.setOnClickListener(mClickListener);
        }
          if (map_only == true) {
             if (mapLayout != null) {
                 LinearLayout.LayoutParams mapLayoutParam = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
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
                // The map card is used without a null check, so a layout that has the map view
                // must also have its card.
                mCallPlusMapCard.setVisibility(show ? View.VISIBLE : View.GONE);
                mCallPlusMap.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

    /**
     * setCallPlusMapImage loads the composer image. It looks up the file path, reads its EXIF
     * orientation and, during outgoing or in-call states, shows a rotated copy for the three
     * turning orientations. Then it sets the cell weights like setCallPlusMap.
     */
    private void setCallPlusMapImage(boolean show, String img_uri, boolean image_only) {
            Log.d(this, "setCallPlusMapImage show :" + show + "img_uri: " + img_uri + "img_only :" + image_only, true);
            if (mCallPlusImageMap != null) {
            if (show) {
               mCallPlusImageMap.setOnClickListener(mClickListener);
            }
            InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
            // This only ever sets isoutgoing to true. Other methods recompute it from the call
            // state.
            if (inCallState == InCallPresenter.InCallState.OUTGOING) {
                isoutgoing = true;
            }
            Cursor cursor = null;
                try {
                    // The file path is read from the media DATA column of the image URI, because
                    // ExifInterface here needs a file path.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Uri uri = Uri.parse(img_uri);
                    cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = cursor.getString(columnIndex);
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                    Log.d(this, "columnIndex :" + columnIndex, true);
                    Log.d(this, "selectedImagePath :" + selectedImagePath, true);
                    Log.d(this, "orientation :" + orientation, true);
                    // Only 90, 180 and 270 degree orientations are rotated. The bitmap is kept in
                    // rotated so the popup can show the same upright image.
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

                        // The full bitmap is transformed with filtering on. Width and height swap
                        // for 90 and 270.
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
                   // && binds tighter than ||, so this condition is the exact opposite of the
                   // rotation test above. When the rotation branch set the bitmap, the URI is not
                   // loaded over it.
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

    /**
     * setCallPlusSubject shows the subject and its icon only for a non-empty subject when show is
     * true. A non-null subject is also copied into the shared RcsShareUI.mCallPlusSubject, which
     * onCreate clears. A null subject leaves the old text in place but hides it.
     */
    private void setCallPlusSubject(boolean show, String sub) {
        if (mCallPlusSubject != null) {
            Log.d(this, "setCallPlusSubject : show" + show + "sub "+ sub, true);
            if (sub != null) {
                Log.d(this, "setCallPlusSubject : sub.isEmpty()" + sub.isEmpty(), true);
                mCallPlusSubject.setText(sub);
                Log.d(this, "RcsShareUI.mCallPlusSubject = sub", true);
                RcsShareUI.mCallPlusSubject = sub;
            }
            mCallPlusSubjectIcon.setVisibility(show && sub != null && !sub.isEmpty()
                        ? View.VISIBLE : View.GONE);
            mCallPlusSubject.setVisibility(!show || sub == null || sub.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The message resource's "%s" is replaced with the caller name, or with "Other party" when
     * there is no name. The dialog is stored so dismissUSAVoLTEDialogs can close it.
     */
    private void showModifyErrorDialog() {
        String primaryCallerName = NameNumberUtils.getPrimaryCallerName();
        if (primaryCallerName == null) primaryCallerName = "Other party";
        String message = getResources().getString(R.string.usa_vzw_reject_upgrade_request);
        message = message.replace("%s", primaryCallerName);
        mModifyErrorDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mModifyErrorDialog.dismiss();
                            }
                        }
                ).create();
        mModifyErrorDialog.show();
    }

    /**
     * Reason codes 1 to 3 each choose a string resource. Any other code leaves the message null,
     * so the dialog shows only its OK button.
     */
    private void showVoLTESettingErrorDialog(int message_type) {
        String message = null;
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
     * stripSeparators keeps only the characters accepted by isNonSeparator, in their original
     * order. For example, "(12) 34-56,7" becomes "123456,7". Null gives null and an empty string
     * gives an empty string.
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

    /**
     * The upgrade request is sent only if InCallUtils allows it, but recording is stopped whenever
     * the recording feature is present, even when no request was sent.
     */
    private void switchToViLTECallClicked() {
        Log.d(this, "switchToViLTECallClicked()", true);

       if (InCallUtils.canUpgradeToVideo()) {
            ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
            Log.d(this, "VideoProfile.STATE_BIDIRECTIONAL sendSessionModifyRequest sent", true);
        }
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            InCallPresenter.getInstance().stopRecord();
        }

        return;
    }

    /**
     * When the usa_gsm_volte_ui flag is set, the upgrade is refused with a toast if the call lacks
     * the capability bit, is a conference without att_volte_ui, or the other party has the call on
     * hold. Otherwise a dummy modify request is set, after the data-usage check when that flow is
     * enabled.
     */
    private void switchToVideoCallClicked(Call call) {
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui") &&
            call != null) {
            if (!call.can(268435456)
                || (call.isConferenceCall() && !InCallUIFeature.hasFeature("att_volte_ui"))
                || call.isTheOtherPartyOnHold()) {
                // Conferences get their own message. Other refusals use a fixed message when the
                // tmo_volte_ui flag is set, or else the caller name inserted into the generic
                // message.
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
                        if (name == null) name = "Other party";
                        InCallUtils.displayToast(getResources().getString(
                            R.string.usa_volte_reject_upgrade_request).replace("%s", name), Toast.LENGTH_LONG);
                    }
                }
            } else{
                // Without the data-usage flow the request goes out directly. With it, the request
                // goes out only if checkAndNotifyDataUsageLimit returns true.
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
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            InCallPresenter.getInstance().stopRecord();
        }

        return;
    }

    /**
     * updateAudioButtons brings the speaker and Bluetooth toggles in line with the presenter's
     * current routes and then refreshes mute.
     */
    private void updateAudioButtons(int audioState) {
        final boolean enabled = getPresenter().isAudio(CallAudioState.ROUTE_BLUETOOTH);
        final boolean speakerEnable = getPresenter().isAudio(CallAudioState.ROUTE_SPEAKER);
        Log.v(this, "bluetoothEnabled: " + enabled);
        Log.v(this, "speakerEnabled: " + speakerEnable);

        if (mSpeakerButton != null) {
            boolean speakerButtonState = mSpeakerButton.isChecked();
            Log.v(this, "speakerButtonState: " + speakerButtonState);
            if (speakerEnable != speakerButtonState) {
                mSpeakerButton.setChecked(speakerEnable);
                // With the ims_rcs feature, the speaker change is broadcast only when the button
                // actually changed. Repeated calls with the same route send nothing.
                if (InCallUIFeature.hasFeature("ims_rcs")) {
                    Intent intent = new Intent("com.samsung.rcs.intent.action.SPEAKER_UPDATE");
                    intent.putExtra("is_speaker_on", speakerEnable);
                    getContext().sendBroadcast(intent);
                }
            }
        }

        if (mBluetoothButton != null) {
            mBluetoothButton.setChecked(enabled);
        }
        updateMuteButton();
    }

    /**
     * updateCallPlusButton decides which button holds the shared slot. Without call-plus views,
     * extra volume wins. A registered RCS service outside conferences and emergency mode gives
     * call-plus. Any other case falls back to extra volume.
     */
    private void updateCallPlusButton(Call call) {
            Log.d(this, "updateCallPlusButton :", true);
            synchronized (this) {
                if ((mCallPlusStub == null) && (mCallPlus == null)) {
                    Log.d(this, "updateCallPlusButton callplus view value null :", true);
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
    /**
     * updateDiapadButton shows the dialpad state on its button. While the dialpad is visible, the
     * upper row is hidden (and the end call button too, in multi-window) and the button offers to
     * hide the keypad. Exceptions are logged and not rethrown.
     */
    private void updateDiapadButton() {
        boolean visible = isDialpadVisible();
        Log.d(this, "updateDiapadButton..." + visible);
        Button button = mDialpadButton;

        try {
            if (button != null) {
                if (visible) {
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

    /**
     * updateExtraVolumeButton sets the toggle from SoundEffect's current extra volume state.
     */
    private void updateExtraVolumeButton() {
        Log.v(this, "updateExtraVolumeButton()...");

        final boolean isExtraVolOn = SoundEffect.isExtraVolOn();

        Log.v(this, "- isExtraVolOn: " + isExtraVolOn);

        if (mExtraVolumeButton != null) {
            mExtraVolumeButton.setChecked(isExtraVolOn);
        }
    }

    /**
     * updateMuteButton syncs the toggle with the provider's mute state. Like the speaker update,
     * it broadcasts to RCS only when the button actually changed.
     */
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

    /**
     * The spoken description uses a one-based page number. For example, index 0 with PAGE_COUNT 2
     * fills the resource with 1 and 2. PAGE_COUNT is used even when the outgoing pager is the one
     * shown.
     */
    private void updatePagerDescription(int pageIndex) {
        String pagerDescription = String.format(
                InCallApp.getInstance().getApplicationContext().getResources()
                        .getString(R.string.tts_pager),
                pageIndex + 1, PAGE_COUNT);
        if (mPagerIndicator != null) {
            mPagerIndicator.setContentDescription(pagerDescription);
        }
    }

    /**
     * updatePagerIndicatorHeight sizes the pager indicator from the space left after the button
     * rows. It returns early without changes when the window manager or display is missing.
     */
    private void updatePagerIndicatorHeight() {
        Log.d("VoiceCallButtonCall", "updatePagerIndicatorHeight");

        if (mPagerIndicator != null) {
            int incallButtonsHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_incall_button_height);
            int endcallButtonHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_endcall_button_diameter);
            int captionViewHeight = 0;

            if (getActivity().getWindowManager() == null
                    || getActivity().getWindowManager().getDefaultDisplay() == null) {
                return;
            }

            if (DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }
            if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            // A caption bar is subtracted first. The multi-window height replaces the desktop one
            // when both modes apply.
            int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight;
            float incallViewHeight = (int) (maxHeight * INCALL_BUTTON_SCALE);

            // Example: with a scaled height of 1000, two button rows of 150, an end call button of
            // 180, 3% of a 2000 application height (60) and a bottom margin of 40, the remainder
            // is 1000 - 300 - 180 - 60 - 40 = 420. A quarter of that is 105, so the indicator gets
            // 315.
            float remainheight = incallViewHeight
                    - (incallButtonsHeight * 2) - endcallButtonHeight
                    - (int) (UiAdapter.getInstance().getApplicationHeight() * 0.03f)
                    - (int) getContext().getResources().getDimension(R.dimen.callplus_new_bottom_margin);

            float remainheightpage = remainheight / 4.0f;

            ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                    .getLayoutParams();
            if (isEasyMode()) {
                layoutparam.height = (int) (remainheightpage * 3.0f);
            } else {
                layoutparam.height = (int) (remainheightpage * 3.0f);
            }
            mPagerIndicator.setLayoutParams(layoutparam);
        }
    }

    /**
     * updatePagerIndicatorHeightForImportantCall is the variant used when an outgoing call has
     * composer content. The toggle, subject and their 1% and 1.5% margins are subtracted instead
     * of the button rows, and the remainder is shared between the indicator and the map/image row.
     */
    private void updatePagerIndicatorHeightForImportantCall() {
        Log.d(this, "updatePagerIndicatorHeightForImportantCall");

        if (mPagerIndicator != null) {
            int importantCallToggleHeight = (int) getContext().getResources().getDimension(
                    R.dimen.importance_call_toggle_height);
            int endcallButtonHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_endcall_button_diameter);
            int subjectRCSHeight = (int) getContext().getResources().getDimension(
                    R.dimen.subject_rcs_height);

            int captionViewHeight = 0;

            if (getActivity().getWindowManager() == null
                    || getActivity().getWindowManager().getDefaultDisplay() == null) {
                return;
            }

            if (DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }
            if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight;
            int incallViewHeight = (int) (maxHeight * INCALL_BUTTON_SCALE);

            float applicationHeight = UiAdapter.getInstance().getApplicationHeight();
            float remainheight = incallViewHeight
                    - ((int) (applicationHeight * 0.01f))
                    - importantCallToggleHeight - subjectRCSHeight
                    - ((int) (applicationHeight * 0.015f))
                    - endcallButtonHeight
                    - ((int) (applicationHeight * 0.03f))
                    - (int) getContext().getResources().getDimension(R.dimen.callplus_new_bottom_margin);

            Log.d(this, "marginHeight : " + remainheight);

            int mapimagelayoutHeight = (int) getContext().getResources().getDimension(
                    R.dimen.enriched_call_map_image_layout_height);
            int minimumheightforMapPageIndicatoricon = (int) getContext().getResources().getDimension(
                    R.dimen.minimum_height_for_toggle_button);

            // When the minimum indicator plus the standard map row does not fit, both shrink
            // proportionally. For example, a remainder of 500 gives the indicator 100 and the map
            // row 400. Otherwise the indicator takes everything left after the map row.
            if ((minimumheightforMapPageIndicatoricon + mapimagelayoutHeight) > remainheight) {
                Log.d(this, "remaining pixel cannot hold the page+map ");

                ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                        .getLayoutParams();
                if (isEasyMode()) {
                    layoutparam.height = (int) (remainheight / ((float) 5));
                } else {
                    layoutparam.height = (int) (remainheight / ((float) 5));
                }
                mPagerIndicator.setLayoutParams(layoutparam);

                if (mapimageLayout != null) {
                    ViewGroup.MarginLayoutParams layoutparam1 = (ViewGroup.MarginLayoutParams) mapimageLayout
                            .getLayoutParams();
                    if (isEasyMode()) {
                        layoutparam1.height = (int) ((remainheight * ((float) 8)) / ((float) 10));
                    } else {
                        layoutparam1.height = (int) ((remainheight * ((float) 8)) / ((float) 10));
                    }
                    mapimageLayout.setLayoutParams(layoutparam1);
                }
            } else {
                Log.d(this, "ok case ");
                int pagerremainheight = (int) (remainheight - mapimagelayoutHeight);

                ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                        .getLayoutParams();

                if (isEasyMode()) {
                    layoutparam.height = pagerremainheight;
                } else {
                    layoutparam.height = pagerremainheight;
                }
                mPagerIndicator.setLayoutParams(layoutparam);
            }
        }
    }

    /**
     * updatePagerState decides whether swiping between pages is allowed, shows or hides the
     * indicator, and redraws it for whichever pager exists. A null call changes nothing.
     */
    private void updatePagerState(final Call call) {
        Log.d(this, "updatePagerState", true);
        if (call == null) {
            return;
        }

        boolean isPagerVisible = false;
        final int state = call.getState();
        InCallPresenter.InCallState callState = InCallPresenter.getInstance().getInCallState();

        // The pager starts as allowed for active, held and dialing calls and for outgoing states.
        // Every check below can only turn it off.
        if ((state == Call.State.ACTIVE)
                || (state == Call.State.ONHOLD)
                || (state == Call.State.DIALING)
                || (callState == InCallPresenter.InCallState.PENDING_OUTGOING
                        || callState == InCallPresenter.InCallState.OUTGOING)) {
            isPagerVisible = true;
        }
        if (isDialpadVisible()) {
            isPagerVisible = false;
        }
        if (InCallUIFeature.hasFeature("support_safetycare")) {
            if (PhoneModeUtils.isEmergencyMode()) {
                isPagerVisible = false;
            }
        }
        if (InCallUIFeature.hasFeature("emergency_find_lost_phone")) {
            if (InCallUtils.isFindService()) {
                isPagerVisible = false;
            }
        }

        if (InCallUISystemDB.isLostPhoneLock()) {
            isPagerVisible = false;
        }
        if (InCallUISystemDB.isConnectedMirrorLink()) {
            isPagerVisible = false;
        }
        if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            isPagerVisible = false;
        }
        if (InCallUIFeature.hasFeature("not_support_extra_view_page")) {
            isPagerVisible = false;
        }

        // In multi-window or keyboard-covered layouts, the RCS composer setup loses the pager when
        // the application height is at most 40% of the device height. For example, 800 over 2400
        // is about 0.33, so the pager is hidden.
        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            if (InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature.hasFeature("ims_crane")
                    && !RcsShareUI.isBB) {
                float deviceDefaultHeight = UiAdapter.getInstance().getDeviceDefaultHeight();
                float applicationHeight = UiAdapter.getInstance().getApplicationHeight();
                float remainRatio = applicationHeight / deviceDefaultHeight;

                Log.d(this, "deviceDefaultHeight:" + deviceDefaultHeight
                                        + " applicationHeight:" + applicationHeight
                                        + " ratio:" + remainRatio);

                if (remainRatio <= 0.4) {
                    Log.d(this, "updatePagerState isInMultiWindowMode()", true);
                    isPagerVisible = false;
                }
            }
        }

        if (PhoneModeUtils.isKioskMode()) {
            isPagerVisible = false;
        }
        if(InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MENU_FOR_KNOX)) {
            isPagerVisible = false;
        }

        // The indicator is made invisible rather than gone, so the layout keeps its space. A held
        // call always hides it, even when swiping stays enabled.
        if (mPagerIndicator != null) {
            int visibility = isPagerVisible ? View.VISIBLE : View.INVISIBLE;

            mPagerIndicator.setVisibility(visibility);

            if (state == Call.State.ONHOLD) {
                mPagerIndicator.setVisibility(View.INVISIBLE);
            }
        }

        if (mPager != null) {
            boolean isDisConnected = (state == Call.State.DISCONNECTING)
                    || (state == Call.State.DISCONNECTED);

            // When swiping is off and the call is not ending, the pager snaps to the in-call page.
            // That only happens while RcsShareUI.isCrane is false.
            if (!isDisConnected && !isPagerVisible && !RcsShareUI.isCrane) {
                Log.d(this, "mPager updatePagerState() !isCallPlus mPager.setCurrentItem(PAGE_INCALL, false);");
                mPager.setCurrentItem(PAGE_INCALL, false);
            }
            // setScrollable writes a static flag, so whichever pager is updated last sets swiping
            // for both.
            mPager.setScrollable(isPagerVisible);

            int item = mPager.getCurrentItem();
            updatePagerIndicator(item);
            updatePagerDescription(item);
        }
        if (mPager_out != null) {
            boolean isDisConnected = (state == Call.State.DISCONNECTING)
                    || (state == Call.State.DISCONNECTED);

            if (!isDisConnected && !isPagerVisible && !RcsShareUI.isCrane) {
                Log.d(this, "mPager_out updatePagerState() !isCallPlus mPager_out.setCurrentItem(PAGE_INCALL, false);");
                mPager_out.setCurrentItem(PAGE_INCALL, false);
            }
            mPager_out.setScrollable(isPagerVisible);

            int item = mPager_out.getCurrentItem();
            updatePagerIndicator(item);
            updatePagerDescription(item);
        }
    }

    /**
     * updatePagerIndicator draws the indicator dots for a page and starts the auto-return timer
     * when the page is not the in-call page. The local isoutgoing shadows the field and is only
     * logged.
     */
    private void updatePagerIndicator(int item) {
        boolean isoutgoing = false;

        InCallPresenter.InCallState callState = InCallPresenter.getInstance().getInCallState();
        if (callState == InCallPresenter.InCallState.PENDING_OUTGOING
                || callState == InCallPresenter.InCallState.OUTGOING) {
            isoutgoing = true;
        }
        Log.d(this, "updatePagerIndicator: isOutgoing " + isoutgoing, true);
        Log.d(this, "updatePagerIndicator: position " + item, true);

        // PAGE_CALLPLUS is -1 when there is no composer page, and no pager position equals -1.
        // This branch therefore only runs with the two-page composer layout, where it lights the
        // left dot.
        if (item == PAGE_CALLPLUS) {
            Log.d(this, "updatePagerIndicator: PAGE_CALLPLUS " + PAGE_CALLPLUS, true);
            changePageCallPlusToInCall();
            if (mPagerIndicatorLeftWrapper != null) {
                mPagerIndicatorLeftWrapper.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_on);
            }
            if (mPagerIndicatorRightWrapper != null) {
                mPagerIndicatorRightWrapper.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorRight != null) {
                mPagerIndicatorRight.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorRight != null) {
                mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
        } else if (item == PAGE_INCALL) {
            Log.d(this, "updatePagerIndicator: PAGE_INCALL " + PAGE_INCALL + "isOutgoing :" + isoutgoing, true);
            // With the in-call page first, there is a single page and both dots are hidden. With
            // the composer page first, both dots show and the right one is lit.
            if (PAGE_INCALL == 0) {
                if (mPagerIndicatorLeftWrapper != null) {
                    mPagerIndicatorLeftWrapper.setVisibility(View.GONE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setVisibility(View.GONE);
                }
                if (mPagerIndicatorRightWrapper != null) {
                    mPagerIndicatorRightWrapper.setVisibility(View.GONE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setVisibility(View.GONE);
                }
            } else {
                if (mPagerIndicatorLeftWrapper != null) {
                    mPagerIndicatorLeftWrapper.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_off);
                }
                if (mPagerIndicatorRightWrapper != null) {
                    mPagerIndicatorRightWrapper.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_on);
                }
            }

        } else if (item == PAGE_EXTRA) {
            // The extra page also starts the five-second return timer. Only the left dot is
            // switched off; the right dot keeps its previous look.
            Log.d(this, "updatePagerIndicator: PAGE_EXTRA changePageExtraToInCall()", true);
            changePageExtraToInCall();
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
        }
    }

    /**
     * updateVideoBtnImage draws both camera buttons at full alpha when the settings reason is 0,
     * and at 0.3 otherwise. Both buttons must exist, which updateVolteButton checks before calling
     * it.
     */
    private void updateVideoBtnImage(int volte_setting_enabled) {
        if (volte_setting_enabled == 0) {
            mCameraButton.setAlpha(1.0f);
            mOneWayCameraButton.setAlpha(1.0f);
        } else {
            mCameraButton.setAlpha(0.3f);
            mOneWayCameraButton.setAlpha(0.3f);
        }
    }

    /**
     * updateVoiceCallButtons() refreshes the buttons for the call that InCallUtils currently
     * chooses to display.
     */
    private void updateVoiceCallButtons() {
        Log.d(this, "updateVoiceCallButtons() :", true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        updateVoiceCallButtons(call);
    }

    private void updateVoiceCallButtons(Call call) {
        Log.d(this, "updateVoiceCallButtons(Call call):", true);
        if (call == null) {
            return;
        }
        // The button states are refreshed in a fixed sequence: audio toggles, extra volume,
        // dialpad, pager, the call-plus slot, then enabling. Enabling runs after the slot is
        // chosen so it acts on the button that is actually shown.
        updateAudioButtons(getPresenter().getSupportedAudio());
        updateExtraVolumeButton();
        updateDiapadButton();
        updatePagerState(call);
        updateCallPlusButton(call);
        enableVoiceCallButtons(call);
        updateVolteButton(call);
    }

    /**
     * updateVolteButton shows both camera buttons when they exist and enables them only when the
     * call can be upgraded now. The settings reason is fetched once and reused for the alpha.
     */
    private void updateVolteButton(Call call) {
        if (call == null) {
            return;
        }
        final int state = call.getState();
        boolean isOnHold = false;
        boolean possibleToShowMenu = false;

        if (state == Call.State.ONHOLD) {
            isOnHold = true;
        }
        boolean isConference = call.isConferenceCall();
        boolean swapProcessing = UiAdapter.getInstance().isSwapProcessing();
        int VOLTE_SETTING_ENABLED = ImsCommonUtils.isVoLTESettingsEnabled();

        // All of these must hold: not dialing, not held, not a conference, no supplementary
        // service running, neither emergency nor ultra power saving mode, a PS domain or a
        // non-zero settings reason, no swap in progress, and TTY off.
        if (!Call.State.isDialing(state)
                && !isOnHold
                && !isConference
                && !InCallUISystemDB.getSuppService()
                && !PhoneModeUtils.isEmergencyMode()
                && !PhoneModeUtils.isUltraPowerSavingMode()
                && (CallTypeUtils.isPSDomain() || (VOLTE_SETTING_ENABLED != 0))
                && !swapProcessing
                && InCallUISystemDB.getTtySetting() == 0) {
            possibleToShowMenu = true;
        }

        Log.v(this, "updateVolteButton()"
                + " IsDialing:" + Call.State.isDialing(state)
                + " isOnHold:" + isOnHold
                + " isConference:" + isConference
                + " InCallUISystemDB.getSuppService():" + InCallUISystemDB.getSuppService()
                + " IsEmergencyMode:" + PhoneModeUtils.isEmergencyMode()
                + " IsUltraPowerSavingMode:" + PhoneModeUtils.isUltraPowerSavingMode()
                + " IsPSDomain:" + CallTypeUtils.isPSDomain()
                + " VOLTE_SETTING_ENABLED:" + 0
                + " swapProcessing:" + swapProcessing
                + " IsTTyOff:" + (InCallUISystemDB.getTtySetting() == 0));

        if (mCameraButton != null && mOneWayCameraButton != null) {
            mCameraButton.setVisibility(View.VISIBLE);
            mOneWayCameraButton.setVisibility(View.VISIBLE);

            mCameraButton.setEnabled(possibleToShowMenu);
            mOneWayCameraButton.setEnabled(possibleToShowMenu);

            if (possibleToShowMenu) {
                updateVideoBtnImage(VOLTE_SETTING_ENABLED);
            }
        }
    }

    /**
     * animateForManager fades or moves the button rows out of the way while the conference manager
     * is shown, and back when it closes. It does nothing until the core buttons exist.
     */
    @Override
    public void animateForManager(boolean showManager, boolean direct) {
        if (mSpeakerButton == null || mMuteButton == null || mDialpadButton == null
                || mInCallButtonsUpper == null || mEndCallButton == null) {
            return;
        }

        Log.d(this, "animateForManager...showManager:" + showManager + " direct:" + direct);

        // A running animation blocks a new one only during a conference call. Otherwise the new
        // set simply starts alongside it.
        if (mMoveButtonsAnimatorSetForManager != null
                && mMoveButtonsAnimatorSetForManager.isRunning()
                && CallList.getInstance().isConferenceCall()) {
            Log.d(this, "animateForManager...isRunning");
            return;
        }

        // direct requests an instant change through a zero duration. Otherwise the duration comes
        // from a resource.
        int mDuration = 0;
        if (direct) {
            mDuration = 0;
        } else {
            mDuration = getResources().getInteger(
                    R.integer.move_buttons_for_manage_animation_duration);
        }
        mMoveButtonsAnimatorSetForManager = new AnimatorSet();
        // In multi-window or keyboard-covered layouts, the whole button area and the end call
        // container only fade.
        if (UiAdapter.getInstance().isShowMultiWindowMode() || InCallUtils.isMobileKeyboardCovered()) {
            if (mInCallButtons != null && mEndCallButtonContainer != null) {
                ObjectAnimator upperAnim = ObjectAnimator.ofFloat(mInCallButtons, View.ALPHA,
                        showManager ? 0f : 1f);
                ObjectAnimator endcallAnim = ObjectAnimator.ofFloat(mEndCallButtonContainer,
                        View.ALPHA, showManager ? 0f : 1f);
                mMoveButtonsAnimatorSetForManager.play(upperAnim).with(endcallAnim);
            }
        } else {
            // The lower row moves down until its centre lines up with the end call button's
            // centre. For example, end call top 1800 and height 200 give 1900, lower row top 1500
            // and height 150 give 1575, so the offset is 325.
            float dialpadY = (float) (CallAnimationUtils.getAbsolutePositionTop(mEndCallButton)
                    + mEndCallButton.getHeight() / 2)
                    - (CallAnimationUtils.getAbsolutePositionTop(mInCallButtonsUnder)
                    + mInCallButtonsUnder.getHeight() / 2);

            ObjectAnimator dialpadAnim = ObjectAnimator.ofFloat(mInCallButtonsUnder,
                    View.TRANSLATION_Y, showManager ? dialpadY : 0f);
            ObjectAnimator dialpadAlphaAnim = ObjectAnimator.ofFloat(mDialpadButton, View.ALPHA,
                    showManager ? 0f : 1f);
            ObjectAnimator callAnim = ObjectAnimator.ofFloat(mInCallButtonsUpper, View.ALPHA,
                    showManager ? 0f : 1f);
            mMoveButtonsAnimatorSetForManager.play(dialpadAnim)
                    .with(dialpadAlphaAnim).with(callAnim);
        }
        mMoveButtonsAnimatorSetForManager.setInterpolator(new com.samsung.android.view.interpolator.SmoothEaseOut());
        mMoveButtonsAnimatorSetForManager.setDuration(mDuration);
        mMoveButtonsAnimatorSetForManager.start();

        // When button backgrounds are shown, they are switched between alpha 0 and 255 together
        // with the animation, because the fade animators only affect the views.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            mDialpadButton.getBackground().setAlpha(showManager ? 0 : 255);
            if (mCameraButton != null) {
                mCameraButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mAddCallButton != null) {
                mAddCallButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mBluetoothButton != null) {
                mBluetoothButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (UiAdapter.getInstance().isShowMultiWindowMode()
                    || InCallUtils.isMobileKeyboardCovered()) {
                mSpeakerButton.getBackground().setAlpha(showManager ? 0 : 255);
                mMuteButton.getBackground().setAlpha(showManager ? 0 : 255);
            }

            // The switch icon's background is updated only under the same conditions that make the
            // switch button appear.
            boolean isShowSwitchIcon = false;
            if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                isShowSwitchIcon = true;
            } else if (!InCallUIFeature.hasFeature("common_volte_in")
                    && ImsCommonUtils.isAvailablePSVT()) {
                isShowSwitchIcon = true;
            }

            if (InCallUIFeature.hasFeature("show_switch_icon_in_button")
                    && isShowSwitchIcon
                    && mSwitchCallButton != null) {
                mSwitchCallButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
        }
    }

    /**
     * extraVolumeClicked toggles extra volume in SoundEffect, then re-reads the state into the
     * button.
     */
    public void extraVolumeClicked() {
        SoundEffect.toggleExtraVolume();
        updateExtraVolumeButton();
    }

    @Override
    public Button getAddCallButton() {
        return mAddCallButton;
    }

    /**
     * getCallerLabel returns the cached contact's label type, or -1 when there is no call or no
     * cache entry.
     */
    public int getCallerLabel(Context context, Call call) {
        int callerLable = -1;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry e = ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (e != null) {
                callerLable = e.labelType;
            }
        }
        return callerLable;
    }

    @Override
    public ToggleButton getBluetoothButton() {
        return mBluetoothButton;
    }

    /**
     * getCallStartTime converts the call's wall-clock connect time into the elapsedRealtime
     * timebase. For example, a call connected 30000 ms ago with elapsedRealtime at 500000 gives
     * 470000. A null call gives 0.
     */
    public long getCallStartTime(Context context, Call call) {
        if (call == null) {
            return 0L;
        }

        long startTime = 0L;
        long connectTime = call.getConnectTimeMillis();
        long currentTime = System.currentTimeMillis();
        long elapsedRealTime = SystemClock.elapsedRealtime();
        startTime = elapsedRealTime - (currentTime - connectTime);
        return startTime;
    }

    /**
     * getCallerName returns the cached primary name, or null when there is no call or no cache
     * entry.
     */
    public String getCallerName(Context context, Call call) {
        String name = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info =
                    ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (info != null) {
                name = info.namePrimary;
            }
        }
        return name;
    }

    /**
     * getCenterOfButtonsY returns the window y of the centre marker view's top edge, or 0 before
     * that view is bound.
     */
    @Override
    public int getCenterOfButtonsY() {
        if (mCenterOfButtons == null) {
            return 0;
        }
        int[] location = new int[2];
        mCenterOfButtons.getLocationInWindow(location);
        return location[1];
    }

    @Override
    public ToggleButton getExtraVolumeButton() {
        return mExtraVolumeButton;
    }

    /**
     * getPhoneNumber reads the number from the contact cache rather than from the call and strips
     * separators from it. It is null without a call or a cache entry.
     */
    public String getPhoneNumber(Context context, Call call) {
        String number = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info =
                    ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (info != null) {
                number = stripSeparators(info.number);
            }
        }
        return number;
    }

    @Override
    public Button getPromotedButton() {
        return mPromotedButton;
    }

    @Override
    public ViewStub getPromotedButtonStub() {
        return mPromotedButtonStub;
    }

    @Override
    public Button getShareButton() {
        return mShareButton;
    }

    @Override
    public ViewStub getShareButtonStub() {
        return mShareButtonStub;
    }

    /**
     * inflatePagerContainer chooses the pages for the current call and binds a pager to them. It
     * sets the page index fields, tells existing adapters to recount, then creates the outgoing or
     * in-call pager if none is bound. It does nothing before onCreateView has stored the parent
     * view.
     */
    protected synchronized void inflatePagerContainer() {
        Log.d(this, "inflatePagerContainer()", true);

        if (mParentView == null) {
            return;
        }

        Log.d(this, "inflatePagerContainer: mParentView :" + mParentView, true);
        Log.d(this, "inflatePagerContainer: mInCallButtonLayout :" + mInCallButtonLayout, true);

        // Without the extra view page there is no pager at all. The main buttons are bound once
        // straight into the fixed layout.
        if (InCallUIFeature.hasFeature("not_support_extra_view_page")) {
            if (mInCallButtonLayout == null) {
                mInCallButtonLayout =
                        (ViewGroup) mParentView.findViewById(R.id.inCallButtonLayout);
                if (mInCallButtonLayout != null) {
                    mInCallButtonLayout.setVisibility(View.VISIBLE);
                    inflateInCallButtons(mInCallButtonLayout);
                }
            }
            return;
        }

        InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isoutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
            isoutgoing=false;
        }
        // ultraPowerMode is refreshed on every call. A value of 1 forces the single-page layout
        // below.
        int UltraPowerSaving =Settings.System.getInt(getContext().getContentResolver(),
               "ultra_powersaving_mode",0);
        if (UltraPowerSaving == 1) {
           ultraPowerMode = true;
        }else{
           ultraPowerMode = false;
        }

        // calls is 1 when there is an active or background call. With neither and no outgoing
        // call, the page fields and pagers are left as they are.
        int calls = 0;
        CallList callList = CallList.getInstance();
        Call call = callList.getActiveOrBackgroundCall();
        if (call != null) {
             calls = 1;
        }
        Log.d(this, "callplus ultraPowerMode::"+ultraPowerMode, true);
        // Outgoing handling is the same in both branches. A capable outgoing call gets the
        // composer page first, and an incapable one gets a single page. Composer content only
        // changes the in-call layout: content gives two pages, no content gives one.
        if (((mImportance == 0) && (mSubject == null) &&
            (mLocation == null) && (mLocation_map == null) &&
                (mBackground == null)) || ultraPowerMode) {
            Log.d(this, "inflatePagerContainer values null in DB", true);
            if (isoutgoing) {
                if (!is2G && RcsShareUI.isPreCallSelf && RcsShareUI.isPreCallRemote
                        && !PhoneModeUtils.isEmergencyMode()) {
                    Log.d(this, "inflatePagerContainer capable outgoing", true);
                    // When the outgoing page count is about to change, the existing outgoing pager
                    // is removed, so that a fresh adapter with the new count is bound below.
                    if (PAGE_COUNT_OUT == 1) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = 0;
                        PAGE_INCALL = 1;
                        PAGE_COUNT_OUT = 2;
                    }
                } else {
                    Log.d(this, "inflatePagerContainer not capable outgoing", true);
                    if (PAGE_COUNT_OUT == 2) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = -1;
                        PAGE_INCALL = 0;
                        PAGE_COUNT_OUT = 1;
                    }
                }
            }else if(calls==1){
                Log.d(this, "inflatePagerContainer null not outgoing ", true);
                synchronized (lockForInflatePagerContainer) {
                    PAGE_CALLPLUS = -1;
                    PAGE_INCALL = 0;
                    PAGE_COUNT = 1;
                }
            }
        } else {
            Log.d(this, "inflatePagerContainer values NOT null in DB ", true);
            if (isoutgoing) {
                if (!is2G && RcsShareUI.isPreCallSelf && RcsShareUI.isPreCallRemote
                        && !PhoneModeUtils.isEmergencyMode()) {
                    Log.d(this, "inflatePagerContainer capable outgoing", true);
                    if (PAGE_COUNT_OUT == 1) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = 0;
                        PAGE_INCALL = 1;
                        PAGE_COUNT_OUT = 2;
                    }
                } else {
                    Log.d(this, "inflatePagerContainer not capable outgoing", true);
                    if (PAGE_COUNT_OUT == 2) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = -1;
                        PAGE_INCALL = 0;
                        PAGE_COUNT_OUT = 1;
                    }
                }
            }else if(calls==1){
                Log.d(this, "inflatePagerContainer not null not outgoing ", true);
                synchronized (lockForInflatePagerContainer) {
                    PAGE_CALLPLUS = 0;
                    PAGE_INCALL = 1;
                    PAGE_COUNT = 2;
                }
            }
        }
        Log.d(this, "reset adapter ", true);

        // notifyDataSetChanged makes a bound adapter re-read PAGE_COUNT or PAGE_COUNT_OUT, so the
        // pager adds or drops pages to match.
        if (this.mPagerAdapter_out != null) {
            this.mPagerAdapter_out.notifyDataSetChanged();
        }
        if (this.mPagerAdapter != null) {
            this.mPagerAdapter.notifyDataSetChanged();
        }

        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "outgoing is there", true);
            // During an outgoing call only the reference to the in-call pager is dropped, without
            // detaching its adapter. Both pagers are looked up from the same view id, so the
            // outgoing adapter takes over that same view.
            mPager = null;
            if (mPager_out == null) {
                this.mPager_out = (InCallViewPager)mParentView
                        .findViewById(R.id.inCallButtonsPagerCallPlus);
                if (mPager_out != null) {
                    mPager_out.setVisibility(View.VISIBLE);
                    mPager_out.setOnPageChangeListener(mPageChangeListener);
                    mPagerAdapter_out = new OutgoingPagerAdapter(getContext());
                    mPager_out.setAdapter(mPagerAdapter_out);
                    mPager_out.setCurrentItem(mLastestPagePosition);
                    Log.d(this, "inflatePagerContainer: outgoingButtonsPager Call Plus");
                }
            }
        } else if(calls == 1) {
            // Once a call is in progress the outgoing binding is removed and the in-call adapter
            // is bound to the same view, opening on the saved page.
            Log.d(this, "else part outgoing ", true);
            removePagerInstance_out();
            if (mPager == null) {
                this.mPager = (InCallViewPager)mParentView
                        .findViewById(R.id.inCallButtonsPagerCallPlus);
                if (mPager != null) {
                    Log.d(this, "setting new pager", true);
                    mPager.setVisibility(View.VISIBLE);
                    mPager.setOnPageChangeListener(mPageChangeListener);
                    mPagerAdapter = new InCallPagerAdapter(getContext());
                    mPager.setAdapter(mPagerAdapter);
                    Log.d(this, "inflatePagerContainer: inCallButtonsPagerCallPlus");
                    mPager.setCurrentItem(mLastestPagePosition);
                }
            }
        }
    }

    /**
     * onAudioChanged refreshes the audio toggles only when the route really changes. The extra
     * volume refresh follows the rule in the comment below.
     */
    @Override
    public void onAudioChanged(int state) {
        if (mPrevAudioMode != state) {
            updateAudioButtons(getPresenter().getSupportedAudio());

            // A switch between audio routes 1 and 8 leaves the extra volume button as it is
            boolean isFirstToSecond = (mPrevAudioMode == 1) && (state == 8);
            boolean isSecondToFirst = (mPrevAudioMode == 8) && (state == 1);

            if (!isFirstToSecond && !isSecondToFirst) {
                updateExtraVolumeButton();
            }

            mPrevAudioMode = state;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(this, "onAccuracyChanged");
    }

    /**
     * onBackPress closes either composer popup and re-enables swiping on both pagers. The image
     * dialog is also dropped so the next tap builds a fresh one.
     */
    @Override
    public void onBackPress() {
        if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
            if (mPager != null) {
                mPager.setScrollable(true);
            }
            if (mPager_out != null) {
                mPager_out.setScrollable(true);
            }
        }
        if ((this.popupWindow_map != null) && (this.popupWindow_map.isShowing())) {
            this.popupWindow_map.dismiss();

            if (mPager != null) {
                mPager.setScrollable(true);
            }
            if (mPager_out != null) {
                mPager_out.setScrollable(true);
            }
        }
    }

    /**
     * onConfigurationChanged re-runs the pager and margin logic when the screen changes while the
     * RCS composer setup is in multi-window or keyboard-covered mode during OUTGOING or INCALL.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(this, "VoiceCallButtonCallPlusFragment onConfigurationChanged()");

        if(InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature.hasFeature("ims_crane")
                && !RcsShareUI.isBB) {
            InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
            if (state == InCallPresenter.InCallState.OUTGOING
                    || state == InCallPresenter.InCallState.INCALL) {
                if (UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered()) {
                    Log.d(this, "onConfigurationChanged updatePagerState() called");
                    Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    updatePagerState(call);
                    updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                            mInCallButtonsUnder, mEndCallButtonContainer);
                    float defaultHeight = UiAdapter.getInstance().getDeviceDefaultHeight();
                    // At a height ratio of 0.40 or below, the small-window top and bottom margins
                    // are used. For example, 900 over 2400 is 0.375.
                    if (UiAdapter.getInstance().getApplicationHeight() / defaultHeight <= 0.40) {
                        Log.d(this, "onConfigurationChanged() ratio <= 0.40", true);
                        View v = getActivity().getLayoutInflater().inflate(
                                        R.layout.sec_voice_call_button_mw_view_page, null);
                        int top = (int) getResources().getDimension(
                                        R.dimen.enriched_call_important_layout_top_margin_small_window_mw);
                        int bottom = (int) getResources().getDimension(
                                        R.dimen.end_call_button_margin_bottom_small_window_mw);
                        updateLayoutParamsMW(v, top, bottom);
                    }
                }
            }
        }
    }

    /**
     * onContentViewChanged recalculates margins for the new content size, using the same split
     * between normal and multi-window layouts as onResume.
     */
    @Override
    public void onContentViewChanged(Point point) {
        Log.v(this, "onContentViewChanged = " + point);
        if (!UiAdapter.getInstance().isShowMultiWindowMode()
                && !InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper, mInCallButtonsUnder,
                    mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        }
    }

    /**
     * onCreate clears the shared composer subject left by an earlier call and looks up the sensor
     * that onResume registers for.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RcsShareUI.mCallPlusSubject = null;
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        mProximitySensor = mSensorManager.getDefaultSensor(8);
    }

    /**
     * onCreateLoader also stores the argument number into msisdn. The number is URL-encoded as the
     * last path segment of the content URI. An id other than 1 or 2 returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        msisdn = args.getString("ARG_MSISDN");
        String[] columns = args.getStringArray("ARG_COLUMNS");
        switch (id) {
            case 1:
                Log.d(this, "onCreateLoader CALLCONTENT_LOADER :", true);
                Uri uri = null;
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    uri = Uri.withAppendedPath(CallContentContractCrane.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));
                } else {
                    uri = Uri.withAppendedPath(CallContentContract.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));
                }
                Log.d(this, "onCreateLoader uri :"+uri, true);
                loader = new CursorLoader(getActivity().getApplicationContext(), uri,
                        columns, null, null, null);
                break;
            case 2:
                Log.d(this, "onCreateLoader UI_ENTRY_POINTS_LOADER :", true);
                Uri uriEntry = Uri.withAppendedPath(
                        UIEntryPointsContract.UI_ENTRY_POINTS_CONTENT_URI,
                        Uri.encode(msisdn));
                loader = new CursorLoader(getActivity().getApplicationContext(), uriEntry,
                        columns, null, null, null);
                break;
        }
        return loader;
    }

    /**
     * onCreateView inflates the fragment layout, binds the end call button and indicators, and
     * builds the first pager. The saved page is reset, so a new view always opens on the in-call
     * page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(this, "onCreateView", true);
        Log.d(this, "mLastestPagePosition 0: " + mLastestPagePosition, true);
        mLastestPagePosition = PAGE_INCALL;
        Log.d(this, "mLastestPagePosition 00: " + mLastestPagePosition, true);
        mParentView = inflater.inflate(R.layout.sec_voice_call_button_callplus_fragment,
                container, false);
        mInCallButtonContainer = mParentView.findViewById(R.id.inCallButtonContainer);
        mEndCallButtonContainer = mParentView.findViewById(R.id.endCallButtonContainer);
        mEndCallButton = (ImageButton) mParentView.findViewById(R.id.endCallButton);
        mEndCallButton.setOnClickListener(this.mClickListener);
        mVoiceCallButtonContainer = mParentView.findViewById(R.id.voiceCallButtonContainer);

        // In desktop mode the button container gets a weight of 50 in its LinearLayout parent.
        if (DesktopModeManager.isDesktopMode()) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mVoiceCallButtonContainer.getLayoutParams();
            params.weight = 50.0f;
            mVoiceCallButtonContainer.setLayoutParams(params);
        }

        inflatePagerContainer();

        mNavigationBarArea = mParentView.findViewById(R.id.navigation_bar_area);
        if (mNavigationBarArea != null) {
            updateNavigationBar();
        }

        // The indicator container is brought to the front so it draws above the pager pages.
        this.mPagerIndicator = mParentView.findViewById(R.id.pagerIndicatorContainer);
        this.mPagerIndicator.bringToFront();

        updateEndCallButtonColor();

        this.mPagerIndicatorLeft = mParentView.findViewById(R.id.pagerIndicatorLeft);
        this.mPagerIndicatorLeftWrapper = mParentView.findViewById(R.id.pagerIndicatorLeft_wrapper);
        if (this.mPagerIndicatorLeftWrapper != null) {
            this.mPagerIndicatorLeftWrapper.setOnClickListener(mClickListener);
        }

        this.mPagerIndicatorRight = mParentView.findViewById(R.id.pagerIndicatorRight);
        this.mPagerIndicatorRightWrapper = mParentView
                .findViewById(R.id.pagerIndicatorRight_wrapper);
        if (this.mPagerIndicatorRightWrapper != null) {
            this.mPagerIndicatorRightWrapper.setOnClickListener(mClickListener);
        }
        return mParentView;
    }

    /**
     * onDestroy dismisses the popups, cancels both return timers, resets the shared scroll state,
     * unbinds both pagers and closes any error dialogs. The coordinates are cleared so the next
     * call parses its own location.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (popupWindow_map != null) {
            popupWindow_map.dismiss();
        }
        if (mHandler.hasMessages(CHANGE_PAGE_EXTRA_TO_INCALL)) {
            mHandler.removeMessages(CHANGE_PAGE_EXTRA_TO_INCALL);
        }
        if (mHandler.hasMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL)) {
            mHandler.removeMessages(CHANGE_PAGE_CALLPLUS_TO_INCALL);
        }

        mCurrentPageScrollState = 0;

        removePagerInstance();
        removePagerInstance_out();
        dismissUSAVoLTEDialogs();
        latitude = 0.0;
        longitude = 0.0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * onLoadFinished routes loader 1 rows to updateView and loader 2 rows to updateUiEntryPoint.
     * Other ids are ignored.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
       switch (loader.getId()) {
            case 1:
                Log.d(this, "onLoadFinished CALLCONTENT_LOADER :"+cursor, true);
                updateView(cursor);
                break;
            case 2:
                updateUiEntryPoint(cursor);
                break;
            default:
                break;
        }
    }

    /**
     * Only the composer loader clears the screen on reset. updateView(null) empties the composer
     * fields and rebuilds the pager without the composer page.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 1:
                Log.d(this, "onLoaderReset CALLCONTENT_LOADER :", true);
                updateView(null);
                break;
        }
    }

    @Override
    public void onMuteChanged(boolean on) {
        updateMuteButton();
    }

    /**
     * onActivityCreated applies the first margin pass once the activity exists, since
     * updateVerticalMargin reads the display through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(this, "onActivityCreated", true);
        super.onActivityCreated(savedInstanceState);

        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer,
                    null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            Log.d(this,  "onActivityCreated !UiAdapter.getInstance().isShowMultiWindowMode()", true);
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                    mInCallButtonsUnder, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        }
    }

    /**
     * An emergency mode change refreshes every button, because pager visibility and call-plus both
     * depend on that mode.
     */
    @Override
    public void onEmergencyModeChange(int emergencyMode) {
        updateVoiceCallButtons();
    }

/**
 * onResume re-registers the sensor, receiver and VoWifi listener, then re-queries composer and
 * entry-point data unless the screen was covered at pause. It then rebuilds the pager and
 * recalculates margins.
 */
@Override
     public void onResume() {
        super.onResume();
	    mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // A resume right after the proximity sensor covered the screen skips the queries once and
        // clears the flag, so a resume caused by holding the phone to the ear does not reload
        // content.
        if (mWasProximityCovered){
            mWasProximityCovered = false;
        } else {
            queryForCallPlusContent();
            queryForCallPlusEntrypoint();
        }
        Log.d(this, "callplus onResume::", true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("QUERYCALLPLUS");
        getActivity().registerReceiver(mCallPlusReceiver, filter);
        getPresenter().refreshMuteState();

        inflatePagerContainer();

        // The VoWifi state is read directly after registering, so the end call icon is correct
        // before the first callback arrives.
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().registerForWfcRegistrationStatus(mVoWifiStateListener);
            mIsSprWFCRegistered = VoWifiStateTracker.getInstance().isVoWiFiRegistered();
            updateEndCallButton(mIsSprWFCRegistered);
        }

        if (UiAdapter.getInstance().isShowMultiWindowMode() || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper, mInCallButtonsUnder, mEndCallButtonContainer);
        updatePagerIndicatorHeight();
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
            }
    }

    /**
     * onPause undoes every registration made in onResume and saves the page shown, preferring the
     * in-call pager over the outgoing one.
     */
    @Override
     public void onPause() {
        super.onPause();
        mWasProximityCovered = mIsProximityCloseDistance;
        mSensorManager.unregisterListener(this);
    	getActivity().unregisterReceiver(mCallPlusReceiver);
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().unregisterForWfcRegistrationStatus();
        }
        if (mPager != null) {
            mLastestPagePosition = mPager.getCurrentItem();
        } else if (mPager_out != null) {
            mLastestPagePosition = mPager_out.getCurrentItem();
        }
    }

    /**
     * The screen counts as covered when the reading is at least 0, below 5.0 and below the
     * sensor's maximum range. For example, a reading of 0 on a sensor with maximum range 5 counts
     * as covered, while a reading of 5 does not.
     */
    @Override
     public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = event.values[0];
            mIsProximityCloseDistance = distance >=0 
                && distance < 5.0f 
                && (distance < mProximitySensor.getMaximumRange());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
     public void onSupportedAudioChanged(int mode) {
        updateAudioButtons(mode);
    }

    /**
     * queryForSwappedCall reloads composer and entry-point data for the background call after a
     * swap. It returns early when the fragment is not attached, because the loader manager needs
     * an activity.
     */
    @Override
    public void queryForSwappedCall() {
        Log.d(this, "queryForSwappedCall", true);
        if (!isAdded()) {
            Log.w(this, "queryForSwappedCall - fragment is detached from activity, return");
            return;
        }
        Call bgCall = CallList.getInstance().getBackgroundCall();
        if (bgCall != null) {
            msisdn = bgCall.getNumber();
            msisdn = stripSeparators(msisdn);
            Log.d(this, "queryForSwappedCall getBackgroundCall number : " + msisdn, true);
        }
        Context context = InCallApp.getInstance().getApplicationContext();
        if(InCallUIFeature.hasFeature("ims_crane")) {
            Log.d(this, "send nuber to crane", true);
            RcsShareUI.sendPhoneNumberBroadcast(context, bgCall, "ACTIVE");
        }
        // Both loaders are restarted with the background number. If there is none, both are
        // destroyed, which clears the composer views through onLoaderReset.
        if(msisdn!=null && msisdn.length() > 0){
        Bundle data = new Bundle();
        Bundle composereData = new Bundle();
        data.putString("ARG_MSISDN", msisdn);
        data.putStringArray("ARG_COLUMNS", UIEntryPointsContract.UI_ENTRY_POINTS_SHARING_COLUMNS);
        composereData.putString("ARG_MSISDN", msisdn);
        getLoaderManager().restartLoader(2, data, this);
            if (InCallUIFeature.hasFeature("ims_crane")) {
                composereData.putStringArray("ARG_COLUMNS",
                        CallContentContractCrane.COMPOSER_DATA);
                } else {
                composereData.putStringArray("ARG_COLUMNS", CallContentContract.COMPOSER_DATA);
        }
        getLoaderManager().restartLoader(1, composereData, this);

        } else {
            getLoaderManager().destroyLoader(2);
            getLoaderManager().destroyLoader(1);

        }
    }

    /**
     * returnButtonsForDialpad shifts the button area and end call container down by a fixed delta
     * while the dialpad is open. A running move animation is ended first so its final values
     * cannot overwrite this offset.
     */
    @Override
    public void returnButtonsForDialpad(boolean show_for_dialpad) {
        if (mInCallButtons == null || mEndCallButtonContainer == null) {
            return;
        }

        if (mMoveButtonsAnimatorSet != null && mMoveButtonsAnimatorSet.isRunning()) {
            mMoveButtonsAnimatorSet.end();
        }

        float delta = getResources().getDimension(R.dimen.sec_incall_buttons_delta_by_dialpad);
        mInCallButtons.setTranslationY(show_for_dialpad ? delta : 0);
        mEndCallButtonContainer.setTranslationY(show_for_dialpad ? delta : 0);
    }

    /**
     * setEnabled only handles disabling, which switches off every bound button and hides the
     * indicator. Enabling is left to enableVoiceCallButtons, which applies the per-button rules.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        if (!isEnabled) {
	    Log.d(this, "callplus button disable 1", true);
	    if(mCallPlus!=null)
            mCallPlus.setEnabled(false);
	    if(mAddCallButton!=null)
            mAddCallButton.setEnabled(false);
	    if(mExtraVolumeButton!=null)
            mExtraVolumeButton.setEnabled(false);
	    if(mBluetoothButton!=null)
            mBluetoothButton.setEnabled(false);
	    if(mSpeakerButton!=null)
            mSpeakerButton.setEnabled(false);
	    if(mDialpadButton!=null)
            mDialpadButton.setEnabled(false);
	    if(mMuteButton!=null)
            mMuteButton.setEnabled(false);
	    if(mEndCallButton!=null)
	        mEndCallButton.setEnabled(false);
	    if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                if (mOneWayCameraButton != null) {
                    mOneWayCameraButton.setEnabled(false);
                }
	    if (mPagerIndicator != null) {
                    mPagerIndicator.setVisibility(View.INVISIBLE);
                }
		if (mSwitchCallButton != null) {
            mSwitchCallButton.setEnabled(false);
			}
         }
     }

    /**
     * setEndCallButtonIcon picks a Wi-Fi end call drawable based on the spr_vowifi_ui flag, or the
     * default icon. The background and tint are then reapplied, since setImageResource does not
     * restore them.
     */
    public void setEndCallButtonIcon(boolean isVowifi) {
        int id;
        if(isVowifi){
            if(InCallUIFeature.hasFeature("spr_vowifi_ui")){
                id = R.drawable.spr_end_btn_wifi;
            } else {
                id = R.drawable.att_end_btn_wifi;
            }
        } else {
                id = R.drawable.sec_voicecall_button_endcall_icon;
            }
            mEndCallButton.setImageResource(id);
            updateEndCallButtonColor();
        }

    /**
     * setupRcsCallButtons passes the current button and stub references to RcsShareUI. It should
     * therefore run after inflateInCallButtons has bound them.
     */
    @Override
    public void setupRcsCallButtons() {
        showSwitchCallButtonForRCS();
        RcsShareUI.getInstance().setupLegacyInCallButtons(mAddCallButton, mExtraVolumeButton,
                mPromotedButtonStub, mPromotedButton,
                mShareButtonStub, mShareButton);
    }

    /**
     * showSwitchCallButton chooses between the switch-to-video button and extra volume. When the
     * usa_gsm_volte_ui flag is set, availability is taken as true here, unlike
     * inflateInCallButtons, which queries the IMS service.
     */
    public void showSwitchCallButton(boolean show) {
        Log.d(this, "showSwitchCallButton show = " + show, true);
        boolean availablePSVT;
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            availablePSVT = true;
        } else if (InCallUIFeature.hasFeature("common_volte_in")) {
            availablePSVT = false;
        } else {
            availablePSVT = ImsCommonUtils.isAvailablePSVT();
        }

        Log.d(this, "showSwitchCallButton availablePSVT = " + availablePSVT, true);

        if(InCallUIFeature.hasFeature("show_switch_icon_in_button")
                &&  availablePSVT) {
            RcsShareUI.getInstance().setNoShowVolumeAvailable(
              !show);
            // A call to display is required here, because its state is read without a null check.
            final Call call =  InCallUtils.getCallToDisplay();
            final boolean mTransition = call.getState() == Call.State.DIALING ? true : false;

            // During an RCS call (self-capable, and active or dialing), extra volume is hidden and
            // nothing else changes.
            boolean isRcsCall = RcsShareUI.getInstance().mIsSelfCapable
                    && (RcsShareUI.getInstance().mIsActiveCall || mTransition);
            if(isRcsCall){
                Log.d(this, "extraVolume removed because RCS CALL", true);
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.GONE);
                }
                return ;
            }

	    // Without local RCS capability, show decides which of the switch button or extra volume is
	    // visible. With it, the switch button is always hidden and extra volume shown.
	    if (availablePSVT && !RcsShareUI.getInstance().mIsSelfCapable) {
                Log.d(this, "showSwitchCallButton mIsSelfCapable false", true);
                if (mSwitchCallButtonStub != null) {
                    mSwitchCallButtonStub.setVisibility(show  ? View.VISIBLE : View.GONE);
                }
                if (mSwitchCallButton != null) {
                    mSwitchCallButton.setVisibility(show  ? View.VISIBLE : View.GONE);
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(!show  ? View.VISIBLE : View.GONE);
                }
            }else if (availablePSVT){
                Log.d(this, "showSwitchCallButton mIsSelfCapable true No show Vilte button", true);
                if (mSwitchCallButtonStub != null) {
                    mSwitchCallButtonStub.setVisibility(View.GONE);
                }
                if (mSwitchCallButton != null) {
                    mSwitchCallButton.setVisibility(View.GONE);
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * By Java precedence the condition reads as (self-capable and promoted button showing) or
     * (share button showing). A visible share button alone therefore hides the switch button.
     */
    public void showSwitchCallButtonForRCS(){

        Log.d(this, "showSwitchCallButtonForRCS mIsSelfCapable "
                + RcsShareUI.getInstance().mIsSelfCapable, true);
        if (RcsShareUI.getInstance().mIsSelfCapable
                && mPromotedButton != null && mPromotedButton.getVisibility() != View.GONE ||
                mShareButton != null && mShareButton.getVisibility() != View.GONE) 
	    {
            showSwitchCallButton(false);
        } else {
            showSwitchCallButton(true);
        }
    }

    /**
     * updateCallButtons rebuilds the page structure before refreshing the buttons, so the refresh
     * acts on the views of the current layout.
     */
    @Override
     public void updateCallButtons(Call call) {
        Log.d(this, "updateCallButtons()  :", true);
        inflatePagerContainer();
        updateEndCallButton();
        updateVoiceCallButtons(call);
 }  
 /**
  * updateEndCallButton picks the end call icon for the call's transport. While the first call is
  * connecting or dialing, general VoWifi availability decides; afterwards, whether the call itself
  * runs over ePDG. A Wi-Fi call also disables extra volume.
  */
 protected void updateEndCallButton() {
   if (InCallUIFeature.hasFeature("show_vowifi_endcall_button")) {
            boolean isVoWiFiCall = false;
            Call call = CallList.getInstance().getFirstCall();
            if (call != null) {
                int state = call.getState();
                if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
                    isVoWiFiCall = ImsCommonUtils.isAvailableVoWiFi();
                } else {
                    isVoWiFiCall = CallTypeUtils.isEpdgCall(call);
                }
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setEnabled(!isVoWiFiCall);
            }
            if (mEndCallButton != null) {
                setEndCallButtonIcon(isVoWiFiCall);
            } else {
                updateEndCallButtonColor();
            }
        } else {
            updateEndCallButtonColor();
        }
    }

    /**
     * This overload is driven by the VoWifi listener with the registration state and skips the
     * per-call checks.
     */
    public void updateEndCallButton(boolean isVolteCall) {
        if (mExtraVolumeButton != null) {
            mExtraVolumeButton.setEnabled(!isVolteCall);
        }
        if (mEndCallButton != null) {
            setEndCallButtonIcon(isVolteCall);
        }
    }

    /**
     * updateEndCallButtonColor reapplies the standard background and icon tint.
     */
    protected void updateEndCallButtonColor() {
        if (mEndCallButton != null) {
            mEndCallButton.setBackgroundResource(R.drawable.sec_endcall_button_background);
            mEndCallButton.setImageTintList(getResources().getColorStateList(R.color.sec_end_call_icon_tint));
        }
    }

    /**
    * Sets the top margin of the upper button row and the bottom margin
    * of the end call button container for multi window mode.
    */
    void updateLayoutParamsMW(View VCFragment,
            int inCallButtonsUpperTopMargin, int endCallButtonContainerBottomMarginPortrait){

            // This only acts for the RCS composer setup. The view must contain inCallButtonsUpper
            // as a LinearLayout inside a RelativeLayout, and the end call container must already
            // be bound.
            if (InCallUIFeature.hasFeature("ims_rcs")
                && InCallUIFeature.hasFeature("ims_crane")
                && !RcsShareUI.isBB) {

                LinearLayout mInCallButtonsUpper = (LinearLayout) VCFragment.findViewById(R.id.inCallButtonsUpper);
                RelativeLayout.LayoutParams inCallButtonsUpperParams = (RelativeLayout.LayoutParams)
                        mInCallButtonsUpper.getLayoutParams();
                inCallButtonsUpperParams.topMargin = inCallButtonsUpperTopMargin;
                mInCallButtonsUpper.setLayoutParams(inCallButtonsUpperParams);

                ViewGroup.MarginLayoutParams endCallButtonContainerParams = (ViewGroup.MarginLayoutParams)
                        mEndCallButtonContainer.getLayoutParams();
                endCallButtonContainerParams.bottomMargin = endCallButtonContainerBottomMarginPortrait;
                Log.d(this, "updateLayoutParamsMW EndCallBtnBottomMargin "+endCallButtonContainerParams.bottomMargin, true);
                mEndCallButtonContainer.setLayoutParams(endCallButtonContainerParams);
            }
    }

    /**
     * updateUiEntryPoint decides from RcsShareUI flags and the call state whether call-plus takes
     * the shared slot and whether it is enabled. It also records the outcome in isUiEntery.
     */
    public void updateUiEntryPoint(Cursor data) {

        Log.d(this, "updateUiEntryPoint data :" + data, true);
        if (CallList.getInstance().getActiveCall() == null) {
            RcsShareUI.getInstance().getCraneCap(103, 100, msisdn);
            RcsShareUI.getInstance().getCraneCap(104, 100, msisdn);
        }

        // The first branch needs the ims_crane feature and capability on both sides. The second
        // branch handles everything else through the RCS switch alone.
        if (InCallUIFeature.hasFeature("ims_crane")
                && RcsShareUI.isCrane && RcsShareUI.isCraneRemote) {
            Log.d(this, "updateUiEntryPoint mAction " + mAction, true);
            int crane_btn = CRANE_BTN_CONSTANT;
            InCallPresenter.InCallState callState =
                InCallPresenter.getInstance().getInCallState();
        if (InCallUIFeature.hasFeature("ims_crane") && RcsShareUI.isRcsSwtich) {
        	Log.d(this, "updateUiEntryPoint mAction good enabled " + crane_btn, true);
        	isUiEntery = true;
        	// Call-plus is visible but disabled during outgoing states, ultra power saving,
        	// conferences, 2G, or without an active call with a capable remote side.
        	if(callState == InCallPresenter.InCallState.PENDING_OUTGOING  ||
                callState == InCallPresenter.InCallState.OUTGOING || ultraPowerMode ||
                RcsShareUI.mIsConference || is2G || (!(RcsShareUI.isCrane && RcsShareUI.isCraneRemote 
                && RcsShareUI.mIsActiveCall))){
        		Log.d(this, "callplus button disable 2", true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(false);
        	}else {
        		Log.d(this, "callplus button enable" + mCallPlus, true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(true);     			
        	}
                synchronized (this) {
        	// The slot goes to call-plus only when the RCS service is registered, the call is not
        	// a conference and emergency mode is off. Otherwise extra volume is shown.
        	if(RcsShareUI.isRcsServiceRegistered
                        && !RcsShareUI.mIsConference && !PhoneModeUtils.isEmergencyMode()){
        		RcsShareUI.mIsExtraVolumeAvailable = false;
        		RcsShareUI.mIsCallPlusAvailable = true;
        		
        		if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.GONE);
        		if (mCallPlusStub != null){
        			mCallPlusStub.setVisibility(View.VISIBLE);
        			if(mCallPlus!=null){
        				RcsShareUI.applyCallPlus();
        				mCallPlus.setVisibility(View.VISIBLE);
        			}
        			
        			}
        	}else{
        		RcsShareUI.mIsExtraVolumeAvailable = true;
        		if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.VISIBLE);
        		if (mCallPlusStub != null){
                                if(mCallPlus!=null){
        			    mCallPlus.setVisibility(View.GONE);
        			}
        				mCallPlusStub.setVisibility(View.GONE);
					RcsShareUI.applyNonCallPlus();
        				
        		}
		}
                }
        }else{
        		// Without the RCS switch, call-plus is disabled and hidden, and extra volume takes
        		// the slot.
        		Log.d(this, "updateUiEntryPoint", true);
        		isUiEntery = false;
        		Log.d(this, "callplus button disable 3", true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(false);
        		RcsShareUI.mIsExtraVolumeAvailable = true;
        		RcsShareUI.mIsCallPlusAvailable = false;
                synchronized (this) {
        		if (mCallPlusStub != null) {
        			mCallPlusStub.setVisibility(View.GONE);
                                    if (mCallPlus != null) {
        			mCallPlus.setVisibility(View.GONE);
        				RcsShareUI.applyNonCallPlus();
        				
        		}
        		}
                    if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.VISIBLE);
                }	
        	}
      }else{
            Log.d(this, "updateUiEntryPoint else part ", true);
            InCallPresenter.InCallState callState =
                InCallPresenter.getInstance().getInCallState();
        if(!RcsShareUI.mIsConference && RcsShareUI.isRcsSwtich){
            Log.d(this, "updateUiEntryPoint  RcsSwitch true", true);
          isUiEntery = true;
          // Here call-plus is enabled only when every RCS capability flag holds and the call is
          // active and not outgoing, not in ultra power saving, not a conference and not 2G.
          if(callState == InCallPresenter.InCallState.PENDING_OUTGOING  ||
                callState == InCallPresenter.InCallState.OUTGOING || ultraPowerMode ||
                !RcsShareUI.mIsActiveCall || RcsShareUI.mIsConference || is2G ||
                !RcsShareUI.isCrane || !RcsShareUI.isCraneRemote ||
                !RcsShareUI.mIsActiveCall){
                    Log.d(this, "callplus button disable 4", true);
                    if(mCallPlus!=null)
        	    mCallPlus.setEnabled(false);
                }else {
                    if(mCallPlus!=null)
        	    mCallPlus.setEnabled(true);
                }
                // The flags and extra volume are switched to call-plus before the registration
                // check. That check can then hand the slot back to extra volume.
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;
                if (mExtraVolumeButton != null)
                mExtraVolumeButton.setVisibility(View.GONE);

                synchronized (this) {
                if(RcsShareUI.isRcsServiceRegistered
                        && !RcsShareUI.mIsConference && !PhoneModeUtils.isEmergencyMode()){
                    RcsShareUI.mIsExtraVolumeAvailable = false;
                    RcsShareUI.mIsCallPlusAvailable = true;

                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.GONE);
                    if (mCallPlusStub != null){
                        mCallPlusStub.setVisibility(View.VISIBLE);
                        if(mCallPlus!=null){
                            RcsShareUI.applyCallPlus();
                            mCallPlus.setVisibility(View.VISIBLE);
                        }

                        }
                }else{
                    RcsShareUI.mIsExtraVolumeAvailable = true;
                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.VISIBLE);

                    if (mCallPlusStub != null){
                        if(mCallPlus!=null){
                            mCallPlus.setVisibility(View.GONE);
                        }

                            mCallPlusStub.setVisibility(View.GONE);
                        RcsShareUI.applyNonCallPlus();
    
                    }
            }
                }
          }else{
                    // With the RCS switch off, or during a conference, call-plus is disabled and
                    // hidden and extra volume is shown.
                    Log.d(this, "updateUiEntryPoint RcsSwitch false", true);
                    isUiEntery = false;
                    Log.d(this, "callplus button disable 5", true);
                    if(mCallPlus!=null)
                    mCallPlus.setEnabled(false);
                    RcsShareUI.mIsExtraVolumeAvailable = true;
                    RcsShareUI.mIsCallPlusAvailable = false;
                synchronized (this) {
                    if (mCallPlusStub != null) {
                        mCallPlusStub.setVisibility(View.GONE);
                        if (mCallPlus != null) {
                        mCallPlus.setVisibility(View.GONE);
                            RcsShareUI.applyNonCallPlus();
                        }
                }
                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
        }
        }
    }

    /**
     * updateView receives composer rows from the loader, stores the first row in the composer
     * fields and updates the composer views. It then rebuilds the pager so the page count matches
     * the new content. A null or empty cursor resets the fields and hides every composer view.
     */
    public void updateView(Cursor data) {
        Log.d(this, "updateView data :" + data, true);
        InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
        if (inCallState == InCallPresenter.InCallState.PENDING_OUTGOING ||
                inCallState == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isoutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
            isoutgoing = false;
        }
        if(data != null)
            Log.d(this, "updateView data.moveToFirst() :" + data.moveToFirst(), true);
        if (data != null && data.moveToFirst()) {
            isCallPlus = true;
            // Column positions differ by feature and must match the COMPOSER_DATA projection
            // passed to the loader. With the ims_crane feature, columns 0 to 5 are importance,
            // subject, location, map, background and the coordinate string.
            if (InCallUIFeature.hasFeature("ims_crane")) {
                mImportance = data.getInt(0);
                mSubject = data.getString(1);
                Log.d(this, "updateView mImportance :" + mImportance + "mSubject " + mSubject, true);
                mLocation = data.getString(2);
                mLocationLatLong = data.getString(5);
                // Coordinates are parsed only while both are still 0.0, so later rows for the same
                // call do not change the map target.
                if (latitude == 0.0 && longitude == 0.0) {
                    Log.d(this, "fetching lat. and long.:", true);
                    if(mLocationLatLong != null) {
                      getLatLongfromLocation(mLocationLatLong);
                    }
                }
                mLocation_map = data.getString(3);
                mBackground = data.getString(4);
            } else {
                mImportance = data.getInt(3);
                mSubject = data.getString(7);
                Log.d(this, "updateView mImportance :" + mImportance + "mSubject " + mSubject, true);
                mLocation = data.getString(4);
                if (latitude == 0.0 && longitude == 0.0) {
                    Log.d(this, "fetching lat. and long.:", true);
                }
                mLocation_map = data.getString(5);
                mBackground = data.getString(6);
            }
            Log.d(this, "updateView mLocation :" + mLocation + "mLocation_map " +
                    mLocation_map + "mBackground " + mBackground, true);
            setCallPlusImportance(isCallPlus, mImportance);
            setCallPlusSubject(isCallPlus, mSubject);
            // When neither importance nor subject is visible on a non-outgoing call, the
            // importance block is removed and the map row is pulled up by a fixed top margin.
            if (mCallPlusImportance != null && mCallPlusImportance.getVisibility() == View.GONE
                && mCallPlusSubject != null && mCallPlusSubject.getVisibility() == View.GONE) {
                synchronized (this) {
                    if (!isoutgoing) {
                        importanceLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams mapimageLayout_params = (RelativeLayout.LayoutParams) mapimageLayout
                            .getLayoutParams();
                        mapimageLayout_params.topMargin = (int) getResources() .getDimension( R.dimen.enriched_call_map_image_layout_topmargin);
                        mapimageLayout.setLayoutParams(mapimageLayout_params);
                    }
                }
            }
            if (mCallPlusSubject != null && mCallPlusSubject.getVisibility() == View.VISIBLE) {
                if (!isoutgoing) {
                    if (mCallPlusImportanceText != null) {
                        mCallPlusImportanceText.setVisibility(View.GONE);
                    }
                } else {
                    if (mCallPlusImportanceText != null) {
                        mCallPlusImportanceText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                }
            }
            if (mCallPlusImportance != null) {
                if (mCallPlusImportance.getVisibility() == View.VISIBLE && !isoutgoing) {
                    mCallPlusSubjectIcon.setVisibility(View.GONE);
                }
            }

            // This is the same four-way choice as in inflateCallPlus, applied to the views that
            // are already bound.
            if (mLocation == null && mBackground == null) {
                setCallPlusAddress(false, mLocation);
                setCallPlusMap(false, mLocation_map, false);
                setCallPlusMapImage(false, mBackground, false);
            } else if (mLocation == null) {
                setCallPlusAddress(false, mLocation);
                setCallPlusMap(false, mLocation_map, false);
                setCallPlusMapImage(true, mBackground, true);
            } else if (mBackground == null) {
                setCallPlusAddress(isCallPlus, mLocation);
                setCallPlusMapImage(false, mBackground, false);
                setCallPlusMap(isCallPlus, mLocation_map, true);
            } else {
                setCallPlusAddress(isCallPlus, mLocation);
                setCallPlusMapImage(isCallPlus, mBackground, false);
                setCallPlusMap(isCallPlus, mLocation_map, false);
            }

        } else { // call plus is not active
            // resetComposerValues runs before the pager is rebuilt, so inflatePagerContainer sees
            // no content and gives an in-call pager a single page.
            resetComposerValues();
            if (mCallPlusImportance != null) {
                mCallPlusImportance.setVisibility(View.GONE);
            }

            if (InCallUIFeature.hasFeature("ims_crane") && isOutgoingCall()) {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.GONE);
                }
            }
            if (mCallPlusSubjectIcon != null) {
                mCallPlusSubjectIcon.setVisibility(View.GONE);
            }
            if (mCallPlusSubject != null) {
                mCallPlusSubject.setVisibility(View.GONE);
            }
            if (mCallPlusAddress != null) {
                mCallPlusAddress.setVisibility(View.GONE);
            }
            if (mCallPlusMap != null) {
                mCallPlusMap.setVisibility(View.GONE);
            }

            if (mCallPlusImageMap != null) {
                mCallPlusImageMap.setVisibility(View.GONE);
            }
        }
        // Rebuild the pager for the call to display
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // Both pagers are unbound first, so inflatePagerContainer creates fresh adapters that
        // instantiate every page again with the new composer fields.
        removePagerInstance_out();
        removePagerInstance();
        inflatePagerContainer();
        updatePagerState(call);
    }

    @Override
    /**
     * Updates the vertical margins of the upper and lower button rows and the end call container.
     */
    public void updateVerticalMargin(View topLayout, ViewGroup upperParent, ViewGroup downParent, View endCallContainer) {
        // updateVerticalMargin does nothing while the fragment is detached or the top container is
        // missing.
        Log.d(this, "updateVerticalMargin",true);
        if (!isAdded() || topLayout == null){
            return;
        }

        int buttonSize = 0;
        buttonSize = (int)getContext().getResources().getDimension(
                R.dimen.sec_incall_button_height);

        int endCallSize = 0;
        endCallSize = (int)getContext().getResources().getDimension(
                R.dimen.sec_endcall_button_diameter);

        int remainingViewHeight = 0;

        int captionViewHeight = 0;

        if(getActivity().getWindowManager() != null
                && getActivity().getWindowManager().getDefaultDisplay() != null) {
            if(DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true",true);
                captionViewHeight = (int)getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }

            if(UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true",true);
                captionViewHeight = (int)getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            // The usable height is the display height minus any caption bar, scaled by the
            // inherited INCALL_BUTTON_SCALE. It stays 0 when the window manager or display is
            // unavailable.
            remainingViewHeight = (int)((getActivity()
                    .getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight) * INCALL_BUTTON_SCALE);
        }
        float appsHeight = UiAdapter.getInstance().getApplicationHeight();
        int onehole = (int)(0.03F * appsHeight);

        int extraBottomMargin = 0;

        extraBottomMargin = (int)getContext().getResources().getDimension(
                R.dimen.callplus_new_bottom_margin);
        // The free space is split into quarters after subtracting two button rows, the end call
        // button, 3% of the application height and the bottom margin. For example, (1000 - 300 -
        // 180 - 60 - 40) / 4 = 105.
        float remainingViewHeightSpace = (remainingViewHeight
                    - (2 * buttonSize) - endCallSize - onehole - extraBottomMargin)/4f;

        if(upperParent != null) {
            Log.d(this, "upperView != null",true);
            ViewGroup.MarginLayoutParams upperParentMargin =
                    (ViewGroup.MarginLayoutParams)upperParent.getLayoutParams();
            // Easy mode uses one sixth of the normal top margin for each row.
            if(isEasyMode()) {
                upperParentMargin.topMargin =
                        (int)(INCALL_MARGIN_UPPER_TOP * remainingViewHeightSpace / 6);
            } else {
                upperParentMargin.topMargin =
                        (int)(INCALL_MARGIN_UPPER_TOP * remainingViewHeightSpace);
            }
            upperParent.setLayoutParams(upperParentMargin);
        }

        if(downParent != null) {
            Log.d(this, "underView != null",true);
            ViewGroup.MarginLayoutParams upperParentMargin =
                    (ViewGroup.MarginLayoutParams)downParent.getLayoutParams();
            if(isEasyMode()) {
                upperParentMargin.topMargin =
                              (int)(INCALL_MARGIN_UNDER_TOP * remainingViewHeightSpace / 6);
            } else {
                upperParentMargin.topMargin =
                              (int)(INCALL_MARGIN_UNDER_TOP * remainingViewHeightSpace);
            }
            downParent.setLayoutParams(upperParentMargin);

        }

        if(endCallContainer != null) {
            Log.d(this, "endCallView != null",true);
            ViewGroup.MarginLayoutParams endCallViewMargin =
                    (ViewGroup.MarginLayoutParams)endCallContainer.getLayoutParams();
            // In a normal full-screen window, the end call margin is the same 3% of the
            // application height. In multi-window or desktop mode, a ratio of 0.5 or less picks
            // the small-window dimension, and the top container's bottom margin is cleared.
            if(!UiAdapter.getInstance().isShowMultiWindowMode() && !DesktopModeManager.isDesktopMode()) {
                endCallViewMargin.bottomMargin= onehole;
            } else {
                float div = UiAdapter.getInstance().getDeviceDefaultHeight();
                float ratio =appsHeight/div;
                Log.d(this, "updateVerticalMargin applicationHeight "+appsHeight+" ratio "+ratio,true);
                if(ratio <= 0.5) {
                    endCallViewMargin.bottomMargin =
                    (int)getResources().getDimension(
                            R.dimen.end_call_button_margin_bottom_small_window_mw);
                } else {
                    endCallViewMargin.bottomMargin =
                    (int)getResources().getDimension(
                            R.dimen.sec_endcall_button_margin_bottom);
                }
                ViewGroup.MarginLayoutParams topViewParams =
                        (ViewGroup.MarginLayoutParams)topLayout.getLayoutParams();
                topViewParams.bottomMargin = 0;
                topLayout.setLayoutParams(topViewParams);
            }
            Log.d(this, "updateVerticalMargin endCallViewMargin.bottomMargin "
                    +endCallViewMargin.bottomMargin,true);
            endCallContainer.setLayoutParams(endCallViewMargin);
        }
    }

    /**
     * InCallPagerAdapter builds the pages for an incoming, active or held call. Each page's role
     * is found by comparing the position with the mutable page index fields at build time.
     */
    private class InCallPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public InCallPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * getCount reads PAGE_COUNT without taking the lock, unlike the outgoing adapter, so a
         * count change is seen on the next notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            Log.d(this, "PAGE_COUNT : " + PAGE_COUNT, true);
            return PAGE_COUNT;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * instantiateItem inflates the layout for the page at a position, binds its views through
         * the fragment's inflate methods and refreshes all button states. The else-if order means
         * a position equal to both PAGE_INCALL and PAGE_EXTRA becomes the in-call page.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            Log.d(this, "InCallPagerAdapterCallPlus instantiateItem position : " + position, true);
            View page = null;
            ViewPager pager = (ViewPager) container;
            // The shared scroll state is reset to idle, so a page built in the middle of a swipe
            // does not leave the pager stealing touches.
            mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
            if (position == PAGE_CALLPLUS) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_CALLPLUS", true);
                // In multi-window or keyboard-covered mode, the RCS composer setup uses the
                // compact layouts and gives the importance block a multi-window top margin.
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                                && InCallUIFeature.hasFeature("ims_crane"))
                        && !RcsShareUI.isBB) {
                    Log.d(this, "InCallPagerAdapter instantiateItem isShowMultiWindowMode()" +
                            " position : PAGE_CALLPLUS", true);
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_mw,
                            null);

                    RelativeLayout importanceLayout =
                            (RelativeLayout) page.findViewById(R.id.callPlusImportance_layout_incall);
                    RelativeLayout.LayoutParams importanceLayoutParams =
                            (android.widget.RelativeLayout.LayoutParams) importanceLayout
                                    .getLayoutParams();
                    importanceLayoutParams.topMargin = (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw);
                    importanceLayout.setLayoutParams(importanceLayoutParams);
                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus,
                            null);
                }
                inflateCallPlus(page);
            } else if (position == PAGE_INCALL) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_INCALL", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    Log.d(this, "InCallPagerAdapter isInMultiWindowMode() position : PAGE_INCALL", true);
                    page = mInflater.inflate(R.layout.sec_voice_call_button_mw_view_page, null);
                    LinearLayout inCallButtonsUpper = (LinearLayout) page.findViewById(R.id.inCallButtonsUpper);
                    RelativeLayout.LayoutParams inCallButtonsUpperParams = (android.widget.RelativeLayout.LayoutParams)inCallButtonsUpper.getLayoutParams();
                    inCallButtonsUpperParams.topMargin = (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw);
                    inCallButtonsUpper.setLayoutParams(inCallButtonsUpperParams);

                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page, null);
                }

                inflateInCallButtons(page);
            } else if (position == PAGE_EXTRA) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_EXTRA", true);
                page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_extra, null);
                inflateExtraButtons(page);
            }

            Log.d(this, "instantiateItem: " + position);
            // New pages are inserted at child index 0. destroyItem removes the same view object,
            // which isViewFromObject matches by identity.
            if (page != null) {
                pager.addView(page, 0);
            }

            // Every page creation refreshes all buttons, so buttons bound by this page immediately
            // get their enabled, checked and visible states.
            updateVoiceCallButtons();
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * OutgoingPagerAdapter builds pages while a call is being placed. It offers at most the
     * composer page and the in-call page; there is no extra page.
     */
    private class OutgoingPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public OutgoingPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count is read under the same lock that inflatePagerContainer holds while
            // changing PAGE_COUNT_OUT.
            synchronized (lockForInflatePagerContainer) {
            Log.d(this, "PAGE_COUNT_OUT : " + PAGE_COUNT_OUT, true);
            Log.d(this, "mLastestPagePosition : " + mLastestPagePosition, true);
            return PAGE_COUNT_OUT;
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d(this, "OutgoingPagerAdapter instantiateItem  position : " + position, true);
            View page = null;
            ViewPager pager = (ViewPager) container;
            mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
            if (position == PAGE_CALLPLUS) {
                Log.d(this, "OutgoingPagerAdapter instantiateItem position : PAGE_CALLPLUS", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    // In this mode the adapter's inflater is replaced with the activity's
                    // inflater. The replacement persists for every later page this adapter builds.
                    mInflater = getActivity().getLayoutInflater();
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_outgoing_mw, null);

                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_outgoing, null);
                }
                inflateCallPlus(page);
            } else if (position == PAGE_INCALL) {
                Log.d(this, "OutgoingPagerAdapter instantiateItem position : PAGE_INCALL", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    Log.d(this, "OutgoingPagerAdapter isInMultiWindowMode() position : PAGE_INCALL", true);
                    mInflater = getActivity().getLayoutInflater();
                    page = mInflater.inflate(R.layout.sec_voice_call_button_mw_view_page, null);
                    // The first call applies the standard multi-window margins. The ratio-based
                    // call right after it overwrites them, so the second call's values are the
                    // ones that remain.
                    updateLayoutParamsMW(page, (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw),
                            (int)getResources().getDimension(
                            R.dimen.end_call_button_margin_bottom_mw));
                    float div = UiAdapter.getInstance().getDeviceDefaultHeight();
                    int topmarginValue;
                    int bottomMarginValue;
                    float ratio = UiAdapter.getInstance().getApplicationHeight()/div;
                    // At a height ratio of 0.4 or below, the small-window margins are used. For
                    // example, 700 over 2000 is 0.35.
                    if (ratio <= 0.4) {
                        topmarginValue = (int)getResources().getDimension(
                                        R.dimen.enriched_call_important_layout_top_margin_small_window_mw);
                        bottomMarginValue = (int)getResources().getDimension(
                                R.dimen.end_call_button_margin_bottom_small_window_mw);
                    } else {
                        topmarginValue = (int)getResources().getDimension(
                                R.dimen.enriched_call_important_layout_top_margin_mw);
                        bottomMarginValue = (int)getResources().getDimension(
                                R.dimen.end_call_button_margin_bottom_mw);
                    }
                    updateLayoutParamsMW(page, topmarginValue, bottomMarginValue);
                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page, null);
                }
                inflateInCallButtons(page);
            }

            Log.d(this, "instantiateItem: " + position);
            if (page != null) {
                pager.addView(page, 0);
            }

            updateVoiceCallButtons();
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
