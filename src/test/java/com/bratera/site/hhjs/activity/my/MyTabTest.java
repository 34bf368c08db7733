/*
 * Exercises the "my" tab of MainActivity against the shared backend that MyTestBase resets before
 * each test. openMyTab builds the main screen, switches to the tab, empties the queue of started
 * intents and keeps the fragment tagged "3". tap clicks one view inside that fragment and returns
 * the single intent the click started, so each test reads the tab's routing one entry at a time.
 * When logged out, every entry must lead to LRLoginActivity. When logged in, the tests first wait
 * for the profile fetch to fill the views, then check the routing, or change the stored siteinfo
 * and reload to watch rows appear and hide.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.hybrid.WebViewApi.Type;
import com.bratera.site.rest.entity.UserEntitySiteinfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import szu.bdi.hybrid.core.HybridTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab (Fragment4My) on the main screen. */
public class MyTabTest extends MyTestBase {

    /**
     * PAGES and PAGE_TYPES are paired by index: PAGES[i] must open the hybrid page whose address
     * is PAGE_TYPES[i].getUrl(), so both arrays need the same length and order.
     */
    private static final int[] PAGES = {R.id.llDingDang, R.id.llFuKuan, R.id.llFaHuo, R.id.llShouHuo,
            R.id.llTuiHuan, R.id.llShangpin, R.id.llDianPu, R.id.llMyDianPu, R.id.btnKaiDian, R.id.btnChuangKe};
    private static final Type[] PAGE_TYPES = {Type.OrderList, Type.OrderWaitPay, Type.OrderWaitShip,
            Type.OrderWaitRecv, Type.OrderRefund, Type.CollectItem, Type.CollectDian, Type.MyDianPu, Type.KaiDian, Type.Maker};

    private ActivityController<MainActivity> main;
    private View tab;

    private void openMyTab() {
        main = start(MainActivity.class, new Intent());
        click(main.get(), R.id.llMy);
        // Each getNextStartedActivity call pops one queued intent, so the empty loop drains the
        // queue and tap later sees only what its own click started.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // drops what the main screen started by itself
        }
        // The tab fragment is looked up by its tag; getView gives null until the fragment is
        // added, and the later lookups would then throw.
        tab = main.get().getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /**
     * Unlike click in MyTestBase this does not idle, and it returns null when the click started
     * nothing; callers dereference the result, so a missing start fails the test.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private int shown(int id) {
        return tab.findViewById(id).getVisibility();
    }

    private String label(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutEveryEntryLeadsToLogin() {
        openMyTab();
        assertEquals(View.GONE, shown(R.id.llLoginShow));
        assertEquals(View.GONE, shown(R.id.tvFuKuan));
        int[] others = {R.id.ivSetting, R.id.llUsersNext, R.id.llLoginHide, R.id.llReferrer, R.id.llShare};
        // Wrapping both arrays in one two-level array lets a single loop assert the login redirect
        // for the page entries and the other rows alike.
        for (int[] ids : new int[][]{PAGES, others}) {
            for (int id : ids) {
                assertEquals(LRLoginActivity.class.getName(), tap(id).getComponent().getClassName());
            }
        }
    }

    @Test
    public void loggedInShowsTheUserAndEachEntryOpensItsScreen() {
        login(MOBILE, PWD);
        // The flag asks the tab to fetch the user on its next show; reload relies on the tab
        // clearing it once the fetch is done.
        LoginHelper.isLoggedIn = true;
        openMyTab();
        // The nickname and the receive count only appear after the background fetch, so the test
        // polls both with a limit of 10000 before reading the other labels.
        TestSupport.waitUntil(() -> "张三".equals(label(R.id.tvNickName)) && "5".equals(label(R.id.tvShouHuo)), 10000);
        // Joining the two counts with "/" checks both in one assertion, here 1 and 2.
        assertEquals("1/2", label(R.id.tvFuKuan) + "/" + label(R.id.tvFaHuo));
        assertEquals(View.GONE, shown(R.id.llReferrer));
        // shop opened and maker: the shop row and the due date, no open-shop block
        assertEquals(View.GONE, shown(R.id.llNoAll));
        assertEquals(View.VISIBLE, shown(R.id.llMyDianPu));
        assertEquals("创客会员（到期日期：2025-12-31）", label(R.id.tvDateDue));
        // The avatar must end up as a bitmap 160 wide, which tells this user's served image apart
        // from the others.
        waitForImage(tab.findViewById(R.id.ivUserLogo), 160);

        assertEquals(MySettingActivity.class.getName(), tap(R.id.ivSetting).getComponent().getClassName());
        assertEquals(MyInfoActivity.class.getName(), tap(R.id.llUsersNext).getComponent().getClassName());
        for (int i = 0; i < PAGES.length; i++) {
            // Each hybrid entry carries its page in a JSON extra whose "address" field is compared
            // with the paired type's URL.
            String data = tap(PAGES[i]).getStringExtra(HybridTools.EXTRA_UI_DATA);
            assertEquals(PAGE_TYPES[i].getUrl(), HybridTools.parseJson(data).optString("address"));
        }
        tap(R.id.llShare);
        // Share opens a popup window rather than a screen, so the test takes the latest popup and
        // checks it is showing the WeChat icon.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing() && share.getContentView().findViewById(R.id.ivWechat) != null);
    }

    @Test
    public void referrerAndShopRowsFollowTheStoredSiteinfo() {
        login("13800000002", "654321");
        LoginHelper.isLoggedIn = true;
        openMyTab();
        TestSupport.waitUntil(() -> "我的推荐人：张三".equals(label(R.id.tvReferrer)), 10000);
        assertEquals(View.VISIBLE, shown(R.id.llReferrer));
        assertEquals(MyInfoReferrerActivity.class.getName(), tap(R.id.llReferrer).getComponent().getClassName());
        // neither shop nor maker
        assertEquals(View.GONE, shown(R.id.llMyDianPu));
        assertEquals(View.VISIBLE, shown(R.id.btnKaiDian));
        assertEquals(View.GONE, shown(R.id.tvDateDue));

        // Changing the backend's stored siteinfo object in place means the next profile fetch
        // returns the new flags.
        UserEntitySiteinfo site = backend.user("13800000002").siteinfo;
        site.setIsagent("1");
        site.setDuetime("2026-01-31");
        // Agent only: no shop row, the open-shop button stays, and the due date appears.
        reload("1");
        assertEquals(View.GONE, shown(R.id.llMyDianPu));
        assertEquals(View.VISIBLE, shown(R.id.btnKaiDian));
        assertEquals("创客会员（到期日期：2026-01-31）", label(R.id.tvDateDue));

        site.setIsagent("0");
        site.setShopopend("1");
        // Shop opened but not an agent: the shop row shows, while the open-shop button and the due
        // date hide.
        reload("0");
        assertEquals(View.VISIBLE, shown(R.id.llMyDianPu));
        assertEquals(View.GONE, shown(R.id.btnKaiDian));
        assertEquals(View.GONE, shown(R.id.tvDateDue));
    }

    /** Comes back to the tab after a new login, so it loads the user again. */
    private void reload(String isagent) {
        LoginHelper.isLoggedIn = true;
        // The pause and resume cycle with the flag set makes the tab fetch the user again.
        main.pause().resume();
        // It waits until the tab has cleared the flag and stored the expected "isagent" value,
        // then idles so the views reflect the saved profile.
        TestSupport.waitUntil(() -> !LoginHelper.isLoggedIn && isagent.equals(prefs().getString("isagent", "")), 10000);
        idle();
    }
}
