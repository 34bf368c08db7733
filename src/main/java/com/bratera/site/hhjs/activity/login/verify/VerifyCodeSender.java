/*
 * Sends a verification code for a mobile number and business type, then turns the attached button
 * into a 120-second countdown. The request runs in an AsyncTask behind a progress dialog. On
 * success, a worker thread decrements remainingSeconds once per second and posts a message to a
 * Handler, which writes the number onto the button. At zero the Handler re-enables the button with
 * a resend label. setCodeButton has to be called before the send succeeds, otherwise no countdown
 * starts. Result code 2015 instead offers to switch to the password-free login screen.
 */
package com.bratera.site.hhjs.activity.login.verify;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.hhjs.activity.login.LRLoginNoPwdActivity;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;

/**
 * 验证码发送助手
 */
public class VerifyCodeSender {

    /**
     * Button that shows the countdown and is disabled while it runs; when it is null, a successful
     * send starts no countdown.
     */
    private TextView codeButton;

    /**
     * 记录秒数
     */
    private int remainingSeconds = 120;

    /**
     * 最小秒数
     */
    private int minSeconds = 0;
    /**
     * 倒计时线程
     */
    private Thread countdownThread = new Thread() {
        public void run() {
            // Starting from 120, the loop sleeps and decrements 120 times and posts the values 119
            // down to 0. The last message therefore sees 0. An interrupt only prints the stack
            // trace and the countdown carries on.
            while (minSeconds < remainingSeconds) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingSeconds--;
                countdownHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the sender must be created on the main thread for the button updates to be legal.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //倒计时刷新
                    // Any non-zero value is shown as plain digits; at 0 the button reads "重新发送"
                    // and becomes clickable again.
                    if (remainingSeconds != 0) {
                        codeButton.setText(remainingSeconds + "");
                    } else {
                        codeButton.setText("重新发送");
                        codeButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送验证码
     *
     * @param activity
     */
    public void sendVerifyCode(final Activity activity, final String mobile, final String bizType) {
        //发送验证码
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return sendCode(params);
            }

            protected ExecuteResult<?> sendCode(String... params) {
                return CommandManagerLogin.sendVeriCode(mobile, bizType);
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> executeResult) {
                handleResult(executeResult);
            }

            protected void handleResult(ExecuteResult<?> result) {
                super.onPostExecute(result);
                // The progress dialog is dismissed before the outcome is checked, so it closes on
                // success and on failure alike.
                DialogUtils.dismissProgress();

                if (result.getCode() == 0) {
                    //发送验证码成功
                    if (codeButton != null) {
                        //开始倒计时
                        codeButton.setEnabled(false);
                        remainingSeconds = 120;
                        countdownThread.start();
                    }
                } else if (result.getCode() == 2015) {
                    final IosDialog dialog = DialogFactory.createIosDialog(activity);
                    dialog.showDialog("提示", "该手机号已注册，可进行验证直接登录",
                            "发送验证码", "取消");
                    dialog.setLeftListener(new IosDialog.OnLeftClickListener() {
                        @Override
                        public void onClickDialog(View v) {
                            Intent intent = new Intent(activity, LRLoginNoPwdActivity.class);
                            intent.putExtra("mobile", mobile);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                } else {
                    DialogUtils.showToast(activity, result.getMsg());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the request starts, and stays up until handleResult dismisses it.
                DialogUtils.showProgressWithMessage(activity, "正在获取验证码");
            }
        }.execute();
    }

    /**
     * 设置获取验证码的按钮UI
     *
     * @param codeButton
     */
    public void setCodeButton(TextView codeButton) {
        this.codeButton = codeButton;
    }
}
