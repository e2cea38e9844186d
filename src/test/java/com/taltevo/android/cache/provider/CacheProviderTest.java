/*
 * Exercises CacheProvider through the ContentResolver, switching the signed-in account by writing
 * a uid into LocalPreferences between calls. The tests expect each row to belong to the account
 * current at insert time, so queries, updates and deletes from another account reach none of it.
 * FUNCTION_CACHE replaces the rows that match a selection in one call. Unregistered URIs are
 * rejected. The json helper builds the api_key and json pair each row carries, and jsonOf reads
 * back the json column in cursor order.
 */
package com.taltevo.android.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void rowsBelongToTheCurrentAccount() {
        login(1);
        Uri row = resolver.insert(CacheUri.CONTENT_DRAFT, json("a", "1"));
        // insert returns the table URI with the new row id appended.
        assertEquals(CacheUri.CONTENT_DRAFT.toString() + "/" + ContentUris.parseId(row), row.toString());
        resolver.insert(CacheUri.CONTENT_DRAFT, json("b", "2"));
        // Querying the row URI returns that row alone, not the "b" row inserted after it.
        assertEquals(List.of("1"), jsonOf(row, null));

        login(2);
        assertEquals(List.of(), jsonOf(CacheUri.CONTENT_DRAFT, null));
        // Account 2 sees none of account 1's rows, so update and delete both count 0.
        assertEquals(0, resolver.update(row, json("a", "x"), null, null));
        assertEquals(0, resolver.delete(CacheUri.CONTENT_DRAFT, null, null));

        login(1);
        assertEquals(1, resolver.update(row, json("a", "3"), null, null));
        // The limit parameter caps the result at one row: of "a" (now "3") and "b", only "3" comes
        // back.
        assertEquals(List.of("3"), jsonOf(CacheUri.CONTENT_DRAFT.buildUpon().appendQueryParameter("limit", "1").build(), null));
        // The caller's selection is combined with the account filter, so only "b" is deleted.
        assertEquals(1, resolver.delete(CacheUri.CONTENT_DRAFT, "api_key = ?", new String[]{"b"}));
        assertEquals(List.of("3"), jsonOf(CacheUri.CONTENT_DRAFT, null));
    }

    @Test
    public void functionCacheReplacesTheMatchingRows() {
        login(1);
        // bulkInsert returns the number of rows inserted, here 2.
        assertEquals(2, resolver.bulkInsert(CacheUri.CONTENT_POST, new ContentValues[]{json("k", "old"), json("j", "other")}));

        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheUri.CONTENT_POST);
        extras.putString("selection", "api_key = ?");
        extras.putStringArray("selectionArgs", new String[]{"k"});
        extras.putParcelableArray("contentValues", new ContentValues[]{json("k", "new1"), json("k", "new2")});
        resolver.call(CacheUri.CONTENT_POST, CacheProvider.FUNCTION_CACHE, null, extras);

        // Sorted by _id, the untouched "j" row keeps its lower id and both new rows follow, which
        // shows "k"/"old" was deleted and not updated in place.
        assertEquals(List.of("other", "new1", "new2"), jsonOf(CacheUri.CONTENT_POST, "_id"));
    }

    @Test
    public void typesAndUnregisteredUris() {
        // A URI with an id still gets the directory MIME type.
        assertEquals("vnd.android.cursor.dir/vnd.taltevo.phenix.draft",
                resolver.getType(ContentUris.withAppendedId(CacheUri.CONTENT_DRAFT, 5)));
        // CONTENT_USER_URI exists in CacheUri, but the provider rejects it for both getType and
        // insert.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(CacheUri.CONTENT_USER_URI));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(CacheUri.CONTENT_USER_URI, json("a", "1")));
    }

    private void login(long uid) {
        // commit() writes synchronously, so the next resolver call already sees the new uid.
        context.getSharedPreferences(LocalPreferences.PREF_NAME, 0).edit().putLong(LocalPreferences.KEY_UID, uid).commit();
    }

    private static ContentValues json(String apiKey, String json) {
        ContentValues values = new ContentValues();
        values.put("api_key", apiKey);
        values.put("json", json);
        return values;
    }

    private List<String> jsonOf(Uri uri, String sortOrder) {
        List<String> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{"json"}, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }
}
