/*
 * Sends the user back to MainActivity at the index held in AppState.shopIndex. It marks a pending
 * switch in AppState, starts MainActivity, replies SUCCESS and then closes every hybrid screen
 * through HybridTools.closeAllUi.
 */
package com.bratera.site.hhjs.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.activity.MainActivity;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

public class ApiUiJumpIntoFirstPage extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiJumpIntoMe", data);
                // Both AppState fields are set before the activity is started, so they are already
                // in place when MainActivity comes up.
                AppState.pendingSwitch = true;
                AppState.pendingIndex = AppState.shopIndex;
                Intent intent = new Intent(caller, MainActivity.class);
                ((Activity)caller).startActivity(intent);
                callback.onCallBack("{\"result\":\"SUCCESS\"}");
                // Closing runs after the reply, so the callback is delivered before the calling
                // page is torn down.
                HybridTools.closeAllUi();
            }
        };
    }
}
