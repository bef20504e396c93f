package com.dallavan.reversevideo.callback.menu;

import com.dallavan.reversevideo.callback.item.ItemActions;

/**
 * What the sticker's tools menu asks of its host.
 */
public class ColorPickerListeners {

    public interface ColorPickerListener extends ItemActions.ItemActionListener {
        void showOpacityMenu();
    }
}
