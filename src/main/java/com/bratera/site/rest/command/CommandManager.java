/*
 * Builds the encrypted request body that every command class sends. getRequestBody flattens the
 * business arguments into a "key|value;" string, and setPreferences stores that string in the
 * shared ParamManager along with fresh device fields and a timestamp, then signs it. The whole
 * envelope is then AES-encrypted. rest and paramManager come from the RestFactory singleton when
 * the class loads. setmContext has to run before the first request, because setPreferences hands
 * the stored Context to RequestUtils.
 */
package com.bratera.site.rest.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bratera.site.crypto.AesCipher;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.core.RestFactory;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.RequestUtils;
import com.bratera.site.util.UserPrefs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandManager {

    public static ParamManager paramManager;
    private static Context mContext;
    static RestFactory rest = null;
    /**
     * One shared instance that each subclass command returns as-is when its call throws a
     * RuntimeException.
     */
    static ExecuteResult executeResult = new ExecuteResult();

    static {
        // rest is still null when this static block runs, so the lookup happens once, on class
        // load.
        if (rest == null) {
            rest = RestFactory.getInstance();
            paramManager = rest.getParamManager();
        }
    }

    /**
     * Returns "" when no token is held, otherwise the AES-encrypted token.
     */
    public static String getEncryptToken() {
        String token = paramManager.getToken();
        if (token == null || token.isEmpty()) {
            return "";
        }
        return AesCipher.encrypt(token);
    }

    /**
     * 获取请求报文（业务参数组包）
     */
    public synchronized static String getRequestBody(String[] keys, String[] values, boolean isAuth) {
        String reqbody = "";
        StringBuffer sbf = new StringBuffer();
        JSONObject jo = RequestUtils.buildStringJson(keys, values);
        try {
            // Pairs are appended in the order jo.keys() yields them, so keys {"a","b"} with values
            // {"1","2"} give "a|1;b|2;". A JSONException returns "" before anything is signed.
            for (Iterator it = jo.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                sbf.append(key + "|" + jo.getString(key) + ";");
            }
        } catch (JSONException e) {
            return reqbody;
        }

        //提取公共参数
        setPreferences(sbf.toString(), isAuth);

        JSONObject json = new JSONObject();
        try {
            // Only authenticated calls carry the raw token; the others send an empty token field.
            if (isAuth) {
                json.put("token", paramManager.getToken());
            } else {
                json.put("token", "");
            }
            json.put("format", paramManager.getFormat());
            json.put("ts", paramManager.getTs());
            json.put("ip", paramManager.getLocalIP());
            json.put("devtype", paramManager.getDevtype());
            json.put("devcode", paramManager.getDevcode());
            json.put("deviceid", paramManager.getDeviceid());
            json.put("v", paramManager.getVersion());
            json.put("args", jo);
            // sig is the value setPreferences just computed for this call's args and ts.
            json.put("sig", paramManager.getSig());

            reqbody = AesCipher.encrypt(json.toString());   //业务参数加密
        } catch (JSONException e) {
            System.out.println("error:" + e.getMessage());
            reqbody = "";
        }
        return reqbody;
    }

    public static Context getmContext() {
        return CommandManager.mContext;
    }

    /**
     * Reads the "token" entry from UserPrefs' SharedPreferences rather than the ParamManager
     * token, and returns false when DialogUtils.isEmpty reports it empty.
     */
    public static Boolean isLogin(){
        SharedPreferences settings = UserPrefs.getPreferences(CommandManager.mContext);
        String token = settings.getString("token", "");
        if(DialogUtils.isEmpty(token)){
            return false;
        }else{
            return true;
        }
    }

    public static void setPreferences(String args, boolean isAuth) {
        paramManager.setLocalIP(RequestUtils.getLocalIp(mContext));
        paramManager.setDevcode(Build.MODEL);
        paramManager.setDeviceid(RequestUtils.getDeviceId(mContext));
        paramManager.setArgs(args);
        paramManager.setTs(System.currentTimeMillis());

        //计算签名
        String sig = RequestUtils.buildSignature(paramManager, isAuth);
        paramManager.setSig(sig);
    }

    public static void setmContext(Context mContext) {
        CommandManager.mContext = mContext;
    }
}
