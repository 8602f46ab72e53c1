/*
 * Runs SmsCodeManager, RegisterManager and LoginManager against the local server and checks the
 * entities their listeners are handed. load() sets a listener that fails the test on OnError and
 * collects OnEnd results, then starts the request through the given Runnable and waits for the
 * first result. The one test chains the managers in the order an account is made: send a code,
 * register with a wrong and then the real code, and log in with the right and then a wrong
 * password.
 */
package com.caldalor.manager;

import com.caldalor.TestSupport;
import com.caldalor.entity.BaseEntity;
import com.caldalor.entity.SmsCodeEntity;
import com.caldalor.entity.UserEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Portal register and login through AbstractWebLoadManager and XRequest, as the account screens run them. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Starts a manager's request and returns what its listener's OnEnd receives. */
    private static <T> T load(AbstractWebLoadManager<T> manager, Runnable start) throws Exception {
        // A list lets the anonymous listener hand its result out; only the first entry is
        // returned.
        final List<T> end = new ArrayList<T>();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<T>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnError(String msg, int statusCode) {
                // Any reported error fails the test, so the wrong-code and wrong-password cases
                // must arrive through OnEnd with a failure status.
                fail(statusCode + " " + msg);
            }

            @Override
            public void OnEnd(T result) {
                end.add(result);
            }
        });
        // Run only after the listener is set, so a quick reply still reaches it.
        start.run();
        TestSupport.waitUntil(() -> !end.isEmpty());
        return end.get(0);
    }

    @Test
    public void registeredAccountLogsInAndWrongPasswordFails() throws Exception {
        // A fresh random number per run, 139 followed by eight digits, so registration never meets
        // an existing account.
        final String tel = String.format("139%08d", new Random().nextInt(100000000));
        final SmsCodeManager sms = new SmsCodeManager();
        SmsCodeEntity sent = load(sms, () -> sms.sendSmsCode(tel));
        // Status "1" marks success in these entities and "0" failure, as the wrong-password check
        // shows.
        assertEquals("1", sent.status);
        assertNull("the code reaches the user by SMS only", sent.result.code);
        final RegisterManager register = new RegisterManager();
        // A wrong code comes back as a normal result whose msg names the error.
        assertEquals("验证码错误", load(register, () -> register.register("abcdef", tel, "abc123", "1", "", "")).msg);
        // The real code is read on the server's side, since the reply leaves it out.
        final String code = TestSupport.smsCode(tel);
        BaseEntity registered = load(register, () -> register.register(code, tel, "abc123", "1", "", ""));
        // The msg is the assertion text, so a failed registration says why.
        assertEquals(registered.msg, "1", registered.status);

        final LoginManager login = new LoginManager();
        UserEntity user = load(login, () -> login.login(tel, "abc123", "1", "", ""));
        assertEquals(user.msg, "1", user.status);
        // The result is a list, and its first user must carry the registered number.
        assertEquals(tel, user.result.get(0).tel);
        UserEntity wrong = load(login, () -> login.login(tel, "abc124", "1", "", ""));
        assertEquals("0", wrong.status);
        assertEquals("密码错误", wrong.msg);
    }
}
