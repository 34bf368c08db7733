/*
 * Shows a native confirm dialog built from the page's JSON (title, content, style) and reports
 * which button was pressed as {"result":"OK"} or {"result":"CANCEL"}. Replies come only from
 * button listeners, so the page hears nothing until the user taps. Style "OK" gives only the left
 * button, "CANCEL" only the right one, and anything else, including a missing style, gives both.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiAlert extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiAlert", data);

                JSONObject data_o = HybridTools.parseJson(data);
                String title=""; // 对话框头部显示的标题
                String content=""; // 对话框里面显示的提示信息
                String style=""; // 对话框的显示样式，取值说明如下：
                // “OK” :只显示一个“OK”按钮，
                // “CANCEL”只显示一个“CANCEL”按钮，
                // “DEFAULT”默认显示“OK"和"CANCEL”两个按钮。

                if(data_o != null){
                    title = data_o.optString("title");
                    if(HybridTools.isEmpty(title)){
                        title = "示例商城";
                    }
                    content = data_o.optString("content");
                    style = data_o.optString("style");
                }
                else{
                    title = "示例商城";
                }

                // style is never null here, because it starts as "" and optString returns "" for
                // an absent key.
                if(style.equals("OK"))
                {
                    IosDialog dialog = DialogFactory.createIosDialog(caller);
                    // Passing null as the right label leaves only the left button, whose listener
                    // replies OK.
                    dialog.showDialog(title, content, "确定", null);
                    dialog.setLeftListener(new IosDialog.OnLeftClickListener() {
                        @Override
                        public void onClickDialog(View v) {
                            callback.onCallBack("{\"result\":\"OK\"}");
                        }
                    });
                }
                else if(style.equals("CANCEL"))
                {
                    IosDialog dialog = DialogFactory.createIosDialog(caller);
                    dialog.showDialog(title, content, null, "取消");
                    dialog.setRightListener(new IosDialog.OnRightClickListener() {
                        @Override
                        public void onClickDialog(View v) {
                            callback.onCallBack("{\"result\":\"CANCEL\"}");
                        }
                    });

                }else{
                    // Default branch: e.g. style "" or "DEFAULT" shows both buttons, with left
                    // replying OK and right replying CANCEL.
                    IosDialog dialog = DialogFactory.createIosDialog(caller);
                    dialog.showDialog(title, content, "确定", "取消");
                    dialog.setLeftListener(new IosDialog.OnLeftClickListener() {
                        @Override
                        public void onClickDialog(View v) {
                            callback.onCallBack("{\"result\":\"OK\"}");
                        }
                    });

                    dialog.setRightListener(new IosDialog.OnRightClickListener() {
                        @Override
                        public void onClickDialog(View v) {
                            callback.onCallBack("{\"result\":\"CANCEL\"}");
                        }
                    });
                }
            }
        };
    }
}
