/*
 * Chains filters: each one receives the bitmap the previous one returned, and the group returns
 * the last result. The list passed in is kept by reference, not copied. Adding through addFilter,
 * or through the list from getFilters, therefore changes the caller's list and the next apply.
 */
package dallavan.com.lib_filter.filter.gpu.core;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Applies its filters one after the other, in the order of the list.
 */
public class ImageFilterGroup extends ImageFilter {

    private final List<ImageFilter> filters;

    public ImageFilterGroup(List<ImageFilter> filters) {
        this.filters = filters;
    }

    public List<ImageFilter> getFilters() {
        return filters;
    }

    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // With an empty list the source object itself is returned, not a new bitmap.
        Bitmap result = source;
        for (ImageFilter filter : filters) {
            result = filter.apply(result);
        }
        return result;
    }
}
