package com.deanlib.ootb.data;

import android.net.Uri;
import android.os.Environment;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ootb library's FileUtils, written from this app's calls: directories and files
 * on external storage.
 */
public class FileUtils {

    public static boolean isSDCardEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The directory of that name under external storage, created when missing. */
    public static File createDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        dir.mkdirs();
        return dir;
    }

    /** A new empty file in the app's external cache directory. */
    public static File createTempFile(String prefix, String suffix) {
        try {
            return File.createTempFile("tmp" + prefix, suffix, x.app().getExternalCacheDir());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes the file or directory with all it holds. */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                deleteDir(child);
        dir.delete();
    }

    public static long getFolderSize(File dir) {
        File[] children = dir.listFiles();
        long size = dir.isFile() ? dir.length() : 0;
        if (children != null)
            for (File child : children)
                size += getFolderSize(child);
        return size;
    }

    /** The path of a file URI; a content URI is copied into a temporary file, whose path is returned. */
    public static String getPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        File file = createTempFile("pick", ".jpg");
        try (InputStream in = x.app().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
