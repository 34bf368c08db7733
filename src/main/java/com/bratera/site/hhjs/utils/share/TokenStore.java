package com.bratera.site.hhjs.utils.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token between launches, in its own preferences file.
 */
public class TokenStore {

    private static final String PREFS_NAME = "weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_in";

    /**
     * The stored token, or null when none was saved.
     */
    public static Oauth2AccessToken load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.length() == 0) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(prefs.getString(KEY_UID, ""));
        accessToken.setToken(token);
        accessToken.setExpiresTime(prefs.getLong(KEY_EXPIRES, 0));
        return accessToken;
    }

    /**
     * Replaces the stored token. A null token (no token in the answer) leaves it as it was.
     */
    public static void save(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES, token.getExpiresTime());
        editor.commit();
    }
}
