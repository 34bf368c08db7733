/*
 * RollPagerView calls this from its gesture detector on each single tap.
 */
package com.bratera.site.hhjs.activity.shop.view.rollviewpager;

/**
 * Told about a tap on the pager. The position is the real item position, from 0 to the
 * adapter's real count minus 1.
 */
public interface OnRollItemClickListener {
    void onItemClick(int position);
}
