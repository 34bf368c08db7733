/*
 * Opens WebLoginActivity and hands it the page's callback through a static setter. Any reply is
 * therefore left entirely to that activity, because this handler never answers on its own.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratera.site.hhjs.activity.login.WebLoginActivity;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;

public class ApiUiLogin extends HybridApi {

    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiLogin", data);
                // The callback is stored before startActivity, so it is already in place when the
                // login activity starts.
                WebLoginActivity.setCallback(callback);
                Intent intent = new Intent(caller, WebLoginActivity.class);
                caller.startActivity(intent);
            }
        };
    }
}
