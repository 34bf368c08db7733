/*
 * Closes the calling screen by replying SUCCESS and then running the activity's back handling,
 * which requires the caller to be an Activity.
 */
package com.bratera.site.hhjs.hybrid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;

public class ApiUiActivityClose extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiActivityClose", data);
                // The reply is sent first, while the calling activity is still in place, and only
                // then is back handling triggered.
                callback.onCallBack("{\"result\":\"SUCCESS\"}");

                Activity act = (Activity) caller;
                act.onBackPressed();
            }
        };
    }
}
