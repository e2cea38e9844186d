/*
 * Checks the scene-tag flag of CrashMonitorManager through one cycle: it is false on a fresh app,
 * true after setUserSceneTag sets a user tag, and false again after resetBuglySceneTag.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorManagerTest {

    @Test
    public void appStartSetsTheReleaseSceneTag() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CrashMonitorManager.isChangeSceneTag(context));
        CrashMonitorManager.setUserSceneTag(context, 12345);
        assertTrue(CrashMonitorManager.isChangeSceneTag(context));
        CrashMonitorManager.resetBuglySceneTag(context);
        assertFalse(CrashMonitorManager.isChangeSceneTag(context));
    }
}
