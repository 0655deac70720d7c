/*
 * Resolves the app's storage directories and works on files in them: creating, deleting, moving,
 * finding and listing files, copying a stream to disk and writing a log file. getAppCacheDir and
 * getAppDir choose private internal storage when external storage is not mounted. Otherwise they
 * use the per-app external directory when the platform supports it, or else a path built under the
 * external storage root. Both create the directory if it is missing and only log when that fails.
 * Removal and moving are recursive through deleteRecursively and moveDir. Most methods report
 * problems through a boolean or null return rather than exceptions.
 */
package com.cynefen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Directory names shared by the cache, crash, database and temp lookups. They serve both as
     * internal getDir names and as suffixes of the fallback external paths.
     */
    private static final String cacheDirName = "cache" ;
    private static final String crashDirName = "crash" ;
    private static final String databaseDirName = "database" ;

    private static final String tempDirName = "temp" ;

    /**
     * Prefix of the fallback external path. It is joined with the package name and a directory
     * name when per-app external directories are unavailable.
     */
    private static final String androidDataPath = "/Android/data/" ;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * Before Gingerbread the platform gives no answer, so storage is assumed to be removable.
     */
    public static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            return Environment.isExternalStorageRemovable();
        else
            return true;
    }


    /**
     * Returns null when external storage is not mounted, so callers must check before building
     * paths on it.
     */
    public static File getExternalStorageDir() {
        if (!isExternalStorageMounted())
            return null;
        else
            return Environment.getExternalStorageDirectory();
    }


    /**
     * When external storage is unmounted, the internal private cache directory is returned at
     * once; getDir has already created it.
     */
    public static File getAppCacheDir(Context c) {
        File cacheDir;

        if (!isExternalStorageMounted()) {
            cacheDir = c.getDir(cacheDirName, Context.MODE_PRIVATE) ;
            return cacheDir;
        }

        if (supportsExternalFiles())
            cacheDir = c.getExternalCacheDir();
        else {
            String cacheDirPath = androidDataPath + c.getPackageName() + cacheDirName;
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }
        // getExternalCacheDir can return null. A failed mkdirs is only logged, so the returned
        // directory may still not exist.
        if (cacheDir != null && !cacheDir.exists()) {
            if (!cacheDir.mkdirs())
                Log.i("FILE", "mkdirs file failed");
        }
        return cacheDir;
    }

    public static File getCrashDir(Context c) {
        return getAppDir(c, crashDirName) ;
    }

    public static File getTempDir(Context c) {
        return getAppDir(c, tempDirName);
    }

    /**
     * Same three-way choice as getAppCacheDir, but uses getExternalFilesDir(dirSuffix). Crash and
     * temp files therefore live under the per-app external files area when it is available.
     */
    private static File getAppDir(Context c, String dirSuffix) {
        File dir ;

        if (!isExternalStorageMounted()) {
            dir = c.getDir(dirSuffix, Context.MODE_PRIVATE) ;
        } else if (supportsExternalFiles())
            dir = c.getExternalFilesDir(dirSuffix);
        else {
            String tempDirPath = androidDataPath + c.getPackageName() + dirSuffix;
            dir = new File(Environment.getExternalStorageDirectory().getPath() + tempDirPath);
        }
        if (dir != null && !dir.exists()) {
            if (!dir.mkdirs()) {
                Log.i("FILE", "mkdirs file failed");
            }
        }

        return dir;
    }

    /**
     * Returns the public Downloads directory, created if needed, or null when external storage is
     * not mounted.
     */
    public static File getDownloadDir() {
        File dir = null ;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) ;
            if (!dir.exists() || !dir.isDirectory()) {
                if (!dir.mkdirs())
                    Log.i("FILE", "mkdirs file failed");
            }
        }

        return dir ;
    }


    public static boolean supportsExternalFiles() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }


    /**
     * Before Gingerbread the space is the block size times the available block count. The cast to
     * long comes first so the product cannot overflow int: 4096-byte blocks times 1,000,000 blocks
     * is 4,096,000,000, above int's 2,147,483,647.
     */
    public static long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();

        }
        StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }



    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Empty or null paths are ignored. A failed delete is neither reported nor thrown.
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return;

        try {
            File f = new File(filePath);
            if (f.exists())
                f.delete();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

    }


    public static boolean deleteDir(File dir) {
        return deleteRecursively(dir, true) ;
    }


    public static boolean deleteContents(File dir) {
        return deleteRecursively(dir, false) ;
    }

    /**
     * Returns false for a null, missing or non-directory argument. Subdirectories are always
     * removed entirely through deleteDir, whatever removeDirItself says; that flag only decides
     * whether dir itself is removed. The first failure stops the walk and leaves the remaining
     * entries in place.
     */
    private static boolean deleteRecursively(File dir, boolean removeDirItself) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return false;
        File[] files = dir.listFiles();
        if (!AndroidUtils.isArrayEmpty(files)) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete())
                        return false;
                } else {
                    if (!deleteDir(file))
                        return false;
                }
            }
        }

        if (removeDirItself)
            return dir.delete();
        else
            return true ;
    }



    /**
     * Creates missing parent directories, then an empty file, and returns the createNewFile
     * result. Any exception, such as the NullPointerException from a path with no parent, yields
     * false.
     */
    public static boolean ensureFileExists(File file) {
        try {
            if (file.exists())
                return true;

            if (file.isDirectory()) {
                file.mkdirs();
            } else {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    boolean result = file.createNewFile();
                    return result;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }

    }


    /**
     * Copies the whole stream into file in 10 KB chunks until read returns -1. A directory target
     * returns false without writing, as does an existing file with override false. With override
     * true, the old file is deleted first. The input stream is left open for the caller to close.
     */
    public static boolean writeStreamToFile(InputStream stream, File file, boolean override) {
        BufferedOutputStream bos = null;
        try {
            if (file.isDirectory()) {
                // We can't write to a directory.
                return false;
            }
            if (file.exists()) {
                if (override) {
                    file.delete();
                } else {
                    return false;
                }
            } else {
                FileUtils.ensureFileExists(file);
            }
            // FileOutputStream creates the file afresh after the delete above.
            bos = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[1024 * 10];
            int bytesRead = 0;
            while ((bytesRead = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
            bos.close();
            return true;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }
        return false;
    }



    /**
     * Looks only in the internal cache directory from getCacheDir, not in the external one from
     * getAppCacheDir.
     */
    public static File findCacheFile(Context context, String fileName) {
        File dir = getCacheDir(context);
        return findFileInDir(context, fileName, dir);
    }

    /**
     * Returns null when context or dir is null, or when the file does not exist in dir.
     */
    public static File findFileInDir(Context context, String fileName, File dir) {
        if (context == null || dir == null) {
            return null;
        }

        File findFile = new File(dir, fileName);
        if (findFile.exists()) {
            return findFile;
        }
        return null;
    }

    /**
     * Uses the internal cache directory and creates it if it is missing. Returns null for a null
     * context.
     */
    public static File getCacheDir(Context context) {
        if (context != null) {
            File dir = context.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    public static File createCacheFile(Context context, String fileName) {
        File dir = getCacheDir(context);
        return createFileInDir(context, fileName, dir);
    }

    /**
     * An IOException from createNewFile is ignored, so the returned File may not exist on disk.
     * Null is returned only when context or dir is null.
     */
    public static File createFileInDir(Context context, String fileName, File dir) {
        if (context == null || dir == null) {
            return null;
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }


    /**
     * Matches the suffix of the bare file name, case-sensitively. listFiles returns null when dir
     * is not a readable directory.
     */
    public static File[] listFilesEndingWith(File dir, final String endWith) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(endWith);
            }
        });
    }


    /**
     * Keeps names that contain keyword anywhere, case-sensitively.
     */
    public static File[] listFilesContaining(File dir, final String keyword) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                return filename.indexOf(keyword) >= 0;
            }
        });
    }

    /**
     * Both this and getApplicationCacheDir return internal private directories from getDir,
     * independent of the external storage state.
     */
    public static File getDatabaseDir(Context c) {
        return c.getApplicationContext().getDir(databaseDirName, Context.MODE_PRIVATE) ;
    }

    public static File getApplicationCacheDir(Context c) {
        return c.getApplicationContext().getDir(cacheDirName, Context.MODE_PRIVATE) ;
    }

    /**
     * Listed names are trimmed before a case-insensitive comparison, but fileName is not. So "
     * a.txt " on disk matches "A.TXT", while a query with leading or trailing spaces never
     * matches. The first match in listing order wins.
     */
    public static File findFileIgnoreCase(File parentDir, String fileName) {
        if (TextUtils.isEmpty(fileName))
            return null;

        if (parentDir == null || !parentDir.exists())
            return null ;

        File[] files = parentDir.listFiles() ;
        if (files != null) {
            File result = null ;
            for (File tmp : files) {
                if (tmp.getName().trim().equalsIgnoreCase(fileName)) {
                    result = tmp ;
                    break ;
                }
            }

            return result ;
        } else {
            return null ;
        }
    }


    /**
     * Moves srcFile into destDir under the same name, creating destDir if needed and deleting any
     * file already there first. renameTo performs the move, and File.renameTo may fail across
     * filesystems.
     */
    public static boolean moveFile(File srcFile, File destDir) {
        if (srcFile == null || destDir == null || !srcFile.exists() || !srcFile.isFile())
            return false;

        if (!destDir.exists()) {
            if (!destDir.mkdirs())
                return false;
        }
        File destFile = new File(destDir, srcFile.getName());
        if (destFile.exists()) {
            if (!destFile.delete())
                return false;
        }
        return srcFile.renameTo(new File(destDir, srcFile.getName()));
    }


    /**
     * Recreates srcDir as destDir/srcName, so /a/photos moved into /b becomes /b/photos. It moves
     * each file and subdirectory into it and only then deletes the emptied source. The first
     * failure returns false and leaves the move partly done.
     */
    public static boolean moveDir(File srcDir, File destDir) {
        if (srcDir == null || destDir == null || !srcDir.exists() || !srcDir.isDirectory())
            return false;

        if (!destDir.exists()) {
            if (!destDir.mkdirs())
                return false;
        }

        File newDestDir = new File(destDir.getAbsolutePath() + File.separator + srcDir.getName());
        if (!newDestDir.exists()) {
            if (!newDestDir.mkdirs())
                return false;
        }

        File[] files = srcDir.listFiles();
        if (files == null)
            return false;
        for (File file : files) {
            boolean result = true;
            if (file.isFile()) {
                result = moveFile(file, newDestDir);
            } else if (file.isDirectory()) {
                result = moveDir(file, newDestDir);
            }

            if (!result)
                return false;
        }

        return deleteDir(srcDir);
    }


    /**
     * True only for strings whose scheme is "file"; empty or null strings give false.
     */
    public static boolean isFileUri(String uriStr) {
        if (!TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            return ContentResolver.SCHEME_FILE.equals(uri.getScheme());
        }
        return false;
    }


    public static String getUriPath(String uriStr) {
        Uri uri = Uri.parse(uriStr) ;
        return uri.getPath() ;
    }


    /**
     * The URI is decoded, so escapes such as %20 come back as spaces.
     */
    public static String getFileUri(File file) {
        return Uri.decode(Uri.fromFile(file).toString()) ;
    }

    /**
     * write string to file
     *
     * @param savewords
     */
    public static void writeLogToFile(String savewords){
        // Writes savewords plus a newline to a new file under data/log on external storage. The
        // file is named with the current date-time string from DateUtils2. Nothing is written when
        // storage is not mounted, and IOExceptions are printed.
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                String savePath = Environment.getExternalStorageDirectory()+"/data/log" ;
                File dir = new File(savePath) ;
                if(!dir.exists()){
                    dir.mkdirs() ;
                }

                File f = new File(savePath, "Log_" + DateUtils2.currentDateTimeString() + ".txt");
                f.createNewFile();

                // Append false means a file with the same name is overwritten.
                FileWriter fw = new FileWriter(f,false);
                BufferedWriter bw = new BufferedWriter(fw);
                try {
                    bw.write(savewords);
                    bw.newLine();
                    bw.close();
                } finally {
                    fw.close();
                }
            }
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
