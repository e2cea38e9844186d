/*
 * Drives FileDownloadManager against Robolectric's DownloadManager shadow with external storage
 * mounted. Downloads become requests with ids 0, 1 and 2 in call order. The finish helper sets a
 * request's status and broadcasts ACTION_DOWNLOAD_COMPLETE, which the manager's receiver handles
 * once the main looper idles. The LegacyStorageDownloadRequest shadow lets a request target any
 * public folder. A second test installs a downloads provider package, then disables it to reach
 * the dialog branch.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class FileDownloadManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        downloads = shadowOf((DownloadManager) context.getSystemService(Application.DOWNLOAD_SERVICE));
    }

    @Test
    public void eachFinishedDownloadIsReportedOnce() {
        FileDownloadManager manager = new FileDownloadManager(context);
        // With a null name, the file name comes from the URL's last path segment, a.jpg.
        manager.download("http://files.example/pics/a.jpg", null);
        manager.download("http://files.example/videos/clip.mp4", null);
        // The given name replaces the URL's last segment, and this file goes to
        // FileManager.PATH_FILES rather than DCIM.
        manager.download("http://files.example/docs/1", "报告.pdf");
        // Toasts posted to the main looper are shown only after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The image goes to the public DCIM folder.
        assertEquals("file://" + dcim + "/a.jpg", destination(0));
        assertEquals("file://" + Environment.getExternalStoragePublicDirectory(FileManager.PATH_FILES) + "/报告.pdf",
                destination(2));

        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("文件a.jpg下载完成", ShadowToast.getTextOfLatestToast());
        // A completed download is followed by a media-scanner broadcast for its destination, the
        // last broadcast sent.
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(destination(0), scan.getDataString());
        finish(1, DownloadManager.STATUS_RUNNING);
        // Four toasts: three start toasts plus one for a.jpg. The running download added none, and
        // request 0 was not reported again on this second broadcast.
        assertEquals(4, ShadowToast.shownToastCount());

        finish(1, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("视频下载完成，已保存至" + dcim, ShadowToast.getTextOfLatestToast());
        finish(2, DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // Six toasts: the video and failure toasts added one each, and requests 0 and 1 were not
        // reported again.
        assertEquals(6, ShadowToast.shownToastCount());
    }

    @Test
    public void disabledDownloadsProviderShowsADialog() {
        String provider = "com.android.providers.downloads";
        PackageInfo downloadsProvider = new PackageInfo();
        downloadsProvider.packageName = provider;
        shadowOf(context.getPackageManager()).installPackage(downloadsProvider);
        // The installed package alone satisfies hasDownloadManager.
        assertTrue(FileDownloadManager.hasDownloadManager(context));
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(FileDownloadManager.isDownloadManagerAvailable(activity));

        // Once the user disables the provider, the availability check fails and shows an alert
        // dialog on the activity.
        context.getPackageManager().setApplicationEnabledSetting(provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(FileDownloadManager.isDownloadManagerAvailable(activity));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private String destination(long id) {
        // The request's destination as a file URI string.
        return shadowOf(downloads.getRequest(id)).getDestination().toString();
    }

    /** The download takes the status, and the host announces that a download completed. */
    private void finish(long id, int status) {
        shadowOf(downloads.getRequest(id)).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The completion receiver runs on the main looper, so idling delivers the broadcast before
        // the caller checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
