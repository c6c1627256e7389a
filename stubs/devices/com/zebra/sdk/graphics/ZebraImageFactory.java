// Stand-in for an optional SDK class that ReflectionUtil reaches; that SDK is not served here.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.smb.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the optional SDK's image factory (that SDK is not served here), for runs and tests
 * only: it decodes with BitmapFactory and hands on to the project's own ZebraImageFactory.
 */
public class ZebraImageFactory {

    public static ZebraImageI getImage(InputStream is) throws IOException {
        return fromBitmap(BitmapFactory.decodeStream(is));
    }

    public static ZebraImageI getImage(String path) throws IOException {
        return fromBitmap(BitmapFactory.decodeFile(path));
    }

    private static ZebraImageI fromBitmap(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("cannot decode the image");
        }
        return com.zebra.smb.sdk.graphics.ZebraImageFactory.getImage(bitmap);
    }
}
