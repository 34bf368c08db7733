/*
 * Tests the shop tab, the fragment tagged "0" in MainActivity, with a logged-in user and a reset
 * backend. setUp waits until the goods grid holds its first page of 10. Helpers count the grid's
 * adapter items, drag a finger over the pull-to-refresh view, read the address from the uiData
 * extra of the last started page, and wait for a refresh to settle. The tests cover taps on
 * banners, ads, shortcuts, the cart and the grid, paging by footer pulls, overlapping loads, and
 * an empty banner answer.
 */
package com.bratera.site.hhjs.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.shop.view.MyGridView;
import com.bratera.site.hhjs.activity.shop.view.PullToRefreshView;
import com.bratera.site.hhjs.activity.shop.view.RedPointImageView;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.RollPagerView;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.adapter.LoopPagerAdapter;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.util.UserPrefs;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab (Fragment1ECShop) inside the main screen, against the backend replacement's goods,
 * banners and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

    private ActivityController<MainActivity> main;
    private MainActivity a;
    private View root;

    @Before
    public void setUp() {
        TestSupport.backend().reset();
        UserPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // The cart badge checked below shows this user's cart count.
        TestSupport.login("13800000001", "123456");
        // a phone's screen is in touch mode, where a scroll does not move the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        // All lookups go through the shop fragment's own view, so a view with the same id in
        // another tab is never found instead.
        root = a.getSupportFragmentManager().findFragmentByTag("0").getView();
        TestSupport.waitUntil(() -> goodsShown() == 10, 10000);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.settle(10000);
    }

    @Test
    public void shopHomeShowsBannersAdsShortcutsCartAndOpensTheirPages() throws Exception {
        final RollPagerView banners = (RollPagerView) root.findViewById(R.id.vp);
        // The ViewPager is RollPagerView's first child.
        final ViewPager pager = (ViewPager) banners.getChildAt(0);
        TestSupport.waitUntil(() -> pager.getAdapter() != null, 10000);
        // getRealCount gives the number of banners behind the looping adapter, 3 here.
        assertEquals(3, ((LoopPagerAdapter) pager.getAdapter()).getRealCount());
        String[] bannerItems = {"/item/1001", "/item/1006", "/item/1016"};
        // The pager rolls by itself, so the banner on screen is the current item mod 3. For
        // example, item 7 shows banner 1, /item/1006.
        int shown = pager.getCurrentItem() % 3;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move between them form a tap, not a swipe.
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(opened().endsWith(bannerItems[shown]));

        // the four goods ads: the first opens its page, the last has no url
        final View ad1 = root.findViewById(R.id.ivGoodsAD1);
        // The click is retried until it starts a page, because the ad's URL only arrives with a
        // later answer. peek leaves the intent in place for opened() to take.
        TestSupport.waitUntil(() -> ad1.performClick() && shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertTrue(opened().endsWith("/item/1004"));
        root.findViewById(R.id.ivGoodsAD4).performClick();
        // The fourth ad has no URL, so its click starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // each shortcut is labelled with the title of the page it opens
        for (int id : new int[]{R.id.zhongChou, R.id.tuanGou, R.id.hhMarket, R.id.msDrick,
                R.id.hfmZhuang, R.id.dailyNess, R.id.clothes, R.id.Nutrition}) {
            ViewGroup shortcut = (ViewGroup) root.findViewById(id);
            shortcut.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            // Each shortcut's first child is its label. getNextStartedActivity also removes the
            // intent, so each loop pass sees only its own.
            assertEquals(new JSONObject(next.getStringExtra("uiData")).getString("title"),
                    ((TextView) shortcut.getChildAt(0)).getText().toString());
        }
        root.findViewById(R.id.zhongChou).performClick();
        assertEquals(WebViewApi.Type.txspecial.getUrl(), opened());
        root.findViewById(R.id.search).performClick();
        assertEquals(WebViewApi.Type.Search.getUrl(), opened());
        root.findViewById(R.id.llCart).performClick();
        assertEquals(WebViewApi.Type.Cart.getUrl(), opened());
        MyGridView grid = (MyGridView) root.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        // The grid's first cell opens the item page built from WebViewApi.address and the goods_id
        // of the first adapter item.
        assertEquals(WebViewApi.address + "/item/" + ((com.bratera.site.rest.entity.Goods) grid.getAdapter().getItem(0)).getGoods_id(), opened());

        // the cart badge shows the user's cart count
        final Field number = RedPointImageView.class.getDeclaredField("number");
        number.setAccessible(true);
        final View cart = root.findViewById(R.id.llCart);
        TestSupport.waitUntil(() -> number.getInt(cart) == 3, 10000);

        // back to top: shown once scrolled far, hides and scrolls up when tapped
        final ScrollView scroll = (ScrollView) root.findViewById(R.id.my_scrollView);
        final View top = root.findViewById(R.id.top_btn);
        scroll.scrollTo(0, 800);
        long u = SystemClock.uptimeMillis();
        // A finger lift follows the jump to 800 px, as a real scroll would end with one.
        scroll.dispatchTouchEvent(MotionEvent.obtain(u, u, MotionEvent.ACTION_UP, 20, 20, 0));
        TestSupport.waitUntil(() -> top.getVisibility() == View.VISIBLE, 5000);
        top.performClick();
        assertEquals(View.GONE, top.getVisibility());
        // the smooth scroll moves on at each frame's draw, which calls computeScroll
        TestSupport.waitUntil(() -> {
            scroll.computeScroll();
            return scroll.getScrollY() == 0;
        }, 5000);
    }

    /** Pages of 10 until a short page ends the list; a header pull starts again at page 1. */
    @Test
    public void goodsGridPagesByTenToTheEndAndHeaderRefreshStartsAgain() {
        PullToRefreshView refresh = (PullToRefreshView) root.findViewById(R.id.main_pull_refresh_view);
        ScrollView scroll = (ScrollView) root.findViewById(R.id.my_scrollView);
        // The first footer pull brings the grid to 20 and the second to 23, a short page of 3.
        // After that no further page loads.
        int[] expected = {20, 23};
        for (int count : expected) {
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            pull(refresh, -600);
            refreshed(count);
            assertEquals("加载更多数据", ShadowToast.getTextOfLatestToast());
        }
        // the end: a further footer pull loads nothing
        ShadowToast.reset();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull(refresh, -600);
        refreshed(23);
        assertNull(ShadowToast.getTextOfLatestToast());

        scroll.scrollTo(0, 0);
        pull(refresh, 600);
        // The list is emptied as soon as the header pull starts, before page 1 comes back.
        assertEquals(0, goodsShown());
        // the grid drops the cells of the cleared list at its next layout
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.gridview)).getChildCount());
        refreshed(10);
        assertEquals("数据刷新完成", ShadowToast.getTextOfLatestToast());
    }

    /** Two footer loads that overlap on a slow network append pages 2 and 3, each once. */
    @Test
    public void overlappingFooterLoadsAppendEachPageOnce() throws InterruptedException {
        PullToRefreshView refresh = (PullToRefreshView) root.findViewById(R.id.main_pull_refresh_view);
        ScrollView scroll = (ScrollView) root.findViewById(R.id.my_scrollView);
        // the backend answers once the test lets go of it
        synchronized (TestSupport.backend()) {
            for (int i = 0; i < 2; i++) {
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                pull(refresh, -600);
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            }
            // 300 ms of real time lets both requests reach the server before it is released.
            Thread.sleep(300);
        }
        refreshed(23);
    }

    /** A header refresh whose banner answer is empty keeps the banners shown. */
    @Test
    public void emptyBannerAnswerKeepsTheBanners() {
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.vp)).getChildAt(0);
        TestSupport.waitUntil(() -> pager.getAdapter() != null, 10000);
        // Replacing the seeded banners with an empty array makes the next banner answer empty.
        TestSupport.seed().add("banners", new com.google.gson.JsonArray());
        pull(root.findViewById(R.id.main_pull_refresh_view), 600);
        refreshed(10);
        // Forces a measure pass at 480 by 800 px before the banner count is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(3, ((LoopPagerAdapter) pager.getAdapter()).getRealCount());
    }

    /**
     * First gives the view 3 s of looper time for its delayed work, then waits for the count. It
     * then settles background work and checks again, so a late answer cannot change the result
     * unnoticed.
     */
    private void refreshed(final int count) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestSupport.waitUntil(() -> goodsShown() == count, 10000);
        TestSupport.settle(10000);
        assertEquals(count, goodsShown());
    }

    private int goodsShown() {
        ListAdapter adapter = ((MyGridView) root.findViewById(R.id.gridview)).getAdapter();
        // Returns -1 before the grid has an adapter, so it never matches an expected count.
        return adapter == null ? -1 : adapter.getCount();
    }

    /** Drags a finger over the view by dy (down when positive) and lifts it. */
    private static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A small first move and then the full distance, each 10 ms apart, as a finger would move.
        // The sign of dy sets the direction of both moves.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The address of the web page the main screen opened last. */
    private String opened() throws Exception {
        // getNextStartedActivity consumes the intent, so each call reads the next start.
        Intent next = shadowOf(a).getNextStartedActivity();
        return new JSONObject(next.getStringExtra("uiData")).getString("address");
    }
}
