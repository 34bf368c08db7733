// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope of a Weibo sign-in (the stand-in never signs in, so it keeps none of them).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
