package com.bratera.site.hhjs.activity.shop.view.rollviewpager.hintview;

/**
 * The page indicator that RollPagerView shows over its pages.
 */
public interface HintView {
    /**
     * Rebuilds the indicator for length pages, placed with the given horizontal gravity.
     */
    void initView(int length, int gravity);

    /**
     * Marks the page at current (a real position) as the one shown.
     */
    void setCurrent(int current);
}
