/*
 * Stores each string as a UTF-8 file named after its key, in an ACache folder under the app's
 * cache directory, and reads and deletes those files. Every get call builds a new instance over
 * the same folder, so instances share state only through the files. I/O errors are printed and
 * swallowed.
 */
package com.taltevo.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small string cache: one file per key under the app's cache dir.
 */
public class ACache {

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File cacheDir = new File(context.getCacheDir(), "ACache");
        // The result is ignored, because mkdirs returns false when the folder already exists. If
        // creation did fail, put later catches the resulting IOException.
        cacheDir.mkdirs();
        return new ACache(cacheDir);
    }

    public void put(String key, String value) {
        // The key is used directly as the file name. Writing again to the same key truncates the
        // old file and replaces its contents.
        try (OutputStream out = new FileOutputStream(new File(mCacheDir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is not cached.
     */
    public String getAsString(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until read returns -1, so a file of any length is returned
            // whole.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        return new File(mCacheDir, key).delete();
    }
}
