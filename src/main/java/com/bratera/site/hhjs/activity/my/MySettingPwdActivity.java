/*
 * Password change screen. The save button runs submitPasswordChange, which checks the three fields
 * in order and stops at the first failure with a toast. Once every check passes, it sends the old
 * and new password to the server in a background task. On success the stored password entry is
 * removed and the screen closes; on failure the screen stays open with the fields as typed.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class MySettingPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText etOldPwd, etNewPwd, etConfirmPwd;

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("修改密码");
        findViewById(R.id.llBack).setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.tvSave);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);

        etOldPwd = (EditText) findViewById(R.id.txtOldPwd);
        etNewPwd = (EditText) findViewById(R.id.txtNewPwd);
        etConfirmPwd = (EditText) findViewById(R.id.txtNewPwd2);
    }

    /**
     * 密码修改请求事件
     */
    private void submitPasswordChange() {
        // Declared final so the anonymous task can capture them for the request.
        final String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        String confirmPwd = etConfirmPwd.getText().toString();
        // Each password needs at least 6 characters; for example, a 5-character current password
        // stops here with the first message.
        if (DialogUtils.isEmpty(oldPwd) || (oldPwd.length() < 6)) {
            DialogUtils.showToast(this, "请输入不少于6位数的当前密码");
        }
        else if (DialogUtils.isEmpty(newPwd) || (newPwd.length() < 6)) {
            DialogUtils.showToast(this, "请输入不少于6位数的新密码");
        }
        else if (DialogUtils.isEmpty(confirmPwd)) {
            DialogUtils.showToast(this, "请确认新密码");
        }
        else if (! newPwd.equals(confirmPwd)) {
            DialogUtils.showToast(this, "新密码两次输入不一致");
        }
        else {
            new AsyncTask<String, Integer, ExecuteResult<?>>() {
                protected ExecuteResult<?> requestChange(String... params) {
                    return CommandManagerMy.modifypwd(oldPwd, newPwd);
                }
                protected void showResult(ExecuteResult<?> result) {
                    super.onPostExecute(result);
                    DialogUtils.dismissProgress();
                    // The server message is shown whether the change succeeded or not.
                    DialogUtils.showToast(MySettingPwdActivity.this, result.getMsg());
                    if (result.getCode() == 0) {
                        SharedPreferences.Editor editor = UserPrefs.getEditor(MySettingPwdActivity.this);
                        // Only the "password" entry is removed; other stored user data stays as it
                        // is.
                        editor.remove("password");
                        editor.commit();
                        finish();
                    }
                }
                @Override
                protected ExecuteResult<?> doInBackground(String... params) {
                    return requestChange(params);
                }
                @Override
                protected void onPostExecute(ExecuteResult<?> result) {
                    showResult(result);
                }
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    DialogUtils.showProgressWithMessage(MySettingPwdActivity.this, "正在保存数据");
                }
            }.execute();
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
            case R.id.tvSave:
                submitPasswordChange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_pwd);
        initViews();
    }
}
