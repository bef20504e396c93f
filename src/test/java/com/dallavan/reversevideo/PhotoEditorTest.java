/*
 * Robolectric tests that drive PictureActivity over a picture whose left half is red and right
 * half is blue. They check the pixels each editor tool leaves in the shown photo and in
 * BitmapHolder.editedBitmap. The ImageView img_photo holds what the screen shows, and the static
 * editedBitmap holds what has been committed. The helpers act through the activity's views and,
 * after clicks and touches, pass control to Host.settle. Save tests read back the file written
 * under the public Pictures directory.
 */
package com.dallavan.reversevideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dallavan.reversevideo.activities.PictureActivity;
import com.dallavan.reversevideo.adjust.AdjustFragment;
import com.dallavan.reversevideo.adjust.MainEditFragment;
import com.dallavan.reversevideo.custom.picture.text.CollageView;
import com.dallavan.reversevideo.custom.picture.text.StickerItem;
import com.dallavan.reversevideo.custom.picture.text.TextItem;
import com.dallavan.reversevideo.data.BitmapHolder;
import com.dallavan.reversevideo.fragment.edit.sticker.OpacityFragment;
import com.dallavan.reversevideo.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode draws into real pixel memory, so getPixel returns the colours the app
 * actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Both colours share green 40 and swap red and blue between 200 and 40. A mix of the two
     * therefore shows up as both red and blue well above 40.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);

    /**
     * Gives each test a fresh directory that is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PictureActivity activity;
    private MainEditFragment editor;

    /**
     * Opens the editor on a 320x120 picture, red on the left half and blue on the right.
     */
    @Before
    public void setUp() throws Exception {
        // Host.start is called before any activity is built.
        Host.start();
        Bitmap picture = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        // Columns 160 to 319, the right half of the 320-pixel width, become BLUE.
        for (int x = 160; x < 320; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setPixel(x, y, BLUE);
            }
        }
        File file = folder.newFile("picture.png");
        // PNG is lossless, so the decoded picture keeps RED and BLUE exactly, which the
        // exact-equality assertions rely on.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(file);
        Host.waitUntil(() -> photo() != null);
    }

    private void open(File file) {
        // The picture arrives as EXTRA_STREAM on an ACTION_SEND intent. setup() takes the activity
        // through create, start and resume.
        activity = Robolectric.buildActivity(PictureActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
        editor = (MainEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
    }

    private Bitmap photo() {
        // The cast fails if the view shows something other than a BitmapDrawable. No drawable
        // gives null, which is the condition setUp waits on.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.waitUntil(() -> true);
        Host.settle();
    }

    private Fragment screen(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Presses the child at index in the tool_choices row, which holds the current tool's options.
     */
    private void choose(int index) {
        ((LinearLayout) activity.findViewById(R.id.tool_choices)).getChildAt(index).performClick();
    }

    private static int red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void thePictureOpensAtTheScreensWidthOrTheEditorCloses() throws Exception {
        // A 320-pixel picture is expected to keep its width of 320. The committed bitmap must
        // still hold BLUE deep in the right half.
        assertEquals(320, photo().getWidth());
        assertEquals(RED, photo().getPixel(10, 10));
        assertEquals(BLUE, BitmapHolder.editedBitmap.getPixel(300, 100));
        // TemporaryFolder.newFile creates an empty file, so this picture cannot be decoded and the
        // activity is expected to finish.
        open(folder.newFile("broken.png"));
        Host.waitUntil(() -> activity.isFinishing());
    }

    @Test
    public void blurMixesTheColoursAtTheirBorder() {
        click(R.id.btn_Blur);
        ((SeekBar) activity.findViewById(R.id.tool_seekbar)).setProgress(10);
        click(R.id.tool_apply);
        // Column 160 is the first BLUE column. Unblurred, its red would be 40, so red and blue
        // both above 60 means the two halves were mixed.
        int border = photo().getPixel(160, 60);
        assertTrue(Color.red(border) > 60 && Color.blue(border) > 60);
        // Column 10 is far enough from the border that the blur must leave it exactly RED.
        assertEquals(RED, photo().getPixel(10, 60));
        // Applying must hand the main container back to the editor fragment.
        assertTrue(screen(R.id.content_main_pic) instanceof MainEditFragment);
    }

    @Test
    public void anOverlayIsPreviewedThenAppliedOrCancelled() {
        click(R.id.btn_Overlay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_menu).getVisibility());
        click(R.id.overlay_texture);
        choose(0);
        // While the texture is only previewed, the shown photo changes but the committed bitmap is
        // still RED.
        assertTrue(photo().getPixel(10, 10) != RED);
        assertEquals(RED, BitmapHolder.editedBitmap.getPixel(10, 10));
        click(R.id.tool_apply);
        int textured = photo().getPixel(10, 10);
        assertTrue(textured != RED);
        // After apply, the committed bitmap must hold the same pixel as the preview.
        assertEquals(textured, BitmapHolder.editedBitmap.getPixel(10, 10));

        click(R.id.overlay_noise);
        choose(0);
        // Cancelling a noise preview must bring back the last applied texture, not the original
        // RED.
        click(R.id.tool_cancel);
        assertEquals(textured, photo().getPixel(10, 10));
    }

    @Test
    public void aFlareBrightensThePicture() {
        click(R.id.btn_Flare);
        choose(0);
        click(R.id.tool_apply);
        int lit = photo().getPixel(160, 60);
        // At the centre the picture is BLUE, with green 40 and blue 200. The flare must raise
        // green without lowering blue.
        assertTrue(Color.green(lit) > 40 && Color.blue(lit) >= 200);
    }

    @Test
    public void aFilterLookIsApplied() {
        click(R.id.btn_Filter);
        ((LinearLayout) activity.findViewById(R.id.filter_looks)).getChildAt(2).performClick();
        // The third look is expected to be grey, which the next assertion checks as equal red and
        // green.
        click(R.id.filter_apply);
        int grey = photo().getPixel(10, 10);
        assertEquals(Color.red(grey), Color.green(grey));
        // The shown bitmap is expected to equal the committed one.
        assertEquals(BitmapHolder.editedBitmap, photo());
    }

    @Test
    public void eachAdjustToolChangesThePreviewAndSaveKeepsIt() {
        click(R.id.btn_Adjust);
        SeekBar bar = activity.findViewById(R.id.adjust_seekbar);
        ImageView preview = activity.findViewById(R.id.img_adjust_gpu);
        // Brightness, contrast, hue, levels, tint, grain, then saturation to grey
        int[] tools = {R.id.img_adjust_1, R.id.img_adjust_2, R.id.img_adjust_4, R.id.img_adjust_5, R.id.img_adjust_6,
                R.id.img_adjust_7, R.id.img_adjust_3};
        // The values pair by index with the tools. The final 0 drives saturation to grey.
        int[] values = {60, 60, 75, 20, 100, 100, 0};
        // Starting from RED makes the first tool move pixel (10, 10) away from the original
        // colour.
        int shown = RED;
        for (int i = 0; i < tools.length; i++) {
            click(tools[i]);
            bar.setProgress(values[i]);
            int now = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10);
            // Each tool must change the preview pixel from what the previous tool left.
            assertTrue("tool " + i, now != shown);
            shown = now;
        }
        // After saturation 0 the pixel must be grey, with red equal to blue.
        assertEquals(Color.red(shown), Color.blue(shown));
        click(R.id.btn_adjust_save);
        // Saving leaves the adjust screen, and the pixel seen in the preview must then be the
        // committed one.
        Host.waitUntil(() -> !(screen(R.id.content_main_pic) instanceof AdjustFragment));
        assertEquals(shown, photo().getPixel(10, 10));
        assertEquals(photo(), BitmapHolder.editedBitmap);
    }

    @Test
    public void grainStartsFromItsBar() {
        click(R.id.btn_Adjust);
        click(R.id.img_adjust_7);
        ImageView preview = activity.findViewById(R.id.img_adjust_gpu);
        // Selecting grain without moving its bar must leave the preview pixel exactly RED.
        assertEquals(RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void editTurnsAndFlips() {
        click(R.id.btn_Edit);
        // Options 1 and 2 are expected to turn and flip the picture.
        choose(1);
        choose(2);
        click(R.id.tool_apply);
        // The 320×120 picture becomes 120 wide, so it was turned a quarter. RED is expected near
        // the top at (60, 10) and BLUE near the bottom at (60, 310).
        assertEquals(120, photo().getWidth());
        assertEquals(RED, photo().getPixel(60, 10));
        assertEquals(BLUE, photo().getPixel(60, 310));
    }

    private CollageView collage() {
        return activity.findViewById(R.id.collageview_photo);
    }

    private void touch(float x, float y) {
        // An ACTION_DOWN at x, y with times and meta state 0. Host.settle follows it.
        collage().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Host.settle();
    }

    /**
     * Drags the item whose bounds are given so that its centre lands on x, y.
     */
    private void drag(RectF from, float x, float y) {
        touch(from.centerX(), from.centerY());
        // Sent without an ACTION_UP, so the gesture is left unfinished.
        collage().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    /**
     * Maps the sticker bitmap's rectangle through its matrix. For a turned sticker this gives the
     * axis-aligned box around it in view coordinates.
     */
    private static RectF bounds(StickerItem sticker) {
        RectF bounds = new RectF(0, 0, sticker.getBitmap().getWidth(), sticker.getBitmap().getHeight());
        sticker.getMatrix().mapRect(bounds);
        return bounds;
    }

    private StickerItem addSticker() {
        // Opens the sticker menu, takes the first row entry, then the first library item. It
        // returns the first item in the collage, so it relies on that list's order.
        click(R.id.btn_sticker);
        ((ViewGroup) activity.findViewById(R.id.menu_row)).getChildAt(0).performClick();
        Host.settle();
        ((android.support.v7.widget.RecyclerView) screen(R.id.container_library).getView()).getChildAt(0).performClick();
        Host.settle();
        return (StickerItem) collage().getListItem().get(0);
    }

    @Test
    public void aStickerIsAddedTurnedMovedScaledFadedAndDeleted() {
        StickerItem sticker = addSticker();
        RectF placed = bounds(sticker);
        // Touching the centre selects the sticker, so the tool buttons act on it.
        touch(placed.centerX(), placed.centerY());
        click(R.id.tool_right);
        click(R.id.tool_enlarge);
        // tool_right is expected to move the sticker 5 px right. Enlarge is expected to scale it
        // by 1.05 without moving its centre further, each within 0.5 px.
        assertEquals(placed.centerX() + 5, bounds(sticker).centerX(), 0.5);
        assertEquals(placed.width() * 1.05f, bounds(sticker).width(), 0.5);
        click(R.id.tool_rotate_plus);
        // After turning, the axis-aligned box is wider than the scaled sticker itself.
        assertTrue(bounds(sticker).width() > placed.width() * 1.05f);
        click(R.id.tool_opacity);
        SeekBar opacity = screen(R.id.container_menu_bottom).getView().findViewById(R.id.opacity_seekbar);
        assertTrue(screen(R.id.container_menu_bottom) instanceof OpacityFragment);
        // Calls the bar's listener directly with fromUser true. Progress 100 is expected to give
        // alpha 120.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 100, true);
        assertEquals(120, sticker.getAlpha());
        RectF now = bounds(sticker);
        // A touch on the box's top-left corner is expected to delete the sticker, leaving the
        // collage empty.
        touch(now.left, now.top);
        assertEquals(0, collage().getListItem().size());
    }

    @Test
    public void aTextIsTypedAndStyled() {
        click(R.id.btn_text);
        TextItem text = (TextItem) collage().getCurrentItem();
        View menu = editor.getChildFragmentManager().findFragmentById(R.id.container_menu_bottom).getView();
        // Width of the text bitmap before any text, kept as the baseline.
        int empty = text.getBitmap().getWidth();
        ((EditText) menu.findViewById(R.id.page_keyboard)).setText("Hi");
        assertTrue(text.getBitmap().getWidth() > empty);
        menu.findViewById(R.id.tab_font).performClick();
        ((ViewGroup) menu.findViewById(R.id.page_font)).getChildAt(4).performClick();
        // The fifth font entry is expected to set MONOSPACE, and the third colour entry Color.RED.
        assertEquals(android.graphics.Typeface.MONOSPACE, text.getPaint().getTypeface());
        menu.findViewById(R.id.tab_color).performClick();
        ((ViewGroup) menu.findViewById(R.id.page_color)).getChildAt(2).performClick();
        assertEquals(Color.RED, text.getPaint().getColor());
        int width = text.getBitmap().getWidth();
        menu.findViewById(R.id.tab_spacing).performClick();
        ((SeekBar) menu.findViewById(R.id.letter_spacing)).setProgress(50);
        // Raising letter spacing to 50 must widen the text bitmap.
        assertTrue(text.getBitmap().getWidth() > width);
        menu.findViewById(R.id.tab_texture).performClick();
        ((ViewGroup) menu.findViewById(R.id.page_texture)).getChildAt(0).performClick();
        // A texture is expected to show up as a shader on the text paint.
        assertNotNull(text.getPaint().getShader());
    }

    @Test
    public void resetGoesBackToThePictureAsOpened() {
        click(R.id.btn_Edit);
        choose(0);
        click(R.id.tool_apply);
        click(R.id.btn_library_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Resetting must bring back the 320-wide picture, whatever the first edit option did to
        // it.
        Host.waitUntil(() -> photo().getWidth() == 320);
        assertEquals(RED, photo().getPixel(10, 10));
    }

    private Bitmap save() {
        click(R.id.btn_library_save);
        // Only the first listed file is read, so the folder is expected to hold the one just
        // saved. The toast must name its path.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Dallavan_reverse");
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] files = saved.listFiles();
        assertEquals("Saved to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    @Test
    public void eachStickerIsSavedWithItsOwnOpacity() {
        StickerItem sticker = addSticker();
        // Moves the sticker's centre to (240, 60), inside the BLUE half.
        drag(bounds(sticker), 240, 60);
        click(R.id.tool_opacity);
        SeekBar opacity = screen(R.id.container_menu_bottom).getView().findViewById(R.id.opacity_seekbar);
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 0, true);
        RectF faded = bounds(sticker);
        addSticker();
        // Adding a second sticker must not change the first's opacity of 0. At the first sticker's
        // centre the saved pixel must stay close to BLUE, with blue above 150.
        int pixel = save().getPixel((int) faded.centerX(), (int) faded.centerY());
        assertTrue(Color.blue(pixel) > 150);
    }

    @Test
    public void saveWritesThePictureWithItsStickersAndText() {
        StickerItem sticker = addSticker();
        // Dragged onto the picture
        drag(bounds(sticker), 240, 60);
        RectF at = bounds(sticker);
        click(R.id.btn_text);
        TextItem text = (TextItem) collage().getCurrentItem();
        text.setText("HHHH");
        RectF written = new RectF(0, 0, text.getBitmap().getWidth(), text.getBitmap().getHeight());
        text.getMatrix().mapRect(written);
        drag(written, 60, 40);
        // Shifts the text's box by the same amount the drag moved its centre, so it lies at (60,
        // 40).
        written.offset(60 - written.centerX(), 40 - written.centerY());
        Bitmap out = save();
        assertEquals(320, out.getWidth());
        int stickerPixel = out.getPixel((int) at.centerX(), (int) at.centerY());
        // Red near 0xE9 and blue near 0x63 are far from the background BLUE (red 40, blue 200).
        // This shows the sticker was drawn into the saved file.
        assertTrue(Math.abs(Color.red(stickerPixel) - 0xE9) < 12 && Math.abs(Color.blue(stickerPixel) - 0x63) < 12);
        boolean accent = false;
        // Scans the text's middle row for a pixel with red above 220 and blue above 100. Plain RED
        // (red 200, blue 40) fails both, so a hit must come from the drawn text.
        for (int x = (int) written.left; x < written.right; x++) {
            int p = out.getPixel(x, (int) written.centerY());
            accent |= Color.red(p) > 220 && Color.blue(p) > 100;
        }
        assertTrue(accent);
    }

    @Test
    public void theAdsButtonShowsAnAd() {
        click(R.id.lib_btn_ads);
        // The ads button is expected to show a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesMenusFirstThenAsksBeforeLeaving() {
        RectF sticker = bounds(addSticker());
        touch(sticker.centerX(), sticker.centerY());
        // With a sticker selected, two back presses are expected to empty the bottom menu
        // container.
        activity.onBackPressed();
        Host.settle();
        activity.onBackPressed();
        Host.settle();
        assertNull(screen(R.id.container_menu_bottom));
        click(R.id.btn_Overlay);
        // Back first hides the overlay menu. The next back is expected to open ExitDialog, whose
        // yes button finishes the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.overlay_menu).getVisibility());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
