package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;

/**
 * Groups are cached as JSON in the neighbor group table, keyed by the group id in api_key.
 */
public class GroupCacheSupport {

    private static final String SELECTION = "api_key = ?";

    /**
     * Returns null when the group is not cached for the current account.
     */
    public static GroupDTO getByGroupId(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_NGROUP,
                new String[]{"json"}, SELECTION, new String[]{String.valueOf(groupId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? GsonHelper.fromJson(cursor.getString(0), GroupDTO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the cached row of the group in one step.
     */
    public static void update(Context context, GroupDTO group) {
        String[] selectionArgs = {String.valueOf(group.getId())};
        ContentValues values = new ContentValues();
        values.put("api_key", selectionArgs[0]);
        values.put("json", GsonHelper.toJson(group));

        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheProvider.CacheUri.CONTENT_NGROUP);
        extras.putString("selection", SELECTION);
        extras.putStringArray("selectionArgs", selectionArgs);
        extras.putParcelableArray("contentValues", new ContentValues[]{values});
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_NGROUP,
                CacheProvider.FUNCTION_CACHE, null, extras);
    }
}
