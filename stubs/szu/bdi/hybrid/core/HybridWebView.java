// Replaces the hybrid WebView framework's web view (szu.bdi.hybrid.core): a WebView whose page calls the configured native APIs through the JS bridge "HybridNative".
package szu.bdi.hybrid.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The page calls {@code HybridNative.invoke(apiName, dataJson, callbackId)}; the answer comes back
 * as {@code window.hybridCallback(callbackId, answerJson)} (both arguments strings).
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class HybridWebView extends WebView {

    private static final String LOGTAG = "HybridWebView";

    /** The name of the bridge object in the page. */
    public static final String JS_BRIDGE_NAME = "HybridNative";

    /** The page function that receives answers. */
    public static final String JS_CALLBACK_NAME = "hybridCallback";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context caller;

    public HybridWebView(Context context) {
        super(context);
        this.caller = context;
    }

    public static HybridWebView create(Context context) {
        return new HybridWebView(context);
    }

    void bind(Context caller) {
        this.caller = caller;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // links open inside this view
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), JS_BRIDGE_NAME);
    }

    /**
     * Calls the API registered under name with data, as the page would through the bridge; the
     * answer goes to cb. An unknown name is answered {"result":"FAIL"}.
     */
    public void callApi(String name, String data, HybridCallback cb) {
        String className = HybridTools.getApiClassName(getContext(), name);
        HybridApi api = null;
        if (className != null) {
            try {
                api = (HybridApi) Class.forName(className).newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(LOGTAG, "cannot create api " + className, e);
            }
        }
        if (api == null) {
            Log.w(LOGTAG, "unknown api " + name);
            cb.onCallBack("{\"result\":\"FAIL\"}");
            return;
        }
        api.setCallerUi(caller);
        api.getHandler().handler(data, cb);
    }

    /** Hands an answer to the page's callback function. */
    private void answer(final String callbackId, final String json) {
        final String script = "window." + JS_CALLBACK_NAME + "&&window." + JS_CALLBACK_NAME + "("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(json) + ")";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /** The object the page sees as HybridNative. Its calls arrive off the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void invoke(final String apiName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callApi(apiName, data, new HybridCallback() {
                        @Override
                        public void onCallBack(String json) {
                            answer(callbackId, json);
                        }
                    });
                }
            });
        }
    }
}
