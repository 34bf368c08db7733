/*
 * Replies to the page with a small JSON object holding the encrypted token from CommandManager and
 * the device id from TelephonyManager, e.g. {"token":"abc", "deviceid":"123"}. A null token or id
 * is sent as an empty string, so the page always receives both keys.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratera.site.rest.command.CommandManager;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;

public class ApiUiAccountInfo extends HybridApi {
    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                String result;
                Context caller = getCallerUi();
                Log.v("ApiUiAccountInfo", data);
                String token = CommandManager.getEncryptToken();
                TelephonyManager tm = (TelephonyManager) caller.getSystemService(Context.TELEPHONY_SERVICE);
                String id = null;
                // getDeviceId throws SecurityException when the phone-state permission is not
                // granted; the exception is swallowed, so id stays null and goes out as "".
                try {
                    id = tm.getDeviceId();
                } catch (SecurityException e) {
                }
                result = String.format("{\"token\":\"%s\", \"deviceid\":\"%s\"}", token==null?"":token, id==null?"":id);
                callback.onCallBack(result);
            }
        };
    }
}
