/*
 * Writes a bitmap on a background thread to a JPEG named with a timestamp in the public pictures
 * folder. It then adds a MediaStore row for the file so galleries can list it. On the main thread
 * it shows a toast with the saved path or a failure message. The task holds the activity for the
 * content resolver, the strings and the toast.
 */
package com.dallavan.reversevideo.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dallavan.reversevideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Saves the picture as a new JPEG in the pictures folder and MediaStore, and says where.
     */
    public static class ImageSaveTask extends AsyncTask<Void, Void, String> {

        private final Activity activity;
        private final Bitmap bitmap;

        public ImageSaveTask(Activity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... voids) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Dallavan_reverse");
            // The result of mkdirs is ignored. If the folder is missing, opening the stream throws
            // an IOException and the task reports failure.
            folder.mkdirs();
            // The current time in milliseconds makes each file name differ between saves.
            File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The JPEG is written at quality 95 of 100. try-with-resources closes the stream
                // before MediaStore is told about the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                // onPostExecute reads a null path as failure.
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return file.getPath();
        }

        @Override
        protected void onPostExecute(String path) {
            // A null path picks the save_failed string. Any other path is put into saved_to.
            Toast.makeText(activity, path == null ? activity.getString(R.string.save_failed)
                    : activity.getString(R.string.saved_to, path), Toast.LENGTH_LONG).show();
        }
    }
}
