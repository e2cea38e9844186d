/*
 * Declares the extras that identify a conversation by type and id, and a static helper that starts
 * this activity with them.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The conversation screen of one conversation, given by its type and id.
 */
public class ConversationActivity extends Activity {

    public static final String KEY_CONVERSATION_TYPE = "key_conversation_type";
    public static final String KEY_CONVERSATION_ID = "key_conversation_id";

    /**
     * The caller's flags are added to the new intent. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK among them, or startActivity throws.
     */
    public static void actionConversation(Context context, int type, long id, int flags) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_CONVERSATION_TYPE, type);
        intent.putExtra(KEY_CONVERSATION_ID, id);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
