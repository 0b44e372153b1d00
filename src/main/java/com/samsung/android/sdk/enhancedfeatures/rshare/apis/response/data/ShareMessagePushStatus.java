/*
 * Mutable holder for one recipient's push result: receiverMsisdn, whether a push is possible,
 * whether an SMS is needed, and a failure reason code. Booleans start false, the code 0 and the
 * string null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** The push outcome of one recipient of a shared message. */
public class ShareMessagePushStatus {
    private String receiverMsisdn;
    private boolean pushable;
    private boolean needToSms;
    /**
     * A raw int code with no values defined in this class; 0 is also its default before
     * setPushFailedReason runs.
     */
    private int pushFailedReason;

    public String getReceiverMsisdn() {
        return receiverMsisdn;
    }

    public void setReceiverMsisdn(String receiverMsisdn) {
        this.receiverMsisdn = receiverMsisdn;
    }

    public boolean isPushable() {
        return pushable;
    }

    public void setPushable(boolean pushable) {
        this.pushable = pushable;
    }

    public boolean isNeedToSms() {
        return needToSms;
    }

    public void setNeedToSms(boolean needToSms) {
        this.needToSms = needToSms;
    }

    public int getPushFailedReason() {
        return pushFailedReason;
    }

    public void setPushFailedReason(int pushFailedReason) {
        this.pushFailedReason = pushFailedReason;
    }
}
