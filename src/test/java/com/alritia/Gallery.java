/*
 * A test ContentProvider registered under the MediaStore authority that answers image queries from
 * a static list of files. put writes a file under the device's external storage and puts it at the
 * front of that list. query turns the list into a cursor with one row per file, filling just the
 * columns the caller asked for. Writes through the provider are ignored. The list is static, so
 * whichever provider instance gets queried sees every file put so far.
 */
package com.alritia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's picture gallery for the tests: the MediaStore images that PhotoActivity lists, each
 * a file in DCIM/Camera that a test puts there, as a user's camera would have.
 */
public class Gallery extends ContentProvider {

    private static final List<File> pictures = new ArrayList<>();

    /** Writes a picture of these bytes into DCIM/Camera and lists it in the gallery, newest first. */
    public static File put(byte[] bytes) throws Exception {
        // Registered again on each put, so resolver queries for MediaStore images reach query
        // below.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // nanoTime keeps file names distinct when one test puts several pictures.
        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Index 0 makes the latest put the first row, which therefore gets _ID 1.
        pictures.add(0, file);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection in its order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < pictures.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // Ids are list positions plus one, so they shift when a picture is put: with
                    // two pictures, the newer has _ID 1 and the older _ID 2.
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    // Every picture sits in one bucket, id 1, named Camera.
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = 1; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                    case MediaStore.Images.Media.DATA: row[c] = pictures.get(i).getPath(); break;
                    // The file's modification time, in ms, is given as the time taken.
                    case MediaStore.Images.Media.DATE_TAKEN: row[c] = pictures.get(i).lastModified(); break;
                    // Any other requested column reads 0.
                    default: row[c] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts return no Uri; delete and update below report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
