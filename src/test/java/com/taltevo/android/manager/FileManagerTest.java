/*
 * Checks where FileManager places its folders and what ClearCache removes. With storage mounted,
 * folders sit under PATH_ROOT on external storage. ClearCache then deletes their files and an old
 * cache-dir file, and blanks two stored preference values, but keeps the folders. With storage
 * removed, folders fall back to the app's files dir and are created when requested.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void foldersLiveUnderTheRootAndClearCacheEmptiesThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
        // getAvatarFile names a file under the avatar folder but does not create the file, so
        // createNewFile below must succeed.
        File avatar = FileManager.getAvatarFile(context, "me.png");
        assertEquals(new File(root, "avatar/me.png"), avatar);
        assertTrue(avatar.createNewFile());
        File picture = new File(FileManager.createImagePath(context));
        assertEquals(new File(root, "cache_pictures"), picture.getParentFile());
        assertTrue(picture.createNewFile());
        File cached = new File(context.getCacheDir(), "old");
        // setLastModified(1000) dates the file near the epoch, and the test expects ClearCache to
        // delete it.
        assertTrue(cached.createNewFile() && cached.setLastModified(1000));
        LocalPreferences.saveString(context, SharedPreferenceManager.KEY_JS_CACHE_VERSION, "3");
        LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "true");

        assertTrue(FileManager.ClearCache(context));
        assertFalse(avatar.exists() || picture.exists() || cached.exists());
        // Only the files go; the avatar folder still exists as a directory.
        assertTrue(avatar.getParentFile().isDirectory());
        SharedPreferences preferences = context.getSharedPreferences(LocalPreferences.PREF_NAME, 0);
        // With a null default, an empty string shows the key was rewritten as blank rather than
        // removed.
        assertEquals("", preferences.getString(SharedPreferenceManager.KEY_JS_CACHE_VERSION, null));
        assertEquals("", preferences.getString(BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, null));
    }

    @Test
    public void foldersFallBackToTheFilesDirWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The crash folder is created as well as named, as the isDirectory check requires.
        File crash = FileManager.getCrashFileDir(context);
        assertEquals(new File(context.getFilesDir(), FileManager.PATH_CRASH_FILE), crash);
        assertTrue(crash.isDirectory());
    }
}
