/*
 * Static helpers shared by every test. backend lazily starts one BackendServer per JVM and
 * publishes its URL, and seed reaches into that server's data. login runs the app's login command
 * and stores the session, while waitUntil and settle drive Robolectric's main looper while real
 * background threads finish. backend must run before the REST layer first reads rest.address,
 * which TestApplication ensures.
 */
package com.bratera.site.hhjs;

import android.os.AsyncTask;
import android.os.Looper;

import com.bratera.site.hhjs.activity.login.verify.VerifyCodeSender;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.util.UserPrefs;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: one backend replacement per JVM on 127.0.0.1, set as
 * RestFactory's address before RestFactory is first built, and a wait that lets the app's
 * background work post back to the main looper.
 */
public final class TestSupport {

    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * synchronized, so two callers cannot both see null and start two servers. ShopHomeTest also
     * locks the returned server to hold back its answers.
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("rest.address", server.getBaseUrl());
        }
        return server;
    }

    /** The backend replacement's live seed data, for a test that changes what it answers. */
    public static com.google.gson.JsonObject seed() {
        try {
            // The field is private, so it is read reflectively. The returned object is the live
            // seed, so edits to it change what later requests get.
            Field seed = BackendServer.class.getDeclaredField("seed");
            seed.setAccessible(true);
            return (com.google.gson.JsonObject) seed.get(backend());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own call and keeps the session as LoginHelper does. */
    public static String login(String mobile, String password) {
        ExecuteResult<LoginEntity> result = CommandManagerLogin.login(mobile, password);
        assertEquals(result.getMsg(), 0, result.getCode());
        LoginEntity res = result.getRes();
        CommandManager.paramManager.setToken(res.getToken());
        CommandManager.paramManager.setUid(res.getUserinfo().getUid());
        CommandManager.paramManager.setExpired(res.getExpired());
        // The session is also written to the preferences file, so screens that read it from there
        // see the same token as the command layer.
        UserPrefs.getEditor(RuntimeEnvironment.getApplication()).putString("Mobile", mobile)
                .putString("token", res.getToken())
                .putString("expired", res.getExpired()).commit();
        return res.getToken();
    }

    /**
     * Ends VerifyCodeSender's countdowns at their next tick, then runs the main looper until no
     * other thread runs the app's code and AsyncTask's pool is idle, twice around a last run of the
     * looper, so a test's background work has posted and shown its results before the next test
     * starts (else they land there).
     */
    public static void settle(long timeoutMs) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The name with $1 is VerifyCodeSender's first anonymous class, and a live thread of
            // that class runs a countdown.
            if (t.getClass().getName().equals(VerifyCodeSender.class.getName() + "$1")) {
                try {
                    Field outer = t.getClass().getDeclaredField("this$0");
                    outer.setAccessible(true);
                    Field seconds = outer.getType().getDeclaredField("remainingSeconds");
                    seconds.setAccessible(true);
                    // this$0 is the enclosing VerifyCodeSender. Setting remainingSeconds to 1
                    // makes the countdown end at its next tick instead of running on into later
                    // tests.
                    seconds.setInt(outer.get(t), 1);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Callable<Boolean> quiet = () -> {
            // quiet is false while an AsyncTask is queued or running, or while another thread has
            // an app frame on its stack. The current thread is skipped because it runs the test
            // itself, whose classes share that package prefix.
            if (pool.getActiveCount() != 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey() == Thread.currentThread()) {
                    continue;
                }
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().startsWith("com.bratera.site.")) {
                        return false;
                    }
                }
            }
            return true;
        };
        // Quiet is required both before and after idling the looper, because running posted
        // callbacks can start new background work.
        waitUntil(() -> {
            if (!quiet.call()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return quiet.call();
        }, timeoutMs);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in " + timeoutMs + " ms");
                }
                // The real sleep lets background threads progress. Advancing the looper's clock by
                // 20 ms then makes delayed messages due. The timeout is checked only after a
                // failed check, so a zero timeout still checks once.
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
