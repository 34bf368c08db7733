/*
 * Login with an SMS code: the user gets a code for a mobile number, then logs in with number and
 * code on a background task. LoginHelper handles the result with an empty password. Opened with a
 * "mobile" extra, the screen requests a code for that number at once; otherwise it prefills the
 * saved "Mobile" preference. Both code requests use the business type "login_app" and give a fresh
 * VerifyCodeSender the code button.
 */
package com.bratera.site.hhjs.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.activity.login.verify.VerifyCodeSender;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.BackgroundUtils;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

/**
 * 登陆：验证码
 */
public class LRLoginNoPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEdit, codeEdit;
    private TextView codeButton;
    /**
     * Holds the number used to prefill the field. sendVerifyCode and loginWithCode read the field
     * again instead, so edits take effect.
     */
    private String mobile = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_login_no_pwd);
        initViews();
    }
    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.txtMobile);
        codeEdit = (EditText) findViewById(R.id.txtCode);

        Button btnLogin = (Button) findViewById(R.id.btnLoginNoPwd);
        btnLogin.setOnClickListener(this);
        BackgroundUtils.setStateBackground(this, btnLogin, R.drawable.pic_button,
                R.color.loginBtn, R.color.loginBtnChage);

        codeButton = (TextView) findViewById(R.id.tvGetCode);
        codeButton.setOnClickListener(this);

        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.btnLoginNoPwd).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);

        // A code is sent without the user pressing the button, and without the 11-character check
        // that sendVerifyCode makes.
        if (getIntent().getStringExtra("mobile") != null) {
            mobile = getIntent().getStringExtra("mobile");
            VerifyCodeSender sender = new VerifyCodeSender();
            codeButton.setText("60"); // 这个时候进入等待60秒状态,但是实际上还未发送验证码
            sender.setCodeButton(codeButton);
            sender.sendVerifyCode(this, mobile, "login_app");
        } else {
            mobile = UserPrefs.getPreferences(this).getString(
                    "Mobile", "");
        }
        mobileEdit.setText(mobile);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetCode:
                sendVerifyCode();
                break;
            case R.id.btnLoginNoPwd:
                loginWithCode();
                break;
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvRegister:
                DialogUtils.openActivity(this, LRRegisterActivity.class);
                break;
        }
    }

    private void sendVerifyCode() {
        String mobile = mobileEdit.getText().toString();
        // Only the length is checked; an empty field fails it too.
        if (mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        VerifyCodeSender sender = new VerifyCodeSender();
        sender.setCodeButton(codeButton);
        String bizType = "login_app";
        sender.sendVerifyCode(this, mobile, bizType);
    }

    public void loginWithCode() {
        // A local, so a later call cannot replace the number a running task uses.
        final String mobile = mobileEdit.getText().toString();
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的账号,账号为11位手机号码");
            return;
        }
        final String code = codeEdit.getText().toString();
        // A code must be exactly 6 characters. For example, a 5-character code shows a toast and
        // no request is sent.
        if (code.isEmpty() || code.length() != 6) {
            DialogUtils.showToast(this, "请输入正确的验证码");
            return;
        }

        // Progress uses the shared dialog from DialogUtils, shown in onPreExecute and dismissed in
        // onPostExecute before LoginHelper runs. The network call runs in doInBackground, off the
        // UI thread.
        AsyncTask<String, Integer, ExecuteResult<LoginEntity>> task = new AsyncTask<String, Integer,
                ExecuteResult<LoginEntity>>() {
            @Override
            protected ExecuteResult<LoginEntity> doInBackground(String... params) {
                return loginInBackground(params);
            }
            protected void onPostExecute(ExecuteResult<LoginEntity> result) {
                handleResult(result);
            }
            // 对话框：登录中
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(LRLoginNoPwdActivity.this, "正在登录...");
            }

            protected ExecuteResult<LoginEntity> loginInBackground(String[] params) {
                return CommandManagerLogin.loginNoPwd(mobile, code);
            }
            protected void handleResult(ExecuteResult<LoginEntity> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // This flow has no password, so an empty string is passed in its place.
                LoginHelper.handleLoginResult(LRLoginNoPwdActivity.this, result, mobile, "");
            }
        };
        task.execute();
    }

}
