/*
 * Holds shared helpers for the reverse-video flow: alert dialogs, output paths under the Movies
 * folder or a stored preference, an ffmpeg cut run on the AsyncTask thread pool, and MediaStore
 * rows for finished videos. insertVideo creates a row that carries the ALBUM name and returns its
 * id. deleteVideo, updateDuration and renameVideo later find that row by this id through the BY_ID
 * selection.
 */
package com.dallavan.reversevideo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.aes.ffmpeg.wrapper.FFmpegWrapper;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.gallery.VideoAdapter;
import com.dallavan.reversevideo.gallery.VideoLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialogs, output paths, the ffmpeg cut and the MediaStore rows of the studio's videos (album
 * Dallavan_reverse, as VideoLoader selects them).
 */
public class DialogUtils {

    public static final String ALBUM = "Dallavan_reverse";
    /**
     * Selects one row by _ID. Callers pass the id as the single selection argument, so it is bound
     * as a value and not written into the SQL text.
     */
    private static final String BY_ID = MediaStore.Video.Media._ID + " = ?";

    public static String getDefaultVideoPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ALBUM).getPath();
    }

    /**
     * A new file in the folder stored under "video_path", or the default folder.
     */
    public static String getOutputPath(Context context) {
        // The stored folder is used when the key exists. mkdirs creates any missing parents and
        // does nothing if the folder is already there.
        File folder = new File(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("video_path", getDefaultVideoPath()));
        folder.mkdirs();
        // Milliseconds in the stamp keep two outputs made in the same second apart, for example
        // reverse_yyyyMMdd_HHmmss_SSS.mp4.
        String name = "reverse_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(folder, name).getPath();
    }

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(int ms) {
        // Integer division drops the partial second. For example, 3725000 ms is 3725 s and gives
        // 1:02:05, while 65000 ms gives 1:05.
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour the minutes are not padded, so 9 minutes 5 seconds prints as 9:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void showDialog(Context context, int title, int message) {
        // With a null listener the OK button only closes the dialog.
        showDialog(context, title, message, null);
    }

    public static void showDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, listener).show();
    }

    /**
     * Like showDialog, but only OK closes it.
     */
    public static void showMessageDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        // Because the dialog cannot be cancelled, back and taps outside do not close it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, listener).show();
    }

    /**
     * Cuts [startS, endS] seconds off the main thread; the listener hears the outcome on it.
     */
    public static void cutVideo(final String inPath, final String outPath, final int startS, final int endS,
                                final VideoAdapter.OnCutFinishedListener listener) {
        // THREAD_POOL_EXECUTOR lets the cut run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A zero return from the wrapper counts as success, and any other value as
                // failure.
                return FFmpegWrapper.cutMediaFile(inPath, outPath, startS, endS) == 0;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so the listener may update views.
                listener.onFinished(success);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the video file to MediaStore in the studio's album and returns its id, or -1.
     */
    public static int insertVideo(Context context, String path, float rating) {
        File file = new File(path);
        String name = file.getName();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // The title is the name without its last extension: reverse_x.mp4 becomes reverse_x, and a
        // name without a dot is kept whole.
        values.put(MediaStore.Video.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.ALBUM, ALBUM);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        // DATE_TAKEN is stored in milliseconds and DATE_ADDED in seconds, hence the division by
        // 1000.
        values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Video.Media.DURATION, VideoLoader.getVideoDuration(file));
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // The rating is stored in the TAGS column.
        values.put(MediaStore.Video.Media.TAGS, rating);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The last path segment of the returned content uri is the new row's id. If insert returns
        // null, the method returns -1.
        return uri == null ? -1 : Integer.parseInt(uri.getLastPathSegment());
    }

    public static void deleteVideo(int id, ContentResolver resolver) {
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, BY_ID, new String[]{String.valueOf(id)});
    }

    /**
     * Overwrites only the DURATION of the row with this id. Its other columns stay as they are.
     */
    public static void updateDuration(int id, int duration, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, duration);
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, BY_ID, new String[]{String.valueOf(id)});
    }

    /**
     * Points the row at a new path and title, and takes the display name from the new path's file
     * name. The file itself is not moved here.
     */
    public static void renameVideo(String title, String path, int id, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.DATA, path);
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, BY_ID, new String[]{String.valueOf(id)});
    }
}
