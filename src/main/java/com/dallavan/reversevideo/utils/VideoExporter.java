/*
 * Builds ffmpeg argument lists for two jobs, runs them on the AsyncTask thread pool and reports
 * back on the main thread. reverse trims a time window and plays its video backwards, and its
 * sound too unless muted. export retimes a whole video and takes its audio either from a looped
 * music file or from the video's own track at the new tempo. It encodes with quality settings from
 * preferences and adds the result to MediaStore through DialogUtils.insertVideo. atempo builds the
 * audio speed filter that export uses for the video's own sound.
 */
package com.dallavan.reversevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.aes.ffmpeg.wrapper.FFmpegWrapper;
import com.dallavan.reversevideo.gallery.VideoLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ffmpeg work of the video flow, run off the main thread; the callbacks come on it.
 */
public class VideoExporter {

    /**
     * Reverses [startS, endS] seconds of a video into outPath, its sound too unless muted.
     */
    public static void reverse(Context context, final String path, final int startS, final int endS,
                               final boolean muteAudio, final String outPath, final ReverseCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A null path, or a window that is empty or runs backwards, fails at once without
                // starting ffmpeg.
                if (path == null || endS <= startS) {
                    return false;
                }
                // -ss and -t placed before -i seek the input and limit it to endS - startS
                // seconds. For example, a window from 3 to 8 gives -ss 3 -t 5.
                List<String> args = new ArrayList<>(Arrays.asList("-ss", String.valueOf(startS),
                        "-t", String.valueOf(endS - startS), "-i", path, "-vf", "reverse"));
                // -an drops the audio. Otherwise areverse reverses the sound to match the reversed
                // video.
                args.addAll(muteAudio ? Arrays.asList("-an") : Arrays.asList("-af", "areverse"));
                args.add(outPath);
                // The window length is also passed to the wrapper in milliseconds, for example
                // 5000 for a 5 s window.
                return FFmpegWrapper.execute((endS - startS) * 1000L, args.toArray(new String[0])) == 0;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // keepAudio is true only when the sound was not muted.
                    callback.onVideoProcessed(outPath, !muteAudio);
                } else {
                    callback.onVideoError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the video at the given speed into outPath with the music (looped over the whole
     * video) or else its own sound, in the quality the settings give, then adds it to MediaStore.
     */
    public static void export(final Context context, final String musicPath, final float speed, final String videoPath,
                              final String outPath, final ExportListener listener) {
        // onEditorReady is called at once, on the caller's thread, before any preference is read
        // or any work starts.
        listener.onEditorReady();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The settings are stored as strings and parsed here on the calling thread. parseInt
        // throws if a value is not a number.
        final int videoQuality = Integer.parseInt(prefs.getString("video_quality", "80"));
        final int audioQuality = Integer.parseInt(prefs.getString("audio_quality", "80"));
        final String preset = prefs.getString("encoder_mode", "ultrafast");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The expected output length: for example, a 10000 ms video at speed 2 gives 5000
                // ms.
                long outMs = (long) (VideoLoader.getVideoDuration(new File(videoPath)) / speed);
                List<String> args = new ArrayList<>(Arrays.asList("-i", videoPath));
                if (musicPath != null) {
                    // -stream_loop -1 repeats the music input without end, so -shortest ends the
                    // output together with the video. Video comes from input 0 and audio from
                    // input 1.
                    args.addAll(Arrays.asList("-stream_loop", "-1", "-i", musicPath, "-map", "0:v", "-map", "1:a",
                            "-shortest"));
                } else {
                    // 0:a? maps the video's own audio only if it has any. atempo changes that
                    // sound's speed by the same factor as the video.
                    args.addAll(Arrays.asList("-map", "0:v", "-map", "0:a?", "-af", atempo(speed)));
                }
                // setpts=PTS/speed rescales the timestamps, so speed 2 halves them. The CRF comes
                // from quality: 80 gives 51 - 26 = 25 and 100 gives 18. The audio bitrate for 80
                // is 32 + 128 = 160k, and for 100 it is 192k.
                args.addAll(Arrays.asList("-vf", String.format(Locale.US, "setpts=PTS/%f", speed),
                        "-c:v", "libx264", "-preset", preset, "-crf", String.valueOf(51 - videoQuality * 33 / 100),
                        "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", (32 + audioQuality * 160 / 100) + "k", outPath));
                // A nonzero exit code returns -1, which onPostExecute treats as failure.
                if (FFmpegWrapper.execute(outMs, args.toArray(new String[0])) != 0) {
                    return -1;
                }
                // The MediaStore id is -1 when insert returns no uri, so both an ffmpeg failure
                // and an insert failure end in onSaveFailure.
                return DialogUtils.insertVideo(context, outPath, 0);
            }

            @Override
            protected void onPostExecute(Integer id) {
                if (id < 0) {
                    listener.onSaveFailure();
                } else {
                    listener.onSaveSuccess(outPath, id);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ffmpeg's atempo takes 0.5 to 2 at a time, so slower speeds chain halvings.
     */
    static String atempo(float speed) {
        StringBuilder filter = new StringBuilder();
        // For example, speed 0.2 becomes 0.4 and then 0.8, which gives
        // atempo=0.5,atempo=0.5,atempo=0.800000.
        while (speed < 0.5f) {
            filter.append("atempo=0.5,");
            speed *= 2;
        }
        return filter.append(String.format(Locale.US, "atempo=%f", speed)).toString();
    }

    public interface ReverseCallback {
        void onVideoProcessed(String path, boolean keepAudio);

        void onVideoError();
    }

    public interface ExportListener {
        void onEditorReady();

        void onSaveSuccess(String path, int mediaStoreId);

        void onSaveFailure();
    }
}
