/*
 * First step of sign-up: the user enters a mobile number, requests a code, and submits a
 * six-character code with the agreement box ticked. Sending is handed to VerifyCodeSender with the
 * "reg_app" purpose. Checking runs through CommandManagerLogin.verifiCode with the same purpose in
 * a background task. On result code 0 the number goes to LRRegisterPwdActivity as the "mobile"
 * extra, and this screen finishes so that Back from the next step does not return here.
 */
package com.bratera.site.hhjs.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.verify.VerifyCodeSender;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;

public class LRRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private CheckBox agreeCheckBox;

    private void initViews() {
        TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
        tvViewTitle.setText("验证手机");
        // The title text is set but the view is hidden right after, so it never shows on this
        // screen.
        tvViewTitle.setVisibility(View.GONE);
        this.findViewById(R.id.llBack).setOnClickListener(this);
        getCodeButton = (TextView) this.findViewById(R.id.tvGetCode);
        getCodeButton.setOnClickListener(this);
        mobileInput = (EditText) this.findViewById(R.id.txtMobile);
        codeInput = (EditText) this.findViewById(R.id.txtCode);
        this.findViewById(R.id.btnVerify).setOnClickListener(this);
        agreeCheckBox = (CheckBox) this.findViewById(R.id.cbAgree);
        this.findViewById(R.id.tvAgreement).setOnClickListener(this);
    }

    private void sendVerifyCode() {
        String mobile = mobileInput.getText().toString();
        // This uses the same 11-character rule as verifyCode, so a number that fails it never
        // reaches the sender.
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        // A new sender is built on each tap and given the get-code button, this activity and the
        // number.
        VerifyCodeSender sender = new VerifyCodeSender();
        sender.setCodeButton(getCodeButton);
        sender.sendVerifyCode(this, mobile, "reg_app");
    }

    private void verifyCode() {
        // Checks run in the order agreement, then number, then code, and each returns early, so
        // only the first failure is toasted.
        if (!agreeCheckBox.isChecked()) {
            DialogUtils.showToast(this, "请先阅读同意用户协议");
            return;
        }
        final String mobile = mobileInput.getText().toString();
        if (mobile.isEmpty() || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        final String code = codeInput.getText().toString();
        // The code must be exactly six characters: "12345" fails and "123456" passes, and digits
        // are not enforced.
        if (code.isEmpty() || code.length() != 6) {
            DialogUtils.showToast(this, "请输入正确的验证码");
            return;
        }
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... strings) {
                // This passes the same "reg_app" purpose string that sendVerifyCode uses.
                return CommandManagerLogin.verifiCode(mobile, "reg_app", code);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(LRRegisterActivity.this, "正在校验验证码");
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // The server message is toasted only on failure; on success the app moves straight
                // to the password screen.
                if (result.getCode() == 0) {
                    Intent intent = new Intent(LRRegisterActivity.this, LRRegisterPwdActivity.class);
                    intent.putExtra("mobile", mobile);
                    LRRegisterActivity.this.startActivity(intent);
                    LRRegisterActivity.this.finish();
                } else {
                    DialogUtils.showToast(LRRegisterActivity.this, result.getMsg());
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
            case R.id.btnVerify:
                verifyCode();
                break;
            case R.id.tvGetCode:
                sendVerifyCode();
                break;
            case R.id.tvAgreement:
                DialogUtils.openActivity(this, LRRegisterAgreementActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_register);
        initViews();
    }
}
