/*
 * Static factory for the app's dialogs: a loading dialog that cannot be cancelled, built from a
 * fixed style and layout, and a fresh IosDialog wrapper on every call.
 */
package com.bratera.site.hhjs.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.bratera.site.hhjs.R;

public class DialogFactory {

    public static Dialog createLoadingDialog(Activity activity) {
        Dialog loadingDialog = new Dialog(activity, R.style.DialogStyle);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.dialog_alert_loading);
        return loadingDialog;
    }

    public static IosDialog createIosDialog(Context context) {
        return new IosDialog(context);
    }
}
