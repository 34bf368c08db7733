/*
 * Runs MainActivity under Robolectric with the backend reporting version 2. It checks that a
 * dialog offers the update and that its button starts a download, whose progress dialog reaches
 * 100 and closes. It then checks that the downloaded package is gone and no activity was started.
 * A second test points ApkDownloader at a loopback port and expects the progress dialog closed and
 * the failure toast. setUp clears the backend, the preferences, the token and the static progress
 * dialog, so nothing from an earlier test leaks in.
 */
package com.bratera.site.hhjs.activity;

import android.app.Dialog;
import android.os.Environment;

import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.utils.ApkDownloader;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.util.DialogUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update offer at the main screen's start, and the download that follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    /**
     * Each test must set this before tearDown runs, because tearDown takes it through pause, stop
     * and destroy without a null check.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.backend().reset();
        UserPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        CommandManager.paramManager.setToken("");
        // progressDialog is a static field; without clearing it, the checks below could read a
        // dialog left by an earlier test.
        DialogUtils.progressDialog = null;
    }

    @After
    public void tearDown() {
        TestSupport.backend().reset();
        main.pause().stop().destroy();
        TestSupport.settle(10000);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndDeletedForItsForeignSignature() {
        // Set before the activity is built so the start-up check already sees version 2; the
        // version_code preference read back below must then hold 2.
        TestSupport.backend().setVersion("2");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = main.get();
        // The offer appears asynchronously, so the test waits until the latest shadow dialog
        // exists and is showing before reading it.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(2, UserPrefs.getPreferences(a).getInt("version_code", 0));

        Dialog offer = ShadowDialog.getLatestDialog();
        // The assertion needs MainTabsTest.click to report that it found and pressed a view with
        // this label in the dialog's view tree.
        assertTrue(MainTabsTest.click(offer.getWindow().getDecorView(), "升级"));
        assertTrue(DialogUtils.progressDialog.isShowing());
        // Progress 100 and a closed dialog together mark the finished download; either alone could
        // be seen before the file is handled.
        TestSupport.waitUntil(() -> DialogUtils.progressDialog.getProgress() == 100 && !DialogUtils.progressDialog.isShowing(), 10000);
        TestSupport.settle(10000);

        // the downloaded package is not signed like the app: deleted, no installer started
        File dir = a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // edm.apk in the app's external downloads directory is where the package lands, so its
        // absence shows it was deleted after the download.
        assertFalse(new File(dir, "edm.apk").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloadFromAnUnreachableHostClosesTheProgressAndSaysSo() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Port 1 on the loopback address normally has no listener, so the connection fails quickly
        // instead of running into the wait's limit.
        ApkDownloader.downloadApk(main.get(), "http://127.0.0.1:1/edm.apk");
        TestSupport.waitUntil(() -> !DialogUtils.progressDialog.isShowing() && ShadowToast.showedToast("更新下载失败"), 10000);
    }
}
