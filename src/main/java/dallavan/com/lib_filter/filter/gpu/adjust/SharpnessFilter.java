/*
 * Sharpens or softens in one pass. Each of red, green and blue is compared with the mean of the
 * left, right, upper and lower neighbours, and the difference is pushed by the sharpness.
 * Neighbours are always read from the untouched input array and results go to a separate output
 * array, so a changed pixel never feeds into its neighbours.
 */
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Sharpness above 0 strengthens each pixel's difference from its four neighbours; below 0 softens it.
 */
public class SharpnessFilter extends ImageFilter {

    private float sharpness;

    public SharpnessFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // At the edges the index clamps to the pixel itself. A left-column pixel, for
                // example, counts itself as its own left neighbour.
                int[] near = {in[y * w + Math.max(0, x - 1)], in[y * w + Math.min(w - 1, x + 1)],
                        in[Math.max(0, y - 1) * w + x], in[Math.min(h - 1, y + 1) * w + x]};
                int p = in[y * w + x];
                int result = p & 0xff000000;
                // Shifts 0, 8 and 16 cover blue, green and red; alpha was already copied unchanged
                // into result.
                for (int shift = 0; shift <= 16; shift += 8) {
                    float centre = (p >> shift) & 0xff;
                    float around = 0;
                    for (int n : near) {
                        around += (n >> shift) & 0xff;
                    }
                    // Centre 100 with neighbours 100, 100, 60 and 60 has mean 80. Sharpness 0.5
                    // then gives 100 + 0.5 × 20 = 110, and sharpness −0.5 gives 90.
                    result |= clamp(centre + sharpness * (centre - around / 4)) << shift;
                }
                out[y * w + x] = result;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
