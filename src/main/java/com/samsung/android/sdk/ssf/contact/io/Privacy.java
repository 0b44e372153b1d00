package com.samsung.android.sdk.ssf.contact.io;

/**
 * Privacy information
 * 
 */
public enum Privacy {
	PRIVACY_PUBLIC(0), PRIVACY_PRIVATE(
			1), PRIVACY_LIMITED_PUBLIC(2), PRIVACY_SELECTED(3), PRIVACY_FAVORITES(4);

	private static Privacy[] values = null;

	private int value;

	private Privacy(int value) {
		this.value = value;
	}

	/**
	 * Gets Privacy value by ordinal
	 * 
	 * @param i
	 *            Ordinal
	 * @return Privacy Information
	 */
	public static Privacy fromInt(int i) {
		if (values == null) {
			values = Privacy.values();
		}
		// Codes are 0 to 4 in declaration order, so here an ordinal and a code pick the same
		// constant.
		return values[i];
	}

	/**
	 * Gets Privacy value by string
	 * 
	 * @param s
	 *            value as string
	 * @return Privacy Information
	 */
	public static Privacy fromString(String s) {
		int value;

		if (values == null) {
			values = Privacy.values();
		}

		// Null, non-numeric and out-of-range input all fall back to PRIVACY_LIMITED_PUBLIC (2);
		// "7" and "abc" both give it.
		if (s == null) {
			return fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
		}
		try {
			value = Integer.valueOf(s);
			if (value < 0 || value > 4) {
				value = PRIVACY_LIMITED_PUBLIC.getValue();
			}
		} catch (NumberFormatException e) {
			return fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
		}
		// Indexing by code works only because each code equals its ordinal.
		return values[value];
	}

	/**
	 * Gets string value
	 * 
	 * @return string value
	 */
	public String getStringValue() {
		return String.valueOf(this.value);
	}

	/**
	 * Gets value
	 * 
	 * @return value
	 */
	public int getValue() {
		return this.value;
	}

}
