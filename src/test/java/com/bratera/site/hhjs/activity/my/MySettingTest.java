/*
 * Covers the settings screen and what it opens: cache clearing, the data-saving switch, password
 * change, the about screen with its version check and official QR, and logout. Each test opens
 * MySettingActivity through openSettings and reads results from the screen, shared preferences,
 * the fake backend, or the REST command managers called directly. Only the password and logout
 * tests log in first, and logout leaves settings in its logged-out state.
 */
package com.bratera.site.hhjs.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.utils.cache.ImageCacheManager;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.tencent.smtt.sdk.CacheManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings, password change, about with its official WeChat QR screen, logout. */
public class MySettingTest extends MyTestBase {

    private static MySettingActivity openSettings() {
        return start(MySettingActivity.class, new Intent()).get();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws IOException {
        // Two folders feed the shown size: the web cache base dir and image_cache under the
        // external cache dir.
        File web = CacheManager.getCacheFileBaseDir();
        File images = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "image_cache");
        // The folder lies under java.io.tmpdir, where other runs may have left files.
        new ImageCacheManager(RuntimeEnvironment.getApplication()).deleteFiles(web.getPath(), false);
        images.mkdirs();
        // 3072 bytes is exactly 3 KB; the one-byte file adds under 0.001 KB, below the two
        // decimals shown, so "3.00KB" holds either way.
        try (FileOutputStream a = new FileOutputStream(new File(web, "a")); FileOutputStream b = new FileOutputStream(new File(images, "b"))) {
            a.write(new byte[3072]);
            b.write(1);
        }
        MySettingActivity settings = openSettings();
        assertEquals("3.00KB", text(settings, R.id.tvDataSize));
        // Clearing deletes both folders, shows 0KB and raises exactly one toast.
        click(settings, R.id.llFill);
        assertEquals("0KB", text(settings, R.id.tvDataSize));
        assertFalse(web.exists() || images.exists());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void dataSavingSwitchIsKept() {
        ToggleButton flow = openSettings().findViewById(R.id.tbFlow);
        flow.performClick();
        // The fallback is the opposite of the checked state, so this passes only if economize_flow
        // was written; a second settings screen must read the same state back.
        assertEquals(flow.isChecked(), prefs().getBoolean("economize_flow", !flow.isChecked()));
        assertEquals(flow.isChecked(), ((ToggleButton) openSettings().findViewById(R.id.tbFlow)).isChecked());
    }

    @Test
    public void passwordChangeKeepsItsRulesThenSaves() {
        login(MOBILE, PWD);
        MySettingActivity settings = openSettings();
        click(settings, R.id.llUpdatePwd);
        MySettingPwdActivity pwd = next(settings, MySettingPwdActivity.class).get();
        // Mismatched and too-short new passwords are refused with toasts; a wrong old password is
        // refused only after a wait, leaving the backend password unchanged.
        enter(pwd, PWD, "abcdef", "abcdeg");
        assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
        enter(pwd, PWD, "abc", "abc");
        assertEquals("请输入不少于6位数的新密码", ShadowToast.getTextOfLatestToast());
        enter(pwd, "654321", "abcdef", "abcdef");
        waitForToast("原密码错误");
        assertEquals(PWD, backend.user(MOBILE).password);

        enter(pwd, PWD, "abcdef", "abcdef");
        TestSupport.waitUntil(pwd::isFinishing, 10000);
        // After success the saved password is removed from prefs, and the new password logs in
        // with code 0.
        assertNull(prefs().getString("password", null));
        assertEquals(0, CommandManagerLogin.login(MOBILE, "abcdef").getCode());
    }

    @Test
    public void aboutShowsTheVersionChecksForANewOneAndOpensTheOfficialQr() {
        MySettingActivity settings = openSettings();
        click(settings, R.id.llAbout);
        MySettingAboutActivity about = next(settings, MySettingAboutActivity.class).get();
        // With the backend version unchanged, the about screen reports it is current; raising it
        // to 2 stores version_code 2, shows the upgrade dialog, and a newly opened about screen
        // shows the update text.
        assertEquals("示例商城1.0 已是最新版本", text(about, R.id.tvVersionName) + " " + text(about, R.id.tvVersion));

        backend.setVersion("2");
        click(about, R.id.llCheckVersion);
        TestSupport.waitUntil(() -> prefs().getInt("version_code", 0) == 2, 10000);
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现最新版本是否升级"));
        assertEquals("发现新版本,点击更新", text(start(MySettingAboutActivity.class, new Intent()).get(), R.id.tvVersion));

        click(about, R.id.llWxCode);
        Activity qr = next(about, MySettingAboutWxCodeActivity.class).get();
        assertEquals("官方微信", text(qr, R.id.tvViewTitle));
        // The QR screen's first ImageView must hold a drawable.
        assertNotNull(((ImageView) find(qr.getWindow().getDecorView(), v -> v instanceof ImageView)).getDrawable());
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToLogin() {
        login(MOBILE, PWD);
        // The token is kept before logout so it can be put back and tested once prefs and
        // paramManager are both empty.
        String token = prefs().getString("token", "");
        MySettingActivity settings = openSettings();
        click(settings, R.id.tvOutLogin);
        clickInDialog("确定");
        TestSupport.waitUntil(settings::isFinishing, 10000);
        assertEquals(LRLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("token", "") + CommandManager.paramManager.getToken());
        // With the old token back in paramManager, checkToken tests it against the backend, and
        // the expected answer is 1002.
        CommandManager.paramManager.setToken(token);
        assertEquals(1002, CommandManagerLogin.checkToken().getCode());

        // When logged out, settings hides the logout row and disables the password row.
        MySettingActivity again = openSettings();
        assertEquals(View.GONE, again.findViewById(R.id.tvOutLogin).getVisibility());
        assertFalse(again.findViewById(R.id.llUpdatePwd).isEnabled());
    }

    /**
     * Fills the old, new and repeated passwords, then taps save, so each call is one save attempt.
     */
    private static void enter(MySettingPwdActivity pwd, String old, String fresh, String again) {
        ((EditText) pwd.findViewById(R.id.txtOldPwd)).setText(old);
        ((EditText) pwd.findViewById(R.id.txtNewPwd)).setText(fresh);
        ((EditText) pwd.findViewById(R.id.txtNewPwd2)).setText(again);
        click(pwd, R.id.tvSave);
    }
}
