// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: keeps every request sent (WXAPIFactory.sent) and answers a pay request unpaid (user cancel) at <app package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** WeChat's package: the stand-in takes WeChat as installed when a package of this name is. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Every request handed to sendReq, oldest first. */
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    /** The stand-in's own extra on a pay answer: WeChat's error code, -2 being the user's cancel. */
    static final String EXTRA_PAY_ERR_CODE = "stand-in.pay.errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Unlike the SDK, which hands each request to WeChat, this only records it. A share
            // opens nothing, and only a pay request gets an answer.
            sent.add(req);
            if (!isWXAppInstalled()) {
                return false;
            }
            if (req instanceof PayReq) {
                // no payment is made: the answer is always the user's cancel
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_PAY_ERR_CODE, -2);
                context.startActivity(answer);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Unlike the SDK, which reads the intents WeChat sends back, this recognizes only the
            // pay answers that sendReq makes.
            if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
