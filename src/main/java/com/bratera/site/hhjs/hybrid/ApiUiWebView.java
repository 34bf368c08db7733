/*
 * Opens a new "UiContent" hybrid screen, handing it the page's raw data string unchanged, and
 * replies SUCCESS right after starting it without waiting for that screen.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.util.Log;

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

                HybridTools.startUi("UiContent", data, caller);

                callback.onCallBack("{\"result\":\"SUCCESS\"}");
            }
        };
    }
}
