/*
 * Wires the watch dialpad's button views to labels and click handlers, driven by the IDS table,
 * which pairs each button view id with a label string resource. updateButtonsText and
 * updateButtonsListener share one button list, which getButtonList builds from the first root view
 * passed in and then reuses. A digit click reads the first character of the button's label and
 * maps the localized star and pound labels back to '*' and '#'. It passes that character to
 * onProcessDtmf and posts onStopDtmfTone 50 ms later. The volume button instead runs the command
 * of the latest ButtonData.
 */
package com.android.incallui.view.watch.dialpad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ui.ActionCommandUi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DialpadButtonsMapper {

  private static final String TAG = "DialpadButtonsMapper";

  /**
   * Column indexes into each IDS row: the view id sits at 0 and the label string resource at 1.
   */
  private static final int IDX_VIEW_ID = 0;
  private static final int IDX_NUMBER_ID = 1;
  /**
   * Sentinel that getDtmfChar returns when no character can be read; the click listener drops it
   * instead of passing it on.
   */
  private static final char INVALID_DTMF = 'X';
  private static final int ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS = 50;

  private ActionCommandUi mActionCommandUi;
  private ButtonData mVolumeButtonData;

  private List<View> mButtonList;

  public DialpadButtonsMapper(View view) {
    Context context = view.getContext();
    // The localized star and pound labels are kept so convertSpecialChar can compare a button's
    // first character against them.
    STAR = context.getString(R.string.dialpad_star_number);
    POUND = context.getString(R.string.dialpad_pound_number);
  }

  /** Button view id to number string map. */
  private static final int[][] IDS = {
    {R.id.dialpad_buttons_0, R.string.dialpad_0_number},
    {R.id.dialpad_buttons_1, R.string.dialpad_1_number},
    {R.id.dialpad_buttons_2, R.string.dialpad_2_number},
    {R.id.dialpad_buttons_3, R.string.dialpad_3_number},
    {R.id.dialpad_buttons_4, R.string.dialpad_4_number},
    {R.id.dialpad_buttons_5, R.string.dialpad_5_number},
    {R.id.dialpad_buttons_6, R.string.dialpad_6_number},
    {R.id.dialpad_buttons_7, R.string.dialpad_7_number},
    {R.id.dialpad_buttons_8, R.string.dialpad_8_number},
    {R.id.dialpad_buttons_9, R.string.dialpad_9_number},
    {R.id.dialpad_buttons_star, R.string.dialpad_star_number},
    {R.id.dialpad_buttons_pound, R.string.dialpad_pound_number},
    {R.id.dialpad_buttons_volume, 88} // Placeholder value for the volume button.
  };

  private final String STAR;
  private final String POUND;

  private final View.OnClickListener mOnVolumeClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Logger.dbg(TAG, "onVolumeClickListener");
          // The button data is read at click time, so a ButtonData set later takes effect without
          // re-registering the listener. A null data or a null command makes the click a no-op.
          Optional.ofNullable(mVolumeButtonData)
              .map(buttonData -> buttonData.getCommand())
              .ifPresent(Command::execute);
        }
      };

  private final View.OnClickListener mOnDtmfClickListener =
      v -> {
        char dtmfChar = getDtmfChar(v);
        Logger.dbg(TAG, "onDtmfClickListener - " + dtmfChar);

        // Clicks are ignored until setActionCommandUi has supplied a non-null value, and also when
        // the label yields no usable character.
        if (mActionCommandUi != null && dtmfChar != INVALID_DTMF) {
          mActionCommandUi.onProcessDtmf(dtmfChar);

          // The stop call is posted to the main looper rather than run inline, so it reaches
          // onStopDtmfTone ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS (50 ms) after onProcessDtmf.
          new Handler(Looper.getMainLooper())
              .postDelayed(
                  mActionCommandUi::onStopDtmfTone, ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS);
        }
      };

  public void setActionCommandUi(ActionCommandUi actionCommandUi) {
    mActionCommandUi = actionCommandUi;
  }

  public void setVolumeControlButtonLiveData(ButtonData buttonData) {
    mVolumeButtonData = buttonData;
  }

  /** Refresh the Dialpad buttons text. */
  public void updateButtonsText(View rootView) {
    List<View> buttonList = getButtonList(rootView);
    // IDS rows are matched to buttons by position, so the label of row i goes to the i-th button
    // found. The two line up only when every view id in IDS exists under the root view.
    int length = IDS.length;
    for (int i = 0; i < length; i++) {
      View buttonView = buttonList.get(i);
      int num = IDS[i][IDX_NUMBER_ID];
      // Each label goes into the button's dialpad_buttons_text child; a button without a TextView
      // there keeps its current text.
      Optional.ofNullable(buttonView.findViewById(R.id.dialpad_buttons_text))
          .filter(v -> v instanceof TextView)
          .ifPresent(v -> ((TextView) v).setText(num));
    }
  }

  /** Set listeners for the Dialpad buttons. */
  public void updateButtonsListener(View rootView) {
    // Every button except the volume one shares mOnDtmfClickListener, which tells digits apart by
    // reading the label rather than the view id.
    getButtonList(rootView)
        .forEach(
            view ->
                view.setOnClickListener(
                    view.getId() == R.id.dialpad_buttons_volume
                        ? mOnVolumeClickListener
                        : mOnDtmfClickListener));
  }

  private List<View> getButtonList(View rootView) {
    // The list is built once and cached, so later calls return it and ignore their rootView
    // argument; the mapper stays tied to the first root view.
    if (mButtonList == null) {
      mButtonList = new ArrayList<>();

      int length = IDS.length;
      for (int i = 0; i < length; i++) {
        // Ids with no matching view are skipped, so the list may hold fewer entries than IDS.
        Optional.<View>ofNullable(rootView.findViewById(IDS[i][IDX_VIEW_ID]))
            .ifPresent(buttonView -> mButtonList.add(buttonView));
      }
    }

    return mButtonList;
  }

  private char getDtmfChar(View v) {
    if (v == null) {
      return INVALID_DTMF;
    }

    View view = v.findViewById(R.id.dialpad_buttons_text);
    if (!(view instanceof TextView)) {
      return INVALID_DTMF;
    }

    TextView textView = (TextView) view;
    // Only the label's first character is used. For example, a label "5" yields '5', a localized
    // star label yields '*' after convertSpecialChar, and null text yields INVALID_DTMF.
    return Optional.ofNullable(textView.getText())
        .map(sequence -> sequence.charAt(0))
        .map(dtmf -> convertSpecialChar((char) dtmf))
        .orElse(INVALID_DTMF);
  }

  private char convertSpecialChar(char dtmf) {
    // Only the first characters of the star and pound labels are compared. A matching character
    // becomes '*' or '#', and any other character, such as '7', is returned unchanged.
    int starNumber = STAR.charAt(0);
    int poundNumber = POUND.charAt(0);

    if (((int) dtmf) == starNumber) {
      return '*';
    } else if (((int) dtmf) == poundNumber) {
      return '#';
    }

    return dtmf;
  }
}
