/*
 * Keeps one boolean in a private preferences file, so isAuthenticated returns what setAuthStatus
 * last wrote, even after a restart.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthManager {
    private static final String PREFS_NAME = "AuthPrefs";
    private static final String KEY_AUTH_STATUS = "auth_status";

    public static void setAuthStatus(Context context, boolean isAuthenticated) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_AUTH_STATUS, isAuthenticated);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate isAuthenticated call already sees the new value.
        editor.apply();
    }

    public static boolean isAuthenticated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false until setAuthStatus has run at least once.
        return prefs.getBoolean(KEY_AUTH_STATUS, false);
    }
}
