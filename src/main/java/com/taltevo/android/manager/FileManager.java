/*
 * Names the app's storage folders and offers helpers to resolve, create and empty them. The path
 * constants are relative. Most getters pass them to FileUtils.getDir with a context, while
 * createRootFile and createImagePath join them to the external storage directory themselves.
 * ClearCache empties every listed folder and the app's internal and external cache areas, and
 * resets two stored preference values. It reports failure through its boolean result.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.utils.FileUtils;

import java.io.File;

public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Folder paths relative to a shared root. PATH_FILES is built from PATH_ROOT without a
     * trailing slash, and FileDownloadManager also uses it as a public download destination.
     */
    private static final String PATH_RESOURCES = "taltevo/Android_ChuangXinYunGu/resources/";
    private static final String PATH_AVATAR = "taltevo/Android_ChuangXinYunGu/avatar/";    // 头像图片路径
    private static final String PATH_TEMP_FILE = "taltevo/Android_ChuangXinYunGu/temp/"; // 临时文件路径，每次缓存都清除该路径下的文件

    private static final String PATH_LOG = "taltevo/Android_ChuangXinYunGu/log/";

    private static final String PATH_CACHE_PICTURE = "taltevo/Android_ChuangXinYunGu/cache_pictures/";
    public static final String PATH_ROOT = "taltevo/Android_ChuangXinYunGu/";                                                                                         // 根路径
    public static final String PATH_FILES = PATH_ROOT + "files";            // 文件路径，长期保存
    public static final String PATH_CRASH_FILE = "taltevo/Android_ChuangXinYunGu/crash/";
    private static final String PATH_VOICE_FILE = "taltevo/Android_ChuangXinYunGu/voice/";
    private static final String PATH_DEVELOPER_FILE = "taltevo/Android_ChuangXinYunGu/developer/";
    private static final String PATH_WEB_FILE = "taltevo/Android_ChuangXinYunGu/web/";

    /**
     * 创建文件目录
     */
    public static void createRootFile() {
        // Creates the root and files folders only while external storage is mounted; otherwise it
        // does nothing and reports nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFile = Environment.getExternalStorageDirectory();
            FileUtils.mkdirs(externalFile, PATH_ROOT);
            FileUtils.mkdirs(externalFile, PATH_FILES);
        }
    }

    /**
     * 头像文件
     */
    public static File getAvatarFile(Context context, String fileName) {
        return new File(FileUtils.getDir(context, PATH_AVATAR), fileName);
    }

    /**
     * 缓存图片路径
     */
    public static File getCachePicFile(Context context, String picUrl) {
        // The file name is the URL's String hash, so the same URL always maps to the same file,
        // and the name may be negative, such as "-1534".
        int fileName = picUrl.hashCode();
        return new File(FileUtils.getDir(context, PATH_CACHE_PICTURE), String.valueOf(fileName));
    }

    /**
     * 临时文件路径，每次缓存都清除该路径下文件
     */
    public static File getTempFile(Context context, String fileName) {
        return new File(getTempFileDir(context), fileName);
    }

    public static File getTempFileDir(Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }

    /**
     * 收集崩溃日志文件
     */
    public static File getCrashFileDir(Context context) {
        return FileUtils.getDir(context, PATH_CRASH_FILE);
    }

    /**
     * 语音文件路径
     */
    public static File getVoiceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }

    /**
     * 对外文件路径，长时间保存
     */
    public static File getFilesDir(Context context) {
        return FileUtils.getDir(context, PATH_FILES);
    }

    /**
     * 开发所有文件路径
     */
    public static File getDeveloperFileDir(Context context) {
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

    /**
     * web资源文件
     */
    public static File getWebFileDir(Context context) {
        return FileUtils.getDir(context, PATH_WEB_FILE);
    }

    /**
     * 资源文件
     */
    public static File getResourceFile(Context context, String fileName) {
        return new File(getResourceFileDir(context), fileName);
    }

    /**
     * 资源文件路径
     */
    public static File getResourceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_RESOURCES);
    }

    /**
     * 保存日志文件
     */
    public static String getLogFolder(Context context) {
        return FileUtils.getDir(context,PATH_LOG).getAbsolutePath();
    }

    // 清除应用缓存
    private static void clearAppCache(Context context) {
        // 清除data区的缓存
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
        // 清除应用目录下的缓存
        clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
        // The external cache is cleared only on API 8 (FROYO) and above. The current time is
        // passed as the cutoff, so every file modified before this call qualifies.
        if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
            clearCacheFolder(context.getExternalCacheDir(), System.currentTimeMillis());
        }
    }

    // 清除缓存目录
    private static int clearCacheFolder(File dir, long numDays) {
        // Walks depth first: a subfolder's contents are deleted before the subfolder itself, since
        // File.delete fails on a non-empty directory. The cutoff is compared with lastModified, a
        // millisecond timestamp. The count includes deleted files and folders at every depth. An
        // exception, such as the one from listFiles returning null, stops the walk and keeps the
        // count so far.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    // 判断当前版本是否兼容目标版本的方法
    private static boolean isMethodsCompat(int VersionCode) {
        // True when the device API level is at least the given one: API 21 against FROYO (8) gives
        // true.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 生成图片路径
     *
     * @return 图片路径
     */
    public static String createImagePath(Context context) {
        // 这里判断根目录是否存在
        String fileName = "picture_" + System.currentTimeMillis() + ".jpg";
        // Builds picture_<millis>.jpg inside the cache_pictures folder of external storage and
        // creates its parent folders. Only the path is returned; the image file itself is not
        // created here.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PATH_CACHE_PICTURE + fileName;

        File file = new File(path);
        if (!file.exists()) {
            File dir = file.getParentFile();
            dir.mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + path);
        return path;
    }

    /**
     * 清空缓存
     */
    public static boolean ClearCache(Context context) {
        // Steps run in order, and the first exception skips the rest and returns false. A failure
        // part-way through leaves the later folders and preferences untouched.
        try {
            // 清空头像文件
            FileUtils.clearChildFile(PATH_AVATAR);
            // 清空临时文件
            FileUtils.clearChildFile(PATH_TEMP_FILE);
            // 清空缓存图片文件
            FileUtils.clearChildFile(PATH_CACHE_PICTURE);
            // 清空崩溃文件
            FileUtils.clearChildFile(PATH_CRASH_FILE);
            // 清空语音文件
            FileUtils.clearChildFile(PATH_VOICE_FILE);
            // 清空开发者文件
            FileUtils.clearChildFile(PATH_DEVELOPER_FILE);
            // 清空资源文件
            FileUtils.clearChildFile(PATH_RESOURCES);
            // 清空公用文件
            FileUtils.clearChildFile(PATH_FILES);
            // js文件版本
            SharedPreferenceManager.saveJsCacheVersion(context, "");
            // Removes files from the internal files and cache areas and, where supported, the
            // external cache. The external cache folder is then also passed to FileUtils.delFiles.
            clearAppCache(context);
            FileUtils.delFiles(context.getExternalCacheDir());

            // Overwrites the disclaimer preference. Together with the JS cache version reset
            // above, these are the only preference changes made here.
            LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every other member is static, so an instance carries no state.
     */
    public FileManager() {
        super();
    }
}
