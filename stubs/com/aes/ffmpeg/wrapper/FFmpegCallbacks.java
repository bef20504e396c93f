/*
 * Stand-in for the AES FFmpeg wrapper library's progress hub, which no registry serves. It hands
 * the progress that FFmpegWrapper reads from Debian's ffmpeg to every registered listener.
 */
package com.aes.ffmpeg.wrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FFmpegCallbacks {

    private static final FFmpegCallbacks INSTANCE = new FFmpegCallbacks();
    private final List<OnProgressUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public static FFmpegCallbacks getInstance() {
        return INSTANCE;
    }

    public void registerProgress(OnProgressUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterProgress(OnProgressUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called from the thread that runs ffmpeg, with the percentage done.
     */
    public void onProgressUpdate(int progress) {
        for (OnProgressUpdateListener listener : listeners) {
            listener.onProgressUpdate(progress);
        }
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress);
    }
}
