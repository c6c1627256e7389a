/*
 * Delegates each call to the wrapped Bitmap, which is kept by reference, so later changes to the
 * bitmap show in reads. getPixel passes the bitmap's ARGB colour int through unchanged.
 */
package com.zebra.smb.sdk.graphics.internal;

import android.graphics.Bitmap;

import com.zebra.smb.sdk.graphics.ZebraImageI;

/**
 * A printable image over an Android bitmap.
 */
public class ZebraImageAndroid implements ZebraImageI {

    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }
}
