package com.fensaria.utility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Android's part, not the app's: the system media store (authority "media"), which Robolectric
 * lacks. Each row is a file in the public Pictures folder, row id = index + 1 in every table; query
 * answers _id, _display_name, mime_type and _data; insert names the file after _display_name and
 * its type, as the real one does. Also the images the test's camera, gallery and crop apps write.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
    private static final List<Object[]> rows = new ArrayList<Object[]>();

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A file already on the device, as the gallery finds it: its content URI. */
    public static Uri add(File file, String mimeType) {
        rows.add(new Object[] {rows.size() + 1, file.getName(), mimeType, file.getAbsolutePath()});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    /** An image the user took earlier, found in the gallery: a w x h PNG in the Pictures folder. */
    public static Uri add(String name, int w, int h) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        png(new FileOutputStream(file), w, h);
        return add(file, "image/png");
    }

    /** Writes a w x h PNG, as a camera or an image editor does. */
    public static void png(OutputStream out, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    private static Object[] row(Uri uri) throws FileNotFoundException {
        int id = uri.getLastPathSegment().matches("\\d+") ? (int) ContentUris.parseId(uri) : 0;
        if (id < 1 || id > rows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return rows.get(id - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + (mime.endsWith("png") ? ".png" : ".jpg");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return add(new File(dir, name), mime);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Object[]> found = new ArrayList<Object[]>();
        try {
            if (uri.getLastPathSegment().matches("\\d+")) {
                found.add(row(uri));
            } else {
                for (Object[] row : rows) {
                    if (selectionArgs == null || row[2].equals(selectionArgs[0])) {
                        found.add(row);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return cursor;
        }
        for (Object[] row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int c = 0; c < COLUMNS.length; c++) {
                    if (COLUMNS[c].equals(columns[i])) {
                        values[i] = row[c];
                    }
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File((String) row(uri)[3]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return (String) row(uri)[2];
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
