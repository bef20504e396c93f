package com.dallavan.reversevideo.data;

import android.graphics.Bitmap;

/**
 * The photo editor's pictures shared between its screens: the committed picture, and the result a
 * screen hands back.
 */
public class BitmapHolder {
    public static Bitmap editedBitmap;
    public static Bitmap resultBitmap;
}
