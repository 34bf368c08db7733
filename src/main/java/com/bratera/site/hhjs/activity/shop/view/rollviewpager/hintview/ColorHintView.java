/*
 * initView rebuilds the row of dots for a page count, and setCurrent then recolours two dots per
 * change, tracking the focused one in current. Each dot is a plain View whose background is a new
 * oval drawable.
 */
package com.bratera.site.hhjs.activity.shop.view.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round dots, one per page: the current page's dot in focusColor, the others in
 * normalColor.
 */
public class ColorHintView extends LinearLayout {
    private int focusColor;
    private int normalColor;
    private View[] dots = new View[0];
    /**
     * -1 means no dot is focused, as when the row is empty.
     */
    private int current = -1;

    public ColorHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        setOrientation(HORIZONTAL);
    }

    private GradientDrawable makeDot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        return dot;
    }

    /**
     * Rebuilds the indicator for length pages, placed with the given horizontal gravity.
     */
    public void initView(int length, int gravity) {
        removeAllViews();
        current = -1;
        setGravity(gravity | Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and turned into pixels: at density 2, each dot is 16 px across,
        // with 8 px on each side and 16 px of padding round the row.
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        dots = new View[length];
        for (int i = 0; i < length; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dot.setLayoutParams(params);
            dot.setBackgroundDrawable(makeDot(normalColor));
            addView(dot);
            dots[i] = dot;
        }
        if (length > 0) {
            setCurrent(0);
        }
    }

    /**
     * Marks the page at current (a real position) as the one shown.
     */
    public void setCurrent(int current) {
        // Positions outside the row, including any before initView or when there are no dots,
        // change nothing.
        if (current < 0 || current >= dots.length) {
            return;
        }
        // Only the previous dot is reset, so each page change touches two dots rather than the
        // whole row.
        if (this.current >= 0 && this.current < dots.length) {
            dots[this.current].setBackgroundDrawable(makeDot(normalColor));
        }
        dots[current].setBackgroundDrawable(makeDot(focusColor));
        this.current = current;
    }
}
