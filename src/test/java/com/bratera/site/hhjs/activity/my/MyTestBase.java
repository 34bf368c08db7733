/*
 * Shared base for the Robolectric tests of the "my" screens. Before each test it resets the
 * backend, the user preferences, the request parameters and the static flags of the login and
 * address helpers. Every screen built through start is kept in a static list, so the @After step
 * can settle background work and then tear each one down in lifecycle order. The helpers find
 * views by exact text in a depth-first search, click the nearest ancestor that has a click
 * listener, and poll through TestSupport.waitUntil for toasts, images and loaded rows.
 */
package com.bratera.site.hhjs.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.dao.AreaDao;
import com.bratera.site.dao.database.DatabaseHelper;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.activity.my.process.AddrInfoHelper;
import com.bratera.site.hhjs.activity.my.process.UserCenterHelper;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests of the "my" screens: a clean store and session, a login, view lookups. */
@RunWith(RobolectricTestRunner.class)
public abstract class MyTestBase {

    static final String MOBILE = "13800000001";
    static final String PWD = "123456";
    final BackendServer backend = TestSupport.backend();
    /**
     * The list is static so the static start helper can record screens; closeScreens empties it
     * after every test so no screen leaks into the next one.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void cleanState() {
        backend.reset();
        // commit writes at once, so the cleared preferences are in place before any screen in the
        // test reads them.
        prefs().edit().clear().commit();
        CommandManager.paramManager.clean();
        // These static fields outlive a test, so each one is put back to its starting value here.
        LoginHelper.isLoggedIn = false;
        AddrInfoHelper.pickMode = -1;
        AddrInfoHelper.areaPicked = false;
    }

    /** Lets the screens' background work finish while they live, then destroys them. */
    @After
    public void closeScreens() {
        TestSupport.settle(10000);
        for (ActivityController<?> c : screens) {
            // The pause, stop, destroy order follows the activity lifecycle for screens that are
            // still resumed.
            c.pause().stop().destroy();
        }
        screens.clear();
    }

    static SharedPreferences prefs() {
        return UserPrefs.getPreferences(RuntimeEnvironment.getApplication());
    }

    static void login(String mobile, String pwd) {
        TestSupport.login(mobile, pwd);
    }

    /** Stores the user's profile in preferences, as the "my" tab does after a login. */
    static void loadProfile() {
        // The profile is fetched through CommandManagerMy and its result is saved in the same way
        // the tab saves it.
        UserCenterHelper.saveUserInfo(RuntimeEnvironment.getApplication(), CommandManagerMy.getUsersInfo().getRes());
    }

    /** The area database singletons outlive a test: dropped, the next screen meets a first use. */
    static void freshAreaDb() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, AreaDao.class}) {
            // Each class must declare a static field named "instance", otherwise getDeclaredField
            // throws and the test fails.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup drives the screen through create, start and resume; recording it lets closeScreens
        // destroy it, and the idle lets its first background work run.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /** Starts what the given screen started last, which must be of this class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // This pops the next queued intent from that screen; if nothing was started it is null and
        // the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static void idle() {
        // The condition is true at once and the limit is zero, so this does only the work
        // waitUntil does before its first check.
        TestSupport.waitUntil(() -> true, 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static View find(View view, Predicate<View> test) {
        // The search is pre-order and includes the root, so a root that matches is returned before
        // its children.
        if (test.test(view)) {
            return view;
        }
        // For a view that is not a ViewGroup the loop condition is false at once, so leaves give
        // null unless they matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View root, String label) {
        // contentEquals compares the exact text, spans ignored, with no trimming or partial match.
        return find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
    }

    /** Clicks the item with this text in the latest dialog (action sheet, confirmation). */
    static void clickInDialog(String label) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    static void clickRow(Activity activity, String label) {
        clickText(activity.getWindow().getDecorView(), label);
    }

    /** Clicks the clickable view (list row, dialog item) that shows this text. */
    static void clickText(View root, String label) {
        // The text may appear only after background work, so the helper first waits for it and
        // then searches again to get the view.
        TestSupport.waitUntil(() -> find(root, label) != null, 10000);
        View view = find(root, label);
        // Labels are often plain TextViews inside a clickable row, so it climbs to the first
        // ancestor with a listener; if there is none, the climb leaves the view tree and throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void waitForToast(String toast) {
        // Before any toast the latest text is null, and equals on the expected string then just
        // gives false until one arrives.
        TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits until the image view shows a loaded bitmap this wide (the served images differ in size). */
    static void waitForImage(ImageView view, int width) {
        // The instanceof check comes before the cast, so placeholder drawables of other kinds only
        // keep the wait going.
        TestSupport.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width, 10000);
    }
}
