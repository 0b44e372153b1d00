/*
 * Collects integer codes for video session events, video UI events and camera effects, each in a
 * nested class whose toString maps a code back to a readable label for logging.
 */
package com.android.incallui.vt;

/**
 * VideoCall constants for VideoCall.
 *
 */
public class VideoCallConstants {

    /**
     * These are session event codes. toString returns the constant's name, or the plain decimal
     * number for a code it does not know; for example, 2003 gives RECORD_STOP_SUCCESS and 999
     * gives "999".
     */
    public static class SessionEvent {
        public static final int  RX_RESUME = 200;
        public static final int   RX_PAUSE = 201;

        public static final int CAMERA_PREVIEW_READY = 300;
        public static final int CAMERA_START = 301;
        public static final int CAMERA_STOP = 302;
        public static final int CAMERA_FAILURE = 303;
        public static final int  RECORD_START_FAILURE = 2001;
        public static final int  RECORD_START_SUCCESS = 2002;
        public static final int   RECORD_STOP_SUCCESS = 2003;
        public static final int   RECORD_MAX_TIMEOUT = 2004;

        public static final int VIDEO_RESUMED = 1000;
        public static final int VIDEO_HELD = 1001;

        public static final int ON_VIDEO_PROVIDER_CHANGED = 500;

        static public String toString (int event) {
            // Each code is compared in turn; all values are distinct, so the order of the tests
            // does not change the result.
            return event == RX_RESUME ? "RX_RESUME" :
                   event == RX_PAUSE ? "RX_PAUSE" :
                   event == CAMERA_PREVIEW_READY ? "CAMERA_PREVIEW_READY" :
                   event == CAMERA_START ? "CAMERA_START" :
                   event == CAMERA_FAILURE ? "CAMERA_FAILURE" :
                   event == CAMERA_STOP ? "CAMERA_STOP" :
                   event == RECORD_START_FAILURE ? "RECORD_START_FAILURE" :
                   event == RECORD_START_SUCCESS ? "RECORD_START_SUCCESS" :
                   event == RECORD_STOP_SUCCESS ? "RECORD_STOP_SUCCESS" :
                   event == RECORD_MAX_TIMEOUT ? "RECORD_MAX_TIMEOUT" :
                   event == VIDEO_HELD ? "VIDEO_HELD" :
                   event == VIDEO_RESUMED ? "VIDEO_RESUMED" :
                   event == ON_VIDEO_PROVIDER_CHANGED ? "ON_VIDEO_PROVIDER_CHANGED" :
                       Integer.toString(event);
        }
    }

    /**
     * These are UI event codes passed to InCallNotifier.notifyVideoCallUiEvent;
     * VideoCallButtonControl sends MODIFY_CALL_BUTTON_GONE and CAMERA_ON_OFF_CLICKED. toString
     * falls back to the number in the same way.
     */
    public static class UiEvent {
        public static final int ACCELEROMETER_CHANGED = 100;

        public static final int  MODIFY_CALL_BUTTON_VISIBLE = 701;
        public static final int   MODIFY_CALL_BUTTON_GONE = 702;
        public static final int  CAMERA_ON_OFF_CLICKED = 703;

        static public String toString (int event) {
            return event == ACCELEROMETER_CHANGED ? "ACCELEROMETER_CHANGED" :
                   event == MODIFY_CALL_BUTTON_VISIBLE ? "MODIFY_CALL_BUTTON_VISIBLE" :
                   event == MODIFY_CALL_BUTTON_GONE ? "MODIFY_CALL_BUTTON_GONE" :
                   event == CAMERA_ON_OFF_CLICKED ? "CAMERA_ON_OFF_CLICKED":
                   Integer.toString(event);
        }
    }
    /**
     * These are camera effect types, and the private constructor blocks instances. The values are
     * not contiguous: 6 and 7 are unused, then come 8 and 16.
     */
    public static class CameraEffect {
        public static final int NONE = 0;    // NONE
        public static final int MONO = 1;    // MONO
        public static final int NEGATIVE = 2; // NEGATIVE
        public static final int SOLARIZE = 3; // SOLARIZE
        public static final int SEPIA = 4;    // SEPIA
        public static final int POSTERIZE = 5;   // POSTERIZE
        public static final int AQUA = 8;   // AQUA
        public static final int BLUR = 16;   // BLUR

        /**
         * Unlike the event classes, an unknown type maps to "none" rather than to its number, so 7
         * and 0 both print "none". Labels are lowercase, and SOLARIZE prints as "solarise".
         */
        static public String toString (int type) {
            return type == BLUR ? "blur" :
                   type == MONO ? "mono" :
                   type == NEGATIVE ? "negative" :
                   type == SEPIA ? "sepia" :
                   type == SOLARIZE ? "solarise" :
                   type == POSTERIZE ? "posterize" :
                   type == AQUA ? "aqua" :
                   "none";
        }
        private CameraEffect() {}
    }
}
