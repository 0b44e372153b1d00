/*
 * Runs the in-call real-time text screen: a chat list under an optional tips card, a message box
 * whose every edit goes to the call's ChatMessageList, send or GA/SK buttons, a DTMF keypad that
 * can replace the input row, and a header with names, photos, timer and icons over a gradient.
 * onCreateView inflates the layout and a keypad stub, onViewCreated binds views and calls
 * initControls, onResume refreshes state, and onDestroyView closes any unfinished message. A
 * decor-view layout listener estimates keyboard height and, through mKeyboardHidden and RTTUtil's
 * keyboard adjustment, sizes a spacer under the input row. RTTPresenter drives updates through the
 * RTTUi methods.
 */
package com.android.incallui.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallMenu;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RTTPresenter;
import com.android.incallui.RTTUi;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.rtt.ChatAdapter;
import com.android.incallui.rtt.ChatMessage;
import com.android.incallui.rtt.ChatMessageList;
import com.android.incallui.rtt.FontSizeController;
import com.android.incallui.rtt.RTTDTMFKeyListener;
import com.android.incallui.rtt.RTTTask;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.rtt.VoiceBarView;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.widget.DialpadView;
import com.android.incallui.widget.GradientAnimationView;
import com.android.incallui.wrapper.InputMethodManagerWrapper;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.phone.common.animation.AnimUtils;
import com.android.phone.common.dialpad.DialpadKeyButton;
import com.samsung.android.provider.rttcallprovider.DatabaseHelper;

/**
 * Acts as its own RTTUi and as the click, key, touch and keypad-press listener for its views, so
 * one onClick and one onTouch switch serve every control. Content-size and contact-change events
 * from InCallPresenter arrive through the two listener interfaces, which are registered in
 * onViewCreated and removed in onDestroyView.
 */
public class RTTFragment extends BaseFragment<RTTPresenter, RTTUi>
    implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener,
        InCallPresenter.ContentViewChangeListener, InCallPresenter.UpdateContactListener, RTTUi,
        DialpadKeyButton.OnPressedListener {

  /**
   * Cached from getPresenter in onCreate. Keypad state (isKeypadShowing, setKeypadVisibility)
   * lives in the presenter rather than in this fragment, so many methods null-check this field
   * before reading or changing it.
   */
  private RTTPresenter mRttPresenter;
  /**
   * Snapshot of the call to show, taken in initControls. showVoiceBar and updateHdIcon read this
   * snapshot instead of looking the call up again, so they reflect the call chosen when the view
   * was built.
   */
  private Call callToDisplay;
  /**
   * Root view returned by onCreateView. onViewCreated, setupInCallMenu and setupCallTimer look up
   * their child views through it.
   */
  public View mView;
  private LinearLayout mRttContainer;
  private LinearLayout mRttView;
  private ListView rttConversation;
  private EditText rttSendMessage;
  private RelativeLayout buttonContainer;
  private Button gaBtn;
  private Button skBtn;
  private Button sendBtn;
  /**
   * Window decor view, set in onViewCreated. The keyboard listener measures its visible frame, and
   * adding or removing that listener is skipped while this field is null.
   */
  public View decorView;

  /**
   * Backed by chatList. Edits to the list become visible through notifyDataSetChanged followed by
   * scroll in updateMessage.
   */
  private ChatAdapter adapter;
  private InCallActivity mActivity;

  protected View mElapsedTimeContainer;
  protected TextView mElapsedTime;
  protected ViewGroup mIndicatorArea;
  protected TextView mName;
  protected ImageView mHDWifiIcon;
  protected ImageView mJanskyLineIcon;
  protected ImageView mSecondaryHDWifiIcon;
  protected ImageView mPhoto;
  protected ImageView mSecondaryPhoto;

  private TextView mOnholdLayoutForwardSlash;
  /** The onHold layout Text using during call */
  private TextView mOnholdLayoutText;
  /**
   * Resolved once and inflated in onViewCreated. After that the two on-hold text views exist for
   * showOnholdLayout to use.
   */
  private ViewStub mOnholdStub;
  protected ImageButton mOnScreenMenuIcon;

  private LinearLayout mDialpad;

  private GradientAnimationView mGradientAnimationView;
  protected Button mRttMergeButton;
  protected Button mRttSwapButton;
  protected View mSpace;
  private CardView mCardView;
  protected TextView mTips, mTipsHeader;

  private VoiceBarView mVoiceBarView;
  protected RTTDTMFKeyListener mDialerKeyListener;
  protected DialpadView mDialpadView;
  protected EditText mDtmfDialerField;
  protected RelativeLayout mDigitsContainer;
  protected ImageView mDialpadHideButton;
  protected ImageView mEndCallButton;
  /* Dialer key panel */
  protected ViewStub mDialpadViewStub;
  protected ViewStub mDialpadViewMWStub;
  protected TextView mSecondaryName;
  /** The onScreenMenuBtnView */
  protected View mOnScreenMenuBtnView;

  /**
   * Item ids for the long-press menu on a chat row. onCreateContextMenu adds them and
   * onContextItemSelected switches on them.
   */
  private static final int MENU_COPY_TEXT = 1;
  private static final int MENU_DELETE = 2;

  /**
   * Bundle keys. onSaveInstanceState writes them only while the keypad is showing, and
   * onViewCreated reads them back to reopen the keypad with its digits.
   */
  public static final String SHOW_DIALPAD_EXTRA = "RTTFragment.show_dialpad";
  public static final String DIALPAD_TEXT_EXTRA = "RTTFragment.dialpad_text";
  /**
   * Milliseconds of silence after which appendDigitsToField inserts a space before the next DTMF
   * digit.
   */
  private static final int THRESHOLD_TIME_FOR_EMPTY_SPACE = 5000;

  /**
   * True while the soft keyboard is judged hidden. The global layout listener flips it and
   * isRTTKeyboardOpen returns its negation. It starts true so that the first layout with the
   * keyboard up counts as a change.
   */
  private boolean mKeyboardHidden = true;
  /**
   * Set when the delete dialog hides the keyboard. The dialog's dismiss handler then restores the
   * text bar and clears the flag. onPause also clears it, so a dismissal during pause does not
   * reopen the keyboard.
   */
  private boolean mKeyboardMinimized = false;
  /**
   * Guards saveRTTHistory so that history is written at most once per view; it is reset in
   * onViewCreated.
   */
  private boolean historySaved = false;
  /**
   * Restored from the saved state. onResume consumes it once to reopen the keypad, then clears it.
   */
  private boolean showDialpad = false;

  /**
   * Multi-window mode at view creation. onContentViewChanged compares it with the current mode to
   * decide whether the activity must rebuild this fragment.
   */
  private boolean mIsMultiWindow = false;
  /**
   * Time of the last appended digit. A value of 0 means no digit yet, which suppresses the space
   * rule for the first digit.
   */
  private long mPreviouslyProcessedTime = 0;
  /**
   * Text of the DTMF field. appendDigitsToField keeps it current and it is saved with the instance
   * state.
   */
  protected String mSavedDtmfText = null;

  private InputMethodManager imm;
  /**
   * Chat list held by the call's secondary-call object, assigned in initControls. The text
   * watcher, message deletion and real-time message handling all act on it.
   */
  private ChatMessageList chatList  = null;
  private AlertDialog mDeleteDialog;

  /**
   * Forwards every edit of the message box to chatList as a before/after pair, so typing is passed
   * on as it happens. setText calls made by this class, such as clearing the box or adding GA/SK,
   * also pass through here.
   */
  private TextWatcher mTextWatcher = new TextWatcher() {
    // Whole text before the current edit, captured by beforeTextChanged.
    String beforestring = "";
    String addedString ="";
    public void afterTextChanged(Editable s) {
      Log.d(this, "afterTextChanged ");
      // For these two carrier UIs the send button replaces GA/SK. It is enabled only while the box
      // holds text: an empty box disables it and any character enables it.
      if (InCallUIFeature.hasFeature("att_volte_ui")
            || InCallUIFeature.hasFeature("tmo_volte_ui")) {
            if (s.toString().length() == 0) {
                sendBtn.setEnabled(false);
            }
            if (s.toString().length() != 0) {
                sendBtn.setEnabled(true);
            }
      }
      // Reads the full current text rather than the inserted range, so chatList receives complete
      // strings. For example, typing "i" after "h" passes "h" as the before text and "hi" as the
      // after text.
      addedString = rttSendMessage.getText().toString();
      chatList.sendText(beforestring,addedString);
    }

    public void beforeTextChanged(CharSequence s, int start,
        int count, int after) {
      Log.d(this, "beforeTextChanged " + s.toString());
      beforestring = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
        Log.d(this, "onTextChanged ");
        Log.d(this, "onTextChanged start= "+start+"before"+before+"count"+count);
    }

  };

  /**
   * Estimates the soft keyboard state on every layout pass. If the visible frame is more than 80%
   * of the root height, isOpened is true and is stored in mKeyboardHidden, so true means the
   * keyboard is treated as hidden. In that state the full root-minus-visible gap is recorded as
   * the baseline adjustment. Example: root 2400 and visible 2250 give a ratio of 0.94, so the
   * keyboard counts as hidden and the adjustment is 150. Later, visible 1400 gives 0.58, so it
   * counts as shown with heightDiff 1000, and the spacer becomes 1000 − 150 = 850.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mContentViewGlobalLayoutListener =
          new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
          boolean isOpened;
          if(decorView != null) {
              Rect r = new Rect();
              decorView.getWindowVisibleDisplayFrame(r);
              int displayHeight = r.bottom - r.top;
              Log.d(this, "OnGlobalLayoutListener: rect.bottom: " + r.bottom);
              Log.d(this, "OnGlobalLayoutListener: rect.top: " + r.top);
              Log.d(this, "OnGlobalLayoutListener: displayHeight: " + displayHeight);
              int rootHeight = decorView.getRootView().getHeight();
              Log.d(this, "OnGlobalLayoutListener: getRootView height: " + rootHeight);
              int heightDiff = rootHeight - displayHeight;
              Log.d(this, "OnGlobalLayoutListener: heightDiff: " + heightDiff);
              // The integer heights are cast to double so that the ratio is not truncated to 0 or
              // 1.
              if (((double) displayHeight / rootHeight) > 0.8) {
                  isOpened = true;
              } else {
                  isOpened = false;
              }

              Log.d(this, "OnGlobalLayoutListener: adjustment: " + RTTUtil.getKeyboardAdjustment());
              if (isOpened) {
                  // Updated only in the hidden state, so the stored value is the gap with no
                  // keyboard. The shown state subtracts it, which leaves roughly the keyboard's
                  // height.
                  RTTUtil.setKeyboardAdjustment(heightDiff);
              }
              Log.d(this, "OnGlobalLayoutListener: adjustment: " + RTTUtil.getKeyboardAdjustment());

              // get keyboard state

              if (isOpened != mKeyboardHidden) {
                  if (UiAdapter.getInstance().isShowMultiWindowMode() == false) {
                      if (!InCallUtils.isMobileKeyboardCovered()) {
                          mKeyboardHidden = isOpened;
                          if (!mKeyboardHidden) {
                              Log.d(this, "Keyboard shown");
                              setSendBtnLayout(true, heightDiff, RTTUtil.getKeyboardAdjustment());
                          } else {
                              Log.d(this, "Keyboard hidden");
                              setSendBtnLayout(false, 0, 0);
                          }
                      }
                  }
              }
          }
      }
  };

  /**
   * Registered in onViewCreated and removed in onDestroyView through
   * removeContentViewGlobalLayout. Both calls need decorView to have been set.
   */
  private void addContentViewGlobalLayout() {
      if(decorView != null) {
          decorView.getViewTreeObserver()
              .addOnGlobalLayoutListener(mContentViewGlobalLayoutListener);
      }
  }
  /**
   * Maps each keypad button's view id to the DTMF character it sends. onKey and onTouch ignore any
   * view whose id is not in this map, which is how the root view's touch events are filtered out.
   */
  private static final SparseArray<Character> mDisplayMap = new SparseArray<Character>();
  static  {
      mDisplayMap.append(R.id.one, '1');
      mDisplayMap.append(R.id.two, '2');
      mDisplayMap.append(R.id.three, '3');
      mDisplayMap.append(R.id.four, '4');
      mDisplayMap.append(R.id.five, '5');
      mDisplayMap.append(R.id.six, '6');
      mDisplayMap.append(R.id.seven, '7');
      mDisplayMap.append(R.id.eight, '8');
      mDisplayMap.append(R.id.nine, '9');
      mDisplayMap.append(R.id.zero, '0');
      mDisplayMap.append(R.id.pound, '#');
      mDisplayMap.append(R.id.star, '*');
 }


  /**
   * Wires all twelve keypad buttons to this fragment for touch, key, click and press events. Each
   * id must be present in the given view and must be a DialpadKeyButton, or the cast or the call
   * on it fails.
   */
  private void configureKeypadListeners(View fragmentView) {
      final int[] buttonIds = new int[] { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
              R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound };

      DialpadKeyButton dialpadKey;

      for (int id : buttonIds) {
          dialpadKey = (DialpadKeyButton) fragmentView.findViewById(id);
          dialpadKey.setOnTouchListener(this);
          dialpadKey.setOnKeyListener(this);
          dialpadKey.setOnClickListener(this);
          dialpadKey.setOnPressedListener(this);
      }

  }

  /**
   * Passes hang-up to the shared call-button delegate and does nothing if no delegate is
   * available.
   */
  private void endCallClicked() {
      CallButtonUiDelegate callButtonUiDelegate = UiAdapter.getInstance().getCallButtonUiDelegate();
      if (callButtonUiDelegate != null) {
          callButtonUiDelegate.endCallClicked();
      }

  }

  /**
   * Starts asynchronous contact lookups. The call to display is tagged primary, and in multiparty
   * mode the background call is also looked up and tagged secondary. Results arrive in
   * ContactInfoCallback, which routes them to updateContactInfo. A call in the INCOMING state is
   * looked up as incoming.
   */
  private void findContactInfo() {
      Call secondaryCall = InCallUtils.getCallToDisplay(InCallPresenter.getInstance().getCallList(),
              null, true);
      ContactInfoCache cache = ContactInfoCache.getInstance(getContext());
      if (secondaryCall != null) {
          cache.findInfoWithCache(secondaryCall, secondaryCall.getState() == Call.State.INCOMING,
                  new ContactInfoCallback(true));
      }

      if (MultiCallUtils.needToShowMultiParty()) {
          Call fixedSecondaryCall = CallList.getInstance().getBackgroundCall();
          if (fixedSecondaryCall != null) {
              ContactInfoCache cache2 = ContactInfoCache.getInstance(getContext());
              cache2.findInfoWithCache(fixedSecondaryCall,
                      fixedSecondaryCall.getState() == Call.State.INCOMING,
                      new ContactInfoCallback(false));

          }
      }

  }

  /**
   * Returns a circular drawable sized by the rtt_msg_photo_size dimension when the entry has a
   * personal photo, and null otherwise. Callers treat null as "hide the photo view".
   */
  private Drawable getContactPhoto(ContactCacheEntry entry) {
      Drawable drawable = null;

      if (entry != null && entry.isPersonalPhotoAvailable) {
          Drawable image = entry.photo;
          if (image != null) {
              drawable = GraphicResourceUtils.getCircledDrawable(null, image,
                      (int) getContext().getResources().getDimension(R.dimen.rtt_msg_photo_size));
          } else {
              Log.d(this, "image is null");
          }
      } else {
          Log.d(this, "getContactPhoto entry null");
      }

      return drawable;
  }

  /**
   * Returns null when the activity or its menu is unavailable; callers check for this before use.
   */
  private InCallMenu getInCallMenu() {
      InCallActivity activity = UiAdapter.getInstance().getInCallActivity();
      return activity != null ? activity.getInCallMenu() : null;
  }

  /**
   * Same circular crop as getContactPhoto, used for the secondary call's photo view.
   */
  private Drawable getSecondaryContactPhoto(ContactCacheEntry entry) {
      Drawable drawable = null;

      if (entry != null && entry.isPersonalPhotoAvailable) {
          Drawable image = entry.photo;
          if (image != null) {
              drawable = GraphicResourceUtils.getCircledDrawable(null, image,
                      (int) getContext().getResources().getDimension(R.dimen.rtt_msg_photo_size));
          } else {
              Log.d(this, "image is null");
          }
      } else {
          Log.d(this, "getContactPhoto entry null");
      }

      return drawable;
  }

  /**
   * Builds the chat area. The chat list comes from the displayed call's secondary-call object and
   * is handed to a new ChatAdapter. The tips card is inflated and added as a non-selectable
   * header, so ListView positions run one ahead of chatList indexes. The tip text depends on the
   * carrier and on whether RTT was requested, and the card shows only until the user has dismissed
   * it once. rttSendMessage must already be bound, because the text watcher is attached here.
   */
  private void initControls(View view) {

    callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
    Log.d(this,"initControls= "+callToDisplay);
    rttConversation =  view.findViewById(R.id.rttConversation);
    buttonContainer = view.findViewById(R.id.button_container);
    gaBtn =  view.findViewById(R.id.gaButton);
    skBtn =  view.findViewById(R.id.skButton);
    sendBtn = view.findViewById(R.id.chatSendButton);

    // These carrier UIs replace the GA/SK shortcut buttons with a single send button.
    if (InCallUIFeature.hasFeature("att_volte_ui")
            || InCallUIFeature.hasFeature("tmo_volte_ui")) {
        gaBtn.setVisibility(View.GONE);
        skBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
    }
    // Besides taking the chat list, this also marks the call's RTT view as not hidden.
    if(callToDisplay != null && callToDisplay.getSecCall() != null){
        if(callToDisplay.getSecCall().getRttChatList() == null) {
            Log.d(this,"mRttChatMessages null");
            callToDisplay.getSecCall().setRttChatList(null);
        }
        chatList = callToDisplay.getSecCall().getRttChatList();
        callToDisplay.setRttHidden(false);
    }

    adapter = new ChatAdapter(mActivity,chatList);
    Log.d(this, "initControls: adapter: " + adapter);
    LayoutInflater inflater =
            (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
        View tipsCardView = inflater.inflate(R.layout.rtt_tip_view, null);
        ImageButton tipsCrossButton = (ImageButton) tipsCardView.findViewById(R.id.tipscross);
        mCardView = (CardView) tipsCardView.findViewById(R.id.card_view);
        mTips = (TextView) tipsCardView.findViewById(R.id.tipsSummary);
        mTipsHeader = (TextView) tipsCardView.findViewById(R.id.tips);
        if (tipsCrossButton != null) {
            tipsCrossButton.setOnClickListener(this);
        }
        // A requested RTT call gets a tip that names the other party. Otherwise the generic tip is
        // chosen by carrier feature.
        if (RTTUtil.isRequestedRTT()) {
            initForcedRTTTip();
        } else {
            if (mTips != null) {
                if (InCallUIFeature.hasFeature("feature_tmo")) {
                    mTips.setText(R.string.real_time_text_calling_tip_tmo);
                } else if (InCallUIFeature.hasFeature("feature_vzw")) {
                    if (mTipsHeader != null) {
                        mTipsHeader.setText(R.string.real_time_text_calling_tip_header_vzw);
                    }
                    mTips.setText(R.string.real_time_text_calling_tip_vzw);
                } else {
                    mTips.setText(R.string.real_time_text_calling_tip);
                }
            }
        }

        // Once closeTipsCard has stored the discovered flag, the card stays hidden.
        if (!isRTTDiscovered()) {
            mCardView.setVisibility(View.VISIBLE);
        } else {
            mCardView.setVisibility(View.GONE);
        }

        // The header is added before setAdapter and with isSelectable false, so it occupies
        // position 0 of the list.
        rttConversation.addHeaderView(tipsCardView, null, false);
    }

    rttConversation.setAdapter(adapter);
    registerForContextMenu(rttConversation);
    gaBtn.setOnClickListener(this);
    skBtn.setOnClickListener(this);
    sendBtn.setOnClickListener(this);
    rttSendMessage.addTextChangedListener(mTextWatcher);
}

  /**
   * Reads the IS_RTT_DISCOVERED flag from the default shared preferences, or returns false when it
   * is absent.
   */
  private boolean isRTTDiscovered() {
      boolean is_rtt_dis = false;
      Context context = InCallApp.getInstance().getApplicationContext();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if (prefs != null) {
          is_rtt_dis = prefs.getBoolean("IS_RTT_DISCOVERED", false);
      }
      Log.d(this, "isRTTDiscovered" + is_rtt_dis, true);
      return is_rtt_dis;
  }

  /**
   * Static helper run from a delayed post. It hides the keyboard instead of showing it when a
   * keyboard cover is attached, the box is disabled, or the reflected semIsAccessoryKeyboard call
   * returns TRUE. Boolean.TRUE.equals treats a null reflective result as false.
   */
  static void showRttSoftInput(RTTFragment fragment){
    if(fragment.imm != null) {
        if (InCallUtils.isMobileKeyboardCovered() || !fragment.rttSendMessage.isEnabled()
                || Boolean.TRUE.equals(ReflectUtil.invoke(fragment.imm,
                        ReflectUtil.getMethod(InputMethodManager.class, "semIsAccessoryKeyboard")))) {
            fragment.imm.hideSoftInputFromWindow(fragment.rttSendMessage.getWindowToken(), 0);

        } else {
            fragment.imm.showSoftInput(fragment.rttSendMessage, InputMethodManager.SHOW_IMPLICIT);
        }
    }

  }
  /**
   * Makes the same choice as showRttSoftInput. Before showing, it resets mKeyboardHidden to true
   * so that the layout listener sees the keyboard's appearance as a change and moves the input
   * row.
   */
  static void showRttSoftInputForCallState(RTTFragment fragment){
    if (InCallUtils.isMobileKeyboardCovered() || !fragment.rttSendMessage.isEnabled()
            || Boolean.TRUE.equals(ReflectUtil.invoke(fragment.imm,
                        ReflectUtil.getMethod(InputMethodManager.class, "semIsAccessoryKeyboard")))) {
        fragment.imm.hideSoftInputFromWindow(fragment.rttSendMessage.getWindowToken(), 0);
    } else {
        fragment.mKeyboardHidden = true;
        fragment.imm.showSoftInput(fragment.rttSendMessage, InputMethodManager.SHOW_IMPLICIT);
    }
  }
  /**
   * On focus gain, shows the keyboard only when there is an active or background call and neither
   * side has it on hold. Losing focus changes nothing.
   */
  static void onRttSendMessageFocusChanged(RTTFragment fragment, View v, boolean hasFocus){
    Log.d(fragment, "setOnFocusChangeListener");
    if (fragment.imm != null) {
        if (hasFocus) {
            Log.d(fragment, "setOnFocusChangeListener has focus showSoftInput   ");
            Call call = CallList.getInstance().getActiveCall();
            if (call == null) {
                call = CallList.getInstance().getBackgroundCall();
            }
            if (call != null &&
                (call.getState() != Call.State.ONHOLD &&
                    !call.isTheOtherPartyOnHold())) {
                fragment.imm.showSoftInput(fragment.rttSendMessage, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            Log.d(fragment, "setOnFocusChangeListener has focus false");
        }
    }
  }
  /**
   * Positive button of the delete dialog. pos is a chatList index already adjusted for the header;
   * the list is refreshed and scrolled afterwards.
   */
  static void deleteRttMessage(RTTFragment fragment, int pos, DialogInterface dialog, int id) {
    dialog.dismiss();
    fragment.chatList.remove(pos);
    fragment.updateMessage();
  }
  static void dismissDeleteDialog(DialogInterface dialog, int id) {
    dialog.dismiss();
  }
  /**
   * Runs on any dismissal. If opening the dialog hid the keyboard, the text bar is restored for
   * the current call state and the flag is cleared.
   */
  static void onDeleteDialogDismissed(RTTFragment fragment, DialogInterface dialog) {
    if (fragment.mKeyboardMinimized) {
        fragment.manageTextBarForCallState();
        fragment.mKeyboardMinimized = false;
    }
}
  static void dismissMergeNotAllowDialog(DialogInterface dialog, int id){
    dialog.dismiss();
  }
  /**
   * Toggles the on-screen in-call menu. It needs the menu icon, the activity and the menu to be
   * present.
   */
  private void menuButtonClicked() {
      if (mOnScreenMenuIcon != null) {
          InCallMenu inCallMenu = getInCallMenu();

          if (mActivity != null && inCallMenu != null) {
              if (inCallMenu.isMenuOpen()) {
                  UiAdapter.getInstance().dismissInCallMenu();
              } else {
                  UiAdapter.getInstance().showInCallMenu();
              }
          } else {
              Log.d(this, "activity or menu is null");
          }
      }
  }

  /**
   * Counterpart of addContentViewGlobalLayout, called from onDestroyView.
   */
  private void removeContentViewGlobalLayout() {
      if(decorView != null) {
          decorView.getViewTreeObserver()
              .removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener);
      }
  }

  /**
   * getCount includes the tips header, so count − 1 is the last chat row. For example, the header
   * plus 4 messages gives a count of 5, and position 4 is selected.
   */
  private void scroll() {
    rttConversation.setSelection(rttConversation.getCount() - 1);
  }
  /**
   * Sets the drawable only when the view is not null; used for the photo views.
   */
  private void setDrawableToImageView(ImageView view, Drawable drawable) {
    if (view != null) {
        view.setImageDrawable(drawable);
    }
  }
  /**
   * Stores IS_RTT_DISCOVERED as true asynchronously through apply, so later views of this screen
   * skip the tips card.
   */
  private void setRTTDiscovered() {

      Log.d(this, "setRTTDiscovered ", true);
      Context context = InCallApp.getInstance().getApplicationContext();

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

      if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("IS_RTT_DISCOVERED", true);
          editor.apply();
      }
  }
  /**
   * Positions the input row and the spacer. In multi-window mode, or when the keyboard is hidden,
   * the message box and buttons are pinned to the parent's bottom and the spacer is gone. With the
   * keyboard shown they are unpinned and the spacer takes heightDiff − adjustment, which is about
   * the keyboard's height.
   */
  private void setSendBtnLayout(boolean isOpened, int heightDiff, int adjustment) {

      if (UiAdapter.getInstance().isShowMultiWindowMode()) {

          LayoutParams parms1 = (LayoutParams) rttSendMessage.getLayoutParams();
          parms1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rttSendMessage.setLayoutParams(parms1);

          LayoutParams parms2 = (LayoutParams) buttonContainer.getLayoutParams();
          parms2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          buttonContainer.setLayoutParams(parms2);

          if (mSpace != null) {
              mSpace.setVisibility(View.GONE);
          }
      } else if (isOpened) {
          Log.d(this, "Keyboard shown");

          // Setting the LayoutParams back requests a new layout, so the removed bottom rule takes
          // effect.
          LayoutParams parms1 = (LayoutParams) rttSendMessage.getLayoutParams();
          parms1.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rttSendMessage.setLayoutParams(parms1);

          LayoutParams parms2 = (LayoutParams) buttonContainer.getLayoutParams();
          parms2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          buttonContainer.setLayoutParams(parms2);

          Log.d(this, "setSendBtnLayout: heightDiff: " + heightDiff);
          Log.d(this, "setSendBtnLayout: adjustmentFactor: " + adjustment);

          if (mSpace != null) {
              // Example: heightDiff 1000 with adjustment 150 gives an 850-pixel spacer.
              mSpace.getLayoutParams().height = heightDiff - adjustment;
              mSpace.setLayoutParams(mSpace.getLayoutParams());
              mSpace.setVisibility(View.VISIBLE);
          }
      } else {
          Log.d(this, "Keyboard hidden");

          LayoutParams parms1 = (LayoutParams) rttSendMessage.getLayoutParams();
          parms1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rttSendMessage.setLayoutParams(parms1);

          LayoutParams parms2 = (LayoutParams) buttonContainer.getLayoutParams();
          parms2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          buttonContainer.setLayoutParams(parms2);

          Log.d(this, "setSendBtnLayout: heightDiff: " + heightDiff);
          Log.d(this, "setSendBtnLayout: adjustmentFactor: " + adjustment);

          if (RTTUtil.getKeyboardAdjustment() == 0) {
              RTTUtil.setKeyboardAdjustment(heightDiff);
          }

          if (mSpace != null) {
              mSpace.setVisibility(View.GONE);
          }
      }

  }
  /**
   * Attaches the menu icon's click handler and gives the anchor view to the activity so it can
   * build the menu from menuResId. The activity is then told which menu instance to use.
   */
  private void setupInCallPopupMenu(int menuResId) {
      Log.d(this, "setupInCallPopupMenu()");
      if (mOnScreenMenuIcon != null) {
          mOnScreenMenuIcon.setOnClickListener(this);
      }

      if (mOnScreenMenuBtnView != null && mActivity != null) {
          Log.d(this, "setupInCallPopupMenu() success");
          mActivity.setupInCallMenu(menuResId, mOnScreenMenuBtnView);
          mActivity.setInCallMenuInstance(getInCallMenu());
      } else {
          Log.d(this, "activity is null");
      }
  }
  /**
   * Shows a confirmation that cannot be cancelled, so only OK or Cancel closes it, and any close
   * runs onDeleteDialogDismissed. The dialog is kept in a field so that onPause can dismiss it.
   */
  private void showDeleteDialog(final int pos) {
    String message = getContext().getResources().getString(R.string.rtt_delete_msg);
    mDeleteDialog = new AlertDialog.Builder(getContext())
    .setMessage(message)
    .setPositiveButton(android.R.string.ok, ((dialog1, id)
            -> deleteRttMessage(this, pos, dialog1, id)))
    .setNegativeButton(android.R.string.cancel, (dialog1, id) -> dismissDeleteDialog(dialog1, id))
    .setOnDismissListener(dialog1 -> onDeleteDialogDismissed(this, dialog1))
    .create();
    mDeleteDialog.setCancelable(false);
    mDeleteDialog.setCanceledOnTouchOutside(false);
    mDeleteDialog.show();
  }
  /**
   * Tells the user that merge is not allowed; only OK closes the dialog.
   */
  private void showMergeNotAllowDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.usa_att_volte_merge_not_allow_info));
    builder.setPositiveButton(android.R.string.ok, (dialog1, id)
        -> dismissMergeNotAllowDialog(dialog1, id));
    builder.create();
    builder.show();

  }
  /**
   * Drops results whose call is gone or whose entry is null. A primary result refreshes the name,
   * photo, gradient, forced tip and the adapter's message photos. A secondary result refreshes
   * only the secondary name and photo.
   */
  private void updateContactInfo(String callId, ContactCacheEntry entry, boolean isPrimary) {
      Call secondaryCall = CallList.getInstance().getCallById(callId);

      if (secondaryCall == null || entry == null) {
          return;
      }

      if (isPrimary) {
          Log.d(this,"updateContactInfo primary call");
          setPrimaryNameForRTT(entry);
          setPrimaryContactPhoto(entry);
          updateRTTViewBackGround(entry);
          if (RTTUtil.isRequestedRTT()) {
              initForcedRTTTip();
          }
          adapter.updateContactPhoto(entry);
          adapter.notifyDataSetChanged();

      } else {
          Log.d(this,"updateContactInfo secondary call");
          setSecondaryNameForRTT(entry);
          setSecondaryContactPhoto(entry);
      }

  }

  private void updateGradientView() {
      Log.d(this, " updateGradientView: without argument", true);
      updateGradientView(null);
  }

  /**
   * Appends a DTMF digit and inserts a space when more than THRESHOLD_TIME_FOR_EMPTY_SPACE ms have
   * passed since the previous one. Example: '1' at t=1000 and '2' at t=7000 are 6000 ms apart,
   * which gives "1 2". The first digit never gets a space because the previous time is 0. The
   * field's text is saved after each digit for instance-state saving.
   */
  @Override
  public void appendDigitsToField(char digit) {
      if (mDtmfDialerField != null) {
          long timeReceived = System.currentTimeMillis();
          if (mPreviouslyProcessedTime > 0 && (timeReceived-mPreviouslyProcessedTime)
                  > THRESHOLD_TIME_FOR_EMPTY_SPACE) {
              Log.d(this, "Enter empty space");
              mDtmfDialerField.getText().append(' ');
          }
          mPreviouslyProcessedTime = timeReceived;
          mDtmfDialerField.getText().append(digit);
          mSavedDtmfText = mDtmfDialerField.getText().toString();
      }
  }

  /**
   * Splits the content height between chat and keypad outside multi-window mode. With the keypad
   * up, the keypad grid gets 40% of the height, the keypad view gets that plus a 64 dp digits row,
   * and the chat view gets 60% minus that row. Example: density 3 and height 2000 give a 192 px
   * digits row, an 800 px grid, a 992 px keypad view and a 1008 px chat view. With the keypad
   * down, the chat takes the whole height.
   */
  public void arrangeDialpad() {

      if (UiAdapter.getInstance().isShowMultiWindowMode() || getContext() == null) {
          return;
      }

      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      if (wm == null) {
          return;
      }

      DisplayMetrics displayMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(displayMetrics);

      float scale = getContext().getResources().getDisplayMetrics().density;
      Log.d(this, "arrangeDialpad scale: " + scale);

      Point contentViewSize = UiAdapter.getInstance().getContentViewSize();
      int digitsHeight = 64;
      digitsHeight = Math.round(digitsHeight * scale);
      int mDisplayHeight = contentViewSize.y;
      Log.d(this, "arrangeDialpad mDisplayHeight: " + mDisplayHeight);
      // Percentages use integer math with the multiplication first: 2000*40/100 is 800, and any
      // remainder is dropped.
      int finalheight = mDisplayHeight * 40 / 100;
      Log.d(this, "arrangeDialpad finalheight=" + finalheight);
      if (mRttPresenter != null && mRttPresenter.isKeypadShowing()) {
          if (mDialpadView != null) {
              mDialpadView.getLayoutParams().height = finalheight + digitsHeight;
              mDialpadView.setLayoutParams(mDialpadView.getLayoutParams());
          }

          if (mDialpad != null) {
              mDialpad.getLayoutParams().height = finalheight;
              mDialpad.setLayoutParams(mDialpad.getLayoutParams());
          }

          if (mRttView != null) {
              int finalHeight = (mDisplayHeight * 60 / 100 - digitsHeight);
              finalHeight = Math.round(finalHeight);
              mRttView.getLayoutParams().height = finalHeight;
              mRttView.setLayoutParams(mRttView.getLayoutParams());
          }

          if (mDigitsContainer != null) {
              mDigitsContainer.getLayoutParams().height = digitsHeight;
              mDigitsContainer.setLayoutParams(mDigitsContainer.getLayoutParams());
          }

      } else {
          if (mRttView != null) {
              mRttView.getLayoutParams().height = mDisplayHeight;
              mRttView.setLayoutParams(mRttView.getLayoutParams());
          }
      }
  }

  /**
   * Multi-window variant: with the keypad up, the chat loses a fixed 220 dp. For example, height
   * 1200 at density 2.625 gives 1200 − 577.5, rounded to 623. The density defaults to 1 when the
   * fragment is detached.
   */
  public void arrangeDialpadMwLayout() {

      if (UiAdapter.getInstance().getContentViewSize() == null) {
          return;
      }

      Point contentViewSize = UiAdapter.getInstance().getContentViewSize();
      int mDisplayHeight = contentViewSize.y;

      float scale = 1;
      if (getContext() != null) {
          scale = getContext().getResources().getDisplayMetrics().density;
      }

      Log.d(this, "arrangeDialpadMwLayout contentViewSize " + contentViewSize);
      if (mRttPresenter != null && mRttPresenter.isKeypadShowing()) {
          if (mRttView != null) {
              int finalHeight = Math.round(mDisplayHeight - scale * 220);
              mRttView.getLayoutParams().height = finalHeight;
              mRttView.setLayoutParams(mRttView.getLayoutParams());
          }
      } else {
          if (mRttView != null) {
              mRttView.getLayoutParams().height = mDisplayHeight;
              mRttView.setLayoutParams(mRttView.getLayoutParams());
          }
      }
  }

  /**
   * Redoes the layout of the chat and gradient views from the current content size. It is skipped
   * when the fragment is detached or the size is unknown.
   */
  public void arrangeRttLayout() {
      Log.d(this, "arrangeRttLayout");

      if (getContext() == null || UiAdapter.getInstance().getContentViewSize() == null) {
          return;
      }

      Point visibleViewSize = UiAdapter.getInstance().getContentViewSize();
      arrangeRttLayout(visibleViewSize);
  }

  /**
   * The chat view takes the full content height. Outside multi-window mode the gradient behind it
   * also covers the navigation bar, so its height can exceed the chat's.
   */
  public void arrangeRttLayout(Point contentViewSize) {
      Log.d(this, "arrangeRttLayout contentViewSize" + contentViewSize);
      int mDisplayHeight = contentViewSize.y;

      if (mRttView != null) {
          android.view.ViewGroup.LayoutParams layoutparam = mRttView.getLayoutParams();
          layoutparam.height = mDisplayHeight;
          mRttView.setLayoutParams(layoutparam);
      }
      if (mGradientAnimationView != null) {
          // add NavigationBar in the gradient background
          if (mActivity != null && ScreenControlUtils.hasNavigationBar(mActivity)
                  && UiAdapter.getInstance().isShowMultiWindowMode() == false) {
              contentViewSize.y += ScreenControlUtils.getNavigationBarHeight(mActivity);
          }
          int updateHeight = contentViewSize.y;

          android.view.ViewGroup.LayoutParams layoutparam = mGradientAnimationView
                  .getLayoutParams();
          layoutparam.height = updateHeight;
          mGradientAnimationView.setLayoutParams(layoutparam);

      }
  }

  /**
   * Hides the tips card and records that it was seen, so it stays hidden in later views.
   */
  public void closeTipsCard() {
      if (mCardView != null && mCardView.getVisibility() == View.VISIBLE) {
          mCardView.setVisibility(View.GONE);
      }
      setRTTDiscovered();
  }

  @Override
  public RTTPresenter createPresenter() {
    return new RTTPresenter();
  }
  /**
   * Closes any open in-call menu first. Enabling focuses the box and asks for the keyboard 200 ms
   * later through mHandler. Disabling goes through hideSoftInput(false), which also disables the
   * box, then makes the box unfocusable and disables GA/SK.
   */
  @Override
  public void enableRttMsgBox(boolean enable) {
      Log.d(this, "enableRttMsgBox: " + enable +
              " currentState: " + rttSendMessage.isEnabled());

      forceDestroyInCallMenu();

      if (enable) {
          rttSendMessage.setEnabled(true);

          gaBtn.setEnabled(true);
          skBtn.setEnabled(true);

          rttSendMessage.setFocusableInTouchMode(true);
          rttSendMessage.setFocusable(true);
          rttSendMessage.requestFocus();
          mHandler.postDelayed(() -> {
              showRttSoftInput(this);
          },200);
      } else {
          hideSoftInput(false);
          rttSendMessage.setFocusable(false);
          gaBtn.setEnabled(false);
          skBtn.setEnabled(false);
      }

  }

  @Override
  public void enableRttVoiceBar(boolean enable) {
      if (mVoiceBarView != null) {
          mVoiceBarView.setEnabled(enable);
      }
  }
  /**
   * Shared static handler used for the delayed keyboard requests. Runnables posted to it run
   * directly and do not pass through handleMessage.
   */
  private static Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0 : {
                System.out.println("DONE");
            } break;
            }
        }
    };
  /**
   * Closes the in-call menu if it is open. It is called on create, on view destruction and
   * whenever the message box is enabled or disabled.
   */
  public void forceDestroyInCallMenu() {
    InCallMenu inCallMenu = getInCallMenu();
    Log.d(this, "RTTFragment getActivity() != null && inCallMenu != null "+(getActivity() != null)+" "+(inCallMenu != null));
    if (getActivity() != null && inCallMenu != null) {
        if (inCallMenu.isMenuOpen()) {
            Log.d(this, "DISMISS Called from RTTFragment : for menu getInCallMenu() : "+getInCallMenu());
            UiAdapter.getInstance().dismissInCallMenu();
        }
    } else {
        Log.d(this, "activity or menu is null - onCreate RttFragment");
    }
  }
  /**
   * Computes the elapsed time in whole seconds from the call's connect time. For example, a
   * connect time 65,900 ms ago yields 65 before formatting.
   */
  public String getCallTimer(Call call) {
      Log.d(this, "setupCallTimer()", true);
      long callStart = call.getConnectTimeMillis();
      long curTime = System.currentTimeMillis();

      long diffTime = (curTime - callStart) / 1000;
      return PhoneDateUtils.formatElapsedTime(diffTime);
  }
  public String getCallerName(Call call) {
      String name = null;
      if (call != null) {
          name = getCallerName(ContactInfoCache.getInstance(getContext()).getInfo(call.getId()));
      }
      return name;
  }
  /**
   * Returns the primary name, or the number when the name is empty. A null entry gives null, which
   * callers treat as "leave the text unchanged".
   */
  public String getCallerName(ContactCacheEntry entry) {

      String name = null;
      String sPhoneNumber = null;
      if (entry != null) {
          name = entry.namePrimary;
          sPhoneNumber = entry.number;

          if (TextUtils.isEmpty(name)) {
              Log.d(this, "getCallerName : number = " + sPhoneNumber);
              name = sPhoneNumber;
          } else {
              Log.d(this, "getCallerName : name = " + name);
              name = entry.namePrimary;
          }
      }
      return name;
  }
  public int getMenuRes() {
      return R.menu.in_call_rtt_menu;
  }
  /**
   * Read when saving instance state; holds the last DTMF field text or null.
   */
  public String getSavedDtmfText() {
    Log.d(this,"getSavedDtmfText() : "+mSavedDtmfText);
    return mSavedDtmfText;
  }
  @Override
  public RTTUi getUi() {
    return this;
  }
  @Override
  public void hideCallerInfo() {
      if (mName != null) {
          Log.d(this, "hideCallerInfo");
          mName.setVisibility(View.INVISIBLE);
      }
  }

  @Override
  public void hideElapsedTimeContainer() {
      if (mElapsedTimeContainer != null) {
          Log.d(this, "hideElapsedTimeContainer");
          mElapsedTimeContainer.setVisibility(View.INVISIBLE);
          mElapsedTime.setVisibility(View.INVISIBLE);
      }
  }

  @Override
  public void hideHDWifiIcon() {
      if (mHDWifiIcon != null) {
          Log.d(this, "hideHDWifiIcon");
          mHDWifiIcon.setVisibility(View.INVISIBLE);
      }
  }

  /**
   * Hides the keyboard and sets the box's enabled state. enable is forced to false while the
   * displayed call is on hold on either side. The keyboard is hidden, focus cleared and touch
   * focus turned off only when the input method is active on the box. Needs an attached activity.
   */
  @Override
  public void hideSoftInput(boolean enable) {
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

      // Maintain OnHoldTextBar state
      boolean onHoldState = call != null &&
              (call.getState() == Call.State.ONHOLD || call.isTheOtherPartyOnHold());
      enable = onHoldState ? false : enable;

      if (getActivity() != null) {
          if (imm != null && imm.isActive(rttSendMessage)) {
              Log.d(this, "hideSoftInput()");
                imm.hideSoftInputFromWindow(rttSendMessage.getApplicationWindowToken(), 0);
                InputMethodManagerWrapper.focusOut(imm, rttSendMessage);
                rttSendMessage.setFocusableInTouchMode(false);
          }

          if (enable != rttSendMessage.isEnabled()) {
              rttSendMessage.setEnabled(enable);
          }
      }
    }
  /**
   * Fills the tip with a carrier-specific template formatted with the active call's caller name.
   * That name is null when there is no active call.
   */
  public void initForcedRTTTip() {
      String calleeName = getCallerName(CallList.getInstance().getActiveCall());
      String forcedTips = null;
      if (InCallUIFeature.hasFeature("feature_tmo")) {
          forcedTips = InCallApp.getInstance().getApplicationContext().getResources()
                  .getString(R.string.real_time_text_forced_calling_tip_tmo);
      } else if (InCallUIFeature.hasFeature("feature_vzw")) {
          forcedTips = InCallApp.getInstance().getApplicationContext().getResources()
                  .getString(R.string.real_time_text_forced_calling_tip_vzw);
          if (mTipsHeader != null) {
              mTipsHeader.setText(R.string.real_time_text_calling_tip_header_vzw);
          }
      } else {
          forcedTips = InCallApp.getInstance().getApplicationContext().getResources()
                  .getString(R.string.real_time_text_forced_calling_tip);
      }
      if (mTips != null) {
          mTips.setText(String.format(forcedTips, calleeName));
      }
  }

  @Override
  public boolean isRTTKeyboardOpen() {
      return !mKeyboardHidden;
  }

  /**
   * Decides the message box state from the active call, or the background call if there is none.
   * If the call is on hold on either side, the box is disabled and the keyboard hidden. Otherwise
   * the box is enabled and focused and the keyboard is requested 200 ms later. Needs imm, which
   * onCreateView sets.
   */
  public void manageTextBarForCallState() {
      Call call = CallList.getInstance().getActiveCall();
      if (call == null) {
          call = CallList.getInstance().getBackgroundCall();
      }

      if (rttSendMessage != null) {
          if (call != null && (call.getState() == Call.State.ONHOLD
                  || call.isTheOtherPartyOnHold())) {
              Log.d(this, "manageTextBarForCallState disable rttSendMessage");
              rttSendMessage.setEnabled(false);
              imm.hideSoftInputFromWindow(rttSendMessage.getWindowToken(), 0);
          } else {
              Log.d(this, "manageTextBarForCallState enable rttSendMessage");
              rttSendMessage.setEnabled(true);
              rttSendMessage.setFocusableInTouchMode(true);
              rttSendMessage.setFocusable(true);
              rttSendMessage.requestFocus();
              mHandler.postDelayed(() -> {
                  showRttSoftInputForCallState(this);
              },200);
          }
      }

  }
  @Override
  public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
  }
  /**
   * Dispatches every control registered with this fragment by its view id.
   */
  @Override
  public void onClick(View view) {
    Log.d(this,"onClick ");
    int viewId = view.getId();
    switch(viewId) {

        // Sending closes the current real-time message and clears the box, then sends a line
        // terminator: LF under att_volte_ui, CR otherwise. onDestroyView uses the same rule.
        case R.id.chatSendButton:
          updateRTTMessage();
          if (InCallUIFeature.hasFeature("att_volte_ui")) {
              Log.d(this, "onClick Done button: send LF");
              RttController.getInstance().sendRttMessage("\n");
          } else  {
                Log.d(this, "onClick Done button: send CR");
                RttController.getInstance().sendRttMessage("\r");
            }
              break;
        // Swap, or under VZW a tap on the secondary area, hides the keyboard, closes the current
        // message, marks a swap as in progress and holds the active call. Nothing happens without
        // an active call.
        case R.id.rttswapButton:
        case R.id.rtt_secondary_container:
              Log.d(this, "swap animation end...", true);

              hideSoftInput(true);

              Call primaryCall = CallList.getInstance().getActiveCall();
              if (primaryCall != null) {
                  updateRTTMessage();
                  UiAdapter.getInstance().setSwapProcessing(true);
                  TelecomAdapter.getInstance().holdCall(primaryCall.getId());
              }

              break;
        // Under att_volte_ui, a one-way video call blocks the merge with a dialog. Otherwise the
        // displayed call is merged and the merged flag is set in RTTUtil.
        case R.id.rttmergeButton:
              if (InCallUIFeature.hasFeature("att_volte_ui")) {
                  if (CallTypeUtils.hasOneWayVideoCall()) {
                      showMergeNotAllowDialog();
                  } else {
                      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                      if (call != null) {
                          TelecomAdapter.getInstance().merge(call.getId());
                          boolean isMerged = true;
                              RTTUtil.setIsRTTCallMerged(isMerged);
                      }
                  }
              } else {
                  Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                  if (call != null) {
                      TelecomAdapter.getInstance().merge(call.getId());
                      boolean isMerged = true;
                          RTTUtil.setIsRTTCallMerged(isMerged);
                  }
              }
              break;
        case R.id.onScreenMenuIcon:
              Log.d(this, "onClick onScreenMenuIcon");
              setupInCallMenu(mView);
              menuButtonClicked();
              break;
        case R.id.endCallButton:
              Log.d(this, "onClick endCallButton");
              hideSoftInput(true);
              endCallClicked();
              break;
        // The hide button clears the presenter's keypad flag before updating the views, so
        // arrangeDialpad sees the keypad as hidden and gives the chat the full height.
        case R.id.hideButton:

              if (mRttPresenter != null) {
                  mRttPresenter.setKeypadVisibility(false);
              }
              toggleKeypad(false);
              break;
        case R.id.tipscross:
              Log.d(this, "onClick tipscross");
              closeTipsCard();
              break;
        // Appends a turn-taking marker to the box; for example, "hello" becomes "hello GA ".
        // setText passes through the text watcher, so the marker reaches chatList like typed text.
        case R.id.gaButton:
        case R.id.skButton:
              String message = rttSendMessage.getText().toString();
              message += viewId == R.id.gaButton ? " GA " : " SK ";
              rttSendMessage.setText(message);
              break;
        // Tapping the box moves the cursor to the end of its text.
        case R.id.rttSendMessage:
              rttSendMessage.setSelection(rttSendMessage.getText().length());
              break;
        default:
            break;
      }
  }
  @Override
  public void onContactChanged() {
      Log.d(this, "onContactChanged");
      findContactInfo();
  }
  /**
   * If the multi-window mode has changed since view creation, the activity rebuilds this fragment.
   * The layout is redone for the new size. If the keypad stub for the current mode does not report
   * VISIBLE, the presenter's keypad state is applied again.
   */
  @Override
  public void onContentViewChanged(Point size) {
      Log.d(this, "onContentViewChanged = " + size + "mIsMultiWindow " + mIsMultiWindow
              + "UiAdapter.getInstance().isShowMultiWindowMode():"
              + UiAdapter.getInstance().isShowMultiWindowMode());
      if (size != null) {
          if (mIsMultiWindow != UiAdapter.getInstance().isShowMultiWindowMode()) {
              if (mActivity != null) {

                  mActivity.updateRttFragment();
              }

          }

          arrangeRttLayout(size);
          arrangeDialpadMwLayout();

          if (UiAdapter.getInstance().isShowMultiWindowMode() &&
                  mDialpadViewMWStub != null && mDialpadViewMWStub.getVisibility() != View.VISIBLE) {

              // toggle Mw dialpad
              if (mRttPresenter != null) {
                  toggleKeypad(mRttPresenter.isKeypadShowing());
              }
          } else if ((UiAdapter.getInstance().isShowMultiWindowMode() == false &&
                          mDialpadViewStub != null && mDialpadViewStub.getVisibility() != View.VISIBLE) &&
                          mRttPresenter != null) {

              // toggle dialpad
              toggleKeypad(mRttPresenter.isKeypadShowing());
          }
      }
  }
  /**
   * The menu position counts the tips header as 0, so the chatList index is position − 1. For
   * example, long-pressing position 3 deletes index 2. Copy puts non-empty text on the clipboard
   * as plain text. Delete first hides the keyboard and sets mKeyboardMinimized, so dismissing the
   * dialog restores the keyboard.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      ChatMessage rttMessage = (ChatMessage) rttConversation.getItemAtPosition(info.position);

      if (rttMessage != null) {
          Log.d(this, "onContextItemSelected id: " + rttMessage.getId() + " isMe: "
                  + rttMessage.getIsme() + " msg: " + rttMessage.getMessage()
                  + " time: " + rttMessage.getDate());

          switch (item.getItemId()) {
              case MENU_COPY_TEXT: {
                  CharSequence selectedTexts = rttMessage.getMessage();

                  if (!TextUtils.isEmpty(selectedTexts)) {
                      Log.d(this, "selectedTexts: " + selectedTexts.toString());
                      ClipboardManager cm = (ClipboardManager) getContext()
                              .getSystemService(Context.CLIPBOARD_SERVICE);
                      ClipData cd = ClipData.newPlainText(null, selectedTexts);
                      if (cm != null) {
                          cm.setPrimaryClip(cd);
                      }
                  } else {
                      Log.d(this, "selectedTexts is null");
                  }

                  return true;
              }
              case MENU_DELETE:
                if (mActivity != null) {
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        mKeyboardMinimized = true;
                        imm.hideSoftInputFromWindow(rttSendMessage.getApplicationWindowToken(), 0);
                        InputMethodManagerWrapper.focusOut(imm, rttSendMessage);
                        rttSendMessage.setFocusableInTouchMode(false);
                    }
                }
                showDeleteDialog(info.position - 1);
                return true;

              default: {
                  return super.onOptionsItemSelected(item);
              }
          }
      } else {
          Log.d(this, "onContextItemSelected null");
      }

      return super.onOptionsItemSelected(item);
  }
  /**
   * Caches the presenter, marks the RTT-call state in RTTUtil when the active call is an RTT call,
   * and closes any open in-call menu.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      Log.d(this, "onCreate()...");
      super.onCreate(savedInstanceState);
      mRttPresenter = getPresenter();
      if (RTTUtil.isRTTCall(CallList.getInstance().getActiveCall())) {
          RTTUtil.setRTTCall(true);
      }
      forceDestroyInCallMenu();

  }
  /**
   * Adds Copy and Delete only when adapter menu info is present, that is, for list rows.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      if (info != null) {
          menu.add(0, MENU_COPY_TEXT, 0, R.string.rtt_copy_text);
          menu.add(0, MENU_DELETE, 0, R.string.rtt_delete);
      }
  }
  /**
   * Sets mActivity and imm, which later steps rely on, and keeps the screen on. It picks the
   * multiparty layout unless the primary call is a conference. The window starts with the keyboard
   * hidden and resizes for it. Only the keypad stub for the current window mode is inflated, then
   * hidden. After inflation, setVisibility on a ViewStub is applied to the inflated view, which is
   * how toggleKeypad later shows it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(this, "onCreateView()...");
    View view = null;
    mActivity  = (InCallActivity)getActivity();
    imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    updateKeepScreenOnFlag(true);

    if (MultiCallUtils.needToShowMultiParty()
            && !CallTypeUtils.isPrimaryConferenceCall()) {
        view = inflater.inflate(R.layout.sec_rtt_multiparty_view, container, false);
    } else {
        view = inflater.inflate(R.layout.sec_rtt_view, container, false);
    }

    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    mDialpadViewStub = (ViewStub) view.findViewById(R.id.sec_rtt_dialpad_stub);
    mDialpadViewMWStub = (ViewStub) view.findViewById(R.id.sec_rtt_dialpad_mw_stub);

    if (UiAdapter.getInstance().isShowMultiWindowMode() && mDialpadViewMWStub != null) {
        mDialpadViewMWStub.inflate();
        mDialpadViewMWStub.setVisibility(View.GONE);
    } else if (mDialpadViewStub != null) {
        mDialpadViewStub.inflate();
        mDialpadViewStub.setVisibility(View.GONE);
    }

    mView = view;
    return view;

  }
  /**
   * If our own message is still real-time, it is closed and a line terminator is sent by the same
   * LF/CR rule as the send button. Then the text watcher, animation, keep-screen-on flag,
   * presenter listeners, gradient view, keypad state and layout listener are released.
   */
  @Override
  public void onDestroyView(){
    Log.d(this, "onDestroyView()...");
    super.onDestroyView();
    Log.d(this,"onDestroyView()...callToDisplay: "+callToDisplay);
    if (imm != null) {
        Log.d(this, "hideSoftInput() onDestroyView()...");
        imm.hideSoftInputFromWindow(rttSendMessage.getApplicationWindowToken(), 0);
    }
    forceDestroyInCallMenu();
    mDialerKeyListener = null;
    mSavedDtmfText = null;
    if(chatList != null && chatList.findMyLastRealTimePosition() != -1) {
        chatList.updateMyRTTMessage();
        if (InCallUIFeature.hasFeature("att_volte_ui")) {
            RttController.getInstance().sendRttMessage("\n");
        } else {
            RttController.getInstance().sendRttMessage("\r");
        }
        updateMessage();
    }

    if (rttSendMessage != null) {
        rttSendMessage.removeTextChangedListener(mTextWatcher);
    }

    stopGradientAnimation();
    updateKeepScreenOnFlag(false);
    InCallPresenter.getInstance().removeContentViewChangeListener(this);
    InCallPresenter.getInstance().removeUpdateContactListener(this);
    Log.d(this, "onDestroyView()...adapter: " + adapter);
    Log.d(this, "onDestroyView()...adapter.getMsgs(): " + adapter.getMsgs());
    if (mGradientAnimationView != null) {
        mGradientAnimationView.tearDown();
        mGradientAnimationView = null;
    }
    if(mRttPresenter != null) {
        mRttPresenter.setKeypadVisibility(false);
    }
    removeContentViewGlobalLayout();
  }
  /**
   * Handles centre and enter keys on a keypad button. A tone starts only on the first ACTION_DOWN
   * (repeat count 0), so holding the key does not restart it, and it stops on ACTION_UP. Returning
   * false lets normal key handling continue.
   */
  @Override
  public boolean onKey(View keyView, int keyCode, KeyEvent event) {
      if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
          int id = keyView.getId();
          if (mDisplayMap.get(id) != null) {
              Log.d(this, "onKey: event-" + KeyEvent.keyCodeToString(event.getAction()));
              switch (event.getAction()) {
                  case KeyEvent.ACTION_DOWN:
                      if (event.getRepeatCount() == 0) {
                          mRttPresenter.processDtmf(mDisplayMap.get(id).charValue());
                      }
                      break;
                  case KeyEvent.ACTION_UP:
                      mRttPresenter.stopDtmf();
                      break;
                  default:
                      break;
              }
          }
      }
      return false;
  }
  /**
   * Hides and disables input, lets the screen sleep and dismisses the delete dialog.
   * mKeyboardMinimized is cleared before the dismissal so that the dialog's dismiss handler does
   * not reopen the keyboard.
   */
  @Override
  public void onPause() {
      super.onPause();
      hideSoftInput(false);
      updateKeepScreenOnFlag(false);
      mKeyboardMinimized = false;
      if (mDeleteDialog != null) {
          mDeleteDialog.dismiss();
          mDeleteDialog = null;
      }
  }
  @Override
  public void onPressed(View view, boolean pressed) {}
  /**
   * Reapplies all header and input state, because calls may have changed while the fragment was
   * paused. A keypad saved as open is reopened once here and its flag is cleared. The keypad
   * layout is redone whenever the presenter reports the keypad showing.
   */
  @Override
  public void onResume() {
      Log.d(this, "onResume()...");
      super.onResume();
      arrangeRttLayout();

      setSendBtnLayout(false, 0, 0);

      setupInCallMenu(mView);
      setupCallTimer(mView);
      showElapsedTimeContainer();
      setPrimaryCallMenuForRTT(true);
      updateKeepScreenOnFlag(true);
      manageTextBarForCallState();
      setPrimaryNameForRTT();
      setSecondaryNameForRTT();
      setContactPhoto();
      adapter.updateContactPhoto();
      updateRTTViewBackGround();
      updateHdIcon();
      updateJanskyLineIcon();
      showVoiceBar();
      if(showDialpad) {
          showDialpad = false;
          toggleKeypad(true);
          if (mRttPresenter != null) {
              mRttPresenter.setKeypadVisibility(true);
          }
      }
      if (mRttPresenter != null && mRttPresenter.isKeypadShowing()) {
          arrangeDialpad();
      }
  }
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    Log.d(this,"onSaveInstanceState()..");
    if (mRttPresenter != null && mRttPresenter.isKeypadShowing()) {
        String text = getSavedDtmfText();
        bundle.putString(DIALPAD_TEXT_EXTRA, text);
        bundle.putBoolean(SHOW_DIALPAD_EXTRA, true);
    }
  }
  /**
   * Touching a keypad button starts its tone on ACTION_DOWN and stops it on ACTION_UP or
   * ACTION_CANCEL. Other views, including the root, are ignored. Returning false keeps the click
   * and pressed-state handling.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
      int viewId = v.getId();
      if (mDisplayMap.get(viewId) != null) {
          Log.d(this, "onTouch: event-" + MotionEvent.actionToString(event.getAction()));
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                  mRttPresenter.processDtmf(mDisplayMap.get(viewId).charValue());
                  break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                  mRttPresenter.stopDtmf();
                  break;

              default:
                  break;
          }
      }

      return false;
  }
  /**
   * Binds views and wires listeners in an order that matters. rttSendMessage is found first
   * because manageTextBarForCallState and initControls use it. initControls runs before the later
   * adapter.updateContactPhoto call, which needs the adapter it creates. Saved keypad state is
   * read here for onResume to use.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState){
    Log.d(this, "onViewCreated()...");
    decorView = getActivity().getWindow().getDecorView();
    mIsMultiWindow = UiAdapter.getInstance().isShowMultiWindowMode();
    rttSendMessage =(EditText)mView.findViewById(R.id.rttSendMessage);

    mElapsedTimeContainer = mView.findViewById(R.id.elapsedTime_container);
    mElapsedTime = (TextView) mView.findViewById(R.id.elapsedTime);
    mIndicatorArea = (ViewGroup) mView.findViewById(R.id.indicator_area);
    mName = (TextView) mView.findViewById(R.id.name);
    mHDWifiIcon = (ImageView) mView.findViewById(R.id.HdWifiIcon);
    mJanskyLineIcon = (ImageView) view.findViewById(R.id.jansky_line_icon);
    mPhoto = (ImageView) mView.findViewById(R.id.primaryCallPhoto);
    mSecondaryPhoto = (ImageView) mView.findViewById(R.id.secondaryCallPhoto);
    mGradientAnimationView = (GradientAnimationView) mView
            .findViewById(R.id.gradient_animation_view);

    mDialpadView = (DialpadView) mView.findViewById(R.id.dialpad_view);
    mDtmfDialerField = (EditText) mView.findViewById(R.id.digits);

    // The DTMF field accepts input only through the custom key listener, cannot be long-pressed,
    // and asks the keyboard for phone-call input.
    if (mDtmfDialerField != null) {

            mDialerKeyListener = new RTTDTMFKeyListener();
            mDtmfDialerField.setKeyListener(mDialerKeyListener);
            mDtmfDialerField.setLongClickable(false);
            mDtmfDialerField.setElegantTextHeight(false);

            String typeVal = "inputType=mobile_call_phone";
            mDtmfDialerField.setPrivateImeOptions(typeVal);

        }
        if (mDialpadView != null) {
                configureKeypadListeners(mDialpadView);
            }

        mDialpadHideButton = (ImageView) mView.findViewById(R.id.hideButton);
        if (mDialpadHideButton != null) {
            mDialpadHideButton.setOnClickListener(this);
        }
        // Restores the keypad visibility and digits saved by onSaveInstanceState; onResume then
        // reopens the keypad.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SHOW_DIALPAD_EXTRA)) {
            showDialpad = savedInstanceState.getBoolean(SHOW_DIALPAD_EXTRA);
            mSavedDtmfText = null; // cleaning prev val
            mSavedDtmfText = savedInstanceState.getString(DIALPAD_TEXT_EXTRA);
            Log.d(this, "onViewCreated()...showDialpad" + showDialpad
                  + " mSavedDtmfText" + mSavedDtmfText);
            }
        }

        if (mGradientAnimationView != null) {
                mGradientAnimationView.setUp(true);
            }

        mEndCallButton = (ImageView) mView.findViewById(R.id.endCallButton);
        if (mEndCallButton != null) {
                mEndCallButton.setOnClickListener(this);
            }

        if (mOnholdStub == null) {
            mOnholdStub = (ViewStub) view.findViewById(R.id.onhold_stub);
        }

        if (mOnholdStub != null) {
            mOnholdStub.inflate();
            mOnholdLayoutForwardSlash = (TextView) view.findViewById(R.id.onholdLayoutForwardSlash);
            mOnholdLayoutText = (TextView) view.findViewById(R.id.onholdLayoutText);
        }

        mSecondaryName = (TextView) mView.findViewById(R.id.secondaryname);
        mSecondaryHDWifiIcon = (ImageView) mView.findViewById(R.id.secondaryHdWifiIcon);

        // updateMergeCallButton sets the merge button's visibility for the displayed call.
        mRttMergeButton = view.findViewById(R.id.rttmergeButton);
        if (mRttMergeButton != null) {
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                        null, false);
            mRttMergeButton.setOnClickListener(this);
            updateMergeCallButton(callToDisplay);
        }

        mRttSwapButton = view.findViewById(R.id.rttswapButton);
        if (mRttSwapButton != null) {
                mRttSwapButton.setOnClickListener(this);
            }
        mSpace = mView.findViewById(R.id.space);

        mRttView = (LinearLayout) mView.findViewById(R.id.rtt_view);
        mDialpad = (LinearLayout) mView.findViewById(R.id.dialpad);
        mDigitsContainer = (RelativeLayout) mView.findViewById(R.id.digits_container);
        mRttContainer = (LinearLayout) mView.findViewById(R.id.rtt_container);
        mRttContainer.setVisibility(View.VISIBLE);
        mVoiceBarView = (VoiceBarView) mView.findViewById(R.id.wave_layout);

        // VZW hides the swap button and makes the secondary-call area the swap target instead.
        if (InCallUIFeature.hasFeature("feature_vzw")) {
            if (mRttSwapButton != null) {
                    mRttSwapButton.setVisibility(View.GONE);
                }
            LinearLayout secRttContainer =
                (LinearLayout) mView.findViewById(R.id.rtt_secondary_container);
            if (secRttContainer != null) {
                    secRttContainer.setOnClickListener(this);
                }
        }
        mView.setOnTouchListener(this);
        mView.setOnClickListener(this);
        rttSendMessage.setOnClickListener(this);
        manageTextBarForCallState();
        rttSendMessage.setOnFocusChangeListener((v, hasFocus) -> {
                    onRttSendMessageFocusChanged(this, v, hasFocus);
            });

        // Under feature_att, the keyboard is asked for English input with prediction, clipboard,
        // live messages, handwriting, stickers, GIFs and delete acceleration turned off.
        if (InCallUIFeature.hasFeature("feature_att")) {
            rttSendMessage.setPrivateImeOptions("defaultInputmode=english;disableClipboard=true;"
                +"disableLiveMessage=true;disableHWRInput=true;disableSticker=true;"
                +"disableGifKeyboard=true;disableDeleteAccelerator=true;inputType=PredictionOff;nm");
            }
        historySaved = false;
        setupLayout();
        setupCallTimer(mView);
        InCallPresenter.getInstance().addContentViewChangeListener(this);
        InCallPresenter.getInstance().addUpdateContactListener(this);
        initControls(mView);
        startGradientAnimation();
        setSendBtnLayout(false, 0, 0);
        // The font size index comes from the system font when that setting is on, and from the
        // stored RTT size otherwise. FontSizeController turns it into a dip size.
        int size = 0;
        if (InCallUISystemDB.isRTTSystemFontOn()) {
                // Follow system font size
                size = FontSizeController
                        .getSystemFontSizeIndex(InCallApp.getInstance().getApplicationContext());
            } else {
                size = InCallUISystemDB.getRTTFontSize();
            }
        rttSendMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  FontSizeController.
                getFontSize(6,size));
        addContentViewGlobalLayout();
        // With a navigation bar present, the layout is redone at once from the content size.
        if(ScreenControlUtils.hasNavigationBar(mActivity)) {
            arrangeRttLayout();
        }
        updateRTTViewBackGround();
        showElapsedTimeContainer();
        setupInCallMenu(mView);
        setPrimaryCallMenuForRTT(true);
        setPrimaryNameForRTT();
        setSecondaryNameForRTT();
        setContactPhoto();
        adapter.updateContactPhoto();
        updateHdIcon();
        updateJanskyLineIcon();
        showVoiceBar();

      }

  /**
   * Clearing also passes through the text watcher, so chatList receives the old text and an empty
   * string.
   */
  @Override
  public void resetRttSendMessage() {
      if (rttSendMessage != null) {
          rttSendMessage.setText("");
      }
  }
  /**
   * Writes the chat at most once per view for the displayed call. An empty adapter only shows a
   * toast. Otherwise the adapter, a DatabaseHelper and the call's creation time go to an RTTTask.
   * historySaved is set in both cases.
   */
  @Override
  public void saveRTTHistory(){
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
      Context context = InCallApp.getInstance().getApplicationContext();

      if (call != null && !historySaved) {
          if (adapter.getCount() == 0 && context != null) {
              Log.d(this, "saveRTTHistory No chat history");
              Toast.makeText(context, R.string.no_rtt_history, Toast.LENGTH_SHORT)
                .show();

          } else {
              long creationTime = call.getCreationTime();
              DatabaseHelper databaseHelper = new DatabaseHelper(mActivity);
              Log.d(this, "saveRTTHistory creationTime: " + creationTime);
              new RTTTask(mActivity, databaseHelper, adapter, creationTime).execute();
          }
          historySaved = true;
      }

  }
  public void setContactPhoto() {
      setPrimaryContactPhoto();
      setSecondaryContactPhoto();
  }
  /**
   * Fades in only when the view is not yet visible, so repeated calls do not restart the fade. A
   * call on hold shows the on-hold string instead of the timer.
   */
  @Override
  public void setPrimaryCallElapsedTime(boolean show, String callTimeElapsed) {
      if (mElapsedTime != null) {
          if (show) {
              if (mElapsedTime.getVisibility() != View.VISIBLE) {
                  AnimUtils.fadeIn(mElapsedTime, -1);
              }

              Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
              if (call != null && call.getState() == Call.State.ONHOLD) {
                  Context context = InCallApp.getInstance().getApplicationContext();
                  if (context != null) {
                      String onHoldText = context.getResources().getString(R.string.onHold);
                      mElapsedTime.setText(onHoldText);
                  }
              } else {
                  mElapsedTime.setText(callTimeElapsed);
              }
          } else {
              AnimUtils.fadeOut(mElapsedTime, -1);
          }
      }
  }
  /**
   * For a non-video call with a menu, the icon shows only if the menu has option items. With no
   * displayed call, nothing changes.
   */
  @Override
  public void setPrimaryCallMenuForRTT(boolean visible) {
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
      if (call != null) {
          InCallMenu inCallMenu = getInCallMenu();
          if (visible && inCallMenu != null && !CallTypeUtils.isVideoCall(call)) {
              visible = inCallMenu.isExistOptionsItem();
          }

          if (mOnScreenMenuIcon != null) {
              mOnScreenMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
          }
      }
  }
  /**
   * The photo is hidden in multiparty calls or when there is no call; otherwise the cached entry
   * is used.
   */
  public void setPrimaryContactPhoto() {
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
      if (!CallList.getInstance().isMultipartyCall() && call != null) {
          ContactCacheEntry entry = ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
          setPrimaryContactPhoto(entry);
      } else {
          if (mPhoto != null) {
              mPhoto.setVisibility(View.GONE);
          }
      }
  }
  /**
   * A null drawable, meaning no personal photo, hides the view.
   */
  public void setPrimaryContactPhoto(ContactCacheEntry entry) {

      Drawable drawable = getContactPhoto(entry);
      if (drawable != null) {
          setDrawableToImageView(mPhoto, drawable);
          if (mPhoto != null) {
              mPhoto.setVisibility(View.VISIBLE);
          }
      } else {
          if (mPhoto != null) {
              mPhoto.setVisibility(View.GONE);
          }
      }
  }
  /**
   * Uses the active call, or the background call if there is no active call.
   */
  public void setPrimaryNameForRTT() {
      Call call = CallList.getInstance().getActiveOrBackgroundCall();
      if (call != null) {
          setPrimaryNameForRTT(ContactInfoCache.getInstance(getContext()).getInfo(call.getId()));
      }
  }
  public void setPrimaryNameForRTT(ContactCacheEntry entry) {
      String name = getCallerName(entry);
      Log.d(this, "setPrimaryNameForRTT()= " + name);
      if (mName != null && name != null) {
          mName.setText(name);
      }
  }
  /**
   * The secondary photo comes from the background call and is hidden in multiparty calls.
   */
  public void setSecondaryContactPhoto() {
      Call call = CallList.getInstance().getBackgroundCall();

      if (!CallList.getInstance().isMultipartyCall() && call != null) {
          ContactCacheEntry entry = ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
          setSecondaryContactPhoto(entry);
      } else {
          if (mSecondaryPhoto != null) {
              mSecondaryPhoto.setVisibility(View.GONE);
          }
      }
  }
  public void setSecondaryContactPhoto(ContactCacheEntry entry) {
      Drawable drawable = getSecondaryContactPhoto(entry);
      if (drawable != null) {
          setDrawableToImageView(mSecondaryPhoto, drawable);
          if (mSecondaryPhoto != null) {
              mSecondaryPhoto.setVisibility(View.VISIBLE);
          }
      } else {
          if (mSecondaryPhoto != null) {
              mSecondaryPhoto.setVisibility(View.GONE);
          }
      }
  }
  public void setSecondaryNameForRTT() {
      Call call = CallList.getInstance().getBackgroundCall();
      if (call != null) {
          setSecondaryNameForRTT(ContactInfoCache.getInstance(getContext()).getInfo(call.getId()));
      }
  }
  /**
   * The entry is used only for a non-conference background call. A conference gets a fixed label,
   * and nothing changes when there is no background call.
   */
  public void setSecondaryNameForRTT(ContactCacheEntry entry) {

      Call fixedCall = CallList.getInstance().getBackgroundCall();
      if (fixedCall != null) {
          String name = "";

          if (fixedCall.isConferenceCall()) {
              name = getResources().getString(R.string.secConferenceCallName);
          } else {
              name = getCallerName(entry);
          }
          Log.d(this, "setSecondaryNameForRTT()= " + name);
          if (mSecondaryName != null && name != null) {
              mSecondaryName.setText(name);
          }
      }
  }
  /**
   * INVISIBLE keeps the fragment's space in the layout.
   */
  @Override
  public void setVisible(boolean show) {
      if (getView() != null) {
          if (show) {
              getView().setVisibility(View.VISIBLE);
          } else {
              getView().setVisibility(View.INVISIBLE);
          }
      }
  }
  /**
   * Shows the active call's current elapsed time once; no repeating timer is started here.
   */
  public void setupCallTimer(View view) {
      Log.d(this, "setupCallTimer()", true);
      if (view == null) {
          Log.d(this, "setupCallTimer() view is null !!");
      } else {
          Call call = CallList.getInstance().getActiveCall();
          if (call != null) {
              String callTimeElapsed = getCallTimer(call);
              Log.d(this, "setupCallTimer() view is null !! callTimeElapsed= " + callTimeElapsed);
              setPrimaryCallElapsedTime(true, callTimeElapsed);
          }
      }
  }
  /**
   * Finds the menu views again on every call, because it runs from onViewCreated, onResume and
   * menu clicks.
   */
  public void setupInCallMenu(View view) {
      Log.d(this, "setupInCallMenu()", true);
      if (view == null) {
          Log.d(this, "setupInCallMenu() view is null !!");
      } else {
          mOnScreenMenuIcon = (ImageButton) view.findViewById(R.id.onScreenMenuIcon);
          mOnScreenMenuBtnView = view.findViewById(R.id.onScreenMenuBtnView);
          setupInCallPopupMenu(getMenuRes());
      }
  }
  /**
   * Hides the indicator area in multi-window mode; needs mActivity.
   */
  @Override
  public void setupLayout() {
      if (mView != null) {
          if (mElapsedTimeContainer != null) {
              mElapsedTimeContainer.setVisibility(View.VISIBLE);
          }
          if (mIndicatorArea != null) {
              if (mActivity.isInMultiWindowMode()) {
                  mIndicatorArea.setVisibility(View.GONE);
              }
          }
      }
  }
  /**
   * Shown for any displayed call that is not DISCONNECTED.
   */
  @Override
  public void showElapsedTimeContainer() {
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

      if (mElapsedTimeContainer != null && call != null) {
          if (call.getState() != Call.State.DISCONNECTED) {
              Log.d(this, "showElapsedTimeContainer");
              mElapsedTimeContainer.setVisibility(View.VISIBLE);
              mElapsedTime.setVisibility(View.VISIBLE);
          }
      }
  }
  @Override
  public void showIndicator(boolean show) {
      if (mIndicatorArea != null) {
          mIndicatorArea.setVisibility(show ? View.VISIBLE : View.GONE);
      }
  }
  /**
   * Besides showing or hiding the on-hold texts, this also makes them unfocusable.
   */
  @Override
  public void showOnholdLayout(boolean show) {
      Log.d(this, "showOnholdLayout " + show);
      if (mOnholdLayoutForwardSlash != null && mOnholdLayoutText != null) {
          mOnholdLayoutForwardSlash.setVisibility(show ? View.VISIBLE : View.GONE);
          mOnholdLayoutText.setVisibility(show ? View.VISIBLE : View.GONE);

          mOnholdLayoutForwardSlash.setFocusableInTouchMode(false);
          mOnholdLayoutForwardSlash.setFocusable(false);
          mOnholdLayoutText.setFocusableInTouchMode(false);
          mOnholdLayoutText.setFocusable(false);
      }
  }
  /**
   * Uses the call snapshot from initControls: the bar is hidden when the call is on hold on either
   * side and shown otherwise.
   */
  @Override
  public void showVoiceBar() {
      Log.d(this, "showVoiceBar");
      if (mVoiceBarView != null) {
      if (callToDisplay != null && (callToDisplay.getState() == Call.State.ONHOLD
              || callToDisplay.isTheOtherPartyOnHold())) {
          mVoiceBarView.setVisibility(View.GONE);
      }  else {
          mVoiceBarView.setVisibility(View.VISIBLE);
          }
      }
  }
  /**
   * Starts the stream animation only when it is not already running; stopGradientAnimation does
   * the reverse check.
   */
  public void startGradientAnimation() {
      if(mGradientAnimationView == null ) {
          Log.d(this, "animateForStream: mGradientAnimationView is null");
      } else {
          if(!mGradientAnimationView.isStreamAnimationRunning()) {
              Log.d(this, "animateForStream: mGradientAnimationView");
              mGradientAnimationView.animateForStream();
          }
      }
  }
  public void stopGradientAnimation() {
    if (mGradientAnimationView == null) {
        Log.d(this, "stopStreamAnimation: mGradientAnimationView is null");
    } else {
        if (mGradientAnimationView.isStreamAnimationRunning()) {
            mGradientAnimationView.stopStreamAnimation();
            }
        }
  }
  /**
   * Showing disables the message box, hides the input row and reveals the keypad container for the
   * current window mode. Hiding re-enables the box unless the call is on hold, restores send or
   * GA/SK by carrier and hides both containers. Either way the chat and keypad heights are redone.
   * arrangeDialpad returns early in multi-window mode, where arrangeDialpadMwLayout runs instead.
   */
  @Override
  public void toggleKeypad(boolean show) {

      if (show) {
          enableRttMsgBox(false);
          rttSendMessage.setVisibility(View.GONE);
          gaBtn.setVisibility(View.GONE);
          skBtn.setVisibility(View.GONE);
          sendBtn.setVisibility(View.GONE);
          if (mDialpadView != null) {
              mDialpadView.setVisibility(View.VISIBLE);
          }

          if (UiAdapter.getInstance().isShowMultiWindowMode()
                  && mDialpadViewMWStub != null) {
              mDialpadViewMWStub.setVisibility(View.VISIBLE);
              mDialpadViewStub.setVisibility(View.GONE);
          } else if (mDialpadViewStub != null) {
              mDialpadViewStub.setVisibility(View.VISIBLE);
              mDialpadViewMWStub.setVisibility(View.GONE);
          }
      } else {
          boolean onHoldState = false;
          Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
          if (call != null && (call.getState() == Call.State.ONHOLD
                  || call.isTheOtherPartyOnHold())) {
              onHoldState = true;
          }
          if (!rttSendMessage.isEnabled() && !onHoldState) {
              enableRttMsgBox(true);
          }

          rttSendMessage.setVisibility(View.VISIBLE);
          if (InCallUIFeature.hasFeature("att_volte_ui")
                || InCallUIFeature.hasFeature("tmo_volte_ui")) {
                sendBtn.setVisibility(View.VISIBLE);
            } else {
            gaBtn.setVisibility(View.VISIBLE);
            skBtn.setVisibility(View.VISIBLE);
        }
          if (mDialpadView != null) {
              mDialpadView.setVisibility(View.GONE);
          }
          if (mDialpadViewStub != null) {
              mDialpadViewStub.setVisibility(View.GONE);
          }
          if (mDialpadViewMWStub != null) {
              mDialpadViewMWStub.setVisibility(View.GONE);
          }

          if (mRttContainer != null) {
              if (mRttContainer.getVisibility() != View.VISIBLE) {
                  mRttContainer.setVisibility(View.VISIBLE);
              }
          }

      }
      arrangeDialpad();

      if (UiAdapter.getInstance().isShowMultiWindowMode() == true) {
          arrangeDialpadMwLayout();
      }
  }
  /**
   * Sizes the gradient to the content height, plus the navigation bar outside multi-window mode,
   * or to 0 when the size is unknown. It then shows the gradient tinted from image; a null image
   * gives the default color.
   */
  public void updateGradientView(Drawable image) {

    if (mGradientAnimationView == null) {
        Log.d(this, " updateGradientView: mGradientAnimationView is null", true);
        return;
      } else {
      Log.d(this, "updateGradientView", true);
      int height = 0;
          if (UiAdapter.getInstance().getContentViewSize() != null) {
              Point dpSize = UiAdapter.getInstance().getContentViewSize();

              // add NavigationBar in the gradient background
              if (mActivity != null && ScreenControlUtils.hasNavigationBar(mActivity)
                      && UiAdapter.getInstance().isShowMultiWindowMode() == false) {
                  dpSize.y += ScreenControlUtils.getNavigationBarHeight(mActivity);
              }

              height = dpSize.y;
              Log.d(this, "updateGradientView height " + height, true);
          }

          ViewGroup.LayoutParams layoutparam = mGradientAnimationView.getLayoutParams();
          layoutparam.height = height;
          mGradientAnimationView.setLayoutParams(layoutparam);
          mGradientAnimationView.show();
          mGradientAnimationView.updateGradientColor(image);
          Log.d(this, " updateGradientView:end", true);
      }
  }
  /**
   * The primary icon comes from the callToDisplay snapshot; an icon type of 0 means no icon and
   * hides it. The secondary icon uses the video-type icon for a PS video background call first,
   * then the HD/Wi-Fi type.
   */
  @Override
  public void updateHdIcon() {
    int type;
    int id;
    if (mHDWifiIcon != null) {
      type = InCallUtils.getIconType(callToDisplay);
      if (type != 0) {
          Log.d(this, "changeHdIcon: primary call", true);
          id = InCallUtils.getIconName("", type);
          mHDWifiIcon.setImageResource(id);
          mHDWifiIcon.setVisibility(View.VISIBLE);
        } else {
          mHDWifiIcon.setVisibility(View.INVISIBLE);
        }
      }

      if (mSecondaryHDWifiIcon != null) {
          Call call = CallList.getInstance().getBackgroundCall();
          type = InCallUtils.getIconType(call);
          if (CallTypeUtils.isPSVideoCall(call)) {
              int videoType = VideoCallManager.getInstance().getVideoTypeIcon(call);
              mSecondaryHDWifiIcon.setImageResource(videoType);
              mSecondaryHDWifiIcon.setVisibility(View.VISIBLE);
          } else if (type != 0) {
              Log.d(this, "changeHdIcon: secondary call", true);
              id = InCallUtils.getIconName("", type);
              mSecondaryHDWifiIcon.setImageResource(id);
              mSecondaryHDWifiIcon.setVisibility(View.VISIBLE);
          } else {
              mSecondaryHDWifiIcon.setVisibility(View.INVISIBLE);
          }
      }

  }
  /**
   * Hidden by default. It is shown only when the TMO feature is on, the account is active, an
   * entry with a line name exists and the icon drawable could be built.
   */
  public void updateJanskyLineIcon() {

      // Hidden unless a multi-line icon is found below
      if (mJanskyLineIcon != null) {
          mJanskyLineIcon.setVisibility(View.GONE);
      }
      if (InCallUIFeature.hasFeature("jansky_info_for_tmo")
              && JanskyCallerInfo.isActiveJanskyAccount()) {
          String multiLineMSISDN = CallTypeUtils.getLineMSISDN();
          JanskyCallerInfo.JanskyCallerInfoEntry entry = JanskyCallerInfo.getInstance(getContext())
                  .getJanskyInfo(multiLineMSISDN);
          if (entry == null) {
              Log.d(this, "updateJanskyLineIcon entry is null", true);
              return;
          }

          if (TextUtils.isEmpty(entry.janskyMultiLineName)) {
              Log.d(this, "updateJanskyLineIcon no info", true);
          } else {
              Log.d(this, "updateJanskyLineIcon " + entry.janskyMultiLineName, true);
              String lineIcon = entry.janskyMultiLineIcon;
              String multiLineColor = entry.janskyMultiLineColor;
              Log.d(this, "updateJanskyLineIcon icon " + lineIcon + " multiLineColor:"
                      + multiLineColor, true);
              Drawable drawable = GraphicResourceUtils.getJanskyLineIcon(getContext(), lineIcon,
                      multiLineColor);

              if (mJanskyLineIcon != null && drawable != null) {
                  Log.d(this, "updateJanskyLineIcon set icon", true);
                  mJanskyLineIcon.setImageDrawable(drawable);
                  mJanskyLineIcon.setVisibility(View.VISIBLE);
              }
          }
      }
  }
  /**
   * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window. It is set on view creation and
   * resume, and cleared on pause and view destruction.
   */
  @Override
  public void updateKeepScreenOnFlag(boolean keepOn) {
    if (getActivity() != null) {
        if (keepOn) {
            Log.d(this, "updateKeepScreenOnFlag: add FLAG_KEEP_SCREEN_ON", true);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.d(this, "updateKeepScreenOnFlag: clear FLAG_KEEP_SCREEN_ON", true);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
  }
  /**
   * Acts only in multiparty mode and leaves the button as it is otherwise; in multiparty mode the
   * call must not be null. Merge shows only when the call's capability check passes, merge is
   * supported, no IMS-conference rule blocks it and feature_att is on. Otherwise the button is
   * gone, unfocusable and disabled.
   */
  @Override
  public void updateMergeCallButton(Call call) {
      if (!MultiCallUtils.needToShowMultiParty()) {
          Log.d(this, "updateMergeCallButton Call is not multiparty", true);
      } else {

          CallList.getInstance().getBgCallToDisplay(null);

          boolean canMerge = call.can(4);
          if (!InCallUIFeature.hasFeature("support_merge_call")) {
              Log.d(this, "updateMergeCallButton Not support merge", true);
              canMerge = false;
          }

          if (InCallUIFeature.hasFeature("ims_only_conf_initiator_can_merge")
                  && CallList.getInstance().hasImsConferenceParticipant()) {
              Log.d(this, "updateMergeCallButton Not support merge, has IMS conference participant",
                      true);
              canMerge = false;
          }

          if (!InCallUIFeature.hasFeature("feature_att")) {
              canMerge = false;
          }

          Log.d(this, "updateMergeCallButton canMerge:" + canMerge, true);

          if (mRttMergeButton != null) {
              mRttMergeButton.setVisibility(canMerge ? View.VISIBLE : View.GONE);
              mRttMergeButton.setFocusable(canMerge);
              mRttMergeButton.setEnabled(canMerge);
          }
      }
  }
  /**
   * Refreshes the chat list and jumps to the last row.
   */
  @Override
  public void updateMessage() {
      adapter.notifyDataSetChanged();
      scroll();
  }
  /**
   * Closes our latest real-time message by clearing its real-time flag, clears the box (which
   * passes through the text watcher) and refreshes the list. findMyLastRealTimePosition returns −1
   * when there is no such message.
   */
  @Override
  public void updateRTTMessage() {
    Log.d(this, "updateRTTMessage");
    int position = chatList.findMyLastRealTimePosition();
    if (position != -1) {
        ChatMessage current = chatList.getItem(position);
        if (current != null) {
            current.setRealTime(false);
        }
    }
    if (rttSendMessage != null) {
        rttSendMessage.setText("");
    }
    updateMessage();
  }
  /**
   * Uses the displayed call's cached contact entry; nothing changes when there is no call.
   */
  public void updateRTTViewBackGround() {
      Log.d(this, "updateRTTViewBackGround...mGradientAnimationView: " + mGradientAnimationView);
      Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

      if (call != null) {

          ContactCacheEntry entry = ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
          updateRTTViewBackGround(entry);
      }
  }
  /**
   * Paints the default gradient first. When a photo is available it repaints from the photo and
   * recomputes the colors; without a photo it paints the default again.
   */
  public void updateRTTViewBackGround(ContactCacheEntry entry) {

      updateGradientView(); // default color

      if (entry != null && entry.isPersonalPhotoAvailable) {
          Drawable image = entry.photo;
          if (image != null) {
              Log.d(this, "updateRTTViewBackGround image=" + image);

              updateGradientView(image);
              upgradeGradientColor(); // set color from image
          }
      } else {
          Log.d(this, "updateRTTViewBackGround image=NULL");
          updateGradientView();
          upgradeGradientColor();
      }
  }
  /**
   * Wave samples are drawn only while the bar is enabled.
   */
  @Override
  public void updateVoiceBar(byte[] inByte){
    if (mVoiceBarView != null && mVoiceBarView.isEnabled()) {
        mVoiceBarView.updateWave(inByte);
      }
  }
  public void upgradeGradientColor() {
      if (mGradientAnimationView == null) {
          Log.d(this, "upgradeGradientColor: mGradientAnimationView is null", true);
      } else {
          mGradientAnimationView.updateGradientColor();
      }
  }
  /**
   * Routes contact lookups to updateContactInfo with the primary or secondary tag fixed at
   * construction. Only the completion and image-load events update the UI; the other callbacks
   * only log.
   */
  private class ContactInfoCallback implements ContactInfoCache.ContactInfoCacheCallback {
      private final boolean mIsPrimary;

      ContactInfoCallback(boolean isPrimary) {
          mIsPrimary = isPrimary;
      }

      @Override
      public void onContactInfoComplete(String callId, ContactCacheEntry entry) {
          Log.d(this,"ContactInfoCallback - onContactInfoComplete");
          updateContactInfo(callId, entry, mIsPrimary);
      }

      @Override
      public void onContactInteractionsInfoComplete(String callId, ContactCacheEntry entry) {
          Log.d(this, "ContactInfoCallback - onContactInteractionsInfoComplete");
      }

      @Override
      public void onGifImageLoadComplete(String callId, ContactCacheEntry entry) {
          Log.d(this, "ContactInfoCallback - onGifImageLoadComplete");
      }

      @Override
      public void onImageLoadComplete(String callId, ContactCacheEntry entry) {
          Log.d(this, "ContactInfoCallback - onImageLoadComplete");
          updateContactInfo(callId, entry, mIsPrimary);
      }

  }
}
