/*
 * Loads the app's album of videos from MediaStore on a background thread and hands them, grouped
 * by month, to a listener. doInBackground queries the rows newest first, groupByMonth buckets them
 * into one VideoFolder per calendar month, and readVideo turns each row into a VideoItem.
 * onPostExecute then passes the list to the listener given to setListener. getVideoDuration is a
 * separate static helper that the adapter calls after replacing a file with its cut version.
 */
package com.dallavan.reversevideo.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoLoader extends AsyncTask<Object, Void, List<VideoFolder>> {

    /**
     * Reused by groupByMonth for every row to turn DATE_TAKEN into a month.
     */
    Calendar calendar = Calendar.getInstance();
    private Context context;
    private VideoLoadListener listener;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads the container's duration in milliseconds. It returns 0 when the value is missing or
     * not a number, because Integer.valueOf throws and the catch keeps the default.
     */
    public static int getVideoDuration(File file) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getPath());

        String durationStr = "";
        int duration = 0;
        try {

            durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            duration = Integer.valueOf(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    @Override
    protected List<VideoFolder> doInBackground(Object... params) {
        return queryVideos();
    }

    protected List<VideoFolder> queryVideos(Integer... offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.CATEGORY,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.TAGS
        };

        // Only rows whose album is exactly Dallavan_reverse are returned.
        String selection = MediaStore.Video.Media.ALBUM + "= 'Dallavan_reverse'";
        ContentResolver cr = context.getContentResolver();
        Cursor videoCursor = cr.query(uri, projection, selection, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        // When the resolver returns a null cursor, an empty list is returned instead.
        List<VideoFolder> videos = videoCursor == null ? new ArrayList<VideoFolder>() : groupByMonth(videoCursor);
        if (videoCursor != null) {
            videoCursor.close();
        }
        return videos;
    }

    // One folder per calendar month, returned from December down to January.
    private List<VideoFolder> groupByMonth(Cursor cursor) {
        VideoFolder[] array = new VideoFolder[12];

        // Rewinds to before the first row, so the loop's first moveToNext lands on row 0.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
            // Calendar.MONTH runs from 0 for January to 11 for December, matching the twelve
            // slots. Only the month is used, so the same month of different years shares one
            // folder. Rows arrive newest first, so each folder stays in descending date order.
            int month = calendar.get(Calendar.MONTH);

            if (array[month] == null) {
                array[month] = new VideoFolder();

                // The header is made with the month's first row and named in long form in the
                // default locale.
                String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                array[month].setHeader(new VideoFolder.MonthHeader(monthName));
            }
            array[month].getVideos().add(readVideo(cursor));
        }

        List<VideoFolder> result = new ArrayList<>();

        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] != null) {
                result.add(array[i]);
            }
        }

        return result;
    }

    /**
     * Builds an item from the cursor's current row. The thumbnail is left null, because the
     * adapter loads thumbnails from MediaStore on each bind. TAGS is read as a float through
     * getColumnIndexOrThrow, so a missing column throws.
     */
    private VideoFolder.VideoItem readVideo(Cursor cursor) {
        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        String category = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.CATEGORY));
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        float tags = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TAGS));

        VideoFolder.VideoItem item = new VideoFolder.VideoItem(duration, dateTaken,
                title, null, path, id);

        item.category = category;

        item.rating = tags;

        return item;
    }

    /**
     * Runs on the main thread once the query finishes.
     */
    @Override
    protected void onPostExecute(List<VideoFolder> videos) {
        deliverResult(videos);
    }

    protected void deliverResult(List<VideoFolder> videos) {
        // Without a listener the result is dropped, so setListener has to be called before the
        // task finishes.
        if (listener != null) {
            listener.onVideosLoaded(videos);
        }
    }

    public void setListener(VideoLoadListener listener) {
        this.listener = listener;
    }

    public interface VideoLoadListener {
        void onVideosLoaded(List<VideoFolder> videos);
    }
}
