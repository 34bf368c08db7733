/*
 * Wraps one private SharedPreferences file that every caller reads and writes through
 * getPreferences or getEditor, so all of the app's keys share one namespace. clearUserInfo drops
 * only the keys listed in USER_KEYS and leaves every other key as it was.
 */
package com.bratera.site.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: the session, the user's profile and the app's settings.
 */
public class UserPrefs {

    private static final String PREFS_NAME = "user_prefs";

    /**
     * The keys written for the logged-in user: the session (LoginHelper), the profile
     * (UserCenterHelper), the share code and the unread flag. "Mobile" stays, so the login
     * screen can offer the last account again; the app's own settings stay too.
     */
    private static final String[] USER_KEYS = {
            "token", "expired", "uid", "password",
            "nickname", "logo", "wxqr", "sex", "birthday", "province", "city",
            "parent_name", "level", "default_addr", "shopopend", "isagent", "duetime",
            "user_spm", "has_no_read_msg"
    };

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and every call resolves the same named file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Removes the logged-out user's keys in one commit.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        // commit writes synchronously, so a read right after this call already sees the keys gone.
        editor.commit();
    }
}
