package com.samsung.android.sdk.ssf.account.io.entry;

/**
 * Base of the classes that XmlParser fills from an XML reply: each child element sets the public
 * field of the same name; a List field collects repeated elements.
 */
public class Entry {
}
