/*
 * An image view that keeps the unfiltered source and its filter apart and shows the filtered copy.
 * Setting either one redraws it, and requestRender redraws after the filter object's own values
 * have changed.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Shows its image through its filter; requestRender draws it again after the filter changed.
 */
public class GPUImageView extends AppCompatImageView {

    private Bitmap image;
    private ImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        requestRender();
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        if (image != null) {
            // Nothing is shown until an image is set, and with no filter the source is shown as it
            // is. Each call runs the filter over the whole image on the calling thread.
            setImageBitmap(filter == null ? image : filter.apply(image));
        }
    }
}
