/*
 * Adds nothing to View beyond its code and XML constructors, so its size comes entirely from
 * layout.
 */
package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 状态栏占位view
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
