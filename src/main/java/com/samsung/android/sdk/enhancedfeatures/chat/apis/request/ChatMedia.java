/*
 * Holds the media part of a chat message: a Type code plus file entries, shop content ids, a url
 * and latitude and longitude strings, all stored exactly as passed to the constructor and returned
 * unchanged by the getters. Type converts between its constants and the integer codes 0, 1 and 2.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.request;

import java.util.ArrayList;

public class ChatMedia {
    private Type type;
    private ArrayList<FileContent> fileContents;
    private String url, latitude, longitude;
    private ArrayList<String> shopContentIds;

    public ChatMedia(Type type, ArrayList<FileContent> fileContents, ArrayList<String> shopContentIds, String url,
            String latitude, String longitude) {
        this.type = type;
        this.fileContents = fileContents;
        this.shopContentIds = shopContentIds;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Each constant carries an explicit int code; the public *_VALUE constants repeat those codes
     * as compile-time constants so valueOf(int) can use them as switch labels.
     */
    public enum Type {
        FILE(0), STICKER(1), LOCATION(2);

        public static final int FILE_VALUE = 0;
        public static final int STICKER_VALUE = 1;
        public static final int LOCATION_VALUE = 2;
        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String); any code other than 0, 1 or 2 yields null
         * rather than an exception, so callers must null-check, e.g. valueOf(3) returns null.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case FILE_VALUE:
                    return FILE;
                case STICKER_VALUE:
                    return STICKER;
                case LOCATION_VALUE:
                    return LOCATION;
            }
            return null;
        }

        public final int getValue() {
            return value;
        }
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
     * One attached file; its type is a free string with no link to ChatMedia.Type, and size is
     * kept as the long it was given.
     */
    public static class FileContent {
        private String url, type, name;
        private long size;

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
