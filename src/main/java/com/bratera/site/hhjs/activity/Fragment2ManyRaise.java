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

import szu.bdi.hybrid.core.e;

/**
 * Hosts a single web view that starts on the Maker URL.
 */
public class Fragment2ManyRaise extends BaseFragment {

    private View rootView;
    private e webView;

    /**
     * Loads the start URL again, leaving whatever page the view had navigated to.
     */
    public void reloadPage() {
        webView.loadUrl(WebViewApi.Type.Maker.getUrl());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_fragment, null);
        LinearLayout llView = (LinearLayout) rootView.findViewById(R.id.llView);
        // The view comes back with its page already requested and is then added to llView.
        webView = WebViewApi.starWebViewNoActivity(i(), WebViewApi.Type.Maker.getUrl());
        llView.addView(webView);
        return rootView;
    }

    public void setupStatusBar() {
        int color = j().getColor(R.color.mainBottom);
        StatusBarUtils.setStatusBarColor(i(), color, 255);
    }

}
