// Replaces the hybrid WebView framework's helpers (szu.bdi.hybrid.core): opens ui screens and binds web views to the name→class config in assets/hybrid_config.json.
package szu.bdi.hybrid.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HybridTools {

    private static final String LOGTAG = "HybridTools";

    /** The asset holding {"ui_mapping": {uiName: activityClass}, "api_mapping": {apiName: apiClass}}. */
    public static final String CONFIG_ASSET = "hybrid_config.json";

    /** The intent extra that carries a screen's ui data (a JSON object as text). */
    public static final String EXTRA_UI_DATA = "uiData";

    private static JSONObject config = null;

    /** The open HybridUi screens, oldest first. */
    static final List<HybridUi> openUis = new ArrayList<>();

    static synchronized JSONObject getConfig(Context context) {
        if (config == null) {
            try {
                InputStream in = context.getApplicationContext().getAssets().open(CONFIG_ASSET);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    config = new JSONObject(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read assets/" + CONFIG_ASSET, e);
            }
        }
        return config;
    }

    /** The class name registered for an API name, or null when the name is not registered. */
    static String getApiClassName(Context context, String apiName) {
        JSONObject apis = getConfig(context).optJSONObject("api_mapping");
        if (apis == null || apiName == null) {
            return null;
        }
        String className = apis.optString(apiName, "");
        return className.isEmpty() ? null : className;
    }

    /**
     * Opens the screen registered for the ui name, passing it the ui data: the parsed params plus
     * "name".
     */
    public static void startUi(String name, String jsonParams, Context context) {
        JSONObject uis = getConfig(context).optJSONObject("ui_mapping");
        String className = uis == null ? "" : uis.optString(name, "");
        if (className.isEmpty()) {
            Log.w(LOGTAG, "no ui registered for " + name);
            return;
        }
        JSONObject uiData = parseJson(jsonParams);
        if (uiData == null) {
            uiData = new JSONObject();
        }
        try {
            uiData.put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.putExtra(EXTRA_UI_DATA, uiData.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Parses a JSON object leniently (single quotes and unquoted names are accepted); null when the
     * text is empty or no JSON object.
     */
    public static JSONObject parseJson(String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.w(LOGTAG, "not a JSON object: " + json);
            return null;
        }
    }

    public static boolean isEmpty(Object o) {
        return o == null || o.toString().length() == 0;
    }

    /** Finishes every open HybridUi screen. */
    public static void closeAllUi() {
        List<HybridUi> uis;
        synchronized (openUis) {
            uis = new ArrayList<>(openUis);
        }
        for (HybridUi ui : uis) {
            ui.finish();
        }
    }

    /**
     * Sets the web view up (JavaScript, the bridge "HybridNative"), with its API calls made on
     * behalf of context; no screen is opened.
     */
    public static void bindWebViewApi(HybridWebView webView, JSONObject uiData, Context context) {
        webView.bind(context);
    }

    public static String asString(Object o) {
        return o == null ? "" : o.toString();
    }
}
