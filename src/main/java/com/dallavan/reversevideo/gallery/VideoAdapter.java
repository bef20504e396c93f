/*
 * Flattens month folders into one RecyclerView list of month headers and square video tiles, laid
 * out by SuperSLIM's grid, and runs the gallery's actions on the videos the user has starred. The
 * constructor and updateHeaderPositions give every item a position: the adapter index of its
 * section header. onBindViewHolder hands that index to the layout manager as the start of the
 * section. Each VideoItem keeps a selected flag, which the star, a long press, selectAll and
 * deselectAll set. deleteSelected acts on every selected video, while cutSelected, shareSelected,
 * confirmDelete and renameSelected go ahead only when exactly one video is selected. Thumbnails
 * load on the AsyncTask thread pool each time a tile is bound.
 */
package com.dallavan.reversevideo.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aes.ffmpeg.wrapper.FFmpegCallbacks;
import com.dallavan.reversevideo.AppState;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.custom.video.VideoTimelineView;
import com.dallavan.reversevideo.ui.fragment.base.ProgressFormatter;
import com.dallavan.reversevideo.gallery.VideoFolder.MonthHeader;
import com.dallavan.reversevideo.gallery.VideoFolder.VideoItem;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.DpUtils;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    /**
     * Edge of a square tile in pixels, set by computeSizes; it is used both for the inflated
     * tile's size and for the grid's column width.
     */
    private int thumbnailSize;
    private float padding;
    private Context context;
    /**
     * Mixed list of MonthHeader and VideoItem objects in display order, each header followed by
     * its videos; adapter positions index straight into it.
     */
    private List items = new ArrayList<>();

    /**
     * With a null context the list stays empty and computeSizes never runs, so the adapter shows
     * nothing.
     */
    public VideoAdapter(List<VideoFolder> videos, Context context) {
        super();

        if (context != null) {
            this.context = context;
            // Adapter index that the next header will take.
            int headerCount = 0;
            for (int i = 0; i < videos.size(); i++) {
                VideoFolder.MonthHeader header = videos.get(i).getHeader();
                header.position = headerCount;
                items.add(header);

                VideoFolder.VideoItem[] videoList = videos.get(i).getVideoArray();
                for (int j = 0; j < videoList.length; j++) {
                    // A video records its header's index, not its own.
                    videoList[j].position = headerCount;
                    items.add(videoList[j]);
                }

                // Example: folders of 3 and 2 videos put their headers at indices 0 and 4 (0 + 1 +
                // 3), and headerCount ends at 7, the total item count.
                headerCount += 1 + videoList.length;
            }

            computeSizes();
        }
    }

    /**
     * Splits the screen width into three tiles with four padding gaps: two at the edges and two
     * between tiles. Example: a width of 1080 px and padding of 8 px give (1080 - 32) / 3, which
     * truncates to 349.
     */
    private void computeSizes() {
        Resources res = context.getResources();
        int windowWidth = res.getDisplayMetrics().widthPixels;

        padding = context.getResources().getDimension(R.dimen.small);
        thumbnailSize = (int) ((windowWidth - padding * 4) / 3);
    }

    /**
     * Walks the list once after removals. Each header gets its own index, and each video gets the
     * index of the last header seen before it. Example: with headers at 0 and 4, removing one
     * video of the first section moves the second header and its videos to 3.
     */
    private void updateHeaderPositions() {
        int headerPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MonthHeader) {
                ((MonthHeader) items.get(i)).position = i;
                headerPosition = i;
            }

            if (items.get(i) instanceof VideoItem) {
                ((VideoItem) items.get(i)).position = headerPosition;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_layout, parent, false);
            vh = new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video, parent, false);
            // Fixes each tile to a square of thumbnailSize, so every cell matches the column width
            // set in onBindViewHolder.
            v.getLayoutParams().width = thumbnailSize;
            v.getLayoutParams().height = thumbnailSize;
            v.requestLayout();
            vh = new VideoViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemview = holder.itemView;
        // Every bound view gets grid section params converted from its current params; the column
        // width matches the square tile size.
        LayoutManager.LayoutParams sllp = GridSLM.LayoutParams.from(itemview.getLayoutParams());
        sllp.setSlm(GridSLM.ID);
        ((GridSLM.LayoutParams) sllp).setNumColumns(-1);
        ((GridSLM.LayoutParams) sllp).setColumnWidth(thumbnailSize);

        if (holder instanceof HeaderViewHolder) {
            MonthHeader header = (MonthHeader) items.get(position);
            ((HeaderViewHolder) holder).titleView.setText(header.getMonthName());
        } else {
            // Only video tiles get a quarter of the padding above and below.
            sllp.setMargins(0, (int) (padding * 0.25), 0, (int) (padding * 0.25));

            final VideoItem video = (VideoItem) items.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.nameText.setText(video.getTitle());
            videoHolder.durationText.setText(DialogUtils.formatDuration(video.getDuration()));

            final VideoViewHolder holder1 = videoHolder;
            // getThumbnail may have to generate the image, so it runs on the thread pool. The
            // row's old image is cleared, and the bitmap is set only while the holder captured at
            // bind time still shows this video.
            holder1.thumbnail.setImageBitmap(null);
            // onPostExecute checks this tag by identity, and any later bind of the same holder
            // overwrites it.
            holder1.thumbnail.setTag(video);
            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap;

                @Override
                protected Void doInBackground(Void... params) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the mini thumbnail without any further
                    // downscaling.
                    options.inSampleSize = 1;
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                            video.getId(), MediaStore.Video.Thumbnails.MINI_KIND, options);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (holder1.thumbnail.getTag() == video) {
                        holder1.thumbnail.setImageBitmap(bitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Date date = new Date(video.getDateTaken());
            videoHolder.dateText.setText(DateFormat.getDateFormat(itemview.getContext()).format(date));

            // updateStarIcon draws the grey border when passed true and the pink star when passed
            // false, so a selected video shows pink.
            updateStarIcon(videoHolder.star, !video.isSelected());
            videoHolder.star.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    updateStarIcon((ImageView) view, video.isSelected());
                    video.setSelected(!video.isSelected());
                }
            });

            // The tag holds the adapter position, which onClick uses to find the video; it is
            // written again on every bind.
            videoHolder.itemView.setTag(position);
            videoHolder.itemView.setOnClickListener(this);
            videoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    updateStarIcon(videoHolder.star, false);
                    video.setSelected(true);
                    return true;
                }
            });
        }

        // Shared by both branches: a header's section start is its own index, and a video's is its
        // header's index.
        sllp.setFirstPosition(((VideoFolder.ListItem) items.get(position)).position);
        itemview.setLayoutParams(sllp);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        String videoPath = ((VideoItem) items.get(position)).getPath();

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(videoPath)));
        i.setDataAndType(Uri.fromFile(new File(videoPath)), "video/mp4");
        if (i.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(i);
        }
    }

    /**
     * true shows the grey border, the unselected look; false shows the pink star, the selected
     * look.
     */
    private void updateStarIcon(ImageView star, boolean wishToSelect) {
        if (wishToSelect) {
            star.setImageResource(R.drawable.ic_star_border_grey_24dp);
        } else {
            star.setImageResource(R.drawable.ic_star_pink_24dp);
        }
    }

    /**
     * Marks every video selected, skipping headers, then rebinds all rows so the stars redraw.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                ((VideoFolder.VideoItem) items.get(i)).setSelected(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Clears every video's selection, skipping headers, then rebinds all rows so the stars redraw.
     */
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                ((VideoFolder.VideoItem) items.get(i)).setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * For every selected video, deletes the file when a regular file exists at its path, deletes
     * its MediaStore row through DialogUtils.deleteVideo, and drops it from items. The row and the
     * list item are removed even when the file was missing or would not delete. Removing through
     * the iterator keeps the walk valid while the list shrinks. Month headers stay, even when all
     * of their videos are removed.
     */
    public void deleteSelected() {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            Object o = iterator.next();

            if (o instanceof VideoItem) {
                VideoItem video = (VideoItem) o;

                if (video.isSelected()) {
                    String path = video.getPath();
                    Log.d("Action_delete", "video path for deleting = " + path);
                    File file = new File(path);
                    if (!file.exists() || !file.isFile()) {
                        Log.d("Action_delete", "file does not exist");
                    } else {
                        if (!file.delete()) {
                            Log.d("Action_delete", "cant delete file");
                        }
                    }

                    DialogUtils.deleteVideo(video.getId(), context.getContentResolver());
                    iterator.remove();
                }
            }
        }

        notifyDataSetChanged();
        // Section positions must be refreshed, because each removal shifts every later index that
        // setFirstPosition hands to the layout manager.
        updateHeaderPositions();
    }

    /**
     * Shows a warning unless exactly one video is selected. Otherwise it opens a dialog with a
     * timeline for picking the range and a checkbox for replacing the original. executeOnDone runs
     * only after a successful cut that keeps the original file.
     */
    public void cutSelected(final Runnable executeOnDone) {
        int selected = 0;
        int index = 0;
        // Counting stops at two, since only "exactly one" matters; when the count ends at one,
        // index holds that video's adapter position.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                if (((VideoFolder.VideoItem) items.get(i)).isSelected()) {
                    selected++;
                    index = i;
                }

                if (selected >= 2) {
                    break;
                }
            }
        }

        if (selected != 1) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            final int position = index;
            final VideoFolder.VideoItem video = (VideoFolder.VideoItem) items.get(position);

            final VideoTimelineView timeline = new VideoTimelineView(context);
            timeline.setVideoPath(video.getPath());

            final CheckBox deleteCheck = new CheckBox(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.normal);
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.xx_small);

            deleteCheck.setLayoutParams(lp);
            deleteCheck.setText(R.string.delete_video_after_done_cutting);

            // Vertical container with the timeline above the checkbox; setClipChildren(false) lets
            // the children draw outside their own bounds.
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pl2.topMargin = context.getResources().getDimensionPixelSize(R.dimen.small);
            pl2.leftMargin = pl2.topMargin;

            timeline.setLayoutParams(pl2);
            view.setClipChildren(false);
            view.addView(timeline);
            view.addView(deleteCheck);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.cut_video)
                    .setView(view, 0, DpUtils.dpToPx(context, 20), 0, 0)
                    .setPositiveButton(R.string.cut, null)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Keeps the screen on while the dialog window is showing, which covers the whole cut.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Set after show() so the positive button does not dismiss the dialog
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Locks the inputs, hides the Cut button and turns Cancel into a disabled
                    // progress label, so the dialog can be neither closed nor restarted while the
                    // cut runs.
                    timeline.setEnabled(false);
                    deleteCheck.setEnabled(false);

                    final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setText(R.string.please_wait);
                    button.setEnabled(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                    AppState.onTaskStarted(context);
                    FFmpegCallbacks.OnProgressUpdateListener listener = new FFmpegCallbacks.OnProgressUpdateListener() {

                        @Override
                        public void onProgressUpdate(final int i) {
                            // post runs the text update on the thread that owns the button,
                            // whichever thread reports the progress.
                            button.post(new Runnable() {

                                @Override
                                public void run() {
                                    button.setText(ProgressFormatter.format(i, context));
                                }
                            });
                        }
                    };

                    FFmpegCallbacks.getInstance().registerProgress(listener);

                    File inFile = new File(video.getPath());
                    String parent = inFile.getParent();
                    // The output is written next to the source, named cut_ plus a 14-digit local
                    // timestamp down to the second, with an .mp4 extension.
                    final String outPath = parent + "/cut_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";

                    // Start and end are the timeline progress times the duration in ms, divided by
                    // 1000 and truncated to int. Example: a 20000 ms clip with left 0.25 and right
                    // 0.75 gives 5 and 15.
                    DialogUtils.cutVideo(video.getPath(),
                            outPath,
                            (int) (timeline.getLeftProgress() * video.getDuration() / 1000f),
                            (int) (timeline.getRightProgress() * video.getDuration() / 1000f),
                            new OnCutFinishedListener() {

                                @Override
                                public void onFinished(boolean success) {
                                    // Unregistered first, so no late progress update can overwrite
                                    // the Done label set below.
                                    FFmpegCallbacks.getInstance().unregisterProgress(listener);

                                    if (!success) {
                                        DialogUtils.showDialog(context,
                                                R.string.error,
                                                R.string.error_message_cut);
                                    } else {
                                        // Replace branch: the original is deleted and the cut file
                                        // is renamed onto its path, so the MediaStore id and path
                                        // stay the same. Only the duration is read again from the
                                        // new file and written to both the row and the item, and
                                        // then the tile rebinds.
                                        if (deleteCheck.isChecked()) {
                                            // Replace the original file with the cut result
                                            File inFile = new File(video.getPath());
                                            if (inFile.isFile()) {
                                                inFile.delete();
                                            }

                                            new File(outPath).renameTo(inFile);

                                            int newDuration = VideoLoader.getVideoDuration(new File(video.getPath()));
                                            DialogUtils.updateDuration(video.getId(), newDuration, context.getContentResolver());
                                            video.setDuration(newDuration);
                                            notifyItemChanged(position);
                                        } else {
                                            // Keep branch: the cut file is registered as a new
                                            // MediaStore entry carrying the source's rating, and
                                            // then the caller's executeOnDone runs.
                                            DialogUtils.insertVideo(context, outPath, video.rating);
                                            executeOnDone.run();
                                        }
                                    }
                                    // The button is turned back on after the cut, whether it
                                    // succeeded or not.
                                    button.setEnabled(true);
                                    button.setText(R.string.done);
                                }
                            });
                }
            });
        }
    }

    public void shareSelected() {
        int selected = 0;
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                if (((VideoFolder.VideoItem) items.get(i)).isSelected()) {
                    selected++;
                    index = i;
                }

                // Same counting as cutSelected: stop at two; when the count is one, index points
                // at the selected video.
                if (selected >= 2) {
                    break;
                }
            }
        }

        if (selected != 1) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            VideoFolder.VideoItem video = (VideoFolder.VideoItem) items.get(index);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("video/*");
            i.putExtra(Intent.EXTRA_SUBJECT, "Title");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video.getPath())));
            context.startActivity(Intent.createChooser(i, "share:"));
        }
    }

    /**
     * Asks for confirmation and then calls deleteSelected, but only when exactly one video is
     * selected. With zero or several selected, the warning appears instead of the prompt.
     */
    public void confirmDelete() {
        int itemSize = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                if (((VideoFolder.VideoItem) items.get(i)).isSelected()) {
                    itemSize++;
                }

                if (itemSize >= 2) {
                    break;
                }
            }
        }

        if (itemSize != 1) {
            new AlertDialog.Builder(this.context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder
                    .setTitle(context.getString(R.string.confirm))
                    .setMessage(R.string.confirm_message_delete)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Renames the single selected video's file in its own folder to the typed name plus .mp4.
     * Example: typing trip for /x/a.mp4 gives /x/trip.mp4 and the title trip. A missing source
     * file ends the action silently, and an existing target or a failed rename shows an error. On
     * success, the item's path and title and its MediaStore row are updated, and the tile rebinds.
     */
    public void renameSelected() {
        int selected = 0;
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoFolder.VideoItem) {
                if (((VideoFolder.VideoItem) items.get(i)).isSelected()) {
                    selected++;
                    index = i;
                }

                if (selected >= 2) {
                    break;
                }
            }
        }

        if (selected != 1) {
            new AlertDialog.Builder(this.context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            final int position = index;
            final VideoFolder.VideoItem video = (VideoFolder.VideoItem) items.get(position);

            final File sourceFile = new File(video.getPath());
            String originName = video.getTitle();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final AppCompatEditText input = new AppCompatEditText(this.context);
            input.setHint(R.string.input_here);
            // The field starts with the current title, and whatever is typed gets .mp4 appended
            // when saved.
            input.setText(originName);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            builder
                    .setTitle(R.string.rename)
                    .setView(input)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs before any checks, so the selection is cleared even when the
                            // rename fails.
                            deselectAll();

                            String newName = input.getText().toString();
                            System.out.println("Set a new name = " + newName);
                            if (!sourceFile.exists() || !sourceFile.isFile()) {
                                return;
                            } else {
                                File newFile = new File(sourceFile.getParent(), newName + ".mp4");

                                if (newFile.exists()) {
                                    DialogUtils.showDialog(
                                            VideoAdapter.this.context,
                                            R.string.error,
                                            R.string.dialog_08);
                                } else if (!sourceFile.renameTo(newFile)) {
                                    DialogUtils.showDialog(
                                            VideoAdapter.this.context,
                                            R.string.error,
                                            R.string.dialog_09);
                                } else {
                                    video.setPath(newFile.getPath());
                                    DialogUtils.renameVideo(
                                            newName,
                                            newFile.getPath(),
                                            video.getId(),
                                            VideoAdapter.this.context.getContentResolver());

                                    video.setTitle(newName);
                                    notifyItemChanged(position);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers map to VIEW_TYPE_HEADER, and every other item is treated as a video.
        return (items.get(position) instanceof VideoFolder.MonthHeader) ? VIEW_TYPE_HEADER : VIEW_TYPE_VIDEO;
    }

    /**
     * Called when DialogUtils.cutVideo ends; when success is false, cutSelected shows an error
     * dialog.
     */
    public interface OnCutFinishedListener {
        void onFinished(boolean success);
    }

    /**
     * Header row holding only the month title view, which is looked up once when the holder is
     * created.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_header);
        }
    }

    /**
     * Tile views are looked up once per holder, so later binds reuse them instead of searching the
     * layout again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView star;
        TextView durationText;
        TextView nameText;
        TextView dateText;
        ImageView playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_img);
            star = (ImageView) itemView.findViewById(R.id.star);
            durationText = (TextView) itemView.findViewById(R.id.duration_tv);
            nameText = (TextView) itemView.findViewById(R.id.video_name);
            dateText = (TextView) itemView.findViewById(R.id.date_created);
            playButton = (ImageView) itemView.findViewById(R.id.play_btn);
        }
    }
}
