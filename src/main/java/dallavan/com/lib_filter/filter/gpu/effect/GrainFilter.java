package dallavan.com.lib_filter.filter.gpu.effect;

import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

import java.util.Random;

/**
 * Film grain: the same random offset on the three channels of a pixel, up to grain (0 to 1) times
 * a quarter of full scale. The grain pattern is the same on every render.
 */
public class GrainFilter extends ImageFilter {

    private float grain;

    public void setGrain(float grain) {
        this.grain = grain;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float noise = (random.nextFloat() * 2 - 1) * grain * 64;
            pixels[i] = (p & 0xff000000) | clamp(((p >> 16) & 0xff) + noise) << 16
                    | clamp(((p >> 8) & 0xff) + noise) << 8 | clamp((p & 0xff) + noise);
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
