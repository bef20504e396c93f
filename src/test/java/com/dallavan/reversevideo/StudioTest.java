/*
 * Exercises the studio screen, which lists MediaStore videos grouped under month headers and acts
 * on the selected ones. Each test starts with two generated clips in a temporary folder, a (4 s)
 * and b (2 s), inserted into MediaStore and given a DATE_TAKEN in January and in November. open()
 * builds StudioActivity and waits until every adapter item has a child view. cell, shown and click
 * all read the list or activity it sets, so they are only valid after open(). The checks compare
 * the list texts, the files on disk and the MediaStore rows with what the cut, share, rename and
 * delete actions should leave.
 */
package com.dallavan.reversevideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.custom.video.VideoTimelineView;
import com.dallavan.reversevideo.gallery.VideoAdapter;
import com.dallavan.reversevideo.host.Host;
import com.dallavan.reversevideo.utils.DialogUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File a, b;
    /**
     * MediaStore row ids of a and b, kept so row() can read each row back after an action.
     */
    private int idA, idB;
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Host.start();
        a = Host.makeVideo(folder.getRoot(), "a.mp4", 4);
        b = Host.makeVideo(folder.getRoot(), "b.mp4", 2);
        idA = addVideo(a, Calendar.JANUARY);
        idB = addVideo(b, Calendar.NOVEMBER);
    }

    /**
     * The row is inserted first and its DATE_TAKEN is then overwritten, so the month header a
     * video falls under comes from the month given here.
     */
    private int addVideo(File file, int month) {
        int id = DialogUtils.insertVideo(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        Calendar date = Calendar.getInstance();
        // Only year, month and day are set; the time of day keeps the current clock value, which
        // does not change the month.
        date.set(2026, month, 10);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, date.getTimeInMillis());
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    private void open() {
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        list = activity.findViewById(R.id.recycle_view);
        // Comparing the child count with the item count means every header and video has been
        // bound; tests that read texts by index rely on this.
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
    }

    private List<String> shown() {
        Host.waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return Host.texts(list);
    }

    /**
     * The match is on a whole text of the cell, so "a" does not match a cell whose only text is
     * "clip"; with no match it fails the test rather than returning null.
     */
    private View cell(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The condition is already true, so the click returns after whatever Host.waitUntil runs
        // before checking it.
        Host.waitUntil(() -> true);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Cursor row(int id) {
        return activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    @Test
    public void listsTheVideosUnderMonthHeadersNewestFirst() {
        open();
        List<String> texts = shown();
        // Newest first: November's header comes before b's duration and title, and January follows
        // at index 4. Index 3 is not checked.
        assertEquals("November", texts.get(0));
        assertEquals(Arrays.asList("0:02", "b"), texts.subList(1, 3));
        assertEquals("January", texts.get(4));
        assertEquals(Arrays.asList("0:04", "a"), texts.subList(5, 7));
    }

    private int starOf(String title) {
        // The shadow drawable gives back the resource id it was inflated from, which tells a pink
        // (selected) star from a grey-bordered one.
        return shadowOf(((ImageView) cell(title).findViewById(R.id.star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutAMediaStoreTheStudioIsEmpty() {
        // With no provider registered for the "media" authority the activity still opens, and the
        // adapter ends with no items.
        ShadowContentResolver.registerProviderInternal("media", null);
        open();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void selectAllThenDeselectAllTurnsEveryStar() {
        open();
        assertEquals(R.drawable.ic_star_border_grey_24dp, starOf("a"));
        // The same button toggles: the first press selects every video and the second clears them
        // all.
        click(R.id.btn_video_select);
        shown();
        assertEquals(R.drawable.ic_star_pink_24dp, starOf("a"));
        assertEquals(R.drawable.ic_star_pink_24dp, starOf("b"));
        click(R.id.btn_video_select);
        shown();
        assertEquals(R.drawable.ic_star_border_grey_24dp, starOf("a"));
        // Tapping a single star selects only that video, independently of the select-all button.
        cell("b").findViewById(R.id.star).performClick();
        assertEquals(R.drawable.ic_star_pink_24dp, starOf("b"));
    }

    /**
     * Cuts the second half of a, either as a new video or in place of a.
     */
    private void cutSecondHalfOfA(boolean replace) {
        open();
        // The long click selects a, so the cut button sees exactly one selected video.
        cell("a").performLongClick();
        click(R.id.btn_cat);
        AlertDialog dialog = dialog();
        View timeline = Host.find(dialog.getWindow().getDecorView(), VideoTimelineView.class);
        assertTrue(timeline.getWidth() > 0);
        // Dragging from x = 0 to half the width moves the left handle to the middle, which keeps
        // the second half: 2 of a's 4 seconds.
        Host.drag(timeline, 0, timeline.getWidth() / 2f);
        Host.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(replace);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The negative button reads "Done" only once the cut has finished, so the file checks that
        // follow see the result.
        Host.waitUntil(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals("Done"));
    }

    @Test
    public void cutsTheSelectedVideoIntoANewVideo() {
        cutSecondHalfOfA(false);
        File[] cuts = folder.getRoot().listFiles((dir, name) -> name.startsWith("cut_"));
        assertEquals(1, cuts.length);
        // The new cut_ file lasts about 2000 ms (±150) while a keeps its 4000 ms, so the original
        // is left alone.
        assertEquals(2000, Host.probeMs(cuts[0].getPath()), 150);
        assertEquals(4000, Host.probeMs(a.getPath()), 150);
        // The adapter must grow to six items, headers included, before the cut video's title can
        // be found in the list.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(shown().contains(cuts[0].getName().replace(".mp4", "")));
    }

    @Test
    public void cutCanReplaceTheOriginal() {
        cutSecondHalfOfA(true);
        // With replace checked no cut_ file is written; a itself shrinks to 2 s, and its
        // MediaStore DURATION is updated to match.
        assertEquals(0, folder.getRoot().listFiles((dir, name) -> name.startsWith("cut_")).length);
        assertEquals(2000, Host.probeMs(a.getPath()), 150);
        try (Cursor cursor = row(idA)) {
            cursor.moveToFirst();
            assertEquals(2000, cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)), 150);
        }
        // The list shows a's new 0:02 duration and no longer shows 0:04.
        assertTrue(shown().contains("0:02"));
        assertFalse(shown().contains("0:04"));
    }




    @Test
    public void cutShareAndRenameWarnUnlessExactlyOneIsSelected() {
        open();
        click(R.id.btn_cat);
        // With nothing selected, cut warns; after select-all both videos are selected, so share
        // and rename give the same warning.
        assertEquals("Please select exactly one video.", message(dialog()));
        dialog().dismiss();
        click(R.id.btn_video_select);
        click(R.id.btn_video_share);
        assertEquals("Please select exactly one video.", message(dialog()));
        dialog().dismiss();
        ((VideoAdapter) list.getAdapter()).renameSelected();
        assertEquals("Please select exactly one video.", message(dialog()));
        // Rename must not have touched the file, and no share chooser may have been started.
        assertTrue(a.exists());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharesTheSelectedVideo() {
        open();
        cell("b").performLongClick();
        click(R.id.btn_video_share);
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, with b's file
        // URI as the stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesTheSelectedVideosAndKeepsTheSectionsInPlace() {
        // A third clip, c, is added in November, so that month holds two videos before the delete.
        File c = Host.makeVideo(folder.getRoot(), "c.mp4", 1);
        addVideo(c, Calendar.NOVEMBER);
        open();
        cell("c").performLongClick();
        click(R.id.btn_video_delete);
        assertFalse(c.exists());
        // After deleting c, November lists only b again.
        assertEquals(Arrays.asList("November", "0:02", "b"), shown().subList(0, 3));
        // The January header still starts its own row, below November's video
        View header = list.getChildAt(2);
        assertEquals("January", ((TextView) header).getText().toString());
        // The positions show the January header below b's row and above a's row, rather than
        // sharing a row with them.
        assertTrue(header.getTop() >= cell("b").getBottom());
        assertTrue(cell("a").getTop() >= header.getBottom());
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // Only a's and b's rows remain in MediaStore.
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void confirmDeleteAsksFirst() {
        open();
        cell("a").performLongClick();
        ((VideoAdapter) list.getAdapter()).confirmDelete();
        assertEquals("Delete this video?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !a.exists());
        try (Cursor cursor = row(idA)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void theStudioButtonStillPicksAfterTheScreenIsRecreated() {
        // The activity is recreated before use, so the studio button's handler must still be wired
        // on the new instance.
        activity = Robolectric.buildActivity(StudioActivity.class).setup().recreate().get();
        list = activity.findViewById(R.id.recycle_view);
        Host.waitUntil(() -> list.getAdapter() != null);
        click(R.id.image_move_studio);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void exitClosesTheStudio() {
        open();
        click(R.id.folder_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOpensTheVideoInAPlayer() {
        // Registering a resolver for this exact view intent gives the tap an activity to resolve
        // to.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "video/mp4");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, player);
        open();
        cell("b").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(b), started.getData());
    }

    /**
     * Long-clicks the cell to select it, types the new name into the rename dialog and confirms.
     * The input must use the plain-text input class.
     */
    private void rename(String title, String newName) {
        cell(title).performLongClick();
        ((VideoAdapter) list.getAdapter()).renameSelected();
        AlertDialog dialog = dialog();
        EditText input = Host.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText(newName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> true);
    }


    @Test
    public void renameChangesTheFileRowAndTitleButRefusesAnExistingName() {
        open();
        rename("a", "clip");
        // The file is renamed in place, so clip.mp4 sits in the same folder and a.mp4 is gone.
        File clip = new File(folder.getRoot(), "clip.mp4");
        assertTrue(clip.exists());
        assertFalse(a.exists());
        try (Cursor cursor = row(idA)) {
            cursor.moveToFirst();
            assertEquals("clip", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
            assertEquals(clip.getPath(), cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        }
        assertTrue(shown().contains("clip"));

        // b.mp4 already exists, so the rename is refused with a message and both files stay on
        // disk.
        rename("clip", "b");
        assertEquals("A video with this name already exists.", message(dialog()));
        assertTrue(clip.exists());
        assertTrue(b.exists());
    }
}
