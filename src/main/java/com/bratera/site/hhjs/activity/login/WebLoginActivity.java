/*
 * Login screen that can pass the current encrypted token, as JSON, to a HybridCallback that other
 * code registers statically.
 */
package com.bratera.site.hhjs.activity.login;

import com.bratera.site.rest.command.CommandManager;

import szu.bdi.hybrid.core.HybridCallback;

public class WebLoginActivity extends LRLoginActivity {
    /**
     * Static, so it is shared across instances; pushToken does nothing until setCallback has
     * stored a non-null callback.
     */
    private static HybridCallback callback=null;

    public static void setCallback(HybridCallback callback) {
        WebLoginActivity.callback = callback;
    }
    public static void pushToken(boolean success){
        if(callback!=null){
            String token=CommandManager.getEncryptToken();
            // A null token becomes an empty string: "abc" gives {"token":"abc"} and null gives
            // {"token":""}.
            if(token==null) token="";
            String json=String.format("{\"token\":\"%s\"}",token);
            callback.onCallBack(json);
        }
    }
}
