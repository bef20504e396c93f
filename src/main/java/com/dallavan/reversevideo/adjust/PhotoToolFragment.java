package com.dallavan.reversevideo.adjust;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.data.BitmapHolder;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;

import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * A photo editor's tool screen: a preview of the committed picture as the tool changes it, the
 * tool's choices, cancel and apply.
 */
abstract class PhotoToolFragment extends BaseFragment implements View.OnClickListener {

    protected Bitmap result;
    private ImageView preview;
    private LinearLayout choices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_tool, container, false);
        preview = (ImageView) view.findViewById(R.id.tool_preview);
        choices = (LinearLayout) view.findViewById(R.id.tool_choices);
        view.findViewById(R.id.tool_cancel).setOnClickListener(this);
        view.findViewById(R.id.tool_apply).setOnClickListener(this);
        show(BitmapHolder.editedBitmap);
        setup(view);
        return view;
    }

    abstract void setup(View view);

    abstract void apply();

    /**
     * Cancel closes the screen and keeps the committed picture.
     */
    void cancel() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void show(Bitmap bitmap) {
        result = bitmap;
        preview.setImageBitmap(bitmap);
    }

    /**
     * Adds a choice shown by an asset picture or by a label.
     */
    protected void addChoice(String assetOrLabel, View.OnClickListener listener) {
        View choice;
        if (assetOrLabel.endsWith(".png")) {
            int size = getResources().getDimensionPixelSize(R.dimen.menu_icon);
            choice = new ImageView(getContext());
            choice.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ((ImageView) choice).setImageBitmap(AssetBitmapLoader.load(getResources(), assetOrLabel));
        } else {
            choice = new Button(getContext());
            ((Button) choice).setText(assetOrLabel);
        }
        choice.setOnClickListener(listener);
        choices.addView(choice);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tool_apply) {
            apply();
        } else {
            cancel();
        }
    }
}
