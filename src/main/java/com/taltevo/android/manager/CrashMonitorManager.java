/*
 * Sets up crash reporting through the CrashReport library and tags the running build with a user
 * scene id. init reads this process's name from /proc to decide whether it may upload reports,
 * builds a strategy, starts the reporter and then applies the scene tag. isChangeSceneTag later
 * detects whether the tag was replaced by a value other than the three known ones.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashMonitorManager {

    private static final String TAG = CrashMonitorManager.class.getSimpleName();
    /**
     * The three scene tag ids this class assigns; isChangeSceneTag treats any other id as changed.
     */
    private static final int BUGLY_USER_SCENE_TAG_RELEASE = 71751;
    private static final int BUGLY_USER_SCENE_TAG_BETA = 71753;
    private static final int BUGLY_USER_SCENE_TAG_DEBUG = 71752;

    public static void init(Context context){
        if (context == null) return;
        // The application context is used from here on, so the reporter does not hold the caller's
        // context.
        context = context.getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        String appId = context.getString(R.string.bugly_appid);
        String packageName = context.getPackageName();
        // Upload is allowed only when the process name equals the package name. For example,
        // package "pkg" allows process "pkg" but not "pkg:remote". If the name cannot be read,
        // upload stays allowed.
        String processName = getProcessName(android.os.Process.myPid());
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppVersion("6.2.0");
        strategy.setAppPackageName("com.taltevo.android.chuangxinyungu");// App的包名
        strategy.setAppReportDelay(3000);

        // Both operands of equalsIgnoreCase are literals, so the debug argument passed here is
        // false. The scene tag is set only after the reporter has been initialised.
        CrashReport.initCrashReport(context, appId, "debug".equalsIgnoreCase("release"), strategy);
        resetBuglySceneTag(context);

        // 构建环境为 release
        if (!"release".equalsIgnoreCase("release")) {
            if ("beta".equalsIgnoreCase("release")) {
                if (!LocalPreferences.getBoolean(context, "developer_options_bugly", true)) {
                    closeBugly();
                }
            } else if (!LocalPreferences.getBoolean(context, "developer_options_bugly", false)) {
                closeBugly();
            }
        }
    }

    public static void closeBugly(){
        CrashReport.closeBugly();
    }

    public static void setUserSceneTag(Context context, int tagId) {
        CrashReport.setUserSceneTag(context.getApplicationContext(), tagId);
    }

    public static void resetBuglySceneTag(Context context) {
        // Picks the tag by comparing build-type literals; with the literals shown, the release tag
        // is the one set.
        if ("release".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_RELEASE);
        } else if ("beta".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_BETA);
        } else {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_DEBUG);
        }
    }

    /**
     * Returns true when the stored tag id is none of the three constants, for example 0 or any id
     * set elsewhere through setUserSceneTag.
     */
    public static boolean isChangeSceneTag(Context context) {
        int sceneTagId = CrashReport.getUserSceneTagId(context.getApplicationContext());
        if (sceneTagId == BUGLY_USER_SCENE_TAG_RELEASE
                || sceneTagId == BUGLY_USER_SCENE_TAG_BETA
                || sceneTagId == BUGLY_USER_SCENE_TAG_DEBUG) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * /proc/<pid>/cmdline holds NUL-separated arguments with no newline, so readLine returns the
     * whole record. trim strips the trailing NUL characters because they sort below the space
     * character. Any read failure returns null, which init treats as allowed to upload.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
