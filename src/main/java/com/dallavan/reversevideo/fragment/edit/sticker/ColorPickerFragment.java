/*
 * Shows the tool buttons for the selected item and sends each tap to the listener as one call:
 * opacity menu, turn either way, move four ways, enlarge or shrink.
 */
package com.dallavan.reversevideo.fragment.edit.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.callback.menu.ColorPickerListeners;

/**
 * The selected sticker's tools: opacity, turn, move, enlarge and shrink.
 */
public class ColorPickerFragment extends Fragment implements View.OnClickListener {

    private ColorPickerListeners.ColorPickerListener listener;

    public static ColorPickerFragment newInstance(ColorPickerListeners.ColorPickerListener listener) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        // The listener lives in a field, not in the arguments, so only instances built here have
        // one.
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_tools, container, false);
        // Every id must exist in fragment_sticker_tools, or the lookup is null and setting the
        // click listener throws.
        for (int id : new int[]{R.id.tool_opacity, R.id.tool_rotate_plus, R.id.tool_rotate_minus, R.id.tool_up,
                R.id.tool_down, R.id.tool_left, R.id.tool_right, R.id.tool_enlarge, R.id.tool_shrink}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.tool_opacity:
                listener.showOpacityMenu();
                break;
            case R.id.tool_rotate_plus:
                listener.rotateItemPlus();
                break;
            case R.id.tool_rotate_minus:
                listener.rotateItemMinus();
                break;
            case R.id.tool_up:
                listener.shiftItemUp();
                break;
            case R.id.tool_down:
                listener.shiftItemDown();
                break;
            case R.id.tool_left:
                listener.shiftItemLeft();
                break;
            case R.id.tool_right:
                listener.shiftItemRight();
                break;
            case R.id.tool_enlarge:
                listener.enlargeItem();
                break;
            case R.id.tool_shrink:
                listener.shrinkItem();
                break;
        }
    }
}
