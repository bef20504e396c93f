package com.dallavan.reversevideo.custom.picture.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Draws the stickers and texts over the photo. A touch on an item selects it, a drag moves it, a
 * touch on the selected item's delete corner (top left) removes it, and a touch elsewhere
 * deselects it; each item's listener hears of it.
 */
public class CollageView extends View {

    private final CollageItemList items = new CollageItemList();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private CollageItem currentItem;
    private float lastX, lastY;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        setFocusableInTouchMode(true);
    }

    /**
     * Adds the item on top and selects it.
     */
    public void addItem(CollageItem item) {
        items.add(item);
        currentItem = item;
        invalidate();
    }

    public CollageItem getCurrentItem() {
        return currentItem;
    }

    public CollageItemList getListItem() {
        return items;
    }

    public void deselectAll() {
        currentItem = null;
        invalidate();
    }

    /**
     * Drops a selection whose item is gone and draws the selection again.
     */
    public void refreshSelection() {
        if (!items.contains(currentItem)) {
            currentItem = null;
        }
        invalidate();
    }

    public void showKeyboard() {
        requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private boolean onDeleteCorner(float x, float y) {
        RectF bounds = currentItem.getBounds();
        return Math.hypot(x - bounds.left, y - bounds.top) <= cornerRadius * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (currentItem != null && onDeleteCorner(x, y)) {
                    CollageItem deleted = currentItem;
                    items.remove(deleted);
                    currentItem = null;
                    invalidate();
                    if (deleted.listener != null) {
                        deleted.listener.onItemDeleted(deleted);
                    }
                    return true;
                }
                CollageItem touched = null;
                for (int i = items.size() - 1; i >= 0 && touched == null; i--) {
                    if (items.get(i).contains(x, y)) {
                        touched = items.get(i);
                    }
                }
                CollageItem previous = currentItem;
                currentItem = touched;
                invalidate();
                if (previous != null && previous != touched && previous.listener != null) {
                    previous.listener.onItemDeselected(previous);
                }
                if (touched != null && touched.listener != null) {
                    touched.listener.onItemSelected(touched);
                    touched.listener.onItemFocused(touched, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentItem != null) {
                    currentItem.getMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (currentItem.listener != null) {
                        currentItem.listener.onItemMoved(currentItem);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CollageItem item : items) {
            item.draw(canvas);
        }
        if (currentItem != null) {
            RectF bounds = currentItem.getBounds();
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.left, bounds.top, cornerRadius, deletePaint);
        }
    }
}
