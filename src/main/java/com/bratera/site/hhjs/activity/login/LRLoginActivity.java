/*
 * Password login screen: it checks the typed mobile number and password, logs in on a background
 * task and hands the result to LoginHelper. On success it records the tab index it was opened with
 * in AppState.pendingSwitch and pendingIndex, which MainActivity's onResume then uses to switch
 * tabs. Text watchers show the clear and eye icons only for non-empty fields. onResume fills both
 * fields from the saved "Mobile" and "password" preferences, and the other links open
 * registration, code login or password recovery.
 */
package com.bratera.site.hhjs.activity.login;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.utils.BackgroundUtils;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

/**
 * 登录:密码
 * */
public class LRLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Points to the live screen from onCreate until onDestroy, which sets it back to null.
     */
    public static LRLoginActivity instance = null;
    private EditText txtAccount, txtPassword; // 原生登录界面UI
    private ImageView ivDelete, ivEyes; // 原生登录界面UI
    /**
     * Tab index passed by the opener as "index". It stays -1 when the extra is absent, and is
     * copied to AppState.pendingIndex on a successful login.
     */
    private int index=-1;
    /**
     * Starts null, so the first onResume always fills the fields, even when no mobile is saved.
     */
    private String shownMobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_login);
        instance = this;
        if( getIntent() != null ) {
            index = getIntent().getIntExtra("index", -1);
        }
        initViews();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initViews() {
        // 登录界面UI
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(this);
        ivEyes = (ImageView) findViewById(R.id.ivEyes);
        ivEyes.setOnClickListener(this);
        txtAccount = (EditText) findViewById(R.id.txtMobile);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        // One watcher serves both fields, so afterTextChanged rechecks both of them on any edit.
        txtPassword.addTextChangedListener(this);
        txtAccount.addTextChangedListener(this);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        BackgroundUtils.setStateBackground(this, btnLogin, R.drawable.pic_button,
                R.color.loginBtn, R.color.loginBtnChage);
        // 登录按钮背景颜色渐变
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvNoPwdLogin).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.tvForgetPwd).setOnClickListener(this);
    }
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back calls pushToken(false), the same as the close icon does.
        WebLoginActivity.pushToken(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

   @Override
    protected void onResume() {
        super.onResume();

        // Fills the saved "Mobile" and "password" values when the screen first shows and when the
        // saved mobile has changed since (a registration), else what was typed stays.
        String lastMobile = UserPrefs.getPreferences(this).getString(
                "Mobile","");
        if (lastMobile.equals(shownMobile)) return;
        shownMobile = lastMobile;
        txtAccount.setText(lastMobile);
        String lastPwd = UserPrefs.getPreferences(this).getString(
                "password", "");
        txtPassword.setText(lastPwd);
    }

    //////////////   EditText *Key change事件    ////////////////////////////////////////////////
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        // For example, tapping ivDelete empties the account field, and this check then hides
        // ivDelete again.
        if (txtAccount.getText().toString().isEmpty()) {
            ivDelete.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
        }

        if (txtPassword.getText().toString().isEmpty()) {
            ivEyes.setVisibility(View.GONE);
        } else {
            ivEyes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tag "1" marks the password as shown; any other tag, including none, counts as hidden. So a
     * tap on a hidden password reveals it and sets "1", and the next tap masks it again and sets
     * "0".
     */
    public void togglePasswordVisibility() {
        boolean isNormal = "1".equals(ivEyes.getTag());
        if (isNormal) {
            txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivEyes.setImageResource(R.mipmap.eyes);
            ivEyes.setTag("0");
        } else {
            txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivEyes.setImageResource(R.mipmap.look);
            ivEyes.setTag("1");
        }
    }

    private void login() {
        final String mobile = txtAccount.getText().toString();
        // Accepts exactly 11 characters, with no digit check. For example, a 10-character entry
        // stops here with a toast and no request.
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的账号,账号为11位手机号码");
            return;
        }
        final String password = txtPassword.getText().toString();
        // Passwords need at least 6 characters; there is no upper limit here.
        if (DialogUtils.isEmpty( password)|| password.length() < 6) {
            DialogUtils.showToast(this, "请输入不少于6位的密码");
            return;
        }
        // onPreExecute shows a loading dialog on the UI thread, and doInBackground runs the login
        // request off it. onPostExecute returns to the UI thread to close the dialog and handle
        // the result. The final locals mobile and password are captured, so edits made after the
        // tap do not change the request.
        AsyncTask<String, Integer, ExecuteResult<LoginEntity>> task = new AsyncTask<String, Integer,
                ExecuteResult<LoginEntity>>() {
            @Override
            protected ExecuteResult<LoginEntity> doInBackground(String... params) {
                return loginInBackground(params);
            }
            protected void onPostExecute(ExecuteResult<LoginEntity> result) {
                handleResult(result);
            }
            private Dialog progressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = DialogFactory.createLoadingDialog(LRLoginActivity.this);
                progressDialog.show();
            }
            protected ExecuteResult<LoginEntity> loginInBackground(String[] params) {
                return CommandManagerLogin.login(mobile, password);
            }
            protected void handleResult(ExecuteResult<LoginEntity> result) {
                super.onPostExecute(result);
                if (progressDialog != null) progressDialog.dismiss();
                // Only code 0 queues the tab switch for MainActivity. LoginHelper receives every
                // result, success or not, with the typed credentials.
                if (result.getCode() == 0) {
                    AppState.pendingSwitch = true;
                    AppState.pendingIndex = index;
                }
                LoginHelper.handleLoginResult(LRLoginActivity.this, result, mobile, password);
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDelete:
                txtAccount.setText("");
                break;
            case R.id.ivEyes:
                togglePasswordVisibility();
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegister:
                DialogUtils.openActivity(this, LRRegisterActivity.class);
                break;
            case R.id.tvNoPwdLogin:
                DialogUtils.openActivity(this, LRLoginNoPwdActivity.class);
                // This screen is finished after opening code login, so backing out of that one
                // does not return here. Register and forgot-password keep this screen underneath,
                // and its onResume refills the fields if registration saved a new mobile.
                finish();
                break;
            case R.id.ivClose:
                // Closing this way calls pushToken(false), the same as the back key does.
                WebLoginActivity.pushToken(false);
                finish();
                break;
            case R.id.tvForgetPwd:
                DialogUtils.openActivity(this, LRPwdForgetActivity.class);
                break;
        }
    }
}
