package com.bratera.site.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Toasts, the one progress dialog the app shows at a time, and screen starts.
 */
public class DialogUtils {

    /**
     * The progress dialog on screen, if any. ApkDownloader sets its progress (0 to 100) while a
     * download runs. It keeps its last dialog after dismissProgress, so a progress message
     * still queued after the download ended finds a dialog to write to.
     */
    public static ProgressDialog progressDialog;

    /**
     * null and "" count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the screen. A context that is not an Activity needs a new task to start one.
     */
    public static void openActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A horizontal bar from 0 to 100, for the update download.
     */
    public static void showProgress(Context context) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A spinner with the message, while a request runs.
     */
    public static void showProgressWithMessage(Context context, String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog. Also called from a download's worker thread: Dialog.dismiss
     * hands the work to the dialog's own thread.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
