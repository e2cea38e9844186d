/*
 * Runs JoinGroupByQRCodeService against the local backend. The join helper enqueues work through
 * the app's startService and takes the intent captured by the WorkKeepingJobScheduler shadow. It
 * then runs onHandleWork on its own thread and waits for that thread to end. Tests then check the
 * started ConversationActivity intent, the group cache or the latest toast. setUp clears
 * JobIntentService's static enqueuer map and the captured work, so each test starts with no
 * enqueuer and an empty queue.
 */
package com.taltevo.android.group.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.taltevo.android.Host;
import com.taltevo.android.R;
import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkKeepingJobScheduler.class)
public class JoinGroupByQRCodeServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend(context);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        WorkKeepingJobScheduler.work.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void groupTheServerKnowsIsJoinedOpenedAndCached() throws Exception {
        join(1001);
        assertConversationOpened(1001);
        // After a successful join, the cached group's member status must equal ACTIVE's code.
        assertEquals(GroupMemberStatus.ACTIVE.getCode(), (byte) GroupCacheSupport.getByGroupId(context, 1001).getMemberStatus());
    }

    @Test
    public void cachedActiveGroupOpensWithoutARequest() throws Exception {
        // Seeds the cache with group 1002. The server is stopped next, so any request would fail
        // and only the cached data can open the conversation.
        GroupCacheSupport.update(context, new Gson().fromJson("{\"id\":1002,\"memberStatus\":3}", GroupDTO.class));
        server.stop();
        join(1002);
        assertConversationOpened(1002);
    }

    @Test
    public void invalidOrUnknownGroupShowsAToast() throws Exception {
        // Group 0 gives the invalid-group toast; group 999 gives the join-failure toast.
        join(0);
        assertEquals(context.getString(R.string.toast_invalid_group), ShadowToast.getTextOfLatestToast());
        join(999);
        assertEquals(context.getString(R.string.ng_join_fail), ShadowToast.getTextOfLatestToast());
        // Neither failed join starts an activity.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /** Enqueues the work as the app does, then runs it on a worker thread as JobScheduler would. */
    private void join(long groupId) throws Exception {
        JoinGroupByQRCodeService.startService(context, groupId, 7L);
        // remove(0) takes the single intent this call enqueued and throws if nothing was enqueued.
        Intent work = WorkKeepingJobScheduler.work.remove(0);
        assertEquals(EHAction.EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE, work.getAction());
        JoinGroupByQRCodeService service = Robolectric.setupService(JoinGroupByQRCodeService.class);
        // The work runs on a separate thread, as a scheduled job would, while idleUntil waits for
        // that thread to finish.
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        Host.idleUntil(() -> !worker.isAlive());
    }

    private void assertConversationOpened(long groupId) {
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(context, ConversationActivity.class), intent.getComponent());
        // The conversation type 2 and the group id select the conversation. NEW_TASK is required
        // because the activity is started from a non-activity context.
        assertEquals(2, intent.getIntExtra(ConversationActivity.KEY_CONVERSATION_TYPE, 0));
        assertEquals(groupId, intent.getLongExtra(ConversationActivity.KEY_CONVERSATION_ID, 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
