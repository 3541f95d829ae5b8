/*
 * Stands in for the media store in Robolectric tests. holding() registers a provider under the
 * authority "media", and from then on every query returns the same single row, with its _data
 * column set to the given photo path.
 */
package com.galvenia.testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's media store, holding one photo in the folder "Camera". */
public class Gallery extends ContentProvider {
    private final String photo;

    private Gallery(String photo) {
        this.photo = photo;
    }

    public static void holding(String photo) {
        ShadowContentResolver.registerProviderInternal("media", new Gallery(photo));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri, projection, selection, arguments and order are all ignored, so each query
        // returns these six fixed columns in this order, whatever the caller asked for.
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "datetaken", "orientation"});
        c.addRow(new Object[]{1, 7, "Camera", photo, 0, 0});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing can be written here: insert returns null, and delete and update report zero rows
     * changed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
