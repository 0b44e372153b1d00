package com.samsung.android.sdk.ssf.contact.io;

/**
 * The Class EmailInfo.
 */
public class EmailInfo {

    /** The TYPE. */
    protected String TYPE;

    /** The LABEL. */
    protected String LABEL;

    /** The ADDRESS. */
    protected String ADDRESS;

    /**
     * Instantiates a new email info.
     * 
     * @param type the type
     * @param address the address
     */
    public EmailInfo(String type, String address) {
        // Type and address are required at construction. The label stays null until setLabel is
        // called.
        this.TYPE = type;
        this.ADDRESS = address;
    }

    /**
     * Gets the address.
     * @return the address
     */
    public String getAddress() {
        return ADDRESS;
    }

    /**
     * Gets the label.
     * @return the label
     */
    public String getLabel() {
        return LABEL;
    }

    /**
     * Gets the type.
     * @return the type
     */
    public String getType() {
        return TYPE;
    }

    /**
     * Sets the address.
     * @param address the new address
     */
    public void setAddress(String address) {
        this.ADDRESS = address;
    }

    /**
     * Sets the label.
     * @param label the new label
     */
    public void setLabel(String label) {
        this.LABEL = label;
    }

    /**
     * Sets the type.
     * @param type the new type
     */
    public void setType(String type) {
        // Unlike AddressInfo and EventInfo, the type here can be changed after construction.
        this.TYPE = type;
    }

}
