/*
 * Drives the watch dialpad screen, which owns the digits display, a DialpadButtonsMapper for the
 * keys and a swipe-to-dismiss root layout. The constructor labels the keys and attaches their
 * listeners at once. bindLiveData later supplies the ActionCommandUi and subscribes to the call
 * session, DTMF text, dialpad state and volume button LiveData, all observed with the given
 * LifecycleOwner. Each dialpad state update is checked against the last recorded state and turned
 * into an onDialpadOpened or onDialpadClosed call. Until bindLiveData has run, key presses and
 * open or close notifications are dropped because the ActionCommandUi is still null.
 */
package com.android.incallui.view.watch.dialpad;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.CommonActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.LiveDataUi;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Optional;

public class DialpadViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {

  private static final String TAG = "DialpadViewImpl";
  private final SwipeDismissFrameLayout mRootView;

  private final TextView mDigitsView;

  private final DialpadButtonsMapper mDialpadButtonsMapper;

  private final LifecycleOwner mLifecycleOwner;

  private ActionCommandUi mActionCommandUi;

  /**
   * Holds the last state handed to switchDialpadState. It starts as UNKNOWN, so a first UNKNOWN
   * update is treated as a duplicate.
   */
  private DialpadStateIds mDialpadState = DialpadStateIds.UNKNOWN;

  public DialpadViewImpl(View rootView, LifecycleOwner lifecycleOwner) {
    // The cast requires the root view to be a SwipeDismissFrameLayout; any other view type throws
    // ClassCastException here.
    mRootView = (SwipeDismissFrameLayout) rootView;
    mLifecycleOwner = lifecycleOwner;
    mDigitsView = mRootView.findViewById(R.id.dialpad_digits);

    // Key text and listeners are set up now, but the mapper gets its command target only in
    // bindLiveData.
    mDialpadButtonsMapper = new DialpadButtonsMapper(mRootView);
    mDialpadButtonsMapper.updateButtonsText(mRootView);
    mDialpadButtonsMapper.updateButtonsListener(mRootView);

    mRootView.addCallback(mSwipeCallback);
  }

  @Override
  public void bindLiveData(ControlUiManager bindManager) {
    mActionCommandUi = bindManager.getActionCommandUi();

    LiveDataUi liveDataUi = bindManager.getLiveDataUi();
    // Each LiveData is optional, and an absent one is simply not observed.
    liveDataUi.getCallSessionLiveData().ifPresent(this::setCallSessionLiveData);
    liveDataUi.getDtmfTextLiveData().ifPresent(this::setDtmfTextLiveData);
    liveDataUi.getDialpadStateIdsLiveData().ifPresent(this::setDialpadStateIdsLiveData);
    liveDataUi.getVolumeControlButtonLiveData().ifPresent(this::setVolumeControlButtonLiveData);

    // The mapper ignores DTMF clicks until this line, and keeps ignoring them if
    // getActionCommandUi returned null.
    mDialpadButtonsMapper.setActionCommandUi(mActionCommandUi);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    liveData.observe(
        mLifecycleOwner,
        sessionData -> {
          CallStateIds callStateIds =
              (sessionData != null) ? sessionData.getCallStateIds() : CallStateIds.UNKNOWN;
          if (callStateIds.isDisconnectingOrDisconnected()) {
            // The digits are cleared only once the call is disconnecting or disconnected; other
            // states leave them as they are.
            mDigitsView.setText("");
          }
        });
  }

  private void setDialpadStateIdsLiveData(LiveData<DialpadStateIds> liveData) {
    liveData.observe(
        mLifecycleOwner,
        dialpadState -> {
          Logger.dbg(TAG, "setDialpadStateIdsLiveData " + mDialpadState + " -> " + dialpadState);

          // Null is mapped to UNKNOWN before the comparison, so switchDialpadState never sees
          // null.
          dialpadState = (dialpadState == null) ? DialpadStateIds.UNKNOWN : dialpadState;

          // switchDialpadState compares against mDialpadState, so it must run before the field is
          // updated; swapping these two steps would make every update look like a duplicate.
          switchDialpadState(dialpadState);

          // The state is recorded even when switchDialpadState rejects it as invalid. For example,
          // UNKNOWN after OPENED is stored, so a following OPENED is not taken for a duplicate.
          mDialpadState = dialpadState;
        });
  }

  protected void setDtmfTextLiveData(LiveData<String> liveData) {
    liveData.observe(mLifecycleOwner, mDigitsView::setText);
  }

  private void setVolumeControlButtonLiveData(LiveData<ButtonData> liveData) {
    liveData.observe(mLifecycleOwner, mDialpadButtonsMapper::setVolumeControlButtonLiveData);
  }

  private void switchDialpadState(DialpadStateIds newState) {
    DialpadStateIds currentState = mDialpadState;
    if (newState.equals(currentState)) {
      Logger.dbg(TAG, "switchDialpadState - duplicated");

      return;
    }

    Logger.info(TAG, "switchDialpadState - " + currentState + " -> " + newState);

    // The transitional and final states trigger the same call, so OPENING followed by OPENED calls
    // onDialpadOpened twice.
    if (newState == DialpadStateIds.OPENING || newState == DialpadStateIds.OPENED) {
      setDialpadOpened();

    } else if (newState == DialpadStateIds.CLOSING || newState == DialpadStateIds.CLOSED) {
      setDialpadClosed();

    } else {
      // Covers UNKNOWN and any other value, and nothing is called.
      Logger.w(TAG, "switchDialpadState - invalid transition!!");
    }
  }

  private void setDialpadOpened() {
    Logger.info(TAG, "setDialpadOpened");

    Optional.ofNullable(mActionCommandUi).ifPresent(CommonActionCommandUi::onDialpadOpened);
  }

  private void setDialpadClosed() {
    Logger.info(TAG, "setDialpadClosed");

    Optional.ofNullable(mActionCommandUi).ifPresent(CommonActionCommandUi::onDialpadClosed);
  }

  private final SwipeDismissFrameLayout.Callback mSwipeCallback =
      new SwipeDismissFrameLayout.Callback() {
        @Override
        public void onDismissed(SwipeDismissFrameLayout layout) {
          Logger.dbg(TAG, "Dismissed by swipe");
          // Calls setDialpadClosed without touching mDialpadState, which changes only through the
          // state LiveData.
          setDialpadClosed();
        }
      };
}
