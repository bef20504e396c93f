package com.dallavan.reversevideo.callback.menu;

import android.graphics.Typeface;

/**
 * What the text menu asks of its host for the selected text.
 */
public class TextSettingsListeners {

    public interface TextSettingsListener {
        void applyTextColor(int color);

        void applyTexture(String path);

        void applyTypeface(Typeface typeface);
    }
}
