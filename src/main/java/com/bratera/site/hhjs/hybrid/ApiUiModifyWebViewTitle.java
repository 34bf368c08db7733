/*
 * Sets the title of the calling WebViewUi to the "title" from the page's JSON. It answers SUCCESS
 * only when the caller is a WebViewUi, the data parses and the title is non-empty; e.g.
 * {"title":""}, or a call from any other screen, gets FAIL.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiModifyWebViewTitle extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiModifyWebViewTitle", data);

                JSONObject data_o = HybridTools.parseJson(data);
                // FAIL is the default, so every path that skips the update still replies.
                String res = "{\"result\":\"FAIL\"}";
                if(caller instanceof WebViewUi && data_o != null)
                {

                    String title = data_o.optString("title");
                    if(!HybridTools.isEmpty(title))
                    {
                        res = "{\"result\":\"SUCCESS\"}";
                        ((WebViewUi)caller).setTitle(title);
                    }
                }
                callback.onCallBack(res);
            }
        };
    }
}
