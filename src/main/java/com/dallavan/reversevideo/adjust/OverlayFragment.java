package com.dallavan.reversevideo.adjust;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.dallavan.reversevideo.data.BitmapHolder;

import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * Lays a texture or a noise (argument "overlay": "TEXTURE" or "NOISE") over the picture. A choice
 * is previewed on the editor too; apply keeps it, cancel restores the picture.
 */
public class OverlayFragment extends PhotoToolFragment {

    private OverlayListener listener;

    public static OverlayFragment newInstance(Bundle data, OverlayListener listener) {
        OverlayFragment fragment = new OverlayFragment();
        fragment.setArguments(data);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The picture with the art stretched over it, drawn in the given blend mode at the given alpha.
     */
    static Bitmap blend(Bitmap picture, Bitmap art, PorterDuff.Mode mode, int alpha) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(result).drawBitmap(art, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    @Override
    void setup(View view) {
        String folder = "overlay/" + getArguments().getString("overlay", "TEXTURE").toLowerCase() + "/";
        for (int i = 1; i <= 2; i++) {
            final String path = folder + i + ".png";
            addChoice(path, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(blend(BitmapHolder.editedBitmap, AssetBitmapLoader.load(getResources(), path),
                            PorterDuff.Mode.SRC_OVER, 128));
                    BitmapHolder.resultBitmap = result;
                    listener.previewOverlayBitmap();
                }
            });
        }
    }

    @Override
    void apply() {
        BitmapHolder.resultBitmap = result;
        getActivity().getSupportFragmentManager().popBackStack();
        listener.restoreOverlayBitmap();
    }

    @Override
    void cancel() {
        BitmapHolder.resultBitmap = BitmapHolder.editedBitmap;
        listener.previewOverlayBitmap();
        super.cancel();
    }

    public interface OverlayListener {
        void previewOverlayBitmap();

        void restoreOverlayBitmap();
    }
}
