/*
 * Runs MainActivity on Robolectric with a reset backend, empty preferences and no token. The
 * static tab-switch state in AppState and LoginHelper is also cleared, because those statics
 * outlive one test. The tabs are fragments tagged "0" to "3", and assertShown checks that only the
 * wanted one is visible. The tests follow the message tab's login gate through LRLoginActivity and
 * back, check the back-key dialog and the silent-login page, and check a recreated activity.
 */
package com.bratera.site.hhjs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its four tabs, the login gate of the message tab, the back key and the
 * silent-login web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private SharedPreferences prefs;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.backend().reset();
        prefs = UserPrefs.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        CommandManager.paramManager.setToken("");
        // These are static, so a switch left pending by an earlier test would move the tab on the
        // next resume.
        AppState.pendingSwitch = false;
        AppState.pendingIndex = -1;
        LoginHelper.isLoggedIn = false;
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.settle(10000);
    }

    @Test
    public void tabBarSwitchesFragmentsAndTheMessageTabSwitchesAfterALogin() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = main.get();
        assertShown(a, 0);
        // The my tab already exists while hidden: all four fragments are added at creation, and
        // only one is shown.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("3") instanceof Fragment4My);
        int mainColor = ContextCompat.getColor(a, R.color.mainColor);
        assertEquals(mainColor, ((TextView) a.findViewById(R.id.tvShop)).getCurrentTextColor());
        assertEquals(R.mipmap.shop_h, iconOf(a, R.id.ivShop));

        a.findViewById(R.id.llManyRaise).performClick();
        assertShown(a, 1);
        assertEquals(mainColor, ((TextView) a.findViewById(R.id.tvManyRaise)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.mainText), ((TextView) a.findViewById(R.id.tvShop)).getCurrentTextColor());
        assertEquals(R.mipmap.chuang_h, iconOf(a, R.id.ivManyRaise));

        // logged out: the message tab asks for a login and stays where it was
        a.findViewById(R.id.llMessage).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LRLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives the index of the tab to return to.
        assertEquals(AppState.messageIndex, login.getIntExtra("index", -1));
        assertShown(a, 1);

        // Main is paused before the login screen and resumed after it, in the same order Android
        // uses when one activity covers another. The switch to the message tab is seen only after
        // this resume.
        main.pause();
        final LRLoginActivity screen = Robolectric.buildActivity(LRLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.txtMobile)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.txtPassword)).setText("123456");
        screen.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once the answer is handled, and waitUntil keeps idling the
        // looper until then.
        TestSupport.waitUntil(screen::isFinishing, 10000);
        // the session is kept, the password is not
        assertNull(prefs.getString("password", null));
        // The same token in the preferences and in the command layer shows that one session was
        // stored in both places.
        assertEquals(prefs.getString("token", null), CommandManager.paramManager.getToken());
        main.resume();

        assertShown(a, 2);
        assertFalse(AppState.pendingSwitch);
        assertEquals(mainColor, ((TextView) a.findViewById(R.id.tvMessage)).getCurrentTextColor());
        // the message list reports unread messages: the selected tab shows the unread icon
        TestSupport.waitUntil(() -> iconOf(a, R.id.ivMessage) == R.mipmap.sms_h_t, 10000);
    }

    @Test
    public void backKeyAsksBeforeLeavingAndTheSilentLoginViewIsLoaded() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // webView is private and is read reflectively to ask its shadow for the last loaded URL.
        Field field = MainActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        assertEquals(WebViewApi.Type.SilentLogin.getUrl(), shadowOf((android.webkit.WebView) field.get(a)).getLastLoadedUrl());

        // One back press does not finish the screen. It shows a dialog, and only the confirm
        // button finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(click(dialog.getWindow().getDecorView(), "确定"));
        assertTrue(a.isFinishing());
    }

    /** A recreated main screen, as after a rotation, holds the four tabs once. */
    @Test
    public void recreatedMainScreenHoldsTheFourTabsOnce() {
        // recreate destroys the activity and rebuilds it from its saved state, where the fragment
        // manager restores the earlier fragments. Counting tags 0 to 3 shows that none was added a
        // second time.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertShown(main.get(), 0);
        int tabs = 0;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // String.valueOf turns a null tag into "null", so untagged fragments are not counted.
            tabs += f != null && String.valueOf(f.getTag()).matches("[0-3]") ? 1 : 0;
        }
        assertEquals(4, tabs);
    }

    private static void assertShown(MainActivity a, int index) {
        FragmentManager fm = a.getSupportFragmentManager();
        // Commits run later on the main thread, so queued show and hide transactions are applied
        // before the check.
        fm.executePendingTransactions();
        for (int i = 0; i < 4; i++) {
            assertEquals("tab " + i, i != index, fm.findFragmentByTag("" + i).isHidden());
        }
    }

    private static int iconOf(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view under root that shows the text. */
    static boolean click(View root, String text) {
        // A depth-first search where the first match wins. It returns performClick's result, which
        // is true only when a click listener ran.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
