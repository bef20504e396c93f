package com.dallavan.reversevideo.callback.item;

/**
 * The moves a menu asks of the selected collage item.
 */
public class ItemActions {

    public interface ItemActionListener {
        void rotateItemPlus();

        void rotateItemMinus();

        void shiftItemUp();

        void shiftItemDown();

        void shiftItemLeft();

        void shiftItemRight();

        void enlargeItem();

        void shrinkItem();
    }
}
