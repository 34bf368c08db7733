package com.bratera.site.hhjs.utils.dialog;

import android.content.Context;
import android.view.View;

import com.bratera.site.util.DialogUtils;

import zhangphil.iosdialog.widget.a_2;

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
        a_2 dialog = new a_2(context).a();
        dialog.a(title);
        dialog.b(content);

        // a button is only added when it has a text
        if (!DialogUtils.isEmpty(leftText)) {
            dialog.a(leftText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leftListener != null) {
                        leftListener.onClickDialog(view);
                    }
                }
            });
        }
        if (!DialogUtils.isEmpty(rightText)) {
            dialog.b(rightText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null) {
                        rightListener.onClickDialog(view);
                    }
                }
            });
        }
        dialog.b();
    }

}
