/*
 * A standalone runner. main starts the local backend, publishes its base URL as the rest.address
 * system property, runs the nested Robolectric test through JUnitCore, and exits with 0 or 1.
 * launch takes the launcher intent and builds each activity the previous one started, printing its
 * visible texts. It taps through the guide whenever the guide's pager is present, and stops once a
 * MainActivity is reached and the tab label appears.
 */
package com.bratera.site.hhjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.site.hhjs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app the way Android does, under Robolectric, from the manifest's
 * launcher entry against the backend replacement on 127.0.0.1, and prints each screen it reaches
 * until the main screen shows its four tabs. The what's-new guide of a first launch is passed
 * through its last page's start button.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        // The property must be set before JUnitCore starts the Robolectric runner, so
        // TestApplication finds it and starts no second backend.
        System.setProperty("rest.address", backend.BackendServer.start().getBaseUrl());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void launch() {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = show(intent);
            // Each pass follows exactly one started activity, so a screen that never starts
            // another fails waitUntil after 20 seconds.
            while (!(screen instanceof MainActivity)) {
                final Activity current = screen;
                if (current.findViewById(R.id.whatsnew_viewpager) != null) {
                    ViewPager pager = (ViewPager) current.findViewById(R.id.whatsnew_viewpager);
                    // The guide's start button is clicked from the last page, as a user would
                    // reach it: count - 1, for example page 3 of 4.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    System.out.println("  tap: start");
                    current.findViewById(R.id.ivStart).performClick();
                }
                final Intent[] next = new Intent[1];
                // The one-element array lets the lambda hand out the intent it found, since a
                // lambda can only capture effectively final locals.
                TestSupport.waitUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, 20000);
                screen = show(next[0]);
            }
            final Activity main = screen;
            TestSupport.waitUntil(() -> texts(main.getWindow().getDecorView()).contains("我的"), 10000);
            System.out.println("The main screen shows its four tabs.");
        }

        private static Activity show(Intent intent) {
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            // A condition that is already true with a zero timeout just idles the main looper
            // once, flushing work posted during setup before the texts are read.
            TestSupport.waitUntil(() -> true, 0);
            System.out.println("== " + activity.getClass().getSimpleName() + ": "
                    + texts(activity.getWindow().getDecorView()));
            return activity;
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> classOf(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * A depth-first walk. A view that is not VISIBLE cuts off its whole subtree, and empty
         * TextViews are skipped, so the printout lists only shown text in layout order.
         */
        private static List<String> texts(View view) {
            List<String> out = new ArrayList<>();
            if (view.getVisibility() != View.VISIBLE) {
                return out;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.addAll(texts(group.getChildAt(i)));
                }
            }
            return out;
        }
    }
}
