/*
 * Holds preference keys for the domestic and international voice roaming guards and an enum of
 * call UI events, from button presses to screen state.
 */
package com.android.incallui.operator.usa;

public class InCallUIConstants {
	
	public static final String SHOW_DOMESTIC_VOICE_ROAMING_GUARD = "show_domestic_voice_roaming_guard";
	public static final String SHOW_INTERNATIONAL_VOICE_ROAMING_GUARD = "show_international_voice_roaming_guard";
	
	public static enum UICallState{
		CALL_PRESSED,
		END_PRESSED,
		MUTE_PRESSED,
		UNMUTE_PRESSED,
		HOLD_PRESSED,
		UNHOLD_PRESSED,
		CALL_CONNECTED,
		CALL_DISCONNECTED,
		RINGING,
		SCREEN_ON,
		SCREEN_OFF,
	}
	
}
