/*
 * DitheredImageProvider reads every pixel once, row by row, left to right.
 */
package com.zebra.smb.sdk.graphics;

/**
 * An image to print, read pixel by pixel as ARGB colours.
 */
public interface ZebraImageI {

    int getWidth();

    int getHeight();

    int getPixel(int x, int y);
}
