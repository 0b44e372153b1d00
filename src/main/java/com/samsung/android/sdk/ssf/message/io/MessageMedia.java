/*
 * Describes the media part of a message. A Type picks file, sticker or location content, and the
 * matching fields carry file metadata, sticker shop content IDs, or a URL with latitude and
 * longitude strings. The constructor stores all six values as given, with no check that they fit
 * the type, and the getters return the stored references. Type converts to and from small int
 * codes through getValue and valueOf.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageMedia {

    /**
     * The Enum Type.
     */
    public enum Type {

        /**
         * The value of Type to indicate media message.
         */
        FILE(0x00),

        /**
         * The value of Type to indicate shop contents.
         */
        STICKER(0x01),

        /**
         * The value of Type to indicate location message.
         */
        LOCATION(0x02);

        /**
         * The Constant FILE_VALUE.
         */
        public static final int FILE_VALUE = 0x00;

        /**
         * The Constant STICKER_VALUE.
         */
        public static final int STICKER_VALUE = 0x01;

        /**
         * The Constant LOCATION_VALUE.
         */
        public static final int LOCATION_VALUE = 0x02;

        /**
         * Int code for each constant. Each code equals the matching *_VALUE constant, so
         * valueOf(getValue()) returns the same constant.
         */
        private final int value;

        private Type(final int value) {
            this.value = value;
        }

        /**
         * Value of.
         *
         * @param value the value
         *
         * @return the type
         */
        public static Type valueOf(int value) {
            // Cases use the *_VALUE constants because switch labels must be compile-time
            // constants; for example, 2 maps to LOCATION.
            switch (value) {
                case FILE_VALUE:
                    return FILE;
                case STICKER_VALUE:
                    return STICKER;
                case LOCATION_VALUE:
                    return LOCATION;
            }

            // Any code other than 0, 1 or 2 yields null instead of an exception, so callers must
            // check for null.
            return null;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public final int getValue() {
            return value;
        }
    }

    private Type type;
    /**
     * The shop content IDs of the stickers.
     */
    private ArrayList<String> shopContentIds;
    private ArrayList<FileContent> fileContents;

    private String url;

    private String latitude;

    private String longitude;


    /**
     * Unused fields may be null, and the lists are kept as passed, so later changes to them show
     * through the getters.
     */
    public MessageMedia(Type type, ArrayList<FileContent> fileContents,
                        ArrayList<String> shopContentIds, String url, String latitude, String longitude) {

        this.type = type;
        this.fileContents = fileContents;
        this.shopContentIds = shopContentIds;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public ArrayList<FileContent> getFileContents() {
        return fileContents;
    }


    public String getLatitude() {
        return latitude;
    }


    public String getLongitude() {
        return longitude;
    }


    public ArrayList<String> getShopContentIds() {
        return shopContentIds;
    }


    public Type getType() {
        return type;
    }


    public String getUrl() {
        return url;
    }


    /**
     * Metadata for one attached file. Its type is a free string, separate from MessageMedia.Type,
     * and size is a long; the fields are protected, so subclasses can read them directly.
     */
    public static class FileContent {

        protected String url;

        protected String type;

        protected String name;

        protected long size;

        public FileContent(String url, String type, String name, long size) {
            this.url = url;
            this.type = type;
            this.name = name;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
