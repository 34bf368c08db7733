package com.bratera.site.hhjs.activity.login;

import com.bratera.site.rest.command.CommandManager;

import szu.bdi.hybrid.core.c;

public class WebLoginActivity extends LRLoginActivity {
    /**
     * Static, so one callback is shared by all instances until it is replaced.
     */
    private static c callback=null;

    public static void setCallback(c callback) {
        WebLoginActivity.callback = callback;
    }
    public static void pushToken(boolean success){
        if(callback!=null){
            String token=CommandManager.getEncryptToken();
            // A missing token is sent as {"token":""}.
            if(token==null) token="";
            String json=String.format("{\"token\":\"%s\"}",token);
            callback.a(json);
        }
    }
}
