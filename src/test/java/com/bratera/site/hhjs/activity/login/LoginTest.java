/*
 * Drives the password-login and code-login screens through Robolectric against
 * TestSupport.backend() and checks toasts, saved preferences and CommandManager's login state. A
 * last test calls LoginHelper.registerPushDevice directly, with and without a token. Every test
 * starts from resetState, and RegisterTest reuses resetState, prefs, type and waitToast through
 * static imports, so changing them changes both classes. tearDown clears WebLoginActivity's static
 * callback so a list from one test collects nothing from the next.
 */
package com.bratera.site.hhjs.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password login, code login and push device registration against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        resetState();
    }

    @After
    public void tearDown() {
        WebLoginActivity.setCallback(null);
        TestSupport.settle(10000);
    }

    @Test
    public void passwordRulesAndWrongPassword() {
        LRLoginActivity login = Robolectric.buildActivity(LRLoginActivity.class).setup().get();
        // With both fields empty the account-format toast is read at once, so this rule must be
        // checked on the click itself, before any request.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入正确的账号,账号为11位手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtMobile, "13800000001");
        // Five characters is one short of the six the toast asks for; the seven below pass the
        // local rule and reach the backend, which refuses them.
        type(login, R.id.txtPassword, "12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入不少于6位的密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtPassword, "1234567");
        login.findViewById(R.id.btnLogin).performClick();
        // This toast follows the backend's answer, so it is waited for rather than read at once.
        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(CommandManager.isLogin());
    }

    @Test
    public void eyeTogglesAndCloseOrBackReportNoLogin() {
        List<String> reported = new ArrayList<>();
        // Every report the callback receives is kept, so the list's size counts how many closings
        // were reported.
        WebLoginActivity.setCallback(reported::add);
        LRLoginActivity login = Robolectric.buildActivity(LRLoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.txtPassword);
        type(login, R.id.txtPassword, "secret1");

        login.findViewById(R.id.ivEyes).performClick();
        // One tap shows the password as visible text; the second tap must restore the exact
        // class-plus-variation value, compared as an int.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.ivEyes).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // The close button and Back each report once, giving two entries; the second, from Back,
        // carries an empty token.
        login.findViewById(R.id.ivClose).performClick();
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(LRLoginActivity.class).setup().get().onBackPressed();
        assertEquals(2, reported.size());
        assertEquals("{\"token\":\"\"}", reported.get(1));
    }

    @Test
    public void codeLoginSendsLoginCodeAndCountsDown() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LRLoginNoPwdActivity login = Robolectric.buildActivity(LRLoginNoPwdActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.tvGetCode);
        type(login, R.id.txtMobile, "13800000002");
        getCode.performClick();
        TestSupport.waitUntil(() -> !getCode.isEnabled(), 10000);
        // A 119 on the button shows the countdown has ticked at least once after the send; the
        // 5000 limit bounds how long that first tick may take.
        TestSupport.waitUntil(() -> "119".equals(getCode.getText().toString()), 5000);

        // The code is read from the backend's record for this mobile under the login_app purpose,
        // not from an SMS.
        type(login, R.id.txtCode, TestSupport.backend().lastCode("13800000002", "login_app"));
        login.findViewById(R.id.btnLoginNoPwd).performClick();
        TestSupport.waitUntil(login::isFinishing, 10000);
        // Code login stores the mobile but no password, and the token saved in preferences must be
        // the one CommandManager now holds.
        assertEquals("13800000002", prefs().getString("Mobile", null));
        assertNull(prefs().getString("password", null));
        assertEquals(prefs().getString("token", null), CommandManager.paramManager.getToken());
    }

    @Test
    public void mobileExtraSendsCodeAtOnceAndWrongCodeIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LRLoginNoPwdActivity.class)
                .putExtra("mobile", "13800000003");
        LRLoginNoPwdActivity login = Robolectric.buildActivity(LRLoginNoPwdActivity.class, intent).setup().get();
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.txtMobile)).getText().toString());
        // Only the mobile extra triggers the send here; the get-code button is never clicked.
        TestSupport.waitUntil(() -> TestSupport.backend().lastCode("13800000003", "login_app") != null, 10000);

        String code = TestSupport.backend().lastCode("13800000003", "login_app");
        // Picks whichever of two codes differs from the real one, so the entry is always wrong: a
        // real 000000 gives 111111, anything else gives 000000.
        type(login, R.id.txtCode, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btnLoginNoPwd).performClick();
        waitToast("验证码错误或已失效");
        assertFalse(login.isFinishing());
        assertFalse(CommandManager.isLogin());
    }

    @Test
    public void pushDeviceRegistrationStoresSpmAndDeviceId() {
        // A direct login through CommandManagerLogin supplies the token the push registration
        // needs; 13800000002 with 654321 must be a valid backend user.
        CommandManager.paramManager.setToken(CommandManagerLogin.login("13800000002", "654321").getRes().getToken());
        LoginHelper.registerPushDevice();
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // Registration counts as done once the backend holds the push service's device id for this
        // mobile.
        TestSupport.waitUntil(() -> deviceId.equals(TestSupport.backend().pushDeviceId("13800000002")), 10000);
        // The registration's reply also fills user_spm in the preferences with this user's
        // invitation code.
        assertEquals("invitationcode=HH10002", prefs().getString("user_spm", null));

        // With the token cleaned, the same call is refused and the session-expired toast must
        // appear.
        CommandManager.paramManager.clean();
        LoginHelper.registerPushDevice();
        waitToast("登录已失效，请重新登录");
    }

    // ---------------------------------------------------------------- shared with RegisterTest

    static void resetState() {
        TestSupport.backend().reset();
        // commit writes synchronously, unlike apply, so the next screen built in the test already
        // reads empty preferences.
        UserPrefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        CommandManager.paramManager.clean();
        DialogUtils.progressDialog = null; // a static: may still hold another test's dialog
    }

    /**
     * Reads the same preferences UserPrefs gives the app, so tests see what the screens saved.
     */
    static SharedPreferences prefs() {
        return UserPrefs.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setText puts the value in place without key events, so only listeners on the text itself see
     * the change.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        // Only the most recent toast counts: if another toast replaces the wanted one before a
        // check, the wait runs to its 10000 limit.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
