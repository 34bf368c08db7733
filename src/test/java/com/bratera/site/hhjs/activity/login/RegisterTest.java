/*
 * Walks registration from LRRegisterActivity (mobile, code, agreement box) into
 * LRRegisterPwdActivity (password twice and an invite code). It also covers the dialog that sends
 * an already registered mobile to code login, the agreement page and the local input rules. It
 * ends with the forgotten-password flow from LRPwdForgetActivity into LRPwdResetActivity, followed
 * by a password login. Each next screen is built from the Intent the previous one started, read
 * through shadowOf, so extras such as mobile carry over as in the app. Codes are read from the
 * backend under the purpose each screen sends: reg_app, forget_app or login_app.
 */
package com.bratera.site.hhjs.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.rest.command.CommandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bratera.site.hhjs.activity.login.LoginTest.prefs;
import static com.bratera.site.hhjs.activity.login.LoginTest.resetState;
import static com.bratera.site.hhjs.activity.login.LoginTest.type;
import static com.bratera.site.hhjs.activity.login.LoginTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and the forgotten password against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The backend holds no user for this number after reset, so registration can create one and
     * registrationRules can expect none.
     */
    private static final String NEW_MOBILE = "13900000009";

    @Before
    public void setUp() {
        resetState();
    }

    @After
    public void tearDown() {
        TestSupport.settle(10000);
    }

    @Test
    public void registerWithCodePasswordAndInviteCode() {
        LRRegisterActivity verify = Robolectric.buildActivity(LRRegisterActivity.class).setup().get();
        type(verify, R.id.txtMobile, NEW_MOBILE);
        verify.findViewById(R.id.tvGetCode).performClick();
        // Null until the send request reaches the backend, so the wait doubles as a check that the
        // code was requested.
        TestSupport.waitUntil(() -> TestSupport.backend().lastCode(NEW_MOBILE, "reg_app") != null, 10000);
        type(verify, R.id.txtCode, TestSupport.backend().lastCode(NEW_MOBILE, "reg_app"));
        // Ticks the agreement box, which starts unticked; without it the verify button only shows
        // a toast, as registrationRules checks.
        verify.findViewById(R.id.cbAgree).performClick();
        verify.findViewById(R.id.btnVerify).performClick();
        TestSupport.waitUntil(verify::isFinishing, 10000);

        // Verification finishes this screen and starts the password screen with the mobile as an
        // extra, which the next screen is built from.
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(NEW_MOBILE, next.getStringExtra("mobile"));
        LRRegisterPwdActivity pwd = Robolectric.buildActivity(LRRegisterPwdActivity.class, next).setup().get();
        type(pwd, R.id.txtPwd, "pass1234");
        type(pwd, R.id.txtPwd2, "pass1234");
        type(pwd, R.id.txtInviteCode, "HH10001");
        pwd.findViewById(R.id.btnRegister).performClick();
        TestSupport.waitUntil(pwd::isFinishing, 10000);

        assertEquals(NEW_MOBILE, prefs().getString("Mobile", null));
        // The backend keeps the password as sent, and invite code HH10001 ties the new user to
        // parent 10001.
        assertEquals("pass1234", TestSupport.backend().user(NEW_MOBILE).password);
        assertEquals(10001, TestSupport.backend().user(NEW_MOBILE).parent);
    }

    @Test
    public void registeredMobileIsOfferedCodeLogin() {
        LRRegisterActivity verify = Robolectric.buildActivity(LRRegisterActivity.class).setup().get();
        type(verify, R.id.txtMobile, "13800000001");
        verify.findViewById(R.id.tvGetCode).performClick();
        // 13800000001 is already registered, so a dialog appears instead of a code being sent; the
        // wait needs the dialog's send-code button to be present.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送验证码") != null, 10000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(textView(dialog.getWindow().getDecorView(), "该手机号已注册，可进行验证直接登录"));
        // Pressing the dialog's send-code button must open code login with the same mobile and
        // finish the register screen.
        textView(dialog.getWindow().getDecorView(), "发送验证码").performClick();
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(LRLoginNoPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("mobile"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void agreementPageOpens() {
        LRRegisterActivity verify = Robolectric.buildActivity(LRRegisterActivity.class).setup().get();
        verify.findViewById(R.id.tvAgreement).performClick();
        Intent next = shadowOf(verify).getNextStartedActivity();
        LRRegisterAgreementActivity page = Robolectric.buildActivity(LRRegisterAgreementActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview_webView);
        // The WebView's shadow records the last URL passed to it, which must be the activity's own
        // agreementUrl.
        assertEquals(LRRegisterAgreementActivity.agreementUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registrationRules() {
        LRRegisterActivity verify = Robolectric.buildActivity(LRRegisterActivity.class).setup().get();
        type(verify, R.id.txtMobile, NEW_MOBILE);
        type(verify, R.id.txtCode, "123456");
        // the box starts unticked: the user has to tick it
        verify.findViewById(R.id.btnVerify).performClick();
        // Refused locally, so the toast is read at once.
        assertEquals("请先阅读同意用户协议", ShadowToast.getTextOfLatestToast());

        // The password screen is built directly with only the mobile extra, skipping the verify
        // step.
        Intent intent = new Intent().putExtra("mobile", NEW_MOBILE);
        LRRegisterPwdActivity pwd = Robolectric.buildActivity(LRRegisterPwdActivity.class, intent).setup().get();
        type(pwd, R.id.txtPwd, "pass1234");
        // The passwords differ by one character; the mismatch toast appears and no backend user is
        // created.
        type(pwd, R.id.txtPwd2, "pass1235");
        pwd.findViewById(R.id.btnRegister).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.backend().user(NEW_MOBILE));
    }

    @Test
    public void forgottenPasswordThenLoginWithTheNewOne() {
        LRPwdForgetActivity forget = Robolectric.buildActivity(LRPwdForgetActivity.class).setup().get();
        type(forget, R.id.txtMobile, "13800000003");
        forget.findViewById(R.id.tvGetCode).performClick();
        TestSupport.waitUntil(() -> TestSupport.backend().lastCode("13800000003", "forget_app") != null, 10000);
        type(forget, R.id.txtCode, TestSupport.backend().lastCode("13800000003", "forget_app"));
        forget.findViewById(R.id.btnVerify).performClick();
        TestSupport.waitUntil(forget::isFinishing, 10000);

        Intent next = shadowOf(forget).getNextStartedActivity();
        LRPwdResetActivity reset = Robolectric.buildActivity(LRPwdResetActivity.class, next).setup().get();
        // Seven characters, above the six-character minimum the reset screen enforces.
        type(reset, R.id.txtNewPwd, "fresh99");
        type(reset, R.id.txtNewPwd2, "fresh99");
        reset.findViewById(R.id.btnSave).performClick();
        TestSupport.waitUntil(reset::isFinishing, 10000);

        // A fresh password login with the new password proves the reset reached the backend.
        Robolectric.buildActivity(MainActivity.class).setup();
        LRLoginActivity login = Robolectric.buildActivity(LRLoginActivity.class).setup().get();
        type(login, R.id.txtMobile, "13800000003");
        type(login, R.id.txtPassword, "fresh99");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitUntil(login::isFinishing, 10000);
        assertTrue(CommandManager.isLogin());
    }

    @Test
    public void resetRulesAndWrongCode() {
        LRPwdForgetActivity forget = Robolectric.buildActivity(LRPwdForgetActivity.class).setup().get();
        type(forget, R.id.txtMobile, "13800000003");
        forget.findViewById(R.id.tvGetCode).performClick();
        TestSupport.waitUntil(() -> TestSupport.backend().lastCode("13800000003", "forget_app") != null, 10000);
        String code = TestSupport.backend().lastCode("13800000003", "forget_app");
        // Same always-wrong choice as in LoginTest: a real 000000 gives 111111, anything else
        // gives 000000.
        type(forget, R.id.txtCode, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btnVerify).performClick();
        waitToast("验证码错误或已失效");
        assertFalse(forget.isFinishing());

        Intent intent = new Intent().putExtra("mobile", "13800000003");
        LRPwdResetActivity reset = Robolectric.buildActivity(LRPwdResetActivity.class, intent).setup().get();
        // Five characters fail the local length rule, so the backend keeps the user's seeded
        // password abc123.
        type(reset, R.id.txtNewPwd, "12345");
        type(reset, R.id.txtNewPwd2, "12345");
        reset.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入不少于6位的密码", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", TestSupport.backend().user("13800000003").password);
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the string
     * exactly, or null when none matches. Buttons extend TextView, so dialog buttons are found
     * too.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
