package com.bratera.site.hhjs;

import android.os.Looper;

import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.util.UserPrefs;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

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

    /** Logs in through the app's own call and keeps the session as LoginHelper does. */
    public static String login(String mobile, String password) {
        ExecuteResult<LoginEntity> result = CommandManagerLogin.login(mobile, password);
        assertEquals(result.getMsg(), 0, result.getCode());
        LoginEntity res = result.getRes();
        CommandManager.paramManager.setToken(res.getToken());
        CommandManager.paramManager.setUid(res.getUserinfo().getUid());
        CommandManager.paramManager.setExpired(res.getExpired());
        UserPrefs.getEditor(RuntimeEnvironment.getApplication()).putString("Mobile", mobile)
                .putString("password", password).putString("token", res.getToken())
                .putString("expired", res.getExpired()).commit();
        return res.getToken();
    }

    /**
     * Runs the main looper until no other thread runs the app's code (threads that sleep in a
     * countdown loop aside), so a test's background work has posted its results before the next
     * test starts (else they land there).
     */
    public static void settle(long timeoutMs) {
        waitUntil(() -> {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] frames = e.getValue();
                if (e.getKey() == Thread.currentThread() || frames.length == 0
                        || (frames[0].getClassName().equals("java.lang.Thread") && frames[0].getMethodName().equals("sleep"))) {
                    continue;
                }
                for (StackTraceElement frame : frames) {
                    if (frame.getClassName().startsWith("com.bratera.site.")) {
                        return false;
                    }
                }
            }
            return true;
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
