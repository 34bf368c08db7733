/*
 * Hosts a hybrid web view showing the Maker page inside this fragment's layout; it is created in
 * onCreateView, and reloadPage needs that to have run because webView is set there.
 */
package com.bratera.site.hhjs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseFragment;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.utils.StatusBarUtils;

import szu.bdi.hybrid.core.HybridWebView;

public class Fragment2ManyRaise extends BaseFragment {

    private View rootView;
    private HybridWebView webView;

    public void reloadPage() {
        webView.loadUrl(WebViewApi.Type.Maker.getUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_fragment, null);
        LinearLayout llView = (LinearLayout) rootView.findViewById(R.id.llView);
        webView = WebViewApi.starWebViewNoActivity(getActivity(), WebViewApi.Type.Maker.getUrl());
        llView.addView(webView);
        return rootView;
    }

    public void setupStatusBar() {
        int color = getResources().getColor(R.color.mainBottom);
        // Passes 255 as the last argument, where the shop fragment passes 0, and colors only the
        // status bar.
        StatusBarUtils.setStatusBarColor(getActivity(), color, 255);
    }

}
