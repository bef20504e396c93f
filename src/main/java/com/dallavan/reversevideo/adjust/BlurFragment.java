package com.dallavan.reversevideo.adjust;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.data.BitmapHolder;

/**
 * Blurs the picture by the strength the seek bar gives (a box blur of that radius, twice).
 */
public class BlurFragment extends PhotoToolFragment implements SeekBar.OnSeekBarChangeListener {

    private BlurListener listener;

    public static BlurFragment newInstance(BlurListener listener) {
        BlurFragment fragment = new BlurFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    void setup(View view) {
        SeekBar bar = (SeekBar) view.findViewById(R.id.tool_seekbar);
        bar.setVisibility(View.VISIBLE);
        bar.setMax(25);
        bar.setOnSeekBarChangeListener(this);
    }

    static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxPass(pixels, w, h, radius, true);
            pixels = boxPass(pixels, w, h, radius, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours up to radius away along rows or columns.
     */
    private static int[] boxPass(int[] in, int w, int h, int radius, boolean rows) {
        int[] out = new int[in.length];
        int lines = rows ? h : w, length = rows ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[rows ? line * w + k : k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[rows ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    void apply() {
        BitmapHolder.resultBitmap = result;
        getActivity().getSupportFragmentManager().popBackStack();
        listener.restoreBlurBitmap();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        show(blur(BitmapHolder.editedBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface BlurListener {
        void restoreBlurBitmap();
    }
}
