package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiWebView extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiWebView", data);

                JSONObject data_o = HybridTools.parseJson(data);
                if(data_o != null) {

                    String title = data_o.optString("title");
                    if(!HybridTools.isEmpty(title))
                    {
                    }

                    String uri = data_o.optString("address");
                    String restopbar = data_o.optString("topbar");
                }

                HybridTools.startUi("UiContent", data, caller);

                String result;
                result = String.format("{\"result\":\"SUCCESS\"}");
                callback.onCallBack(result);
            }
        };
    }
}
