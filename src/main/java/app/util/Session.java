/*
 * Keeps the logged-in user and token in static fields, mirrored to Prefs so they survive process
 * restarts. The user is stored as Gson JSON under "user" and the token as a string under "token".
 * Getters load lazily from Prefs when the field is null. Setters ignore null, so clear is the only
 * way to drop either value.
 */
package app.util;

import android.text.TextUtils;

import app.model.UserInfo;

import com.google.gson.Gson;

public class Session {
    private static UserInfo user;
    private static String token;
    private static Gson gson = new Gson();

    public synchronized static void setUser(UserInfo user) {
        if (user != null) {
            Session.user = user;
            Prefs.putString("user", gson.toJson(user));
        }
    }

    /**
     * If the stored JSON fails to parse, the stored entry is deleted. When nothing loads, an empty
     * UserInfo is cached and returned, so callers never get null; that empty user is not written
     * to Prefs.
     */
    public synchronized static UserInfo getUser() {
        if (user == null) {
            String json = Prefs.getString("user", null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = gson.fromJson(json, UserInfo.class);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Prefs.remove("user");
                }
            }
        }
        if (user == null) user = new UserInfo();
        return user;
    }

    public synchronized static void setToken(String token) {
        if (token != null) {
            Session.token = token;
            Prefs.putString("token", token);
        }
    }

    public static String getToken() {
        // Reads Prefs once; the default is cached too, so Prefs is not read again until clear
        // resets the field.
        if (token == null) token = Prefs.getString("token", "");
        return token;
    }

    public synchronized static boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Memory and storage are both cleared, so the next getters re-read Prefs and find nothing
     * stored.
     */
    public synchronized static void clear() {
        token = null;
        Prefs.remove("token");
        user = null;
        Prefs.remove("user");
    }
}
