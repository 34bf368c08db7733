// Replaces the hybrid WebView framework's screen (szu.bdi.hybrid.core): a title bar over a HybridWebView that loads the ui data's "address".
package szu.bdi.hybrid.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratera.site.hhjs.R;

import org.json.JSONObject;

public class HybridUi extends Activity {

    private JSONObject uiData;

    private HybridWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiData = HybridTools.parseJson(getIntent().getStringExtra(HybridTools.EXTRA_UI_DATA));
        if (uiData == null) {
            uiData = new JSONObject();
        }
        setContentView(R.layout.ui_content);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = HybridWebView.create(this);
        HybridTools.bindWebViewApi(webView, uiData, this);
        ((FrameLayout) findViewById(R.id.webContainer)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        synchronized (HybridTools.openUis) {
            HybridTools.openUis.add(this);
        }
        String address = uiData.optString("address");
        if (!address.isEmpty()) {
            webView.loadUrl(address);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (HybridTools.openUis) {
            HybridTools.openUis.remove(this);
        }
        super.onDestroy();
    }

    /** A value of the ui data this screen was opened with (null when absent). */
    public Object getUiData(String key) {
        return uiData == null ? null : uiData.opt(key);
    }

    public HybridWebView getWebView() {
        return webView;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
        if (tvViewTitle != null) {
            tvViewTitle.setText(title);
        }
    }
}
