/*
 * Stand-in for MediaPlayer-Extended's MediaPlayer, which no registry serves: a player over
 * android.media.MediaPlayer with the members the app calls.
 */
package net.protyposis.android.mediaplayer;

import android.media.PlaybackParams;

public class MediaPlayer {

    final android.media.MediaPlayer player = new android.media.MediaPlayer();
    SeekMode seekMode = SeekMode.FAST_EXACT;

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    /**
     * Below API 23 this stub ignores the speed, whereas the library changes playback speed on
     * older devices too.
     */
    void setPlaybackSpeed(float speed) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    void seekTo(int msec) {
        if (android.os.Build.VERSION.SDK_INT >= 26 && seekMode == SeekMode.FAST_EXACT) {
            player.seekTo(msec, android.media.MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo(msec);
        }
    }

    public enum SeekMode {
        FAST_EXACT, PRECISE
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }
}
