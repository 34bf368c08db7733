/*
 * Second sign-up step: sets a password for the mobile number received as the "mobile" extra from
 * LRRegisterActivity, with an optional invite code. register checks the fields locally, then calls
 * CommandManagerLogin.register in an AsyncTask. The server message is toasted on every result. On
 * result code 0 the number is written to UserPrefs and the screen finishes.
 */
package com.bratera.site.hhjs.activity.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class LRRegisterPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the Intent extra and may become null, which register checks for.
     */
    private String mobile = "";
    private EditText pwdInput, pwdConfirmInput, inviteCodeInput;

    private void initViews() {
        TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
        tvViewTitle.setText("注册密码");
        tvViewTitle.setVisibility(View.GONE);
        this.findViewById(R.id.llBack).setOnClickListener(this);
        pwdInput = (EditText) this.findViewById(R.id.txtPwd);
        pwdConfirmInput = (EditText) this.findViewById(R.id.txtPwd2);
        inviteCodeInput = (EditText) this.findViewById(R.id.txtInviteCode);
        this.findViewById(R.id.btnRegister).setOnClickListener(this);
    }

    private void register() {
        // A missing number, or one that is not 11 characters, means the screen was opened without
        // a usable extra, so nothing is sent.
        if (mobile == null || mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "数据加载错误，请返回重试");
            return;
        }
        final String password = pwdInput.getText().toString();
        String pwdConfirm = pwdConfirmInput.getText().toString();
        // The invite code has no check, so an empty field is sent as an empty string.
        final String inviteCode = inviteCodeInput.getText().toString();
        // Passwords need six or more characters: "12345" is rejected and "123456" is accepted.
        if (DialogUtils.isEmpty(password) || password.length() < 6) {
            DialogUtils.showToast(this, "请输入不少于6位数的密码");
            return;
        }
        if (pwdConfirm.isEmpty() || !pwdConfirm.equals(password)) {
            DialogUtils.showToast(this, "两次输入的密码不一致");
            return;
        }
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... strings) {
                return CommandManagerLogin.register(mobile, password, inviteCode);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(LRRegisterPwdActivity.this, "正在注册");
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(LRRegisterPwdActivity.this, result.getMsg());
                if (result.getCode() == 0) {
                    // Stores the number under "Mobile" and an empty string under "password", not
                    // the new password. commit() writes synchronously before the screen closes.
                    SharedPreferences.Editor editor = UserPrefs.getEditor(LRRegisterPwdActivity.this);
                    editor.putString("Mobile", mobile);
                    editor.putString("password", "");
                    editor.commit();
                    LRRegisterPwdActivity.this.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                this.finish();
                break;
            case R.id.btnRegister:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_register_pwd);
        if (this.getIntent() == null) {
            DialogUtils.showToast(this, "数据加载错误，请返回重试");
            return;
        }
        mobile = this.getIntent().getStringExtra("mobile");
        initViews();
    }
}
