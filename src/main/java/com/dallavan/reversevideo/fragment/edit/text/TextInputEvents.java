package com.dallavan.reversevideo.fragment.edit.text;

/**
 * The spacing the text menu asks of its host for the selected text.
 */
public class TextInputEvents {

    public interface TextInputListener {
        void setTextSpacing(int spacing);

        void setTextLineSpacing(int spacing);
    }
}
