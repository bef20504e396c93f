/*
 * Follows a video through VideoFunActivity: picking it, reversing a range chosen on its timeline,
 * editing speed, position and music, saving it, and acting on the saved result. openReverse builds
 * the activity with the clip as intent data, and then invokes the video view's prepared listener
 * by hand. The fragment in content_main tells which screen is showing: the reverse screen,
 * VideoEditorFragment after reversing or on direct edit, or SavedVideoFragment after saving.
 * dialog() returns the latest AlertDialog or null, so helpers can wait for either a new screen or
 * an error. Output lengths, audio tracks and frames are checked with Host's probes on the written
 * files.
 */
package com.dallavan.reversevideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.Window;

import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.custom.video.MyVideoView;
import com.dallavan.reversevideo.fragment.SavedVideoFragment;
import com.dallavan.reversevideo.fragment.VideoEditorFragment;
import com.dallavan.reversevideo.fragment.WaitFragment;
import com.dallavan.reversevideo.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File clip;
    private VideoFunActivity activity;
    /**
     * The controller is kept so a test can drive the activity's lifecycle while a save is running.
     */
    private ActivityController<VideoFunActivity> controller;

    @Before
    public void setUp() {
        Host.start();
        clip = Host.makeVideo(folder.getRoot(), "clip.mp4", 4);
    }

    private void openReverse(File video) {
        controller = Robolectric.buildActivity(VideoFunActivity.class, new Intent().setData(Uri.fromFile(video)))
                .setup();
        activity = controller.get();
        // The host prepares the video
        shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Reverses the clip from the range the left handle is dragged to (fractions of the width).
     */
    private VideoEditorFragment reverse(boolean keepAudio, float from, float to) {
        openReverse(clip);
        // from and to are fractions of the timeline width. reverse(false, 0, 0.5f) moves the left
        // handle to the middle of the 4 s clip and keeps 2 s; (0, 1) leaves an empty range; (0, 0)
        // leaves the whole clip.
        int width = activity.findViewById(R.id.video_timeline).getWidth();
        Host.drag(activity.findViewById(R.id.video_timeline), from * width, to * width);
        ((SwitchCompat) activity.findViewById(R.id.keep_switch)).setChecked(keepAudio);
        activity.findViewById(R.id.reverse_btn).performClick();
        Host.waitUntil(() -> screen() instanceof VideoEditorFragment || dialog() != null);
        // The result is null when an error dialog appeared instead of the editor.
        return screen() instanceof VideoEditorFragment ? (VideoEditorFragment) screen() : null;
    }

    private AlertDialog dialog() {
        // The latest dialog can be null or not an AlertDialog; both cases give null, so waits can
        // test dialog() != null safely.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private void menu(int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        Host.waitUntil(() -> true);
    }

    @Test
    public void theStudioButtonPicksAVideoAndOpensTheReverseScreen() {
        Activity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        Host.waitUntil(() -> true);
        studio.findViewById(R.id.image_move_studio).performClick();
        Intent chooser = shadowOf(studio).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(studio).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent open = shadowOf(studio).getNextStartedActivity();
        assertEquals(VideoFunActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(clip), open.getData());
    }

    @Test
    public void reversesTheChosenRangeBackwards() {
        assertTrue(reverse(false, 0, 0.5f) != null);
        // The reversed range is written to rv_tmp.mp4 in the cache directory. Its first frame must
        // look more like the clip at 3.9 s than at 2.0 s, so the end of the kept range comes
        // first.
        String out = activity.getCacheDir() + "/rv_tmp.mp4";
        assertEquals(2000, Host.probeMs(out), 150);
        assertFalse(Host.hasAudio(out));
        byte[] first = Host.frame(out, 0);
        assertTrue(Host.difference(first, Host.frame(clip.getPath(), 3.9))
                < Host.difference(first, Host.frame(clip.getPath(), 2.0)));
    }

    @Test
    public void anEmptyRangeShowsTheErrorAndGoesBack() {
        // With the left handle dragged to the full width the range is empty, so reversing fails,
        // and confirming the error finishes the activity.
        assertNull(reverse(true, 0, 1));
        assertEquals("The video could not be reversed.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void user(int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        // fromUser is true, so the listener treats the change as made by the user.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private String save() {
        menu(R.id.action_save);
        Host.waitUntil(() -> screen() instanceof SavedVideoFragment || dialog() != null);
        // The saved path comes from the SavedVideoFragment's arguments; null means an error dialog
        // came instead.
        return screen() instanceof SavedVideoFragment ? screen().getArguments().getString("bundle_path_path") : null;
    }

    @Test
    public void keepsTheSoundAndSavesAtTheChosenSpeedIntoTheStudio() {
        reverse(true, 0, 0);
        Host.waitUntil(() -> activity.findViewById(R.id.play_btn).isEnabled());
        // Speed bar position 0 shows 0.25x and position 7 shows 2.0x; the final 2.0x applies to
        // the save below.
        user(R.id.speed_seekbar, 0);
        assertEquals("0.25x", ((TextView) activity.findViewById(R.id.speed_tv)).getText().toString());
        user(R.id.speed_seekbar, 7);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.speed_tv)).getText().toString());
        // Time bar progress 500 must seek the player to about 1000 ms (±50), after Host.settle().
        user(R.id.time_seekbar, 500);
        Host.settle();
        assertEquals(1000, ((MyVideoView) activity.findViewById(R.id.surface_view)).getCurrentPosition(), 50);
        String saved = save();
        // The whole 4 s clip saved at 2.0x gives about 2000 ms, with the kept sound.
        assertEquals(2000, Host.probeMs(saved), 150);
        assertTrue(Host.hasAudio(saved));
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "album = ? AND _data = ?", new String[]{"Dallavan_reverse", saved}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aSaveThatEndsInTheBackgroundShowsTheSavedVideoOnReturn() {
        reverse(true, 0, 0);
        menu(R.id.action_save);
        // The activity is paused, saves its state and is stopped while the save runs, so
        // SavedVideoFragment arrives in the background. The test then checks that it is resumed
        // after restart.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.waitUntil(() -> screen() instanceof SavedVideoFragment);
        controller.restart().resume();
        assertTrue(screen().isResumed());
    }

    private void editDirectly() {
        menu(R.id.action_edit);
    }

    @Test
    public void editDirectlyAsksOnlyUntilAccepted() {
        openReverse(clip);
        // The first direct edit asks; accepting opens the editor. ShadowDialog.reset() clears the
        // latest dialog, so the second run proves that no question is shown once accepted.
        editDirectly();
        assertEquals("Edit the video without reversing it?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof VideoEditorFragment);
        ShadowDialog.reset();
        openReverse(clip);
        editDirectly();
        Host.waitUntil(() -> true);
        assertTrue(screen() instanceof VideoEditorFragment);
        assertNull(dialog());
    }

    @Test
    public void theGalleryItemPicksAnotherVideo() {
        File longer = Host.makeVideo(folder.getRoot(), "longer.mp4", 6);
        openReverse(clip);
        menu(R.id.action_gallery);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(longer)));
        // A 6 s video picked from the gallery must replace the clip on the timeline, as its length
        // shows.
        assertEquals(6000, ((com.dallavan.reversevideo.custom.video.VideoTimelineView)
                activity.findViewById(R.id.video_timeline)).getVideoLength(), 100);
    }

    /**
     * The music screen as the editor opens it: a sound picked, its range chosen, OK.
     */
    private Intent pickMusic(Intent request, File music, float fromX, float toX) {
        // The music screen is a separate VideoFunActivity built from the editor's request intent;
        // its result intent is returned for the editor to receive.
        VideoFunActivity musicScreen = Robolectric.buildActivity(VideoFunActivity.class, request).setup().get();
        musicScreen.findViewById(R.id.pick_music_btn).performClick();
        Intent chooser = shadowOf(musicScreen).getNextStartedActivity();
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(musicScreen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        Host.drag(musicScreen.findViewById(R.id.music_timeline), fromX, toX);
        musicScreen.findViewById(R.id.music_ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(musicScreen).getResultCode());
        return shadowOf(musicScreen).getResultIntent();
    }

    @Test
    public void addsTheChosenPartOfAMusicAndExportsItWithTheVideo() {
        File silent = new File(folder.getRoot(), "silent.mp4");
        // A 4 s video with no audio track and a 6 s sine sound are generated, so any sound in the
        // export can only come from the music.
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=4",
                "-pix_fmt", "yuv420p", silent.getPath());
        File music = new File(folder.getRoot(), "music.m4a");
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=6", music.getPath());
        openReverse(silent);
        editDirectly();
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.add_music_btn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The editor asks for the music screen with fragment_video 3, the value
        // theMusicScreenRemovesTheMusic also uses.
        assertEquals(3, request.getIntExtra("fragment_video", 0));
        int width = activity.getWindow().getDecorView().getWidth();
        Intent result = pickMusic(request, music, 0, width / 3f);
        assertEquals(music.getPath(), result.getStringExtra("music_path"));
        // A drag to a third of the window width gives a start of about 2000 ms of the 6000 ms
        // sound; the end stays at 6000.
        assertEquals(2000, result.getIntExtra("start_audio_time", 0), 300);
        assertEquals(6000, result.getIntExtra("end_audio_time", 0));

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        File cut = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "au_tmp.m4a");
        // The wait ends only once au_tmp.m4a exists in the alarms directory and no WaitFragment is
        // left.
        Host.waitUntil(() -> cut.exists() && activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof WaitFragment));
        // The cut sound lasts about 4000 ms, the length of the silent video rather than the 4000
        // ms left from 2000 to 6000 in the sound.
        assertEquals(4000, Host.probeMs(cut.getPath()), 150);
        assertTrue(Host.hasAudio(save()));
    }

    @Test
    public void theMusicScreenRemovesTheMusic() {
        VideoFunActivity musicScreen = Robolectric.buildActivity(VideoFunActivity.class,
                new Intent().putExtra("fragment_video", 3)).setup().get();
        musicScreen.findViewById(R.id.music_remove_btn).performClick();
        // Remove ends the music screen with result code 1 instead of RESULT_OK.
        assertEquals(1, shadowOf(musicScreen).getResultCode());
        assertTrue(musicScreen.isFinishing());
    }

    @Test
    public void theSavedVideoIsSharedAndDeleted() {
        reverse(true, 0, 0);
        String saved = save();
        activity.findViewById(R.id.share_btn).performClick();
        // Share also goes through a chooser; the wrapped intent carries the saved file's URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(saved)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.delete_btn).performClick();
        assertEquals("Delete this video?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(saved).exists());
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null)) {
            // Deleting the saved video removes both its file and its only MediaStore row, then
            // finishes the activity.
            assertEquals(0, cursor.getCount());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSavedScreensItemsAskForADonationAndOpenTheStudio() {
        reverse(true, 0, 0);
        save();
        menu(R.id.action_gift);
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the gift dialog on the saved screen ends with this message in the host; the
        // folder item then opens the studio.
        assertEquals("The donation was not made.", message());
        menu(R.id.action_folder);
        assertEquals(StudioActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditorsGiftAsksForARatingAndBackAsksBeforeLeaving() {
        reverse(true, 0, 0);
        menu(R.id.action_gift);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // In the editor the gift item opens the app's store page instead, and back asks before
        // leaving.
        assertEquals("market://details?id=com.dallavan.reversevideo", market.getData().toString());
        activity.onBackPressed();
        assertEquals("Leave the editor? The edit is lost.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveShowsTheErrorAndGoesBack() {
        reverse(true, 0, 0);
        // Deleting the cached reversed output before saving makes the save fail, which shows the
        // error; confirming it leads to the leave-editor question.
        new File(activity.getCacheDir(), "rv_tmp.mp4").delete();
        assertNull(save());
        assertEquals("The video could not be saved.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Leave the editor? The edit is lost.", message());
    }
}
