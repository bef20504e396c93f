package com.dallavan.reversevideo.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An item laid over the photo: its picture and the matrix that places it on the collage view.
 */
public abstract class CollageItem {

    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    protected CollageItemListener listener;

    protected CollageItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract ItemType getType();

    public abstract Bitmap getBitmap();

    /**
     * Draws the item on the collage.
     */
    abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(CollageItemListener listener) {
        this.listener = listener;
    }

    /**
     * The item's bounds on the collage view.
     */
    RectF getBounds() {
        Bitmap bitmap = getBitmap();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Whether a point of the collage view falls on the item's picture.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        Bitmap bitmap = getBitmap();
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public enum ItemType {
        STICKER, TEXT
    }

    public interface CollageItemListener {
        void onItemSelected(CollageItem item);

        void onItemMoved(CollageItem item);

        void onItemDeleted(CollageItem item);

        void onItemDeselected(CollageItem item);

        void onItemFocused(CollageItem item, boolean getAction);
    }
}
