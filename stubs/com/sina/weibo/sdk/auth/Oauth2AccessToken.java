// Stand-in for the Weibo SDK's Oauth2AccessToken: a plain holder of a Weibo sign-in's token, uid and expiry time.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime;

    /** Reads access_token, uid and expires_in (seconds from now) from a sign-in's values. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(bundle.getString("access_token", ""));
        accessToken.setUid(bundle.getString("uid", ""));
        String expiresIn = bundle.getString("expires_in", "0");
        try {
            accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        } catch (NumberFormatException e) {
            accessToken.setExpiresTime(0);
        }
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
