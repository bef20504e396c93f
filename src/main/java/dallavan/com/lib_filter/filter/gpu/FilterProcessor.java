package dallavan.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import dallavan.com.lib_filter.filter.callback.FilterCallback;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;

/**
 * Renders a picture through a filter off the main thread; the callback gets it on the main thread.
 */
public class FilterProcessor {

    public static void process(final Bitmap bitmap, final ImageFilter filter, final FilterCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return filter.apply(bitmap);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                callback.onComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
