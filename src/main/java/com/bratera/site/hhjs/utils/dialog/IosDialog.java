/*
 * Wraps the library AlertDialog so callers can register up to two button callbacks through small
 * interfaces and then call showDialog with a title, a message and button texts. The left text
 * becomes the positive button and the right text the negative one. Each button reads its listener
 * field only when clicked, so listeners may be set before or after showDialog, and a missing
 * listener means the click calls nothing here.
 */
package com.bratera.site.hhjs.utils.dialog;

import android.content.Context;
import android.view.View;

import com.bratera.site.util.DialogUtils;

import zhangphil.iosdialog.widget.AlertDialog;

public class IosDialog {

    private Context context;
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;

    public IosDialog(Context context) {
        this.context = context;
    }

    public interface OnLeftClickListener {
        void onClickDialog(View view);
    }

    public void setRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public interface OnRightClickListener {
        void onClickDialog(View view);
    }

    public void setLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void showDialog(String title, String content, String leftText, String rightText) {
        // A new library dialog is built on every call, so calling showDialog twice opens two
        // dialogs.
        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(title);
        dialog.setMsg(content);

        // a button is only added when it has a text
        if (!DialogUtils.isEmpty(leftText)) {
            dialog.setPositiveButton(leftText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leftListener != null) {
                        leftListener.onClickDialog(view);
                    }
                }
            });
        }
        if (!DialogUtils.isEmpty(rightText)) {
            dialog.setNegativeButton(rightText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null) {
                        rightListener.onClickDialog(view);
                    }
                }
            });
        }
        dialog.show();
    }

}
