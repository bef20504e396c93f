/*
 * Holds one month's section of the gallery: a MonthHeader and its VideoItems, which VideoLoader
 * fills and VideoAdapter flattens into a single list. Both kinds of item share ListItem's position
 * field, which the adapter overwrites with the adapter index of the owning header. A VideoItem's
 * selected flag is the state that the adapter's stars and bulk actions read and write.
 */
package com.dallavan.reversevideo.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class VideoFolder {

    /**
     * The mutable list is returned directly by getVideos, and VideoLoader appends to it.
     */
    private List<VideoItem> videos = new ArrayList<>();
    private MonthHeader header;

    public List<VideoItem> getVideos() {
        return videos;
    }

    /**
     * Copies into a new array of exactly the list's size. The array is new, but it holds the same
     * item objects, so position writes through it reach the list's items.
     */
    public VideoItem[] getVideoArray() {
        VideoFolder.VideoItem[] array = new VideoFolder.VideoItem[videos.size()];
        return videos.toArray(array);

    }

    public MonthHeader getHeader() {
        return header;
    }

    public void setHeader(MonthHeader header) {
        this.header = header;
    }

    public abstract static class ListItem {
        // Adapter position of the section header this item belongs to
        public int position;
    }

    public static class MonthHeader extends ListItem {
        private String monthName;

        public MonthHeader(String name) {
            this.monthName = name;
        }

        public String getMonthName() {
            return monthName;
        }
    }

    public static class VideoItem extends ListItem {
        private int duration;
        private long dateTaken;
        private String title;
        private Bitmap thumbnail;
        private String path;
        /**
         * Starts false on every new item.
         */
        private boolean selected = false;
        private int id;
        /**
         * category comes from the CATEGORY column. rating is read from TAGS as a float and is
         * carried over when a cut copy is inserted.
         */
        public String category;
        public float rating;

        public VideoItem(int duration, long dateTaken, String title,
                         Bitmap thumbnail, String path, int id) {
            super();
            this.duration = duration;
            this.dateTaken = dateTaken;
            this.title = title;
            this.thumbnail = thumbnail;
            this.path = path;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public long getDateTaken() {
            return dateTaken;
        }

        public void setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }


    }
}
