/*
 * Tests of the hybrid web pages, and the static helpers that BridgeApiTest reuses. reset clears
 * the static state that outlives a test: the backend, the request parameters, the pending tab
 * switch of AppState, and the WeChat and Weibo sends recorded by the SDK factories. Pages are
 * opened through WebViewApi.starWebView and then built from the intent the app queued, and every
 * built screen is kept for closeScreens. The tests check page titles and addresses, the more
 * menu's routing to the main tabs and its login gate, the reload of MainActivity's hidden web
 * views, and sharing a page model to WeChat, Weibo and the clipboard.
 */
package com.bratera.site.hhjs.hybrid;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.utils.share.ShareDialog;
import com.bratera.site.hhjs.utils.share.TokenStore;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.util.UserPrefs;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages: opening them, their more menu, the hidden web views and sharing a page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Share model template: "%s" takes the picture URL, and the title, desc and link values are
     * exactly what the share tests assert.
     */
    static final String MODEL = "{\"title\":\"好茶节\",\"desc\":\"明前龙井\",\"link\":\"http://m.example/t/1\",\"pic\":\"%s\"}";

    /**
     * This list is static because BridgeApiTest builds screens through the same helpers and relies
     * on this class to close them.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    static void reset() {
        TestSupport.backend().reset();
        CommandManager.paramManager.clean();
        AppState.pendingSwitch = false;
        AppState.pendingIndex = -1;
        WXAPIFactory.sent.clear();
        WeiboShareSDK.sent.clear();
        WeiboShareSDK.lastToken = null;
        // Without clearing, next could take an intent left queued by an earlier test.
        shadowOf(app()).clearNextStartedActivities();
    }

    static void closeScreens() {
        TestSupport.settle(10000);
        for (ActivityController<?> c : screens) {
            // A test may have destroyed a screen itself, as the address test does, and destroying
            // it again throws, so that error is skipped.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        screens.clear();
    }

    /** Builds the screen the app last started, checking that it is one of cls. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // This pops the next queued intent; it is null when the app started nothing, and the line
        // after then throws.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Keeps a built screen, destroyed after the test. */
    static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        screens.add(c);
        return c;
    }

    static WebViewUi open(String address, String title) {
        // starWebView only queues the start, so next builds the page from that intent.
        WebViewApi.starWebView(app(), address, title);
        return next(WebViewUi.class).get();
    }

    static String lastUrl(android.webkit.WebView v) {
        return shadowOf(v).getLastLoadedUrl();
    }

    static String login() {
        return TestSupport.login("13800000001", "123456");
    }

    /** The answers an API call got, in order. */
    static class Answers implements HybridCallback {
        /**
         * Every answer is kept in arrival order, so a test can compare the whole list to prove
         * there was exactly one.
         */
        final List<String> all = new ArrayList<>();

        @Override
        public void onCallBack(String json) {
            all.add(json);
        }

        String last() {
            // null while nothing has arrived, so waiting for last() to be non-null waits for the
            // first answer.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    static Answers call(HybridWebView view, String api, String data) {
        Answers a = new Answers();
        // The callback may run during callApi or later; the same Answers object collects it either
        // way.
        view.callApi(api, data, a);
        return a;
    }

    static View popup() {
        // getLatestPopupWindow is null when no popup was shown, and this would then throw.
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the page's more button and gives the menu. */
    static View more(WebViewUi ui) {
        ui.findViewById(R.id.rlMore).performClick();
        return popup();
    }

    static String title(Activity ui) {
        return ((TextView) ui.findViewById(R.id.tvViewTitle)).getText().toString();
    }

    @Test
    public void starWebViewOpensThePageWithAddressAndTitle() {
        WebViewApi.starWebView(app(), WebViewApi.Type.Cart);
        WebViewUi ui = next(WebViewUi.class).get();
        assertEquals("购物车", title(ui));
        // Each Type carries its own title and a path under WebViewApi.address; GoodsItem with
        // "1001" gives the path /item/1001.
        assertEquals(WebViewApi.address + "/trade/cart/list", lastUrl(ui.getWebView()));

        WebViewApi.starWebView(app(), WebViewApi.Type.GoodsItem, "1001");
        ui = next(WebViewUi.class).get();
        assertEquals("商品详情页", title(ui));
        assertEquals(WebViewApi.address + "/item/1001", lastUrl(ui.getWebView()));

        ui = open("http://m.example/p?id=2", "活动");
        assertEquals("活动", title(ui));
        assertEquals("http://m.example/p?id=2", lastUrl(ui.getWebView()));
    }

    @Test
    public void moreMenuLeadsBackToTheMainTabsAndGatesMessagesByLogin() {
        WebViewUi ui = open("http://m.example/a", "A");
        View menu = more(ui);
        // The share entry stays hidden until the page has enabled sharing through the bridge.
        assertEquals(View.GONE, menu.findViewById(R.id.llShare).getVisibility());
        menu.findViewById(R.id.llMessage).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LRLoginActivity.class.getName(), intent.getComponent().getClassName());
        // When logged out, the message entry opens login with the message tab index as "index",
        // closes the page and sets no pending switch.
        assertEquals(AppState.messageIndex, intent.getIntExtra("index", -1));
        assertTrue(ui.isFinishing());
        assertFalse(AppState.pendingSwitch);

        login();
        // Pairs of a menu view id and the tab index it must leave pending, read with a step of 2.
        int[] tabs = {R.id.llMessage, AppState.messageIndex, R.id.llShop, AppState.shopIndex,
                R.id.llManyRaise, AppState.manyRaiseIndex};
        for (int i = 0; i < tabs.length; i += 2) {
            ui = open("http://m.example/a", "A");
            more(ui).findViewById(tabs[i]).performClick();
            intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(ui.isFinishing());
            assertTrue(AppState.pendingSwitch);
            assertEquals(tabs[i + 1], AppState.pendingIndex);
        }
    }

    @Test
    public void hiddenWebViewsLoadSilentLoginAndManyRaiseReloadedOnEntry() throws Exception {
        ActivityController<MainActivity> main = track(Robolectric.buildActivity(MainActivity.class).setup());
        Field f = MainActivity.class.getDeclaredField("webView");
        f.setAccessible(true);
        // MainActivity keeps its silent-login web view in a private field, so it is read by
        // reflection.
        HybridWebView silent = (HybridWebView) f.get(main.get());
        assertEquals(WebViewApi.Type.SilentLogin.getUrl(), lastUrl(silent));
        silent.loadUrl("about:blank");
        // After 300 ms of main-looper time the view must be back on the silent-login address,
        // which shows it reloads when sent elsewhere.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(WebViewApi.Type.SilentLogin.getUrl(), lastUrl(silent));

        View tab = main.get().getSupportFragmentManager().findFragmentByTag("1").getView();
        // The tab fragment tagged "1" holds its web view as the first child of llView.
        HybridWebView raise = (HybridWebView) ((ViewGroup) tab.findViewById(R.id.llView)).getChildAt(0);
        assertEquals(WebViewApi.Type.Maker.getUrl(), lastUrl(raise));
        raise.loadUrl("about:blank");

        main.pause().stop();
        WebViewUi ui = open("http://m.example/a", "A");
        more(ui).findViewById(R.id.llManyRaise).performClick();
        // The menu's intent is delivered to the stopped main screen as a new intent, followed by
        // restart and resume, as a device would when the screen returns.
        main.newIntent(shadowOf(app()).getNextStartedActivity()).restart().resume();
        assertFalse(main.get().getSupportFragmentManager().findFragmentByTag("1").isHidden());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("0").isHidden());
        // Re-entering the tab loads the Maker page again after it was moved away from.
        assertEquals(WebViewApi.Type.Maker.getUrl(), lastUrl(raise));
    }

    /** A page that allowed sharing, with its share menu open. */
    private WebViewUi sharingPage() {
        WebViewUi ui = open("http://m.example/t/1", "好茶节");
        // The picture points at a backend image, so the share can download it for the thumbnail.
        String model = String.format(MODEL, TestSupport.backend().getBaseUrl() + "/img/goods1006.png");
        assertEquals("{\"result\":\"SUCCESS\"}",
                call(ui.getWebView(), "ApiUiShare", "{\"isshare\":\"Y\",\"model\":" + JSONObject.quote(model) + "}").last());
        View menu = more(ui);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llShare).getVisibility());
        menu.findViewById(R.id.llShare).performClick();
        return ui;
    }

    @Test
    public void pageSharesToWeChatFriendAndTimelineWithItsModel() {
        sharingPage();
        View share = popup();
        share.findViewById(R.id.ivWechat).performClick();
        share.findViewById(R.id.ivFriends).performClick();
        TestSupport.waitUntil(() -> WXAPIFactory.sent.size() == 2, 10000);
        int scenes = 0;
        for (Object o : WXAPIFactory.sent) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) o;
            assertEquals("好茶节", req.message.title);
            assertEquals("明前龙井", req.message.description);
            assertEquals("http://m.example/t/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
            // Each request sets the bit for its scene; with exactly two requests, the expected
            // mask means one went to the chat session and one to the timeline.
            scenes |= 1 << req.scene;
        }
        assertEquals(1 << SendMessageToWX.Req.WXSceneSession | 1 << SendMessageToWX.Req.WXSceneTimeline, scenes);
    }

    @Test
    public void pageSharesToWeiboWithTheStoredToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken("weibo-token-1");
        TokenStore.save(app(), token);
        sharingPage();
        popup().findViewById(R.id.ivSina).performClick();
        TestSupport.waitUntil(() -> !WeiboShareSDK.sent.isEmpty(), 10000);
        SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sent.get(0);
        // The Weibo text is built from the model's title and description.
        assertEquals("【好茶节】（明前龙井 ）", req.multiMessage.textObject.text);
        assertEquals("http://m.example/t/1", req.multiMessage.mediaObject.actionUrl);
        assertEquals("weibo-token-1", WeiboShareSDK.lastToken);
    }

    @Test
    public void withoutPageModelTheReferralLinkIsSharedAndCopied() {
        login();
        WebViewUi ui = open("http://m.example/a", "A");
        // Showing the dialog with no model makes it fall back to the user's referral link, which
        // needs the "user_spm" preference loaded after login.
        new ShareDialog().show(ui, ui.findViewById(R.id.rlMore), null);
        TestSupport.waitUntil(() -> !UserPrefs.getPreferences(app()).getString("user_spm", "").isEmpty(), 10000);
        popup().findViewById(R.id.ivCopy).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.shop.example/eqx/reg?invitationcode=HH10001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
