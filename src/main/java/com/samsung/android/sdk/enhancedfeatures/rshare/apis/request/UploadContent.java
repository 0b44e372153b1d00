/*
 * Base data holder for an upload item: content type, file name, size, progress state and tag. Its
 * generic Builder is meant to be extended, with T as the built type and V as the concrete builder
 * returned by each setter for chaining.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class UploadContent {
    protected String mContentType;
    protected String mFileName;
    protected int mFileSize;
    protected State mState;
    protected String mTag;

    /**
     * Each state carries a number from 1 to 3, returned by getValue and mapped back by the
     * builder's setState(int).
     */
    public enum State {
        NOT_START(1),
        ON_PROGRESS(2),
        COMPLETED(3);

        private int mState;

        private State(int state) {
            this.mState = state;
        }

        public int getValue() {
            return this.mState;
        }
    }

    /**
     * Setters return this through an unchecked cast to V, so a subclass must use its own builder
     * type as V, or a ClassCastException occurs where the result is used as V.
     */
    public static abstract class Builder<T, V> {
        protected String mContentType;
        protected String mFileName;
        protected int mFileSize;
        protected State mState;
        protected String mTag;

        public abstract T build();

        public V setContentType(String contentType) {
            this.mContentType = contentType;
            return (V) this;
        }

        public V setFileName(String fileName) {
            this.mFileName = fileName;
            return (V) this;
        }

        /**
         * Narrowed to int, so sizes above Integer.MAX_VALUE wrap: 3,000,000,000 becomes
         * -1,294,967,296.
         */
        public V setFileSize(long fileSize) {
            this.mFileSize = (int) fileSize;
            return (V) this;
        }

        // maps the numeric state value; anything unknown counts as not started
        public V setState(int state) {
            // Only 2 and 3 are recognised, so 0, 1, 4 or a negative value all give NOT_START.
            if (state == 3) {
                this.mState = State.COMPLETED;
            } else if (state == 2) {
                this.mState = State.ON_PROGRESS;
            } else {
                this.mState = State.NOT_START;
            }
            return (V) this;
        }

        public V setState(State state) {
            this.mState = state;
            return (V) this;
        }

        public V setTag(String tag) {
            this.mTag = tag;
            return (V) this;
        }
    }

    public String getContentType() {
        return this.mContentType;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    public State getState() {
        return this.mState;
    }

    public String getTag() {
        return this.mTag;
    }
}
