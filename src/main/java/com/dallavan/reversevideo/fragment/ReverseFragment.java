/*
 * Lets the user pick a range of a video on a timeline, preview it, and send that range to
 * VideoExporter to be reversed, then opens VideoEditorFragment on the result. onViewCreated calls
 * setupVideo before setupTimeline because the timeline reads the videoUri that setupVideo takes
 * from the "video_uri" argument. A reverse click stops playback, shows a SavingFragment and starts
 * the export with this fragment as the callback. onVideoProcessed or onVideoError then closes that
 * dialog and either swaps in the editor or shows an error that leaves the screen. A gallery pick
 * rewrites the argument and runs both setups again.
 */
package com.dallavan.reversevideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.reversevideo.AppState;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.custom.video.MyVideoView_Old;
import com.dallavan.reversevideo.custom.video.VideoControllerView;
import com.dallavan.reversevideo.custom.video.VideoTimelineView;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.DpUtils;
import com.dallavan.reversevideo.utils.FileUtils;
import com.dallavan.reversevideo.utils.PrefsUtils;
import com.dallavan.reversevideo.utils.VideoExporter;

public class ReverseFragment extends BaseFragment implements View.OnClickListener, VideoExporter.ReverseCallback, Runnable {
    private static final String TAG = ReverseFragment.class.getSimpleName();
    MyVideoView_Old videoView;
    Uri videoUri;
    private VideoControllerView videoController;
    VideoTimelineView timeline;
    SwitchCompat keepAudioSwitch;
    /**
     * Created on the first reverse click and reused, so later exports show the same dialog
     * instance again.
     */
    SavingFragment processingDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, and the gallery and edit items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_processing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupVideo();
        setupToolbar();
        setupButtons();
        setupTimeline();
    }

    private void setupToolbar() {
        // The cast requires the host to be VideoFunActivity; any other host throws
        // ClassCastException here.
        final VideoFunActivity activity = (VideoFunActivity) getActivity();
        Toolbar toolbar = activity.getToolbar();
        toolbar.setTitle(R.string.reverse);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // setElevation exists only from API 21 (Lollipop), so older devices get a flat toolbar; 4
        // dp is converted to pixels for the current screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(DpUtils.dpToPx(getActivity(), 4));
        }
    }

    private void setupTimeline() {
        timeline = (VideoTimelineView) getView().findViewById(R.id.video_timeline);
        // Cleared first because this method runs again after a gallery pick, when the timeline
        // still holds the previous video.
        timeline.reset();
        timeline.setVideoPath(FileUtils.getPath(getContext(), videoUri));
        timeline.setOnProgressChangeListener(new VideoTimelineView.ProgressChangeListener() {
            @Override
            public void onProgressChanged(boolean cancelVideoPlayer, long newProgress) {
                // Moving a handle pauses running playback and tells the controller, so its play
                // state matches the video, and then seeks to the handle position; the
                // cancelVideoPlayer flag is not used.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoController.onVideoPaused();
                }
                videoView.seekTo((int) newProgress);
            }
        });
    }

    private void setupButtons() {
        getView().findViewById(R.id.reverse_btn).setOnClickListener(this);
        getView().findViewById(R.id.cancel_btn).setOnClickListener(this);
        keepAudioSwitch = (SwitchCompat) getView().findViewById(R.id.keep_switch);
    }

    private void setupVideo() {
        videoView = (MyVideoView_Old) getView().findViewById(R.id.video_view);
        // The fragment requires arguments that carry a "video_uri" parcelable; onActivityResult
        // replaces it before calling this again.
        videoUri = (Uri) getArguments().getParcelable("video_uri");
        // The dependent view and the controller below are the same foreground_video view.
        videoView.setDependentView(getView().findViewById(R.id.foreground_video));
        videoView.setVideoURI(videoUri);
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onVideoStart() {
                Log.d(TAG, "onStart video");
            }

            @Override
            public void onVideoPause() {
                Log.d(TAG, "onPause video");
            }

            @Override
            public void onVideoProgress(long progress) {
            }

        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "ready");
                // After preparation, start is followed at once by pause, so the video ends up
                // paused at its start; the handle-listener flag is off for those two calls and is
                // turned back on afterwards.
                videoView.setHandleListener(false);
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });
        videoController = (VideoControllerView) getView().findViewById(R.id.foreground_video);
        videoController.setViewVideoView(videoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.reverse_btn:
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                AppState.prepare(getContext());
                if (processingDialog == null) {
                    processingDialog = new SavingFragment();
                }
                processingDialog.show(getActivity().getSupportFragmentManager(), null);
                // The handle fraction times the video length is divided by 1000 and rounded. For
                // example, left 0.25 and length 8000 give round(2000 / 1000) = 2, and right 0.9
                // gives round(7200 / 1000) = 7. The next line has different parentheses but gives
                // the same value.
                int start = Math.round((timeline.getLeftProgress() * timeline.getVideoLength()) / 1000f);
                int end = Math.round((timeline.getRightProgress() * timeline.getVideoLength() / 1000f));
                Log.d(TAG, "start = " + start + " end = " + end);
                // The argument passed is the inverse of the keep-audio switch. Every export writes
                // to the same rv_tmp.mp4 path in the cache directory.
                VideoExporter.reverse(getContext(), FileUtils.getPath(getContext(), videoUri),
                        start, end, !keepAudioSwitch.isChecked(), getContext().getCacheDir() + "/rv_tmp.mp4", this);
                break;
        }
    }

    @Override
    public void onVideoProcessed(String path, boolean keepAudio) {
        // The dialog is closed before navigating. keepAudio is passed on exactly as the exporter
        // reports it.
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
        showResultFragment(path, keepAudio);
    }

    @Override
    public void onVideoError() {
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
        // The dialog's button leaves this screen through the activity's back handling.
        DialogUtils.showDialog(getContext(), R.string.error, R.string.error_message_reverse,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
    }

    private void showResultFragment(String videoPath, boolean keepAudio) {
        // The result path goes under "bundle_path_path" and the audio flag under "keep_audio".
        // replace is committed without addToBackStack, so this fragment is removed rather than
        // kept behind the editor.
        Fragment fragment = new VideoEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_path_path", videoPath);
        bundle.putBoolean("keep_audio", keepAudio);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reverse_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gallery:
                openGallery();
                break;
            case R.id.action_edit:
                editVideo();
                break;
        }
        // Returning false reports the item as not consumed, so the normal menu handling continues.
        return false;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 111 must match VIDEO_REQUEST in onActivityResult, or the pick is ignored.
        startActivityForResult(
                Intent.createChooser(intent, "Select Video"), 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onResult");
        int VIDEO_REQUEST = 111;
        // Only a successful result with code 111 is handled; a cancelled pick keeps the current
        // video.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VIDEO_REQUEST) {
                Log.d(TAG, "refresh data");
                Uri selectedVideoUri = data.getData();
                // The resolved path is used only for the log line.
                String path = FileUtils.getPath(getActivity(), selectedVideoUri);
                Log.d(TAG, "videoPath onresult = " + path);
                // setupVideo reads the Uri back from the arguments, so writing it here is how the
                // new video gets loaded; the timeline is then rebuilt for the new path.
                getArguments().putParcelable("video_uri", selectedVideoUri);
                setupVideo();
                setupTimeline();
                timeline.invalidate();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden, and the controller is told so that it shows
        // the paused state on return.
        videoView.pause();
        videoController.onVideoPaused();
    }

    private void editVideo() {
        // The confirmation appears until the user accepts it once; OK stores the flag, so later
        // edit clicks go straight to the editor. Both paths open the editor on the original file
        // with audio kept.
        if (!PrefsUtils.getBoolean(getActivity(), "confirm_edit_directly", false)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.action_edit_confirm_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefsUtils.putBoolean(getActivity(), "confirm_edit_directly", true);
                            showResultFragment(FileUtils.getPath(getActivity(), videoUri), true);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            showResultFragment(FileUtils.getPath(getActivity(), videoUri), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void run() {
        // Pauses playback and posts a seek back to the left handle on a Handler bound to the
        // current thread's looper. Here the position is not divided by 1000: left 0.25 and length
        // 8000 seek to 2000.
        videoView.pause();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                videoView.seekTo((int) (timeline.getLeftProgress() * timeline.getVideoLength()));
            }
        });
    }
}
