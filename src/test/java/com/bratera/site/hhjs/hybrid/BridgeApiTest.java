/*
 * Drives each bridge API through HybridWebView.callApi on a page opened fresh for every test, and
 * collects the callback answers in WebPagesTest.Answers. It reuses WebPagesTest's reset, open,
 * next and closeScreens, so both classes share one list of screens and the same static state is
 * cleared. Some APIs answer during the call and are checked straight away. Others answer only
 * after a dialog button, another screen's result or a backend round trip, so the tests click, feed
 * results through the shadow activity, or poll with TestSupport.waitUntil. Dialog views are found
 * by their exact text in the latest dialog.
 */
package com.bratera.site.hhjs.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.site.crypto.AesCipher;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.WebLoginActivity;
import com.bratera.site.hhjs.activity.my.MySelectAddrsActivity;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.wxapi.WXPayEntryActivity;
import com.bratera.site.rest.command.CommandManager;
import com.clock.album.ui.activity.AlbumActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.bratera.site.hhjs.hybrid.WebPagesTest.Answers;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.app;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.lastUrl;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.login;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.more;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.next;
import static com.bratera.site.hhjs.hybrid.WebPagesTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each bridge API a page calls, through the bridge's Java entry, answering its callback.
 * ApiUiShare's model is what WebPagesTest's share tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeApiTest {

    /**
     * Answers are compared as exact strings, so key order and spacing in the bridge's JSON must
     * match these.
     */
    private static final String OK = "{\"result\":\"OK\"}";
    private static final String CANCEL = "{\"result\":\"CANCEL\"}";
    private static final String SUCCESS = "{\"result\":\"SUCCESS\"}";
    private static final String FAIL = "{\"result\":\"FAIL\"}";

    private WebViewUi ui;

    @Before
    public void setUp() {
        WebPagesTest.reset();
        // reset runs first so no intent left from an earlier test is taken for this page.
        ui = WebPagesTest.open("http://m.example/page", "页面");
    }

    @After
    public void tearDown() {
        WebPagesTest.closeScreens();
    }

    private Answers call(String api, String data) {
        return WebPagesTest.call(ui.getWebView(), api, data);
    }

    /** The view showing text in the latest dialog, null when it has none. */
    private static View inDialog(String text) {
        // getLatestDialog is null when no dialog was shown, and the lookup would then throw.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * This is the same depth-first text search as MyTestBase.find, but with equals on the text's
     * string; it is kept here because this class does not extend that base.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        // A package with WeChat's package name makes the package manager report WeChat as
        // installed; no other package info is needed for that.
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    private static File png(File file, int width) throws IOException {
        // Writes a blank RGB PNG 8 pixels high; the width is the only thing a test later uses to
        // recognise an upload.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void accountInfoGivesEncryptedTokenAndDeviceId() throws Exception {
        CommandManager.paramManager.setToken("tok-1");
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        JSONObject answer = new JSONObject(call("ApiUiAccountInfo", "{}").last());
        // The token comes back AES-encrypted, so it is decrypted before being compared with the
        // one set in paramManager.
        assertEquals("tok-1", AesCipher.decrypt(answer.getString("token")));
        assertEquals("860000000000001", answer.getString("deviceid"));
    }

    @Test
    public void accountInfoWithoutADeviceIdGivesAnEmptyOne() throws Exception {
        // Neither a missing device id nor a missing phone-state permission gives an error: both
        // answer with an empty "deviceid".
        assertEquals("", new JSONObject(call("ApiUiAccountInfo", "{}").last()).getString("deviceid"));
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", new JSONObject(call("ApiUiAccountInfo", "{}").last()).getString("deviceid"));
    }

    @Test
    public void activityCloseClosesThePage() {
        // The SUCCESS answer arrives during the call, before the page finishes.
        assertEquals(SUCCESS, call("ApiUiActivityClose", "{}").last());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void alertAnswersTheButtonItsStyleShows() {
        // Style "OK" shows only the confirm button and answers OK once it is clicked.
        Answers a = call("ApiUiAlert", "{\"title\":\"提示\",\"content\":\"确认吗\",\"style\":\"OK\"}");
        assertNull(inDialog("取消"));
        assertNotNull(inDialog("确认吗"));
        inDialog("确定").performClick();
        assertEquals(OK, a.last());

        // Style "CANCEL" shows only the cancel button and answers CANCEL.
        a = call("ApiUiAlert", "{\"style\":\"CANCEL\"}");
        assertNull(inDialog("确定"));
        inDialog("取消").performClick();
        assertEquals(CANCEL, a.last());

        // With no style both buttons show and a default title fills in for the missing one; each
        // button gives its own answer, so the dialog is opened twice.
        a = call("ApiUiAlert", "{\"content\":\"二选一\"}");
        assertNotNull(inDialog("示例商城"));
        inDialog("取消").performClick();
        assertEquals(CANCEL, a.last());
        a = call("ApiUiAlert", "{\"content\":\"二选一\"}");
        inDialog("确定").performClick();
        assertEquals(OK, a.last());
    }

    @Test
    public void jumpIntoFirstPageAndMeOpenTheMainTabAndCloseThePages() {
        // tabs and apis are paired by index: each API must leave that tab index pending.
        int[] tabs = {AppState.shopIndex, AppState.myIndex};
        String[] apis = {"ApiUiJumpIntoFirstPage", "ApiUiJumpIntoMe"};
        for (int i = 0; i < 2; i++) {
            WebViewUi first = WebPagesTest.open("http://m.example/first", "一");
            WebViewUi second = WebPagesTest.open("http://m.example/second", "二");
            // The API is called from the newer page, yet both pages must finish and MainActivity
            // must be started with the pending switch set.
            assertEquals(SUCCESS, WebPagesTest.call(second.getWebView(), apis[i], "{}").last());
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(AppState.pendingSwitch);
            assertEquals(tabs[i], AppState.pendingIndex);
            assertTrue(first.isFinishing() && second.isFinishing());
        }
    }

    @Test
    public void loginOpensTheLoginScreenAndGivesTheTokenBack() throws Exception {
        WebPagesTest.track(Robolectric.buildActivity(MainActivity.class).setup());
        // Building MainActivity queues its own starts; clearing them lets next find the login
        // screen first.
        shadowOf(app()).clearNextStartedActivities();
        Answers a = call("ApiUiLogin", "{}");
        WebLoginActivity login = next(WebLoginActivity.class).get();
        ((TextView) login.findViewById(R.id.txtMobile)).setText("13800000001");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // The token answer arrives only after the login screen's request completes, so the test
        // polls for it.
        TestSupport.waitUntil(() -> a.last() != null, 10000);
        String token = AesCipher.decrypt(new JSONObject(a.last()).getString("token"));
        // The returned token must be the one now held in paramManager, and a non-empty one, which
        // shows the login really took place.
        assertEquals(CommandManager.paramManager.getToken(), token);
        assertFalse(token.isEmpty());
    }

    @Test
    public void modifyTitleSetsThePageTitle() {
        assertEquals(SUCCESS, call("ApiUiModifyWebViewTitle", "{\"title\":\"新标题\"}").last());
        assertEquals("新标题", title(ui));
    }

    @Test
    public void payWithWeChatSendsTheOrderAndAnswersFailWhenUnpaid() {
        installWeChat();
        String order = "{\"appid\":\"wxa\",\"partnerid\":\"p1\",\"prepayid\":\"wx2024\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";
        // The order travels AES-encrypted in "body"; its prepayid must reach the PayReq recorded
        // in WXAPIFactory.sent.
        Answers a = call("ApiUiPay", "{\"paytype\":\"WXPay\",\"body\":\"" + AesCipher.encrypt(order) + "\"}");
        assertEquals("wx2024", ((PayReq) WXAPIFactory.sent.get(0)).prepayId);
        // Sending the request gives no answer yet; the answer comes when the payment result screen
        // is built.
        assertTrue(a.all.isEmpty());
        next(WXPayEntryActivity.class);
        // Building WXPayEntryActivity with no payment result yields exactly one FAIL answer.
        assertEquals(Collections.singletonList(FAIL), a.all);
    }

    @Test
    public void selectAddressGivesThePickedAddressOrEmptyWhenClosed() throws Exception {
        // Logging in gives the backend user whose two stored addresses fill the list.
        login();
        Answers a = call("ApiUiSelectAddress", "{}");
        ActivityController<MySelectAddrsActivity> screen = next(MySelectAddrsActivity.class);
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        // RecyclerView creates its row views only during layout, so the list is measured and laid
        // out at 480 by 800 before a row is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        // Clicking row 1 must answer with the second stored address and close the screen.
        assertEquals(TestSupport.backend().addresses("13800000001").get(1).getAddress(), new JSONObject(a.last()).getString("address"));
        assertTrue(screen.get().isFinishing());

        a = call("ApiUiSelectAddress", "{}");
        screen = next(MySelectAddrsActivity.class);
        screen.get().findViewById(R.id.llBack).performClick();
        // Pressing back and destroying the screen without a pick gives exactly one answer, an
        // empty string.
        screen.pause().stop().destroy();
        assertEquals(Collections.singletonList(""), a.all);
    }

    @Test
    public void uploadImageUploadsFromAlbumOrCameraAndGivesTheUrls() throws Exception {
        login();
        File dir = app().getCacheDir();
        Answers a = call("ApiUiUploadImage", "{\"maxnums\":2,\"type\":\"comment\"}");
        inDialog("从相册选择").performClick();
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        // "maxnums" from the call is passed to the album screen as its "max" extra.
        assertEquals(2, pick.getIntExtra("max", 0));
        Intent picked = new Intent().putExtra("selectImage",
                new ArrayList<>(Arrays.asList(png(new File(dir, "a.png"), 8), png(new File(dir, "b.png"), 8))));
        // The album's result carries the picked files as a "selectImage" list; both are uploaded
        // and answered as a "url" array of 2.
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, picked);
        TestSupport.waitUntil(() -> a.last() != null, 10000);
        JSONArray urls = new JSONObject(a.last()).getJSONArray("url");
        assertEquals(2, urls.length());
        assertNotNull(TestSupport.backend().uploadedFile(urls.getString(1)));

        // The camera path reads this fixed file from external storage; writing it 12 wide lets the
        // uploaded bytes be told apart from the 8-wide album images.
        png(new File(Environment.getExternalStorageDirectory(), "clip_temp.bmp"), 12);
        Answers b = call("ApiUiUploadImage", "{}");
        inDialog("拍照").performClick();
        Intent camera = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // a declared CAMERA permission, ungranted, would make a device refuse this start
        String[] asked = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // The result intent is null here because the code reads the photo from the file rather
        // than from the intent.
        shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> b.last() != null, 10000);
        urls = new JSONObject(b.last()).getJSONArray("url");
        assertEquals(1, urls.length());
        byte[] photo = TestSupport.backend().uploadedFile(urls.getString(0));
        assertEquals(12, ImageIO.read(new java.io.ByteArrayInputStream(photo)).getWidth());
    }

    @Test
    public void uploadImageLeavesOutFilesThatAreNotImages() throws Exception {
        login();
        // With invalid image data refused, decoding the text file fails, which is how it gets left
        // out.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(app().getCacheDir(), "c.png");
        java.nio.file.Files.write(text.toPath(), "text".getBytes());
        Answers a = call("ApiUiUploadImage", "{}");
        inDialog("从相册选择").performClick();
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectImage",
                new ArrayList<>(Arrays.asList(png(new File(app().getCacheDir(), "a.png"), 8), text))));
        TestSupport.waitUntil(() -> a.last() != null, 10000);
        // Only the real PNG is uploaded, so the answer holds a single URL.
        assertEquals(1, new JSONObject(a.last()).getJSONArray("url").length());

        // A non-image camera file is answered with an empty "url" array, not with FAIL.
        java.nio.file.Files.copy(text.toPath(), new File(Environment.getExternalStorageDirectory(), "clip_temp.bmp").toPath());
        Answers b = call("ApiUiUploadImage", "{}");
        inDialog("拍照").performClick();
        shadowOf(ui).receiveResult(shadowOf(ui).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> b.last() != null, 10000);
        assertEquals("{\"url\":[]}", b.last());
    }

    @Test
    public void webViewOpensANewPage() {
        // The answer comes during the call; the new page is then built from the started intent.
        assertEquals(SUCCESS, call("ApiUiWebView", "{\"address\":\"http://m.example/new\",\"title\":\"新页\"}").last());
        WebViewUi page = next(WebViewUi.class).get();
        assertEquals("新页", title(page));
        assertEquals("http://m.example/new", lastUrl(page.getWebView()));
    }

    @Test
    public void badInputIsAnsweredFail() {
        // Both an empty string and an object with no title are refused, and the page title stays
        // as it was.
        for (String data : new String[] {"", "{}"}) {
            assertEquals(FAIL, call("ApiUiModifyWebViewTitle", data).last());
        }
        assertEquals("页面", title(ui));

        assertEquals(FAIL, call("ApiUiShare", "").last());
        // A share call with "isshare" but no model still leaves the share entry hidden in the more
        // menu.
        call("ApiUiShare", "{\"isshare\":\"Y\"}");
        assertEquals(View.GONE, more(ui).findViewById(R.id.llShare).getVisibility());

        String body = AesCipher.encrypt("{\"appid\":\"wxa\"}");
        // Before WeChat is installed even an order whose fields are decrypted is refused.
        assertEquals(FAIL, call("ApiUiPay", "{\"paytype\":\"WXPay\",\"body\":\"" + body + "\"}").last());
        installWeChat();
        String[] pays = {"", "not json", "{\"paytype\":\"WXPay\"}",
                "{\"paytype\":\"AliPay\",\"body\":\"" + body + "\"}", "{\"paytype\":\"WXPay\",\"body\":\"" + body + "\"}",
                "{\"paytype\":\"WXPay\",\"body\":\"garbage\"}"};
        for (String data : pays) {
            // Each bad input must give exactly one FAIL; the input is the assertion's message, so
            // a failure shows which input caused it.
            assertEquals(data, Collections.singletonList(FAIL), call("ApiUiPay", data).all);
        }
        // None of the refused payments may send a request to WeChat.
        assertTrue(WXAPIFactory.sent.isEmpty());
    }
}
