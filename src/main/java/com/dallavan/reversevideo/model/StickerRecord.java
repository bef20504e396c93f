/*
 * Holds the picture, placement matrix and alpha of one sticker for drawing on the saved image;
 * every field is set once.
 */
package com.dallavan.reversevideo.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as the saved picture draws it.
 */
public class StickerRecord {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int alpha;

    public StickerRecord(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        // Keeps the caller's Matrix object itself, so later changes to it show through
        // getMatrix().
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
