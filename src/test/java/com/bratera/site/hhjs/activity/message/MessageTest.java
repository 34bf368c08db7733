/*
 * Tests the message features under Robolectric against TestSupport.backend(). It covers the
 * message tab's per-type summary rows, and the system, order and money lists with paging,
 * pull-to-refresh and edit-mode deletion. It also covers push notifications delivered and opened
 * through CloudPushService, and the settings toggle that sets do-not-disturb. setUp resets the
 * backend, preferences, token and the static flags in LoginHelper, AppState and MainActivity,
 * which outlive a test. Every activity is built through start, which records its controller so
 * tearDown can destroy it. Rows are driven by MotionEvents sent to the list while the main looper
 * advances in 50 ms steps, so click and long-press detection run as on a device.
 */
package com.bratera.site.hhjs.activity.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.push.CloudPushService;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.Fragment3Message;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.activity.my.MySettingActivity;
import com.bratera.site.hhjs.base.BaseApplication;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.hybrid.WebViewUi;
import com.bratera.site.hhjs.view.XListView;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.entity.SystemMessage;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message tab, the system, order and money lists, push notifications and the settings'
 * message switch, run against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static final String MOBILE = "13800000001";
    /**
     * Every controller built through start, in build order; tearDown destroys them all after
     * settling.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.backend().reset();
        UserPrefs.getEditor(app).clear().commit();
        CommandManager.paramManager.clean();
        // These statics keep their values between tests, so each is put back explicitly: not
        // logged in, no pending switch, pending index -1, main screen resumed.
        LoginHelper.isLoggedIn = false;
        AppState.pendingSwitch = false;
        AppState.pendingIndex = -1;
        MainActivity.resumed = true;
        // A phone's screen: touched, not driven by keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // The screens' background work finishes while the screens live, not in the next test.
        TestSupport.settle(10000);
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- the message tab

    @Test
    public void tabShowsOneRowPerTypeAndARowOpensItsListClearingItsMark() {
        login(MOBILE, "123456");
        MainActivity main = start(MainActivity.class).get();
        main.findViewById(R.id.llMessage).performClick();
        ListView list = (ListView) main.findViewById(R.id.messageListView);
        // Logged in, the tab loads from onCreateView and again from onResume: both land first.
        TestSupport.settle(10000);
        // Three rows, one per message type, in the order system, order, money.
        TestSupport.waitUntil(() -> list.getChildCount() == 3, 10000);

        // Each row shows the type label, that type's newest title and time, and an _h icon while
        // it has unread messages; the click below turns row 0 to the plain icon.
        assertRow(list.getChildAt(0), "系统消息", "系统公告 第12期", "2024-05-12 09:21:00", R.mipmap.xitong_h);
        assertRow(list.getChildAt(1), "订单消息", "订单待付款", "2024-05-21 08:15:00", R.mipmap.dingdan_h);
        assertRow(list.getChildAt(2), "财富消息", "佣金到账", "2024-05-19 10:00:00", R.mipmap.caifu_h);
        // Unread messages leave has_no_read_msg set and the tab icon on sms_h_t.
        assertTrue(UserPrefs.getPreferences(app).getBoolean("has_no_read_msg", false));
        assertIcon(R.mipmap.sms_h_t, main.findViewById(R.id.ivMessage));

        clickRow(list, 0);
        assertEquals(MessageSystemActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertIcon(R.mipmap.xitong, list.getChildAt(0).findViewById(R.id.messageImg));

        // A reload that gets no list (the session has lapsed) keeps the rows working.
        TestSupport.backend().reset();
        // The fragment's load is called directly; the row clicked afterwards must still open its
        // list, so the rows from the first load stay usable.
        Fragment3Message.getInstance().loadMessages();
        TestSupport.settle(10000);
        clickRow(list, 1);
        assertEquals(MessageOrderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabShowsTheEmptyViewAndClearsTheFlagWhenNoMessageIsLeft() {
        login(MOBILE, "123456");
        List<String> ids = new ArrayList<>();
        for (BackendServer.Msg m : TestSupport.backend().messages(MOBILE)) {
            ids.add(m.msgid);
        }
        // deleteMessage takes the ids joined by commas, such as "a,b,c"; 0 is the result the test
        // needs before it goes on.
        assertEquals(0, CommandManagerMessage.deleteMessage(String.join(",", ids)));
        // Set true beforehand so the test can see the tab clear it when the list comes back empty.
        UserPrefs.getEditor(app).putBoolean("has_no_read_msg", true).commit();

        MainActivity main = start(MainActivity.class).get();
        View empty = main.findViewById(R.id.NoSMSImage);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
        // The default of true means a missing key would fail too: the flag must be written as
        // false.
        assertFalse(UserPrefs.getPreferences(app).getBoolean("has_no_read_msg", true));
        assertIcon(R.mipmap.sms, main.findViewById(R.id.ivMessage));
    }

    // ---------------------------------------------------------------- the three lists

    @Test
    public void systemListPagesByTenRefreshesOnPullAndStopsAtTheEnd() {
        login(MOBILE, "123456");
        XListView list = (XListView) start(MessageSystemActivity.class).get().findViewById(R.id.messageSYSListView);
        // The first page holds ten system messages, newest first.
        TestSupport.waitUntil(() -> dataCount(list) == 10, 10000);
        assertEquals("系统公告 第12期", text(row(list, 0), R.id.title));

        // Renaming the newest system message on the backend lets the pull show whether the list
        // really reloaded.
        newest("sys").title = "系统公告 新版";
        pull(list, 600);
        TestSupport.waitUntil(() -> "系统公告 新版".equals(text(row(list, 0), R.id.title)), 10000);
        // A refresh replaces the first page rather than appending to it, so the count stays 10.
        assertEquals(10, dataCount(list));

        footer(list).performClick();
        TestSupport.waitUntil(() -> dataCount(list) == 12, 10000);
        // The backend holds 12 system messages, so the second page brings only 2. getItem(12) is
        // the last one because the header sits at position 0: one header plus 12 rows puts the
        // last row at index 12.
        assertEquals("系统公告 第1期", ((SystemMessage) list.getAdapter().getItem(12)).getTitle());
        // A short page ends the paging: the footer no longer loads.
        assertEquals(0, footer(list).getLayoutParams().height);
        // A further footer click after the short page must load nothing, so the count stays 12.
        footer(list).performClick();
        TestSupport.waitUntil(() -> true, 300);
        assertEquals(12, dataCount(list));
    }

    @Test
    public void orderRowsShowTheirThumbnailAndARowWithALinkOpensIt() throws Exception {
        login(MOBILE, "123456");
        MessageOrderActivity screen = start(MessageOrderActivity.class).get();
        XListView list = (XListView) screen.findViewById(R.id.messageSYSListView);
        TestSupport.waitUntil(() -> dataCount(list) == 3, 10000);
        ImageView thumb = (ImageView) row(list, 1).findViewById(R.id.productImage);
        TestSupport.waitUntil(() -> thumb.getDrawable() != null, 10000);
        // The thumbnail arrives asynchronously and must end up different from
        // R.mipmap.shangpin_img.
        assertFalse(sameDrawable(R.mipmap.shangpin_img, thumb.getDrawable()));

        clickRow(list, 0); // "订单待付款" has no link
        assertNull(shadowOf(screen).getNextStartedActivity());
        clickRow(list, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewUi.class.getName(), web.getComponent().getClassName());
        // The link reaches WebViewUi as JSON in the uiData extra, under address, built on the
        // backend's base URL.
        assertEquals(TestSupport.backend().getBaseUrl() + "/order/20240520001",
                new JSONObject(web.getStringExtra("uiData")).getString("address"));
    }

    @Test
    public void moneyRowsShowTheirTitleAndContentPairs() {
        login(MOBILE, "123456");
        XListView list = (XListView) start(MessageMoneyActivity.class).get().findViewById(R.id.messageSYSListView);
        TestSupport.waitUntil(() -> dataCount(list) == 3, 10000);
        View first = row(list, 0);
        assertEquals("佣金到账", text(first, R.id.title));
        ListView pairs = (ListView) first.findViewById(R.id.moneyContentListView);
        assertEquals(2, pairs.getChildCount()); // both pairs shown, none scrolled away
        View pair = pairs.getChildAt(1);
        assertEquals("来源", text(pair, R.id.title));
        // Each pair row shows its title in the title view and its content in the page view.
        assertEquals("好友 李四 的订单", text(pair, R.id.page));
    }

    @Test
    public void editModeDeletesTheTickedMessagesOnTheBackend() {
        login(MOBILE, "123456");
        MessageOrderActivity screen = start(MessageOrderActivity.class).get();
        XListView list = (XListView) screen.findViewById(R.id.messageSYSListView);
        TestSupport.waitUntil(() -> dataCount(list) == 3, 10000);
        // Titles before deletion, used to name the one row that should remain.
        List<String> before = titles(list);

        // A long press enters edit mode and ticks the pressed row; ticking row 2 as well deletes
        // rows 0 and 2, leaving before.get(1).
        longPress(list, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDelete).getVisibility());
        assertTrue(checkBox(list, 0).isChecked());
        checkBox(list, 2).performClick();
        screen.findViewById(R.id.ivDelete).performClick();

        TestSupport.waitUntil(() -> dataCount(list) == 1, 10000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(before.get(1)), titles(list));
        assertEquals(View.GONE, screen.findViewById(R.id.ivDelete).getVisibility());
        // The backend's remaining order messages must match what the list shows.
        List<String> left = new ArrayList<>();
        for (BackendServer.Msg m : TestSupport.backend().messages(MOBILE)) {
            if (m.type.equals("order")) {
                left.add(m.title);
            }
        }
        assertEquals(Collections.singletonList(before.get(1)), left);

        // A later delete starts from a clean selection: only the pressed row goes.
        longPress(list, 0);
        screen.findViewById(R.id.ivDelete).performClick();
        TestSupport.waitUntil(() -> dataCount(list) == 0, 10000);
        assertFalse(TestSupport.backend().messages(MOBILE).stream().anyMatch(m -> m.type.equals("order")));
    }

    @Test
    public void selectAllTicksEveryRowCancelLeavesEditModeAndDeletingNoneOnlyWarns() {
        login(MOBILE, "123456");
        MessageMoneyActivity screen = start(MessageMoneyActivity.class).get();
        XListView list = (XListView) screen.findViewById(R.id.messageSYSListView);
        TestSupport.waitUntil(() -> dataCount(list) == 3, 10000);

        longPress(list, 0); // a row with a link: the press only enters edit mode
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDelete).getVisibility());
        // Select all ticks every row; row 1 being checked stands for all of them.
        screen.findViewById(R.id.allChoose).performClick();
        TestSupport.waitUntil(() -> true, 0);
        assertTrue(checkBox(list, 1).isChecked());

        // Cancel must hide the delete button and the boxes and untick them, so the next edit
        // starts clean.
        screen.findViewById(R.id.cancel).performClick();
        TestSupport.waitUntil(() -> true, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(View.GONE, checkBox(list, 0).getVisibility());
        assertFalse(checkBox(list, 0).isChecked());

        longPress(list, 1);
        checkBox(list, 1).performClick(); // unticks the pressed row
        screen.findViewById(R.id.ivDelete).performClick();
        TestSupport.waitUntil(() -> true, 300);
        assertEquals("没有勾选需要删除的消息", ShadowToast.getTextOfLatestToast());
        // The user's seeded 18 messages (12 system, 3 order, 3 money) are all still on the
        // backend.
        assertEquals(18, TestSupport.backend().messages(MOBILE).size());
    }

    /** A lapsed session fails a delete, then a refresh: each list goes on working. */
    @Test
    public void eachListDeletesOnlyTheNextTickedRowAndRefreshesAfterAFailedRequest() {
        for (Class<? extends Activity> type : Arrays.asList(
                MessageSystemActivity.class, MessageOrderActivity.class, MessageMoneyActivity.class)) {
            login(MOBILE, "123456");
            Activity screen = start(type).get();
            XListView list = (XListView) screen.findViewById(R.id.messageSYSListView);
            // At least 3, because the system list loads ten rows while the other two lists hold
            // three.
            TestSupport.waitUntil(() -> dataCount(list) >= 3, 10000);
            // Resetting the backend drops the session, so the delete that follows fails.
            TestSupport.backend().reset();
            longPress(list, 0);
            screen.findViewById(R.id.ivDelete).performClick();
            TestSupport.settle(10000);
            login(MOBILE, "123456");
            // The earlier reset restored the seeded 18 messages, so one successful delete leaves
            // 17 in every pass of the loop.
            longPress(list, 1);
            screen.findViewById(R.id.ivDelete).performClick();
            TestSupport.settle(10000);
            // The failed delete's row is not sent again: only the second one goes.
            assertEquals(17, TestSupport.backend().messages(MOBILE).size());

            // The session is dropped again, so both pulls fail; the second checks that a failed
            // refresh does not block the next, and the list ends with no data rows.
            TestSupport.backend().reset();
            pull(list, 600);
            TestSupport.settle(10000);
            pull(list, 600);
            TestSupport.settle(10000);
            assertEquals(0, dataCount(list));
        }
    }

    // ---------------------------------------------------------------- push notifications

    @Test
    public void aNotificationSetsTheUnreadFlagAndRefreshesTheIconAndTheList() {
        login(MOBILE, "123456");
        for (BackendServer.Msg m : TestSupport.backend().messages(MOBILE)) {
            // Every message marked read, so the tab starts on the plain sms_h icon.
            m.read = true;
        }
        MainActivity main = start(MainActivity.class).get();
        main.findViewById(R.id.llMessage).performClick();
        ListView list = (ListView) main.findViewById(R.id.messageListView);
        TestSupport.settle(10000);
        TestSupport.waitUntil(() -> list.getChildCount() == 3, 10000);
        assertIcon(R.mipmap.sms_h, main.findViewById(R.id.ivMessage));

        // The newest order message gets a new title and turns unread before the push, so the
        // reload the notification causes must show it.
        BackendServer.Msg newest = newest("order");
        newest.title = "新订单已发货";
        newest.read = false;
        CloudPushService.deliverNotification(app, "新订单已发货", "您有一条新消息", null);
        TestSupport.waitUntil(() -> true, 0);
        assertTrue(UserPrefs.getPreferences(app).getBoolean("has_no_read_msg", false));
        assertIcon(R.mipmap.sms_h_t, main.findViewById(R.id.ivMessage));
        // Row 1 is the order row, so the new title and the unread order icon appear there.
        TestSupport.waitUntil(() -> "新订单已发货".equals(text(list.getChildAt(1), R.id.page)), 10000);
        assertIcon(R.mipmap.dingdan_h, list.getChildAt(1).findViewById(R.id.messageImg));
    }

    @Test
    public void aNotificationWithLoginoutWarnsOfALoginElsewhere() {
        start(MainActivity.class);
        // An extras map with action set to loginout turns the notification into the logout
        // warning; no login is needed for it.
        CloudPushService.deliverNotification(app, "下线通知", "", Collections.singletonMap("action", "loginout"));
        TestSupport.waitUntil(() -> true, 0);
        assertEquals("您的设备在别的地方登录,请检查是否密码泄露...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingANotificationShowsTheMessageTabAtOnceOrOnReturn() {
        login(MOBILE, "123456");
        ActivityController<MainActivity> front = start(MainActivity.class);
        // With this main screen resumed in front, opening a notification must switch to the
        // message tab at once.
        CloudPushService.openNotification(app, "订单已发货", "", null);
        TestSupport.waitUntil(() -> true, 0);
        assertMessageTabShown(front.get());

        // A second main screen is paused: opening the notification starts MainActivity through the
        // application, and only after resume must the tab show, with AppState.pendingSwitch false.
        ActivityController<MainActivity> back = start(MainActivity.class);
        back.pause();
        CloudPushService.openNotification(app, "订单已发货", "", null);
        TestSupport.waitUntil(() -> true, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        back.resume();
        TestSupport.waitUntil(() -> true, 0);
        assertMessageTabShown(back.get());
        assertFalse(AppState.pendingSwitch);
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void settingsMessageSwitchSetsAndClearsDoNotDisturb() {
        MySettingActivity screen = start(MySettingActivity.class).get();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tbMessage);
        // The toggle starts checked; switching it off and on again must set these exact
        // do-not-disturb arrays, compared in order.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertArrayEquals(new int[]{0, 0, 23, 59}, BaseApplication.pushService.getDoNotDisturb());
        toggle.performClick();
        assertArrayEquals(new int[]{0, 0, 0, 0}, BaseApplication.pushService.getDoNotDisturb());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as LoginHelper does, which also marks the login for the tabs' reload. */
    private void login(String mobile, String password) {
        TestSupport.login(mobile, password);
        LoginHelper.isLoggedIn = true;
    }

    /**
     * Returns the first message of the type in the backend's order, which the tests treat as the
     * newest; an AssertionError names the type when there is none.
     */
    private static BackendServer.Msg newest(String type) {
        for (BackendServer.Msg m : TestSupport.backend().messages(MOBILE)) {
            if (m.type.equals(type)) {
                return m;
            }
        }
        throw new AssertionError(type);
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible; windowFocusChanged(true) also
        // gives the window focus, as after a start on a device.
        ActivityController<T> c = Robolectric.buildActivity(type).setup().windowFocusChanged(true);
        started.add(c);
        return c;
    }

    private void assertMessageTabShown(MainActivity main) {
        // Fragments are tagged with their tab index as a string, so the message tab is looked up
        // by AppState.messageIndex.
        View tab = main.getSupportFragmentManager().findFragmentByTag("" + AppState.messageIndex).getView();
        assertEquals(View.VISIBLE, tab.getVisibility());
        // The tab label turning mainColor is the second sign that the message tab is selected.
        assertEquals(main.getResources().getColor(R.color.mainColor),
                ((TextView) main.findViewById(R.id.tvMessage)).getCurrentTextColor());
    }

    private static void assertRow(View row, String label, String title, String time, int icon) {
        assertEquals(label, text(row, R.id.title));
        assertEquals(title, text(row, R.id.page));
        assertEquals(time, text(row, R.id.time));
        assertIcon(icon, row.findViewById(R.id.messageImg));
    }

    private static void assertIcon(int resId, View image) {
        assertTrue("not the icon " + image.getResources().getResourceEntryName(resId),
                sameDrawable(resId, ((ImageView) image).getDrawable()));
    }

    private static boolean sameDrawable(int resId, Drawable d) {
        Drawable expected = RuntimeEnvironment.getApplication().getDrawable(resId);
        // Drawables loaded from the same resource share a ConstantState, so comparing the states
        // tells whether d came from resId; a null d never matches.
        return d != null && d.getConstantState() == expected.getConstantState();
    }

    private static String text(View row, int id) {
        // Returns null for a missing row or view, so waits can poll rows that are not laid out
        // yet.
        View v = row == null ? null : row.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static int dataCount(XListView list) {
        // The adapter's count includes the XListView's header and footer: with one of each, a
        // count of 14 means 12 data rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The laid-out view of data row i (an XListView's header comes first). */
    private static View row(ListView list, int i) {
        // Only visible rows are children, so the index is shifted by the first visible position:
        // header count 1, i 0 and first visible 0 give child 1.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static CheckBox checkBox(XListView list, int i) {
        return (CheckBox) row(list, i).findViewById(R.id.checkbox);
    }

    /** The list's "查看更多" footer. */
    private static View footer(XListView list) {
        // With headers or footers the adapter is a HeaderViewListAdapter, whose getView at the
        // last position returns the footer view itself, so clicks and height checks reach the real
        // footer.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static List<String> titles(XListView list) {
        List<String> titles = new ArrayList<>();
        // Only rows laid out on screen give titles; a row scrolled out of view adds null.
        for (int i = 0; i < dataCount(list); i++) {
            titles.add(text(row(list, i), R.id.title));
        }
        return titles;
    }

    private static void clickRow(ListView list, int i) {
        touch(list, i, 0);
    }

    private static void longPress(XListView list, int i) {
        // Holding for twice the system long-press timeout makes the long press fire before the
        // finger lifts.
        touch(list, i, 2 * ViewConfiguration.getLongPressTimeout());
    }

    /** Presses row i with a finger, holds it for holdMs and lets go. */
    private static void touch(ListView list, int i, int holdMs) {
        View row = row(list, i);
        // x in the middle, y a quarter of the way down the row; the row's top is in the list's
        // coordinates, which suits events sent to the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper while the finger is down lets the long-press callback posted on the
        // down event run.
        idle(holdMs);
        // The up event keeps down time t, so the list treats both events as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Another 300 ms after release lets the click the list posts on release run before the
        // caller checks.
        idle(300);
    }

    /** Lets ms pass on the main looper in small steps, so delayed posts chain as on a device. */
    private static void idle(int ms) {
        // Advances in 50 ms steps: 1000 runs 20 steps; a value that is not a multiple of 50 rounds
        // up, so 120 runs 3 steps, or 150 ms.
        for (int passed = 0; passed < ms; passed += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Drags the list down by dy pixels from its top and lets go. */
    private static void pull(XListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at y 10 near the top and moves in six steps of dy/6, 100 px each for 600, ten ms
        // apart, then lifts at 10 + dy, 80 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, 10 + dy * step / 6, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }
}
