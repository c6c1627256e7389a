/*
 * Wraps the bitmap by reference in ZebraImageAndroid; no pixels are copied.
 */
package com.zebra.smb.sdk.graphics;

import android.graphics.Bitmap;

import com.zebra.smb.sdk.graphics.internal.ZebraImageAndroid;

/**
 * Makes printable images from Android bitmaps.
 */
public class ZebraImageFactory {

    public static ZebraImageI getImage(Bitmap bitmap) {
        return new ZebraImageAndroid(bitmap);
    }
}
