/*
 * Maps activity-result request codes to enum constants so that results can be sorted by kind. Each
 * constant carries an int code, two helpers group the gallery picks and the RTT input results, and
 * a lookup turns a raw int back into a constant.
 */
package com.android.incallui.model.screen.fullscreen;

import java.util.Arrays;

public enum RequestCodeForActivityResult {
    EMPTY(RequestCodeValue.EMPTY),
    PICK_IMAGE_FROM_GALLERY(RequestCodeValue.REQUEST_PICK_IMAGE_FROM_GALLERY),
    PICK_VIDEO_FROM_GALLERY(RequestCodeValue.REQUEST_PICK_VIDEO_FROM_GALLERY),
    PICK_NUMBER_FROM_CONTACT(RequestCodeValue.REQUEST_PICK_NUMBER_FROM_CONTACT),
    EMOJI_STICKER_INPUT_RESULT(RequestCodeValue.REQUEST_EMOJI_STICKER_INPUT_RESULT),
    HANDWRITING_KEYBOARD_INPUT_RESULT(RequestCodeValue.REQUEST_HANDWRITING_KEYBOARD_INPUT_RESULT);

    public final int code;

    RequestCodeForActivityResult(int code) {
        this.code = code;
    }

    public boolean fromGallery() {
        return this == PICK_IMAGE_FROM_GALLERY || this == PICK_VIDEO_FROM_GALLERY;
    }

    public boolean fromRttIme() {
        return this == EMOJI_STICKER_INPUT_RESULT || this == HANDWRITING_KEYBOARD_INPUT_RESULT;
    }

    /**
     * Scans the constants in declaration order for a matching code and falls back to EMPTY. For
     * example, 4 gives EMOJI_STICKER_INPUT_RESULT and 9 gives EMPTY. Because EMPTY's own code is
     * 0, a raw 0 and an unknown code give the same result.
     */
    public static RequestCodeForActivityResult findRequestCodeForActivityResult(int code) {
        return Arrays.stream(RequestCodeForActivityResult.values())
                .filter(requestCode -> requestCode.code == code)
                .findFirst()
                .orElse(EMPTY);
    }

    public static class RequestCodeValue {
        public static final int EMPTY = 0;
        public static final int REQUEST_PICK_IMAGE_FROM_GALLERY = 1;
        public static final int REQUEST_PICK_VIDEO_FROM_GALLERY = 2;
        public static final int REQUEST_PICK_NUMBER_FROM_CONTACT = 3;
        public static final int REQUEST_EMOJI_STICKER_INPUT_RESULT = 4;
        public static final int REQUEST_HANDWRITING_KEYBOARD_INPUT_RESULT = 5;

        private RequestCodeValue() {}
    }
}
