package com.bratera.site.hhjs.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bratera.site.crypto.AesCipher;
import com.bratera.site.hhjs.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridCallback;

/**
 * WeChat Pay's answer screen: WeChat opens it with the result of a pay request, which goes to the
 * page's callback as {"result":"SUCCESS"} (errCode 0) or {"result":"FAIL"}, and the screen closes.
 * The callback is answered once: if the page comes back to the front while a sent request is still
 * unanswered, it is told FAIL.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String RESULT_SUCCESS = "{\"result\":\"SUCCESS\"}";
    private static final String RESULT_FAIL = "{\"result\":\"FAIL\"}";

    private static HybridCallback callback = null;

    /**
     * True from a pay request handed to WeChat until its answer (or the page's return) is passed
     * on.
     */
    private static boolean waitingResult = false;

    private IWXAPI api;

    public static void setCallback(HybridCallback payCallback) {
        callback = payCallback;
        waitingResult = false;
    }

    /**
     * The paying page is in front again. Without an answer from WeChat by now, the payment did not
     * happen.
     */
    public static void onCallerResume() {
        if (waitingResult) {
            answer(RESULT_FAIL);
        }
    }

    private static void answer(String result) {
        waitingResult = false;
        HybridCallback payCallback = callback;
        callback = null;
        if (payCallback != null) {
            payCallback.onCallBack(result);
        }
    }

    /**
     * Decrypts the backend's pay order (body), reads its appid, partnerid, prepayid, package,
     * noncestr, timestamp and sign, and hands the request to WeChat. False when the body can't be
     * decrypted or read, or WeChat doesn't take the request.
     */
    public static boolean sendPayRequest(Context context, IWXAPI api, String body) {
        String order = AesCipher.decrypt(body);
        if (order == null || order.isEmpty()) {
            return false;
        }
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(order);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            Log.w("WXPayEntryActivity", "pay order unreadable: " + e.getMessage());
            return false;
        }
        // Set before sending, as WeChat may answer before sendReq returns.
        waitingResult = true;
        if (!api.sendReq(req)) {
            waitingResult = false;
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("WXPayEntryActivity", "pay answer: " + resp.errCode);
        answer(resp.errCode == BaseResp.ErrCode.ERR_OK ? RESULT_SUCCESS : RESULT_FAIL);
        finish();
    }
}
