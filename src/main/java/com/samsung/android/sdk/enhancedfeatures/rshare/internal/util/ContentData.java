/*
 * Holds one shareable item: its path, name, type, size, status text and code, content URI, content
 * type and tag. Identity is the contentId alone, and both equals and hashCode use it. Only path,
 * type, size, status, contentUri and contentType go through a Parcel, so name, contentId,
 * statusCode and contentTag return to their defaults (null or 0) after a parcel round trip.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class provides the data to share.
 */
public class ContentData implements Parcelable {
    private String path;
    private String type;
    private long size;
    private String status;
    private int statusCode;
    private int contentId;
    private String name;
    private String contentUri;
    /**
     * contentType starts at 0 and contentTag at null until a setter changes them.
     */
    private int contentType = 0;
    private String contentTag = null;

    public ContentData() {

    }

    /**
     * Fills only the six parcelled fields; every other field keeps its default.
     */
    public ContentData(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Constructor.
     */
    public ContentData(String path, String name, String type, long size, String contentUri) {
        // status always starts as "Waiting". When path is null it is replaced by contentUri, so
        // getPath returns the URI for items that have no file path.
        this.path = path;
        this.type = type;
        this.size = size;
        setName(name);
        this.contentUri = contentUri;
        this.status = "Waiting";
        if (path == null) {
            this.path = contentUri;
        }
    }

    /**
     * Constructor of this class.
     */
    public ContentData(int id) {
        // Sets only the id. Such an instance is mainly useful for equals lookups, since equality
        // checks contentId alone.
        this.setContentID(id);
    }

    /**
     * Must read in exactly the order writeToParcel writes: path, type, size, status, contentUri,
     * contentType. Any mismatch shifts every value after it.
     */
    private void readFromParcel(Parcel source) {
        this.path = source.readString();
        this.type = source.readString();
        this.size = source.readLong();
        this.status = source.readString();
        this.contentUri = source.readString();
        this.contentType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o instanceof ContentData) {
                result = (this.contentId == (((ContentData) o).contentId));
            }
        }

        return result;
    }

    public int getContentID() {
        return this.contentId;
    }

    /**
     * Returns the same contentId as getContentID, widened to long.
     */
    public long getContentId() {
        return this.contentId;
    }

    public String getContentTag() {
        return this.contentTag;
    }

    public int getContentType() {
        return this.contentType;
    }

    public String getFileContentUri() {
        return this.contentUri;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public String getStatus() {
        return this.status;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        return this.contentId;
    }

    public void setContentID(int id) {
        this.contentId = id;
    }

    public void setContentTag(String tag) {
        this.contentTag = tag;
    }

    public void setContentType(int conType) {
        this.contentType = conType;
    }

    public void setFileContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        // Each separator is the two characters backslash and n, not a line break, so the text
        // stays on a single line.
        b.append(" [path=").append(this.path)
                .append("\\ntype=").append(this.type)
                .append("\\nsize=").append(this.size)
                .append("\\nstatus=").append(this.status)
                .append("\\nstatusCode=").append(this.statusCode)
                .append("\\ncontentId=").append(this.contentId)
                .append("\\ncontentUri=").append(this.contentUri)
                .append("\\nname=").append(this.name)
                .append("]");
        return b.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that readFromParcel expects.
        dest.writeString(path);
        dest.writeString(type);
        dest.writeLong(size);
        dest.writeString(status);
        dest.writeString(contentUri);
        dest.writeInt(contentType);
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, when unparcelling; it delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<ContentData> CREATOR = new Parcelable.Creator<ContentData>() {
        public ContentData createFromParcel(Parcel source) {
            return new ContentData(source);
        }

        public ContentData[] newArray(int size) {
            return new ContentData[size];
        }
    };
}
