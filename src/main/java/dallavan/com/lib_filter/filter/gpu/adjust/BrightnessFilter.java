/*
 * A colour matrix filter that shifts brightness. The value can be changed with setBrightness and
 * the filter applied again.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Adds brightness (-1 to 1, 0 unchanged) times full scale to each colour channel.
 */
public class BrightnessFilter extends ImageFilter {

    private float brightness;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The offset is in 0 to 255 channel units: brightness 0.1 adds 25.5 to red, green and
        // blue, and alpha is left unchanged.
        float add = brightness * 255;
        return applyMatrix(source, new ColorMatrix(new float[]{
                1, 0, 0, 0, add,
                0, 1, 0, 0, add,
                0, 0, 1, 0, add,
                0, 0, 0, 1, 0}));
    }
}
