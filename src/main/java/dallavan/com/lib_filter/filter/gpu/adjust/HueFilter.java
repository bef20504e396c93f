/*
 * A colour matrix filter that rotates the hue by an angle in degrees, which can be changed with
 * setHue.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Turns the hue by the given degrees, keeping the luminance.
 */
public class HueFilter extends ImageFilter {

    private float hue;

    public HueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        double radians = Math.toRadians(hue);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Luminance weights for red, green and blue, which add up to 1. Each matrix row therefore
        // sums to 1 at any angle, so greys stay grey. At 0 degrees, cos is 1 and sin is 0, and the
        // matrix is the identity.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return applyMatrix(source, new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
