/*
 * Stand-in for the device's media provider (the host's MediaStore, authority "media"). Under
 * Robolectric the start and the tests register it; it keeps the rows of each media kind
 * (content://media/external/<kind>/media[/id]) in an in-memory SQLite table and answers queries,
 * inserts, updates and deletes. It makes no thumbnails: openFile fails, so a thumbnail is null.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
            + " _data TEXT, album TEXT, category TEXT, mime_type TEXT, description TEXT, duration INTEGER,"
            + " tags REAL, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, _size INTEGER,"
            + " width INTEGER, height INTEGER";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String kind : new String[]{"video", "images", "audio"}) {
            db.execSQL("CREATE TABLE " + kind + " (" + COLUMNS + ")");
        }
        return true;
    }

    /**
     * The table of the uri's media kind, or null for a kind this stand-in does not keep.
     */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return kind.equals("video") || kind.equals("images") || kind.equals("audio") ? kind : null;
    }

    /**
     * Narrows the selection to the row of an id uri.
     */
    private String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selection;
        }
        String byId = BaseColumns._ID + " = ?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    /**
     * The selection's arguments, with the id of an id uri last.
     */
    private String[] args(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        args.add(segments.get(3));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        return table == null ? null : (table.equals("images") ? "image" : table) + "/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.delete(table, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.update(table, values, where(uri, selection), args(uri, selectionArgs));
    }
}
