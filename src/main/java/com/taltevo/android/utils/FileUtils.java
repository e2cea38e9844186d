package com.taltevo.android.utils;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    public static String getMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * The part after the last separator, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static File mkdirs(File parent, String path) {
        File dir = new File(parent, path);
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder of the relative path under external storage when it is mounted, else under the
     * app's files dir. It is created when missing.
     */
    public static File getDir(Context context, String path) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return mkdirs(Environment.getExternalStorageDirectory(), path);
        }
        return mkdirs(context.getFilesDir(), path);
    }

    /**
     * Deletes everything inside the folder of the relative path under external storage; the
     * folder itself stays.
     */
    public static void clearChildFile(String path) {
        delChildren(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Deletes the file, or the folder with all it holds. A null file is ignored.
     */
    public static void delFiles(File file) {
        if (file == null) {
            return;
        }
        delChildren(file);
        file.delete();
    }

    private static void delChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
    }
}
