package com.dallavan.reversevideo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.c_2;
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

/**
 * Shows a saved video whose file path comes from the "bundle_path_path" argument. Playback,
 * sharing and deletion all read that one key, so they always act on the same file.
 */
public class SavedVideoFragment extends BaseFragment implements View.OnClickListener {
    private MyVideoView_Old videoView;
    private VideoControllerView videoController;

    @Override
    public void b(@aa Bundle savedInstanceState) {
        super.b(savedInstanceState);
        f(true);
    }

    @Override
    public void onDestroyView() {
    }

    @aa
    @Override
    public View a(LayoutInflater inflater, @aa ViewGroup container, @aa Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_video_layout, container, false);
    }

    @Override
    public void a(View view, @aa Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        setupToolbar();
        setupVideo();
        setupButtons();
    }

    private void setupButtons() {
        K().findViewById(R.id.share_btn).setOnClickListener(this);
        K().findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    /**
     * The controller and the video's dependent view are both looked up as R.id.foreground_video,
     * so they must be the same view for the two to stay in step.
     */
    private void setupVideo() {
        videoView = (MyVideoView_Old) K().findViewById(R.id.video_view);
        videoView.setDependentView(K().findViewById(R.id.foreground_video));
        videoView.setVideoURI(Uri.fromFile(new File(n().getString("bundle_path_path"))));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "ready");
                // Start is followed at once by pause, so the video shows its frame at the saved
                // position without playing. Listener handling is turned off around this pair and
                // back on afterwards.
                videoView.setHandleListener(false);
                // "last_position" defaults to 0, so the first open starts at the beginning.
                // savePosition writes it back into the same arguments bundle.
                videoView.seekTo(n().getInt("last_position", 0));
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });
        videoController = (VideoControllerView) K().findViewById(R.id.foreground_video);
        videoController.setViewVideoView(videoView);
    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) r();
        activity.l().m();
        Toolbar toolbar = (Toolbar) r().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.saved_video);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r().onBackPressed();
            }
        });
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_menu, menu);
    }

    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gift:
                DonationHelper.show(r());
                break;
            case R.id.action_folder:
                a(new Intent(r(), StudioActivity.class));
                break;
        }
        // Returning false leaves the item unconsumed, so other menu handlers still receive it.
        return false;
    }

    private void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(n().getString("bundle_path_path"))));
        a(Intent.createChooser(shareIntent, "share:"));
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

    /**
     * Pausing first keeps getCurrentPosition from moving. The value is stored in the arguments,
     * and the prepared listener seeks back to it.
     */
    private void savePosition() {
        videoView.pause();
        n().putInt("last_position", videoView.getCurrentPosition());
        videoController.onVideoPaused();
    }

    @Override
    public void M() {
        super.M();
        savePosition();
    }

    private void confirmDelete() {
        // The position is saved before the dialog opens, so cancelling leaves the video paused
        // where it was.
        savePosition();
        new c_2.a_2(q())
                .a(R.string.confirm)
                .b(R.string.confirm_message_delete)
                .a(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback stops before the file is removed. The media entry is deleted by
                        // "video_id" (-1 when absent), then the file itself, then the screen is
                        // left.
                        videoView.stopPlayback();
                        DialogUtils.deleteVideo(n().getInt("video_id", -1), r().getContentResolver());
                        new File(n().getString("bundle_path_path")).delete();
                        r().onBackPressed();
                    }
                }).b(R.string.cancel, null).a(false).c();
    }
}
