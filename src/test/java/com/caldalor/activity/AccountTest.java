/*
 * Drives the login, one-screen registration, two-screen registration and recovery, and
 * forgotten-password activities against the server from TestSupport, reading each SMS code back
 * from that server. Every code-entry flow first submits a wrong code and checks that the screen
 * stays, then enters the real code and waits until the activity finishes into the expected next
 * screen. logIn then checks the three places where the login is recorded. Each test makes a fresh
 * random phone number so that registrations from earlier runs do not collide with it.
 */
package com.caldalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.TestSupport;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.entity.UserEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the replacement server: log in, register (one or two steps), reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once per class; startServer also sets the proxy properties, so the app's HTTP calls
     * reach that server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void loginRefusesEmptyNameAndLeadsToRegisterAndReset() {
        // No server is involved here: the empty name is refused locally with a toast and the
        // screen stays open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        click(login, R.id.tv_forget_password);
        assertEquals(ForgetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        assertEquals(RegiserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        logIn(phone, "abc123");
    }

    @Test
    public void twoStepRegister() throws Exception {
        String phone = newPhone();
        // A null forget_pwd extra means registration, which must end on LoginActivity.
        codeStep(phoneStep(phone, null), "abc123", true);
        logIn(phone, "abc123");
    }

    @Test
    public void twoStepRecoveryResetsThroughUserApi() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        // forget_pwd "1" selects recovery; toLogin false asserts that the next screen, if any, is
        // not LoginActivity.
        codeStep(phoneStep(phone, "1"), "xyz789", false);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        logIn(phone, "xyz789");
    }

    @Test
    public void forgetPwdResetsPassword() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        final ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(f, R.id.et_phone, phone);
        click(f, R.id.get_code);
        // Assumes the get_code click showed a dialog; its closing marks that the code request has
        // come back.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The button stays disabled while the resend countdown runs.
        assertFalse("countdown runs", f.findViewById(R.id.get_code).isEnabled());
        type(f, R.id.et_pwd, "xyz789");
        wrongCodeRefused(f);
        type(f, R.id.et_valicode, TestSupport.smsCode(phone));
        click(f, R.id.btn_register);
        finishesInto(f, LoginActivity.class);
        logIn(phone, "xyz789");
    }

    private static Intent phoneStep(String phone, String forgetPwd) throws Exception {
        Intent it = new Intent(AppContext.getInstance(), ReginputPhoneActivity.class).putExtra("forget_pwd", forgetPwd);
        ReginputPhoneActivity p = Robolectric.buildActivity(ReginputPhoneActivity.class, it).setup().get();
        type(p, R.id.et_phonenumber, phone);
        click(p, R.id.btn_register);
        return finishesInto(p, ReginputValicodeActivity.class);
    }

    private static void codeStep(Intent it, String pwd, boolean toLogin) throws Exception {
        ReginputValicodeActivity v = Robolectric.buildActivity(ReginputValicodeActivity.class, it).setup().get();
        // The code was requested on the phone screen; the number is read back from the "phone"
        // extra that screen passed on.
        String code = sentCode(it.getStringExtra("phone"));
        type(v, R.id.et_pwd, pwd);
        wrongCodeRefused(v);
        type(v, R.id.et_valicode, code);
        click(v, R.id.btn_register);
        // A null class skips the target check because recovery may start another screen or none.
        Intent next = finishesInto(v, null);
        // Holds for toLogin true only when a LoginActivity was started, and for false when nothing
        // or some other screen was started.
        assertEquals(toLogin, next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    private static void register(String phone, String pwd) throws Exception {
        RegiserActivity r = Robolectric.buildActivity(RegiserActivity.class).setup().get();
        type(r, R.id.et_phone, phone);
        click(r, R.id.get_code);
        String code = sentCode(phone);
        type(r, R.id.et_pwd, pwd);
        ((CheckBox) r.findViewById(R.id.cb)).setChecked(true);
        wrongCodeRefused(r);
        type(r, R.id.et_valicode, code);
        click(r, R.id.btn_register);
        finishesInto(r, LoginActivity.class);
    }

    /** Waits until the screen shows that a code was sent; returns it as the user reads it in the SMS. */
    private static String sentCode(String phone) throws Exception {
        // Polls the latest toast, so it matches the sent-code toast shown by whichever screen
        // requested the code.
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return TestSupport.smsCode(phone);
    }

    /** The server refuses a wrong code: its message shows and the screen stays. */
    private static void wrongCodeRefused(Activity a) throws Exception {
        // The refusal this waits for comes from the server, not from any check in the test.
        type(a, R.id.et_valicode, "abcdef");
        click(a, R.id.btn_register);
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /** Logs in through LoginActivity; the login is then recorded everywhere it is read. */
    private static void logIn(String phone, String pwd) throws Exception {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.user_name, phone);
        type(a, R.id.password, pwd);
        click(a, R.id.btn_login);
        // logIn returns only after the activity finishes, that is after the server has accepted
        // the login.
        TestSupport.waitUntil(a::isFinishing);
        assertTrue(AppPreference.I().isLogin());
        // The saved user object, stored under the key "User", must carry the phone that was typed.
        UserEntity.User user = (UserEntity.User) AppContext.getInstance().readObject("User");
        assertEquals(phone, user.tel);
        assertTrue(new UserInfoDao(a).isLogin());
        // The id in the database must match the user id in the saved object.
        assertEquals(user.userId, new UserInfoDao(a).queryUserInfo().getId());
    }

    /** Waits until a finishes; returns the screen it started, checked to be c unless c is null. */
    private static Intent finishesInto(Activity a, Class<?> c) throws Exception {
        TestSupport.waitUntil(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        if (c != null) {
            assertEquals(c.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    private static String newPhone() {
        // Always 11 digits: nextInt giving 42 yields "13900000042".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
