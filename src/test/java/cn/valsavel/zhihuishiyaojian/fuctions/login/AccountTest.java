/*
 * Robolectric tests of log-in, registration with an SMS code, password reset and the agreement
 * links, against the backend on port 8440. They drive the real activities and check the results
 * through toasts, the application's login flag and the users stored in the xUtils database. Each
 * action is followed by polling until the expected toast is the latest one. SMS codes come from
 * the outbox file, read as lines of "phone code". Tests needing a fresh account make up a random
 * 139 number.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

/** Issue 3: log in, register with the SMS code, reset the password, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Before each test: consent stored, the database set up, logged out, and the backend
     * reachable.
     */
    @Before
    public void setUp() {
        TestSupport.consent();
        TestSupport.backendUp();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before. */
    static void click(View v) {
        // Waits past xUtils's 300 ms window so that back-to-back clicks in one test are not
        // dropped.
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Clicks and waits for the toast with the given text (ShadowToast keeps the latest one). */
    private static void clickForToast(Activity a, int id, String toast) {
        // Cleared first, so a toast with the same text left by an earlier step cannot end the
        // wait.
        ShadowToast.reset();
        click(a.findViewById(id));
        TestSupport.waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String newPhone() {
        // Eight digits, zero-padded: nextInt giving 4213 yields "13900004213".
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** The code the backend stand-in wrote to its SMS outbox for this phone (its newest line). */
    private static String smsCode(String phone) {
        // The SMS_OUTBOX system property wins over the environment variable. If both are missing
        // or empty, /tmp/syj-sms-outbox.txt is read.
        String f = System.getProperty("SMS_OUTBOX", System.getenv("SMS_OUTBOX"));
        String[] code = {null};
        TestSupport.waitFor("the SMS code for " + phone, () -> {
            try {
                List<String> lines = Files.readAllLines(Paths.get(f == null || f.isEmpty() ? "/tmp/syj-sms-outbox.txt" : f), StandardCharsets.UTF_8);
                for (String l : lines) {
                    // The last matching line wins, so after several sends the newest code is
                    // returned.
                    if (l.startsWith(phone + " ")) code[0] = l.substring(phone.length() + 1).trim();
                }
            } catch (Exception e) {
                // A missing or unreadable file counts as no code yet.
                return false;
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** RegisterActivity of the given type: asks for the code, then submits it with the password. */
    private static RegisterActivity submitWithCode(int type, String phone, String password, String expectedToast) {
        // The "type" extra picks the screen's mode: 0 registers a phone, and 1 resets its
        // password.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        type(a, R.id.username_et, phone);
        clickForToast(a, R.id.get_code_tv, "验证码获取成功！");
        // Once a code has been sent, the link stays disabled during the countdown.
        assertFalse("the code link waits during the countdown", a.findViewById(R.id.get_code_tv).isEnabled());
        type(a, R.id.code_et, smsCode(phone));
        type(a, R.id.password_et, password);
        ((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
        clickForToast(a, R.id.register_button, expectedToast);
        return a;
    }

    private static void loginRefused(String phone, String password) {
        // A refused log-in leaves the flag false and the activity open.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username_et, phone);
        type(a, R.id.password_et, password);
        clickForToast(a, R.id.login_button, "用户名或密码错误");
        assertFalse(MyApplication.getInstance().isLogin);
        assertFalse(a.isFinishing());
    }

    @Test
    public void logInWithSeedAccountSavesTheUser() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username_et, "13800000005");
        type(a, R.id.password_et, "123456");
        click(a.findViewById(R.id.login_button));
        TestSupport.waitFor("log-in", () -> MyApplication.getInstance().isLogin);
        assertTrue(a.isFinishing());
        assertNotNull(MyUtil.getTokenBeanInDb().access_token);
        assertEquals("13800000005", MyUtil.getUserBeanInDb().username);
        // The user's type is stored apart from the user and looked up by userId.
        assertEquals("1_000005", MyUtil.getUserDrsBeanInDb(MyUtil.getUserBeanInDb().userId).userType);
    }

    @Test
    public void logInFormChecksAndWrongPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks run in order: phone, then password, then length. " 12345 " is refused as too
        // short, so the surrounding spaces are not counted.
        clickForToast(a, R.id.login_button, "请输入手机号码！");
        type(a, R.id.username_et, "13800000001");
        clickForToast(a, R.id.login_button, "请输入密码！");
        type(a, R.id.password_et, " 12345 ");
        clickForToast(a, R.id.login_button, "请输入6-16位密码");

        // the eye shows the hidden password, a second tap hides it again
        EditText pw = a.findViewById(R.id.password_et);
        // The field starts masked; each tap on the eye switches between masked and visible.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());
        click(a.findViewById(R.id.eye));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType());
        click(a.findViewById(R.id.eye));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());

        loginRefused("13800000001", "654321");
        // A refused log-in stores no token.
        assertNull(MyUtil.getTokenBeanInDb());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String phone = newPhone();
        RegisterActivity a = submitWithCode(0, phone, "abc123", "注册成功！");
        assertTrue(a.isFinishing());
        TestSupport.login(phone, "abc123");
        assertEquals(phone, MyUtil.getUserBeanInDb().username);
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndMissingAgreement() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.username_et, "13800000002");
        // A taken phone gets no code, so no countdown starts and the link stays enabled.
        clickForToast(a, R.id.get_code_tv, "该手机号已注册");
        assertTrue(a.findViewById(R.id.get_code_tv).isEnabled());

        String phone = newPhone();
        type(a, R.id.username_et, phone);
        clickForToast(a, R.id.get_code_tv, "验证码获取成功！");
        String code = smsCode(phone);
        // Chooses a six-digit code that is sure to differ from the real one.
        type(a, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.password_et, "abc123");
        // With the box unchecked, the form is refused before anything is sent.
        clickForToast(a, R.id.register_button, "请勾选同意用户协议");
        ((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
        ShadowToast.reset();
        click(a.findViewById(R.id.register_button));
        // Any toast counts as the refusal here; its text is not checked.
        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(a.isFinishing());
        // The same screen then succeeds with the real code.
        type(a, R.id.code_et, code);
        clickForToast(a, R.id.register_button, "注册成功！");
    }

    @Test
    public void resetPasswordLogsOutAndReplacesTheOldOne() {
        String phone = newPhone();
        submitWithCode(0, phone, "old123", "注册成功！");
        TestSupport.login(phone, "old123");
        RegisterActivity reset = submitWithCode(1, phone, "new456", "密码修改成功！");
        assertEquals("重置密码", ((android.widget.TextView) reset.findViewById(R.id.title_tv_title)).getText().toString());
        assertTrue(reset.isFinishing());
        // Re-reading the stored user and token shows whether the reset also logged the user out.
        MyApplication.getInstance().initData(); // a new start reads the stored user and token
        assertFalse("still logged out after a restart", MyApplication.getInstance().isLogin);
        loginRefused(phone, "old123");
        TestSupport.login(phone, "new456");

        RegisterActivity unknown = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // Reset mode refuses to send a code to a phone that was never registered.
        type(unknown, R.id.username_et, newPhone());
        clickForToast(unknown, R.id.get_code_tv, "该手机号尚未注册");
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The first link opens a bundled asset page, the second a page on the server.
        String[] urls = {"file:///android_asset/xieyi.html", "https://app.example:8443/uploadfiles/yinsi.html"};
        int[] links = {R.id.agreement_tv, R.id.private_agreement_tv};
        for (int i = 0; i < 2; i++) {
            click(a.findViewById(links[i]));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(RegProtocolActivity.class.getName(), next.getComponent().getClassName());
            RegProtocolActivity page = Robolectric.buildActivity(RegProtocolActivity.class, next).setup().get();
            assertEquals(urls[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }
}
