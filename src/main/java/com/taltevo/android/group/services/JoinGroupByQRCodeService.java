/*
 * Joins a group from QR code data in a queued job. startService puts the group id, inviter id and
 * a flag into an Intent and enqueues it. onHandleWork reads them back into fields that the later
 * request methods share. If the cached group already shows the user as an active member, the
 * conversation opens at once. Otherwise a join request is sent, and on success the conversation
 * opens and the group is fetched again to refresh the cache. Each network call blocks on a future,
 * so the steps run strictly one after another on the thread that runs onHandleWork.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.JobIntentServiceBase;
import com.taltevo.android.utils.manager.ToastManager;
import com.android.volley.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 通过二维码加入小组
 * */
public class JoinGroupByQRCodeService extends JobIntentServiceBase {

    /**
     * Job id passed to enqueueWork for this service, derived from the hash of the class object.
     */
    public final static int JOB_ID = JoinGroupByQRCodeService.class.hashCode();

    /**
     * Extra keys shared by startService and onHandleWork; renaming one side alone makes
     * onHandleWork read the defaults (0 or false).
     */
    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String KEY_INVITER_ID = "key_inviter_id";
    public static final String KEY_SHOW_PROGRESS = "key_show_progress";

    /**
     * Filled at the start of each onHandleWork call and read by the request methods that follow,
     * so those methods rely on onHandleWork having set them first.
     */
    private GroupDTO mGroup;
    private long mGroupId;
    private long mInviterId;
    private boolean mShowProgress;


    public static void startService(Context context, long groupId, long inviterId) {
        startService(context, groupId, inviterId, false);
    }

    /**
     * A null context is logged and ignored, so nothing is enqueued. setPackage limits the intent
     * to the app's own package.
     */
    public static void startService(Context context, long groupId, long inviterId, boolean showProgress) {
        if (null == context) {
            ELog.e("!!!", "null == context");
            return;
        }
        Intent intent = new Intent("com.taltevo.android.chuangxinyungu.localaction.join_group_by_qrcode");
        intent.setPackage("com.taltevo.android.chuangxinyungu");
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        intent.putExtra(KEY_SHOW_PROGRESS, showProgress);
        enqueueWork(context, JoinGroupByQRCodeService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0L);
        mInviterId = intent.getLongExtra(KEY_INVITER_ID, 0L);
        mShowProgress = intent.getBooleanExtra(KEY_SHOW_PROGRESS, false);

        // The default of 0 marks a missing group id; such a job stops here with an invalid-group
        // toast and sends no request.
        if (mGroupId == 0L) {
            ToastManager.showToastShort(getBaseContext(), R.string.toast_invalid_group);
            return;
        }

        // The cache lookup can return null for a group never stored, and a null member status
        // counts as not a member; both cases fall through to the join request.
        mGroup = GroupCacheSupport.getByGroupId(getBaseContext(), mGroupId);
        if (null != mGroup) {
            if (null != mGroup.getMemberStatus() && mGroup.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode()) {
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
                return;
            }
        }

        joinPrivateGroupByQRCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void joinPrivateGroupByQRCode() {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(mGroupId);
        cmd.setInviterId(mInviterId);
        RequestFuture<StringRestResponse> requestFuture = RequestFuture.newFuture();
        RequestToJoinGroupByQRCodeRequest request = new RequestToJoinGroupByQRCodeRequest(this, cmd);
        executeRequest(new GsonRequest<>(request, requestFuture, requestFuture));
        try {
            // Waits up to 30 minutes. Only a response whose error code equals HTTP_OK (200) counts
            // as success; a null response, any other code or any caught exception ends at the
            // failure toast below.
            StringRestResponse restResponse = requestFuture.get(30, TimeUnit.MINUTES);
            if (null != restResponse && restResponse.getErrorCode() == HttpURLConnection.HTTP_OK) {
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Runs after the conversation is launched, so a failed refresh neither undoes the
                // join nor shows a message.
                getGroupInfo();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        ToastManager.showToastShort(getBaseContext(), R.string.ng_join_fail);
    }

    /**
     * Fetches the group again and writes it into GroupCacheSupport, so later checks like the one
     * in onHandleWork can see the new membership. A null response or a non-200 code is ignored,
     * and exceptions are only printed.
     */
    private void getGroupInfo() {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(mGroupId);

        RequestFuture<GetRestResponse> future = RequestFuture.newFuture();
        GetRequest request = new GetRequest(this, cmd);
        executeRequest(new GsonRequest<>(request, future, future));
        try {
            GetRestResponse response = future.get(30, TimeUnit.MINUTES);
            if (null != response && response.getErrorCode() == HttpURLConnection.HTTP_OK) {
                GroupDTO group = response.getResponse();
                GroupCacheSupport.update(getBaseContext(), group);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }
}
