/*
 * Settings screen for cache, notifications, data saving, password and logout. onCreate must create
 * cacheHelper and read the web cache directory before initViews, which measures that directory for
 * the size label. The message toggle saves its choice and then sets the push service's
 * do-not-disturb window, writing the saved choice back if the push call fails. Clearing the cache
 * deletes the image cache, the web view files and the web view databases, then re-measures the
 * size. Logout calls the server and then clears local login state whatever the result.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.push.CommonCallback;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.base.BaseApplication;
import com.bratera.site.hhjs.utils.DeviceUtils;
import com.bratera.site.hhjs.utils.cache.ImageCacheManager;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;
import com.tencent.smtt.sdk.CacheManager;

import java.io.File;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDataSize;
    private ToggleButton cbMessage, cbFlow;
    /**
     * Measures, formats and clears the image cache, and also sizes and deletes entries of
     * cacheDir.
     */
    private ImageCacheManager cacheHelper;
    /**
     * clearCache checks it for null, existence and being a directory before deleting anything in
     * it.
     */
    private File cacheDir;

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("设置");
        findViewById(R.id.llBack).setOnClickListener(this);

        tvDataSize = (TextView) findViewById(R.id.tvDataSize);
        tvDataSize.setText(cacheHelper.formatSize(cacheHelper.getFolderSize(cacheDir)));
        TextView tvOutLogin = (TextView) findViewById(R.id.tvOutLogin);
        tvOutLogin.setOnClickListener(this);
        LinearLayout llUpdatePwd = (LinearLayout) findViewById(R.id.llUpdatePwd);
        llUpdatePwd.setOnClickListener(this);
        SharedPreferences preference = UserPrefs.getPreferences(this);
        String token = preference.getString("token", "");
        // An empty token means no login, so password change is disabled and the logout row is
        // hidden.
        if (token.isEmpty()) {
            llUpdatePwd.setEnabled(false);
            tvOutLogin.setVisibility(View.GONE);
        }
        findViewById(R.id.llAbout).setOnClickListener(this);
        findViewById(R.id.llFill).setOnClickListener(this);

        cbMessage = (ToggleButton) findViewById(R.id.tbMessage);
        // Defaults to true, so messages stay on until the user turns them off.
        boolean receive_message = UserPrefs.getPreferences(this).getBoolean("receive_message", true);
        cbMessage.setChecked(receive_message);
        cbMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = UserPrefs.getEditor(MySettingActivity.this);
                editor.putBoolean("receive_message", cbMessage.isChecked());
                editor.commit();
                // Reads back the value committed just above. The arguments are start hour, start
                // minute, end hour and end minute, so off sets do-not-disturb from 0:00 to 23:59,
                // covering the whole day, and on sets a 0:00 to 0:00 window.
                if (!UserPrefs.getPreferences(MySettingActivity.this).getBoolean("receive_message", true)){
                    BaseApplication.pushService.setDoNotDisturb(0, 0, 23, 59,
                        new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                System.out.print(2);
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                System.out.print(2);
                                // The user turned messages off here, so a failure writes the saved
                                // value back to true.
                                onDoNotDisturbFailed(true);
                            }
                        }
                    );
                }
                else {
                    BaseApplication.pushService.setDoNotDisturb(0, 0, 0, 0,
                        new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                System.out.print(2);
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                System.out.print(2);
                                // The user turned messages on here, so a failure writes the saved
                                // value back to false.
                                onDoNotDisturbFailed(false);
                            }
                        }
                    );
                }
            }
        });
        cbFlow = (ToggleButton) findViewById(R.id.tbFlow);
        // Also defaults to true; the toggle only saves its state, and this screen reads it back
        // only in the next onCreate.
        boolean economize_flow = UserPrefs.getPreferences(this).getBoolean("economize_flow", true);
        cbFlow.setChecked(economize_flow);
        cbFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = UserPrefs.getEditor(MySettingActivity.this);
                editor.putBoolean("economize_flow", cbFlow.isChecked());
                editor.commit();
            }
        });
    }

    /**
     * The push service kept its old window: the saved choice goes back to match it, and the user
     * is told.
     */
    private void onDoNotDisturbFailed(boolean receiveMessage) {
        // runOnUiThread posts the toast to the main thread, so this can be called from a push
        // callback on any thread.
        UserPrefs.getEditor(this).putBoolean("receive_message", receiveMessage).commit();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showToast(MySettingActivity.this, "设置失败");
            }
        });
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The steps run in order: image cache, web cache files, the directory itself, then the web
        // view databases. The size label is re-measured last so it reflects the deletions.
        cacheHelper.clearAllCache();

        if ( (cacheDir != null) && (cacheDir.exists()) && (cacheDir.isDirectory()) ) {
            // Each entry is removed through deleteFiles first, since File.delete only removes an
            // empty directory.
            for (File item : cacheDir.listFiles()) {
                cacheHelper.deleteFiles(item.getPath(), true);
            }
            cacheDir.delete();
        }
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        Toast toast = new Toast(this);
        toast.setView(LayoutInflater.from(this).inflate(R.layout.dialog_alert_fill, null));
        // The y offset lifts the custom toast from the bottom to near mid-screen: on a screen 1920
        // pixels high it is 1920/2 - 60 = 900 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, DeviceUtils.getScreenHeight(this)/2-60);
        toast.show();
        tvDataSize.setText(cacheHelper.formatSize(cacheHelper.getFolderSize(cacheDir)));
    }

    /**
     * 确认退出登录
     */
    private void confirmLogout() {
        IosDialog confirm = DialogFactory.createIosDialog(this);
        confirm.showDialog("退出登录", "是否确认退出当前账号", "确定", "取消");
        // Only the left button, labelled confirm, gets a listener here, and it starts the logout.
        confirm.setLeftListener(new IosDialog.OnLeftClickListener() {
            @Override
            public void onClickDialog(View view) {
                logout();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        new AsyncTask<String, Integer, ExecuteResult<?>>() {
            //请求服务器
            protected ExecuteResult<?> requestLogout(String... params) {
                return CommandManagerMy.loginOut();
            }
            //结果反馈
            protected void onLogoutResult(ExecuteResult<?> result) {
                super.onPostExecute(result);
                // Local state is cleared whatever the result code. The refresh flag is set, the
                // count reset, and the request parameters and stored user info cleared; then the
                // login screen opens and this screen finishes.
                AppState.needRefresh = true;
                AppState.count = 0;
                CommandManager.paramManager.clean();
                UserPrefs.clearUserInfo(MySettingActivity.this);
                DialogUtils.openActivity(MySettingActivity.this, LRLoginActivity.class);
                finish();
            }
            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return requestLogout(params);
            }
            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                onLogoutResult(result);
            }
        }.execute();
    }

    /**
     * 界面控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.llUpdatePwd:
                DialogUtils.openActivity(this, MySettingPwdActivity.class);
                break;
            case R.id.llFill:
                clearCache();
                break;
            case R.id.llAbout:
                DialogUtils.openActivity(this, MySettingAboutActivity.class);
                break;
            case R.id.tvOutLogin:
                confirmLogout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        cacheHelper = new ImageCacheManager(this);
        // Taken from the web view SDK's CacheManager; initViews measures it right after.
        cacheDir = CacheManager.getCacheFileBaseDir();
        initViews();
    }
}
