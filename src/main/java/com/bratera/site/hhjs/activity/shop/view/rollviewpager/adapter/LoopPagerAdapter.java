/*
 * RollPagerView reads getRealCount through this type and maps page positions back by modulo. In
 * turn, notifyDataSetChanged tells the pager, so it recentres, rebuilds its indicator and restarts
 * playing.
 */
package com.bratera.site.hhjs.activity.shop.view.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bratera.site.hhjs.activity.shop.view.rollviewpager.RollPagerView;

/**
 * A pager adapter that loops: with more than one real item it reports many pages, and page p
 * shows real item p % getRealCount(), so swiping and playing never reach an end. Subclasses build
 * one page per real position.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    /**
     * How many times the real items repeat.
     */
    private static final int LOOP_TIMES = 300;

    /**
     * The pager whose dataSetChanged is called after each data change.
     */
    private RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    /**
     * Builds the page for a real position, from 0 to getRealCount() - 1.
     */
    public abstract View createItemView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // E.g. 4 real items give 1200 pages; a single item gives 1 page and no wrapping, and 0
        // items give 0 pages.
        return realCount > 1 ? realCount * LOOP_TIMES : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the loop page to its real item, e.g. page 1201 of 4 items builds item 1.
        View view = createItemView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is built again after a data change, since the items behind it may have changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Called after super, so the ViewPager already knows the new count when the pager resets
        // its position.
        rollPagerView.dataSetChanged();
    }
}
