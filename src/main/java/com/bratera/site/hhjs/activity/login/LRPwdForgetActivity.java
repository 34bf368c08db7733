/*
 * First step of password recovery: it requests an SMS code with the business type "forget_app",
 * then checks the typed code against the same type on a background task. The server message is
 * shown as a toast for every result. Only code 0 opens LRPwdResetActivity with the mobile number
 * and closes this screen.
 */
package com.bratera.site.hhjs.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.verify.VerifyCodeSender;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;

public class LRPwdForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileEdit, codeEdit;
    private TextView getCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_pwd_forget);
        initViews();
    }

    private void initViews() {
        // 页面标题 找回密码
        TextView tvViewTitle = (TextView)findViewById(R.id.tvViewTitle);
        tvViewTitle.setText("找回密码");
        findViewById(R.id.llBack).setOnClickListener(this);

        mobileEdit = (EditText) findViewById(R.id.txtMobile);
        codeEdit = (EditText) findViewById(R.id.txtCode);
        getCodeView = (TextView)findViewById(R.id.tvGetCode);
        getCodeView.setOnClickListener(this);
        findViewById(R.id.btnVerify).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetCode:
                requestVerifyCode();
                break;
            case R.id.btnVerify:
                verifyCode();
                break;
            case R.id.llBack:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {

        String mobile = mobileEdit.getText().toString();
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        // A new sender gets the code button for each request, once the number has passed the
        // 11-character check.
        VerifyCodeSender sender = new VerifyCodeSender();
        sender.setCodeButton(getCodeView);
        String bizType = "forget_app";
        sender.sendVerifyCode(this, mobile, bizType);
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {

        final String mobile = mobileEdit.getText().toString();
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        final String code = codeEdit.getText().toString();
        // Codes must be exactly 6 characters, as on the code login screen.
        if (code.isEmpty() || code.length() != 6) {
            DialogUtils.showToast(this, "请输入正确的验证码");
            return;
        }

        // Only the result code and message are read, so the payload type is left open as
        // ExecuteResult<?>.
        AsyncTask<String, Integer, ExecuteResult<?>> task = new AsyncTask<String, Integer,
                ExecuteResult<?>>() {


            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return verifyInBackground(params);
            }

            protected void onPostExecute(ExecuteResult<?> result) {
                handleResult(result);
            }
            // 对话框：校验验证码
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(LRPwdForgetActivity.this, "正在校验验证码");
            }

            // Uses the same business type that requestVerifyCode sends with.
            protected ExecuteResult<?> verifyInBackground(String[] params) {
                String bizType = "forget_app";
                return CommandManagerLogin.verifiCode(mobile, bizType, code);
            }
            protected void handleResult(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // The toast comes before the code check, so both failures and successes show the
                // server's message.
                DialogUtils.showToast(LRPwdForgetActivity.this, result.getMsg());
                if (result.getCode() == 0) {
                    Intent intent = new Intent(LRPwdForgetActivity.this, LRPwdResetActivity.class);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                    // Finishing here means backing out of the reset screen skips this step. The
                    // "mobile" extra carries the verified number forward.
                    finish();
                }
            }
        };
        task.execute();
    }



}
