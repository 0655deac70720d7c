package com.cynefen.im.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Chat files: new media files on external storage (photos taken, voice clips),
 * the cache of downloaded message files keyed by their uuid, and picked content turned into paths.
 */
public class FileUtils {

    public enum FileType {
        IMG("image", ".jpg"), AUDIO("audio", ".amr");

        private final String dir;
        private final String suffix;

        FileType(String dir, String suffix) {
            this.dir = dir;
            this.suffix = suffix;
        }
    }

    private static final String ROOT_DIR = "fala/im";

    /**
     * A new empty file of the given type under external storage, or null when no external storage
     * is mounted or the file cannot be made.
     */
    public static File createFile(FileType type) {
        File dir = typeDir(type);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + type.suffix);
        try {
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static File typeDir(FileType type) {
        File root = com.cynefen.utils.FileUtils.getExternalStorageDir();
        if (root == null) {
            return null;
        }
        File dir = new File(root, ROOT_DIR + "/" + type.dir);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * The cache path of a message file known by its uuid; the file may not exist yet.
     */
    public static String getFilePath(Context context, String uuid) {
        File dir = new File(com.cynefen.utils.FileUtils.getAppCacheDir(context), "im");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, uuid).getAbsolutePath();
    }

    public static boolean isFileCached(Context context, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return false;
        }
        File file = new File(getFilePath(context, uuid));
        return file.isFile() && file.length() > 0;
    }

    /**
     * The file path of picked content. Content without a file path on the device is copied into the
     * cache first. Null when the uri cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column: the content is copied below
        }
        String path = getFilePath(context, "picked_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of a file: a full path is read from storage, a bare name from the app's assets. Null
     * when it cannot be read.
     */
    public static String readFile(Context context, String fileName) {
        try (InputStream in = fileName.startsWith("/") ? new FileInputStream(fileName) : context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves the bitmap as a PNG image named name and returns its path, or null when it cannot be
     * written.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File dir = typeDir(FileType.IMG);
        if (bitmap == null || dir == null) {
            return null;
        }
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
