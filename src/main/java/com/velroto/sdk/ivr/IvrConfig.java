/*
 * Holds IVR settings as final values: credentials, storage locations, update timing, cache size
 * and network rules. They are filled in through a chained Builder. Each Builder setter stores one
 * value and returns the builder. build() passes the builder to the private constructor, which
 * copies every field, so setter calls made after build() don't change a config already built.
 */
package com.velroto.sdk.ivr;

import android.content.Context;

import java.io.File;

/**
 * Config class for IVR
 */
public class IvrConfig {
    private final Context context;
    private final String tag;
    private final String apiKey;
    private final String secret;
    /**
     * Stays 0 when setUpdateIntervalHours is never called, since build() applies no default.
     */
    private final int updateIntervalHours;
    private final File cacheDir;
    private final File resourceDir;
    private final int cacheSize;
    /**
     * Null when setNetworkPolicy is never called; callers reading it must handle that case.
     */
    private final NetworkPolicy networkPolicy;

    private IvrConfig(Builder builder) {
        this.context = builder.context;
        this.tag = builder.tag;
        this.apiKey = builder.apiKey;
        this.secret = builder.secret;
        this.updateIntervalHours = builder.updateIntervalHours;
        this.cacheDir = builder.cacheDir;
        this.resourceDir = builder.resourceDir;
        this.cacheSize = builder.cacheSize;
        this.networkPolicy = builder.networkPolicy;
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public int getUpdateIntervalHours() {
        return updateIntervalHours;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getResourceDir() {
        return resourceDir;
    }

    public int getCacheSize() { return cacheSize; }

    public NetworkPolicy getNetworkPolicy() { return networkPolicy; }

    /**
     * Fields start at Java defaults, and setters may be called in any order and more than once,
     * with the last value kept.
     */
    public static class Builder {
        private Context context;
        private String tag;
        private String apiKey;
        private String secret;
        private int updateIntervalHours;

        private File cacheDir;
        private int  cacheSize;

        private File resourceDir;
        private NetworkPolicy networkPolicy;

        public Builder(Context context) {
            // Stores the application context rather than the one passed in, so the config refers
            // to an object that lives as long as the process. A null argument throws
            // NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setNetworkPolicy(NetworkPolicy networkPolicy) {
            this.networkPolicy = networkPolicy;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setUpdateIntervalHours(int updateIntervalHours) {
            this.updateIntervalHours = updateIntervalHours;
            return this;
        }

        /**
         * No checks are made: unset values stay null, and cacheSize and updateIntervalHours stay 0.
         */
        public IvrConfig build() {
            return new IvrConfig(this);
        }

        public Builder setResourceDir(File resourceDir) {
            this.resourceDir = resourceDir;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
