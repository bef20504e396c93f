/*
 * Feeds a RecyclerView with one square ImageView per asset path. Each side is size pixels. Every
 * bind decodes the asset again through AssetBitmapLoader and points the view's click at that
 * position's path, which the listener receives.
 */
package dallavan.com.lib_scrapbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;

/**
 * Icons from assets; a tap tells the listener the icon's asset path.
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {

    private final List<String> icons;
    private final OnIconClickListener listener;
    private final int size;

    public IconAdapter(List<String> icons, OnIconClickListener listener, int size) {
        this.icons = icons;
        this.listener = listener;
        this.size = size;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // A size of 96 gives 12 px of padding on every side, leaving 72 px for the picture.
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        // Declared final so the anonymous click listener can capture it.
        final String path = icons.get(position);
        ImageView view = (ImageView) holder.itemView;
        // Decodes on the calling thread at every bind. When the loader returns null the view is
        // left with no picture.
        view.setImageBitmap(AssetBitmapLoader.load(view.getResources(), path));
        // The listener is replaced on each bind, so a recycled view reports the path it now shows,
        // not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIconSelected(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    /**
     * Keeps no fields of its own; the ImageView made in onCreateViewHolder is its itemView.
     */
    static class IconHolder extends RecyclerView.ViewHolder {
        IconHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnIconClickListener {
        void onIconSelected(String path);
    }
}
