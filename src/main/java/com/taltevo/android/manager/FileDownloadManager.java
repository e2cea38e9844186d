/*
 * Starts downloads through the system DownloadManager and reacts when they finish. Each instance
 * registers a receiver for completed downloads in its constructor and keeps the ids it enqueued.
 * On each broadcast it looks up those ids, shows a toast for one that finished or failed, asks the
 * media scanner to index a saved file and forgets that id. Callers must call onDestroy to
 * unregister the receiver. Static helpers check whether the download provider is installed and
 * enabled, and classify file names as photo or video by their suffix.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltevo.android.utils.FileUtils;
import com.taltevo.android.utils.Utils;
import com.taltevo.android.utils.manager.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class FileDownloadManager {
    /**
     * Ids returned by enqueue that have not yet been seen in a final state (succeeded or failed).
     */
    private BroadcastReceiver receiver;
    private Context context;
    /**
     * Set by the first download call. checkStatus can rely on it because downloadIds stays empty
     * until then.
     */
    private DownloadManager downloadManager;
    private List<Long> downloadIds;

    public FileDownloadManager(Context context) {
        downloadIds = new ArrayList<>();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stops checking at the first id in a final state, so one broadcast removes at
                // most one id. The removal waits until after the loop so the list is not changed
                // while it is being iterated.
                Long match = null;
                for (Long downloadId : downloadIds) {
                    if (downloadId != null && match == null)
                        match = checkStatus(downloadId);
                }
                if (match != null)
                    downloadIds.remove(match);
            }
        };
        this.context = context;
        // Stays registered for the life of this object; onDestroy must unregister it, or the
        // context keeps a reference to the receiver.
        this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void download(String url, String filename) {
        // Without a filename, the last path segment is used: a URL whose path ends in
        // /docs/report.pdf gives "report.pdf". A URL with no path segments gives the current time
        // in milliseconds, with no extension.
        List<String> paths = Uri.parse(url).getPathSegments();
        if (Utils.isNullString(filename)) {
            if (!CollectionUtils.isEmpty(paths)) {
                filename = paths.get(paths.size() - 1);
            } else {
                filename = System.currentTimeMillis() + "";
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("文件下载");
        request.setDescription("正在下载" + filename);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        request.setMimeType(FileUtils.getMimeType(filename));
        // Photos and videos go to the public DCIM directory, and every other file to the files
        // folder under the app root. When external storage is not mounted, no destination is set
        // and the system chooses one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (isPhotoFile(filename) || isVideoFile(filename)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, filename);
            } else {
                request.setDestinationInExternalPublicDir(FileManager.PATH_FILES, filename);
            }
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is recorded so the completion receiver can match broadcasts to downloads started
        // here.
        downloadIds.add(downloadManager.enqueue(request));
        ToastManager.show(context, "开始下载");
    }

    //检查下载状态
    private Long checkStatus(long downloadId) {
        // Returns the id when the download has reached a final state (success or failure), which
        // tells the receiver to drop it. Paused, pending, running or unknown ids return null, so
        // they stay tracked.
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String localPath = null;
                    // Above API 23 the path comes from the local URI column: a file URI whose path
                    // is /sdcard/DCIM/a.jpg yields /sdcard/DCIM/a.jpg. Older versions read the
                    // local file name column instead.
                    if (Build.VERSION.SDK_INT > 23) {
                        String downLoadLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downLoadLocalUri != null) {
                            localPath = new File(Uri.parse(downLoadLocalUri).getPath()).getAbsolutePath();
                        }
                    } else {
                        localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // The cursor is closed on every return path, including the fall-through at the
                    // end.
                    c.close();
                    downloadComplete(localPath);
                    return downloadId;
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return downloadId;
            }
        }
        c.close();
        return null;
    }

    /**
     * 下载完成后提示及通知相册，使一些资源可以查看到
     *
     * @param savedPath 文件保存位置
     */
    private void downloadComplete(String savedPath) {
        // An empty path, which results when the URI column was null, skips both the toast and the
        // media scan.
        if (TextUtils.isEmpty(savedPath)) {
            return;
        }
        String fileName = FileUtils.getFileName(savedPath);
        if (isVideoFile(savedPath)) {
            try {
                // For a video saved at /sdcard/DCIM/clip.mp4, the toast names /sdcard/DCIM. A path
                // without a separator makes substring throw, and the catch shows the generic
                // message instead.
                String path = savedPath.substring(0, savedPath.lastIndexOf(File.separator));
                ToastManager.showToastLong(context, "视频下载完成，已保存至" + path);
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.show(context, "文件" + fileName + "下载完成");
            }
        } else {
            ToastManager.show(context, "文件" + fileName + "下载完成");
        }
        // The path is turned back into a file URI for the scan request, so galleries can list the
        // new file.
        Uri localUri = Uri.parse("file://" + savedPath);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(localUri);
        context.sendBroadcast(scanFileIntent);
    }

    public void onDestroy() {
        context.unregisterReceiver(receiver);
    }

    /**
     * If the download provider is in any of the three disabled states, a dialog is shown and the
     * method returns false; any other state returns true. The dialog needs a context that can show
     * windows, such as an Activity.
     */
    public static boolean isDownloadManagerAvailable(final Context context) {
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After closing the dialog, tries the provider's app details page, and
                            // falls back to the app list when no activity handles that intent.
                            dialog.dismiss();
                            //打开下载设置页面
                            try {
                                //直接跳转到下载管理的界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                //跳转到应用管理列表
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Returns false below API 9; otherwise returns true only when the provider package is found.
     */
    public static boolean hasDownloadManager(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            return false;
        } else {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo("com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Matches the lower-cased suffix without a dot, so "CLIP.MP4" and "clip.3gp" match; a null
     * name throws.
     */
    public static boolean isVideoFile(String fileName) {
        fileName = fileName.toLowerCase();
        return fileName.endsWith("mp4") || fileName.endsWith("mpeg4") || fileName.endsWith("3gp");
    }

    /**
     * Uses the same suffix rule as isVideoFile, for jpg, jpeg, png and gif.
     */
    public static boolean isPhotoFile(String fileName) {
        fileName = fileName.toLowerCase();
        return fileName.endsWith("jpg") || fileName.endsWith("jpeg")
                || fileName.endsWith("png") || fileName.endsWith("gif");
    }
}
