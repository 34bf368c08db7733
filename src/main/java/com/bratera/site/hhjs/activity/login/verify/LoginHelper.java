/*
 * Finishes a login after the server has answered and registers the device for push notifications.
 * On success, handleLoginResult copies the token, uid and expiry into CommandManagerLogin's shared
 * parameters and into preferences, and sets isLoggedIn. It then closes the login screens and
 * starts registerPushDevice; on failure it only shows the server message. registerPushDevice runs
 * on an AsyncTask: it first fetches and stores user_spm, then sends the push service's device ID.
 * Because AsyncTask.execute is involved, both must be called from the main thread.
 */
package com.bratera.site.hhjs.activity.login.verify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.activity.login.WebLoginActivity;
import com.bratera.site.hhjs.base.BaseApplication;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.rest.entity.UserSpmEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class LoginHelper {

    /**
     * 设置用户已经登录的标记，供外部调用
     */
    public static boolean isLoggedIn = false;

    // 注册设备
    public static void registerPushDevice() {
        // execute() is called without arguments, so params is always empty and is only passed
        // along.
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return registerDevice(params);
            }

            protected ExecuteResult<?> registerDevice(String... params) {
                ExecuteResult<UserSpmEntity> spmResult = CommandManagerLogin.getUserSpm();
                // A non-zero code from the spm request is ignored, so a failed spm fetch never
                // stops the device registration below.
                if (spmResult.getCode() == 0) {
                    // 保存user_spm
                    SharedPreferences.Editor editor = UserPrefs.getEditor(BaseApplication.appContext);
                    editor.putString("user_spm", spmResult.getRes().getParams());
                    // commit() writes synchronously, which here happens on the background thread.
                    editor.commit();
                }

                return CommandManagerLogin.registerAliyunDevice(PushServiceFactory.getCloudPushService().getDeviceId());
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> executeResult) {
                handleResult(executeResult);
            }

            // Reached on the main thread through onPostExecute; success is silent and only a
            // non-zero code shows a toast.
            protected void handleResult(ExecuteResult<?> result) {
                super.onPostExecute(result);

                if (result.getCode() != 0) {
                    DialogUtils.showToast(BaseApplication.appContext, result.getMsg());
                }
            }
        }.execute();
    }

    /**
     * Code 0 is the only success case; any other code counts as a failure and shows
     * result.getMsg() as the toast text.
     */
    public static void handleLoginResult(final Activity activity, ExecuteResult<LoginEntity> result, String mobile, String password) {
        if (result.getCode() == 0) {
            LoginEntity res = result.getRes();
            LoginEntity.UserInfo userinfo = res.getUserinfo();

            // The in-memory parameters are set before any of the follow-up calls below is started.
            CommandManagerLogin.paramManager.setToken(res.getToken());
            CommandManagerLogin.paramManager.setUid(userinfo.getUid());
            CommandManagerLogin.paramManager.setExpired(res.getExpired());
            SharedPreferences.Editor editor = UserPrefs.getEditor(activity);
            editor.putString("Mobile", mobile);
            // Any previously saved password is dropped, and the password argument is never stored.
            editor.remove("password");

            editor.putString("token", res.getToken());
            editor.putString("expired", res.getExpired());
            editor.commit();
            WebLoginActivity.pushToken(true);
            isLoggedIn = true;

            MainActivity.getInstance().scheduleSilentLogin();
            // Closes a still-open LRLoginActivity only when it is not the caller, because the
            // caller is finished separately at the end.
            if (LRLoginActivity.instance != null && LRLoginActivity.instance != activity) {
                LRLoginActivity.instance.finish();
            }

            registerPushDevice();

            // Finishing comes last, after the silent-login schedule and push registration have
            // been started.
            activity.finish();
        } else {

            DialogUtils.showToast(activity, result.getMsg());

            WebLoginActivity.pushToken(false);
        }
    }
}
