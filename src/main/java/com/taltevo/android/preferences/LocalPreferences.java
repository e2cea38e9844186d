/*
 * Reads and writes the app's private local_preferences file: the stored account id, the REST
 * server address, and values under any key. Each call looks the SharedPreferences up by name, so
 * callers need only a Context.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPreferences {

    public static final String PREF_NAME = "local_preferences";
    public static final String KEY_UID = "uid";
    public static final String KEY_SERVER_ADDRESS = "server_address";
    /**
     * Used until an address is saved under KEY_SERVER_ADDRESS, which is how the tests point
     * requests at their local backend.
     */
    private static final String DEFAULT_SERVER_ADDRESS = "http://localhost:8080";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in account; 0 when none is stored.
     */
    public static long getUid(Context context) {
        return getPreferences(context).getLong(KEY_UID, 0L);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory values at once, so later reads see the new value, and writes
        // them to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The REST server that every request path is appended to.
     */
    public static String getServerAddress(Context context) {
        return getPreferences(context).getString(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }
}
