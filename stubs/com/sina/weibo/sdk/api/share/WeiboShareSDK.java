// Stand-in for the Weibo SDK's WeiboShareSDK and its IWeiboShareAPI: keeps every share request (WeiboShareSDK.sent); never signs in (the auth listener gets onWeiboException).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

    /** The Weibo client's package: the stand-in takes the client as installed when a package of this name is. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Every request handed to sendRequest, oldest first. */
    public static final List<BaseRequest> sent = Collections.synchronizedList(new ArrayList<BaseRequest>());

    /** The token handed with the last request that signs in (sendRequest with AuthInfo). */
    public static volatile String lastToken;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi(context, appKey);
    }

    private static class StandInApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        StandInApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppSupportAPI();
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return getWeiboAppSupportAPI() > 0;
        }

        /** The installed client's version code, -1 without a client. */
        @Override
        public int getWeiboAppSupportAPI() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            // Unlike the SDK, which opens the Weibo client to share, this only records the request
            // and reports whether a client is installed. Nothing leaves the app, and no answer
            // ever comes back.
            sent.add(request);
            return isWeiboAppSupportAPI();
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            sent.add(request);
            lastToken = token;
            if (TextUtils.isEmpty(token)) {
                // the sign-in is not available here
                if (listener != null) {
                    listener.onWeiboException(new WeiboException("Weibo sign-in is not available for app key " + appKey));
                }
                return false;
            }
            return true;
        }

        /** No Weibo client answers here, so no intent holds an answer. */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }
    }
}
