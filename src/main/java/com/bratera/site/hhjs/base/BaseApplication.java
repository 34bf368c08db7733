/*
 * onCreate runs once per process before any screen, and its order matters. The request layer gets
 * its context and the saved session first, then the image loader and error codes are set up, and
 * push registration comes last.
 */
package com.bratera.site.hhjs.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.core.ErrorCode;
import com.bratera.site.util.UserPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The manifest's application. Sets up what every screen relies on before the first one starts.
 */
public class BaseApplication extends Application {

    /**
     * The application context, for code that has no screen at hand.
     */
    public static Context appContext;

    /**
     * The cloud push service, registered in onCreate. The settings screen turns notifications
     * off and on through it.
     */
    public static CloudPushService pushService;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Requests read the device fields through this context.
        CommandManager.setmContext(this);
        // Runs before any screen starts, so the first request already carries the saved session.
        restoreLogin();

        // Banners, ads and share images go through the universal image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        ErrorCode.init(this);

        initPushService();
    }

    /**
     * Puts the saved session back into CommandManager.paramManager, so requests made before any
     * new login carry the token the server issued last time.
     */
    private void restoreLogin() {
        SharedPreferences prefs = UserPrefs.getPreferences(this);
        // Each field falls back to an empty string when none was saved, as on a fresh install.
        CommandManager.paramManager.setToken(prefs.getString("token", ""));
        CommandManager.paramManager.setUid(prefs.getString("uid", ""));
        CommandManager.paramManager.setExpired(prefs.getString("expired", ""));
    }

    /**
     * 初始化推送服务
     */
    private void initPushService() {
        // init must come before getCloudPushService, which returns the service that init set up.
        PushServiceFactory.init(this);
        pushService = PushServiceFactory.getCloudPushService();
        // Registration finishes asynchronously and either outcome is only logged, so the app
        // starts the same way without push, and pushService is set even when registration fails.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("push", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("push", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
