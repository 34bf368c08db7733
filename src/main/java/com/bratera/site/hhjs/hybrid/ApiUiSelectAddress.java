/*
 * Opens MySelectAddrsActivity and passes it the callback through a static setter, so any chosen
 * address is reported by that activity; this handler sends nothing itself.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratera.site.hhjs.activity.my.MySelectAddrsActivity;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;

public class ApiUiSelectAddress extends HybridApi {

    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiSelectAddress", data);

                // Set before startActivity, so the activity finds the callback as soon as it
                // starts.
                MySelectAddrsActivity.setCallback(callback);
                Intent intent = new Intent(caller, MySelectAddrsActivity.class);
                caller.startActivity(intent);
            }
        };
    }
}
