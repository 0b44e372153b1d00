/*
 * Holds a mutable width and height pair for video frames, defaulting to VGA portrait (480 x 640),
 * along with the Type codes used for camera dimension types. getVideoDimension turns a type into
 * its frame size. The aspect-ratio helpers compare a size against the QCIF and VGA shapes whatever
 * its orientation.
 */
package com.android.incallui.vt;

import com.android.incallui.Call;

public class VideoDimension {

    /**
     * The QCIF constants are landscape (width above height), while the QVGA, VGA and HD constants
     * are portrait.
     */
    public static final int QCIF_WIDTH = 176;

    public static final int QCIF_HEIGHT = 144;

    public static final int QVGA_WIDTH = 240;

    public static final int QVGA_HEIGHT = 320;

    public static final int VGA_WIDTH = 480;

    public static final int VGA_HEIGHT = 640;

    public static final int HD_WIDTH = 720;

    public static final int HD_HEIGHT = 1280;

    public static class Type {
        public static final int UNKNOWN = 0; //default

        public static final int QCIF = 1;

        public static final int QCIF_PORT = 2;

        public static final int QVGA = 3;

        public static final int QVGA_LAND = 4;

        public static final int VGA = 5;

        public static final int VGA_LAND = 6;

        public static final int CIF = 7;

        public static final int HD = 8;

        /**
         * Accepts both VGA_LAND and QVGA_LAND. The Call overload reads the type from the call
         * details and returns false for a null call.
         */
        public static boolean isVGALandType(int type) {
            return type == Type.VGA_LAND || type == Type.QVGA_LAND;
        }

        public static boolean isVGALandType(Call call) {
            return null != call ?  isVGALandType(call.getCallDetails().getCameraDimensionType()) : false;
        }

        /**
         * UNKNOWN and any unlisted value print as "NONE".
         */
        public static String toString(int type) {
            return (type == QCIF) ? "QCIF" : (type == QCIF_PORT) ? "QCIF_PORT" : (type == CIF) ? "CIF"
                    : (type == VGA) ? "VGA" : (type == VGA_LAND) ? "VGA_LAND" : (type == QVGA) ? "QVGA"
                            : (type == QVGA_LAND) ? "QVGA_LAND": (type == HD) ? "HD":"NONE";
        }
    }

    public int width = VGA_WIDTH;

    public int height = VGA_HEIGHT;

    public VideoDimension() {

    }

    public VideoDimension(VideoDimension dimen) {
        this.width = dimen.width;
        this.height = dimen.height;
    }

    /**
     * Compares magnitudes, so sign and argument order do not matter. For example, 0.75 and 0.7525
     * differ by 0.0025, below a 0.01 limit, so they count as the same.
     */
    public static boolean almostSame(float fsmall, float fbig, float within) {
        return Math.abs(Math.abs(fbig) - Math.abs(fsmall)) < within;
    }

    /**
     * QCIF_PORT swaps the QCIF pair to 144 x 176, and the _LAND types map to the same portrait
     * sizes as their plain types. CIF gives 352 x 288, while UNKNOWN and unlisted types keep the
     * 480 x 640 default.
     */
    public static VideoDimension getVideoDimension(int dimenType) {
        VideoDimension dimenResult = new VideoDimension();

        switch(dimenType) {
        case Type.HD:
            dimenResult.update(HD_WIDTH, HD_HEIGHT);
            break;
        case Type.QCIF:
            dimenResult.update(QCIF_WIDTH, QCIF_HEIGHT);
            break;
        case Type.QCIF_PORT:
            dimenResult.update(QCIF_HEIGHT, QCIF_WIDTH);
            break;
        case Type.QVGA_LAND:
        case Type.QVGA:
            dimenResult.update(QVGA_WIDTH, QVGA_HEIGHT);
            break;
        case Type.VGA_LAND:
        case Type.VGA:
            dimenResult.update(VGA_WIDTH, VGA_HEIGHT);
            break;
        case Type.CIF:
            dimenResult.update(352, 288);
        default:
            break;
        }

        return dimenResult;
    }

    /**
     * Uses float division, so a zero height gives infinity, or NaN when the width is zero too.
     */
    public float getAspectRatio() {
        return (float)width / (float)height;
    }

    public float getAspectRatioLandscape() {
        return (isLandscape())? getAspectRatio() : 1/getAspectRatio();
    }

    public float getAspectRatioPortrait() {
        return (isLandscape())? 1/getAspectRatio() : getAspectRatio();
    }

    /**
     * Uses the portrait ratio so orientation does not matter: 176 x 144 and 144 x 176 both give
     * 144/176, about 0.818, and match.
     */
    public boolean isAspectRatioQCIF() {
        return almostSame(getAspectRatioPortrait(), (float) QCIF_HEIGHT / (float) QCIF_WIDTH, 0.010f);
    }

    /**
     * 480 x 640 gives 0.75 and matches, while 720 x 1280 gives 0.5625 and does not.
     */
    public boolean isAspectRatioVGA() {
        return almostSame(getAspectRatioPortrait(), (float) VGA_WIDTH / (float) VGA_HEIGHT, 0.010f);
    }

    /**
     * A square counts as portrait, so getAspectRatioLandscape then returns 1/1.
     */
    public boolean isLandscape() {
        return (this.width > this.height) ? true : false;
    }

    public boolean isSame(VideoDimension other) {
        return (width == other.width && height == other.height);
    }

    public void swap() {
        final int temp = width;
        width = height;
        height = temp;
    }

    @Override
    public String toString() {
        return String.format(" {%d X %d} ", width, height);
    }

    public void update(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void update(VideoDimension dimen) {
        this.width = dimen.width;
        this.height = dimen.height;
    }
}
