/*
 * Stand-in for MediaPlayer-Extended's VideoView, which no registry serves: a SurfaceView that
 * plays its video through the MediaPlayer stand-in, at a settable speed.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private boolean prepared;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mediaPlayer.player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
            }
        });
        mediaPlayer.player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
            }
        });
    }

    public void setVideoURI(Uri uri) {
        try {
            prepared = false;
            mediaPlayer.player.reset();
            mediaPlayer.player.setDataSource(getContext(), uri);
            mediaPlayer.player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setSeekMode(MediaPlayer.SeekMode seekMode) {
        mediaPlayer.seekMode = seekMode;
    }

    public void setPlaybackSpeed(float speed) {
        if (prepared) {
            mediaPlayer.setPlaybackSpeed(speed);
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.player.start();
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.player.pause();
        }
    }

    /**
     * Before preparation this stub drops the seek, as it drops start, where the library's view
     * holds both until the video is prepared.
     */
    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.player.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.player.getCurrentPosition() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.player.setDisplay(null);
    }
}
