/*
 * Collects setting key strings as constants, grouped into nested Secure, Global and System classes
 * named after the Android Settings namespaces. Nothing here reads or writes a value. A key belongs
 * with the table of its group, because the same name in a different namespace refers to a
 * different setting.
 */
package com.android.incallui.wrapper;

/**
 * Holds static members only; the nested classes act purely as namespaces for the constants.
 */
public final class SettingsWrapper {
    public static final class Secure {
        public static final String ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED =
                "accessibility_display_magnification_enabled";
        public static final String PREFERRED_TTY_MODE = "preferred_tty_mode";
        public static final String CDMA_ROAM_GUARD_CALL_INTERNATIONAL =
                "roam_guard_call_international";
        public static final String CDMA_ROAM_GUARD_CALL_DOMESTIC =
                "roam_guard_call_domestic";
        public static final String USER_SETUP_COMPLETE = "user_setup_complete";
        public static final String ENABLED_ACCESSIBILITY_S_TALKBACK =
                "enabled_accessibility_s_talkback";
    }

    /**
     * In Android, Global settings are shared by all users, whereas Secure and System settings are
     * kept per user.
     */
    public static final class Global {
        public static final String WIFI_CALL_ENABLE = "wifi_call_enable";

        public static final String SPAM_CALL_ENABLE = "spam_call_enable";
    }

    public static final class System {
        public static final String PEOPLE_STRIPE = "people_stripe";
        public static final String TURN_OVER_LIGHTING = "turn_over_lighting";
        public static final String EDGE_LIGHTING = "edge_lighting";
        public static final String EDGE_LIGHTING_SHOW_CONDITION = "edge_lighting_show_condition";
        public static final String SHOW_BUTTON_BACKGROUND = "show_button_background";
        public static final String HEARING_AID = "hearing_aid";
        public static final String ASSISTED_DIALING = "assisted_dialing";
    }
}
