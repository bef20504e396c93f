/*
 * A colour matrix filter for contrast. The factor can be changed with setContrast.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Scales each colour channel's distance from mid grey by contrast (1 unchanged).
 */
public class ContrastFilter extends ImageFilter {

    private float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The shift keeps 128 fixed, since out = c*in + 128*(1 - c). With c = 1.2, 128 stays 128
        // and 200 becomes 240 - 25.6 = 214.4.
        float shift = 128 * (1 - contrast);
        return applyMatrix(source, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0}));
    }
}
