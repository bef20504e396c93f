/*
 * Sets an Android ColorMatrix to the current saturation and draws the source through it with the
 * shared applyMatrix helper, which returns a new bitmap. A call to setSaturation only affects
 * later apply calls.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Saturation 0 gives grey, 1 leaves the colours, above 1 strengthens them.
 */
public class SaturationFilter extends ImageFilter {

    private float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return applyMatrix(source, matrix);
    }
}
