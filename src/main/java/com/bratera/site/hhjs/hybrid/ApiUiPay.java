/*
 * Starts a WeChat payment for the page. The handler checks in order for non-empty data, parsable
 * JSON, non-empty paytype and body, paytype exactly "WXPay" and WeChat installed, and replies FAIL
 * at the first check that does not hold. When all pass it hands body to
 * WXPayEntryActivity.sendPayRequest and sends no reply itself; the callback stored in
 * WXPayEntryActivity is left for that class to answer. The IWXAPI instance is created once per
 * ApiUiPay and reused.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bratera.site.hhjs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiPay extends HybridApi {

    private IWXAPI msgApi =null;
    /**
     * Created lazily on the first call, with that call's caller as context, and kept for later
     * calls.
     */
    private IWXAPI api = null;
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiPay", data);

                if(data == null || data.isEmpty()){
                    callback.onCallBack("{\"result\":\"FAIL\"}");
                    Log.w("ApiUiPay", "data is null or empty");
                    return;
                }

                // The resume hook and the callback are installed before any validation, so they
                // remain registered even when this call ends with FAIL.
                if(caller instanceof WebViewUi){
                    ((WebViewUi)caller).setWebOnResume(new WebViewUi.WebOnResume() {
                        @Override
                        public void onWebActivityResume() {
                            WXPayEntryActivity.onCallerResume();
                        }
                    });
                }

                // 回调处理
                WXPayEntryActivity.setCallback(callback);

                // 微信支付API
                if(api == null) {
                    // createWXAPI and registerApp receive the same app id string, and both run
                    // only once, when api is first created.
                    api = WXAPIFactory.createWXAPI(caller, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                }

                JSONObject data_o = HybridTools.parseJson(data);

                if(data_o == null){
                    callback.onCallBack("{\"result\":\"FAIL\"}");
                    Log.w("ApiUiPay", "data_o is null.");
                    return;
                }

                // 解析body
                String paytype = data_o.optString("paytype");
                String body = data_o.optString("body");
                if(HybridTools.isEmpty(body) || HybridTools.isEmpty(paytype)){
                    callback.onCallBack("{\"result\":\"FAIL\"}");
                    Log.w("ApiUiPay", "body is empty or paytype is empty");
                    return;
                }

                // Any paytype other than exactly "WXPay" falls to the else branch and gets FAIL.
                if(paytype.equals("WXPay")){
                    if(!isWeixinAvilible(caller)){
                        callback.onCallBack("{\"result\":\"FAIL\"}");
                        Log.w("ApiUiPay", "weixin not install!");
                        return;
                    }

                    // 取出加密内容
                    if(!WXPayEntryActivity.sendPayRequest(caller, api, body)){
                        // A false result means the request was not sent, so the page gets FAIL
                        // here; on success the answer is left to WXPayEntryActivity.
                        callback.onCallBack("{\"result\":\"FAIL\"}");
                        Log.w("ApiUiPay", "desEncrypt fail or send api fail");
                        return;
                    }
                }
                else{
                    callback.onCallBack("{\"result\":\"FAIL\"}");
                    Log.w("ApiUiPay", "only support weixin pay! pay type:" + paytype);
                    return;
                }

            } // end of handler
        };
    }


    /**
     * Scans every installed package for the name com.tencent.mm and returns true on the first
     * match; a null list or no match gives false.
     */
    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
