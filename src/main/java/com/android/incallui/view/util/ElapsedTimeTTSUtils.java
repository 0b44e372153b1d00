/*
 * Turns call timer text such as "05:07" or "1:02:03" into a spoken phrase built from localized
 * duration, hour, minute and second strings, and can set that phrase as a view's content
 * description.
 */
package com.android.incallui.view.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.incallui.viewimpl.R;

/**
 * Utils for Elapsed time TTS.
 */
public class ElapsedTimeTTSUtils {

  private ElapsedTimeTTSUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Does nothing for a null text or a null view; when getTTS returns null, the content description
   * is set to null.
   */
  public static void setTTS(Context context, String timeText, View view) {
    if (timeText != null
        && view != null) {
      view.setContentDescription(getTTS(context, timeText));
    }
  }

  public static String getTTS(Context context, String timeText) {
    String hourText = null;
    String minuteText = null;
    String secondText = null;
    String[] arr = timeText.split(":");
    // Only two or three colon-separated parts are accepted, so "42" or "1:2:3:4" give null; each
    // part must be a decimal integer, or parseInt throws NumberFormatException.
    if (arr.length < 2 || arr.length > 3) {
      return null;
    }
    if (arr.length == 3) {
      hourText = arr[0];
      minuteText = arr[1];
      secondText = arr[2];
    } else {
      minuteText = arr[0];
      secondText = arr[1];
    }
    // With two parts the hour defaults to 0, e.g. "05:07" gives hour 0, minute 5 and second 7.
    int hour =  Integer.parseInt(hourText == null ? "0" : hourText);
    int minute = Integer.parseInt(minuteText);
    int second = Integer.parseInt(secondText);
    return getStringForElapsedTime(context, hour, minute, second);
  }

  private static String getStringForElapsedTime(Context context, int hours, int minutes, int seconds) {
    // The literal "%d" in each resource string is replaced with the number by TextUtils.replace
    // rather than formatted.
    String format = "%d";
    String[] searchStrings = new String[] {format};
    String[] replaceStrings;
    CharSequence minutesString;
    CharSequence secondsString;
    StringBuilder ttsBuilder = new StringBuilder();

    try {
      replaceStrings = new String[] {String.valueOf(minutes)};
      minutesString = TextUtils.replace(context.getString(R.string.tts_minutes), searchStrings, replaceStrings);

      replaceStrings = new String[] {String.valueOf(seconds)};
      secondsString = TextUtils.replace(context.getString(R.string.tts_seconds), searchStrings, replaceStrings);

      ttsBuilder.append(context.getString(R.string.tts_duration)).append(" ");
      // Hours appear only when positive; for 0 the result is the duration text, two spaces, the
      // minutes, a space and the seconds.
      if (hours > 0) {
        replaceStrings = new String[] {String.valueOf(hours)};
        ttsBuilder.append(TextUtils.replace(context.getString(R.string.tts_hours), searchStrings, replaceStrings));
      }
      ttsBuilder.append(" ").append(minutesString).append(" ").append(secondsString);
    } catch (IndexOutOfBoundsException e) {
      ttsBuilder.append(" ");
    }
    return ttsBuilder.toString();
  }

}
