package com.dallavan.reversevideo.adjust;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.data.BitmapHolder;

/**
 * Turns and flips the picture (the given one, or else the committed one); apply hands the result
 * to the listener.
 */
public class EditFragment extends PhotoToolFragment {

    private Bitmap bitmap;
    private EditListener listener;

    public static EditFragment newInstance(Bitmap bitmap, EditListener listener) {
        EditFragment fragment = new EditFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    void setup(View view) {
        show(bitmap != null ? bitmap : BitmapHolder.editedBitmap);
        addTransform(R.string.rotate_left, -90, 1, 1);
        addTransform(R.string.rotate_right, 90, 1, 1);
        addTransform(R.string.flip_horizontal, 0, -1, 1);
        addTransform(R.string.flip_vertical, 0, 1, -1);
    }

    private void addTransform(int label, final float degrees, final float scaleX, final float scaleY) {
        addChoice(getString(label), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                matrix.postScale(scaleX, scaleY);
                show(Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true));
            }
        });
    }

    @Override
    void apply() {
        listener.applyBitmap(result);
    }

    @Override
    void cancel() {
        listener.popFragment();
    }

    public interface EditListener {
        void applyBitmap(Bitmap bitmap);

        void popFragment();
    }
}
