/*
 * Maps on-screen call actions to the text, icon and optional tint resources used to draw them, and
 * turns a constant into a ButtonData for either a button or a menu entry. A resource value of zero
 * means "not present", so the builders set only the fields a constant supplies. Several constants
 * share one ButtonIds value and differ only in text or icon, so one action can have a look for
 * each state. For example, MUTE and UNMUTE both map to TOGGLE_MUTE.
 */
package com.android.incallui.viewmodel.constants;

import com.android.incallui.viewmodel.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.ids.ButtonIds;

public enum IconResIds {
  RESUME(ButtonIds.UNHOLD, R.string.secOnscreenResumeCallText, R.drawable.voicecall_endcall_ic_call),
  VIEW_CONTACT(ButtonIds.VIEW_CONTACT, R.string.secOnscreenViewContactText, 0),
  ADD_TO_CONTACT(ButtonIds.ADD_CONTACT, R.string.secOnscreenAddToContactsText, 0),
  PULL_EXTERNAL_CALL(ButtonIds.PULL_EXTERNAL_CALL, R.string.pull_call, R.drawable.w_call_incoming_icon_pulled),
  RTT_CHAT(ButtonIds.RTT_CHAT, R.string.secOnscreenRTT, R.drawable.tw_call_option_icon_rtt_02),
  SHOW_RTT_KEYBOARD(ButtonIds.START_RTT, R.string.show_rtt_keyboard, R.drawable.tw_call_option_icon_rtt_02),
  HIDE_RTT_KEYBOARD(ButtonIds.STOP_RTT, R.string.secOnscreenMenuSwitchToVoiceCallText_vzw, R.drawable.voicecall_endcall_ic_call),
  START_RTT(ButtonIds.START_RTT, R.string.start_rtt, R.drawable.tw_call_option_icon_rtt_02),
  STOP_RTT(ButtonIds.STOP_RTT, R.string.switch_to_voice_call, R.drawable.tw_call_option_icon_switchtovoicecall),
  SHOW_RTT_DIALPAD(ButtonIds.TOGGLE_DIALPAD, R.string.menu_show_dialpad, R.drawable.tw_call_option_icon_keypad),
  HIDE_RTT_DIALPAD(ButtonIds.TOGGLE_DIALPAD, R.string.menu_hide_dialpad, R.drawable.tw_call_option_icon_keypad),
  DIALPAD_HIDE(ButtonIds.TOGGLE_DIALPAD, R.string.secOnscreenKeypadHideText, R.drawable.tw_call_option_icon_keypad),
  DIALPAD_SHOW(ButtonIds.TOGGLE_DIALPAD, R.string.secOnscreenKeypadText, R.drawable.tw_call_option_icon_keypad),
  MUTE(ButtonIds.TOGGLE_MUTE, R.string.secOnscreenMenuMuteText, R.drawable.tw_call_option_icon_mute_02),
  UNMUTE(ButtonIds.TOGGLE_MUTE, R.string.secOnscreenMenuUnmuteText, R.drawable.tw_call_option_icon_mute_02),
  END_CALL(ButtonIds.END_CALL, R.string.secOnscreenEndCallText, R.drawable.w_call_incoming_icon_reject),
  VOICE_SWAP(ButtonIds.SWAP, R.string.secOnscreenSwapText,
      R.drawable.w_call_option_icon_swap_02, R.color.multiparty_call_card_icon_tint_color),
  VOICE_CALL_AGAIN(ButtonIds.VOICE_CALL_AGAIN, R.string.secOnscreenVoiceCallText,
      R.drawable.voicecall_endcall_ic_call, R.color.end_call_circle_btn_default_call_theme_6_2_1),
  RTT_CALL_AGAIN(ButtonIds.RTT_CALL_AGAIN, R.string.real_time_text,
      R.drawable.voicecall_endcall_ic_rtt_call),
  REJECT_MESSAGE_HANDLE_NORMAL(ButtonIds.REJECT_MESSAGE_HANDLE_NORMAL, R.string.send_msg, 0),
  BLOCK_NUMBER(ButtonIds.BLOCK_NUMBER, R.string.block_button, 0),
  ACCEPT(ButtonIds.ACCEPT, 0, R.drawable.voicecall_incoming_ic_accept),
  ACCEPT_AS_VOICE(ButtonIds.ACCEPT_AS_VOICE, 0, R.drawable.voicecall_incoming_ic_accept),
  REJECT(ButtonIds.REJECT, 0, R.drawable.w_call_incoming_icon_reject),
  CONNECT_TO_PHONE(ButtonIds.CONNECT_TO_PHONE,
      R.string.switch_to_phone, R.drawable.tw_call_option_icon_answeronphone),
  CONNECT_TO_WEARABLE(ButtonIds.CONNECT_TO_WEARABLE,
      R.string.pull_call, R.drawable.w_call_incoming_icon_pulled),
  CONTROL_VOLUME(ButtonIds.CONTROL_VOLUME, R.string.volume, R.drawable.tw_call_option_icon_volume_02),
  OPTION_MENU(ButtonIds.OPTION_MENU, R.string.more_options, R.drawable.tw_call_option_icon_more),
  EMPTY(ButtonIds.INVALID, 0, 0);

  /**
   * Zero is the "no resource" marker and is never passed to a ButtonData setter, so ACCEPT, whose
   * text is 0, yields a button with only its drawable set.
   */
  public final static int EMPTY_ID = 0x00;

  public final ButtonIds id;
  public final int textResId;
  public final int iconResId;
  public final int tintResId;

  /**
   * Three-argument form for entries without a tint; it delegates with tintResId set to EMPTY_ID.
   */
  IconResIds(ButtonIds id, int textResId, int iconResId) {
    this(id, textResId, iconResId, EMPTY_ID);
  }

  IconResIds(ButtonIds id, int textResId, int iconResId, int tintResId) {
    this.id = id;
    this.textResId = textResId;
    this.iconResId = iconResId;
    this.tintResId = tintResId;
  }

  /**
   * Applies icon, text and tint only when each is nonzero; VIEW_CONTACT, for example, gets text
   * but no drawable. EMPTY returns a bare INVALID entry before any resource is read.
   */
  public ButtonData getButtonData() {
    if (this == EMPTY) {
      return new ButtonData(ButtonIds.INVALID);
    }

    ButtonData buttonData = new ButtonData(id);
    if (iconResId != EMPTY_ID) {
      buttonData.setMainDrawableResId(iconResId);
    }

    if (textResId != EMPTY_ID) {
      buttonData.setTextResId(textResId);
    }

    if (tintResId != EMPTY_ID) {
      buttonData.setTintColor(tintResId);
    }

    return buttonData;
  }

  /**
   * Menu variant that keeps only the text, so icon and tint are dropped even when defined; ACCEPT
   * therefore yields an entry carrying just its id.
   */
  public ButtonData getMenuData() {
    if (this == EMPTY) {
      return new ButtonData(ButtonIds.INVALID);
    }

    ButtonData menuData = new ButtonData(id);
    if (textResId != EMPTY_ID) {
      menuData.setTextResId(textResId);
    }

    return menuData;
  }

  @Override
  public String toString() {
    return super.toString() + "(Icon)";
  }
}
