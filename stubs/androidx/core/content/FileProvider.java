/*
 * Stand-in for androidx.core.content.FileProvider (androidx.core:core): a real ContentProvider,
 * declared in the AndroidManifest as a <provider> with an authority, that serves files of the app
 * under content:// URIs.
 *
 * getUriForFile(context, authority, file) gives content://<authority>/<root name>/<path under the
 * root>. The roots come, as in the real one, from the provider's meta-data
 * "android.support.FILE_PROVIDER_PATHS" (an XML of root-path, files-path, cache-path,
 * external-path, external-files-path, external-cache-path, external-media-path elements, each
 * with a name and a path). A file under none of the roots is refused with
 * IllegalArgumentException, as the real one does.
 *
 * As a provider: openFile opens the file behind the URI, getType gives the MIME type from its
 * extension, query answers the OpenableColumns (_display_name, _size), delete removes the file;
 * insert and update are unsupported.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    private String authority;
    private Roots roots;

    public FileProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info != null && info.authority != null) {
            authority = info.authority.split(";")[0];
        }
    }

    /** content://authority/root-name/path-under-root for a file under one of the roots. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return rootsFor(context, authority).uriFor(file);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = roots().fileFor(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int n = 0;
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[n] = OpenableColumns.DISPLAY_NAME;
                values[n++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[n] = OpenableColumns.SIZE;
                values[n++] = file.length();
            }
        }
        String[] outCols = new String[n];
        Object[] outValues = new Object[n];
        System.arraycopy(cols, 0, outCols, 0, n);
        System.arraycopy(values, 0, outValues, 0, n);
        MatrixCursor cursor = new MatrixCursor(outCols, 1);
        cursor.addRow(outValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = roots().fileFor(uri);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return roots().fileFor(uri).delete() ? 1 : 0;
    }

    /** Opens the file behind the URI; mode is "r", "w", "wt", "wa", "rw" or "rwt". */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = roots().fileFor(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private Roots roots() {
        if (roots == null) {
            Context context = getContext();
            if (context == null || authority == null) {
                throw new IllegalStateException("FileProvider not attached to a context");
            }
            roots = rootsFor(context, authority);
        }
        return roots;
    }

    // --- roots ------------------------------------------------------------------------------

    /**
     * Read anew on each getUriForFile (the real one keeps them in a static cache): the folders of
     * a test host may change between tests in one JVM, so a cache could point at old ones.
     */
    private static Roots rootsFor(Context context, String authority) {
        Roots roots = new Roots(authority);
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = in.getName();
                String name = in.getAttributeValue(null, "name");
                String path = in.getAttributeValue(null, "path");
                File base = baseOf(context, tag);
                if (base != null) {
                    roots.add(name, path == null ? base : new File(base, path));
                }
            }
            return roots;
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        } finally {
            in.close();
        }
    }

    private static File baseOf(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path": {
                File[] dirs = context.getExternalFilesDirs(null);
                return dirs.length > 0 ? dirs[0] : null;
            }
            case "external-cache-path": {
                File[] dirs = context.getExternalCacheDirs();
                return dirs.length > 0 ? dirs[0] : null;
            }
            case "external-media-path": {
                File[] dirs = context.getExternalMediaDirs();
                return dirs.length > 0 ? dirs[0] : null;
            }
            default:
                return null;
        }
    }

    /** Named root folders of one authority, and the mapping between files and URIs. */
    private static final class Roots {
        private final String authority;
        private final Map<String, File> byName = new LinkedHashMap<>();

        Roots(String authority) {
            this.authority = authority;
        }

        void add(String name, File root) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Name must not be empty");
            }
            if (root == null) {
                return;
            }
            try {
                byName.put(name, root.getCanonicalFile());
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + root, e);
            }
        }

        Uri uriFor(File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            // The most specific root that holds the file.
            Map.Entry<String, File> best = null;
            for (Map.Entry<String, File> root : byName.entrySet()) {
                String rootPath = root.getValue().getPath();
                if (isUnder(path, rootPath)
                        && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                    best = root;
                }
            }
            if (best == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String rootPath = best.getValue().getPath();
            String rest;
            if (rootPath.endsWith("/")) {
                rest = path.substring(rootPath.length());
            } else {
                rest = path.length() == rootPath.length() ? "" : path.substring(rootPath.length() + 1);
            }
            String encoded = Uri.encode(best.getKey()) + '/' + Uri.encode(rest, "/");
            return new Uri.Builder().scheme("content").authority(authority).encodedPath(encoded).build();
        }

        File fileFor(Uri uri) {
            String path = uri.getEncodedPath();
            if (path == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            int split = path.indexOf('/', 1);
            String name = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
            String rest = split < 0 ? "" : Uri.decode(path.substring(split + 1));
            File root = byName.get(name);
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            File file = new File(root, rest);
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            if (!isUnder(file.getPath(), root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }

        private static boolean isUnder(String path, String rootPath) {
            return path.equals(rootPath)
                    || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/');
        }
    }
}
