/*
 * Subclasses InCallActivity without changes, giving it a separate class name.
 */
package com.android.incallui;

public class PinPanicDummyActivity extends InCallActivity {
}
