/*
 * The pager builds its own ViewPager and feeds every touch to a GestureDetector before normal
 * dispatch, so taps are seen even when a page consumes them. One Handler task, playTask, advances
 * a page and posts itself again. startPlay always removes that task before posting, so setAdapter,
 * setPlayDelay and dataSetChanged never leave two copies running. Real positions come from
 * getRealCount, which asks a LoopPagerAdapter for its item count and otherwise uses the adapter's
 * count. Page positions are reduced modulo that count for the indicator and for taps.
 */
package com.bratera.site.hhjs.activity.shop.view.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bratera.site.hhjs.activity.shop.view.rollviewpager.adapter.LoopPagerAdapter;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.hintview.ColorHintView;

/**
 * A banner pager: a ViewPager that moves on by itself every playDelay ms, with a page indicator
 * laid over its bottom edge. A tap anywhere on the pages is reported as the real position of the
 * page shown.
 */
public class RollPagerView extends RelativeLayout {
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ColorHintView hintView;
    private OnRollItemClickListener onItemClickListener;
    private GestureDetector gestureDetector;
    /**
     * Starts at 0, so nothing plays until setPlayDelay is given a positive value.
     */
    private int playDelay = 0;

    /**
     * Bound to the looper of the thread that builds the view, so playTask runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Checked again on each run, since the adapter or the delay may have changed after the
            // post.
            if (adapter == null || playDelay <= 0 || getRealCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            // E.g. 5 real items loop over 1500 pages: from page 1499 next is 1500, so the pager
            // jumps without animation to startPosition(0) = 750. A plain adapter jumps back to 0
            // the same way.
            if (next >= adapter.getCount()) {
                // The end of a looping adapter: back to its middle, at the same real page.
                viewPager.setCurrentItem(startPosition(next % getRealCount()), false);
            } else {
                viewPager.setCurrentItem(next);
            }
            // Reposting keeps the cycle going until startPlay removes it or a check above stops
            // it.
            handler.postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null && getRealCount() > 0) {
                    hintView.setCurrent(position % getRealCount());
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && adapter != null && getRealCount() > 0) {
                    onItemClickListener.onItemClick(viewPager.getCurrentItem() % getRealCount());
                }
                // The result is not used, since dispatchTouchEvent ignores what the detector
                // returns.
                return false;
            }
        });
    }

    /**
     * Time between two pages, in ms. 0 or less stops playing.
     */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        startPlay();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (getRealCount() > 1) {
            // Without animation, so the pager doesn't scroll across hundreds of pages to reach the
            // middle.
            viewPager.setCurrentItem(startPosition(0), false);
        }
        initHint();
        startPlay();
    }

    public void setHintView(ColorHintView hintView) {
        if (this.hintView != null) {
            // Only one indicator exists at a time; it is added after the ViewPager, so it draws on
            // top of it.
            removeView(this.hintView);
        }
        this.hintView = hintView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(this.hintView, params);
        initHint();
    }

    public void setOnItemClickListener(OnRollItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Called by the adapter after its data changed: the pager goes back to the first real page,
     * the indicator is rebuilt for the new count and playing starts again.
     */
    public void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        if (getRealCount() > 1) {
            viewPager.setCurrentItem(startPosition(0), false);
        }
        initHint();
        startPlay();
    }

    private int getRealCount() {
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * A position near the middle of a looping adapter that shows the given real page, so the
     * user can swipe both ways. A plain adapter starts at the real position itself.
     */
    private int startPosition(int realPosition) {
        if (!(adapter instanceof LoopPagerAdapter)) {
            return realPosition;
        }
        int realCount = getRealCount();
        int middle = adapter.getCount() / 2;
        // E.g. with 5 real items, getCount is 1500 and middle is 750; 750 % 5 = 0, so real page 2
        // maps to 752, and 752 % 5 = 2.
        return middle - middle % realCount + realPosition;
    }

    private void initHint() {
        if (hintView == null) {
            return;
        }
        int realCount = getRealCount();
        hintView.initView(realCount, Gravity.CENTER);
        if (realCount > 0) {
            // initView marks dot 0, so the dot is set again for the page actually shown.
            hintView.setCurrent(viewPager.getCurrentItem() % realCount);
        }
    }

    private void startPlay() {
        handler.removeCallbacks(playTask);
        if (adapter != null && playDelay > 0 && getRealCount() > 1) {
            handler.postDelayed(playTask, playDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
