/*
 * Lets the user pick one of five preset looks for a bitmap. onViewCreated fills the looks layout
 * with one item per preset; each item shows the look applied to a small thumbnail and the name
 * from filter_names at the same index. Tapping an item applies that look to the full bitmap and
 * shows the result in the preview. The apply button passes the current result to the
 * FilterListener, and the back button asks the listener to pop the fragment.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.reversevideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.TintFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilter;
import dallavan.com.lib_filter.filter.gpu.core.ImageFilterGroup;

/**
 * Preset looks shown as previews of the picture; the chosen one is applied to it.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {

    /**
     * The source picture set by newInstance. It is never replaced, so each look starts from the
     * unfiltered image and looks do not stack.
     */
    private Bitmap bitmap;
    private FilterListener listener;
    private ImageView preview;
    /**
     * The bitmap that apply passes on: the source until a look is tapped, then that look's output.
     */
    private Bitmap result;

    /**
     * The middle argument is ignored, and the fields are set directly instead of through fragment
     * arguments.
     */
    public static FilterFragment newInstance(Bitmap bitmap, Object unused, FilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The looks, by name: original, vivid, mono, warm, fade.
     */
    static List<ImageFilter> presets() {
        // Each look is a group of adjustment filters; the first group is empty and leaves the
        // picture unchanged. Item i takes its name from names[i], so this order must match the
        // filter_names array.
        return Arrays.<ImageFilter>asList(
                new ImageFilterGroup(new ArrayList<ImageFilter>()),
                new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(new SaturationFilter(1.6f), new ContrastFilter(1.2f)))),
                new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(new SaturationFilter(0f), new ContrastFilter(1.1f)))),
                new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(new TintFilter(0.3f, 1f), new BrightnessFilter(0.05f)))),
                new ImageFilterGroup(new ArrayList<>(Arrays.<ImageFilter>asList(new ContrastFilter(0.7f), new SaturationFilter(0.7f)))));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = (ImageView) view.findViewById(R.id.filter_preview);
        // Until a look is chosen, apply passes on the unchanged source.
        result = bitmap;
        preview.setImageBitmap(result);
        view.findViewById(R.id.filter_back).setOnClickListener(this);
        view.findViewById(R.id.filter_apply).setOnClickListener(this);
        LinearLayout looks = (LinearLayout) view.findViewById(R.id.filter_looks);
        String[] names = getResources().getStringArray(R.array.filter_names);
        // The thumbnail is 96 px wide, keeps the aspect ratio and is at least 1 px high. For
        // example, a 1920x1080 source gives 96x54.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 96, Math.max(1, 96 * bitmap.getHeight() / bitmap.getWidth()), true);
        List<ImageFilter> presets = presets();
        for (int i = 0; i < presets.size(); i++) {
            // Copied into a final local so that each click listener keeps its own look.
            final ImageFilter look = presets.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_filter, looks, false);
            ((ImageView) item.findViewById(R.id.filter_thumbnail)).setImageBitmap(look.apply(thumbnail));
            ((TextView) item.findViewById(R.id.filter_name)).setText(names[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size bitmap is filtered on the main thread when the item is tapped.
                    result = look.apply(bitmap);
                    preview.setImageBitmap(result);
                }
            });
            looks.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, which is the back button, pops the fragment.
        if (v.getId() == R.id.filter_apply) {
            listener.applyBitmap(result);
        } else {
            listener.popFragment();
        }
    }

    public interface FilterListener {
        void applyBitmap(Bitmap bitmap);

        void popFragment();
    }
}
