/*
 * Keeps an ordered list of pending ContentToSend items, each looked up by its int contentId. Items
 * are appended with add, peeked at the head with next, and taken out by id with poll or by object
 * with remove; clear(contentId) cuts the queue off at an id. The class does no locking of its own,
 * and getList hands out the backing list itself, so changes made through it change the queue.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.util.ArrayList;

class ContentQueue {

    private static final String TAG = ContentQueue.class.getSimpleName();

    private ArrayList<ContentToSend> mList;

    public ContentQueue() {
        mList = new ArrayList<ContentToSend>();
    }

    public void add(ContentToSend cts) {
        mList.add(cts);
    }

    public void clear() {
        mList.clear();
    }

    // Removes the entry with the given content id and every entry after it.
    public void clear(int contentId) {
        // Once the first entry with the id is found the flag stays set, so that entry and every
        // later one are removed. For ids [1, 2, 3, 4], clear(3) leaves [1, 2]; an id that is not
        // present removes nothing.
        boolean cnt = false;
        // The index moves on only when nothing was removed, because remove(i) shifts the next
        // entry into slot i.
        for (int i = 0; i < mList.size(); ) {
            if (mList.get(i).contentId == contentId) {
                cnt = true;
            }
            if (cnt == true)
                mList.remove(i);
            else
                i++;
        }
    }

    public void dump() {
        final int size = mList.size();

        for (int i = 0; i < size; i++) {
            ContentToSend cts = mList.get(i);
            RLog.i(cts.toString(), TAG);
        }
    }

    public ContentToSend get(int contentId) {
        final int size = mList.size();

        for (int i = 0; i < size; i++) {
            ContentToSend cts = mList.get(i);
            // Returns the first entry with the id, skipping null slots; returns null when none
            // match.
            if (cts != null && cts.contentId == contentId)
                return cts;
        }

        return null;
    }

    public ArrayList<ContentToSend> getList() {
        return mList;
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /**
     * Peeks at the head without removing it; returns null when the queue is empty.
     */
    public ContentToSend next() {
        if (mList.isEmpty())
            return null;

        return mList.get(0);
    }

    /**
     * Removes and returns the first entry with the id; returning right after the removal keeps the
     * cached size from going stale.
     */
    public ContentToSend poll(int contentId) {
        final int size = mList.size();
        for (int i = 0; i < size; i++) {
            ContentToSend cts = mList.get(i);
            if (cts.contentId == contentId)
                return mList.remove(i);
        }

        return null;
    }

    /**
     * ContentToSend does not override equals, so this removes the first entry that is this same
     * object.
     */
    public void remove(ContentToSend cts) {
        mList.remove(cts);
    }

    public int size() {
        return mList.size();
    }

    /**
     * Mutable record of one queued item, holding chunk and progress counters in public fields that
     * callers read and write directly.
     */
    public static class ContentToSend {
        public String fileUrlStr;
        public File file;
        public String uploadKey;
        public int chunkSize;
        public int pendingChunkCount;
        public int contentId;
        public String filename;
        public long fileLength;
        public String remoteUri;
        public int chunkCnt;
        public String contentType;
        public long progressReal;
        public long progressInflight;
        public String contentData;
        public int status;
        public String tag;
        public String thumb;
        public boolean callEnd;

        /**
         * Lists every field except callEnd; dump() uses this text.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ContentToSend{");
            sb.append("fileUrlStr='").append(fileUrlStr).append('\'');
            sb.append(", file=").append(file);
            sb.append(", uploadKey='").append(uploadKey).append('\'');
            sb.append(", chunkSize=").append(chunkSize);
            sb.append(", pendingChunkCount=").append(pendingChunkCount);
            sb.append(", contentId=").append(contentId);
            sb.append(", filename='").append(filename).append('\'');
            sb.append(", fileLength=").append(fileLength);
            sb.append(", remoteUri='").append(remoteUri).append('\'');
            sb.append(", chunkCnt=").append(chunkCnt);
            sb.append(", contentType='").append(contentType).append('\'');
            sb.append(", progressReal=").append(progressReal);
            sb.append(", progressInflight=").append(progressInflight);
            sb.append(", contentData='").append(contentData).append('\'');
            sb.append(", status=").append(status);
            sb.append(", tag=").append(tag);
            sb.append(", thumb=").append(thumb);
            sb.append('}');
            return sb.toString();
        }
    }
}
