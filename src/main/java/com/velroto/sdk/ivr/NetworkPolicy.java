package com.velroto.sdk.ivr;

/**
 * Network Policy Enum Class
 */
public enum NetworkPolicy {
    /**
     * use only 2g/3g/4g
     */
    MOBILE_NETWORK("2G/3G/4G", 1),
    /**
     * use only wifi
     */
    WIFI("wifi", 2),
    /**
     * no any restraint
     */
    UNLIMIT("unlimit", 3),
    /**
     * no need to update the resource data
     */
    NEVER_UPDATE("never_update", 5);

    private String label;
    private int code;

    /**
     * Codes are not contiguous (4 is skipped), so they do not track ordinal().
     */
    NetworkPolicy(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }
}
