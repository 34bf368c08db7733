/*
 * Drives AppStartActivity and AppGuideWhatsnewActivity on Robolectric against the local backend.
 * Each test starts from a reset backend, an empty preferences file, no token in the command layer
 * and no stored ads. tearDown destroys the launcher screen and settles background work, so its
 * countdown and requests do not spill into the next test. launch marks the guide as seen before
 * building the launcher. launchUntilAdShown then waits for the skip area, which becomes visible
 * once an ad shows.
 */
package com.bratera.site.hhjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.dao.AdvertisementDao;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.hybrid.WebViewUi;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.entity.AdvertisementEntity;
import com.bratera.site.util.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen and the what's-new guide, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Context app;
    private SharedPreferences prefs;
    private ActivityController<AppStartActivity> start;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // reset discards edits a previous test made through seed().
        TestSupport.backend().reset();
        prefs = UserPrefs.getPreferences(app);
        prefs.edit().clear().commit();
        CommandManager.paramManager.setToken("");
        // The ad table is emptied separately, since clearing the preferences file does not touch
        // it.
        AdvertisementDao.getInstance(app).deleteAll();
    }

    @After
    public void tearDown() {
        // ends the countdown thread
        if (start != null) {
            // start is nulled after destroying, so a test can call tearDown midway and launch
            // again without the later tearDown destroying the same screen twice.
            start.pause().stop().destroy();
            start = null;
        }
        TestSupport.settle(10000);
    }

    @Test
    public void firstLaunchOpensTheGuide() {
        // With empty preferences the start_app_one key is absent, which this test expects to count
        // as a first launch.
        start = Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(AppGuideWhatsnewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void guideHasFourPagesAndTheLastStartsMain() {
        AppGuideWhatsnewActivity guide = Robolectric.buildActivity(AppGuideWhatsnewActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        guide.findViewById(R.id.ivStart).performClick();
        // The default here is true, so a missing key fails the assertion. Only a stored false
        // passes.
        assertFalse(prefs.getBoolean("start_app_one", true));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchLoadsUserUnreadFlagAndBootAdsThenTheAdOpensMainWithItsUrl() throws Exception {
        // Logging in first stores a token, so this launch runs as a logged-in user whose profile
        // and unread flag end up in the preferences.
        TestSupport.login("13800000001", "123456");
        AppStartActivity screen = launchUntilAdShown();

        assertEquals("张三", prefs.getString("nickname", ""));
        assertTrue(prefs.getBoolean("has_no_read_msg", false));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertTrue(prefs.getLong("next_time", 0) > 0);
        List<AdvertisementEntity> ads = AdvertisementDao.getInstance(app).queryAll();
        assertEquals(2, ads.size());
        assertTrue(ads.get(0).getSrc().endsWith("/img/boot1.png"));
        assertEquals("1", ads.get(0).getLoad_flag());
        // With no stored past_index, the first of the two seeded ads is shown and its index, 0, is
        // stored.
        assertEquals(0, prefs.getInt("past_index", -1));
        // The skip label counts down the seconds left. The range 1 to 3 allows for ticks that
        // passed while waiting for the ad.
        assertTrue(((TextView) screen.findViewById(R.id.tvSkipTime)).getText().toString().matches("剩余[1-3]秒"));

        screen.findViewById(R.id.ivAppStart).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ads.get(0).getUrl(), next.getStringExtra("url"));
        assertTrue(next.getStringExtra("url").endsWith("/item/1001"));
        // the tap ends the countdown, which opens no second main screen
        Thread.sleep(3500);
        TestSupport.waitUntil(() -> true, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the main screen opens the ad's page
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewUi.class.getName(), page.getComponent().getClassName());
        assertEquals(next.getStringExtra("url"), new JSONObject(page.getStringExtra("uiData")).getString("address"));
        main.pause().stop().destroy();
    }

    /** The rule: after the last ad the rotation starts again at the first. */
    @Test
    public void adRotationWrapsToTheFirstAd() {
        // Index 1 is the last of the two seeded ads, so the next one shown wraps to index 0.
        prefs.edit().putInt("past_index", 1).commit();
        launchUntilAdShown();
        assertEquals(0, prefs.getInt("past_index", -1));
    }

    /** The countdown ends in one main screen, also when ads are paused; a rejected token is cleared. */
    @Test
    public void countdownEndOpensMainOnceAndStaleTokenIsCleared() throws Exception {
        // A token the backend rejects, and a next_time far in the future. The empty ad table
        // asserted below shows that no ads were fetched.
        prefs.edit().putString("token", "stale").putLong("next_time", Long.MAX_VALUE / 2).commit();
        CommandManager.paramManager.setToken("stale");
        assertMainOpenedOnce(launch());
        assertEquals("", prefs.getString("token", "?"));
        assertEquals("", CommandManager.paramManager.getToken());
        assertTrue(AdvertisementDao.getInstance(app).queryAll().isEmpty());
        // Ends and settles the first launcher before the second launch in the same test.
        tearDown();

        // next_time 0 lets ads load again. This time the countdown is left to reach zero instead
        // of being tapped.
        prefs.edit().putLong("next_time", 0).commit();
        AppStartActivity screen = launchUntilAdShown();
        final TextView time = (TextView) screen.findViewById(R.id.tvSkipTime);
        TestSupport.waitUntil(() -> "剩余0秒".equals(time.getText().toString()), 10000);
        assertMainOpenedOnce(screen);
    }

    /** An ad answer the countdown cannot read still ends in the main screen. */
    @Test
    public void unreadableAdAnswerStillOpensMain() throws Exception {
        // An empty next value in the seeded boot ad answer is the value the countdown cannot read.
        TestSupport.seed().getAsJsonObject("bootad").addProperty("next", "");
        assertMainOpenedOnce(launch());
    }

    private static void assertMainOpenedOnce(AppStartActivity screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(screen);
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // 600 ms of real time and one looper idle give a late second start the chance to appear
        // before the null check.
        Thread.sleep(600);
        TestSupport.waitUntil(() -> true, 0);
        assertNull(shadow.getNextStartedActivity());
    }

    private AppStartActivity launch() {
        // A stored false skips the guide, so the launcher goes straight to its own flow.
        prefs.edit().putBoolean("start_app_one", false).commit();
        start = Robolectric.buildActivity(AppStartActivity.class).setup();
        return start.get();
    }

    private AppStartActivity launchUntilAdShown() {
        final AppStartActivity screen = launch();
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llSkip).getVisibility() == View.VISIBLE, 20000);
        return screen;
    }
}
