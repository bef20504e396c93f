/*
 * Tests the collage editor under Robolectric's native graphics, so bitmaps and geometry behave as
 * on a device. Each test builds a fresh CollageView laid out at 300 by 600 pixels and adds items
 * to it. It then drives the view with raw touches or direct move, rotate and scale calls, and
 * checks item bounds, the current selection and the listener log. The last test checks the size
 * and pixel format of the bitmap that TextItem renders.
 */
package com.dallavan.reversevideo.custom.picture.text;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    private CollageView collage;
    /**
     * Every sticker's listener appends to this log. JUnit makes a new test instance for each test,
     * so the log starts empty in each one.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        collage = new CollageView(RuntimeEnvironment.getApplication(), null);
        // Gives the view its 300x600 size without a window. Every expected bound below depends on
        // it: a sticker starts centred on (150, 300).
        collage.layout(0, 0, 300, 600);
    }

    private StickerItem sticker() {
        StickerItem sticker = new StickerItem(collage);
        sticker.setBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        sticker.setListener(new CollageItem.CollageItemListener() {
            public void onItemSelected(CollageItem item) {
                heard.add("selected");
            }

            public void onItemMoved(CollageItem item) {
                heard.add("moved");
            }

            public void onItemDeleted(CollageItem item) {
                heard.add("deleted");
            }

            public void onItemDeselected(CollageItem item) {
                heard.add("deselected");
            }

            public void onItemFocused(CollageItem item, boolean getAction) {
                heard.add("focused");
            }
        });
        collage.addItem(sticker);
        return sticker;
    }

    private void touch(int action, float x, float y) {
        // Calls onTouchEvent directly, bypassing dispatch. Both event times are 0 and no meta
        // state is set.
        collage.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void assertBounds(float left, float top, float right, float bottom, RectF bounds) {
        // Bounds may be off by up to half a pixel, which absorbs float rounding in the item's
        // matrix.
        assertEquals(left, bounds.left, 0.5);
        assertEquals(top, bounds.top, 0.5);
        assertEquals(right, bounds.right, 0.5);
        assertEquals(bottom, bounds.bottom, 0.5);
    }

    @Test
    public void aTouchSelectsDragsDeselectsAndTheCornerDeletes() {
        StickerItem sticker = sticker();
        assertBounds(100, 250, 200, 350, sticker.getBounds());
        collage.deselectAll();
        touch(MotionEvent.ACTION_DOWN, 150, 300);
        // A drag of (+20, -20) from the centre shifts the bounds by the same amount, from (100,
        // 250) to (120, 230).
        touch(MotionEvent.ACTION_MOVE, 170, 280);
        assertSame(sticker, collage.getCurrentItem());
        assertBounds(120, 230, 220, 330, sticker.getBounds());
        // (10, 10) lies outside the sticker, so the touch clears the selection.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertNull(collage.getCurrentItem());
        touch(MotionEvent.ACTION_DOWN, 200, 320);
        // (122, 232) is two pixels inside the moved top-left corner at (120, 230), and a touch
        // there removes the item.
        touch(MotionEvent.ACTION_DOWN, 122, 232);
        assertEquals(0, collage.getListItem().size());
        // The log must match exactly, so any extra, missing or reordered callback fails the test.
        assertEquals("[selected, focused, moved, deselected, selected, focused, deleted]", heard.toString());
    }

    @Test
    public void rotateMoveAndScaleKeepOrShiftTheCentre() {
        StickerItem sticker = sticker();
        sticker.rotate(45);
        RectF turned = sticker.getBounds();
        assertEquals(150, turned.centerX(), 0.5);
        // The box around a 100-pixel square turned 45 degrees is 100 * sqrt(2), about 141 pixels
        // wide, and its centre stays at x = 150.
        assertEquals(100 * Math.sqrt(2), turned.width(), 0.5);
        sticker.rotate(-45);
        sticker.move(4, 5f, 0f);
        sticker.move(1, 0f, -5f);
        // The two moves shift the box by +5 in x and -5 in y, so the centre is now (155, 295).
        assertBounds(105, 245, 205, 345, sticker.getBounds());
        sticker.scale(2f);
        // Scaling by 2 about the centre (155, 295) gives a 200-pixel square: 155 - 100 = 55 and
        // 295 - 100 = 195.
        assertBounds(55, 195, 255, 395, sticker.getBounds());
    }

    @Test
    public void theTextBitmapIsAMaskThatGrowsWithItsSpacing() {
        TextItem text = new TextItem(collage);
        text.setText("ab\ncd");
        Bitmap plain = text.getBitmap();
        assertEquals(Bitmap.Config.ALPHA_8, plain.getConfig());
        text.setLetterSpacing(50);
        Bitmap spaced = text.getBitmap();
        assertTrue(spaced.getWidth() > plain.getWidth());
        assertEquals(plain.getHeight(), spaced.getHeight());
        text.setLineSpacing(20);
        // The text has two lines and so one gap between them, and a line spacing of 20 adds
        // exactly 20 pixels of height.
        assertEquals(plain.getHeight() + 20, text.getBitmap().getHeight());
    }
}
