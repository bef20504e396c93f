/*
 * Builds a four-column grid of icons in code, with no layout file. The adapter draws each icon at
 * the menu_icon size and passes taps to the listener.
 */
package com.dallavan.reversevideo.fragment.edit.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.reversevideo.R;

import java.util.List;

import dallavan.com.lib_scrapbook.adapter.IconAdapter;

/**
 * A sticker group's icons; a tap hands the icon's asset path to the listener.
 */
public class IconListFragment extends Fragment {

    private List<String> icons;
    private IconAdapter.OnIconClickListener listener;

    /**
     * The icon list and listener are kept in fields, so only instances made here are filled in.
     */
    public static IconListFragment newInstance(List<String> icons, IconAdapter.OnIconClickListener listener) {
        IconListFragment fragment = new IconListFragment();
        fragment.icons = icons;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        // setClickable keeps taps on empty parts of the grid from reaching views below.
        list.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        list.setClickable(true);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(new IconAdapter(icons, listener, getResources().getDimensionPixelSize(R.dimen.menu_icon)));
        return list;
    }
}
