/*
 * The constants are distinct powers of two from 0x01 to 0x8000, so they combine with bitwise OR
 * into one int and are tested with AND; for example BIG | INCOMING is 0x09, and 0x09 & SMALL is 0.
 */
package com.android.incallui.vt.context;

/*
 * Bit flags describing the status of a video view.
 * */
public class VideoStatus {

    public static final int BIG = 0x01;
    public static final int SMALL = 0x02;
    public static final int QCIF = 0x04;

    public static final int INCOMING = 0x08;
    public static final int OUTGING = 0x10;
    public static final int BANNER = 0x20;

    public static final int MULTIPART = 0x40;
    public static final int LOWER = 0x80;
    public static final int UPPER = 0x100;

    public static final int CLEAN = 0x200;
    public static final int RESIZE = 0x400;
    public static final int SWAP = 0x800;
    public static final int ZOOM = 0x1000;

    public static final int HIDE = 0x2000;
    public static final int IMAGE = 0x4000;
    public static final int WAITING = 0x8000;

}
