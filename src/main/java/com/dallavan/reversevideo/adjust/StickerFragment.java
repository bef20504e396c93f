package com.dallavan.reversevideo.adjust;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.fragment.edit.sticker.IconListFragment;

import java.util.List;

import dallavan.com.lib_scrapbook.StickerAssets;
import dallavan.com.lib_scrapbook.adapter.IconAdapter;
import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * The sticker menu: a button a sticker group, shown by its first icon; each opens the group's
 * icons in the given container.
 */
public class StickerFragment extends Fragment {

    private List<String> groupIcons;
    private IconAdapter.OnIconClickListener listener;
    private int containerId;

    public static StickerFragment newInstance(List<String> groupIcons, IconAdapter.OnIconClickListener listener,
                                              int containerId) {
        StickerFragment fragment = new StickerFragment();
        fragment.groupIcons = groupIcons;
        fragment.listener = listener;
        fragment.containerId = containerId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_row, container, false);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.menu_row);
        int size = getResources().getDimensionPixelSize(R.dimen.menu_icon);
        for (int i = 0; i < groupIcons.size(); i++) {
            final List<String> group = StickerAssets.stickerGroups.get("sticker" + (i + 1));
            ImageView button = new ImageView(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            button.setImageBitmap(AssetBitmapLoader.load(getResources(), groupIcons.get(i)));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(containerId, IconListFragment.newInstance(group, listener))
                            .addToBackStack(IconListFragment.class.getSimpleName())
                            .commit();
                }
            });
            row.addView(button);
        }
        return view;
    }
}
