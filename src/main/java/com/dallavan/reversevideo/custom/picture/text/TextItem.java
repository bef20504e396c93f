/*
 * Shows text as a collage item. Its lines are drawn once into an alpha-only mask bitmap, and that
 * mask is drawn through the item's matrix with the live paint. Setters that change glyph shapes
 * (text, letter spacing, line spacing, typeface) drop the cached mask so getBitmap() rebuilds it.
 * Colour and shader setters keep the mask, because they only tint it when it is drawn.
 */
package com.dallavan.reversevideo.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A text: its bitmap is the mask of its lines (ALPHA_8), drawn in its paint's colour or shader.
 */
public class TextItem extends CollageItem {

    /**
     * Serves both jobs: its size, spacing and typeface shape the mask, and its colour or shader
     * tints it.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float padding;
    private int lineSpacing;
    private Bitmap bitmap;

    public TextItem(CollageView collageView) {
        super(collageView);
        float density = collageView.getResources().getDisplayMetrics().density;
        paint.setTextSize(32 * density);
        padding = 8 * density;
        // Puts a new item a quarter across and a third down the collage view, through the
        // inherited matrix.
        matrix.setTranslate(collageView.getWidth() / 4f, collageView.getHeight() / 3f);
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    public void setText(String text) {
        this.text = text;
        bitmap = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public float getTextPadding() {
        return padding;
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    /**
     * Spacing between letters, in hundredths of the text size.
     */
    public void setLetterSpacing(int spacing) {
        paint.setLetterSpacing(spacing / 100f);
        bitmap = null;
    }

    /**
     * Extra pixels between lines.
     */
    public void setLineSpacing(int spacing) {
        lineSpacing = spacing;
        bitmap = null;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        bitmap = null;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            // The limit -1 keeps trailing empty lines, so "ab\n" gives two lines and the box grows
            // for the blank one.
            String[] lines = text.split("\n", -1);
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            // Example: two lines of height 40, line spacing 10 and padding 8 give 80 + 10 + 16 =
            // 106 px.
            int height = (int) Math.ceil(lines.length * lineHeight + (lines.length - 1) * lineSpacing + 2 * padding);
            bitmap = Bitmap.createBitmap((int) Math.ceil(width + 2 * padding), height, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);
            // The copy keeps size, spacing and typeface but not the shader, so only glyph coverage
            // lands in the ALPHA_8 mask.
            Paint mask = new Paint(paint);
            mask.setShader(null);
            for (int i = 0; i < lines.length; i++) {
                // ascent is negative, so the first baseline sits one ascent below the top padding,
                // and each later line moves down by lineHeight + lineSpacing.
                canvas.drawText(lines[i], padding, padding - metrics.ascent + i * (lineHeight + lineSpacing), mask);
            }
        }
        return bitmap;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), matrix, paint);
    }
}
