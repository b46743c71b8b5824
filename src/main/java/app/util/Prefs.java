/*
 * Static helpers read and write string and boolean values in the app-private SharedPreferences
 * file named config, resolved through App.getContext() on each call. Writes use apply, which
 * updates the in-memory values at once and persists them to disk asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.App;

/**
 * SharedPreferences存储
 */
public class Prefs {

    private static SharedPreferences getPrefs() {
        return getPrefs(App.getContext());
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    /**
     * value is unboxed, so it must not be null.
     */
    public static void putBoolean(String key, Boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
