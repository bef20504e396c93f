/*
 * Editor screen that plays one video, lets the user change its playback speed, and lays a trimmed
 * music track over it before exporting. The video path comes from the arguments. setupVideoPlayer
 * shows a wait dialog until the player is prepared, then wires the time bar, which counts playback
 * time (video time divided by speed). Choosing music opens the music screen for a result.
 * FFmpegWrapper cuts the chosen segment on a background thread into a temporary file, which then
 * feeds a looping MediaPlayer that follows the video's play, pause and seek events. Saving hands
 * the music path, speed and video path to VideoExporter and swaps in SavedVideoFragment on
 * success.
 */
package com.dallavan.reversevideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aes.ffmpeg.wrapper.FFmpegWrapper;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.custom.video.MyVideoView;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.dallavan.reversevideo.utils.AppRater;
import com.dallavan.reversevideo.utils.DebugLog;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.FileUtils;
import com.dallavan.reversevideo.utils.VideoExporter;

public class VideoEditorFragment extends BaseFragment implements View.OnClickListener, VideoExporter.ExportListener {

    private static final String TAG = VideoEditorFragment.class.getSimpleName();
    /**
     * Argument key for the last video position in ms. onPause writes it, and it is read on resume,
     * after prepare, and when a new music player is ready.
     */
    private static final String KEY_CURRENT_POS = "current_pos";
    /**
     * Extras returned by the music screen: start_audio_time and end_audio_time in ms, and
     * music_path, which startAudioMerge overwrites with the cut file. Null means no music.
     */
    private Bundle musicBundle;
    /**
     * Plays the cut music segment. It is null when no music is set or the cut failed.
     */
    private MediaPlayer audioPlayer;
    private WaitFragment waitFragment;
    SavingFragment savingFragment;
    private MyVideoView videoView = null;
    AppCompatSeekBar timeSeekBar, speedSeekBar;
    /**
     * Current playback speed. Video time is divided by it to get time-bar values, and bar values
     * are multiplied by it to get video time back.
     */
    private float speed = 1;
    AppCompatImageView playButton;

    /**
     * While playing, shows the position scaled by speed once a second, e.g. 6000 ms at 2x gives
     * progress 3000. It is posted on play and removed on pause and on completion.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            timeSeekBar.setProgress((int) (videoView.getCurrentPosition() / speed));
            timeSeekBar.postDelayed(progressUpdater, 1000);
        }
    };

    TextView speedText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + savedInstanceState);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.main_editor_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        setupVideoPlayer();
        setupSpeedControls();
        setupToolbar();
    }

    private void setupToolbar() {
        VideoFunActivity activity = (VideoFunActivity) getActivity();
        // The cast requires the host to be a VideoFunActivity.
        activity.getSupportActionBar().show();
        Toolbar toolbar = activity.getToolbar();
        toolbar.setTitle(R.string.editor);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved by onPause. The player may not be prepared yet, so
        // onPrepared seeks to the same value again.
        videoView.seekTo(getArguments().getInt(KEY_CURRENT_POS, 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Stored in the arguments bundle, which stays with the fragment instance, so the position
        // survives a pause and resume.
        getArguments().putInt(KEY_CURRENT_POS,videoView.getCurrentPosition());
    }

    private void setupVideoPlayer() {
        // One wait dialog is reused for the first prepare and for each music cut.
        if (waitFragment == null) {
            waitFragment = new WaitFragment();
        }
        waitFragment.show(getActivity().getSupportFragmentManager(), null);
        timeSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.time_seekbar);
        videoView = (MyVideoView) getView().findViewById(R.id.surface_view);
        String path = getArguments().getString("bundle_path_path");
        videoView.setVideoURI(Uri.parse(path));
        // Controls stay disabled until onPrepared turns them back on, so the video cannot be
        // started before it is prepared.
        videoView.setDisableControllerBtn(true);
        videoView.setOnPreparedListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onPrepare");
                if (waitFragment.isAdded()) {
                    waitFragment.dismiss();
                }
                videoView.setDisableControllerBtn(false);
                videoView.setSeekMode(net.protyposis.android.mediaplayer.MediaPlayer.SeekMode.FAST_EXACT);
                // When music is chosen, the video's own sound is muted so only the music is heard.
                if (musicBundle != null) {
                    videoView.getMediaPlayer().setVolume(0.0f);
                }
                //VIDEO SEEKBAR
                timeSeekBar.setMax(videoView.getDuration());
                timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // The bar is scaled by the speed, so its value is turned back into
                            // video time.
                            videoView.seekTo((int) (progress * speed));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Dragging pauses both tracks. Releasing restarts the video, and its play
                        // event restarts the music.
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        videoView.start();
                    }
                });
                videoView.seekTo(getArguments().getInt(KEY_CURRENT_POS, 0));
                // Re-applies the speed bar's value to the newly prepared player. This also
                // rescales the time bar, whose max was just set to the full duration, to duration
                // divided by speed.
                applySpeedProgress(speedSeekBar.getProgress());
            }
        });
        videoView.setMediaListener(new MyVideoView.MediaListener() {
            @Override
            public void onVideoPlay() {
                Log.d(TAG, "AAAAAAAAAAAAAAAAAAAAA");
                if (audioPlayer != null) {
                    // The music starts with the video at the position set by the last seek event.
                    audioPlayer.start();
                }
                playButton.setImageResource(R.drawable.ic_pause_white_24dp);
                timeSeekBar.postDelayed(progressUpdater, 1000);
                completed = false;
            }

            @Override
            public void onVideoPause() {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    handler.removeCallbacks(audioSyncRunnable);
                }
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                timeSeekBar.removeCallbacks(progressUpdater);
            }

            @Override
            public void onVideoSeek(long position) {
                Log.d(TAG, "onSeek");
                if (audioPlayer != null) {
                    // Wraps the video position into the music length, e.g. a video at 45000 ms
                    // with 20000 ms of music seeks the music to 5000 ms.
                    audioPlayer.seekTo((int) (position % audioPlayer.getDuration()));
                }
            }
        });
        videoView.setOnCompletionListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion video view");
                completed = true;
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                timeSeekBar.removeCallbacks(progressUpdater);
                // Puts the bar at its end in playback time, since the last one-second tick may
                // have fallen short of it.
                timeSeekBar.setProgress((int) (videoView.getDuration() / speed));
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment. It carries the music
     * sync callbacks.
     */
    private Handler handler = new Handler();

    private void setupSpeedControls() {
        assert getView() != null;
        getView().findViewById(R.id.add_music_btn).setOnClickListener(this);
        playButton = (AppCompatImageView) getView().findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        speedText = (TextView) getView().findViewById(R.id.speed_tv);
        speedSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.speed_seekbar);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags are applied. applySpeedProgress sets the bar's value itself,
                    // and this check keeps that from calling it again.
                    applySpeedProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(ticker, 1000);
        }
    };

    /**
     * Turns a bar value into a speed, writes it back to the bar and label, and, when the player
     * exists, changes the playback speed and rescales the time bar. For example, progress 3 gives
     * 1.0x.
     */
    private void applySpeedProgress(int progress) {
        Log.d(TAG, "invalidate progress");
        speed = progressToSpeed(progress);
        speedSeekBar.setProgress(progress);
        speedText.setText(speed + "x");
        if (videoView != null) {
            videoView.setPlaybackSpeed(speed);
            updateSeekBar(speed);
        }
    }

    private void applySpeed(float speed) {
        Log.d(TAG, "invalidate Speed");
        this.speed = speed;
        speedSeekBar.setProgress((int) (speedSeekBar.getMax() * speed / 2));
        speedText.setText(this.speed + "x");
        if (videoView != null) {
            videoView.setPlaybackSpeed(this.speed);
            updateSeekBar(this.speed);
        }
    }

    // The time seek bar is scaled to the playback time at the given speed
    private void updateSeekBar(float newSpeed) {
        // E.g. 10000 ms at 0.5x gives a max of 20000. The current position is scaled the same way,
        // and the int casts truncate.
        timeSeekBar.setMax((int) (videoView.getDuration() / newSpeed));
        timeSeekBar.setProgress((int) (videoView.getCurrentPosition() / newSpeed));

    }

    // Speed steps of 0.25x, starting at 0.25x
    private float progressToSpeed(int p) {
        // p = 0 gives 0.25x, p = 3 gives 1.0x and p = 7 gives 2.0x. The bar's max sets the top
        // speed.
        return 0.25f + p * 0.25f;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_btn:
                // The video view's play and pause events then drive the music, the icon and the
                // time bar through the MediaListener.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                break;

            case R.id.add_music_btn:
                Intent i = new Intent(getContext(), VideoFunActivity.class);
                i.putExtra("fragment_video", 3);
                // Sends -1 when no music is set.
                i.putExtra("id_music_sql", musicBundle != null ? musicBundle.getInt("id_music_sql", -1) : -1);
                // Request code 223 is matched again in onActivityResult.
                startActivityForResult(i, 223);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 223) {
            //CUT AUDIO
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onResultMusic OK");
                // The returned extras become the music bundle, replacing any earlier choice.
                musicBundle = data.getExtras();
                startAudioMerge();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "onResultMusic CANCEL -- do nothing");
            } else if (resultCode == 1) {
                Log.d(TAG, "onResultMusic remove music");
                musicBundle = null;
                releaseAudioPlayer();
            }
        }
    }

    private void startAudioMerge() {
        // Drops the previous music player before one is built for the new segment.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        waitFragment.show(getActivity().getSupportFragmentManager(), null);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String musicPathTmp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + "/au_tmp."
                        + FileUtils.getExtension(getMusicPath());
                // Start and end are rounded from ms to whole seconds, e.g. 1499 ms and 30500 ms
                // become 1 and 31. A result of 0 is treated as success.
                int result = FFmpegWrapper.cutMediaFile(getMusicPath(), musicPathTmp, Math.round(getAudioStartTime() / 1000f), Math.round(getAudioEndTime() / 1000f));
                if (result == 0) {
                    DebugLog.log(TAG, "music path temp = " + musicPathTmp);
                    // From here the bundle points at the cut file, so the export uses the trimmed
                    // music.
                    musicBundle.putString("music_path", musicPathTmp);
                    DebugLog.log(TAG, "create audio player");
                    try {
                        audioPlayer = new MediaPlayer();
                        audioPlayer.setDataSource(musicPathTmp);
                        audioPlayer.prepare();
                        // Restarts on completion, so the segment loops.
                        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                audioPlayer.start();
                            }
                        });
                    } catch (Exception e) {
                        // Failures are only logged. onPostExecute then reports a missing player,
                        // or one without a positive duration.
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The screen was destroyed during the cut, so the new player is released here.
                if (getActivity() == null) {
                    releaseAudioPlayer();
                    return;
                }
                // Covers a failed cut, which leaves the player null, and a player that reports no
                // positive duration.
                if (audioPlayer == null || audioPlayer.getDuration() <= 0) {
                    Toast.makeText(getContext(), R.string.wrong_audio, Toast.LENGTH_LONG).show();
                    releaseAudioPlayer();
                }
                waitFragment.dismissAllowingStateLoss();
                if (audioPlayer != null) {
                    // Lines the music up with the saved video position, which defaults to 0.
                    audioPlayer.seekTo(getArguments().getInt(KEY_CURRENT_POS));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void releaseAudioPlayer() {
        // Does nothing when no player exists. Clearing the field makes every later null check see
        // no music.
        if (audioPlayer != null) {
            DebugLog.log(TAG, "release audio player");
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    // Loops the selected audio segment while the video is playing
    private Runnable audioSyncRunnable = new Runnable() {
        @Override
        public void run() {
            audioPlayer.seekTo(getAudioStartTime());
            if (videoView.isPlaying()) {
                // Reposts itself once per segment length, e.g. every 15000 ms for a start of 5000
                // ms and an end of 20000 ms, and stops once the video is no longer playing.
                handler.postDelayed(audioSyncRunnable, getAudioEndTime() - getAudioStartTime());
            }
        }
    };

    @Override
    public void onEditorReady() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gift:
                AppRater.show(getActivity());
                break;
            case R.id.action_save:
                if(audioPlayer!=null){
                    audioPlayer.stop();
                }
                if(videoView!=null&&videoView.isPlaying()){
                    videoView.pause();
                }
                if (savingFragment == null) {
                    savingFragment = new SavingFragment();
                }
                savingFragment.show(getActivity().getSupportFragmentManager(), null);
                // Exports with the current speed and the cut music path, which is null when no
                // music is set. The outcome arrives through onSaveSuccess or onSaveFailure.
                VideoExporter.export(getContext(), getMusicPath(), speed, getArguments().getString("bundle_path_path"), DialogUtils.getOutputPath(getContext()), this);
                break;
        }
        return false;
    }

    @Override
    public void onSaveSuccess(String videoPath, int id) {
        Log.d(TAG, "onSaveSuccess");
        if (savingFragment != null) {
            savingFragment.dismissAllowingStateLoss();
        }
        SavedVideoFragment videoFragment = new SavedVideoFragment();
        Bundle data = new Bundle();
        data.putString("bundle_path_path", videoPath);
        data.putInt("video_id", id);
        videoFragment.setArguments(data);
        // commitAllowingStateLoss lets the swap go through even when the callback arrives after
        // the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, videoFragment).commitAllowingStateLoss();
    }

    @Override
    public void onSaveFailure() {
        DebugLog.log(TAG, "onSaveFailure");
        if (savingFragment != null) {
            savingFragment.dismissAllowingStateLoss();
        }
        DialogUtils.showMessageDialog(getContext(), R.string.error, R.string.error_message_merge, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the error dialog leaves the editor.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the music player and drops any pending sync callback, so nothing touches them
        // after the fragment is destroyed.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(audioSyncRunnable);
        }
    }

    private int getAudioStartTime() {
        // -1 means no music is set. getAudioEndTime below follows the same rule.
        return musicBundle != null ? musicBundle.getInt("start_audio_time") : -1;
    }

    private int getAudioEndTime() {
        return musicBundle != null ? musicBundle.getInt("end_audio_time") : -1;
    }

    private String getMusicPath() {
        return musicBundle != null ? musicBundle.getString("music_path", null) : null;
    }

    private boolean completed = false;

    /**
     * Confirming finishes the whole host activity, while cancel only closes the dialog.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.warning)
                .setMessage(R.string.warning_main_editor_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
