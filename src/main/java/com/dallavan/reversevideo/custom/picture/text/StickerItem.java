package com.dallavan.reversevideo.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker: a picture with an alpha, turned, moved and scaled about its centre.
 */
public class StickerItem extends CollageItem {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Sets the picture, a third of the collage's width wide and centred on it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float scale = collageView.getWidth() / 3f / bitmap.getWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((collageView.getWidth() - bitmap.getWidth() * scale) / 2,
                (collageView.getHeight() - bitmap.getHeight() * scale) / 2);
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void rotate(float degrees) {
        RectF bounds = getBounds();
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
    }

    /**
     * Moves the sticker by (dx, dy); direction tells which way (1 up, 2 down, 3 left, 4 right).
     */
    public void move(int direction, float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float factor) {
        RectF bounds = getBounds();
        matrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
