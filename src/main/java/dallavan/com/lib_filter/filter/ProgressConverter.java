package dallavan.com.lib_filter.filter;

/**
 * Seek bar positions to filter values. The bars run from 0 to 100 (levels to 50) with the
 * unchanged picture at 50 for brightness, contrast, saturation, hue and sharpness, and at 0 for
 * levels, tint and grain.
 */
public class ProgressConverter {

    public static float toBrightness(int progress) {
        return (progress - 50) / 100f;
    }

    public static float toContrast(int progress) {
        return progress / 50f;
    }

    public static float toSaturation(int progress) {
        return progress / 50f;
    }

    public static float toHue(int progress) {
        return (progress - 50) * 3.6f;
    }

    public static float toSharpness(int progress) {
        return (progress - 50) / 12.5f;
    }

    public static float toLevel(int progress) {
        return progress / 100f;
    }

    public static float toTint(int progress) {
        return progress / 100f;
    }

    public static float toGrain(int progress) {
        return progress / 100f;
    }
}
