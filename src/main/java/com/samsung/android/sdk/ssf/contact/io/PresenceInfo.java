package com.samsung.android.sdk.ssf.contact.io;

/**
 * Presence information
 * 
 */
public enum PresenceInfo {
	/**
	 * Codes run 1001 to 1009 and 2000 to 2012 with a gap, so map a code with fromValue, not
	 * fromInt.
	 */
	PRESENCE_AVAILABLE(1001),
	PRESENCE_NOT_AVAILABLE(1002),
	PRESENCE_EMERGENCY_MODE(1003),
	PRESENCE_CAR_MODE(1004),
	PRESENCE_ROAMING(1005),
	PRESENCE_BLOCKING(1006),
	PRESENCE_SUPER_SAVE_MODE(1007),
	PRESENCE_LOW_BATTERY(1008),
	PRESENCE_WORKOUT_MODE(1009),
	PRESENCE_MANUAL_SET_AUTO(2000),
	PRESENCE_MANUAL_AVAILABLE(2001),
	PRESENCE_MANUAL_BUSY(2002),
	PRESENCE_MANUAL_ONJOURNEY(2003),
	PRESENCE_MANUAL_INCONFERENCE(2004),
	PRESENCE_MANUAL_INCLASS(2005),
	PRESENCE_MANUAL_ATCINEMA(2006),
	PRESENCE_MANUAL_INDRIVING(2007),
	PRESENCE_MANUAL_HAPPY(2008),
	PRESENCE_MANUAL_SAD(2009),
	PRESENCE_MANUAL_ANGRY(2010),
	PRESENCE_MANUAL_SICK(2011),
	PRESENCE_MANUAL_TIRED(2012);

	/**
	 * Filled from values() on first use by fromInt; every fill yields the same contents.
	 */
	private static PresenceInfo[] values = null;

	private int value;

	private PresenceInfo(int value) {
		this.value = value;
	}

	/**
	 * Gets PresenceInfo value by ordinal
	 * 
	 * @param i
	 *            Ordinal
	 * @return PresenceInfo Information
	 */
	public static PresenceInfo fromInt(int i) {
		if (values == null) {
			values = PresenceInfo.values();
		}
		// i is an ordinal, not a code: fromInt(0) gives PRESENCE_AVAILABLE (1001), and i outside 0
		// to 21 throws ArrayIndexOutOfBoundsException.
		return values[i];
	}

	/**
	 * Gets PresenceInfo value by value
	 * 
	 * @param value
	 *            value
	 * @return PresenceInfo Information
	 */
	public static PresenceInfo fromValue(int value) {
		// An unknown code such as 1010 returns null rather than throwing.
		for (PresenceInfo v : PresenceInfo.values()) {
			if (v.value == value)
				return v;
		}
		return null;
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
