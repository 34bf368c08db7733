/*
 * Shows the user agreement page in a WebView, loaded from WebViewApi.address with
 * "/user/agreement" appended. Links tapped inside the page load in the same WebView. Both the back
 * bar and the hardware Back key close the screen.
 */
package com.bratera.site.hhjs.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.hybrid.WebViewApi;

public class LRRegisterAgreementActivity extends Activity {
    /**
     * Public and static, so other classes can use the same URL without an instance.
     */
    public static final String agreementUrl = WebViewApi.address + "/user/agreement";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_register_agreement);
        TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
        tvViewTitle.setText("示例商城用户协议");
        this.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRRegisterAgreementActivity.this.finish();
            }
        });

        webView = (WebView) this.findViewById(R.id.webview_webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        String url = agreementUrl;
        if (url != null) {
            webView.loadUrl(url);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without stepping back through WebView history, and returning true
        // consumes every other key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }
}
