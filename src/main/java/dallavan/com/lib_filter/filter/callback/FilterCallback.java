/*
 * Receives the bitmap that a filter run produced.
 */
package dallavan.com.lib_filter.filter.callback;

import android.graphics.Bitmap;

public interface FilterCallback {
    void onComplete(Bitmap bitmap);
}
