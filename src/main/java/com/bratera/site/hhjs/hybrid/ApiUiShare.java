/*
 * Passes share settings from the page's JSON to the calling WebViewUi via setShare, together with
 * the "isshare" value and the full request object. Unparsable data, a missing or empty "model", or
 * a caller that is not a WebViewUi all reply FAIL; otherwise the reply is SUCCESS.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiShare extends HybridApi {

    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiShare", data);

                JSONObject data_o = HybridTools.parseJson(data);
                if(data_o == null){
                    callback.onCallBack("{\"result\":\"FAIL\"}");
                    return;
                }

                if(caller instanceof WebViewUi) {

                    String isshare = data_o.optString("isshare");
                    // The model key is only checked for presence here; its value reaches setShare
                    // inside share_data.
                    if(HybridTools.isEmpty(data_o.optString("model"))){
                        callback.onCallBack("{\"result\":\"FAIL\"}");
                        return;
                    }
                    // The raw string is parsed a second time, and that result, not data_o, is what
                    // setShare receives.
                    JSONObject share_data = HybridTools.parseJson(data);

                    ((WebViewUi)caller).setShare(isshare, share_data);
                }

                // Callers that are not a WebViewUi skip the block above and reach this line with
                // FAIL.
                String res = caller instanceof WebViewUi ? "{\"result\":\"SUCCESS\"}" : "{\"result\":\"FAIL\"}";
                callback.onCallBack(res);
            }
        };
    }
}
