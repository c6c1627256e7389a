/*
 * Writes one packed row per image row straight to the stream. Only two rows of pending error are
 * kept, so memory does not grow with height; a zero width writes empty rows.
 */
package com.zebra.smb.sdk.graphics.internal;

import com.zebra.smb.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Turns an image into 1-bit rows for the printer: ceil(width / 8) bytes a row, most significant bit
 * first, 1 for a black dot. Grey levels are kept by Floyd-Steinberg error diffusion on luminance
 * against a 50% threshold; transparent pixels are laid over white.
 */
public class DitheredImageProvider {

    public static void getThresheldDitheredImage(ZebraImageI image, OutputStream out) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        // Padded by two: slot x + 1 holds pixel x's error, so the neighbours at x - 1 and x + 1
        // stay in range at the edges, and error spilled past them is dropped.
        float[] current = new float[width + 2];
        float[] next = new float[width + 2];

        for (int y = 0; y < height; y++) {
            byte[] row = new byte[(width + 7) / 8];
            for (int x = 0; x < width; x++) {
                float level = luminance(image.getPixel(x, y)) + current[x + 1];
                float error = level;
                // A grey of 100 prints black and leaves an error of 100. That error is spread as
                // 43.75 to the right and 18.75, 31.25 and 6.25 to below-left, below and
                // below-right.
                if (level < 128) {
                    // x = 10 sets mask 0x20 in byte 1.
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                } else {
                    error = level - 255;
                }
                current[x + 2] += error * 7 / 16;
                next[x] += error * 3 / 16;
                next[x + 1] += error * 5 / 16;
                next[x + 2] += error / 16;
            }
            out.write(row);
            float[] done = current;
            current = next;
            next = done;
            Arrays.fill(next, 0);
        }
    }

    private static float luminance(int argb) {
        int alpha = argb >>> 24;
        float grey = 0.299f * ((argb >> 16) & 0xFF) + 0.587f * ((argb >> 8) & 0xFF) + 0.114f * (argb & 0xFF);
        // Blends over white by alpha: alpha 0 gives 255, which never prints a dot, and alpha 255
        // keeps the grey.
        return (grey * alpha + 255 * (255 - alpha)) / 255;
    }
}
