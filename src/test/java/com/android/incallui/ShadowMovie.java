/*
 * Decodes a GIF with the JDK's ImageIO and returns a Movie whose shadow holds the image size, the
 * first frame's pixels and the sum of all frame delays. width, height and duration return those
 * fields, setTime always reports true, and both draw methods paint the one stored frame. Only a
 * Movie returned by decodeStream has these fields filled.
 */
package com.android.incallui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Host fix: Robolectric's Movie has no GIF decoder (its native decode gives null), so no sticker
 * could show. This one reads the GIF's size and frame delays as the device's decoder does, and
 * draws its first frame.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private int mWidth;
    private int mHeight;
    /**
     * The total of every frame's delay, in milliseconds.
     */
    private int mDuration;
    /**
     * The first frame's pixels as packed ARGB ints, row after row, mWidth times mHeight long.
     */
    private int[] mFrame;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        if (is == null) {
            return null;
        }
        // The stream is closed on every path, and any IOException or runtime failure (no frame, a
        // missing metadata node, a delay that won't parse) returns null, like a failed native
        // decode.
        try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            // The Movie is built by reflection so that Shadow.extract gives back this shadow,
            // whose fields are then filled.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                    ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.mWidth = reader.getWidth(0);
            shadow.mHeight = reader.getHeight(0);
            // Offset 0 with a scan size of mWidth packs the rows with no gaps, which is the layout
            // Bitmap.createBitmap(int[], w, h, config) reads in draw.
            shadow.mFrame = reader.read(0).getRGB(0, 0, shadow.mWidth, shadow.mHeight, null, 0,
                    shadow.mWidth);
            // getNumImages(true) lets the reader scan the whole stream to count its frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                for (Node n = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0")
                        .getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("GraphicControlExtension".equals(n.getNodeName())) {
                        // GIF delays are in hundredths of a second, so they are multiplied by 10;
                        // for example, three frames with delayTime 5 give a duration of 150.
                        shadow.mDuration += 10 * Integer.parseInt(
                                n.getAttributes().getNamedItem("delayTime").getNodeValue());
                    }
                }
            }
            return movie;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected int width() {
        return mWidth;
    }

    @Implementation
    protected int height() {
        return mHeight;
    }

    @Implementation
    protected int duration() {
        return mDuration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // Only one frame is stored, so the requested time changes nothing.
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        // A new bitmap is built from mFrame on each call.
        canvas.drawBitmap(Bitmap.createBitmap(mFrame, mWidth, mHeight, Bitmap.Config.ARGB_8888),
                x, y, paint);
    }
}
