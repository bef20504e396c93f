/*
 * Plays a saved video file whose path comes from the "bundle_path_path" argument, with share and
 * delete buttons and menu items for donation and the studio screen. The playback position is kept
 * in the "last_position" argument. savePosition writes it on pause and before the delete prompt,
 * and onPrepared seeks back to it, so a rebuilt view resumes where it stopped. Deleting removes
 * the media entry by "video_id" and the file itself, then goes back.
 */
package com.dallavan.reversevideo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.custom.video.MyVideoView_Old;
import com.dallavan.reversevideo.custom.video.VideoControllerView;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.DonationHelper;

import java.io.File;

public class SavedVideoFragment extends BaseFragment implements View.OnClickListener {
    private MyVideoView_Old videoView;
    private VideoControllerView videoController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for saved_menu to be inflated and for its item clicks to reach this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupVideo();
        setupButtons();
    }

    private void setupButtons() {
        getView().findViewById(R.id.share_btn).setOnClickListener(this);
        getView().findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    private void setupVideo() {
        videoView = (MyVideoView_Old) getView().findViewById(R.id.video_view);
        videoView.setDependentView(getView().findViewById(R.id.foreground_video));
        // The path argument must be present: new File(null) throws NullPointerException.
        videoView.setVideoURI(Uri.fromFile(new File(getArguments().getString("bundle_path_path"))));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "ready");
                videoView.setHandleListener(false);
                // Seeks to the position saved in the arguments, or to 0 when the video is first
                // shown, then starts and pauses so the video waits paused there.
                videoView.seekTo(getArguments().getInt("last_position", 0));
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });
        videoController = (VideoControllerView) getView().findViewById(R.id.foreground_video);
        videoController.setViewVideoView(videoView);
    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity with a support action bar. The toolbar is then
        // looked up by id in the activity's layout.
        activity.getSupportActionBar().show();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.saved_video);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gift:
                DonationHelper.show(getActivity());
                break;
            case R.id.action_folder:
                startActivity(new Intent(getActivity(), StudioActivity.class));
                break;
        }
        // Returning false reports the item as not consumed, so the normal menu handling continues.
        return false;
    }

    private void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
        // The shared stream is the same file that is being played, addressed by a file Uri.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getArguments().getString("bundle_path_path"))));
        startActivity(Intent.createChooser(shareIntent, "share:"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn:
                shareVideo();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    private void savePosition() {
        videoView.pause();
        // The arguments bundle stays with the fragment, so this value is still there when
        // onPrepared runs for a recreated view.
        getArguments().putInt("last_position", videoView.getCurrentPosition());
        videoController.onVideoPaused();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePosition();
    }

    private void confirmDelete() {
        // Pauses before the prompt, so the video does not keep playing behind it.
        savePosition();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_message_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback is stopped before the media entry and the file are removed; a
                        // missing "video_id" passes -1.
                        videoView.stopPlayback();
                        DialogUtils.deleteVideo(getArguments().getInt("video_id", -1), getActivity().getContentResolver());
                        new File(getArguments().getString("bundle_path_path")).delete();
                        getActivity().onBackPressed();
                    }
                }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
    }
}
