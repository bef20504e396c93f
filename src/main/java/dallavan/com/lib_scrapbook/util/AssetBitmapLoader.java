/*
 * Opens the path through the AssetManager and decodes the stream with BitmapFactory;
 * try-with-resources closes the stream. A missing asset raises IOException and gives null, and a
 * file BitmapFactory cannot decode also gives null.
 */
package dallavan.com.lib_scrapbook.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {

    /**
     * The picture at an asset path, or null.
     */
    public static Bitmap load(Resources resources, String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
