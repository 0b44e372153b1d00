/*
 * Answers two questions: whether a single-tap path is supported because an assistive accessibility
 * service is on, and how to play a haptic pulse. The accessibility checks read the secure
 * ENABLED_ACCESSIBILITY_SERVICES setting and match service component names with case-insensitive
 * regular expressions. vibrate prefers a device waveform reached by reflection.
 */
package com.android.incallui.view.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;

public class AnswerUtil {

	private static final String TAG = "AnswerUtil";

	/**
	 * Passed to semGetVibrationIndex, whose result selects the waveform, and logged before each
	 * attempt.
	 */
	private static final int HAPTIC_VIBRATION_INDEX = 1;

	private AnswerUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * To check whether Talkback or special keyboard is supported.
	 * @param context Application context
	 * @return TalkBack or special keyboard enabled
	 */
	public static boolean isSingleTabSupported(Context context) {
		// The checks run in order and the first true one ends the search without reading the rest;
		// the result is true when any of them holds.
		if (isSingleTapToSwipe(context)) {
			Logger.dbg(TAG, "isSingleTabSupported[SingleTapToSwipe]");
			return true;
		} else if (isTalkBackEnabled(context)) {
			Logger.dbg(TAG, "isSingleTabSupported[TalkBackEnabled]");
			return true;
		} else if (isUniversalSwitchEnabled(context)) {
			Logger.dbg(TAG, "isSingleTabSupported[UniversalSwitch]");
			return true;
		}
		Logger.dbg(TAG, "isSingleTabSupported[False]");
		return false;
	}

	private static boolean isSingleTapToSwipe(Context context) {
		return false;
	}

	private static boolean isTalkBackEnabled(Context context) {
		return isTalkBackEnabledLegacy(context);
	}

	@Deprecated
	private static boolean isTalkBackEnabledLegacy(Context context) {
		// The setting is a colon-separated list of enabled service components, and it is null when
		// it has never been set; null counts as no service enabled.
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (services != null) {
			// Each pattern starts with .* and ends with .* and ignores case, so a listed component
			// anywhere in the string counts; any one of the four matches makes the result true.
			boolean isSamsungAccessibility = services.matches("(?i).*com.samsung.accessibility/com.samsung.android.app.talkback.TalkBackService.*");
			boolean isSamsungUniversalTalkbackEnabled = services.matches("(?i).*com.samsung.accessibility.universalswitch.UniversalSwitchService.*");
			boolean isGoogleTalkbackEnabled = services.matches("(?i).*com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService.*");
			boolean isSamsungAccessibilityTalkback = services.matches("(?i).*com.samsung.android.accessibility.talkback/com.samsung.android.marvin.talkback.TalkBackService.*");
			return isSamsungAccessibility || isSamsungUniversalTalkbackEnabled || isGoogleTalkbackEnabled || isSamsungAccessibilityTalkback;
		}
		return false;
	}

	private static boolean isUniversalSwitchEnabled(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (services != null) {
			return services.matches("(?i).*/com.samsung.accessibility.universalswitch.UniversalSwitchService");
		}
		return false;
	}

	public static void vibrate(Context context) {
		// Nothing happens when no vibrator service is returned.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			Logger.dbg(TAG,  "Vibration index : " + HAPTIC_VIBRATION_INDEX);
			// The device's haptic pattern, reached by reflection; elsewhere a plain click.
			VibrationEffect effect = null;
			try {
				Class magnitudeType = ReflectUtil.classForName(
						"android.os.VibrationEffect$SemMagnitudeType");
				effect = (VibrationEffect) VibrationEffect.class
						.getMethod("semCreateWaveform", int.class, int.class, magnitudeType)
						.invoke(null, HapticFeedbackConstants.class
										.getMethod("semGetVibrationIndex", int.class)
										.invoke(null, HAPTIC_VIBRATION_INDEX),
								-1, Enum.valueOf(magnitudeType, "TYPE_MAX"));
			} catch (ReflectiveOperationException | RuntimeException e) {
				// Any failure to find or call the hidden methods, or a wrong enum name, is only
				// logged and leaves effect null, so the predefined click plays instead.
				Logger.dbg(TAG, "vibrate: " + e);
			}
			vibrator.vibrate(effect != null ? effect
					: VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
		}
	}
}
