/*
 * About screen: shows the version name, labels the update row by comparing a stored version code
 * with the installed one, and on tap opens the WeChat code page or runs an update check.
 */
package com.bratera.site.hhjs.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.DeviceUtils;
import com.bratera.site.hhjs.utils.VersionUpdater;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class MySettingAboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersion;

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("关于");
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.llWxCode).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvVersionName)).setText("示例商城" + DeviceUtils.getVersionName(this));
        findViewById(R.id.llCheckVersion).setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The label is decided once, in onCreate. With the default 0 it reads as up to date, and
        // only a larger stored code changes it; for example, stored 12 against installed 10 gives
        // the new-version prompt.
        int version = UserPrefs.getPreferences(this).getInt("version_code", 0);
        if (version > DeviceUtils.getVersionCode(this)) {
            tvVersion.setText("发现新版本,点击更新");
        }
        else {
            tvVersion.setText("已是最新版本");
        }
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
            case R.id.llWxCode:
                DialogUtils.openActivity(this, MySettingAboutWxCodeActivity.class);
                break;
            case R.id.llCheckVersion:
                // VersionUpdater.checkUpdate does the check itself; the label above is not redrawn
                // here.
                VersionUpdater.checkUpdate(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_about);
        initViews();
    }
}
