/*
 * Plain holder of three long values (interval, dormant and expired), with getters, setters and a
 * toString.
 */
package com.samsung.android.sdk.ssf.account.io;

public class AliveResponse {

    private long dormant;

    private long expired;

    private long interval;

    public AliveResponse() {
    }

    /**
     * The argument order is interval, dormant, expired, which differs from the order the fields
     * are declared in.
     */
    public AliveResponse(long interval, long dormant, long expired) {
        this.interval = interval;
        this.dormant = dormant;
        this.expired = expired;
    }

    public long getDormant() {
        return dormant;
    }

    public long getExpired() {
        return expired;
    }

    public long getInterval() {
        return interval;
    }

    public void setDormant(long dormant) {
        this.dormant = dormant;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "AliveResponse [interval=" + interval + ", dormant=" + dormant + ", expired=" + expired + "]";
    }
}
