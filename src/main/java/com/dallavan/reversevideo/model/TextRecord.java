package com.dallavan.reversevideo.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text as the saved picture draws it: its mask, placed by the matrix, painted with the paint.
 */
public class TextRecord {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    public TextRecord(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
