/*
 * Checks for files and fetches remote images into a local directory. downloadImage ignores any URL
 * not ending in png, jpg or gif. It then does its network and disk work on a new thread, so it
 * returns before the file exists. It writes the body only when the target file is missing, so an
 * existing file is never overwritten. Its finally step always calls createNoMediaDir on the same
 * directory, whether the download succeeded, was skipped or failed.
 */
package com.cynefen.utils.image;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {
    /**
     * Returns true only when File.exists reports the path; any exception thrown while building or
     * checking the File is reported as false rather than thrown.
     */
    public static boolean fileExists(String fullPath) {
        try {
            File file = new File(fullPath);
            if (file.exists()) return true;
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void createNoMediaDir(String path) {
        // Builds path + "/.nomedia" and, when it is missing, creates it with mkdirs, which makes
        // it a directory and also creates any missing parent directories of path.
        File file1 = new File(path + "/.nomedia");
        if (!file1.exists()) {
            try {
                file1.mkdirs();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static void downloadImage(String url, String dirPath, String fileName) {
        // The check is a case-sensitive suffix test on the whole URL string, so "photo.PNG" or a
        // URL with a query string after ".jpg" is ignored without any callback.
        if (!url.endsWith("png") && !url.endsWith("jpg") && !url.endsWith("gif"))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url1 = new URL(url);
                    URLConnection ucon = url1.openConnection();
                    InputStream is = ucon.getInputStream();
                    try {
                        // A missing or zero Content-Length ends the download before any directory
                        // or file is created; the enclosing finally blocks still close the stream
                        // and still run createNoMediaDir.
                        if (ucon.getContentLength() <= 0) return;

                        byte[] buf = new byte[1024];
                        File file1 = new File(dirPath);
                        if (!file1.exists()) {
                            file1.mkdirs();
                        }

                        File file2 = new File(file1, fileName);
                        // Existing files are left untouched, so calling again with the same
                        // fileName never refreshes a previously saved image.
                        if (!file2.exists()) {
                            try (FileOutputStream outputStream = new FileOutputStream(file2)) {
                                int read = 0;
                                while ((read = is.read(buf)) != -1) {
                                    outputStream.write(buf, 0, read);
                                }
                                outputStream.flush();
                                outputStream.close();
                                is.close();
                            }
                        }
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // This runs on the worker thread after every outcome, including the early
                    // return above and any caught exception.
                    FileUtils.createNoMediaDir(dirPath);
                }
            }
        }).start();
    }
}
