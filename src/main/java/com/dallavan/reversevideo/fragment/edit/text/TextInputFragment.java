/*
 * Builds the text menu: a typing field plus pages for fonts, colours, textures and spacing, one
 * page per tab. Typed text goes straight into the collage view's current TextItem. Font, colour
 * and texture choices go to the settings listener, and spacing bars go to the input listener.
 * Arguments and the "txt_height" preference set sizes and visibility once, when the view is
 * created.
 */
package com.dallavan.reversevideo.fragment.edit.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.callback.menu.TextSettingsListeners;
import com.dallavan.reversevideo.custom.picture.text.CollageView;
import com.dallavan.reversevideo.custom.picture.text.TextItem;

import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * The text menu. Its tabs: typing into the collage's current text, fonts, colours, textures and
 * spacing. The arguments "EXPAND_KEY" (show the tab's page), "TEXT_SIZE" and "PADDING_TEXT" (of
 * the typing field) and the "txt_height" preference (the page's height) shape it.
 */
public class TextInputFragment extends Fragment implements View.OnClickListener {

    /**
     * Each entry becomes one "Aa" button drawn in that face.
     */
    static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF,
            Typeface.MONOSPACE};
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    static final String[] TEXTURES = {"texture/1.png", "texture/2.png"};
    /**
     * TABS and PAGES run in parallel: the tab at index i shows the page at index i, so both must
     * keep the same order and length.
     */
    private static final int[] TABS = {R.id.tab_keyboard, R.id.tab_font, R.id.tab_color, R.id.tab_texture, R.id.tab_spacing};
    private static final int[] PAGES = {R.id.page_keyboard, R.id.page_font, R.id.page_color, R.id.page_texture, R.id.page_spacing};

    private int collageViewId;
    private TextSettingsListeners.TextSettingsListener settingsListener;
    private TextInputEvents.TextInputListener inputListener;
    private int selectedTab;

    public static TextInputFragment newInstance(int collageViewId, TextSettingsListeners.TextSettingsListener settingsListener,
                                                TextInputEvents.TextInputListener inputListener) {
        TextInputFragment fragment = new TextInputFragment();
        fragment.collageViewId = collageViewId;
        fragment.settingsListener = settingsListener;
        fragment.inputListener = inputListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_input, container, false);
        // A fragment made without arguments gets an empty bundle, so every key below falls back to
        // its default.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        EditText input = (EditText) view.findViewById(R.id.page_keyboard);
        if (arguments.containsKey("TEXT_SIZE")) {
            // TEXT_SIZE is read as pixels, not scaled sp.
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, arguments.getFloat("TEXT_SIZE"));
        }
        // With no PADDING_TEXT the field keeps its left padding, now applied to all four sides.
        int padding = (int) arguments.getFloat("PADDING_TEXT", input.getPaddingLeft());
        input.setPadding(padding, padding, padding, padding);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks the collage view up on each edit, so it must exist in the activity under
                // that id.
                CollageView collageView = (CollageView) getActivity().findViewById(collageViewId);
                // Edits are dropped when the current item is not text, and nothing else is
                // updated.
                if (collageView.getCurrentItem() instanceof TextItem) {
                    ((TextItem) collageView.getCurrentItem()).setText(s.toString());
                    collageView.invalidate();
                }
            }
        });
        // The preference is stored as a string; the default "0" keeps the layout's height, and a
        // non-numeric value makes parseInt throw.
        int height = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("txt_height", "0"));
        View pages = view.findViewById(R.id.text_pages);
        if (height > 0) {
            pages.getLayoutParams().height = height;
        }
        // EXPAND_KEY defaults to true, showing the pages; selectTab() shows them again later
        // whatever this was.
        pages.setVisibility(arguments.getBoolean("EXPAND_KEY", true) ? View.VISIBLE : View.GONE);
        for (int tab : TABS) {
            view.findViewById(tab).setOnClickListener(this);
        }
        addChoices(view);
        return view;
    }

    private void addChoices(View view) {
        LinearLayout fonts = (LinearLayout) view.findViewById(R.id.page_font);
        for (final Typeface font : FONTS) {
            Button button = new Button(getContext());
            button.setText("Aa");
            button.setTypeface(font);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsListener.applyTypeface(font);
                }
            });
            fonts.addView(button);
        }
        int size = getResources().getDimensionPixelSize(R.dimen.menu_icon);
        LinearLayout colors = (LinearLayout) view.findViewById(R.id.page_color);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsListener.applyTextColor(color);
                }
            });
            colors.addView(swatch);
        }
        LinearLayout textures = (LinearLayout) view.findViewById(R.id.page_texture);
        for (final String texture : TEXTURES) {
            ImageView swatch = new ImageView(getContext());
            swatch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // Each preview is loaded from the asset path, but taps pass on the path itself for the
            // listener to load.
            swatch.setImageBitmap(AssetBitmapLoader.load(getResources(), texture));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsListener.applyTexture(texture);
                }
            });
            textures.addView(swatch);
        }
        ((SeekBar) view.findViewById(R.id.letter_spacing)).setOnSeekBarChangeListener(new Spacing(false));
        ((SeekBar) view.findViewById(R.id.line_spacing)).setOnSeekBarChangeListener(new Spacing(true));
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Needs the view already created, because getView() is used.
     */
    public void selectTab(int tab) {
        selectedTab = tab;
        for (int i = 0; i < PAGES.length; i++) {
            getView().findViewById(PAGES[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        // Shows the pages container too, in case EXPAND_KEY hid it.
        getView().findViewById(R.id.text_pages).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked tab's id to its index; ids not in TABS change nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private class Spacing implements SeekBar.OnSeekBarChangeListener {
        private final boolean lines;

        Spacing(boolean lines) {
            this.lines = lines;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Unlike the opacity bar, programmatic progress changes are reported here too, because
            // fromUser is not checked.
            if (lines) {
                inputListener.setTextLineSpacing(progress);
            } else {
                inputListener.setTextSpacing(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
