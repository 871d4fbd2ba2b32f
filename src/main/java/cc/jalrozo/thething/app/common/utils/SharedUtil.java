/*
 * Typed wrappers over SharedPreferences that write with commit. Every call opens the preferences
 * by file name. The forms without a file use the key as the file name, so a value from
 * putString(ctx, k, v) is read back only by getString(ctx, k) or getString(ctx, k, k).
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences in MODE_PRIVATE. The forms without a file name keep each key in a file named
 * after the key, so clear(context, key) empties that value (logout clears "last_create_time" and
 * "message_list" this way).
 */
public class SharedUtil {

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(Context context, String file, String key) {
        return getPreferences(context, file).getString(key, "");
    }

    public static String getString(Context context, String key) {
        return getString(context, key, key);
    }

    public static void putString(Context context, String file, String key, String value) {
        // commit writes to disk before returning, so it blocks the calling thread. Its boolean
        // result is dropped.
        getPreferences(context, file).edit().putString(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, key, value);
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static long getLong(Context context, String file, String key) {
        // -1 also means "absent", so a stored -1 can't be told apart from a missing key.
        return getPreferences(context, file).getLong(key, -1);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, key);
    }

    public static void putLong(Context context, String file, String key, long value) {
        // Same blocking commit as putString.
        getPreferences(context, file).edit().putLong(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        // defValue is returned when the key is absent.
        return getPreferences(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        getPreferences(context, file).edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every key of the file.
     */
    public static void clear(Context context, String file) {
        getPreferences(context, file).edit().clear().commit();
    }
}
