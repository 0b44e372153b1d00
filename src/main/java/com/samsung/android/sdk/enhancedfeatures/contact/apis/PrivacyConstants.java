/*
 * Maps privacy codes 0 to 4 to constants; fromString falls back to PRIVACY_LIMITED_PUBLIC for
 * null, non-numeric or out-of-range text.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis;

public enum PrivacyConstants {
	PRIVACY_PUBLIC(0), PRIVACY_PRIVATE(1), PRIVACY_LIMITED_PUBLIC(2), PRIVACY_SELECTED(3), PRIVACY_FAVORITES(4);

	private int value;
	/**
	 * Filled from values() on first use by fromInt or fromString, so later calls reuse the same
	 * array.
	 */
	private static PrivacyConstants[] values = null;

	PrivacyConstants(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static PrivacyConstants fromInt(int i) {
		if (null == values) {
			values = PrivacyConstants.values();
		}
		// Indexes by position, which works because each value equals its declaration index; i
		// outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return values[i];
	}

	public static PrivacyConstants fromString(String s) {
		PrivacyConstants p = null;
		if (null == values) {
			values = PrivacyConstants.values();
		}
		if (null == s) {
			p = PrivacyConstants.fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
		} else {
			int val;
			try {
				val = Integer.valueOf(s);
				// For example "7" is above 4, so val becomes 2, giving PRIVACY_LIMITED_PUBLIC.
				if (val < 0 || val > PRIVACY_FAVORITES.getValue()) {
					val = PRIVACY_LIMITED_PUBLIC.getValue();
				}
			} catch (NumberFormatException nfe) {
				return PrivacyConstants.fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
			}

			p = values[val];
		}
		return p;
	}
}
