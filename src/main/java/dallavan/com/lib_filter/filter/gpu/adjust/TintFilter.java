/*
 * Builds a ColorMatrix that scales red and blue by 1 + t and green by 1 − t, and draws the source
 * through it with applyMatrix into a new bitmap. Alpha keeps scale 1.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Tint from green (-1) through none (0) to magenta (1), times the intensity.
 */
public class TintFilter extends ImageFilter {

    private float tint;
    private final float intensity;

    public TintFilter(float tint, float intensity) {
        this.tint = tint;
        this.intensity = intensity;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // Tint 1 and intensity 1 give t = 0.3, so red and blue are scaled by 1.3 and green by 0.7.
        // Tint −1 swaps this to green 1.3, and tint 0 leaves every channel as it was.
        float t = tint * intensity * 0.3f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1 + t, 1 - t, 1 + t, 1);
        return applyMatrix(source, matrix);
    }
}
