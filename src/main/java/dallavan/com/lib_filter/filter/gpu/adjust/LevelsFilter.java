/*
 * Remaps the red, green and blue of every pixel through a 256-entry table built from min, max and
 * gamma, and keeps alpha as it was. The source is only read, and a new ARGB_8888 bitmap is
 * returned. Only min can change after construction; setLevel takes effect at the next apply.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Input levels: min becomes black and max white (0 to 1 each), with the gamma between them.
 */
public class LevelsFilter extends ImageFilter {

    private float min;
    private final float gamma;
    private final float max;

    public LevelsFilter(float min, float gamma, float max) {
        this.min = min;
        this.gamma = gamma;
        this.max = max;
    }

    public void setLevel(float min) {
        this.min = min;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // With min 0.2 and max 0.8, i = 153 gives (0.6 − 0.2) / 0.6 ≈ 0.667. Values outside
            // the range clamp to 0 or 1, and the 0.0001 floor keeps max ≤ min from dividing by
            // zero or by a negative width.
            float x = Math.max(0f, Math.min(1f, (i / 255f - min) / Math.max(0.0001f, max - min)));
            // Gamma 2 raises 0.667 to the power 0.5, about 0.816, so entry 153 becomes 208.
            table[i] = clamp((float) Math.pow(x, 1 / gamma) * 255);
        }
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | table[(p >> 16) & 0xff] << 16 | table[(p >> 8) & 0xff] << 8 | table[p & 0xff];
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
