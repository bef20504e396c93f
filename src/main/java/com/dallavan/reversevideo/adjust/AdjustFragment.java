/*
 * Lets the user tune the shared edited bitmap with seven GPU adjustments driven by one seek bar,
 * then renders the result and hands it back. Tapping a tool icon records the active tool,
 * highlights its icon and restores that tool's last saved seek bar position. Each seek bar change
 * finds the matching filter in one ImageFilterGroup on the GPUImageView, updates it or appends a
 * new one, and requests a redraw. Filters stay in the group after the user switches tools, so
 * adjustments stack, and releasing the bar stores its position for the active tool. Save runs
 * FilterProcessor over the preview bitmap with the view's current filter group and writes the
 * output to BitmapHolder.resultBitmap, then notifies the listener and pops the back stack if a
 * listener was given.
 */
package com.dallavan.reversevideo.adjust;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import dallavan.com.lib_filter.filter.ProgressConverter;
import dallavan.com.lib_filter.filter.callback.FilterCallback;
import dallavan.com.lib_filter.filter.gpu.FilterProcessor;
import dallavan.com.lib_filter.filter.gpu.GPUImageView;
import dallavan.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.HueFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.LevelsFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.SharpnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.TintFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilterGroup;
import dallavan.com.lib_filter.filter.gpu.effect.GrainFilter;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.data.BitmapHolder;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for the seven tool icons and the exit and save buttons, and as the
 * change listener for the single seek bar. Both routes branch on selectedTool.
 */
public class AdjustFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Icons for tools 1 to 7. After any tool tap, selectTool leaves exactly one of them showing
     * its pressed drawable.
     */
    private ImageView adjustButton1, adjustButton2, adjustButton3, adjustButton4, adjustButton5, adjustButton6,
            adjustButton7;
    /**
     * One seek bar serves every tool. Its max and progress are rewritten by setSeekBarRange
     * whenever a tool icon is tapped.
     */
    private AppCompatSeekBar seekBar;
    /**
     * Preview surface whose filter is filterGroup. Every apply method casts getFilter() back to
     * ImageFilterGroup, so setting a filter of another type here would make them throw
     * ClassCastException.
     */
    private GPUImageView imageView;

    private AdView adView;
    private LinearLayout bottomBar;
    private RelativeLayout mainContent, adjustContainer;

    // Save Progress
    private int savedProgress1 = 50; // default: 50 - max: 100
    /**
     * Like savedProgress1 above, each of these is written only in onStopTrackingTouch after a user
     * drag, and is read back by setSeekBarRange when its tool icon is tapped.
     */
    private int savedProgress2 = 50; // default: 50 - max: 100
    private int savedProgress3 = 50; // default: 50 - max: 100
    private int savedProgress4 = 50; // default: 50 - max: 100
    /**
     * Level gets a seek bar max of 50 in onClick, so a saved value here stays between 0 and 50.
     */
    private int savedProgress5 = 0; // default: 0 - max: 50
    private int savedProgress6 = 0; // default: 0 - max: 100
    private int savedProgress7 = 0; // default: 0 - max: 100

    private float scale;
    private int mode;
    private Bitmap originalBitmap, previewBitmap, resultBitmap;

    // Tool
    private int selectedTool = 0;

    private boolean touched = false;
    private int position = 0;


    // Listener
    public interface OnAdjustSavedListener {
        void onAdjustSaved();
    }

    private OnAdjustSavedListener listener;

    /**
     * The listener is kept only in a field, not in the arguments. An instance built any other way
     * has a null listener, so save stores the output bitmap but neither notifies nor calls
     * getActivity().getSupportFragmentManager().popBackStack().
     */
    public static AdjustFragment newInstance(OnAdjustSavedListener listener) {
        AdjustFragment f = new AdjustFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The same ImageFilterGroup instance the view renders with. New filters are appended here and
     * the group is set on the view again. It starts with one BrightnessFilter, so brightness is
     * found and updated in place rather than appended.
     */
    private ImageFilterGroup filterGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before loadImages, because loadImages uses imageView. Both read
        // getView(), which is non-null only once onCreateView has returned.
        bindViews();
        loadAds();
        loadImages();
    }

    private void bindViews() {
        adjustButton1 = getView().findViewById(R.id.img_adjust_1);
        adjustButton2 = getView().findViewById(R.id.img_adjust_2);
        adjustButton3 = getView().findViewById(R.id.img_adjust_3);
        adjustButton4 = getView().findViewById(R.id.img_adjust_4);
        adjustButton5 = getView().findViewById(R.id.img_adjust_5);
        adjustButton6 = getView().findViewById(R.id.img_adjust_6);
        adjustButton7 = getView().findViewById(R.id.img_adjust_7);


        getView().findViewById(R.id.btn_adjust_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_adjust_save).setOnClickListener(this);

        adjustButton1.setOnClickListener(this);
        adjustButton2.setOnClickListener(this);
        adjustButton3.setOnClickListener(this);
        adjustButton4.setOnClickListener(this);
        adjustButton5.setOnClickListener(this);
        adjustButton6.setOnClickListener(this);
        adjustButton7.setOnClickListener(this);
        // Tool 1 shows as pressed at start even though selectedTool is still 0. onProgressChanged
        // and onStopTrackingTouch treat 0 as brightness, so the icon matches what the bar
        // controls.
        adjustButton1.setImageResource(R.drawable.ic_adjust_1_press);
        imageView = getView().findViewById(R.id.img_adjust_gpu);
        bottomBar = getView().findViewById(R.id.adjust_bottombar);
        mainContent = getView().findViewById(R.id.conten_main_adjust);
        adjustContainer = getView().findViewById(R.id.container_adjust);
        // Seed the group with a BrightnessFilter so the view already holds an ImageFilterGroup for
        // the apply methods to cast before the bar first moves.
        List<ImageFilter> filters = new LinkedList<>();
        filters.add(new BrightnessFilter(0.0f));
        filterGroup = new ImageFilterGroup(filters);
        imageView.setFilter(filterGroup);
        seekBar = (AppCompatSeekBar) getView().findViewById(R.id.adjust_seekbar);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Max 100 and progress 50 match tool 1's saved default. The listener is attached only
        // after setProgress, so this setup does not fire onProgressChanged or apply brightness.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void loadAds() {
        adView = getView().findViewById(R.id.adView_adjust);
        // The request is built with no extra parameters, and loading the ad does not affect the
        // editing flow.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadImages() {


        // All three bitmap fields hold the same editedBitmap reference. Nothing here creates a
        // separate bitmap.
        previewBitmap = BitmapHolder.editedBitmap;

        imageView.setImage(previewBitmap);

        originalBitmap = BitmapHolder.editedBitmap;


        // Saving reads previewBitmap. The filtered output goes to BitmapHolder.resultBitmap, not
        // into this field.
        resultBitmap = previewBitmap;
    }

    @Override
    public void onClick(View v) {
        touched = true;
        switch (v.getId()) {
            case R.id.btn_adjust_exit:
                // Leaves without running FilterProcessor, so nothing is written to
                // BitmapHolder.resultBitmap.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_adjust_save:
                // Passes the very filter group the preview renders with, so every tool adjusted so
                // far is part of the saved output. FilterProcessor delivers the rendered bitmap
                // through the callback.
                applyFilter(previewBitmap, imageView.getFilter(), new FilterCallback() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // The result is stored before the listener runs, so the listener can read
                        // resultBitmap.
                        BitmapHolder.resultBitmap = bitmap;
                        if (listener != null) {
                            listener.onAdjustSaved();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                });
                break;
            case R.id.img_adjust_1: // Brightness
                // selectedTool is set before setSeekBarRange because setProgress reports a changed
                // value through onProgressChanged, which routes by selectedTool. In the other
                // order, the restored value would be applied to the previous tool.
                selectedTool = 1;
                selectTool(1);
                setSeekBarRange(100, 0, savedProgress1); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_2: // Contrast
                selectedTool = 2;
                selectTool(2);
                setSeekBarRange(100, 0, savedProgress2); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_3: // Saturation
                selectedTool = 3;
                selectTool(3);
                // Example: with brightness at 50, tapping saturation restores its saved 50.
                // Progress does not change, so no event fires and no SaturationFilter is added
                // until the bar actually moves.
                setSeekBarRange(100, 0, savedProgress3); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_4: // Hue
                selectedTool = 4;
                selectTool(4);
                setSeekBarRange(100, 0, savedProgress4); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_5: // Level
                selectedTool = 5;
                selectTool(5);
                // Level gets a max of 50. The 25 is passed as the minimum, but setSeekBarRange
                // does not apply it, so the bar runs from 0 to 50.
                setSeekBarRange(50, 25, savedProgress5); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_6: // Tint
                selectedTool = 6;
                selectTool(6);
                // Example: with brightness at 50, tapping tint calls setProgress(0). That change
                // fires onProgressChanged with selectedTool already 6, so applyTint(0) runs and a
                // TintFilter joins the group at once.
                setSeekBarRange(100, 0, savedProgress6); // Max, Min, Progress (saved)
                break;
            case R.id.img_adjust_7: // Grain
                selectedTool = 7;
                selectTool(7);
                setSeekBarRange(100, 0, savedProgress7); // Max, Min, Progress (saved)
                break;
            default:
                break;
        }
    }

    /**
     * Sets the tapped tool's icon to its pressed drawable and the other six to normal. A value
     * outside 1 to 7 leaves every icon as it was.
     */
    private void selectTool(int selectedTool) {
        switch (selectedTool) {
            case 1:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_press);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 2:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_press);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 3:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_press);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 4:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_press);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 5:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_press);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 6:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_press);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 7:
                adjustButton1.setImageResource(R.drawable.ic_adjust_1_normal);
                adjustButton2.setImageResource(R.drawable.ic_adjust_2_normal);
                adjustButton3.setImageResource(R.drawable.ic_adjust_3_normal);
                adjustButton4.setImageResource(R.drawable.ic_adjust_4_normal);
                adjustButton5.setImageResource(R.drawable.ic_adjust_5_normal);
                adjustButton6.setImageResource(R.drawable.ic_adjust_6_normal);
                adjustButton7.setImageResource(R.drawable.ic_adjust_7_press);
                break;
            default:
                break;
        }
    }

    // The minimum is accepted but not applied to the seek bar
    private void setSeekBarRange(int max, int min, int progress) {
        // setMax must come first. If the previous tool was Level with max 50 and the saved value
        // is 80, calling setProgress first would clamp the value to 50.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ////////////////////////////////////
    /// ImageView - Gpu Image Set Adjust
    ////////////////////////////////////

    // * Brightness Filter
    private void applyBrightness(int progress) {
        // Find-or-add: every BrightnessFilter in the group takes the new value. Only when none is
        // found is a new one appended to filterGroup and the group set on the view again.
        // ProgressConverter turns the bar position into the value handed to the filter.
        float brightness = ProgressConverter.toBrightness(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof BrightnessFilter) {
                BrightnessFilter brightnessFilter = (BrightnessFilter) filter;
                brightnessFilter.setBrightness(brightness);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new BrightnessFilter(brightness));
            imageView.setFilter(filterGroup);
        }
        // Redraws the preview so it shows the new parameter values.
        imageView.requestRender();
    }

    // * Contrast Filter
    private void applyContrast(int progress) {
        // Same find-or-add steps as brightness. The first move of the contrast tool appends a
        // ContrastFilter after the filters already in the group, so the list order follows the
        // order in which tools were first moved.
        float contrast = ProgressConverter.toContrast(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof ContrastFilter) {
                ContrastFilter contrastFilter = (ContrastFilter) filter;
                contrastFilter.setContrast(contrast);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new ContrastFilter(contrast));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // * Saturation Filter
    private void applySaturation(int progress) {
        float saturation = ProgressConverter.toSaturation(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof SaturationFilter) {
                SaturationFilter saturationFilter = (SaturationFilter) filter;
                saturationFilter.setSaturation(saturation);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new SaturationFilter(saturation));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // * Hue Filter
    private void applyHue(int progress) {
        // Same find-or-add steps for HueFilter. The seek bar for hue runs from 0 to 100 and
        // restores 50 by default.
        float hue = ProgressConverter.toHue(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof HueFilter) {
                HueFilter hueFilter = (HueFilter) filter;
                hueFilter.setHue(hue);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new HueFilter(hue));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // * Sharpness Filter
    private void applySharpness(int progress) {
        // Same find-or-add steps, applied to SharpnessFilter with the value from
        // ProgressConverter.toSharpness.
        float sharpness = ProgressConverter.toSharpness(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof SharpnessFilter) {
                SharpnessFilter sharpnessFilter = (SharpnessFilter) filter;
                sharpnessFilter.setSharpness(sharpness);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new SharpnessFilter(sharpness));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // * Levels Filter
    protected void applyLevel(int progress) {
        // Progress arrives here as 0 to 50 because of Level's seek bar max. Only the first
        // constructor argument follows the bar, and later moves call setLevel alone.
        float level = ProgressConverter.toLevel(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof LevelsFilter) {
                LevelsFilter levelFilter = (LevelsFilter) filter;
                levelFilter.setLevel(level);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new LevelsFilter(level, 1.0f, 1.0f));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // * Tint Filter
    private void applyTint(int progress) {
        // Only the first TintFilter argument tracks the bar. The second is fixed when the filter
        // is created, and later moves call setTint alone.
        float tint = ProgressConverter.toTint(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof TintFilter) {
                TintFilter tintFilter = (TintFilter) filter;
                tintFilter.setTint(tint);
                isExist = true;
            }
        }
        if (!isExist) {
            filterGroup.addFilter(new TintFilter(tint, 1.0f));
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    // Grain Filter
    protected void applyGrain(int progress) {
        // GrainFilter is built with no arguments, and setGrain runs before the filter joins the
        // group. Its first render therefore already uses the bar's value.
        float grain = ProgressConverter.toGrain(progress);
        Boolean isExist = false;
        for (ImageFilter filter : ((ImageFilterGroup) imageView.getFilter()).getFilters()) {
            if (filter instanceof GrainFilter) {
                GrainFilter existingGrainFilter = (GrainFilter) filter;
                existingGrainFilter.setGrain(grain);
                isExist = true;
            }
        }
        if (!isExist) {
            GrainFilter grainFilter = new GrainFilter();
            grainFilter.setGrain(grain);
            filterGroup.addFilter(grainFilter);
            imageView.setFilter(filterGroup);
        }
        imageView.requestRender();
    }

    ////////////////////////////////////
    /// Save Filter Method
    ////////////////////////////////////

    private void applyFilter(Bitmap bitmap, ImageFilter filter,
                             FilterCallback callback) {
        // Wraps the caller's callback before handing the bitmap and filter to FilterProcessor.
        // FilterProcessor reports completion to the wrapper, which then reaches the caller.
        FilterProcessor.process(bitmap, filter, new FilterCallbackWrapper(filter, callback));
    }

    /**
     * Passes onComplete to the wrapped callback with the same bitmap. It also keeps a reference to
     * the filter it was created with.
     */
    class FilterCallbackWrapper implements FilterCallback {
        private final ImageFilter filter;
        private final FilterCallback callback;

        FilterCallbackWrapper(ImageFilter filter, FilterCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        @Override
        public void onComplete(Bitmap bitmap) {
            callback.onComplete(bitmap);
        }
    }

    ////////////////////////////////////
    /// Seek bar - Listener
    ////////////////////////////////////

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Tool 0, the state before any icon tap, routes to brightness like tool 1. fromUser is not
        // checked, so setProgress calls made from setSeekBarRange apply filters just as drags do.
        if (selectedTool == 0) {
            applyBrightness(progress);
        } else {
            switch (selectedTool) {
                case 1:
                    applyBrightness(progress);
                    break;
                case 2:
                    applyContrast(progress);
                    break;
                case 3:
                    applySaturation(progress);
                    break;
                case 4:
                    applyHue(progress);
                    break;
                case 5:
                    applyLevel(progress);
                    break;
                case 6:
                    applyTint(progress);
                    break;
                case 7:
                    applyGrain(progress);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a finished user drag saves a position; values set through setSeekBarRange are never
        // written back here. Tool 0 saves into savedProgress1, so a drag made before any tap is
        // kept for brightness.
        if (selectedTool == 0) {
            savedProgress1 = seekBar.getProgress();
        } else {
            switch (selectedTool) {
                case 1:
                    savedProgress1 = seekBar.getProgress();
                    break;
                case 2:
                    savedProgress2 = seekBar.getProgress();
                    break;
                case 3:
                    savedProgress3 = seekBar.getProgress();
                    break;
                case 4:
                    savedProgress4 = seekBar.getProgress();
                    break;
                case 5:
                    savedProgress5 = seekBar.getProgress();
                    break;
                case 6:
                    savedProgress6 = seekBar.getProgress();
                    break;
                case 7:
                    savedProgress7 = seekBar.getProgress();
                    break;
                default:
                    break;
            }
        }
    }
}
