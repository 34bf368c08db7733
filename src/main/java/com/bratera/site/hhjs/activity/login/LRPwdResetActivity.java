/*
 * Lets a user set a new password for the mobile number passed in the launching Intent's "mobile"
 * extra. onCreate reads that extra and wires the views, and the Save click runs resetPassword.
 * resetPassword checks the number and both password fields locally, then an AsyncTask sends the
 * reset through CommandManagerLogin off the UI thread. The server's message is toasted on every
 * result, and the screen closes only when the result code is 0.
 */
package com.bratera.site.hhjs.activity.login;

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

public class LRPwdResetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the Intent extra, which getStringExtra can return as null;
     * resetPassword checks for that before use.
     */
    private String mobile = "";
    private EditText newPwdInput, newPwdConfirmInput;

    private void initViews() {
        TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
        tvViewTitle.setText("重置密码");
        this.findViewById(R.id.llBack).setOnClickListener(this);
        newPwdInput = (EditText) this.findViewById(R.id.txtNewPwd);
        newPwdConfirmInput = (EditText) this.findViewById(R.id.txtNewPwd2);
        this.findViewById(R.id.btnSave).setOnClickListener(this);
    }

    private void resetPassword() {
        // The number must be exactly 11 characters, but its content is not checked, so
        // "12345678901" passes while a 10-character entry stops here.
        if (mobile == null || mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "数据加载错误，请返回重试");
            return;
        }
        final String newPwd = newPwdInput.getText().toString();
        String newPwdConfirm = newPwdConfirmInput.getText().toString();
        // Passwords need at least six characters: "abc12" (5) is rejected and "abc123" (6) passes.
        if (DialogUtils.isEmpty(newPwd) || newPwd.length() < 6) {
            DialogUtils.showToast(this, "请输入不少于6位的密码");
            return;
        }
        if (newPwdConfirm.isEmpty() || !newPwdConfirm.equals(newPwd)) {
            DialogUtils.showToast(this, "两次输入的密码不一致");
            return;
        }
        // doInBackground reads the captured final fields mobile and newPwd, so execute() is called
        // with no arguments and the varargs parameter goes unused.
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... strings) {
                return CommandManagerLogin.resetpwd(mobile, newPwd);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(LRPwdResetActivity.this, "正在重置密码");
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(LRPwdResetActivity.this, result.getMsg());
                // Only code 0 closes the screen; any other code leaves the form filled in for
                // another attempt.
                if (result.getCode() == 0) {
                    LRPwdResetActivity.this.finish();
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
            case R.id.btnSave:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_pwd_reset);
        if (this.getIntent() == null) {
            DialogUtils.showToast(this, "数据加载错误，请返回重试");
            return;
        }
        mobile = this.getIntent().getStringExtra("mobile");
        initViews();
    }
}
