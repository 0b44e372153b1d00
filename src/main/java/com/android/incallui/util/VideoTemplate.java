/*
 * Holds a rectangle as a float x,y position plus int width and height, copied from an Android View
 * or another template, and derives new rectangles from it. Comparisons truncate the float
 * coordinates to int, and the centering helpers truncate half of the size difference toward zero.
 * resize and the getCenter methods keep the rectangle's center while changing its size. Mutating
 * methods change this instance in place, while the getCenter methods return new instances and
 * leave it untouched.
 */
package com.android.incallui.util;

import android.view.View;

/**
 * Contains information of x,y coordinates, width and height of a display panel
 *
 * This class acts as a container of the display region.
 * All the coordinates contained in here are absolute positions of the panel.
 * There is no scale value on the coordinate.
 */
public class VideoTemplate {
    private float mX = 0;
    private float mY = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    public VideoTemplate() {
        this(0, 0, 0, 0);
    }

    public VideoTemplate(float x, float y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public VideoTemplate(View v) {
        // Reads the View's unscaled width and height, so a scaled View is recorded at its layout
        // size; getWidth(View) and getHeight(View) give the scaled size instead.
        this(v.getX(), v.getY(), v.getWidth(), v.getHeight());
    }

    public VideoTemplate(VideoTemplate item) {
        this(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

    public static String toString(View v) {
        return v == null ? "NULL" : String.format(
                "{x=%s, y=%s, width=%s, ScaleX=%s, height=%s, ScaleY=%s} ",
                v.getX(), v.getY(), v.getWidth(), v.getScaleX(), v.getHeight(), v.getScaleY());
    }

    public boolean areSame(View v) {
        return v == null ? false : areSame(new VideoTemplate(v));
    }

    /**
     * Positions match when their int truncations match, so x values of 10.2 and 10.9 count as
     * equal, while width and height must be exactly equal.
     */
    public boolean areSame(VideoTemplate template) {
        return template != null
                && (int) mX == (int) template.getX()
                && (int) mY == (int) template.getY()
                && mWidth == template.getWidth()
                && mHeight == template.getHeight();
    }

    public void enlarge(float ratio) {
        // Compound assignment casts the float product back to int, dropping the fraction: width
        // 101 with ratio 1.5 gives 151.5, which is stored as 151. The position does not move.
        mWidth *= ratio;
        mHeight *= ratio;
    }

    public float getAspectRatio() {
        // With height 0 the float division returns Infinity, or NaN when width is also 0, instead
        // of throwing.
        return (float) mWidth / (float) mHeight;
    }

    /**
     * Generate new instance of the given size which is centered in the reference instance.
     */
    public VideoTemplate getCenterAlignTemplete(int width, int height) {
        // The offset is truncated toward zero: a 100-wide template centering width 51 gives (100 -
        // 51) / 2 = 24.5, so x = mX + 24. Centering a larger width gives a negative offset.
        float x = mX + ((int) ((float) (mWidth - width) / (float) 2));
        float y = mY + ((int) ((float) (mHeight - height) / (float) 2));
        VideoTemplate templete = new VideoTemplate();
        templete.setX(x);
        templete.setY(y);
        templete.setWidth(width);
        templete.setHeight(height);
        return templete;
    }

    /**
     * Generate new instance with the given aspect ratio which fits and is centered in the
     * reference instance.
     */
    public VideoTemplate getCenterFitSizeTemplete(float ratio) {
        int w = 0;
        int h = 0;
        // A target ratio wider than this template keeps the full width and shrinks the height;
        // otherwise it keeps the full height and reduces the width. Example: 1080x1920 with ratio
        // 16/9 gives w = 1080 and h = about 607.5, truncated to 607. The y offset is (1920 - 607)
        // / 2 = 656.5, truncated to 656.
        if (ratio > getAspectRatio()) {
            w = mWidth;
            h = (int) (mWidth / ratio);
        } else {
            w = (int) (mHeight * ratio);
            h = mHeight;
        }
        float x = mX + ((int) ((float) (mWidth - w) / (float) 2));
        float y = mY + ((int) ((float) (mHeight - h) / (float) 2));
        VideoTemplate templete = new VideoTemplate();
        templete.set(x, y);
        templete.setSize(w, h);
        return templete;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHeight(View v) {
        return v == null ? 0 : (int) (v.getHeight() * v.getScaleY());
    }

    public int getHeightDifference(int height) {
        return mHeight - height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getWidth(View v) {
        return v == null ? 0 : (int) (v.getWidth() * v.getScaleX());
    }

    public int getWidthDifference(int width) {
        return mWidth - width;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void invertSize() {
        int temp = mWidth;
        mWidth = mHeight;
        mHeight = temp;
    }

    public boolean isLandscape() {
        return mWidth > mHeight;
    }

    public boolean isSamePosition(float x, float y) {
        return (int) mX == (int) x && (int) mY == (int) y;
    }

    public boolean isSamePosition(VideoTemplate template) {
        return template != null
                && (int) mX == (int) template.getX()
                && (int) mY == (int) template.getY();
    }

    public boolean isValid() {
        return mWidth != 0 && mHeight != 0;
    }

    public void resize(int width, int height) {
        // Shifts the position by half the size change so the center stays put, using the same
        // truncation as getCenterAlignTemplete: going from 200 to 150 wide moves x right by 25.
        mX = mX + (int) ((float) (mWidth - width) / (float) 2);
        mY = mY + (int) ((float) (mHeight - height) / (float) 2);
        mWidth = width;
        mHeight = height;
    }

    public void set(float x, float y) {
        mX = x;
        mY = y;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    @Override
    public String toString() {
        return String.format("{x=%s, y=%s, width=%s, height=%s} ", mX, mY, mWidth, mHeight);
    }

    public void update(View v) {
        update(new VideoTemplate(v));
    }

    public void update(VideoTemplate template) {
        mX = template.getX();
        mY = template.getY();
        mWidth = template.getWidth();
        mHeight = template.getHeight();
    }

}
