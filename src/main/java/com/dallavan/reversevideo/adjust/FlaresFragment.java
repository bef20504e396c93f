package com.dallavan.reversevideo.adjust;

import android.graphics.PorterDuff;
import android.view.View;

import com.dallavan.reversevideo.data.BitmapHolder;

import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * Lights the picture with a lens flare (screen blend); apply keeps it.
 */
public class FlaresFragment extends PhotoToolFragment {

    private FlaresListener listener;

    public static FlaresFragment newInstance(FlaresListener listener) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    void setup(View view) {
        for (int i = 1; i <= 2; i++) {
            final String path = "flare/" + i + ".png";
            addChoice(path, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(OverlayFragment.blend(BitmapHolder.editedBitmap, AssetBitmapLoader.load(getResources(), path),
                            PorterDuff.Mode.SCREEN, 255));
                }
            });
        }
    }

    @Override
    void apply() {
        BitmapHolder.resultBitmap = result;
        getActivity().getSupportFragmentManager().popBackStack();
        listener.restoreFlareBitmap();
    }

    public interface FlaresListener {
        void restoreFlareBitmap();
    }
}
