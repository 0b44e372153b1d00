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

// Voice call button fragment holding the view pager, call-plus page state, sensor and
// dialog fields, and the handler and listeners used by this fragment.
public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    private static final String ARG_COLUMNS = "ARG_COLUMNS";
    private static final String ARG_MSISDN = "ARG_MSISDN";

    private static final int CALLCONTENT_LOADER = 1;
    private static final int UI_ENTRY_POINTS_LOADER = 2;
    private static final int CALLPLUS_LAYOUT_WEIGHT_DEXMODE = 50;
    public static final String CAPABILITY_CRANE = "gsma.callcomposer";

    private static final char PAUSE = ',';
    private static final char WAIT = ';';
    private static final char WILD = 'N';

    private static Object lockForInflateInCallButtons = new Object();
    private static Object lockForInflatePagerContainer = new Object();
    /**
     * Bits 36 to 39 lie above the int range, so the L suffix is needed; the flags are disjoint and
     * combine with OR and test with AND, e.g. composer plus map gives 0x0000003000000000L.
     */
    public static long FEATURE_ENRICHED_CALL_COMPOSER = 0x0000001000000000L; // b36 2^36
    public static long FEATURE_ENRICHED_SHARED_MAP = 0x0000002000000000L; // b37 2^37
    public static long FEATURE_ENRICHED_SHARED_SKETCH = 0x0000004000000000L; // b38 2^38
    public static long FEATURE_ENRICHED_POST_CALL = 0x0000008000000000L; // b39 2^39
    /**
     * Static, so a single scroll state is shared by every pager instance and by both the incoming
     * and the outgoing pager.
     */
    private static int mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private AnimatorSet mMoveButtonsAnimatorSet;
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
     * Starts at -1, outside the valid page range 0 to PAGE_COUNT - 1.
     */
    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;
    private int PAGE_COUNT = 2;

    private int PAGE_COUNT_OUT = 1;

    private boolean is2G = false;

    Dialog popupWindow = null;
    PopupWindow popupWindow_map = null;

    private static final int NETWORK_2G = 0;
    private static final int NETWORK_3G = 1;
    private static final int NETWORK_4G = 2;
    private static final int NETWORK_UNKNOWN = 3;

    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private boolean isBB = false;
    Bitmap rotated = null;
    private int orientation = 0;
    private boolean isoutgoing = false;
    private boolean isCallPlus = false;
    private boolean isUiEntery = false;
    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocationLatLong = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private String mAction = null;
    private String mUri = null;
    private String msisdn = null;

    private boolean ultraPowerMode;

    private boolean mIsProximityCloseDistance = false;
    private boolean mWasProximityCovered = false;

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private int mPrevAudioMode = AudioManager.MODE_NORMAL;

    private static final float PROXIMITY_THRESHOLD = 5.0f;

    /**
     * Default is PAGE_INCALL, the page the handler messages return to.
     */
    private int mLastestPagePosition = PAGE_INCALL;

    private static final int CHANGE_PAGE_EXTRA_TO_INCALL = 101;
    private static final int CHANGE_PAGE_CALLPLUS_TO_INCALL = 102;
    private static final int CHANGE_PAGE_EXTRA_TO_INCALL_DELAY = 5000;
    private AlertDialog mModifyErrorDialog = null;
    private AlertDialog mVoLTESettingErrorDialog = null;

    public String INCALL_PATH = "incall";
    /**
     * Fields initialize in declaration order, so INCALL_PATH must stay declared above this line;
     * changing INCALL_PATH later does not rebuild this URI.
     */
    public Uri INCALL_SERVICE_PRVIDER_URI = Uri.withAppendedPath(Uri.parse("content://"
            + "com.samsung.rcs.serviceprovider"), INCALL_PATH);
    /**
     * A cursor from a query with this projection returns its columns in this order, so index-based
     * reads depend on it.
     */
    public String[] INCALL_SERVICE_PROJECTION = new String[] {
        "_id", "feature_tag", "is_enabled", "icon_id", "package_name", "int_name", "int_category",
        "service_name"
    };

    private int CRANE_BTN_CONSTANT = 1;

    public static class InCallViewPager extends ViewPager {
        /**
         * Static, so setScrollable on any one pager locks or unlocks every InCallViewPager at
         * once.
         */
        private static boolean mScrollable = true;

        public InCallViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (mScrollable) {
                onTouchEvent(ev);
            }
            return (mCurrentPageScrollState != ViewPager.SCROLL_STATE_IDLE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When not scrollable, every touch is reported as unhandled.
            if (mScrollable) {
                try {
                    // Any exception from the base pager is swallowed and the touch is reported as
                    // unhandled.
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
     * Any broadcast that reaches this receiver re-runs the entry point query; the intent contents
     * are not read.
     */
    private BroadcastReceiver mCallPlusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(this, "onReceive" + " mCallPlusReceiver", true);

            queryForCallPlusEntrypoint();
        }
    };

    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this fragment.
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
                    // The pager may not exist yet or any more when a delayed message arrives,
                    // hence the null checks.
                    if (mPager != null) {
                        mPager.setCurrentItem(PAGE_INCALL, true);
                    }
                    break;
                // Unlike the extra page case, this also returns the outgoing pager, using the same
                // page index.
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

    private boolean mIsSprWFCRegistered = false;

    protected VoWifiStateTracker.VoWifiStateListener mVoWifiStateListener = new VoWifiStateTracker.VoWifiStateListener() {
        @Override
        public void onVoWifiStateChanged(boolean isEnable) {
            updateEndCallButton(isEnable);
            mIsSprWFCRegistered = isEnable;
        }
    };

}
