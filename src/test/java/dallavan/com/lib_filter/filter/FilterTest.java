/*
 * Checks the image filters by running each one over a tiny solid bitmap and reading back one
 * pixel. Expected channels allow an error of 2. Single filters are checked against hand-worked
 * numbers, and the neighbourhood filters against a single bright dot. Groups are checked for the
 * order in which they apply their filters. A final test pins the values that ProgressConverter
 * maps seek-bar positions to.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import dallavan.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.HueFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.LevelsFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.SharpnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.TintFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilterGroup;
import dallavan.com.lib_filter.filter.gpu.effect.GrainFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    private static Bitmap filled(int color) {
        // A 4x4 bitmap is enough for a pixel such as (1, 1) to have a full ring of neighbours.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertColor(int r, int g, int b, int color) {
        assertEquals(r, Color.red(color), 2);
        assertEquals(g, Color.green(color), 2);
        assertEquals(b, Color.blue(color), 2);
    }

    private static int after(ImageFilter filter, int color) {
        return filter.apply(filled(color)).getPixel(1, 1);
    }

    @Test
    public void eachColourFilterMovesAKnownColourAsItsValueSays() {
        // 100 + 0.2 * 255 = 151 on each channel.
        assertColor(151, 151, 151, after(new BrightnessFilter(0.2f), Color.rgb(100, 100, 100)));
        // The numbers fit (v - 128) * 2 + 128: 100 gives 72 and 150 gives 172, while 200 gives
        // 272, which clamps to 255.
        assertColor(72, 172, 255, after(new ContrastFilter(2f), Color.rgb(100, 150, 200)));
        int grey = after(new SaturationFilter(0f), Color.rgb(200, 100, 50));
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        int turned = after(new HueFilter(120f), Color.rgb(200, 0, 0));
        assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
        // Grey 100 becomes 130/70/130: red and blue rise by 30 and green falls by 30.
        assertColor(130, 70, 130, after(new TintFilter(1f, 1f), Color.rgb(100, 100, 100)));
        // Traced as (v / 255 - 0.2) / (1 - 0.2): 51 maps to 0, 153 (0.6) to 0.5, about 128, and
        // 255 stays 255.
        assertColor(0, 128, 255, after(new LevelsFilter(0.2f, 1f, 1f), Color.rgb(51, 153, 255)));
    }

    @Test
    public void sharpnessAndGrainWorkOnTheirNeighbourhoodAndKeepFlatAreasAndAlpha() {
        Bitmap dot = filled(Color.rgb(100, 100, 100));
        dot.setPixel(1, 1, Color.rgb(140, 140, 140));
        Bitmap sharp = new SharpnessFilter(1f).apply(dot);
        // The centre gains its difference from its neighbours once more: 140 + (140 - 100) = 180.
        assertColor(180, 180, 180, sharp.getPixel(1, 1));
        // Pixel (3, 3) is two pixels from the dot, so its whole neighbourhood is flat 100 and it
        // keeps that value.
        assertColor(100, 100, 100, sharp.getPixel(3, 3));

        GrainFilter grain = new GrainFilter();
        grain.setGrain(0f);
        assertColor(128, 128, 128, after(grain, Color.argb(200, 128, 128, 128)));
        grain.setGrain(1f);
        Bitmap grained = grain.apply(filled(Color.argb(200, 128, 128, 128)));
        // At full grain, two pixels of one flat colour must come out different, and alpha 200 must
        // stay unchanged.
        assertNotEquals(grained.getPixel(0, 0), grained.getPixel(3, 3));
        assertEquals(200, Color.alpha(grained.getPixel(2, 2)));
    }

    @Test
    public void aGroupAppliesItsFiltersInOrder() {
        ImageFilterGroup brightThenFlat = new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(
                new BrightnessFilter(0.5f), new ContrastFilter(0f))));
        // Brightening first does not matter here: contrast 0 afterwards flattens every channel to
        // mid grey 128.
        assertColor(128, 128, 128, after(brightThenFlat, Color.rgb(10, 60, 90)));
        ImageFilterGroup flatThenBright = new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(
                new ContrastFilter(0f))));
        flatThenBright.addFilter(new BrightnessFilter(0.5f));
        // addFilter appends after the contrast filter, so the grey 128 is brightened by 127.5 and
        // clamps to 255.
        assertColor(255, 255, 255, after(flatThenBright, Color.rgb(10, 60, 90)));
    }

    @Test
    public void theSeekBarsEndsGiveTheFiltersRanges() {
        // Each line pins one seek-bar position to a filter value. The centre, 50, gives the
        // identity values 0 for brightness and 1 for contrast.
        assertEquals(-0.5f, ProgressConverter.toBrightness(0), 0);
        assertEquals(0f, ProgressConverter.toBrightness(50), 0);
        assertEquals(1f, ProgressConverter.toContrast(50), 0);
        assertEquals(2f, ProgressConverter.toSaturation(100), 0);
        assertEquals(-180f, ProgressConverter.toHue(0), 0);
        assertEquals(180f, ProgressConverter.toHue(100), 0);
        assertEquals(4f, ProgressConverter.toSharpness(100), 0);
        assertEquals(0.5f, ProgressConverter.toLevel(50), 0);
        assertEquals(0f, ProgressConverter.toTint(0), 0);
        assertEquals(1f, ProgressConverter.toGrain(100), 0);
    }
}
