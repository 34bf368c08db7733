/*
 * A static screen: onCreate sets the layout, then initViews puts the title into the shared title
 * bar and routes its back button to onClick, which only closes the screen.
 */
package com.bratera.site.hhjs.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;

/**
 * Shows the official WeChat account's QR code, opened from the about screen.
 */
public class MySettingAboutWxCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("官方微信");
        findViewById(R.id.llBack).setOnClickListener(this);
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls find nothing to fill.
        setContentView(R.layout.activity_my_setting_about_wxcode);
        initViews();
    }
}
